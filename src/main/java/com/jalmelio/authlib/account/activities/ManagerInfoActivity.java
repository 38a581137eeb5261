/*
 * Shows the signed-in account's linked phone, QQ, WeChat and Weibo entries and lets the user bind
 * the third-party ones or confirm an unbind. onCreate wires the item views, then isTranslucent
 * fetches account info from the JalmelioAccount. Its callback stores the info, derives the four
 * bound flags from non-empty fields and calls refreshViews. Item clicks pick a ThirdPartyLogin
 * from AccountProvider and either show a confirmation dialog (already bound) or start bind, whose
 * success reloads the account info. onActivityResult forwards results to the QQ and Weibo login
 * objects and reloads on result codes 1008 and 1009, and a pending flag in BindStateManager,
 * checked in onResume, also triggers a success toast and a reload.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.DataCallback;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.pojo.AccountInfoPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.AccountInfoItemView;
import com.jalmelio.authlib.account.view.TipDialog;
import com.jalmelio.authlib.util.BindStateManager;
import com.jalmelio.authlib.view.TitleBar;

public class ManagerInfoActivity extends AccountBaseActivity implements View.OnClickListener {

    private Context context;

    private TitleBar titleBar;
    private AccountInfoItemView passwordItem;
    private AccountInfoItemView phoneItem;
    private AccountInfoItemView qqItem;
    private AccountInfoItemView wechatItem;
    private AccountInfoItemView weiboItem;
    /**
     * Latest info from getAccountInfo; null until the first fetch succeeds, which refreshViews and
     * the password click both check.
     */
    private AccountInfoPojo accountInfo;
    /**
     * Each flag is true when the matching accountInfo field is non-empty; all four are recomputed
     * on every fetch, and onClick uses them to choose between the dialog and bind.
     */
    private boolean phoneBound;
    private boolean weiboBound;
    private boolean wechatBound;
    private boolean qqBound;
    /**
     * Entry the user last acted on: "phonenum", "qq", "wechat" or "weibo", set by onClick, and
     * "phonenum" also by result code 1009.
     */
    private String bindType = "";
    /**
     * Login objects for the current click; onClick clears all three first and then sets at most
     * one, so onActivityResult forwards only to the login the user just started.
     */
    private ThirdPartyLogin qqAuth;
    private ThirdPartyLogin wechatAuth;
    private ThirdPartyLogin weiboAuth;

    private JalmelioAccount jalmelioAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_manger_info);
        context = this;
        unlockOrientation();
        // jalmelioAccount must be set before isTranslucent, which uses it straight away.
        jalmelioAccount = AccountProvider.getJalmelioAccount();
        isTranslucent();
    }

    /**
     * Looks up the title bar and the five item views and routes all item clicks to onClick; the
     * left title button closes the screen.
     */
    private void unlockOrientation() {
        titleBar = findViewById(R.id.title_bar);

        passwordItem = findViewById(R.id.account_manager_password);
        phoneItem = findViewById(R.id.account_manager_phone);
        qqItem = findViewById(R.id.account_manager_qq);
        wechatItem = findViewById(R.id.account_manager_wechat);
        weiboItem = findViewById(R.id.account_manager_weibo);

        passwordItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        weiboItem.setOnClickListener(this);

        titleBar.setOnBtnClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Hides any loading indicator on each resume. The pending flag is cleared before the toast and
     * reload, so each pending bind produces one success message rather than one per resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideLoading();
        if (BindStateManager.getInstance(this).isBindPending()) {
            BindStateManager.getInstance(this).setBindPending(false);
            Toast.makeText(context, buildBindMessage(true, true), Toast.LENGTH_SHORT).show();
            isTranslucent();
        }
    }

    /**
     * Shows loading and requests account info; success goes to handleAccountInfo, while failure
     * hides loading, toasts the server message and finishes the activity.
     */
    private void isTranslucent() {
        showLoading();
        jalmelioAccount.getAccountInfo(new DataCallback<AccountInfoPojo>() {
            @Override
            protected void onData(AccountInfoPojo accountInfo) {
                handleAccountInfo(accountInfo);
            }

            protected void handleAccountInfo(AccountInfoPojo accountInfo) {
                hideLoading();
                ManagerInfoActivity.this.accountInfo = accountInfo;
                // TextUtils.isEmpty treats null and "" alike, so either counts as unbound, e.g. qq
                // = "" gives qqBound false.
                qqBound = !TextUtils.isEmpty(accountInfo.qq);
                wechatBound = !TextUtils.isEmpty(accountInfo.wechat);
                weiboBound = !TextUtils.isEmpty(accountInfo.weibo);
                phoneBound = !TextUtils.isEmpty(accountInfo.phone);
                refreshViews();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(ManagerInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Copies the fetched fields into the item views; the password item is shown only when a phone
     * is bound and removed from layout otherwise.
     */
    private void refreshViews() {
        if (accountInfo == null) {
            return;
        }
        phoneItem.setMaskedMessage(accountInfo.phone, true);
        qqItem.setMessageString(accountInfo.qq);
        wechatItem.setMessageString(accountInfo.wechat);
        weiboItem.setMessageString(accountInfo.weibo);
        passwordItem.setVisibility(phoneBound ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Drops any login object from an earlier click before a new one is chosen.
        clearAuthTasks();
        int id = v.getId();
        if (id == R.id.account_manager_password) {
            // Nothing happens before info is fetched or when no phone is bound.
            if (null == accountInfo || TextUtils.isEmpty(accountInfo.phone)) {
                return;
            }
            boolean existPassword = accountInfo.hasPassword;
        } else if (id == R.id.account_manager_phone) {
            bindType = "phonenum";
            if (phoneBound) {
                // Keeps the first three characters and everything from index 7 on, e.g.
                // 12345678901 becomes 123****8901; the phone must have at least 7 characters for
                // substring to succeed.
                String phoneNumb = accountInfo.phone.substring(0, 3) + "****" + accountInfo.phone.substring(7, accountInfo.phone.length());
                showUnbindDialog("更换已经绑定的手机?"
                        , "当前绑定的手机号为：" + phoneNumb, "更换", null);
            }

        } else if (id == R.id.account_manager_qq) {
            bindType = "qq";
            // A fresh QQ login object per click; a bound account gets the confirmation dialog, an
            // unbound one goes straight to bind.
            qqAuth = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.QQ);
            if (qqBound) {
                showUnbindDialog("是否解除QQ绑定?", "解除后，将无法使用QQ登录和昵称", "解绑", qqAuth);
            } else {
                bindThirdParty(qqAuth);
            }
        } else if (id == R.id.account_manager_wechat) {
            bindType = "wechat";
            wechatAuth = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.WECHAT);
            if (wechatBound) {
                showUnbindDialog("是否解除微信绑定?", "解除后，将无法使用微信登录和昵称", "解绑", wechatAuth);
            } else {
                bindThirdParty(wechatAuth);
            }
        } else if (id == R.id.account_manager_weibo) {
            bindType = "weibo";
            weiboAuth = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.WEIBO);
            if (weiboBound) {
                showUnbindDialog("是否解除微博绑定?", "解除后，将无法使用微博登录和昵称", "解绑", weiboAuth);
            } else {
                bindThirdParty(weiboAuth);
            }
        }
    }

    /**
     * Builds a TipDialog with the given title, message and positive-button label; each of its two
     * buttons dismisses it.
     */
    private void showUnbindDialog(String title, String content, String submit, ThirdPartyLogin authTask) {
        final TipDialog dialog = new TipDialog(context, R.style.mx_account_dialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessageText(content);

        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs the third-party bind flow with this activity as host. Success toasts the bind-success
     * text and reloads account info so the flags and item texts update; failure appends the server
     * message to the bind-fail text.
     */
    private void bindThirdParty(ThirdPartyLogin authTask) {
        showLoading();
        authTask.bind(this, new VoidCallback() {
            @Override
            protected void onSuccess() {
                onPhoneRebound();
                hideLoading();
                Toast.makeText(context, buildBindMessage(true, true), Toast.LENGTH_SHORT).show();
                isTranslucent();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(context, buildBindMessage(true, false) + ":" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onPhoneRebound() {
    }

    /**
     * Joins two string resources: the bind or unbind text chosen by bindOk, then the success or
     * fail text chosen by success; e.g. (true, false) gives the bind text followed by the fail
     * text.
     */
    private String buildBindMessage(boolean bindOk, boolean success) {
        String msg = getResources().getString(R.string.mx_account_bind);
        if (!bindOk) {
            msg = getResources().getString(R.string.mx_account_unbind);
        }
        if (success) {
            msg += getResources().getString(R.string.mx_account_success);
        } else {
            msg += getResources().getString(R.string.mx_account_fail);
        }
        return msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes first to whichever of the QQ and Weibo login objects exist, before the
        // screen's own result codes are checked.
        if (qqAuth != null)
            qqAuth.onActivityResult(requestCode, resultCode, data);
        if (weiboAuth != null) {
            weiboAuth.onActivityResult(requestCode, resultCode, data);
        }

        // 1008 reloads the account info, 1009 also handles a rebound phone number
        switch (resultCode) {
            case 1008:
                isTranslucent();
                break;

            case 1009:
                bindType = "phonenum";
                onPhoneRebound();
                isTranslucent();
                break;
        }
    }

    /**
     * Clearing these keeps onActivityResult from forwarding results to logins started by earlier
     * clicks.
     */
    private void clearAuthTasks() {
        qqAuth = null;
        wechatAuth = null;
        weiboAuth = null;
    }
}
