/*
 * Callbacks that an APK list adapter fires after a row is deleted or added.
 */
package com.calneno.cc.fragemnt.adapter;

import com.calneno.cc.model.AppInfoData;

import java.util.List;

public interface AAdapterImp {
    void onDeleteList(List<AppInfoData> list);
    void onAddObj(AppInfoData appInfoData);
}
