/*
 * Carries a single integer permission value.
 */
package com.jallalix.video.presentation.mine.pojo;

public class MinePermission {
    public int permission;
}
