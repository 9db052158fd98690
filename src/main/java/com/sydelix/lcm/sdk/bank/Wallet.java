/*
 * Holds paid and free balances with their currency, and builds them from the bank balance call.
 * getCurrentBalance delegates to isShowBalance and drops the flag. isShowBalance calls
 * LCMBankTask.getBalance and turns its JSON into a Wallet. Both callbacks get either a wallet with
 * a null error or a null wallet with the error.
 */
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMError;

import org.json.JSONObject;

/**
 * The user's balances of virtual currency, as the bank server reports them.
 */
public class Wallet {
    private int paidBalance;
    private int freeBalance;
    private String currency;

    public Wallet(int paidBalance, int freeBalance, String currency) {
        this.paidBalance = paidBalance;
        this.freeBalance = freeBalance;
        this.currency = currency;
    }

    public int getPaidBalance() {
        return paidBalance;
    }

    public int getFreeBalance() {
        return freeBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public String toString() {
        return "{paidBalance:" + paidBalance + ", freeBalance:" + freeBalance + ", currency:" + currency + "}";
    }

    public static void getCurrentBalance(Activity activity, final WalletCallback callback) {
        isShowBalance(activity, new OnShowBalanceCallback() {
            public void onComplete(Wallet wallet, boolean isShowBalance, LCMError error) {
                // Only the wallet and the error are passed on; the show flag is dropped here.
                callback.onComplete(wallet, error);
            }
        });
    }

    /**
     * The balance together with the server's "isShowBalance" flag.
     */
    public static void isShowBalance(Activity activity, final OnShowBalanceCallback callback) {
        LCMBankTask.getInstance(activity).getBalance(new LCMBankTask.OnGetBalance() {
            public void onComplete(JSONObject response) {
                // Missing balances become 0, and a missing currency becomes an empty string.
                Wallet wallet = new Wallet(response.optInt("paidBalance"), response.optInt("freeBalance"),
                        response.optString("currency"));
                // The flag is false when the server leaves it out.
                callback.onComplete(wallet, response.optBoolean("isShowBalance"), null);
            }

            public void onError(LCMError error) {
                // On failure no wallet is built and the flag is reported as false.
                callback.onComplete(null, false, error);
            }
        });
    }

    public interface WalletCallback {
        void onComplete(Wallet wallet, LCMError error);
    }

    public interface OnShowBalanceCallback {
        void onComplete(Wallet wallet, boolean isShowBalance, LCMError error);
    }
}
