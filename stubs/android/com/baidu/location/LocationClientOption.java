package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device service that can't be had): the client's
 * options. The stand-in's fix comes from a setting, so GPS and the coordinate type change nothing.
 */
public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}
}
