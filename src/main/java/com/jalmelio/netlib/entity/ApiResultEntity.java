/*
 * Generic response envelope holding a status code, a typed payload, a message and update details.
 */
package com.jalmelio.netlib.entity;

public class ApiResultEntity<T> {
    public int code;
    public T data;
    public String message;

    public UpdateEntity update;

}
