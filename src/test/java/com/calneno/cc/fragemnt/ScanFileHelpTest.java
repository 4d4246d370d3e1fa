/*
 * Checks the file walk used by both file tabs against a temporary folder. found() starts a scan
 * with a listener, gathers every file passed to scanningCallBack, waits for scanComplete, and
 * returns the paths relative to the folder as a sorted set. The test compares these sets for
 * suffix scans with and without dots and in mixed case, and for the default scan.
 */
package com.calneno.cc.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calneno.cc.ListTabFiles;
import com.calneno.cc.util.ScanFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The walk behind both file tabs: which names it reports, with and without the suffixes' dots. */
public class ScanFileHelpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Set<String> found(java.util.function.Consumer<ScanFileUtil.ScanFileListener> start) throws Exception {
        // The latch and this copy-on-write list let the callbacks come from another thread than
        // the test's.
        List<File> files = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        start.accept(new ScanFileUtil.ScanFileListener() {
            @Override
            public void scanBegin() {
            }

            @Override
            public void scanningCallBack(File file) {
                files.add(file);
            }

            @Override
            public void scanComplete(long timeConsuming) {
                done.countDown();
            }
        });
        // Fails the test if scanComplete is not called within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Set<String> names = new TreeSet<>();
        for (File f : files) {
            // Relative paths keep the expected names free of the temporary folder's location; a
            // TreeSet makes order irrelevant.
            names.add(folder.getRoot().toPath().relativize(f.toPath()).toString());
        }
        return names;
    }

    @Test
    public void suffixesMatchTheNameEndInAnyCaseDeepInTheTree() throws Exception {
        File root = folder.getRoot();
        // c.apks.txt ends in txt, the bare ".apk" has nothing before its dot, and folder.apk is
        // made a directory; none of them is expected for apk.
        for (String path : new String[]{"a.apk", "Download/deep/er/B.XAPK", "c.apks.txt", "d.zip", ".apk", "e.apkm"}) {
            ListTabFiles.text(new File(root, path), "x");
        }
        new File(root, "folder.apk").mkdirs();
        ScanFileHelp help = new ScanFileHelp();

        // "apk" and ".xapk" both match, so a leading dot is optional, and the XAPK file matches in
        // upper case three folders down.
        assertEquals(new TreeSet<>(Arrays.asList("a.apk", "Download/deep/er/B.XAPK")),
                found(l -> help.startSuffixScan(root.getPath(), l, new HashSet<>(Arrays.asList("apk", ".xapk")))));
        // Without suffixes the walk is for apk and zip files (the custom-suffix tab with none kept).
        assertEquals(new TreeSet<>(Arrays.asList("a.apk", "d.zip")),
                found(l -> new ScanSelfFileHelp().startApkScan(l, root.getPath())));
        // "APKM" in upper case matches only e.apkm; a.apk does not end in apkm.
        assertEquals(new TreeSet<>(Collections.singletonList("e.apkm")),
                found(l -> help.startSuffixScan(root.getPath(), l, Collections.singleton("APKM"))));
    }
}
