/*
 * Runs a java.util.Timer that, after a start delay and then once per period, sends a LOAD_PROGRESS
 * message whose arg1 counts the ticks from 1 to an optional Handler. With a tick limit, the timer
 * task itself calls closeTimer on the tick that reaches the limit; closeTimer cancels the timer,
 * resets the count and sends CLOSE_PROGRESS. startTimer does nothing while a task is still set, so
 * it must be closed before it can be started again.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The custom timer utility
 */
public class DenaStoreCnTimerManager {

    private static final String TAG = DenaStoreCnTimerManager.class
            .getSimpleName();

    public static final int LOAD_PROGRESS = 0;

    public static final int CLOSE_PROGRESS = 1;

    private Timer timer = null;

    private TimerTask timerTask = null;

    private Handler mHandler;

    /**
     * -1 means no limit; the constructors taking times accept only values of 1 or more.
     */
    private int mTimes = -1;

    /**
     * Written on the timer thread and reset by closeTimer, so a restart counts from 1 again.
     */
    private int mTimerId = 0;

    private int mDelay;

    private int mPeriod;

    public DenaStoreCnTimerManager(int delay, int period) {
        mDelay = delay;
        mPeriod = period;
    }

    public DenaStoreCnTimerManager(Handler handler, int delay, int period) {
        this(delay, period);
        mHandler = handler;
    }

    public DenaStoreCnTimerManager(int delay, int period, int times) {
        this(delay, period);
        if (times < 1) {
            throw new IllegalArgumentException(
                    "times can not " + "smaller than 1");
        }
        mTimes = times;
    }

    public DenaStoreCnTimerManager(Handler handler, int delay, int period,
            int times) {
        this(handler, delay, period);
        if (times < 1) {
            throw new IllegalArgumentException(
                    "times can not " + "smaller than 1");
        }
        mTimes = times;
    }

    public void startTimer() {

        DenaStoreCnLog.w(TAG, "==========> Start timer!");
        if (timerTask == null) {

            timerTask = new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = LOAD_PROGRESS;
                    msg.arg1 = ++mTimerId;
                    // Without a Handler the tick still counts and can still close the timer, but
                    // no message is sent.
                    if (mHandler != null)
                        mHandler.sendMessage(msg);
                    if (mTimes != -1 && mTimerId == mTimes) {
                        closeTimer();
                    }
                }
            };

            timer = new Timer();
            // Delay and period are in milliseconds; with times 3 and period 1000, arg1 1, 2 and 3
            // arrive a second apart, then the timer closes.
            timer.schedule(timerTask, mDelay, mPeriod);
        }
    }

    public void closeTimer() {

        DenaStoreCnLog.w(TAG, "==========> Close timer!");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask = null;
        }

        // Also runs on the timer thread when the tick limit is reached, so CLOSE_PROGRESS reaches
        // the Handler after the last LOAD_PROGRESS.
        mTimerId = 0;
        if (mHandler != null)
            mHandler.sendEmptyMessage(CLOSE_PROGRESS);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

}
