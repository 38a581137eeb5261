/*
 * Maps a message's content type and sender side to an integer view-type code, and inflates the row
 * layout for each code. resolveViewType looks the content type up in a table of left-side codes
 * and adds one when the current user sent the message. createItemView switches on that code. Text
 * and image have separate right-side layouts, while notice, info and timeline use one layout for
 * both sides. A code with no case, including the 100 returned for unknown types, falls back to the
 * text layout.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldator.video.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DialogItemFactory {

    /**
     * Holds only the left-side (other sender) codes, each odd. The self code is derived as code +
     * 1, so every entry needs the next integer free and handled in createItemView.
     */
    private static final Map<String, Integer> typeCodes = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("text", 101);
        put("image", 103);
        put("notice", 105);
        put("info", 107);
        put("timeline", 199);
    }});

    /**
     * The cast needs each layout's root element to be a DialogItemView subclass. Passing parent
     * with attachToRoot false gives the row the parent's layout params without adding it to the
     * parent.
     */
    public static DialogItemView createItemView(Context context, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 101: //文本
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_text, parent, false);
            case 102: //文本 右侧
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_text_right, parent, false);

            case 103: //图片
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_image, parent, false);
            case 104: //图片 右侧
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_image_right, parent, false);

            case 105: //通知
            case 106:
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_notice, parent, false);

            case 107: //信息
            case 108:
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_info, parent, false);


            case 199: //时间
            case 200:
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_timeline, parent, false);

            default://文本
                // Shown as a text row.
                return (DialogItemView) LayoutInflater.from(context).inflate(R.layout.tm_message_dialog_item_text, parent, false);
        }
    }

    /**
     * Worked examples: ("image", true) gives 103 + 1 = 104, the right-side image layout.
     * ("timeline", true) gives 200, which shares the timeline layout. An unknown or null content
     * type returns 100, which createItemView's default branch shows as a left text row.
     */
    public static int resolveViewType(String contentType, boolean isSelf) {
        if (typeCodes.containsKey(contentType)) {
            int viewCode = typeCodes.get(contentType);
            if (isSelf) {
                return (++viewCode);
            } else {
                return viewCode;
            }
        } else {
            return 100;
        }
    }
}
