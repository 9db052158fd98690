package com.sydelix.lcm.localnotification;

import android.content.Context;

/**
 * What the caller wants shown: the time of day (hour, minute), the title, the text and the small
 * icon's drawable id. LocalNotificationManager turns it into a stored entity and an alarm.
 */
public class LocalNotification {

	private int hour;
	private int minute;
	private String title;
	private String text;
	private int iconResourceId;

	public LocalNotification(Context context, int hour, int minute, String title, String text, int iconResourceId) {
		this.hour = hour;
		this.minute = minute;
		this.title = title;
		this.text = text;
		this.iconResourceId = iconResourceId;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}
}
