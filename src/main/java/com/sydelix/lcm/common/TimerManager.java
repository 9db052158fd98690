/*
 * Runs a repeating java.util.Timer and reports each tick to an optional Handler as a LOAD_PROGRESS
 * message whose arg1 is the tick count. When the timer is closed, it sends a CLOSE_PROGRESS
 * message. The task runs on the Timer's own thread and, when a tick limit was given, calls
 * closeTimer itself on the last tick. closeTimer resets the count, so a later startTimer numbers
 * its ticks from 1 again.
 */
package com.sydelix.lcm.common;

import android.os.Handler;
import android.os.Message;

import com.sydelix.lcm.sdk.LCMLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    private static final String TAG = TimerManager.class.getSimpleName();

    private Timer timer = null;
    private TimerTask timerTask = null;
    private int mDelay, mPeriod;
    /**
     * -1 means no tick limit; the constructors that take times only accept 1 or more.
     */
    private int mTimes = -1;
    /** the timer task run times, start from 0 */
    private int mTimerId = 0;
    /** this message will be sent every time */
    public static final int LOAD_PROGRESS = 0;
    /** this message will be sent when timer close */
    public static final int CLOSE_PROGRESS = 1;

    private Handler mHandler;

    public TimerManager(int delay, int period) {
        this.mDelay = delay;
        this.mPeriod = period;
    }

    public TimerManager(int delay, int period, int times) {
        this(delay, period);
        if (times < 1)
            throw new IllegalArgumentException("times can not smaller than 1");
        this.mTimes = times;
    }

    public TimerManager(Handler handler, int delay, int period) {
        this(delay, period);
        this.mHandler = handler;
    }

    public TimerManager(Handler handler, int delay, int period, int times) {
        this(handler, delay, period);
        if (times < 1)
            throw new IllegalArgumentException("times can not smaller than 1");
        this.mTimes = times;
    }

    public void closeTimer() {
        LCMLog.w(TAG, "==========> Close timer!");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        mTimerId = 0;
        if (mHandler != null)
        {
            mHandler.sendEmptyMessage(CLOSE_PROGRESS);
        }
    }

    public void setHandler(Handler handler){
        this.mHandler = handler;
    }

    public void startTimer() {
        LCMLog.w(TAG, "==========> Start timer!");
        // A non-null task means a timer is already running, so repeated calls do not schedule a
        // second one.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = LOAD_PROGRESS;
                    // Pre-increment numbers ticks from 1; with times 3 the handler gets arg1 1, 2
                    // and 3, then CLOSE_PROGRESS from the closeTimer call made on tick 3.
                    message.arg1 = ++mTimerId;
                    if (mHandler != null)
                        mHandler.sendMessage(message);
                    // if times was set
                    if (mTimes != -1)
                    {
                        // only stop when timerId equals to times
                        if (mTimerId == mTimes)
                        {
                            closeTimer();
                        }
                    }
                }
            };
            timer = new Timer();
            // Timer.schedule throws IllegalArgumentException for a negative delay or for a period
            // of 0 or less, so the values passed to the constructors must fit that.
            timer.schedule(timerTask, mDelay, mPeriod);
        }
    }
}
