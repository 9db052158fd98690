/*
 * A single chat row view that shows either a centred time label or a message bubble, depending on
 * the MessageBean passed to setData. For a message, adminId picks the side, the avatar and the
 * bubble background. The bean's status then decides whether a progress bar or a resend button
 * appears beside the bubble. Clicks on either resend button go to the resend listener of the bean
 * currently set.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.Calendar;
import java.util.Date;

public class ChatItem extends LinearLayout {

    private Context mContext;
    private ImageView rightImageView;
    private ImageView leftImageView;
    private TextView msgTextView;
    private ProgressBar leftPb;
    private ProgressBar rightPb;
    private ImageView leftResend;
    private ImageView rightResend;
    private View leftInfoContainer;
    private View rightInfoContainer;
    private View msgContainer;
    private View mainContent;
    private MessageBean messageBean;
    private TextView time;

    /**
     * Set only by the message branch of setData, and read by the status switch right after it. A
     * time row leaves it unchanged.
     */
    private boolean isMe = false;

    public ChatItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with this as parent attaches the row layout inside this LinearLayout, so the
        // findViewById calls below can find its children.
        LayoutInflater.from(context).inflate(Res.getLayout(context, "chat_item"), this);
        leftImageView = (ImageView) findViewById(Res.getId(mContext, "left_arvatar"));
        rightImageView = (ImageView) findViewById(Res.getId(mContext, "right_arvatar"));
        msgTextView = (TextView) findViewById(Res.getId(mContext, "msg_textview"));
        leftPb = (ProgressBar) findViewById(Res.getId(mContext, "leftPb"));
        rightPb = (ProgressBar) findViewById(Res.getId(mContext, "rightPb"));
        msgContainer = findViewById(Res.getId(mContext, "msg_container"));
        leftResend = (ImageView) findViewById(Res.getId(mContext, "leftResend"));
        rightResend = (ImageView) findViewById(Res.getId(mContext, "rightResend"));
        leftInfoContainer = findViewById(Res.getId(mContext, "leftInfoContainer"));
        rightInfoContainer = findViewById(Res.getId(mContext, "rightInfoContainer"));
        mainContent = findViewById(Res.getId(mContext, "mainContent"));
        time = (TextView) findViewById(Res.getId(mContext, "time"));
        // The listener reads messageBean when the click happens, not when it is set up, so it
        // always follows the bean last passed to setData.
        rightResend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageBean != null) {
                    if (messageBean.getOnResendClickedListener() != null) {
                        messageBean.getOnResendClickedListener().onResendClicked();
                    }
                }
            }
        });
        leftResend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageBean != null) {
                    if (messageBean.getOnResendClickedListener() != null) {
                        messageBean.getOnResendClickedListener().onResendClicked();
                    }
                }
            }
        });
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }

    public void setData(MessageBean messageBean) {
        this.messageBean = messageBean;
        // Time rows hide the whole message content and show only the formatted timestamp.
        if (messageBean.isTime()) {
            mainContent.setVisibility(GONE);
            time.setVisibility(VISIBLE);
            Calendar nowCalendar = Calendar.getInstance();
            int year_now = nowCalendar.get(Calendar.YEAR);
            int month_now = nowCalendar.get(Calendar.MONTH) + 1;
            int day_now = nowCalendar.get(Calendar.DATE);
            int hour_now = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int minute_now = nowCalendar.get(Calendar.MINUTE);
            Calendar messageCalendar = Calendar.getInstance();
            long timeStamp = messageBean.getTimeStamp();
            // The timestamp is in seconds; multiplying by 1000 gives the milliseconds Date
            // expects. Both calendars use the device's default time zone.
            Date date = new Date(timeStamp*1000);
            messageCalendar.setTime(date);
            int year = messageCalendar.get(Calendar.YEAR);
            int month = messageCalendar.get(Calendar.MONTH) + 1;
            int day = messageCalendar.get(Calendar.DATE);
            int hour = messageCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = messageCalendar.get(Calendar.MINUTE);
            String monthStr;
            // Each field is padded to two digits, so month 3, day 6, 9:05 becomes "03/06 09:05".
            if (month >= 10) {
                monthStr = String.valueOf(month);
            } else {
                monthStr = "0" + month;
            }
            String dayStr;
            if (day >= 10) {
                dayStr = String.valueOf(day);
            } else {
                dayStr = "0" + day;
            }
            String hourStr;
            if (hour >= 10) {
                hourStr = String.valueOf(hour);
            } else {
                hourStr = "0" + hour;
            }
            String minuteStr;
            if (minute >= 10) {
                minuteStr = String.valueOf(minute);
            } else {
                minuteStr = "0" + minute;
            }
            String fullTime = monthStr + "/" + dayStr + " " + hourStr + ":" + minuteStr;
            String todayTime;
            // Year, month and day must all match for the time alone to be shown.
            if (year_now == year && month_now == month && day_now == day) {
                todayTime = hourStr + ":" + minuteStr;
            } else {
                todayTime = fullTime;
            }
            String yesterdayTime;
            // "Yesterday" needs the same year and month and a day exactly one lower. A message from
            // the last day of the previous month therefore shows the full date. Example: now 03/06,
            // message 03/05 14:30 gives the "yesterday" string directly followed by "14:30".
            if (year_now != year || month_now != month || day_now - day != 1) {
                yesterdayTime = todayTime;
            } else {
                yesterdayTime = Res.getString(mContext, "yesterday") + hourStr + ":" + minuteStr;
            }
            time.setText(yesterdayTime);

        } else {
            mainContent.setVisibility(VISIBLE);
            time.setVisibility(GONE);
            // setData can run again on the same item with a message from the other side. That is
            // why each branch below clears the opposite alignment rule by passing 0, so the
            // container never holds both the left and the right rule.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgContainer.getLayoutParams();
            // The paddings are saved before the background changes because setBackgroundResource
            // can replace them with the drawable's own padding. They are put back after the
            // if/else.
            int paddingBottom = msgTextView.getPaddingBottom();
            int paddingTop = msgTextView.getPaddingTop();
            int paddingLeft = msgTextView.getPaddingLeft();
            int paddingRight = msgTextView.getPaddingRight();
            // A user's message is aligned to the right with the right avatar visible. Its progress
            // and resend indicators use the left info container.
            if (messageBean.getAdminId() == 0) {//adminId为0，代表这是用户发的消息
                leftImageView.setVisibility(View.INVISIBLE);
                rightImageView.setVisibility(View.VISIBLE);
                msgTextView.setBackgroundResource(Res.getDrawable(mContext, "my_msg_bg"));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                msgContainer.setLayoutParams(layoutParams);
                isMe = true;
            } else {//不是的话，就是admin发的消息
                rightImageView.setVisibility(View.INVISIBLE);
                leftImageView.setVisibility(View.VISIBLE);
                msgTextView.setBackgroundResource(Res.getDrawable(mContext, "other_msg_bg"));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                msgContainer.setLayoutParams(layoutParams);
                isMe = false;
            }
            msgTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            int status = messageBean.getStatus();
            // Status 1 shows the progress bar and status 2 shows the resend button. Whichever of
            // the two is not wanted is made INVISIBLE rather than GONE, so it keeps its space. Any
            // other status leaves the indicators as an earlier setData call left them.
            switch (status) {
                case 0: {//不显示loading，也不显示重发按钮
                    leftInfoContainer.setVisibility(View.GONE);
                    rightInfoContainer.setVisibility(View.GONE);
                    break;
                }
                case 1: {//显示loading，不显示重发按钮
                    if (isMe) {
                        leftInfoContainer.setVisibility(View.VISIBLE);
                        rightInfoContainer.setVisibility(View.GONE);
                        leftResend.setVisibility(View.INVISIBLE);
                        leftPb.setVisibility(View.VISIBLE);
                    } else {
                        leftInfoContainer.setVisibility(View.GONE);
                        rightInfoContainer.setVisibility(View.VISIBLE);
                        rightResend.setVisibility(View.INVISIBLE);
                        rightPb.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 2: {//不显示loading，显示重发按钮
                    if (isMe) {
                        leftInfoContainer.setVisibility(View.VISIBLE);
                        rightInfoContainer.setVisibility(View.GONE);
                        leftResend.setVisibility(View.VISIBLE);
                        leftPb.setVisibility(View.INVISIBLE);
                    } else {
                        leftInfoContainer.setVisibility(View.GONE);
                        rightInfoContainer.setVisibility(View.VISIBLE);
                        rightResend.setVisibility(View.VISIBLE);
                        rightPb.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
            msgTextView.setText(messageBean.getContent());
        }
    }

}
