/*
 * Contract for a third-party account provider: start a login or an account-bind flow from an
 * Activity, then receive that Activity's results back.
 */
package com.jalmelio.account.thirdparty;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalmelio.account.callback.VoidCallback;

public interface ThirdPartyLogin {

    void login(Activity activity, @NonNull VoidCallback listener);

    void bind(Activity activity, @NonNull VoidCallback listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
