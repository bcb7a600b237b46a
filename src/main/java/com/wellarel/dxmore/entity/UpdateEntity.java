/*
 * Mutable bean for the newest version info, filled through setters after the no-arg constructor.
 */
package com.wellarel.dxmore.entity;

/**
 * 新版本信息，来自接口 data.version。
 */
public class UpdateEntity {
    /**
     * Plain int with no comparison logic in this class.
     */
    private int versionCode;
    private String versionName;
    /**
     * 非 0 为强制更新
     */
    private int forceUpdate;
    /**
     * Null until set; nothing here checks its form.
     */
    private String downloadUrl;
    private String updateContent;
    /**
     * 1 首页弹出更新提示
     */
    private int visible;

    /**
     * Ints start at 0 and strings at null, so a missing forceUpdate means not forced and a missing
     * visible means no prompt, since only 1 triggers it.
     */
    public UpdateEntity() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
