/*
 * Collects device registration fields through setters and turns them into a string map for request
 * bodies or into a JSON object. In the map, the core string fields are always present as keys,
 * even with null values. In the JSON, org.json drops any name put with a null value. Optional
 * fields left null are left out of both forms. Coordinates go into the map only when at least one
 * of them is non-zero, but they are always written to the JSON.
 */
package com.qualatra.android.push.api;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	private String apiKey;
	private String clientId;
	private String sdkVersion;
	private String clientType;
	private String deviceName;
	private String netType;
	private String osName;
	private double latitude;
	private double longitude;
	private String fazeStartTime;
	private String fazeEndTime;
	/**
	 * Boxed so that null means "not set", which keeps the key out of both outputs.
	 */
	private Boolean fazeStatus;
	private Boolean pStatus;
	private String guidSdkVersion;
	private String uniqueId;
	
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setNetType(String netType) {
		this.netType = netType;
	}
	
	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setFazeStartTime(String fazeStartTime) {
		this.fazeStartTime = fazeStartTime;
	}
	
	public void setFazeEndTime(String fazeEndTime) {
		this.fazeEndTime = fazeEndTime;
	}
	
	public void setFazeStatus(Boolean fazeStatus) {
		this.fazeStatus = fazeStatus;
	}
	
	public void setPStatus(Boolean pStatus) {
		this.pStatus = pStatus;
	}
	
	public String getGuidSdkVersion() {
		return guidSdkVersion;
	}
	
	public void setGuidSdkVersion(String guidSdkVersion) {
		this.guidSdkVersion = guidSdkVersion;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Map<String, String> toMap() {
		// The US locale keeps a dot as the decimal separator, and grouping is turned off. The 340
		// fraction digits replace the default of three, so 31.2304167 is sent in full rather than
		// as 31.23, and 0.0001 is not written as 1.0E-4.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(340);

		Map<String, String> params = new HashMap<String, String>();
		params.put("apiKey", apiKey);
		params.put("clientId", clientId);
		params.put("sdkVersion", sdkVersion);
		params.put("clientType", clientType);
		params.put("deviceName", deviceName);
		params.put("netType", netType);
		params.put("osName", osName);
		// A location within one millionth of a degree of (0, 0) on both axes counts as unknown, so
		// no curLat/curLon is sent. Latitude 0.0 with longitude 120.5 still sends both keys.
		if (Math.abs(latitude - 0D) >= 0.000001 || Math.abs(longitude - 0D) >= 0.000001) {
			params.put("curLat", nf.format(latitude));
			params.put("curLon", nf.format(longitude));
		}
		if (fazeStartTime != null) {
			params.put("fazeStartTime", fazeStartTime);
		}
		if (fazeEndTime != null) {
			params.put("fazeEndTime", fazeEndTime);
		}
		if (fazeStatus != null) {
			params.put("fazeStatus", fazeStatus.toString());
		}
		if (pStatus != null) {
			params.put("pStatus", pStatus.toString());
		}
		// Put unconditionally, so a null version or id is kept as a null map value.
		params.put("guidSdkVersion",guidSdkVersion);
		params.put("uniqueId",this.uniqueId);
		return params;
	}
	
	/**
	 * Only logs a JSONException, for example from a NaN coordinate, so the caller may get a partly
	 * filled object.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("apiKey", apiKey);
			json.put("clientId", clientId);
			json.put("sdkVersion", sdkVersion);
			json.put("clientType", clientType);
			json.put("deviceName", deviceName);
			json.put("netType", netType);
			json.put("osName", osName);
			json.put("curLat", latitude);
			json.put("curLon", longitude);
			if (fazeStartTime != null) {
				json.put("fazeStartTime", fazeStartTime);
			}
			if (fazeEndTime != null) {
				json.put("fazeEndTime", fazeEndTime);
			}
			if (fazeStatus != null) {
				json.put("fazeStatus", fazeStatus.booleanValue());
			}
			if (pStatus != null) {
				json.put("pStatus", pStatus.booleanValue());
			}
			json.put("guidSdkVersion",guidSdkVersion);
			json.put("uniqueId",uniqueId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
}
