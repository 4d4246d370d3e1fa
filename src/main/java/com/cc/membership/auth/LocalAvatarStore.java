/*
 * Keeps two kinds of per-account avatar data: a locally picked content URI, stored in private
 * SharedPreferences together with a persistable read grant, and a cached copy of a remote image
 * under the app cache directory. Local URIs pass through saveAvatar, getAvatarUri and clearAvatar,
 * which take and release read grants as the stored value changes. Remote images are named from the
 * account id plus a URL hash and fetched on one shared background thread. A static in-flight set,
 * shared by all instances, stops two fetches of the same file from running at once.
 */
package com.cc.membership.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalAvatarStore {

    /**
     * For immediate outcomes these methods run on the caller's thread; after a real download they
     * run on the executor thread.
     */
    public interface DownloadCallback {
        void onCached(File file);
        void onFailed();
    }

    private static final String TAG = "LocalAvatarStore";
    private static final String PREFS = "local_avatar_store";
    private static final String KEY_PREFIX = "avatar_uri_";
    private static final String AVATAR_DIR = "avatars";
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;
    /**
     * Static and single-threaded, so downloads from every instance run one at a time, in the order
     * they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Holds the absolute paths of target files that are being downloaded; every read and write
     * synchronizes on the set itself.
     */
    private static final Set<String> IN_FLIGHT = new HashSet<>();

    private final Context appContext;
    private final SharedPreferences preferences;

    public LocalAvatarStore(@NonNull Context context) {
        // Keeps the application context, so the store never holds a shorter-lived context such as
        // an Activity.
        this.appContext = context.getApplicationContext();
        this.preferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    public String getAvatarUri(@Nullable String accountId) {
        // A null or empty id gives "", the same result as an account with no stored entry.
        if (TextUtils.isEmpty(accountId)) {
            return "";
        }
        return preferences.getString(keyFor(accountId), "");
    }

    public void saveAvatar(@Nullable String accountId, @Nullable Uri avatarUri) {
        if (TextUtils.isEmpty(accountId) || avatarUri == null) {
            return;
        }
        String previousUri = getAvatarUri(accountId);
        // The new grant is taken before the old one is released. When the URI is unchanged, the
        // equality check skips the release, because releasing would drop the grant just taken. A
        // SecurityException is ignored, so a URI without a persistable grant is still saved.
        takeReadPermission(avatarUri);
        if (!TextUtils.isEmpty(previousUri) && !previousUri.equals(avatarUri.toString())) {
            releaseReadPermission(Uri.parse(previousUri));
        }
        preferences.edit()
                .putString(keyFor(accountId), avatarUri.toString())
                .apply();
    }

    public void clearAvatar(@Nullable String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        // The old URI is read before the key is removed, so its grant can still be released.
        String previousUri = getAvatarUri(accountId);
        if (!TextUtils.isEmpty(previousUri)) {
            releaseReadPermission(Uri.parse(previousUri));
        }
        preferences.edit()
                .remove(keyFor(accountId))
                .apply();
    }

    /**
     * 返回已缓存的远程头像文件；不存在或为空时返回 null。
     */
    @Nullable
    public File getRemoteAvatarFile(@Nullable String accountId, @Nullable String url) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(url)) {
            return null;
        }
        File file = remoteAvatarFile(accountId, url);
        // A zero-length file counts as absent, the same as a missing one.
        return file != null && file.exists() && file.length() > 0 ? file : null;
    }

    /**
     * 后台下载远程头像到本地缓存；同一文件不会并发下载。
     */
    public void downloadRemoteAvatar(@Nullable String accountId,
                                     @Nullable String url,
                                     @Nullable DownloadCallback callback) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(url)) {
            notifyFailed(callback);
            return;
        }
        File target = remoteAvatarFile(accountId, url);
        if (target == null) {
            notifyFailed(callback);
            return;
        }
        // A non-empty cached file is reported at once on the caller's thread, without any network
        // access.
        if (target.exists() && target.length() > 0) {
            notifyCached(callback, target);
            return;
        }

        final String lockKey = target.getAbsolutePath();
        // Checking and adding under one lock means only one caller can start a given file. A
        // second caller gets onFailed right away and is not queued.
        synchronized (IN_FLIGHT) {
            if (IN_FLIGHT.contains(lockKey)) {
                notifyFailed(callback);
                return;
            }
            IN_FLIGHT.add(lockKey);
        }

        EXECUTOR.execute(() -> {
            boolean success;
            try {
                success = downloadTo(url, target);
            } catch (Exception e) {
                Log.w(TAG, "download avatar failed: " + url, e);
                success = false;
            } finally {
                // The path is removed in finally, so a thrown exception can never leave it marked
                // as in flight.
                synchronized (IN_FLIGHT) {
                    IN_FLIGHT.remove(lockKey);
                }
            }
            if (success) {
                notifyCached(callback, target);
            } else {
                // Any file left at the target is removed, so a later call won't treat it as
                // cached.
                if (target.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    target.delete();
                }
                notifyFailed(callback);
            }
        });
    }

    /**
     * 删除远程头像的本地缓存。
     */
    public void invalidateRemoteAvatar(@Nullable String accountId, @Nullable String url) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(url)) {
            return;
        }
        File file = remoteAvatarFile(accountId, url);
        if (file != null && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    @Nullable
    private File remoteAvatarFile(String accountId, String url) {
        // The directory is created on first use; null means it could not be made.
        File dir = new File(appContext.getCacheDir(), AVATAR_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create avatar dir: " + dir.getAbsolutePath());
            return null;
        }
        return new File(dir, fileNameFor(accountId, url));
    }

    @NonNull
    private static String fileNameFor(String accountId, String url) {
        // Characters other than letters, digits, underscore and hyphen become underscores. For
        // example, "user.1@x" becomes "user_1_x", giving "user_1_x_" plus 12 hex digits plus
        // ".img". A different URL for the same account maps to a different file.
        String safeId = accountId.replaceAll("[^A-Za-z0-9_-]", "_");
        String hash = md5(url);
        if (hash.length() > 12) {
            hash = hash.substring(0, 12);
        }
        return safeId + "_" + hash + ".img";
    }

    @NonNull
    private static String md5(@NonNull String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest yields 32
                // characters, later cut to 12.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Fallback of at most 8 hex digits, so the 12-character cut leaves it unchanged.
            return Integer.toHexString(input.hashCode());
        }
    }

    private static boolean downloadTo(@NonNull String url, @NonNull File target) {
        // Data goes to a sibling ".tmp" file that is renamed only when complete, so the target
        // never appears half-written.
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        java.io.InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Any non-2xx status returns false before any file is created.
            if (code < 200 || code >= 300) {
                Log.w(TAG, "avatar http " + code + " for " + url);
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // The stream is closed before the rename, and out is set to null so finally won't
            // close it a second time.
            out.close();
            out = null;
            return tmp.renameTo(target);
        } catch (Exception e) {
            Log.w(TAG, "avatar download error: " + url, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // After a successful rename the tmp file is gone; in every other case the leftover
            // partial file is deleted here.
            if (tmp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    private static void notifyCached(@Nullable DownloadCallback callback, @NonNull File file) {
        if (callback != null) {
            callback.onCached(file);
        }
    }

    private static void notifyFailed(@Nullable DownloadCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    @NonNull
    private String keyFor(@NonNull String accountId) {
        // Example: account "42" is stored under "avatar_uri_42".
        return KEY_PREFIX + accountId;
    }

    private void takeReadPermission(@NonNull Uri avatarUri) {
        try {
            // Succeeds only when the URI came with a persistable grant.
            appContext.getContentResolver().takePersistableUriPermission(
                    avatarUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } catch (SecurityException ignored) {
        }
    }

    private void releaseReadPermission(@NonNull Uri avatarUri) {
        try {
            // Runtime errors are ignored, so releasing a URI that holds no grant is harmless.
            appContext.getContentResolver().releasePersistableUriPermission(
                    avatarUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } catch (RuntimeException ignored) {
        }
    }
}
