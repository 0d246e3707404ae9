/*
 * Event carrying one lut path, set by the constructor and replaceable later through setLutPath.
 */
package com.talnolin.stormtool.event;

public class LoadSelfLutEvent {
	public LoadSelfLutEvent(String lutPath) {
		this.lutPath = lutPath;
	}

	public String getLutPath() {
		return lutPath;
	}

	public void setLutPath(String lutPath) {
		this.lutPath = lutPath;
	}

	private String lutPath;
}
