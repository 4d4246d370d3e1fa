package com.cc.common.help;

/**
 * Result of BaseHelperManager.downloadConfig: the config arrived and is Config.getInstance(), or
 * every attempt failed.
 */
public interface DownloadConfigImp {
    void downloadSucess();

    void downloadFaild();
}
