/*
 * STAND-IN for com.amap.api.services.core.SuggestionCity of the AMap search SDK
 * (com.amap.api:search), which only works against AMap's servers. Only the members the app calls.
 */
package com.amap.api.services.core;

/** A city that has matches for a keyword the searched city has none for. */
public class SuggestionCity {
	private final String cityName, cityCode, adCode;

	public SuggestionCity(String cityName, String cityCode, String adCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
