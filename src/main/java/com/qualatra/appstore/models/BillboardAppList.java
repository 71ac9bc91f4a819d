/*
 * Result holder for the BillboardAppInfo parsers: status and msg from BaseInfo, plus the parsed
 * item list.
 */
package com.qualatra.appstore.models;

import java.util.List;

public class BillboardAppList extends BaseInfo {
	List<BillboardAppInfo> appInfoList;

	public void setAppInfoList(List<BillboardAppInfo> appInfoList){
		this.appInfoList = appInfoList;
	}
	
	public List<BillboardAppInfo> getAppInfoList(){
		return appInfoList;
	}
}
