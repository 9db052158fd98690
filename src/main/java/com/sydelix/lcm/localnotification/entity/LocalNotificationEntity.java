package com.sydelix.lcm.localnotification.entity;

/**
 * One scheduled notification as stored by DBFetcher, keyed by its request code. repeatTime is a
 * Calendar day of week (1..7) or 5236 for every day; year, month (1-based) and day hold the start
 * date the delay counts from (0 when none was stored).
 */
public class LocalNotificationEntity {

	private int requestCode;
	private boolean repeat;
	private int repeatTime;
	private int delay;
	private int hour;
	private int minute;
	private String title;
	private String text;
	private int iconResourceId;
	private int year;
	private int month;
	private int day;

	public int getRequestCode() { return requestCode; }
	public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
	public boolean getRepeat() { return repeat; }
	public void setRepeat(boolean repeat) { this.repeat = repeat; }
	public int getRepeatTime() { return repeatTime; }
	public void setRepeatTime(int repeatTime) { this.repeatTime = repeatTime; }
	public int getDelay() { return delay; }
	public void setDelay(int delay) { this.delay = delay; }
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getMinute() { return minute; }
	public void setMinute(int minute) { this.minute = minute; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getIconResourceId() { return iconResourceId; }
	public void setIconResourceId(int iconResourceId) { this.iconResourceId = iconResourceId; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
}
