package com.dalvetro.jimmyency.bean;

public class PicBean {
	/**
	 * Both fields have package access, so classes in this package can read them directly without
	 * the getters.
	 */
	String fileName;
	int everyTime;
	/**
	 * Leaves fileName null and everyTime 0 until the setters run.
	 */
	public PicBean() {
		super();
	}
	public PicBean(String fileName, int everyTime) {
		super();
		this.fileName = fileName;
		this.everyTime = everyTime;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getEveryTime() {
		return everyTime;
	}
	public void setEveryTime(int everyTime) {
		this.everyTime = everyTime;
	}
	@Override
	public String toString() {
		return "Person [fileName=" + fileName + ", everyTime=" + everyTime
				+ "]";
	}
}
