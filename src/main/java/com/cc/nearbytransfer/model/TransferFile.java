/*
 * Wraps either a local File or a content Uri plus a Context, and each accessor branches on which
 * one is set, using the file when present and the ContentResolver otherwise. getName falls back
 * from the supplied display name to file or URI path segments. length asks the provider's size
 * column. openInputStream and toUri hand the data and its address to transfer code. Nothing
 * changes after construction.
 */
package com.cc.nearbytransfer.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Wrapper over either a plain file or a content URI: transfer code uses {@link #toUri()},
 * not {@code new File(path)}.
 */
public final class TransferFile {

    /**
     * File-based instances leave contentUri and context null; URI-based ones leave file null.
     */
    private final File file;
    private final Uri contentUri;
    private final Context context;
    private final String displayName;

    public TransferFile(File file) {
        this.file = file;
        this.contentUri = null;
        this.context = null;
        this.displayName = file.getName();
    }

    public TransferFile(Context context, Uri contentUri) {
        this(context, contentUri, null);
    }

    public TransferFile(Context context, Uri contentUri, String displayName) {
        this.file = null;
        this.contentUri = contentUri;
        // A null context throws here, and the application context is kept instead of the one
        // passed in.
        this.context = context.getApplicationContext();
        this.displayName = displayName;
    }

    /**
     * Order: non-empty display name, then file name, then last URI path segment, then the literal
     * "file"; e.g. a URI ending in report.pdf with no display name gives report.pdf.
     */
    public String getName() {
        if (displayName != null && !displayName.isEmpty()) return displayName;
        if (file != null) return file.getName();
        if (contentUri != null && contentUri.getLastPathSegment() != null) {
            return contentUri.getLastPathSegment();
        }
        return "file";
    }

    /** Canonical URI for transfer. */
    public Uri toUri() {
        if (contentUri != null) return contentUri;
        if (file != null) return Uri.fromFile(file);
        return null;
    }

    /** Size in bytes; for content URIs read from the provider's size column, 0 if unknown. */
    public long length() {
        try {
            if (file != null) return file.length();
            if (context == null || contentUri == null) return 0;
            // The stream only proves the URI can be opened: a null stream returns 0 before any
            // query, and it is closed after the query either way.
            InputStream in = context.getContentResolver().openInputStream(contentUri);
            if (in == null) return 0;
            try {
                Cursor c = context.getContentResolver().query(
                        contentUri, new String[]{OpenableColumns.SIZE}, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            int i = c.getColumnIndex(OpenableColumns.SIZE);
                            if (i >= 0) return c.getLong(i);
                        }
                    } finally {
                        c.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no row, no size column, or any exception, so 0 also means unknown.
        return 0;
    }

    public InputStream openInputStream() throws Exception {
        if (file != null) return new FileInputStream(file);
        if (context != null && contentUri != null) {
            InputStream in = context.getContentResolver().openInputStream(contentUri);
            if (in != null) return in;
        }
        // Also reached when the resolver hands back a null stream.
        throw new IllegalStateException("Cannot open TransferFile: " + getName());
    }

    public File getFile() {
        return file;
    }

    /**
     * Gives the absolute path or the full URI string, and uses getName only when neither is set.
     */
    public String getPathHint() {
        if (file != null) return file.getAbsolutePath();
        if (contentUri != null) return contentUri.toString();
        return getName();
    }
}
