/*
 * Mutable holder for one lut list entry: four strings (lutMode, lutPath, lutName, demoImage) and a
 * PayInfoBean, each read and written through a plain getter and setter with no checks.
 */
package com.talnolin.stormtool.binder.binderdata;

import com.talnolin.stormtool.bean.PayInfoBean;

public class LutListItemData {

	private String lutMode;
	private String lutPath;
	private String lutName;
	private String demoImage;

	/**
	 * Stays null until setPayInfo is called, and getPayInfo hands back the same reference that was
	 * set, not a copy.
	 */
	private PayInfoBean payInfo;

	public String getLutMode() {
		return lutMode;
	}

	public void setLutMode(String lutMode) {
		this.lutMode = lutMode;
	}

	public String getLutPath() {
		return lutPath;
	}

	public void setLutPath(String lutPath) {
		this.lutPath = lutPath;
	}

	public String getLutName() {
		return lutName;
	}

	public void setLutName(String lutName) {
		this.lutName = lutName;
	}

	public String getDemoImage() {
		return demoImage;
	}

	public void setDemoImage(String demoImage) {
		this.demoImage = demoImage;
	}


	public PayInfoBean getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfoBean payInfo) {
		this.payInfo = payInfo;
	}
}
