package com.jallalix.video.presentation.message.pojo;

import java.util.ArrayList;

/**
 * One page of a dialog, newest first. meta.prev pages back to older messages; menu.disable hides
 * the send menu.
 */
public class DialogPOJO {
    public ArrayList<DialogItem> list;
    public Meta meta;
    public Menu menu;
    public MessagePOJO.Author target;
    public MessagePOJO.Author mine;

    public static class Meta {
        public String prev;
        public String next;
    }

    public static class Menu {
        public boolean disable;
    }
}
