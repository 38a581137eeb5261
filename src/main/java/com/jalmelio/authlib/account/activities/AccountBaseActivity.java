/*
 * Gives the account screens a shared base that, on Android 8.0, clears a translucent activity's
 * fixed screen orientation before the platform sets up the activity. It also offers a reusable
 * loading dialog and read access to stored values through a BindStateManager. Subclasses must call
 * super.onCreate first, because that is where the context and the BindStateManager are set, and
 * showLoading and the two getters depend on both. The dialog is created once per activity and
 * reused, so showLoading, hideLoading and isLoading all act on the same instance.
 */
package com.jalmelio.authlib.account.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.util.BindStateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AccountBaseActivity  extends Activity {

    private Dialog loadingDialog;
    private BindStateManager accountManager;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android 8.0 (API 26) refuses a fixed orientation on translucent or floating activities,
        // so the orientation is cleared here, before super.onCreate runs that check. Other
        // versions skip both reflection calls.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucent()) {
                unlockOrientation();
            }
        }

        super.onCreate(savedInstanceState);
        context=this;
        accountManager = BindStateManager.getInstance(context);
    }

    /**
     * 清除 Activity 的屏幕方向设置
     */
    private boolean unlockOrientation() {
        // Returns false if any reflection step fails. The caller ignores the result, so a failure
        // only prints a stack trace and leaves the orientation as declared.
        boolean result = true;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose the
            // orientation.
            o.screenOrientation = -1;
            field.setAccessible(false);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否为透明
     */
    private boolean isTranslucent() {
        // Any failure in the hidden-API lookups leaves the result false, so the activity is
        // treated as opaque and its orientation is left alone.
        boolean result = false;
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            // Resolves the internal Window attributes against this activity's theme. The finally
            // block recycles the array even if the invoke throws.
            TypedArray typedArray = obtainStyledAttributes(windowStyleable);
            try {
                Method isTranslucentMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                isTranslucentMethod.setAccessible(true);
                result = (boolean) isTranslucentMethod.invoke(null, typedArray);
                isTranslucentMethod.setAccessible(false);
            } finally {
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void showLoading(){
        showLoading("");
    }
    public void showLoading(String tip) {

        // Each call inflates a fresh view, restarts the animation and swaps the view into the
        // existing dialog. Two calls in a row therefore show one dialog with the newest tip.
        LayoutInflater inflater=LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.mx_account_dialog_loading,null);

        LinearLayout operateLayout=view.findViewById(R.id.dialog_view);
        ImageView img=view.findViewById(R.id.img);
        TextView tipTextView=view.findViewById(R.id.tipTextView);

        Animation anim=AnimationUtils.loadAnimation(context,R.anim.mx_account_loading);

        img.startAnimation(anim);

        tipTextView.setText(tip);

        if (loadingDialog == null) {
            loadingDialog =new Dialog(context,R.style.account_loading_dialog);
        }
        // The back key can dismiss the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(operateLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    public void hideLoading() {
        // Cancels only a dialog that is showing, so a call before any dialog exists, or a repeated
        // call, does nothing.
        if (isLoading()) {
            loadingDialog.cancel();
        }
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public String getStringValue(String key) {
        return accountManager.getString(key, "");
    }

    public boolean getBooleanValue(String key) {
        // Missing keys read as true, so ForgetPasswordActivity starts in phone mode when no flag
        // is stored.
        return accountManager.getBoolean(key, true);
    }


}
