/*
 * Unwraps a server envelope: returns its data when the code is 200 and otherwise throws an
 * ApiException, which RxJava delivers to the subscriber's error path.
 */
package com.jalmelio.netlib.api;

import android.util.Log;

import com.jalmelio.netlib.entity.ApiResultEntity;

import rx.functions.Func1;

/**
 * 服务器结果转换类  t 转换为rxjava可以使用的结构
 * <p>
 * <p>
 * 该类将ApiResultEntity过滤后 返回服务端真正需要的实体T
 * Func1 接口： 接收一个T型参数，返回一个R型的值。Func1<T, R>，T：输入参数类型。R：返回值类型
 */

public class ResultMapper<T> implements Func1<ApiResultEntity<T>, T> {

    @Override
    public T call(ApiResultEntity<T> apiResult) {

        Log.i("ApiTrace", "apiResult.code:" + apiResult.code + "     apiResult.message:" + apiResult.message + "    apiResult.data:" + apiResult.data);
        if (apiResult.code != 200) {

            // Code 1001 marks an upgrade check, so the envelope's update entity travels with the
            // exception; e.g. code 500 yields an exception with only code and message.
            if (apiResult.code == 1001) {//检测升级
                throw new ApiException(apiResult.code, apiResult.message, apiResult.update);
            } else {
                throw new ApiException(apiResult.code, apiResult.message);
            }
        }

        return apiResult.data;
    }
}
