/*
 * Plain field holder for order details with no behaviour; address and channel are ints.
 */
package com.zaldator.video.model;

/**
 * 网页下单时带来的订单信息, 字段与 ResourceApi.createOrder 的参数一一对应
 */
public class OrderInfo {
    public String type;
    public int address;
    public String name;
    public String phone;
    public int channel;
    public String group;
}
