/*
 * Builds ContactInfo entries from JSON, either one object at a time or a whole named array into a
 * CoverList.
 */
package com.qk.right.module.contact;

import com.qk.right.info.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CoverList;

public class ContactInfo extends UserInfo {
	public boolean			isInvited;

	public static CoverList<ContactInfo> getContactList(JSONObject response, String name) {
		CoverList<ContactInfo> cList = new CoverList<ContactInfo>();
		// A missing or non-array field yields an empty list, and elements that aren't objects are
		// skipped.
		JSONArray array = response.optJSONArray(name);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					cList.add(new ContactInfo(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return cList;
	}

	public boolean getInfo(JSONObject dataJson) {
		getBaseInfo(dataJson);
		// Valid only when both uid and tms are positive.
		return uid > 0 && tms > 0;
	}

	public ContactInfo() {
	}

	public ContactInfo(JSONObject infoJson) {
		getBaseInfo(infoJson);
	}
}
