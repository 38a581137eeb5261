package com.jalmelio.account.pojo;

/**
 * Token returned by the passport service.
 */
public class TokenPojo {
    public String token;
}
