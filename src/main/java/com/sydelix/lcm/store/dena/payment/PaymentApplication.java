/*
 * Application subclass adding nothing to the base Application.
 */
package com.sydelix.lcm.store.dena.payment;

import android.app.Application;

public class PaymentApplication extends Application {
}
