/*
 * Immutable bundle that pairs a TransferFile with the text and Drawable icon shown alongside it.
 * The constructor stores each argument as given and the getters return the same references, so
 * nothing is derived or checked here.
 */
package com.cc.nearbytransfer.model;

import android.graphics.drawable.Drawable;

public final class KnownTransferFile {

    /**
     * The file that will actually be sent; the remaining fields only describe it.
     */
    private final TransferFile transferFile;
    private final String title;
    private final String description;
    private final String typeLabel;
    private final String versionText;
    private final Drawable icon;

    public KnownTransferFile(TransferFile transferFile, String title, String description,
                             String typeLabel, String versionText, Drawable icon) {
        this.transferFile = transferFile;
        this.title = title;
        this.description = description;
        this.typeLabel = typeLabel;
        this.versionText = versionText;
        this.icon = icon;
    }

    public TransferFile getTransferFile() { return transferFile; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTypeLabel() { return typeLabel; }
    public String getVersionText() { return versionText; }
    public Drawable getIcon() { return icon; }
}
