package com.sydelix.lcm.store.dena.cn.payment.bean;

/**
 * The AliPay pay way (type 1).
 */
public class AliPay extends Payment {
}
