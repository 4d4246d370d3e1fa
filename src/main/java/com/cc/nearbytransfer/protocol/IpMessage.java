package com.cc.nearbytransfer.protocol;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.model.TransferFile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 局域网 UDP 文本报文：{@code NT1:命令:设备名:附加信息}。
 *
 * <p>设备名经 URL 编码（不含 ':'），为空时表示未知；附加信息放在最后，可以含 ':'。文件请求（命令 4）的
 * 附加信息是以 ':' 分隔的条目，每条为 {@code 文件名/长度}，用 {@link #fileInfoSplit()} 拆开。</p>
 */
public class IpMessage {

    private static final String MAGIC = "NT1";
    private static final String FIELD_SEPARATOR = ":";
    /** '/' never occurs in a file name, so it separates name and length. */
    private static final String FILE_INFO_SEPARATOR = "/";

    private int command;
    private String deviceName;
    private String additionalMessage = "";

    public IpMessage() {
    }

    /**
     * Parses a received datagram. Anything that is not this format throws
     * IllegalArgumentException, which the UDP receive loop skips.
     */
    public IpMessage(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("null message");
        }
        String[] parts = raw.split(FIELD_SEPARATOR, 4);
        if (parts.length < 4 || !MAGIC.equals(parts[0])) {
            throw new IllegalArgumentException("not a nearby transfer message");
        }
        try {
            command = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad command: " + parts[1], e);
        }
        deviceName = parts[2].isEmpty() ? null : decode(parts[2]);
        additionalMessage = parts[3];
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public String toProtocolString() {
        String name = deviceName == null ? "" : encode(deviceName);
        return MAGIC + FIELD_SEPARATOR + command + FIELD_SEPARATOR + name + FIELD_SEPARATOR
                + (additionalMessage == null ? "" : additionalMessage);
    }

    /** 文件请求（命令 4）：附加信息为各文件的名称与长度，按列表顺序。 */
    public static IpMessage getSendingFileRequest(NearbyTransferConfig config, List<TransferFile> files) {
        IpMessage m = new IpMessage();
        m.setCommand(4);
        m.setDeviceName(config.deviceName);
        StringBuilder sb = new StringBuilder();
        for (TransferFile f : files) {
            if (sb.length() > 0) {
                sb.append(FIELD_SEPARATOR);
            }
            // The two separators can't be part of a name on the wire.
            String name = f.getName().replace(FIELD_SEPARATOR, "_").replace(FILE_INFO_SEPARATOR, "_");
            sb.append(name).append(FILE_INFO_SEPARATOR).append(f.length());
        }
        m.additionalMessage = sb.toString();
        return m;
    }

    /** Regex that splits one file entry into name and length. */
    public static String fileInfoSplit() {
        return FILE_INFO_SEPARATOR;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            // A broken %-escape throws IllegalArgumentException.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
