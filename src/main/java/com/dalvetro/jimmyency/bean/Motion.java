/*
 * Holds one motion entry as text: picture name, start and end frame, start time, duration, repeat
 * count and a list of Inside sound entries. Each setter stores its value as given, without parsing
 * or checks.
 */
package com.dalvetro.jimmyency.bean;

import java.util.List;

/**
 * One motion parsed by json.action: picture, frames, timing and its sounds, kept as plain strings.
 */
public class Motion {
	private String pictureName;
	private String startFrame;
	private String endFrame;
	private String startTime;
	private String duration;
	private String repeatCount;
	private List<Inside> sounds;

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
	public void setStartFrame(String startFrame) {
		this.startFrame = startFrame;
	}
	public void setEndFrame(String endFrame) {
		this.endFrame = endFrame;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setRepeatCount(String repeatCount) {
		this.repeatCount = repeatCount;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setSounds(List<Inside> sounds) {
		this.sounds = sounds;
	}
}
