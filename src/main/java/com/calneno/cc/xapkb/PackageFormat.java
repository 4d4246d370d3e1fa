package com.calneno.cc.xapkb;

/**
 * Enum representing supported package formats.
 * Provides centralized format detection and validation.
 * 
 * Supported formats: XAPK, APKS, APKM
 */
public enum PackageFormat {
    /**
     * Extensions are stored lower-case and without a dot; fromExtension compares against them
     * exactly.
     */
    XAPK("xapk", "XAPK"),
    APKS("apks", "APKS"),
    APKM("apkm", "APKM"),
    UNKNOWN("unknown", "Unknown");

    private final String extension;
    private final String displayName;

    PackageFormat(String extension, String displayName) {
        this.extension = extension;
        this.displayName = displayName;
    }

    /**
     * Get the file extension for this format (without dot).
     * @return The extension string
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Get the display name for this format.
     * @return The display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Find the format whose extension equals the given string.
     * Case-insensitive matching.
     * 
     * @param path The extension string
     * @return Corresponding PackageFormat or UNKNOWN
     */
    public static PackageFormat fromExtension(String path) {
        // Expects the bare extension, so "xapk" or "XAPK" gives XAPK, while ".xapk" or "app.xapk"
        // gives UNKNOWN. Passing "unknown" also returns UNKNOWN.
        if (path == null || path.isEmpty()) {
            return UNKNOWN;
        }
        String lowerPath = path.toLowerCase();

        for (PackageFormat format : values()) {
            if (format.extension.equals(lowerPath)) {
                return format;
            }
        }
        return UNKNOWN;
    }

    /**
     * Check if this format is supported for processing.
     * Currently all defined formats are supported except UNKNOWN.
     * 
     * @return true if this format is supported, false otherwise
     */
    public boolean isSupported() {
        // UNKNOWN is the only unsupported value, so any newly added constant counts as supported.
        return this != UNKNOWN;
    }
}
