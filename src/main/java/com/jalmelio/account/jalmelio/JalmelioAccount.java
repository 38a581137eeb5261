/*
 * Runs the account operations against the server: each public method logs its arguments with
 * secrets masked, may check phone or password format locally, then builds an AccountApi call
 * through ApiClient, subscribes on the io scheduler and observes on the main thread. Every
 * pipeline maps the ApiResponse to its data and throws InternalException for any code other than
 * 200, so server and network failures alike reach BaseCallback.onError and then onFailure.
 * Token-bearing calls read the token synchronously from TokenStore, and register and login write
 * the new token back there on success. init must run first, since TokenStore, ClientInfo and
 * SignInterceptor read the Application held in AppConfig.
 */
package com.jalmelio.account.jalmelio;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalmelio.AppConfig;
import com.jalmelio.Logger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.DataCallback;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.AccountInfoPojo;
import com.jalmelio.account.pojo.ProductListPojo;
import com.jalmelio.account.pojo.ProductPojo;
import com.jalmelio.account.pojo.TokenPojo;
import com.jalmelio.exception.InternalException;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 账号
 * <p>
 * 获取Token是从本地同步读取。
 * <p>
 */

public class JalmelioAccount {

    private static final String TAG = "";

    /**
     * 账号初始化
     * @param context 上下文
     * @param debug 是否为Debug模式
     */
    public static void init(Application context, boolean debug) {
        // Runs before setDebug, so it prints only if debug was already on from an earlier call.
        Logger.debug(TAG, "init()");
        AppConfig.setApplication(context);
        // ApiClient reads the base URL only when its instance is first built, so the debug value
        // set before the first request decides the host for the rest of the process.
        AppConfig.setDebug(debug);
    }

