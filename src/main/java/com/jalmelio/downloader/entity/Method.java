/*
 * HTTP request methods that a download request can use.
 */
package com.jalmelio.downloader.entity;

/**
 * 请求方式
 */
public enum Method {
    GET, POST
}
