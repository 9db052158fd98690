/*
 * Drives a floating overlay button that the host game or app shows on top of its activity, along
 * with the button list that expands beside it. Public static calls such as init, showMenubar,
 * hideMenubar, onPause and onResume mostly post a message code to a Handler, so every window
 * change runs on the UI thread in the order it was posted. The view, window params, edge side,
 * expanded state and mask flags live in static fields shared by all methods. init must run before
 * anything else; each public entry point calls it lazily when isInit is false. Two timers drive
 * background work: one collapses the button to a half-width silent tab after 5 s of inactivity,
 * the other refetches the button list from the server every five minutes.
 */
package com.sydelix.lcm.store.dena.menubar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.store.dena.menubar.utils.Utils;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller of menubar,which used to control the visibility and page Element.
 */
public class MenubarController {
    /**
     * Message codes for MenubarHandler; each maps to exactly one handle* method, so a new code
     * needs both a constant here and a case in handleMessage.
     */
    private static final int MENUBAR_UPDATE_POSITION = 10001;
    private static final int MENUBAR_IN_SILENT = 10002;
    private static final int MENUBAR_OUT_SILENT = 10003;
    private static final int MENUBAR_ON_CLICK = 10004;
    private static final int MENUBAR_ADD_MASK = 10005;
    private static final int MENUBAR_SHOW_MENUBAR = 10006;
    private static final int MENUBAR_UPDATE_MENUBAR = 10007;
    private static final int MENUBAR_HIDE_MENUBAR = 10008;
    private static final int MENUBAR_ONRESUME = 10009;
    private static final int MENUBAR_ONPAUSE = 10010;
    private static final int MENUBAR_ADD_MENUBAR = 10011;
    private static final int MENUBAR_REMOVE_MASK = 10012;
    private static final int MENUBAR_LIST_RESPONSE = 10013;
    private static final int MENUBAR_SHOW_TOAST = 10014;
    /**
     * Idle delay in milliseconds before the one-shot timer in addTimer posts MENUBAR_IN_SILENT and
     * the button shrinks to its silent tab.
     */
    private static final long MENUBAR_IN_SILENT_TIME = 5000;
    /**
     * 5 * 60 * 1000 = 300000 ms, the repeat period of the list refresh started in
     * startMenubarListTimer.
     */
    private static final long MENUBAR_LIST_REQUEST_INTERVAL = 5 * 60 * 1000;
    /**
     * A touch must last longer than these 100 ms before a move drags the button or a release
     * counts as a drag; a shorter press and release is treated as a click.
     */
    private static final int MOVE_THRESHOLD_IN_MILLIS = 100;
    private static final int CLICK_THRESHOLD_IN_MILLIS = 100;
    private static final float ANIMATOR_ROTATION = 360f;

    /**
     * Intent actions stored in the default button entries and passed to openNativeUI, which
     * resolves them only inside the host package.
     */
    public static final String ACTION_ACCOUNT_INFO = "com.dena.lcm.account";
    public static final String ACTION_CUSTOMER_SERVICE = "com.dena.lcm.customer_service";
    private final static String TAG = MenubarController.class.getSimpleName();

    /**
     * Created inside runOnUiThread in init, so it is bound to the main looper and stays null until
     * that runnable has run.
     */
    private static Handler handler;

    /**
     * The activity passed to the most recent init call; onPause and onResume only act when they
     * get this same instance.
     */
    private static Activity mActivity;
    private static MenubarView menubarView;
    private static ImageView menubarMask;
    private static Timer mTimer;
    private static MenubarPosition menuBtnPosition = MenubarPosition.MENUBAR_POSITION_LEFT;

    /**
     * Window params for the floating bar and for the separate mask window; both are reused and
     * changed in place, never replaced after init.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager.LayoutParams maskParams;
    private static WindowManager mWindowManager;

    /**
     * Raw screen position of the last handled touch point; handleUpdateViewPosition moves the
     * window by the difference from this and then overwrites it, so each move applies only the new
     * increment.
     */
    private static float mTouchStartX;
    private static float mTouchStartY;
    private static float x;
    private static float y;

    /**
     * Wall-clock time of ACTION_DOWN, used to tell a click from a drag.
     */
    private static long downTime;

    private static int screenWidth;
    private static int screenHeight;

    /**
     * Set by onPause and cleared by onResume for mActivity; while true, handleAddMenubar adds the
     * windows at zero size and does not start the idle timer.
     */
    private static boolean isPause = false;
    /**
     * Set by init and never cleared, so a later init only happens when something calls init
     * directly.
     */
    private static boolean isInit = false;
    /**
     * True once handleAddMenubar has run its first-add branch and until handleHideMenubar removes
     * the windows; it gates dragging, pause and resume handling.
     */
    private static boolean isAdded = false;
    /**
     * Whether the button list is expanded; handleOnclick flips it, and the drag code ignores moves
     * while it is true.
     */
    private static boolean isShow = false;
    private static boolean isAnimator = true;
    /**
     * Tracks whether the mask is considered placed; handleRemoveMask only shrinks the mask window
     * when this is true.
     */
    private static boolean isAddMask = false;
    /**
     * Global switch from setHasMenubar; when false, show and add requests return early and
     * onResume does not re-add the bar.
     */
    private static boolean hasMenubar = true;

    /**
     * Entries shown in the expanded list; filled with two local entries by buildDefaultMenubarList
     * and replaced by a successful server response.
     */
    private static List<JSONObject> menubarList;
    private static Timer menubarListTimer;

    private static LCMResource R;
    private static PreferencesUtils mPrefUtils;
    /**
     * True until the first add after init or after a hide; only that add restores the saved
     * coordinates instead of the requested position.
     */
    private static boolean mIsFirst = true;

