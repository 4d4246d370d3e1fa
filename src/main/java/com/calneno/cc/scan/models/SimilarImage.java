/*
 * A plain mutable bean: the no-argument constructor leaves all five fields null, and each value is
 * filled through its own setter and read back through its getter, so a row shows only what its
 * builder set.
 */
package com.calneno.cc.scan.models;

/**
 * One row of a similar group on the result screen; every value is already text.
 */
public class SimilarImage {

    private String uri;
    private String path;
    private String size;
    private String type;
    private String resolution;

    /**
     * Every getter returns null until its setter has been called.
     */
    public SimilarImage() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
