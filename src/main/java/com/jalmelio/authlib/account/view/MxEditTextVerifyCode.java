/*
 * Verification-code input with a send button that starts a countdown and asks the account service
 * to send a code. The scene sent with the request comes from the verify_code_type attribute. The
 * target phone is set with setPhone, or, when a phone input view is attached with setPhoneInput,
 * read again from that view on each send. Rapid repeat taps are dropped and the number is checked
 * locally. The countdown is reset whenever validation or the request fails.
 */
package com.jalmelio.authlib.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.util.BindStateManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入验证码元素
 */
public class MxEditTextVerifyCode extends RelativeLayout implements View.OnClickListener {
    /**
     * Time of the last accepted tap in milliseconds. It starts at 0, so the first tap is never
     * treated as a double click.
     */
    private long lastClickTime;
    private String hint = "";
    private Context context;
    private MxEditText editText;
    private TimerButton sendButton;

    /**
     * When false, the 11-digit format check is skipped, but the text must still be non-empty.
     */
    private boolean phoneVerify = true;
    private String phone;
    private JalmelioAccount.VerifyCodeScene scene;
    private MxEditTextAccount account;

    public MxEditTextVerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AuthResource.styleable.MxEditText);
        hint = a.getString(AuthResource.styleable.MxEditText_hint);
        int verifyCodeType = a.getInteger(AuthResource.styleable.MxEditText_verify_code_type, 0);

        a.recycle();

        // Values 0 to 3 map to REGISTER, BIND, RESET_PASSWORD and OTHER; any other value leaves
        // scene null. With no attributes the default 0 gives REGISTER.
        switch (verifyCodeType) {
            case 0:
                scene = JalmelioAccount.VerifyCodeScene.REGISTER;
                break;
            case 1:
                scene = JalmelioAccount.VerifyCodeScene.BIND;
                break;
            case 2:
                scene = JalmelioAccount.VerifyCodeScene.RESET_PASSWORD;
                break;
            case 3:
                scene = JalmelioAccount.VerifyCodeScene.OTHER;
                break;
        }

        this.context = context;
        LayoutInflater.from(context).inflate(AuthResource.layout.mx_account_edit_text_verify_code, this);
        editText = findViewById(AuthResource.id.edt_verify_code);
        sendButton = findViewById(AuthResource.id.btn_send_verifycode);

        editText.setHint(hint);
        editText.setLines(1);
        editText.setMaxLines(1);
        sendButton.setOnClickListener(this);
    }

    public MxEditTextVerifyCode(Context context) {
        this(context, null);
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void shake(){
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, AuthResource.anim.mx_account_shake);
        startAnimation(shakeAnimation);
    }

    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void reset() {
        sendButton.resetCountdown();
        editText.setText("");
    }

    public void setVerifyCodeWay(boolean isPhone) {
        phoneVerify = isPhone;
        // The choice is also stored under 'isPhone' in BindStateManager, so it outlives this view.
        BindStateManager.getInstance(context).putBoolean("isPhone", phoneVerify);
    }

    public void setPhoneInput(MxEditTextAccount phoneView) {
        this.account = phoneView;
    }

    public void setPhone(String account) {
        this.phone = account;
    }

    /**
     * 两次点击间隔小于500毫秒时视为重复点击
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastClickTime;
        // A tap 1 to 499 ms after the last accepted tap is rejected and does not move
        // lastClickTime. With an accepted tap at 1000, a tap at 1300 is dropped and one at 1600 is
        // accepted. A zero gap counts as a new tap.
        if (0L < duration && duration < 500L) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (isDoubleClick()) {
            return;
        }

        int i = v.getId();
        if (i == AuthResource.id.btn_send_verifycode) {
            sendVerifyCode();
        }
    }

    private void sendVerifyCode() {
        // An attached phone input wins over any phone set with setPhone, overwriting the field on
        // each send.
        if (account!=null) {
            phone = account.getText().trim();
        }

        if (TextUtils.isEmpty(phone)) {
            sendButton.resetCountdown();
            Toast.makeText(context, getResources().getString(AuthResource.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        // isValidPhone runs before the flag is checked, so phone must be non-null here, which the
        // empty check above ensures.
        if (!isValidPhone(phone) && phoneVerify) {
            sendButton.resetCountdown();
            Toast.makeText(context, getResources().getString(AuthResource.string.mx_account_invalid_phonenum), Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request; the failure callback resets it so the user can
        // tap again.
        sendButton.startCountdown();
        getVerifyCode();
    }

    private void getVerifyCode() {
        // This local account is the account service, not the phone input field of the same name.
        final JalmelioAccount account = AccountProvider.getJalmelioAccount();
        account.sendVerifyCode(this.phone, scene, new VoidCallback() {

            @Override
            protected void onSuccess() {
                Toast.makeText(context, getResources().getString(AuthResource.string.mx_account_send_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int code, String reason) {
                // The server's reason is shown as it is, and the countdown is reset so the button
                // is usable again.
                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                sendButton.resetCountdown();
            }
        });
    }

    public static boolean isValidPhone(String phoneStr) {
        // Accepts exactly 11 digits starting with 1: '13800000000' passes, while '1380000000' (10
        // digits) and '23800000000' fail.
        String regex = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phoneStr);
        return matcher.matches();
    }
}
