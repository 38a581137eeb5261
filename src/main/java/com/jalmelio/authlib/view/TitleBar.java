/*
 * Title bar that inflates its own layout with left and right buttons and a centre title, then
 * styles them from XML attributes. The constructor reads the background resources, the right
 * button text, and the title text, size and colour once. Size and colour are applied only when the
 * attribute is present; otherwise the layout's own defaults stay. Clicks on either button go to
 * one TitleBarListener set through setOnBtnClickListener, which must be set before either button
 * is clicked.
 */
package com.jalmelio.authlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.authlib.AuthResource;

public class TitleBar extends RelativeLayout {

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    private TitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's views as children, which is why
        // findViewById finds them right after.
        LayoutInflater.from(context).inflate(AuthResource.layout.title_bar,this);
        leftButton = findViewById(AuthResource.id.title_bar_left_btn);
        rightButton = findViewById(AuthResource.id.title_bar_right_btn);
        titleView = findViewById(AuthResource.id.title_bar_title);

        TypedArray array = context.obtainStyledAttributes(attrs,AuthResource.styleable.TilteBar);
        //左边按钮的背景
        int leftBgRes = array.getResourceId(AuthResource.styleable.TilteBar_left_btn_background,0);
        //标题的字体大小
        if (array.hasValue(AuthResource.styleable.TilteBar_title_text_size)) {
            // getDimensionPixelSize returns pixels, so the size is set in COMPLEX_UNIT_PX.
            // Otherwise the default sp unit would scale it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(AuthResource.styleable.TilteBar_title_text_size,0));
        }
        //标题栏文字
        String centerText = array.getString(AuthResource.styleable.TilteBar_title_text);
        //右边文字
        String rightText = array.getString(AuthResource.styleable.TilteBar_right_btn_text);
        //标题字体颜色
        if (array.hasValue(AuthResource.styleable.TilteBar_title_text_color)) {
            titleView.setTextColor(array.getColor(AuthResource.styleable.TilteBar_title_text_color,0));
        }
        //右边按钮的背景
        int rightBgRes = array.getResourceId(AuthResource.styleable.TilteBar_right_btn_background,0);
        //回收资源
        array.recycle();

        //设置背景
        leftButton.setBackgroundResource(leftBgRes);
        // A missing background attribute gives 0, and setBackgroundResource(0) removes the
        // background.
        rightButton.setBackgroundResource(rightBgRes);
        // A missing right-text attribute makes getString return null, which leaves the button's
        // text empty.
        rightButton.setText(rightText);

        titleView.setText(centerText);
        // The title is always made bold, whatever the XML attributes say.
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick();
            }
        });

    }

    /**
     * 设置左边按钮显示和隐藏
     * @param isShow
     */
    public void setLeftBtnVisible(boolean isShow){
        // Uses GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (isShow){
            leftButton.setVisibility(VISIBLE);
        }else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * 设置右边按钮显示和隐藏
     * @param isShow
     */
    public void setRightBtnVisible(boolean isShow){
        if (isShow){
            rightButton.setVisibility(VISIBLE);
        }else {
            rightButton.setVisibility(GONE);
        }
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setOnBtnClickListener(TitleBarListener listener){
        this.listener = listener;
    }

    /**
     * 接口回调
     */
    public interface TitleBarListener{
        void onLeftClick();
        void onRightClick();
    }

}
