/*
 * Lets the user pick a place and return it to the calling screen. At start, and whenever the
 * search box is emptied, the list shows earlier picks read from the SQLite table "poiaddress".
 * Typing runs an asynchronous POI keyword search, and its results replace the history in the same
 * ListView. Tapping a history row or a search result puts the place's details in the result intent
 * with code 123 and finishes, and search picks are also saved to history through LocalDB. The
 * field query marks the search currently wanted, so replies to older or abandoned searches are
 * ignored.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.beibeistudent.adapter.LocalPoiAddressAdapter;
import com.example.beibeistudent.adapter.PoiAddressAdapter;
import com.example.beibeistudent.entity.LocalPoitem;
import com.example.beibeistudent.util.LocalDB;
import com.example.beibeistudent.util.MyDatabaseHelper;
import com.example.beibeistudent.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchResultActivity extends Activity implements
		PoiSearch.OnPoiSearchListener{
	/**
	 * city starts as the "city" intent extra and is the city each search is sent with; a tap
	 * overwrites it with the chosen place's city just before the activity finishes.
	 */
	private String keyWord, city;
	private String provice;
	private String district;
	private Double latitude1;
	private Double longitude1;
	private String address;
	private ListView listView;
	private PoiAddressAdapter adapter;
	private LocalPoiAddressAdapter localAdapter;
	/**
	 * History rows behind localAdapter; the history click listener looks rows up here by list
	 * position.
	 */
	private List<LocalPoitem> list;
	private ProgressBar progressBar;
	private ImageView backImageView, clearImageView;
	private EditText searchTextView;
	private int currentPage = 0;
	private PoiResult poiResult;
	/**
	 * The request sent last; onPoiSearched shows a reply only if its query equals this one, and
	 * clearing the text sets it to null so any reply still on its way is dropped.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * Current page of search results; the search-result click listener indexes it by position.
	 */
	private List<PoiItem> poiItems;// poi数据
	private LinearLayout clearLayout;
	private LocalDB localDB;
	private MyDatabaseHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch_result);
		city = getIntent().getStringExtra("city");
		localDB=LocalDB.getInstance(this);
		// Delete and Query work on this helper's "poiaddress" table directly, while saving goes
		// through LocalDB.
		helper=new MyDatabaseHelper(this, "TUTOR", 1);
		// init ends by loading history, so the screen opens with past picks before anything is
		// typed.
		init();
		  
	}

	/**
	 * 初始化控制
	 */
	private void init() {
		backImageView = (ImageView) findViewById(R.id.poi_back);
		clearImageView = (ImageView) findViewById(R.id.poi_clear);
		searchTextView = (EditText) findViewById(R.id.poikeyWord);
		listView = (ListView) findViewById(R.id.poi_result_listview);
		clearLayout=(LinearLayout)findViewById(R.id.clearLayout);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete returns the number of rows removed, and the list is reloaded only if at
				// least one went; the reload then finds no rows and hides this clear bar.
				int result=Delete();
				if (result>0) {
					Query();
				}
				
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.poi_ProgressBar);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher's afterTextChanged, which is what switches
				// the list back to history.
				searchTextView.setText("");
				clearImageView.setVisibility(View.GONE);
			}
		});
		MyTextWatcher mTextWatcher = new MyTextWatcher();
		searchTextView.addTextChangedListener(mTextWatcher);
		Query();
	}

	/**
	 * 执行查询
	 */
	public void searchButton() {
		// Reached from the watcher on every non-empty edit, so each keystroke starts a new search;
		// typing "ab" sends "a" and then "ab", and only the reply to the "ab" query is shown.
		keyWord = searchTextView.getText().toString();
		clearImageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		doSearchQuery();
	}

	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery() {
		// Each search restarts at page 0 with up to 20 items, and no later page is requested
		// anywhere here.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", city);// 参数依次为查询关键字、POI类型、查询城市
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		// With the city limit off, results are not restricted to the given city.
		query.setCityLimit(false);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		// The reply arrives through onPoiSearched with this activity as listener.
		poiSearch.searchPOIAsyn();// 异步poi查询
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int rcode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Only code 1000 counts as success; any other code is passed to ToastUtil.showerror.
		if (rcode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply for an older query, or any reply after query was nulled, fails this
				// check and changes nothing on screen.
				if (result.getQuery().equals(query)) {// 是否是当前的查询
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					 // Replaces the history adapter; the click listener is set again so a position
					 // now indexes poiItems rather than list.
					 adapter=new PoiAddressAdapter(this, poiItems);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							provice= poiItems.get(position)
									.getProvinceName();
							
							city = poiItems.get(position).getCityName();
							district=poiItems.get(position).getAdName();
							address=poiItems.get(position).getSnippet();
							latitude1=poiItems.get(position).getLatLonPoint().getLatitude();
						    longitude1=poiItems.get(position).getLatLonPoint().getLongitude();
						    
						    // Stored before returning, so this place shows up in history the next
						    // time the screen opens.
						    saveAddressToLocal(poiItems.get(position));
							Intent intent=new Intent(PoiSearchResultActivity.this,MyAdressActivity.class);
							intent.putExtra("id",poiItems.get(position).getPoiId());
							intent.putExtra("title", poiItems.get(position).getTitle());
							intent.putExtra("provice", provice);
							intent.putExtra("city", city);
							intent.putExtra("district", district);
							intent.putExtra("address", address);
							intent.putExtra("latitude1", latitude1);
							intent.putExtra("longitude1", longitude1);
							// Code 123 with the extras above is how the caller receives the chosen
							// place.
							setResult(123, intent);
							finish();
							
						}
						
					});
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键词相关的建议城市
					progressBar.setVisibility(View.GONE);
					clearImageView.setVisibility(View.VISIBLE);
					// Suggested cities are shown only when the reply includes at least one.
					if (suggestionCities != null && suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					}
				}
			} else {
				// Reached when code 1000 comes with a null result or a result without a query.
				progressBar.setVisibility(View.GONE);
				ToastUtil.show(PoiSearchResultActivity.this, R.string.no_result);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			ToastUtil.showerror(PoiSearchResultActivity.this, rcode);
		}
	}
	/**
	 * Copies the fields the history list needs, including coordinates, into a LocalPoitem for
	 * LocalDB.
	 */
	private void saveAddressToLocal(PoiItem poitem) {
		LocalPoitem local=new LocalPoitem();
		local.setId(poitem.getPoiId());
		local.setProvice( poitem.getProvinceName());
		local.setCity( poitem.getCityName());
		local.setDistrict(poitem.getAdName());
		local.setTitle(poitem.getTitle());
		local.setLatitude(poitem.getLatLonPoint().getLatitude());
		local.setLongitude(poitem.getLatLonPoint().getLongitude());
		local.setSnippet(poitem.getSnippet());
		localDB.saveAddressHistory(local);
	}
	public int Delete() {
		SQLiteDatabase db=helper.getReadableDatabase();
		// A null where clause removes every row, and the returned count is the number removed.
		int result=db.delete("poiaddress", null, null);
		return result;
		
	}
	/**
	 * 显示建议城市列表
	 * 
	 * @param cities
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one toast text with a line per suggested city giving its name and two codes.
		String information = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			information += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		ToastUtil.show(PoiSearchResultActivity.this, information);

	}
	private void Query() {
		// A new list on every call; the click listener below reads this list, not an older one.
		list=new ArrayList<LocalPoitem>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("poiaddress", new String[]{"aid,latitude,longitude,title,snippet,city,district,provice"},null,null,null,null,null);
		while (cursor.moveToNext()) {
			LocalPoitem local=new LocalPoitem();
			local.setId(cursor.getString(cursor.getColumnIndex("aid")));
			local.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			local.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			local.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			local.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
			local.setCity(cursor.getString(cursor.getColumnIndex("city")));
			local.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			local.setProvice(cursor.getString(cursor.getColumnIndex("provice")));
			list.add(local);
		}
		cursor.close();
		localAdapter=new LocalPoiAddressAdapter(this,list);
		listView.setAdapter(localAdapter);
		// The clear bar is shown only when there is at least one history row.
		if (list.size()>0) {
			clearLayout.setVisibility(View.VISIBLE);
		}
		else {
			clearLayout.setVisibility(View.GONE);
		}
		 // Sends the same extras and result code as a search pick, but does not save again since
		 // the row is already history.
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				provice= list.get(position)
						.getProvice();
				
				city = list.get(position).getCity();
				district=list.get(position).getDistrict();
				address=list.get(position).getSnippet();
				latitude1=list.get(position).getLatitude();
				longitude1=list.get(position).getLongitude();
				Intent intent=new Intent(PoiSearchResultActivity.this,MyAdressActivity.class);
				intent.putExtra("id",list.get(position).getId());
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("provice", provice);
				intent.putExtra("city", city);
				intent.putExtra("district", district);
				intent.putExtra("address", address);
				intent.putExtra("latitude1", latitude1);
				intent.putExtra("longitude1", longitude1);
				setResult(123, intent);
				finish();
					
				}
				
			});
	}


	/**
	 * 输入提示的监听
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text, including after the clear button, switches back to history instead of
			// searching with an empty keyword. A search still under way is forgotten, so its late
			// reply does not replace the history.
			if (TextUtils.isEmpty(s)) {
				query = null;
				progressBar.setVisibility(View.GONE);
				Query();
			}
			else {
				// The clear icon stays visible while there is text to clear.
				clearImageView.setVisibility(View.VISIBLE);
				searchButton();
			}
		}

	}
}
