/*
 * Only key strings for a city's index, province id, city id and name; there are no fields or
 * methods.
 */
package com.brinofen.mwuaah.beans;

public class TCityInfo {
	/**
	 * 城市编码表
	 */
	public final static String IDX = "_id";
	public final static String PROVINCEID = "provinceid";
	public final static String CITYID = "cityid";
	public final static String CITYNAME = "cityname";
}
