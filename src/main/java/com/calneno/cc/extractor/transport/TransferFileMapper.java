/*
 * Converts FileItems into TransferFile objects for nearby transfer. fromFileItem uses the first
 * source it finds, in a fixed order: a local File, then a DocumentFile's URI, then a content URI,
 * then the path string. fromFileItems returns one result per item, in input order.
 */
package com.calneno.cc.extractor.transport;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.calneno.cc.extractor.items.FileItem;
import com.cc.nearbytransfer.model.TransferFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TransferFileMapper {

    private TransferFileMapper() {}

    @NonNull
    public static List<TransferFile> fromFileItems(
            @NonNull Context context,
            @NonNull List<FileItem> items) {
        List<TransferFile> result = new ArrayList<>(items.size());
        for (FileItem item : items) {
            result.add(fromFileItem(context, item));
        }
        return result;
    }

    @NonNull
    public static TransferFile fromFileItem(@NonNull Context context, @NonNull FileItem item) {
        File file = item.getFile();
        if (file != null) {
            return new TransferFile(file);
        }
        DocumentFile documentFile = item.getDocumentFile();
        if (documentFile != null) {
            return new TransferFile(context, documentFile.getUri(), item.getName());
        }
        Uri contentUri = item.getContentUri();
        if (contentUri != null) {
            return new TransferFile(context, contentUri, item.getName());
        }
        String path = item.getPath();
        // A path starting with "/" is taken as an absolute file path; one containing "://" is
        // parsed as a URI.
        if (path != null && path.startsWith("/")) {
            return new TransferFile(new File(path));
        }
        if (path != null && path.contains("://")) {
            return new TransferFile(context, Uri.parse(path), item.getName());
        }
        // Anything else becomes a File built from the path as given; for example, "a/b.apk"
        // becomes a relative File, and a null path becomes a File named "unknown".
        return new TransferFile(new File(path == null ? "unknown" : path));
    }
}
