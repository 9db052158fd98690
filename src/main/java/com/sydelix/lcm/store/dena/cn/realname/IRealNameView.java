/*
 * Contract for a real-name form: report whether its required input is filled, and submit it.
 */
package com.sydelix.lcm.store.dena.cn.realname;

public interface IRealNameView {
	public boolean checkNotEmpty();
	public void doSubmit();
}
