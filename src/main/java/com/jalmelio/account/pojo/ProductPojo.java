/*
 * One product: its name and the URL of its logo.
 */
package com.jalmelio.account.pojo;

public class ProductPojo {
    public String name;
    public String logoUrl;
}
