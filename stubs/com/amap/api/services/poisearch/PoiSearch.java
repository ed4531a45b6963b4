/*
 * STAND-IN for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK
 * (com.amap.api:search), which only works against AMap's servers with a key. This stand-in
 * searches the small place list pois.txt next to it (on the class path) instead. Only the members
 * the app calls.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyword search: a place matches when its title or address contains the keyword. With a city in
 * the query only that city's places are given; when it has none but other cities have some,
 * those cities come back as suggestions. Answers on the main thread with code 1000, or 1900 when
 * the list can't be read.
 */
public class PoiSearch {

	/** The search's answer. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** What to search for: keyword, type (ignored), city, and the page wanted (from 0). */
	public static class Query {
		private final String query, city;
		private int pageSize = 20, pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city == null ? "" : city.trim().replace("市", "");
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** The stand-in always keeps to the query's city. */
		public void setCityLimit(boolean limit) {
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the bundled list on its own thread instead of querying AMap's servers. Any read or
	 * parse failure, including a missing list, gives code 1900 with a null result.
	 */
	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		new Thread() {
			@Override
			public void run() {
				PoiResult result = null;
				int code = 1000;
				try {
					result = search();
				} catch (Exception e) {
					code = 1900;
				}
				final PoiResult r = result;
				final int c = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (l != null) {
							l.onPoiSearched(r, c);
						}
					}
				});
			}
		}.start();
	}

	private PoiResult search() throws Exception {
		String keyword = query.query == null ? "" : query.query.trim();
		ArrayList<PoiItem> inCity = new ArrayList<PoiItem>();
		Map<String, String[]> otherCities = new LinkedHashMap<String, String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				PoiSearch.class.getResourceAsStream("pois.txt"), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 10 || !(f[1].contains(keyword) || f[2].contains(keyword))) {
				continue;
			}
			if (query.city.length() > 0 && !query.city.equals(f[4].replace("市", ""))) {
				otherCities.put(f[4], new String[] { f[8], f[9] });
				continue;
			}
			PoiItem item = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7])), f[1], f[2]);
			item.setProvinceName(f[3]);
			item.setCityName(f[4]);
			item.setAdName(f[5]);
			inCity.add(item);
		}
		reader.close();
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (inCity.isEmpty()) {
			for (Map.Entry<String, String[]> e : otherCities.entrySet()) {
				suggestions.add(new SuggestionCity(e.getKey(), e.getValue()[0], e.getValue()[1]));
			}
		}
		int from = Math.min(inCity.size(), query.pageNum * query.pageSize);
		int to = Math.min(inCity.size(), from + query.pageSize);
		return new PoiResult(query, new ArrayList<PoiItem>(inCity.subList(from, to)), suggestions);
	}
}