    /**
     * @hide
     */
    public static void init(Activity activity) {
        // The activity, preference helper and logger are replaced on every init call, while the
        // view, window manager and params below are created only once.
        mActivity = activity;
        MLog.init(activity);
        mPrefUtils = new PreferencesUtils(activity);
        // runOnUiThread runs the runnable at once when already on the UI thread, so a caller on
        // that thread has a handler before the messages posted right after init.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new MenubarHandler();
            }
        });

        // These objects are kept across init calls so the view already attached to the window
        // manager stays the same instance.
        if (R == null) {
            R = LCMResource.getInstance(activity);
        }

        if (menubarView == null) {
            menubarView = new MenubarView(activity);
        }

        // Screen size is read only on the first init; after that onConfigurationChanged refreshes
        // it.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // An overlay window type draws above the activity and needs the system alert window
        // permission checked in addMenubar; not focusable lets key input keep going to the
        // activity underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Gravity TOP|LEFT makes layoutParams.x and y absolute offsets from the top-left corner,
        // which the drag and snap arithmetic relies on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Must run after menubarView exists, since the listeners are attached to its icon views.
        initListener();
        isInit = true;
        buildDefaultMenubarList();

        menubarView.setMenubarList(menubarList);

        // A new mask ImageView is created on every init call; it is only attached later in
        // handleAddMenubar.
        menubarMask = new ImageView(activity);

        menubarMask.setScaleType(ImageView.ScaleType.FIT_XY);
        menubarMask.setImageDrawable(R.getDrawable("dena_store_menubar_icon"));

        // The mask window uses the same overlay type and flags as the bar but keeps its own
        // position and size, set in addMask and addMenubar.
        maskParams = new WindowManager.LayoutParams();
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        maskParams.format = PixelFormat.TRANSLUCENT;
        maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Add the menubar at the configured default position, if there is one.
     *
     * @param activity The activity which execute this api.
     */
    public static void addMenubar(Activity activity) {
        // A default position of -1 means none is configured, and then nothing is shown; otherwise
        // the position code goes in arg1 and is decoded by MenubarPosition in the handler.
        int position = Utils.getMenubarDefaultPosition(activity);
        if (position != -1) {
            if (!isInit) {
                init(activity);
            }
            handler.obtainMessage(MENUBAR_SHOW_MENUBAR, position, 0, true).sendToTarget();
        }
    }

    /**
     * Cancels and drops the refresh timer; leaving it null lets handleShowMenubar detect that no
     * refresh is running and start one.
     */
    private static void cleanMenubarListTimer() {
        if (menubarListTimer != null) {
            menubarListTimer.cancel();
            menubarListTimer.purge();
        }
        menubarListTimer = null;
    }

    /**
     * Cancels any previous timer first so repeated resumes never leave two refresh loops running;
     * delay 0 fetches once right away, then every 300000 ms.
     */
    private static void startMenubarListTimer() {
        MLog.i(TAG, "startMenubarListTimer");
        cleanMenubarListTimer();
        menubarListTimer = new Timer();
        // The anonymous subclass extends the nested TimerTask below but overrides run, so this
        // timer fetches the list and never posts MENUBAR_IN_SILENT.
        menubarListTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                getMenubarList();
            }
        }, 0, MENUBAR_LIST_REQUEST_INTERVAL);
    }

    /**
     * Attaches the listeners once per init; the silent tab restores the full button, and the inner
     * icon takes care of both dragging and tapping.
     */
    private static void initListener() {
        if (menubarView != null) {
            // Tapping the half-width silent tab posts MENUBAR_OUT_SILENT, which restores the full
            // icon and restarts the idle timer.
            menubarView.menubarIconSilent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.obtainMessage(MENUBAR_OUT_SILENT).sendToTarget();
                }
            });

            // The listener only records coordinates and times; all window changes are posted to
            // the handler so they run in order with the other messages.
            menubarView.menubarIconInner.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Cancels the idle timer so the button does not go silent in the middle of
                        // a gesture.
                        case MotionEvent.ACTION_DOWN:
                            mTouchStartX = motionEvent.getRawX();
                            mTouchStartY = motionEvent.getRawY();
                            downTime = System.currentTimeMillis();
                            removeTimer();
                            break;

                        // Moves during the first 100 ms after down are ignored, and so are moves
                        // while the list is expanded or before the windows were added.
                        case MotionEvent.ACTION_MOVE:
                            x = motionEvent.getRawX();
                            y = motionEvent.getRawY();

                            long moveTime = System.currentTimeMillis();
                            // Example: down at t=0 and a move at t=150 gives 150 > 100, so an
                            // unfinished position update is posted and the window follows the
                            // finger.
                            if (moveTime - downTime > MOVE_THRESHOLD_IN_MILLIS) {
                                if (isAdded) {
                                    if (!isShow) {
                                        handler.obtainMessage(MENUBAR_UPDATE_POSITION, false)
                                                .sendToTarget();
                                    }
                                }
                            }
                            break;

                        // On release the last raw point is stored before the handler snaps the
                        // button to an edge.
                        case MotionEvent.ACTION_UP:
                            x = motionEvent.getRawX();
                            y = motionEvent.getRawY();
                            long upTime = System.currentTimeMillis();
                            // A press longer than 100 ms counts as a drag and posts a finished
                            // update, which is dropped while expanded; a shorter one posts
                            // MENUBAR_ON_CLICK to toggle the list.
                            if (upTime - downTime > CLICK_THRESHOLD_IN_MILLIS) {
                                if (!isShow) {
                                    handler.obtainMessage(MENUBAR_UPDATE_POSITION, true)
                                            .sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(MENUBAR_ON_CLICK)
                                        .sendToTarget();
                            }
                            break;

                        default:
                            break;
                    }
                    // Returning true consumes every event of the gesture for this view.
                    return true;
                }
            });

            menubarView.menubarIconInner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.obtainMessage(MENUBAR_ON_CLICK).sendToTarget();
                }
            });
        }
    }

    /**
     * Runs on the main looper and dispatches each message code to its handle* method; a null obj
     * for a boolean flag is read as false.
     */
    static class MenubarHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MENUBAR_UPDATE_POSITION:
                    boolean isFinish = (msg.obj == null) ? false : (boolean) msg.obj;
                    handleUpdateViewPosition(isFinish);
                    break;

                case MENUBAR_IN_SILENT:
                    handleMenubarInSilent();
                    break;

                case MENUBAR_OUT_SILENT:
                    handleMenubarOutSilent();
                    break;

                case MENUBAR_ON_CLICK:
                    handleOnclick();
                    break;

                case MENUBAR_ADD_MASK:
                    boolean needTimer = (msg.obj == null) ? false : (boolean) msg.obj;
                    handleAddMask(needTimer);
                    break;

                case MENUBAR_SHOW_MENUBAR:
                    // arg1 carries the position code written by showMenubar or addMenubar, and obj
                    // carries the flag sent with it.
                    MenubarPosition position = MenubarPosition.getMenubarPosition(msg.arg1);
                    needTimer = (msg.obj == null) ? false : (boolean) msg.obj;
                    handleShowMenubar(position, needTimer);
                    break;

                case MENUBAR_UPDATE_MENUBAR:
                    handleUpdateMenubar();

                    break;

                case MENUBAR_HIDE_MENUBAR:
                    handleHideMenubar();
                    break;
                case MENUBAR_ONRESUME:
                    handleOnResume();
                    break;
                case MENUBAR_ONPAUSE:
                    handleOnPause();
                    break;

                case MENUBAR_ADD_MENUBAR:
                    needTimer = (msg.obj == null) ? false : (boolean) msg.obj;
                    handleAddMenubar(needTimer);
                    break;

                case MENUBAR_REMOVE_MASK:
                    handleRemoveMask();
                    break;

                case MENUBAR_LIST_RESPONSE:
                    JSONObject menubarListJSON = (JSONObject) msg.obj;
                    handleMenubarListResponse(menubarListJSON);
                    break;
                case MENUBAR_SHOW_TOAST:
                    String message = (String) msg.obj;
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts MENUBAR_IN_SILENT, so the view change itself happens
     * on the UI thread.
     */
    static class TimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(MENUBAR_IN_SILENT).sendToTarget();
        }
    }

    /**
     * An unfinished call moves the window by the finger delta and hides the mask; a finished call
     * snaps to the nearer side edge, places the mask on the right side, restarts the idle timer
     * and saves the position.
     */
    private static void handleUpdateViewPosition(boolean isFinish) {
        if (isFinish) {
            // Example: screenWidth 1080 and a release at raw x 700; 700 > 540, so x = 1080 minus
            // the view width (960 for a 120 px view) and the side becomes right.
            if (x > screenWidth / 2) {
                layoutParams.x = screenWidth - menubarView.getWidth();
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_RIGHT;
            } else {
                layoutParams.x = 0;
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_LEFT;
            }
        } else {
            // The horizontal delta is applied only while dragging; on release x is set to the edge
            // outright.
            layoutParams.x += (int) (x - mTouchStartX);
            handleRemoveMask();
        }
        // The vertical delta is applied in both cases, so the release point also adjusts the final
        // height of the button.
        layoutParams.y += (int) (y - mTouchStartY);

        // Storing the current point makes the next move add only its own increment.
        mTouchStartX = x;
        mTouchStartY = y;
        // The window is updated only while attached; the mask is placed only when the bar ends on
        // the right.
        if (isAdded) {
            if (menubarView.getParent() != null) {
                mWindowManager.updateViewLayout(menubarView, layoutParams);
            }
            if (isFinish && menuBtnPosition == MenubarPosition.MENUBAR_POSITION_RIGHT) {
                addMask();
            }
        }
        // Persisting here lets the next first add after init or hide come back to where the user
        // left the button.
        if (isFinish) {
            addTimer();
            MLog.i(TAG, "is finish");
            saveMbParams();
        }
    }

    /**
     * Writes the window offsets under the keys that addMenubar reads back, where -2 means nothing
     * has been saved.
     */
    private static void saveMbParams() {
        mPrefUtils.setCommonInt("menubarX", layoutParams.x);
        mPrefUtils.setCommonInt("menubarY", layoutParams.y);

    }

    /**
     * A bar docked on the left expands its list to the right and collapses it back to the left,
     * and the other way round on the right side. isShow flips right after the animation starts,
     * not when it ends.
     */
    private static void handleOnclick() {
        MLog.i(TAG, "handleOnclick");
        if (!isShow) {
            if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_LEFT) {
                showMenubarList2Right(isAnimator);
            } else {
                showMenubarList2Left(isAnimator);
            }

        } else {
            if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_LEFT) {
                hideMenubarList2Left(isAnimator);
            } else {
                hideMenubarList2Right(isAnimator);
            }
        }
        // Flipped here so a second click while the animation runs picks the opposite direction;
        // the inner icon is disabled during the animations in the show and hide methods.
        isShow = !isShow;
    }

    /**
     * The parameter shadows the static isShow and only controls the mask visibility set before
     * addMask; isAddMask is cleared so addMask starts from a known state.
     */
    private static void handleAddMask(boolean isShow) {
        menubarMask.setVisibility(isShow ? View.VISIBLE : View.GONE);
        isAddMask = false;
        addMask();
    }

    /**
     * Used as a delayed message to show the bar again after a hide or re-layout, so a change to
     * the view visibility and its size is applied in a later frame.
     */
    private static void handleUpdateMenubar() {
        MLog.i(TAG, "start time:" + System.currentTimeMillis());
        menubarView.setVisibility(View.VISIBLE);
        MLog.i(TAG, "" + layoutParams.x);
        MLog.i(TAG, "" + layoutParams.y);
        if (menubarView.getParent() != null) {
            mWindowManager.updateViewLayout(menubarView, layoutParams);
        }
    }

    /**
     * The shouldResetTimer flag is not read here; the list refresh starts only when no refresh
     * timer exists, so repeated shows do not restart the five-minute cycle.
     */
    private static void handleShowMenubar(MenubarPosition position, boolean shouldResetTimer) {
        if (!hasMenubar) {
            MLog.i(TAG, "hasMenubar:" + hasMenubar);
            return;
        }
        addMenubar(mActivity, position);

        // menubarListTimer is null after init, hide or pause, so the first show after any of those
        // fetches the list at once.
        if (menubarListTimer == null) {
            startMenubarListTimer();
        }
    }

    /**
     * Removes both overlay windows only if they were added, and stops both timers in every case so
     * no delayed work touches a detached view.
     */
    private static void handleHideMenubar() {
        if (isAdded) {
            // Setting mIsFirst again makes the next show restore the saved coordinates.
            mIsFirst = true;
            MLog.i(TAG, "remove menubar");
            if (menubarMask.getParent() != null) {
                mWindowManager.removeView(menubarMask);
            }
            if (menubarView.getParent() != null) {
                mWindowManager.removeView(menubarView);
            }
            isAdded = false;
            isAddMask = false;
        }
        removeTimer();
        cleanMenubarListTimer();
    }

    private static void handleOnResume() {

    }

    /**
     * Keeps the windows attached but shrinks the bar to 0 x 0 and hides it, so isAdded stays true
     * and onResume can restore it with one layout update.
     */
    private static void handleOnPause() {
        MLog.i(TAG, "handleOnPause");
        handleRemoveMask();
        menubarView.setVisibility(View.GONE);
        // A zero-size overlay cannot catch touches, so the paused activity's bar does not take
        // input.
        layoutParams.width = 0;
        layoutParams.height = 0;
        if (menubarView.getParent() != null) {
            mWindowManager.updateViewLayout(menubarView, layoutParams);
        }
        removeTimer();
        cleanMenubarListTimer();
    }

    /**
     * Reads the menubar_button_list array, copies its objects, sorts them and swaps them into the
     * shared list in place. A missing or empty array, or a non-object element that throws
     * JSONException, leaves the current list unchanged.
     */
    private static void handleMenubarListResponse(JSONObject menubarListJSON) {
        JSONArray menubarArray = menubarListJSON.optJSONArray("menubar_button_list");
        if (menubarArray != null && menubarArray.length() > 0) {
            try {
                List<JSONObject> temp = new ArrayList<JSONObject>();
                int count = menubarArray.length();
                for (int i = 0; i < count; i++) {
                    temp.add(menubarArray.getJSONObject(i));
                }
                // Sort the menubarList by priority.
                Collections.sort(temp, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        // optInt returns 0 when priority is missing and also accepts numeric
                        // strings, so the "1" and "2" stored by buildDefaultMenubarList compare as
                        // numbers. Example: priorities 3 and 1 give 3 - 1 = 2 > 0, so the priority
                        // 1 entry comes first.
                        int priority1 = lhs.optInt("priority");
                        int priority2 = rhs.optInt("priority");
                        return priority1 - priority2;
                    }
                });
                // The list object is cleared and refilled rather than replaced, so the list
                // reference held by menubarView stays the same.
                if (temp != null && !temp.isEmpty()) {
                    if (menubarList == null) {
                        menubarList = new ArrayList<JSONObject>();
                    }
                    menubarList.clear();
                    menubarList.addAll(temp);
                    menubarView.setMenubarList(menubarList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the list with two local entries before any server response, so the expanded bar is
     * never empty after init.
     */
    private static void buildDefaultMenubarList() {
        if (menubarList == null) {
            menubarList = new ArrayList<>();
        }
        menubarList.clear();
        Map<String, String> accountMap = new HashMap<String, String>();
        accountMap.put("icon_url", "dena_store_menubar_button_account_icon");
        accountMap.put("type", "native");
        accountMap.put("content", ACTION_ACCOUNT_INFO);
        // Priority is stored as a string; the server-list sort reads it with optInt, which parses
        // it.
        accountMap.put("priority", "1");
        accountMap.put("description", R.getString("dena_store_menubar_button_account_text"));
        JSONObject accountObj = new JSONObject(accountMap);
        menubarList.add(accountObj);

        Map<String, String> customerServiceMap = new HashMap<String, String>();
        customerServiceMap.put("icon_url", "dena_store_menubar_button_customer_service_icon");
        customerServiceMap.put("type", "native");
        customerServiceMap.put("content", ACTION_CUSTOMER_SERVICE);
        customerServiceMap.put("priority", "2");
        customerServiceMap.put("description", R.getString("dena_store_menubar_button_customer_service_text"));
        JSONObject customerServiceObj = new JSONObject(customerServiceMap);
        menubarList.add(customerServiceObj);

    }

    /**
     * Expands the list rightwards from a bar docked on the left. The window is widened first so
     * the sliding content has room, then the scroll layout slides from -width to 0 while the outer
     * icon turns a full 360 degrees.
     */
    private static void showMenubarList2Right(boolean isAnimation) {
        final int iconWidth = menubarView.menubarIconOuter.getWidth();
        final int listWidth = menubarView.getMenubarListWidth();
        final int radius = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_radius"));
        final int padding = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_padding_top_bottom"));
        // Example: list 300 + icon 120 + radius 20 gives 440 px; on a 400 px screen the window is
        // capped at 400.
        int width = listWidth + iconWidth + radius;//children width + inner icon width + right padding

        if (width > screenWidth) {
            width = screenWidth;
        }
        // Align-parent rules left over from the other side are cleared before the icons are pinned
        // to the left edge.
        resetMenubarParams();
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconOuter.getLayoutParams();

        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconInner.getLayoutParams();

        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The window is resized before the animation starts so the first frames are not clipped at
        // the old icon-only width.
        layoutParams.width = width;
        mWindowManager.updateViewLayout(menubarView, layoutParams);
        // Starting at -width puts the list fully off to the left, so it slides out from under the
        // icon.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(menubarView.menubarScrollLayout,
                "translationX", new float[]{-width, 0.0f});
        translationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Layout set at start: the list is padded and offset by half the icon width so it
                // starts under the icon centre, and the inner icon is disabled for the rest of the
                // animation so extra taps are ignored.
                menubarView.resetMenubar(true);
                menubarView.menubarListContainer.setPadding(iconWidth / 2, 0, 0, 0);
                RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams)
                        menubarView.menubarListLayout.getLayoutParams();
                listLayoutParams.width = listWidth + iconWidth / 2 + radius;
                listLayoutParams.leftMargin = iconWidth / 2;
                listLayoutParams.rightMargin = 0;
                menubarView.menubarIconInner.setEnabled(false);
                menubarView.menubarScrollLayout.setBackgroundDrawable(R
                        .getDrawable("dena_store_menubar_bg_right"));
                menubarView.menubarScrollLayout.setPadding(0, padding, radius, padding);
                menubarView.menubarScrollLayout.setVisibility(View.VISIBLE);
                menubarView.menubarScrollLayout.getLayoutParams().width = listWidth + iconWidth / 2 + radius;
            }


            // After the slide, the measured container width replaces the estimate; if it fits on
            // screen the window and both layouts shrink to it, dropping unused space.
            @Override
            public void onAnimationEnd(Animator animation) {
                menubarView.menubarIconInner.setEnabled(true);
                // Example: container 260 + icon half 60 + radius 20 = 340 < 1080, so the window
                // becomes 340 and both layouts 280.
                int width = menubarView.menubarListContainer.getWidth() + iconWidth / 2 + radius;
                if (width < screenWidth) {
                    menubarView.menubarScrollLayout.getLayoutParams().width = width - iconWidth / 2;
                    menubarView.menubarListLayout.getLayoutParams().width = width - iconWidth / 2;
                    layoutParams.width = width;
                    mWindowManager.updateViewLayout(menubarView, layoutParams);
                }
            }
        });

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(menubarView.menubarIconOuter,
                "rotation", new float[]{0.0f, ANIMATOR_ROTATION});

        // A zero duration makes both animators jump straight to their end values, and the listener
        // callbacks still run.
        AnimatorSet set = new AnimatorSet();
        if (!isAnimation) {
            set.setDuration(0);
        }
        set.playTogether(translationAnimator, rotationAnimator);
        set.start();
    }

    /**
     * Expands the list leftwards from a bar docked on the right. The window grows to the left by
     * moving its x so its right edge stays at the screen edge, and the list slides in from +width.
     */
    private static void showMenubarList2Left(boolean isAnimation) {
        final int iconWidth = menubarView.menubarIconOuter.getWidth();
        final int listWidth = menubarView.getMenubarListWidth();
        final int radius = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_radius"));
        final int padding = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_padding_top_bottom"));
        int width = listWidth + iconWidth + radius;//children width + inner icon width + right padding
        if (width > screenWidth) {
            width = screenWidth;
        }
        // From API 18 the bar window is removed and added again with the new size and x; older
        // versions hide it at zero width, update it, and show it again through a
        // MENUBAR_UPDATE_MENUBAR message 30 ms later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWindowManager.removeView(menubarView);
            MLog.i(TAG, "remove menubar");
        } else {
            menubarView.setVisibility(View.GONE);
            layoutParams.width = 0;
            mWindowManager.updateViewLayout(menubarView, layoutParams);
        }
        // addMask only changes the mask window if it is attached.
        addMask();
        resetMenubarParams();

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconOuter.getLayoutParams();

        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconInner.getLayoutParams();

        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Example: screen 1080 and width 440 give x = 640, so the 440 px window ends exactly at
        // the right edge.
        layoutParams.width = width;
        layoutParams.x = screenWidth - width;
        menubarView.getLayoutParams().width = width;
        // The re-add on API 18 and up needs the view detached by the remove above; calling addView
        // on an attached view throws.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWindowManager.addView(menubarView, layoutParams);
            MLog.i(TAG, "add menubar");
        } else {
            mWindowManager.updateViewLayout(menubarView, layoutParams);
            handler.sendEmptyMessageDelayed(MENUBAR_UPDATE_MENUBAR, 30);
        }
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(menubarView.menubarScrollLayout,
                "translationX", new float[]{width, 0.0f});
        translationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                MLog.i(TAG, "start show");
                menubarView.resetMenubar(false);
                menubarView.menubarIconInner.setEnabled(false);
                menubarView.menubarListContainer.setPadding(0, 0, iconWidth / 2, 0);
                // This local shadows the static window params; it sizes the list layout, not the
                // overlay window.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        menubarView.menubarListLayout.getLayoutParams();
                layoutParams.width = listWidth + iconWidth / 2 + radius;
                layoutParams.rightMargin = iconWidth / 2;
                menubarView.menubarScrollLayout.setBackgroundDrawable(R
                        .getDrawable("dena_store_menubar_bg_left"));
                menubarView.menubarScrollLayout.setPadding(radius, padding, 0, padding);
                menubarView.menubarScrollLayout.setVisibility(View.VISIBLE);
                menubarView.menubarScrollLayout.getLayoutParams().width = listWidth + iconWidth / 2 + radius;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MLog.i(TAG, "end show");
                int width = menubarView.menubarListContainer.getWidth() + iconWidth / 2 + radius;
                menubarView.menubarIconInner.setEnabled(true);
                if (width < screenWidth) {
                    menubarView.menubarScrollLayout.getLayoutParams().width = width - iconWidth / 2;
                    menubarView.menubarListLayout.getLayoutParams().width = width - iconWidth / 2;
                    layoutParams.width = width;
                    mWindowManager.updateViewLayout(menubarView, layoutParams);
                }
            }
        });

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(menubarView.menubarIconOuter,
                "rotation", new float[]{0.0f, ANIMATOR_ROTATION});

        AnimatorSet set = new AnimatorSet();
        if (!isAnimation) {
            set.setDuration(0);
        }
        set.playTogether(translationAnimator, rotationAnimator);
        set.start();
    }

    /**
     * Collapses a list that opened to the right by sliding it back to -width and reversing the
     * rotation. On end the window shrinks to the icon width, the list is hidden and the idle timer
     * restarts.
     */
    private static void hideMenubarList2Left(boolean isAnimation) {
        final int iconWidth = menubarView.menubarIconOuter.getWidth();
        final int listWidth = menubarView.getMenubarListWidth();
        final int radius = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_radius"));

        int width = listWidth + iconWidth + radius;//children width + inner icon width + right padding

        if (width > screenWidth) {
            width = screenWidth;
        }
        // The slide distance uses the same capped width as the show methods, so the list fully
        // leaves the visible area.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(menubarView.menubarScrollLayout,
                "translationX", new float[]{0.0f, -width});
        translationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // x stays 0 for a left-docked bar, so only the width changes.
                menubarView.getLayoutParams().width = iconWidth;
                menubarView.menubarScrollLayout.setVisibility(View.GONE);
                layoutParams.width = iconWidth;
                menubarView.menubarIconInner.setEnabled(true);
                mWindowManager.updateViewLayout(menubarView, layoutParams);
                addTimer();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                menubarView.menubarIconInner.setEnabled(false);
            }
        });

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(menubarView.menubarIconOuter,
                "rotation", new float[]{ANIMATOR_ROTATION, 0.0f});

        AnimatorSet set = new AnimatorSet();
        if (!isAnimation) {
            set.setDuration(0);
        }
        set.playTogether(translationAnimator, rotationAnimator);
        set.start();
    }

    /**
     * Collapses a list that opened to the left by sliding it to +width. On end the window is
     * pinned back at screenWidth - iconWidth, hidden, and shown again by a MENUBAR_UPDATE_MENUBAR
     * message 200 ms later.
     */
    private static void hideMenubarList2Right(boolean isAnimation) {
        final int iconWidth = menubarView.menubarIconOuter.getWidth();
        final int listWidth = menubarView.getMenubarListWidth();
        final int radius = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_radius"));

        int width = listWidth + iconWidth + radius;//children width + inner icon width + right padding

        if (width > screenWidth) {
            width = screenWidth;
        }
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                menubarView.menubarScrollLayout, "translationX",
                new float[]{0.0f, width});
        translationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                menubarView.getLayoutParams().width = iconWidth;
                menubarView.menubarScrollLayout.setVisibility(View.GONE);
                layoutParams.width = iconWidth;
                // Example: screen 1080 and icon 120 put the collapsed window at x = 960, matching
                // the right-side position from addMenubar.
                layoutParams.x = screenWidth - iconWidth;
                menubarView.menubarIconInner.setEnabled(true);
                // The bar stays hidden until the delayed update message makes it visible at its
                // new size and position.
                menubarView.setVisibility(View.GONE);
                mWindowManager.updateViewLayout(menubarView, layoutParams);
                handler.sendEmptyMessageDelayed(MENUBAR_UPDATE_MENUBAR, 200);
                MLog.i(TAG, "end time:" + System.currentTimeMillis());
                addTimer();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                menubarView.menubarIconInner.setEnabled(false);
            }
        });

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(menubarView.menubarIconOuter,
                "rotation", new float[]{ANIMATOR_ROTATION, 0.0f});

        AnimatorSet set = new AnimatorSet();
        if (!isAnimation) {
            set.setDuration(0);
        }
        set.playTogether(translationAnimator, rotationAnimator);
        set.start();
    }

    /**
     * Places the mask window at x = screenWidth and the bar's y, sized to the icon dimension, and
     * marks it placed. The window is changed only if it is already attached; the first attach
     * happens in handleAddMenubar.
     */
    private static void addMask() {
        MLog.i(TAG, "add mask");
        int iconWidth = mActivity.getResources().getDimensionPixelSize(R.getDimenId("dena_store_menubar_width"));
        // The mask copies the bar's gravity so its x and y use the same origin.
        maskParams.gravity = layoutParams.gravity;
        maskParams.x = screenWidth;
        maskParams.y = layoutParams.y;
        maskParams.width = iconWidth;
        maskParams.height = iconWidth;
        menubarMask.setVisibility(View.VISIBLE);
        if (menubarMask.getParent() != null) {
            mWindowManager.updateViewLayout(menubarMask, maskParams);
        }
        isAddMask = true;
    }

    /**
     * Shrinks the mask to 0 x 0 and hides it only when marked placed; the flag is cleared in every
     * case, so a second call changes nothing.
     */
    private static void handleRemoveMask() {
        MLog.i(TAG, "remove mask");
        if (isAddMask) {
            maskParams.width = 0;
            maskParams.height = 0;
            menubarMask.setVisibility(View.GONE);
            if (menubarMask.getParent() != null) {
                mWindowManager.updateViewLayout(menubarMask, maskParams);
            }
        }
        isAddMask = false;
    }

    /**
     * Removes the left and right align-parent rules from both icons and clears the list margins so
     * the next show method can pin them to one side only.
     */
    private static void resetMenubarParams() {
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconOuter.getLayoutParams();
        // removeRule needs API 17; on older versions addRule with subject 0 clears the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }
        iconParams = (RelativeLayout.LayoutParams) menubarView.menubarIconInner.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }
        // This local shadows the static window params and refers to the list layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                menubarView.menubarListLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    /**
     * Present the menubar.
     *
     * @param activity The activity which execute this api.
     * @param position The position of the menubar.
     * @see MenubarPosition
     */
    public static void showMenubar(Activity activity, MenubarPosition position) {
        // Inits lazily, then posts the show request with the given position code and a false flag;
        // the handler decides whether to add or just reposition.
        MLog.i(TAG, "showMenubar");
        MLog.i(TAG, "position:" + position);
        if (!isInit) {
            init(activity);
        }
        handler.obtainMessage(MENUBAR_SHOW_MENUBAR, position.getCode(), 0, false)
                .sendToTarget();
    }

    /**
     * Present the menubar in the last position.
     *
     * @param activity The activity which execute this api.
     */
    public static void showMenubar(Activity activity) {
        MLog.i(TAG, "showMenubar");
        if (!isInit) {
            init(activity);
        }
        // Reuses the side from the last drag or show, so the bar comes back on the same edge.
        handler.obtainMessage(MENUBAR_SHOW_MENUBAR, menuBtnPosition.getCode(), 0, false)
                .sendToTarget();
    }

    /**
     * Remove the menubar from window.
     *
     * @param activity The activity which execute this api.
     */
    public static void hideMenubar(Activity activity) {
        MLog.i(TAG, "hideMenubar");
        if (!isInit) {
            init(activity);
        }
        // Handled on the UI thread by handleHideMenubar, which also stops both timers.
        handler.sendEmptyMessage(MENUBAR_HIDE_MENUBAR);
    }

    /**
     * Remove the menubar from window until onResume be called.
     *
     * @param activity The activity which execute this api.
     */
    public static void onPause(Activity activity) {
        MLog.i(TAG, "onPause");
        if (!isInit) {
            init(activity);
        }
        // Only the activity that owns the bar can pause it, and only once the windows were added;
        // pauses from other activities are ignored.
        if (isAdded && mActivity == activity) {
            handler.sendEmptyMessage(MENUBAR_ONPAUSE);
        }
        MLog.i(TAG, "activity:" + activity + "   mActivity:" + mActivity);
        // isPause is set even before the bar is added, so a later first add creates it at zero
        // size until resume.
        if (activity == mActivity) {
            isPause = true;
        }
    }

    /**
     * Enable the activity to use menubar
     *
     * @param activity The activity which execute this api.
     */
    public static void onResume(Activity activity) {
        MLog.i(TAG, "onResume");
        if (!isInit) {
            init(activity);
        }
        if (mActivity == activity) {
            isPause = false;
        }
        MLog.i(TAG, "hasMenubar:" + hasMenubar);
        // Re-adding is skipped while the web view dialog is showing, while the bar is globally
        // disabled, or when the call comes from another activity.
        if (isAdded && mActivity == activity && hasMenubar&&!MenubarWebViewDialog.isShow()) {
            MLog.i(TAG, "add menubar");
            // If the system detached the view, isAdded is cleared so handleAddMenubar takes the
            // first-add branch and attaches the windows again.
            if (menubarView.getParent() == null) {
                isAdded = false;
            }

            // Passing the current isShow restores an expanded bar as expanded and a collapsed one
            // as collapsed; the list refresh restarts too.
            handler.obtainMessage(MENUBAR_ADD_MENUBAR, isShow).sendToTarget();
            startMenubarListTimer();
        }
    }

    /**
     * Adjust the layout with the screen direction
     *
     * @hide
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        MLog.i(TAG, "onConfigurationChanged");
        if (!isInit) {
            init(activity);
        } else {
            // The new screen size is used for every later edge calculation.
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }
        if (isAdded) {
            int iconWidth = menubarView.menubarIconOuter.getWidth();
            int radius = mActivity.getResources().getDimensionPixelSize(
                    R.getDimenId("dena_store_menubar_scroll_radius"));
            // The bar is re-pinned to its side. On the right, the bar goes to x = screenWidth and
            // the mask to screenWidth - iconWidth.
            if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_LEFT) {
                layoutParams.x = 0;
                maskParams.x = 0;
            } else {
                layoutParams.x = screenWidth;
                maskParams.x = screenWidth - iconWidth;
            }
            // While expanded, the width is recomputed from the container and capped at the new
            // screen width. Example: 260 + 60 + 20 = 340 on a 320 px screen gives 320.
            if (isShow) {
                int width = menubarView.menubarListContainer.getWidth() + iconWidth / 2 + radius;
                if (width > screenWidth) {
                    width = screenWidth;
                }
                menubarView.menubarScrollLayout.getLayoutParams().width = width;
                menubarView.menubarListLayout.getLayoutParams().width = width;
                layoutParams.width = width;
            }
            if (menubarMask.getParent() != null) {
                mWindowManager.updateViewLayout(menubarMask, maskParams);
            }
            if (menubarView.getParent() != null) {
                mWindowManager.updateViewLayout(menubarView, layoutParams);
            }
        }
        MenubarWebViewDialog.onConfigurationChanged(activity, newConfig);
    }

    /**
     * Works out the target coordinates for a show request, saves them and hands over to
     * handleAddMenubar with the list collapsed. On the first call after init or hide, a saved x
     * replaces the requested position.
     */
    private static void addMenubar(Activity activity, MenubarPosition position) {

        if (!hasMenubar) {
            MLog.i(TAG, "hasMenubar:" + hasMenubar);
            return;
        }

        // Only asks for the overlay permission here; the request does not block, and
        // handleAddMenubar checks it again before adding windows.
        if (!PermissionUtils.checkPermissionSystemAlertWindow(activity)) {
            PermissionUtils.requestPermissionSystemAlertWindow(activity, 1003);
        }
        MLog.i(TAG, "add menubar");

        if (!isInit) {
            init(activity);
        }
        int iconWidth = activity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_width"));
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        maskParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Posted instead of called directly, so the mask is removed after any messages already
        // queued.
        handler.sendEmptyMessage(MENUBAR_REMOVE_MASK);

        MLog.i(TAG, "pos===" + position);
        // -2 is the default for a key that was never written; any other saved x counts as a stored
        // position.
        int paramX = mPrefUtils.getCommonInt("menubarX", -2);
        int paramY = mPrefUtils.getCommonInt("menubarY", -2);
        MLog.i(TAG, "paramX:" + paramX);
        MLog.i(TAG, "paramY:" + paramY);

        // Example: first show after init with saved x 960 switches to the saved-position case even
        // if left-top was asked for; later shows use the requested position.
        if (mIsFirst) {
            if (paramX != -2) {
                position = MenubarPosition.MENUBAR_POSITION_SP;
            }
            mIsFirst = false;
        }
        switch (position) {
            case MENUBAR_POSITION_SP:
                // A saved x above 0 puts the button on the right; x = 0 leaves the previous side
                // unchanged.
                if (paramX > 0) {
                    menuBtnPosition = MenubarPosition.MENUBAR_POSITION_RIGHT;
                }

                layoutParams.x = paramX;
                layoutParams.y = paramY;
                maskParams.x = paramX;
                maskParams.y = paramY;
                MLog.i(TAG, "MENUBAR_POSITION_SP:x" + layoutParams.x + "\ty:" + layoutParams.y);
                break;

            case MENUBR_POSTION_LEFT_TOP:
                layoutParams.x = 0;
                layoutParams.y = 0;
                maskParams.x = 0;
                maskParams.y = 0;
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_LEFT;
                MLog.i(TAG, "MENUBR_POSTION_LEFT_TOP:x" + layoutParams.x + "\ty:" + layoutParams.y);
                break;

            case MENUBR_POSTION_LEFT_BOTTOM:
                layoutParams.x = 0;
                // Bottom placement uses the icon size as height, so the button sits flush with the
                // bottom edge.
                layoutParams.y = screenHeight - iconWidth;
                maskParams.x = 0;
                maskParams.y = screenHeight - iconWidth;
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_LEFT;
                MLog.i(TAG, "MENUBR_POSTION_LEFT_BOTTOM:x" + layoutParams.x + "\ty:" + layoutParams.y);
                break;

            case MENUBR_POSTION_RIGTH_TOP:
                // Example: screen 1080 and icon 120 give x = 960, so the icon touches the right
                // edge.
                layoutParams.x = screenWidth - iconWidth;
                layoutParams.y = 0;
                maskParams.x = screenWidth - iconWidth;
                maskParams.y = 0;
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_RIGHT;
                MLog.i(TAG, "MENUBR_POSTION_RIGTH_TOP:x" + layoutParams.x + "\ty:" + layoutParams.y);
                break;

            case MENUBR_POSTION_RIGHT_BOTTOM:
                layoutParams.x = screenWidth - iconWidth;
                layoutParams.y = screenHeight - iconWidth;
                maskParams.x = screenWidth - iconWidth;
                maskParams.y = screenHeight - iconWidth;
                menuBtnPosition = MenubarPosition.MENUBAR_POSITION_RIGHT;
                MLog.i(TAG, "MENUBR_POSTION_RIGHT_BOTTOM:x" + layoutParams.x + "\ty:" + layoutParams.y);
                break;

            // Any other position keeps the current y and only re-pins x to the current side.
            default:
                MLog.i(TAG, "default");

                if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_LEFT) {
                    layoutParams.x = 0;
                    maskParams.x = 0;
                    MLog.i(TAG, ":x" + layoutParams.x + "\ty:" + layoutParams.y);
                } else {
                    layoutParams.x = screenWidth - iconWidth;
                    maskParams.x = screenWidth - iconWidth;
                    MLog.i(TAG, ":x" + layoutParams.x + "\ty:" + layoutParams.y);
                }

                break;
        }

        // Saving here makes even a preset position the one restored on the next first show.
        saveMbParams();
        handleAddMenubar(false);
    }

    /**
     * Sizes the bar collapsed to the icon or expanded to the capped list width. The first call
     * attaches the mask and then the bar as overlay windows; later calls only update the layout
     * and queue the mask. The idle timer starts only when collapsed and not paused.
     */
    private static void handleAddMenubar(boolean isShow) {
        int iconWidth = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_width"));
        int listWidth = menubarView.getMenubarListWidth();
        int radius = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_scroll_radius"));

        // Example: list 300 + icon 120 + radius 20 gives 440, capped at screenWidth.
        int width = listWidth + iconWidth + radius;//children width + inner icon width + right padding

        if (width > screenWidth) {
            width = screenWidth;
        }
        layoutParams.height = iconWidth;
        maskParams.width = iconWidth;
        maskParams.height = iconWidth;
        menubarView.setVisibility(View.VISIBLE);
        if (isShow) {
            menubarView.menubarScrollLayout.setVisibility(View.VISIBLE);
            layoutParams.width = width;
        } else {
            menubarView.menubarScrollLayout.setVisibility(View.GONE);
            layoutParams.width = iconWidth;
        }

        // resetMenubarIcon restores the full icon from the silent tab before the first attach.
        if (!isAdded) {

            resetMenubarIcon(isShow);
            if (isPause) {
                MLog.i(TAG, "is pause");
                layoutParams.width = 0;
                layoutParams.height = 0;

                maskParams.width = 0;
                maskParams.height = 0;
                menubarView.setVisibility(View.GONE);
            }
            // Windows are added only with the overlay permission, but isAdded is set after this
            // either way.
            if (PermissionUtils.checkPermissionSystemAlertWindow(mActivity)) {
                mWindowManager.addView(menubarMask, maskParams);
                mWindowManager.addView(menubarView, layoutParams);
            }
            // The mask counts as placed right after the first add, so a later handleRemoveMask
            // shrinks it.
            isAdded = true;
            isAddMask = true;
        } else {
            if (menubarView.menubarIconSilent.isShown()) {
                resetMenubarIcon(isShow);
            }

            // The static isShow still holds the state from before this call. If the list was
            // expanded the mask is re-added after 600 ms; if it was collapsed with no mask, after
            // 200 ms; otherwise at once.
            if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_RIGHT) {
                long delayed = 0;
                if (MenubarController.isShow) {
                    delayed = 600;
                }
                if (!isAddMask && !MenubarController.isShow) {
                    delayed = 200;
                }
                MLog.i(TAG, "delayed:" + delayed);
                Message message = handler.obtainMessage(MENUBAR_ADD_MASK, true);
                handler.sendMessageDelayed(message, delayed);
            }
            if (menubarView.getParent() != null) {
                mWindowManager.updateViewLayout(menubarView, layoutParams);
            }
        }
        // A hidden list with a running activity starts the 5 s countdown to the silent tab.
        if (!isShow && !isPause) {
            addTimer();
        }
        // The new expanded state is stored last, so the delay choice above used the previous one.
        MenubarController.isShow = isShow;
    }

    /**
     * Shows the inner and outer icons, hides the silent tab, and narrows the window to the icon
     * only when the list is collapsed.
     */
    private static void resetMenubarIcon(boolean isShow) {
        int iconWidth = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_width"));
        menubarView.menubarIconInner.setVisibility(View.VISIBLE);
        menubarView.menubarIconOuter.setVisibility(View.VISIBLE);
        menubarView.menubarIconSilent.setVisibility(View.GONE);
        if (!isShow) {
            layoutParams.width = iconWidth;
        }
    }

    /**
     * Triggered by the idle timer: swaps both icons for a side-specific silent tab, removes the
     * mask and narrows the window to half the icon width before making it visible.
     */
    private static void handleMenubarInSilent() {
        int iconWidth = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_width"));
        menubarView.menubarIconInner.setVisibility(View.GONE);
        menubarView.menubarIconOuter.setVisibility(View.GONE);
        menubarView.menubarIconSilent.setVisibility(View.VISIBLE);
        if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_LEFT) {
            menubarView.menubarIconSilent.setImageDrawable(R.getDrawable("dena_store_menubar_silent_left"));
        } else {
            menubarView.menubarIconSilent.setImageDrawable(R.getDrawable("dena_store_menubar_silent_right"));
            // On the right the window moves to x = screenWidth so the half-width tab hugs the
            // right edge.
            layoutParams.x = screenWidth;
        }

        handleRemoveMask();
        // Example: icon 120 gives a 60 px silent tab.
        layoutParams.width = iconWidth / 2;
        handleUpdateMenubar();
    }

    /**
     * Restores the full-width icon, adds the mask again 200 ms later if docked right, and restarts
     * the 5 s idle countdown.
     */
    private static void handleMenubarOutSilent() {
        int iconWidth = mActivity.getResources().getDimensionPixelSize(
                R.getDimenId("dena_store_menubar_width"));
        menubarView.menubarIconInner.setVisibility(View.VISIBLE);
        menubarView.menubarIconOuter.setVisibility(View.VISIBLE);
        menubarView.menubarIconSilent.setVisibility(View.GONE);
        layoutParams.width = iconWidth;
        handleUpdateMenubar();
        if (menuBtnPosition == MenubarPosition.MENUBAR_POSITION_RIGHT) {
            Message message = handler.obtainMessage(MENUBAR_ADD_MASK, true);
            handler.sendMessageDelayed(message, 200);
        }
        addTimer();
    }

    /**
     * Replaces any pending timer, so the bar goes silent MENUBAR_IN_SILENT_TIME = 5000 ms after
     * the last call.
     */
    private static void addTimer() {
        removeTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(), MENUBAR_IN_SILENT_TIME);
    }

    /**
     * Cancels the pending silent timer if there is one; the field is always nulled so the next
     * addTimer starts clean.
     */
    private static void removeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Sends the app package as bundleId to the menubar list endpoint. A success is forwarded to
     * the handler, so the list change runs on the UI thread; a failure is only logged and the
     * current list stays.
     */
    private static void getMenubarList() {
        MLog.i(TAG, "getMenubarList");
        String url = Const.getMenubarListApi(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        map.put("bundleId", mActivity.getPackageName());
        JSONObject jsonObject = new JSONObject(map);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Sent through the handler so the list is swapped in
                        // handleMenubarListResponse on the UI thread, never on the network
                        // callback thread.
                        handler.obtainMessage(MENUBAR_LIST_RESPONSE, jsonObject).sendToTarget();
                        MLog.i(TAG, "menubar list:" + jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MLog.e(TAG, "getMenubarList error");
                MLog.e(TAG, "errorMsg:" + Utils.getErrorMsgFromVolleyError(volleyError));
            }
        });
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * @hide
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MLog.i(TAG, "onRequestPermissionsResult");
        MLog.i(TAG, "requestCode:" + requestCode);

    }

    /**
     * @hide
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MLog.i(TAG, "onActivityResult");
        MLog.i(TAG, "requestCode:" + requestCode);
        MLog.i(TAG, "resultCode:" + resultCode);

    }

    /**
     * Set whether the menubar needed to present.
     *
     * @param hasMenubar Whether the menubar should be presented.
     */
    public static void setHasMenubar(boolean hasMenubar) {
        // Takes effect at the next show, add or resume; it does not remove a bar that is already
        // showing.
        MenubarController.hasMenubar = hasMenubar;
    }

    /**
     * Get whether the menubar present or not.
     *
     * @return The present status.
     */
    public static boolean hasMenubar() {
        return hasMenubar;
    }


    /**
     * @hide
     */
    public static void openNativeUI(Context context, String action) {
        // Setting the package keeps the action inside the host app; if no activity there handles
        // it, a toast is posted through the handler instead, so init must have run.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        // resolveActivity returns null when no matching activity exists, which prevents
        // ActivityNotFoundException from startActivity.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        } else {
            handler.obtainMessage(MENUBAR_SHOW_TOAST, LCMResource.getInstance(context).getString("dena_store_menubar_not_find_native_module")).sendToTarget();
        }
    }

    /**
     * @hide
     */
    public static void openWebView(Activity activity, String url, String extra) {
        MenubarWebViewDialog dialog = MenubarWebViewDialog.getInstance(activity);
        String packageName = activity.getPackageName();
        // Appends the package as bundleId with the right separator; an empty or null url is passed
        // on unchanged.
        if (!TextUtils.isEmpty(url)) {
            // Example: path?k=1 becomes path?k=1&bundleId=pkg, path? becomes path?bundleId=pkg,
            // and path becomes path?bundleId=pkg.
            if (url.contains("?") && !url.endsWith("?")) {
                url += "&";
            } else if (!url.contains("?")) {
                url += "?";
            }
            url += ("bundleId=" + packageName);
        }

        dialog.setUrl(url);
        dialog.setExtra(extra);

        dialog.show();
    }

    /**
     * @hide
     */
    public static void setAccessToken(String accessToken) {
        MLog.i(TAG, "setAccessToken");
        // Uses the activity saved by init to reach the request manager, so init must be called
        // first.
        VolleyManager.getInstance(mActivity).setAccessToken(accessToken);
    }

}
