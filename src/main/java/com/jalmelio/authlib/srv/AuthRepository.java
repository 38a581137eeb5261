/*
 * Exposes the account API as RxJava Observables built on RemoteApiManager's service. Every call
 * goes through unwrapResult, which turns a non-200 result into an error, runs the request on the
 * io scheduler and delivers on the Android main thread. The four login methods also pass through
 * loginAndCache, which saves the returned auth info in AuthManager. logout clears that info and
 * broadcasts a logged-out state. getInstance must receive a Context before any method is used,
 * since logout and loginAndCache reach AuthManager through the stored context.
 */
package com.jalmelio.authlib.srv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.netlib.entity.ApiResultEntity;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuthRepository {

    private Context context;

    public static AuthRepository getInstance(Context context) {

        // Each call re-runs init, so the stored context is the application context of the most
        // recent caller.
        return ManagerHolder.instance.init(context);
    }

    private static class ManagerHolder {
        static final AuthRepository instance = new AuthRepository();
    }

    private AuthRepository init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void logout() {
        AuthManager.getInstance(context).clearAuthInfo();
        // Storage is cleared before the broadcast. The broadcast's isLogin of false makes the
        // registered receiver hand AuthManager an empty UserAuthInfo.
        MxAuthStateReceiver.sendStateBroadcast(context, false, null);
    }

    public Observable<UserAuthInfo> loginByUsername(CharSequence username, CharSequence password) {
        Log.i("MX","MxAuth:52"+"      username--->"+username);
        // Nothing is sent until the caller subscribes to the returned Observable.
        return loginAndCache(RemoteApiManager.getApiService().loginJalmelio(username, password));
    }

    public Observable<UserAuthInfo> loginByToken(String token, String timestamp, String sign) {
        Log.i("double", "AccountMainActivity:============================yuoYoungLogin===================");
        // These three go into the URL as query parameters. AuthHeaderInterceptor then appends its
        // own token, timestamp and sign, so the URL carries both sets.
        Map<String,String> map=new HashMap<String,String>();
        map.put("token",token);
        map.put("timestamp",timestamp);
        map.put("sign",sign);
        return loginAndCache(RemoteApiManager.getApiService().loginWithToken(map));
    }

    public Observable<UserAuthInfo> loginByQq(String openId, String accessToken,String userInfo) {
        return loginAndCache(RemoteApiManager.getApiService().loginQq(openId, accessToken,userInfo));
    }

    public Observable<UserAuthInfo> loginByWechat(String code) {
        return loginAndCache(RemoteApiManager.getApiService().loginWechat(code));
    }

    public Observable<UserProfile> getUserProfile() {
        return unwrapResult(RemoteApiManager.getApiService().getUserProfileDetail());
    }

    public Observable<ArrayList<RegionInfo>> getRegions() {
        return unwrapResult(RemoteApiManager.getApiService().getRegions());
    }

    public Observable<Boolean> changePassword(String oldPassword, String newPassword) {
        return unwrapResult(RemoteApiManager.getApiService().modifyPassword(oldPassword, newPassword));
    }

    public Observable<Boolean> uploadAvatar(String imagePath) {
        File file = new File(imagePath);
        final RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return unwrapResult(RemoteApiManager.getApiService().uploadAvatar(body));
    }
    public Observable<Boolean> uploadThumb(String imagePath) {
        Log.i("MX","src-->"+imagePath);
        File file = new File(imagePath);
        // The toast shows "true" or "false" for whether the file exists. Because it is shown on
        // the calling thread, that thread must be able to show toasts.
        Toast.makeText(context,""+file.exists(),Toast.LENGTH_SHORT).show();
        final RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return unwrapResult(RemoteApiManager.getApiService().uploadThumb(body));
    }

    public Observable<Boolean> updateProfile(UserProfile.EditUserProfile profile) {
        Map<String, String> fields = new HashMap<>();
        // An empty or null gender, birthday, address or nickname is left out of the map. Gender is
        // sent as getGenderPosition() rather than as its text.
        if (!TextUtils.isEmpty(profile.gender)) {
            fields.put("gender", String.valueOf(profile.getGenderPosition()));
        }
        if (!TextUtils.isEmpty(profile.birthday)) {
            fields.put("birthday", profile.birthday);
        }
        if (!TextUtils.isEmpty(profile.address)) {
            fields.put("address", profile.address);
        }

        // Slogan is handled differently: a null slogan is left out, a blank one such as "  " is
        // sent as "", and any other text is sent untrimmed.
        if (profile.slogan != null) {
            if ("".equals(profile.slogan.trim())) {
                fields.put("slogan", "");
            } else {
                fields.put("slogan", profile.slogan);
            }
        }
        if (!TextUtils.isEmpty(profile.nickname)) {
            fields.put("nickname", profile.nickname);
        }
        Log.d("double",fields.toString());
        return unwrapResult(RemoteApiManager.getApiService().updateProfileFields(fields));
    }

    public <T> Observable<T> unwrapResult(Observable<ApiResultEntity<T>> observable) {
        Log.i("double", "MxAuth:139");
        // subscribeOn runs the network call and the unwrap map on the io scheduler. observeOn
        // moves only the later steps to the main thread.
        return observable.map(new ApiResultUnwrapper<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Unwraps the result and stores the received auth info
    private Observable<UserAuthInfo> loginAndCache(Observable<ApiResultEntity<UserAuthInfo>> observable) {
        // This map comes after observeOn, so the save runs on the main thread. It runs only for
        // successful results, because errors bypass map.
        return unwrapResult(observable).map(new Func1<UserAuthInfo, UserAuthInfo>() {
            @Override
            public UserAuthInfo call(UserAuthInfo resData) {
                AuthManager.getInstance(context).saveAuthInfo(resData);
                return resData;
            }
        });
    }

    // Fails on any result code other than 200, else yields the payload
    public class ApiResultUnwrapper<T> implements Func1<ApiResultEntity<T>, T> {
        @Override
        public T call(ApiResultEntity<T> apiResult) {
            Log.i("double","apiResult.code--->"+apiResult.code);
            // For example, code 401 with message "expired" becomes RuntimeException("expired"),
            // which reaches the subscriber's onError.
            if (apiResult.code != 200) {
                throw new RuntimeException(apiResult.message);
            }
            Log.i("double","apiResult.data--->"+apiResult.data.getClass().getSimpleName());
            return apiResult.data;
        }
    }

}
