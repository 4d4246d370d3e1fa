package com.calneno.cc.util

import android.os.Environment
import java.io.File
import java.io.FileFilter
import java.nio.file.Files
import java.util.Locale

/**
 * Walks the directory tree under rootPath on one background thread and reports every file that
 * callBackFilter accepts (all files and folders when it is null). The listener's callbacks run on
 * that thread: scanBegin first, then scanningCallBack for each match, then scanComplete, which also
 * follows stop().
 */
class ScanFileUtil(private val rootPath: String) {

    var callBackFilter: FileFilter? = null
    var scanFileListener: ScanFileListener? = null

    @Volatile
    private var stopped = false
    private var thread: Thread? = null

    companion object {
        @JvmStatic
        fun getExternalStorageDirectory(): String = Environment.getExternalStorageDirectory().absolutePath
    }

    fun startAsyncScan() {
        stopped = false
        val listener = scanFileListener
        val filter = callBackFilter
        thread = Thread({
            val start = System.currentTimeMillis()
            listener?.scanBegin()
            val root = File(rootPath)
            if (root.isDirectory) {
                walk(root, filter, listener)
            }
            listener?.scanComplete(System.currentTimeMillis() - start)
        }, "ScanFileUtil").apply { start() }
    }

    /** Ends the walk at the next entry; scanComplete still follows. */
    fun stop() {
        stopped = true
    }

    private fun walk(dir: File, filter: FileFilter?, listener: ScanFileListener?) {
        // Iterative, so a deep tree can't overflow the stack; symbolic links to folders are not
        // followed, so a link loop can't keep the walk going.
        val pending = ArrayDeque<File>()
        pending.addLast(dir)
        while (pending.isNotEmpty() && !stopped) {
            val children = pending.removeLast().listFiles() ?: continue
            for (child in children) {
                if (stopped) return
                if (filter == null || filter.accept(child)) {
                    listener?.scanningCallBack(child)
                }
                if (child.isDirectory && !Files.isSymbolicLink(child.toPath())) {
                    pending.addLast(child)
                }
            }
        }
    }

    interface ScanFileListener {
        fun scanBegin()

        /** A file (or folder) that the filter accepted. */
        fun scanningCallBack(file: File)

        fun scanComplete(timeConsuming: Long)
    }

    /**
     * Builds the filter: onlyScanFile() drops folders; the scan* calls add suffixes, matched at the
     * end of the name without regard to case. With no suffix added every name matches.
     */
    class FileFilterBuilder {
        private var onlyFile = false
        private val suffixes = LinkedHashSet<String>()

        fun onlyScanFile() {
            onlyFile = true
        }

        fun scanApkFiles() {
            suffixes.add(".apk")
        }

        fun scanZipFiles() {
            suffixes.add(".zip")
        }

        /** Suffixes with or without their dot: "xapk" and ".xapk" are the same. */
        fun scanApkExpanded(names: List<String>) {
            for (name in names) {
                val s = name.trim().lowercase(Locale.ROOT)
                if (s.isEmpty() || s == ".") continue
                suffixes.add(if (s.startsWith(".")) s else ".$s")
            }
        }

        fun build(): FileFilter {
            val onlyFile = onlyFile
            val suffixes = suffixes.toList()
            return FileFilter { file ->
                if (onlyFile && file.isDirectory) {
                    false
                } else {
                    // A bare ".apk" is a hidden name, not an apk file.
                    val name = file.name.lowercase(Locale.ROOT)
                    suffixes.isEmpty() || suffixes.any { name.endsWith(it) && name.length > it.length }
                }
            }
        }
    }
}
