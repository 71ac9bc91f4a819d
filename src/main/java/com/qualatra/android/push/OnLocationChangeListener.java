package com.qualatra.android.push;

import android.location.Location;

/**
 * 位置信息监听器
 * 
 */
public interface OnLocationChangeListener {
	/**
	 * 位置信息变更
	 * @param location
	 */
	public void onLocationChange(Location location);
	
}
