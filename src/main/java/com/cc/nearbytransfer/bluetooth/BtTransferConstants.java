package com.cc.nearbytransfer.bluetooth;

import java.util.UUID;

/**
 * 经典蓝牙直连传输（{@code BluetoothSocket} RFCOMM）的协议常量。
 */
public final class BtTransferConstants {

    /**
     * SPP 服务 UUID。双方必须用同一个 UUID 才能彼此连接。
     */
    public static final UUID SERVICE_UUID = UUID.fromString("8a1f3c2e-6b4d-4e9a-9c1f-2d7e5a0b8f31");

    /** 帧魔数，用于识别"对方是否在用同一协议传文件"。 */
    public static final byte[] MAGIC = new byte[] { 'N', 'T', 'B', 'T' };

    /** 协议版本。 */
    public static final int VERSION = 3;

    /**
     * 单次写入上限。
     */
    public static final int MAX_CHUNK = 512;

    /** 等待握手头的超时。 */
    public static final int HEADER_TIMEOUT_MS = 30_000;

    /** 读/写 IO 的超时。 */
    public static final int IO_TIMEOUT_MS = 60_000;

    /**
     * Holds only constants. Both ends must use the same SERVICE_UUID, MAGIC and VERSION values to
     * communicate.
     */
    private BtTransferConstants() {}
}