    /**
     * 账号注册
     * <p>
     *     无返回数据
     * @param username 账号
     * @param password 密码
     * @param verifyCode 验证码
     * @param callback 回调
     */
    public void register(String username, String password, String verifyCode,
                         @NonNull VoidCallback callback) {
        // The username is logged in clear; password and code are masked.
        Logger.debug(TAG, "register() username: "+username + "\tpassword: ***" + "\tverifyCode: ***");
        // Local checks fail through callback.onError on the caller's thread, before any request,
        // so onFailure gets -1010 or -1011 with the message shown.
        if (!isValidPhone(username)) {
            callback.onError(new InternalException(-1010, "无效的手机号"));
            return;
        }
        if (!isValidPassword(password)) {
            callback.onError(new InternalException(-1011, "密码必须为8-20位字符"));
            return;
        }
        // Registration is sent to the phone-number token endpoint with the code; the returned
        // token is stored, so isLoggedIn is true by the time onSuccess runs.
        ApiClient.getInstance().createService(AccountApi.class)
                .loginByPhone(username, password, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo call(ApiResponse<TokenPojo> response) {
                        // map sits after observeOn, so this check runs on the main thread;
                        // throwing ends the stream with onError, and BaseCallback passes the
                        // server code and message to onFailure.
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .doOnNext(new Action1<TokenPojo>() {
                    @Override
                    public void call(TokenPojo tokenPojo) {
                        // doOnNext runs before the callback's onNext, so the token is committed
                        // before onSuccess; if data was null, reading its token throws and the
                        // callback gets onError instead.
                        saveToken(tokenPojo);
                    }

                    private void saveToken(TokenPojo tokenPojo) {
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .subscribe(callback);
    }

    /**
     * 登录
     * <p>
     *     登录成功后将保存Token至本地
     * @param username 账号
     * @param password 密码
     * @param callback 回调
     */
    public void login(String username, String password, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "login() username: "+username + "\tpassword: ***");
        // Same pipeline as register, using account name and password and with no local format
        // checks.
        ApiClient.getInstance().createService(AccountApi.class)
                .loginByAccount(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo call(ApiResponse<TokenPojo> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .doOnNext(new Action1<TokenPojo>() {
                    @Override
                    public void call(TokenPojo tokenPojo) {
                        saveToken(tokenPojo);
                    }

                    private void saveToken(TokenPojo tokenPojo) {
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .subscribe(callback);
    }

    /**
     * 登录状态
     * @return 是否登录
     */
    public boolean isLoggedIn() {
        // Only checks that a non-empty token is stored; the server is not asked whether it is
        // still valid.
        boolean logged = !TextUtils.isEmpty(TokenStore.getToken());
        Logger.debug(TAG, "isLogged() logged: "+logged);
        return logged;
    }

    /**
     * 修改绑定手机
     * @param phone 手机
     * @param password 密码
     * @param verifyCode 验证码
     * @param callback 回调
     */
    public void bindPhone(String phone, String password, String verifyCode,
                          @NonNull VoidCallback callback) {
        Logger.debug(TAG, "bindPhone() phone: "+phone + "\tpassword: ***" + "\tverifyCode: ***");
        // getToken is read synchronously on the caller's thread while the call is built, not when
        // it runs; no local phone check is made here.
        ApiClient.getInstance().createService(AccountApi.class)
                .bindPhone(getToken(), phone, password, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        // The Boolean is handed to VoidCallback.onNext, which ignores it, so any
                        // 200 response reaches onSuccess whatever data holds.
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 修改登录密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback 回调
     */
    public void modifyPassword(String oldPassword, String newPassword,
                               @NonNull VoidCallback callback) {
        Logger.debug(TAG, "modifyPassword() oldPassword: ***" + "\tnewPassword: ***");
        // The new password is not put through the 8-20 length check used by register.
        ApiClient.getInstance().createService(AccountApi.class)
                .changePassword(getToken(), oldPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 验证登录密码
     * @param password 密码
     * @param callback 回调
     */
    public void verifyPassword(String password, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "verifyPassword() password: ***");
        // Same token-bearing pipeline as bindPhone; only the response code decides success.
        ApiClient.getInstance().createService(AccountApi.class)
                .verifyPassword(getToken(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 通过手机号重置密码
     * @param phone 手机号
     * @param newPassword 新密码
     * @param verifyCode 验证码
     * @param callback 回调
     */
    public void resetPasswordByPhone(String phone, String newPassword, String verifyCode,
                                     @NonNull VoidCallback callback) {
        Logger.debug(TAG, "resetPasswordByPhone() phone: "+phone + "\tnewPassword: ***" + "\tverifyCode: ***");
        // Only the phone format is checked locally; newPassword is sent without the length check.
        if (!isValidPhone(phone)) {
            callback.onError(new InternalException(-1010, "无效的手机号"));
            return;
        }
        ApiClient.getInstance().createService(AccountApi.class)
                .resetPasswordByPhone(phone, newPassword, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 获取账号信息
     * @param callback 回调
     */
    public void getAccountInfo(@NonNull DataCallback<AccountInfoPojo> callback) {
        Logger.debug(TAG, "getAccountInfo()");
        // Unlike the VoidCallback methods, the unwrapped AccountInfoPojo is passed to
        // DataCallback.onData, null included if the server sent no data.
        ApiClient.getInstance().createService(AccountApi.class)
                .getAccountInfo(getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<AccountInfoPojo>, AccountInfoPojo>() {
                    @Override
                    public AccountInfoPojo call(ApiResponse<AccountInfoPojo> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 获取存储的token
     * @return token
     */
    public String getToken(){
        // Delegates to TokenStore, which gives an empty string when nothing is stored; every
        // token-bearing call here uses this.
        String token = TokenStore.getToken();
        Logger.debug(TAG, "getToken() token: ***");
        return token;
    }

    /**
     * 发送验证码
     * @param phone 手机号
     * @param scence 场景值
     * @param callback 回调
     */
    public void sendVerifyCode(String phone, VerifyCodeScene scence,
                               @NonNull VoidCallback callback) {
        // scence.name() runs before the phone check, so a null scene throws NullPointerException
        // here instead of reaching the callback.
        Logger.debug(TAG, "sendVerifyCode() phone: "+phone + "\tscence: "+scence.name());
        if (!isValidPhone(phone)) {
            callback.onError(new InternalException(-1010, "无效的手机号"));
            return;
        }
        // The scene goes out as its code string, e.g. RESET_PASSWORD sends repwd as type; phone
        // and type are query parameters, so SignInterceptor includes them in the signature.
        ApiClient.getInstance().createService(AccountApi.class)
                .sendVerifyCode(phone, scence.code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .subscribe(callback);
    }

    /**
     * 获取支持的产品列表
     * @param callback 回调
     */
    public void getSupportProducts(@NonNull DataCallback<List<ProductPojo>> callback) {
        Logger.debug(TAG, "getSupportProducts()");
        // The package name is sent as the package query parameter, and SignInterceptor adds
        // another package with the same value, so the URL carries it twice.
        ApiClient.getInstance().createService(AccountApi.class)
                .getProducts(AppConfig.getApplication().getPackageName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<ProductListPojo>, List<ProductPojo>>() {
                    @Override
                    public List<ProductPojo> call(ApiResponse<ProductListPojo> response) {
                        if (response.code != 200) {
                            throw new InternalException(response.code, response.message);
                        }
                        // Unwraps the list from ProductListPojo; null data makes this throw
                        // NullPointerException, which BaseCallback wraps into an InternalException
                        // for onFailure.
                        return response.data.products;
                    }
                })
                .subscribe(callback);
    }

    /**
     * matches needs the whole string to fit: 11 digits starting with 1, so 13812345678 passes
     * while 2381234567 or 138-1234-5678 fail; null throws.
     */
    private boolean isValidPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /**
     * Counts UTF-16 chars, both ends inclusive: 7 fails, 8 and 20 pass, 21 fails.
     */
    private boolean isValidPassword(String password) {
        return 8 <= password.length() && password.length() <= 20;
    }

    /**
     * 验证码场景值
     */
    public enum VerifyCodeScene {
        /**注册**/
        REGISTER("register"),
        /**绑定手机**/
        BIND("bind"),
        /**重置登录密码**/
        RESET_PASSWORD("repwd"),
        /**其他**/
        OTHER("other");

        /**
         * Sent as the type parameter by sendVerifyCode, which can read this private field because
         * the enum is nested in the class.
         */
        private String code;

        VerifyCodeScene(String code) {
            this.code = code;
        }
    }
}
