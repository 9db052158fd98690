package com.sydelix.lcm.store.dena.cn.payment.bean;

/**
 * The WeChat pay way (type 2).
 */
public class WeChat extends Payment {
}
