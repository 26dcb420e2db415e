/*
 * Contract for a profile list row: name, description, avatar resource or URL, identifier and click
 * action.
 */
package com.ixtavex.ycxf.model;

import android.content.Context;

/**
 * 个性资料界面总的列表项数据显示
 */
public interface ProfileSummary {
    String getName();
    String getDescription();
    int getAvatarRes();
    String getAvatarUrl();
    String getIdentify();
    void onClick(Context context);
}
