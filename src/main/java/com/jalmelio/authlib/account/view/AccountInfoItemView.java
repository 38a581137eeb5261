/*
 * Settings-style row with a title line and a value line. Both are filled from the XML attributes
 * title and message, and the value can be replaced later from code. The value is shown as is or
 * with its middle hidden, and an empty value shows '未绑定'.
 */
package com.jalmelio.authlib.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.authlib.AuthResource;

public class AccountInfoItemView extends RelativeLayout {
    private Context context;
    private String title = "";
    private String message = "";
    private TextView titleView;
    private TextView messageView;

    public AccountInfoItemView(Context context) {
        this(context, null);
    }

    public AccountInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes are read and the array is recycled before inflating. An absent attribute
        // gives null, which the checks below skip, so the layout's own text stays.
        TypedArray a = context.obtainStyledAttributes(attrs, AuthResource.styleable.AccountInfoItemView);
        title = a.getString(AuthResource.styleable.AccountInfoItemView_title);
        message = a.getString(AuthResource.styleable.AccountInfoItemView_message);
        a.recycle();

        LayoutInflater.from(context).inflate(AuthResource.layout.mx_account_activity_manger_info_item, this);
        titleView = findViewById(AuthResource.id.item_title);
        messageView = findViewById(AuthResource.id.item_message);

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    public void setMessageString(String str) {
        setMaskedMessage(str, false);
    }

    /**
     * Null or empty input shows '未绑定' whatever the mask flag. Masking keeps the first three
     * characters and everything from index 7, so '13812345678' becomes '138****5678'. The string
     * needs at least seven characters for both substring calls.
     */
    public void setMaskedMessage(String str, boolean mask) {
        if(TextUtils.isEmpty(str)) {
            messageView.setText("未绑定");
            return;
        }

        String message = str;
        if(mask) {
            message = str.substring(0, 3) + "****" + str.substring(7, str.length());
        }

        messageView.setText(message);
    }
}
