package com.library.auth.pojo;

/**
 * One tile of the share board: its label, icon and share target type.
 */
public class ShareItemData {
    public String name;
    public int iconRes;
    public int type;

    public ShareItemData(String name, int iconRes, int type) {
        this.name = name;
        this.iconRes = iconRes;
        this.type = type;
    }
}
