package com.calneno.cc.extractor.items;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A file the lists show or send. The scans find plain files, so an item is always backed by a
 * {@link File}; the document and content forms that TransferFileMapper also accepts are absent.
 */
public class FileItem {

    private final File file;

    public FileItem(@NonNull File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Nullable
    public DocumentFile getDocumentFile() {
        return null;
    }

    @Nullable
    public Uri getContentUri() {
        return null;
    }

    /** True only for items that stand for a shared content Uri, which the scans never make. */
    public boolean isShareUriInstance() {
        return false;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return file.exists();
    }

    public long length() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean delete() {
        return file.delete();
    }
}
