/*
 * A list of products, each holding a name and a logo URL.
 */
package com.jalmelio.account.pojo;

import java.util.List;

public class ProductListPojo {
    public List<ProductPojo> products;
}
