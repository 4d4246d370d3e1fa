/*
 * Keeps sent and received history as two JSON array strings under separate keys in a private
 * SharedPreferences file, each newest first and capped at 200. Every add loads the whole list,
 * prepends, trims and rewrites it; every read parses the stored string again, so callers get fresh
 * lists. Writes use apply(), so the disk write finishes in the background.
 */
package com.cc.nearbytransfer.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送与接收历史，分别以 JSON 数组存于 SharedPreferences。
 */
public final class TransferHistoryStore {

    private static final String TAG = "TransferHistoryStore";
    private static final String PREF = "nt_transfer_history";
    private static final String KEY_SENT = "sent";
    private static final String KEY_RECV = "recv";
    /**
     * The cap is per direction, so up to 400 records can exist in total.
     */
    public static final int MAX_PER_DIR = 200;

    private final SharedPreferences sp;

    public TransferHistoryStore(Context ctx) {
        sp = ctx.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public void addSent(String fileName, String savedPath, long size, String peerName, String peerIp) {
        add(TransferHistoryRecord.DIR_SENT, fileName, savedPath, size, peerName, peerIp);
    }

    public void addReceived(String fileName, String savedPath, long size, String peerName, String peerIp) {
        add(TransferHistoryRecord.DIR_RECEIVED, fileName, savedPath, size, peerName, peerIp);
    }

    private void add(int dir, String fileName, String savedPath, long size, String peerName, String peerIp) {
        // The timestamp is taken here, not supplied by the caller.
        TransferHistoryRecord r = new TransferHistoryRecord(
                dir, fileName, savedPath, size, System.currentTimeMillis(), peerName, peerIp);
        String key = dir == TransferHistoryRecord.DIR_SENT ? KEY_SENT : KEY_RECV;
        List<TransferHistoryRecord> list = load(key);
        // Prepending keeps newest first; with 200 stored, the new record makes 201 and the oldest
        // is cut off.
        list.add(0, r);
        if (list.size() > MAX_PER_DIR) {
            // Copied because subList is only a view of the longer list.
            list = new ArrayList<>(list.subList(0, MAX_PER_DIR));
        }
        save(key, list);
    }

    public List<TransferHistoryRecord> getSent() {
        return load(KEY_SENT);
    }

    public List<TransferHistoryRecord> getReceived() {
        return load(KEY_RECV);
    }

    /** 发送 + 接收按时间倒序合并，最多返回 maxTotal 条 */
    public List<TransferHistoryRecord> getRecent(int maxTotal) {
        // Collections.sort is stable, so records with equal timestamps keep sent before received.
        List<TransferHistoryRecord> all = new ArrayList<>();
        all.addAll(getSent());
        all.addAll(getReceived());
        Collections.sort(all, (a, b) -> Long.compare(b.timeMs, a.timeMs));
        if (all.size() > maxTotal) {
            return new ArrayList<>(all.subList(0, maxTotal));
        }
        return all;
    }

    public void clearSent() {
        sp.edit().remove(KEY_SENT).apply();
    }

    public void clearReceived() {
        sp.edit().remove(KEY_RECV).apply();
    }

    public void clearAll() {
        sp.edit().remove(KEY_SENT).remove(KEY_RECV).apply();
    }

    /** 按时间戳 + 文件名 + 方向匹配删除首条记录，返回是否删除成功 */
    public boolean remove(TransferHistoryRecord r) {
        // Only the first match on time, file name and direction is removed; path, size and peer
        // are not compared.
        String key = r.direction == TransferHistoryRecord.DIR_SENT ? KEY_SENT : KEY_RECV;
        List<TransferHistoryRecord> list = load(key);
        boolean removed = false;
        for (int i = 0; i < list.size(); i++) {
            TransferHistoryRecord x = list.get(i);
            if (x.timeMs == r.timeMs && x.fileName.equals(r.fileName) && x.direction == r.direction) {
                list.remove(i);
                removed = true;
                break;
            }
        }
        if (removed) {
            save(key, list);
        }
        return removed;
    }

    public void clearByDirection(int direction) {
        // Any value other than DIR_SENT clears the received list.
        if (direction == TransferHistoryRecord.DIR_SENT) {
            clearSent();
        } else {
            clearReceived();
        }
    }

    private List<TransferHistoryRecord> load(String key) {
        List<TransferHistoryRecord> list = new ArrayList<>();
        String raw = sp.getString(key, null);
        // A missing or empty stored string gives an empty list.
        if (TextUtils.isEmpty(raw)) {
            return list;
        }
        // A parse failure is logged and the records read before it are still returned.
        try {
            JSONArray a = new JSONArray(raw);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // Absent fields get defaults: direction from the key, name "file", size and time
                // 0.
                list.add(new TransferHistoryRecord(
                        o.optInt("dir", key.equals(KEY_SENT) ? TransferHistoryRecord.DIR_SENT : TransferHistoryRecord.DIR_RECEIVED),
                        o.optString("name", "file"),
                        o.has("path") && !o.isNull("path") ? o.optString("path") : null,
                        o.optLong("size", 0),
                        o.optLong("time", 0),
                        o.has("peer") && !o.isNull("peer") ? o.optString("peer") : null,
                        o.has("ip") && !o.isNull("ip") ? o.optString("ip") : null));
            }
        } catch (Exception e) {
            Log.w(TAG, "load history failed", e);
        }
        return list;
    }

    private void save(String key, List<TransferHistoryRecord> list) {
        try {
            JSONArray a = new JSONArray();
            for (TransferHistoryRecord r : list) {
                JSONObject o = new JSONObject();
                o.put("dir", r.direction);
                o.put("name", r.fileName);
                if (r.path != null) {
                    o.put("path", r.path);
                }
                o.put("size", r.size);
                o.put("time", r.timeMs);
                if (r.peerName != null) {
                    o.put("peer", r.peerName);
                }
                if (r.peerIp != null) {
                    o.put("ip", r.peerIp);
                }
                a.put(o);
            }
            // Optional fields are left out when null, and load turns absent or JSON-null fields
            // back into null; checking isNull there matters because optString would return the
            // text "null".
            sp.edit().putString(key, a.toString()).apply();
        } catch (Exception e) {
            // On failure nothing is written and the stored list keeps its previous content.
            Log.w(TAG, "save history failed", e);
        }
    }
}
