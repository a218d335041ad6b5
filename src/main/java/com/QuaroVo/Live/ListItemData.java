/*
 * Wraps one JSON object from the server's resourceList and reads its fields by the key constants
 * below. Both getters print and swallow any JSONException, so a missing key yields null from
 * getString and -1 from getInt.
 */
package com.QuaroVo.Live;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemData {
	public final String DOWN_URL       = "downUrl";
	public final String UPLOAD_TIME    = "dt";
	public final String ICON_URL       = "iconUrl";
	public final String INTRO          = "intro";
	public final String PACKNAME       = "packName";
	public final String RESOURCE_ID    = "resourceId";
	public final String RESOURCE_NAME  = "resourceName";
	public final String RESOURCE_TYPE  = "resourceType";
	public final String SIZE           = "size";
	public final String SORT           = "sort";
	public final String TYPE_ID        = "typeId";
	
	private JSONObject mItemData = null;
	
	public ListItemData(JSONObject itemData){
		mItemData = itemData;
	}
	
	public String getString(String key){
		String str = null;
		try {
			str = mItemData.getString(key);
		} catch (JSONException je) {
			System.out.print(je);
		}
		return str;
	}
	
	public int getInt(String key) {
		int number = -1;
		try {
			// org.json getInt also accepts numeric strings, so a resourceId sent as "12" reads as
			// 12.
			number = mItemData.getInt(key);
		} catch (JSONException je) {
			System.out.print(je);
		}
		return number;
	}
}
