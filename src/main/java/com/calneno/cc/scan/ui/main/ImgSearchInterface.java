/*
 * Callbacks a search uses to report its start, per-file progress, completion and errors.
 */
package com.calneno.cc.scan.ui.main;

public interface ImgSearchInterface {

    void onStart(String searchType);

    void onNext(String curFile, int percent, int scanType);

    void onComplete();

    void onError(String msg);

}
