/*
 * One sent or received file transfer as stored and restored by TransferHistoryStore, with every
 * field fixed at construction.
 */
package com.cc.nearbytransfer.history;

public final class TransferHistoryRecord {
    /**
     * Stored as "dir"; TransferHistoryStore treats any value other than DIR_SENT as received.
     */
    public static final int DIR_SENT = 1;
    public static final int DIR_RECEIVED = 2;

    public final int direction;
    public final String fileName;
    /** 文件路径；可能为 null */
    public final String path;
    public final long size;
    /**
     * Wall-clock milliseconds set when the record is added; used for newest-first ordering and as
     * part of the match in TransferHistoryStore.remove.
     */
    public final long timeMs;
    public final String peerName;
    /** 对端设备 IP */
    public final String peerIp;

    public TransferHistoryRecord(int direction, String fileName, String path,
                                 long size, long timeMs, String peerName, String peerIp) {
        this.direction = direction;
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.timeMs = timeMs;
        this.peerName = peerName;
        this.peerIp = peerIp;
    }
}
