package com.jalmelio.account.http;

import com.jalmelio.netlib.entity.ApiResultEntity;

/**
 * The passport service's response wrapper: the same {code, message, data} shape as netlib's.
 */
public class ApiResponse<T> extends ApiResultEntity<T> {
}
