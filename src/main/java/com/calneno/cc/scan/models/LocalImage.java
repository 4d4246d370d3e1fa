package com.calneno.cc.scan.models;

import java.io.Serializable;

/**
 * One scanned image. It travels to ResultActivity inside a Bundle, so it holds no Bitmap.
 */
public class LocalImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The MediaStore content Uri of the image, as a string.
     */
    private String uri;
    private String filePath;
    private long fileSize;
    /**
     * The image's fingerprint (see ImageHelper). Similar images get close fingerprints, so sorting
     * by it puts them side by side.
     */
    private String sourceHashCode;

    public LocalImage(String uri, String filePath, long fileSize, String sourceHashCode) {
        this.uri = uri;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.sourceHashCode = sourceHashCode;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSourceHashCode() {
        return sourceHashCode;
    }
}
