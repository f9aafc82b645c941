/*
 * Pairs a name with a start play time, which is kept as plain text and never parsed or checked,
 * with accessors and a toString for display.
 */
package com.dalvetro.jimmyency.bean;

public class Inside {
	private String name;
	private String startPlayTime;
	public Inside() {}
	
	public Inside(String name, String startPlayTime) {
		super();
		this.name = name;
		this.startPlayTime = startPlayTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartPlayTime() {
		return startPlayTime;
	}
	public void setStartPlayTime(String startPlayTime) {
		this.startPlayTime = startPlayTime;
	}
	@Override
	public String toString() {
		return "Inside [name=" + name + ", startPlayTime=" + startPlayTime
				+ "]";
	}
}
