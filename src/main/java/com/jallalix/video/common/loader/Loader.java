/*
 * Produces a T through load, with empty onStart, onSuccess and onFinish hooks that subclasses may
 * override.
 */
package com.jallalix.video.common.loader;

/**
 *
 * 加载数据用的抽象类  T  数据类型
 */
public abstract class Loader<T> {

    public abstract T load();

    public void onStart() {

    }

    public void onSuccess(T data) {

    }

    public void onFinish() {

    }

}
