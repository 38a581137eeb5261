package com.jallalix.video.common.pojo;

/** The new-user guide of the feed; active_state 1 shows it. */
public class NewUserGudiePoJo {
    public int active_state;
}
