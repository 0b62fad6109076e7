/*
 * Turns a response into a list of province objects, one per JSON array element, and throws
 * WeiboException when parsing fails. Because init is empty, the objects keep no data from the
 * JSON; only the key constants carry information.
 */
package com.brinofen.mwuaah.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zendetec.WeiboException;
import zendetec.WeiboResponse;
import zendetec.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份表
 * 
 */
public class TProvinceInfo extends WeiboResponse implements Serializable {
	public final static String IDX = "_id";
	public final static String PROVINCEID = "provinceid";
	public final static String PROVINCENAME = "provincename";

	TProvinceInfo(JSONObject json) throws WeiboException {
		init(json);
	}

	public void init(JSONObject json) {
	}

	public static List<TProvinceInfo> constructStatuses(Response res)
			throws WeiboException {
		try {
			JSONArray list = res.asJSONArray();
			int size = list.length();
			List<TProvinceInfo> provinces = new ArrayList<TProvinceInfo>(size);
			for (int i = 0; i < size; i++) {
				// An empty array yields an empty list; getJSONObject throws JSONException for an
				// element that is not an object, and the catch below wraps it in WeiboException.
				provinces.add(new TProvinceInfo(list.getJSONObject(i)));
			}
			return provinces;
		} catch (JSONException jsone) {
			throw new WeiboException(jsone);
		} catch (WeiboException te) {
			throw te;
		}
	}

	public TProvinceInfo(Response res) throws WeiboException {
		// The parsed object is not kept, so this instance holds no state from the response.
		res.asJSONObject();
	}
}
