/*
 * Signs the user in, either automatically from a name and password saved in shared preferences or
 * through the on-screen form. Both paths go through login. It refuses to start while a request is
 * already in flight, then sends the name and encoded password to the resource API. When a token
 * comes back, it saves the token, name and password to preferences and replaces this screen with
 * ModeCreateActivity. A failed request clears the in-flight flag and shows a toast, so the form
 * can be used again.
 */
package com.tools.videobuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalmelio.netlib.api.AuthInterceptor;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.ResourceIds;

import netlib.util.PasswordEncoder;
import netlib.util.SharedPrefs;

import rx.Subscriber;

public class LoginActivity extends FragmentActivity {
    private Button loginButton;
    private String type;

    // 记录是否正在登录，防止短时间内的重复点击
    private boolean isLoggingIn = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mode_login);

        String username = SharedPrefs.getValue(this, "name", "");
        String password = SharedPrefs.getValue(this, "password", "");
        // The form is wired in every case, so a failed automatic sign-in leaves it usable.
        {
            type = getIntent().getStringExtra("type");
            final EditText nameInput = findViewById(ResourceIds.ViewIds.name);
            final EditText passwordInput = findViewById(ResourceIds.ViewIds.password);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            loginButton = findViewById(ResourceIds.ViewIds.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(nameInput.getText().toString(), passwordInput.getText().toString());
                }
            });
            // Hands the application context, not the activity, to the shared auth interceptor
            // before any request is sent, including the automatic sign-in just below.
            AuthInterceptor.getInstance().setContext(getApplicationContext());
        }
        // Automatic sign-in runs only when both saved values are non-empty; this class saves them
        // only after a successful login, so a first launch just shows the form.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        // Whether the call comes from a button click or from the automatic sign-in, it returns
        // here without sending a second request while one is pending.
        if (isLoggingIn) {
            return;
        }
        isLoggingIn = true;
        // The password is encoded only for the request; the plain value captured by this closure
        // is what gets saved, so the next automatic sign-in encodes it again.
        ResourceApi.login(username, PasswordEncoder.encode(password))
            .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                isLoggingIn = false;
                Toast.makeText(LoginActivity.this, "账号或者密码名不对， 请重新登录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String token) {
                SharedPrefs.saveValue(LoginActivity.this, "token", token);
                SharedPrefs.saveValue(LoginActivity.this, "name", username);
                SharedPrefs.saveValue(LoginActivity.this, "password", password);
                openModeCreate();
            }
        });
    }

    private void openModeCreate() {
        Intent intent = new Intent(LoginActivity.this, ModeCreateActivity.class);
        startActivity(intent);
        finish();
    }
}
