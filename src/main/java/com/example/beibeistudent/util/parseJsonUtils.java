/*
 * Static parsers that turn server response text into HashMaps or lists of string maps for the
 * caller. Every public parser except Notification reads an envelope whose "result" object carries
 * "flag" and "msg", with the payload under "data"; a flag of "0" is success. Outcome is reported
 * through map keys, usually "0" or "-1" (some methods use the flag text itself as the key), never
 * by throwing. A JSONException is caught and printed, and whatever was built by then is returned.
 * The refbook parsers pass "result" through getMsgMap and put that message map at index 0 of their
 * list, and getSpecifiedTeacherCourse builds on getMyMessageCourseData.
 */
package com.example.beibeistudent.util;

import android.text.TextUtils;

import com.example.beibeistudent.entity.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parseJsonUtils {
	// 登录
	public static Map<String, String> Login(String str) {
		// Flag "0" gives "0"→msg plus the user fields copied from "data". Flag "-1" gives only
		// "-1"→msg. Any other flag leaves the map empty, so callers test containsKey("0") or
		// containsKey("-1").
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			// getString throws when flag is absent, and a missing "result" has already thrown
			// above; either way the catch below returns an empty map.
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {
				String msg = jsonObject2.getString("msg");

				// The "0" entry is written before "data" is parsed. If data is missing or not an
				// object, the caller gets "0"→msg with no user fields.
				map.put("0", msg);

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				// optString yields "" for an absent field, so once data parses every listed key
				// exists; a response lacking "points" gives points→"".
				map.put("balance", data.optString("balance"));
				map.put("headPicture", data.optString("headPicture"));
				map.put("payPd", data.optString("payPd"));
				map.put("userid", data.optString("userid"));
				map.put("userName", data.optString("userName"));
				map.put("account", data.optString("account"));
				map.put("code", data.optString("code"));
				map.put("points", data.optString("points"));
				map.put("orderStatus", data.optString("orderStatus"));
				map.put("url", data.optString("url"));
				map.put("orderId", data.optString("orderId"));
			} else if (flag.equals("-1")) {
				String msg = jsonObject2.getString("msg");
				map.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	public static Map<String, String> QueryPhone(String str) {
		// Unlike Login, any flag other than "0" (for example "1") is reported under "-1". msg is
		// read before the branch, so a result without msg ends in the catch even on success.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);
			// optString("result") gives "" when the key is missing, and the JSONObject constructor
			// rejects that text, so this still lands in the catch.
			JSONObject objRecord = new JSONObject(obj.optString("result"));

			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");
			if (flag.equals("0")) {
				map.put("0", msg);
				JSONObject data = new JSONObject(obj.optString("data"));
				map.put("status", data.optString("status"));
				map.put("balance", data.optString("balance"));
				map.put("picture", data.optString("picture"));
				map.put("url", data.optString("url"));
				map.put("orderid", data.optString("orderid"));
				map.put("payMoney", data.optString("payMoney"));
			} else {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 获取分享内容
	public static Map<String, String> getShareContent(String str) {
		// Same shape as QueryPhone. Success yields "0"→msg plus picture, description and url taken
		// from the "data" object.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);
			JSONObject objRecord = new JSONObject(obj.optString("result"));

			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				map.put("0", msg);

				JSONObject data = new JSONObject(obj.optString("data"));
				map.put("picture", data.optString("picture"));
				map.put("description", data.optString("description"));
				map.put("url", data.optString("url"));

			} else {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 查询价格
	public static Map<String, String> QuerySubjectPrice(String str) {
		// A result without flag or msg does not throw here, because optString is used for both.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);
			JSONObject objRecord = new JSONObject(obj.optString("result"));

			// A missing flag becomes "", which falls to the else branch and yields "-1"→"" (msg is
			// also "").
			String flag = objRecord.optString("flag");
			String msg = objRecord.optString("msg");

			if (flag.equals("0")) {
				map.put("0", msg);
				// price is the whole "data" value as text, not a field inside it; a numeric data
				// such as 12.5 is stored as "12.5".
				map.put("price", obj.optString("data"));
			} else {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	// 注册
	public static Map<String, String> Register(String str) {
		// Only the outcome message is returned, and any flag other than "0" is filed under "-1".
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");
			String msg = jsonObject2.getString("msg");

			if (flag.equals("0")) {
				map.put("0", msg);

			} else {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 详细用户信息
	public static Map<String, String> DetailUser(String str) {
		// Mirrors Login: "0"→msg plus profile fields, "-1"→msg, and an empty map for any other
		// flag.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");
			if (flag.equals("0")) {
				String msg = jsonObject2.getString("msg");
				map.put("0", msg);

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				map.put("birthday", data.optString("birthday"));
				map.put("phone", data.optString("phone"));
				map.put("sex", data.optString("sex"));
				map.put("headPicture", data.optString("headPicture"));
				map.put("star", data.optString("star"));
				map.put("userid", data.optString("userid"));
				map.put("url", data.optString("url"));
				map.put("creator", data.optString("creator"));
				map.put("id", data.optString("id"));
				map.put("createtime", data.optString("createtime"));
				map.put("username", data.optString("username"));
				map.put("field2", data.optString("field2"));
				map.put("email", data.optString("email"));
				map.put("field1", data.optString("field1"));

			} else if (flag.equals("-1")) {
				String msg = jsonObject2.getString("msg");
				map.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 获取默认的详细地址
	public static Map<String, String> getMyDetailAddress(String str) {
		// Here the values under "0" and "-1" are the flag text, not msg. Success gives "0"→"0",
		// and flag "2" gives "-1"→"2"; msg is never read.
		Map<String, String> map = new HashMap<String, String>();

		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.optString("result"));
			String flag = objRecord.getString("flag");
			if (flag.equals("0")) {

				map.put("0", flag);

				JSONObject data = new JSONObject(obj.optString("data"));
				// Keys are copied under the exact JSON names, so callers must look up the same
				// spellings, such as "provice" and "filed2".
				map.put("id", data.optString("id"));
				map.put("filed2", data.optString("filed2"));
				map.put("filed3", data.optString("filed3"));
				map.put("phoneNum", data.optString("phoneNum"));
				map.put("sex", data.optString("sex"));
				map.put("provice", data.optString("provice"));
				map.put("address", data.optString("address"));
				map.put("name", data.optString("name"));
				map.put("field1", data.optString("field1"));
				map.put("district", data.optString("district"));
				map.put("city", data.optString("city"));
				map.put("userid", data.optString("userid"));

			} else {
				map.put("-1", flag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 获取详细地址列表
	public static List<Map<String, String>> getMyAddress(String str) {
		// On success there is one map per element of the "data" array, and these maps carry no "0"
		// key. On failure the list holds a single map keyed by the flag itself, for example {"-1":
		// msg}. An empty array or any JSONException gives an empty list.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {
				// Here "data" must itself be a JSON array, not an object wrapping a "list" as in
				// getMyCoupons.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jsonObject3.optString("id"));
					map.put("filed3", jsonObject3.optString("filed3"));
					map.put("filed2", jsonObject3.optString("filed2"));
					map.put("phoneNum", jsonObject3.optString("phoneNum"));
					map.put("sex", jsonObject3.optString("sex"));
					map.put("provice", jsonObject3.optString("provice"));
					map.put("address", jsonObject3.optString("address"));
					map.put("name", jsonObject3.optString("name"));
					map.put("userid", jsonObject3.optString("userid"));
					map.put("field1", jsonObject3.optString("field1"));
					map.put("district", jsonObject3.optString("district"));
					map.put("city", jsonObject3.optString("city"));

					listItem.add(map);
				}
			} else {
				// msg is read only on this branch. A failure response without msg throws, and the
				// caller gets an empty list.
				String msg = jsonObject2.getString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获取所有的优惠券的列表
	public static List<Map<String, String>> getMyCoupons(String str) {
		// Every success map carries "0"→"0" beside the coupon fields. Callers can therefore tell a
		// coupon entry from the failure map, which is keyed by the flag value.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				// Coupons are nested at data.list. getJSONArray throws when list is absent or not
				// an array, which leaves the list empty.
				JSONArray jsonArray = data.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("0", flag);
					map.put("getWay", jsonObject3.optString("getWay"));
					map.put("picture", jsonObject3.optString("picture"));
					map.put("id", jsonObject3.optString("id"));
					map.put("createTime", jsonObject3.optString("createTime"));
					map.put("getTime", jsonObject3.optString("getTime"));
					map.put("useType", jsonObject3.optString("useType"));
					map.put("status", jsonObject3.optString("status"));
					map.put("userId", jsonObject3.optString("userId"));
					map.put("money", jsonObject3.optString("money"));
					map.put("code", jsonObject3.optString("code"));
					map.put("endTime", jsonObject3.optString("endTime"));
					map.put("useTime", jsonObject3.optString("useTime"));
					map.put("creator", jsonObject3.optString("creator"));

					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.getString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获取所有的头条新闻
	public static List<Map<String, String>> getTopNews(String str) {
		// Same layout as getMyCoupons, with the news items read from data.list.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = data.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();

					map.put("0", flag);
					map.put("field1", jsonObject3.optString("field1"));
					// Both "createtime" and "createTime" are copied as separate keys; whichever
					// one the item lacks comes back as "".
					map.put("createtime", jsonObject3.optString("createtime"));
					map.put("top", jsonObject3.optString("top"));
					map.put("createTime", jsonObject3.optString("createTime"));
					map.put("pictureUrl", jsonObject3.optString("pictureUrl"));
					map.put("listPictureUrl",
							jsonObject3.optString("listPictureUrl"));
					map.put("id", jsonObject3.optString("id"));
					map.put("field3", jsonObject3.optString("field3"));
					map.put("title", jsonObject3.optString("title"));
					map.put("field2", jsonObject3.optString("field2"));
					map.put("content", jsonObject3.optString("content"));

					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.getString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获取所有的老师的集合
	public static List<Map<String, String>> getAllTeacher(String str) {
		// Teachers are read from data.list. On failure, msg comes from optString, so a missing msg
		// gives {flag: ""} rather than an empty list.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = data.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();

					map.put("0", flag);
					map.put("birthday", jsonObject3.optString("birthday"));
					map.put("university", jsonObject3.optString("university"));
					map.put("subject", jsonObject3.optString("subject"));
					map.put("idnumber", jsonObject3.optString("idnumber"));
					map.put("type", jsonObject3.optString("type"));
					map.put("userid", jsonObject3.optString("userid"));
					map.put("prize", jsonObject3.optString("prize"));
					map.put("studentId", jsonObject3.optString("studentId"));
					map.put("major", jsonObject3.optString("major"));
					map.put("school", jsonObject3.optString("school"));
					map.put("id", jsonObject3.optString("id"));
					map.put("email", jsonObject3.optString("email"));
					map.put("introduction", jsonObject3.optString("introduction"));
					map.put("resume", jsonObject3.optString("resume"));
					map.put("createtime", jsonObject3.optString("createtime"));
					map.put("creator", jsonObject3.optString("creator"));
					map.put("star", jsonObject3.optString("star"));
					map.put("teacherName", jsonObject3.optString("teacherName"));
					map.put("sex", jsonObject3.optString("sex"));
					map.put("spread", jsonObject3.optString("spread"));
					map.put("headPicture", jsonObject3.optString("headPicture"));
					map.put("field1", jsonObject3.optString("field1"));
					map.put("phone", jsonObject3.optString("phone"));
					map.put("field2", jsonObject3.optString("field2"));
					map.put("age", jsonObject3.optString("age"));

					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.optString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获取老师的详细信息
	public static Map<String, String> getTeacherDetail(String str) {
		// Reads one teacher from the "data" object. The fields match getAllTeacher plus "account".
		// Failure is keyed by the flag value, with msg from optString.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);
			JSONObject objRecord = new JSONObject(obj.optString("result"));

			String flag = objRecord.getString("flag");
			if (flag.equals("0")) {
				JSONObject data = new JSONObject(obj.optString("data"));
				// "0" is written only after data parses, so an unreadable data leaves the map
				// empty, unlike Login.
				map.put("0", flag);
				if (data != null) {
					map.put("birthday", data.optString("birthday"));
					map.put("university", data.optString("university"));
					map.put("subject", data.optString("subject"));
					map.put("idnumber", data.optString("idnumber"));
					map.put("type", data.optString("type"));
					map.put("userid", data.optString("userid"));
					map.put("prize", data.optString("prize"));
					map.put("studentId", data.optString("studentId"));
					map.put("major", data.optString("major"));
					map.put("school", data.optString("school"));
					map.put("id", data.optString("id"));
					map.put("email", data.optString("email"));
					map.put("introduction",data.optString("introduction"));
					map.put("resume", data.optString("resume"));
					map.put("createtime", data.optString("createtime"));
					map.put("creator", data.optString("creator"));
					map.put("star", data.optString("star"));
					map.put("teacherName", data.optString("teacherName"));
					map.put("sex", data.optString("sex"));
					map.put("spread", data.optString("spread"));
					map.put("headPicture", data.optString("headPicture"));
					map.put("field1", data.optString("field1"));
					map.put("phone", data.optString("phone"));
					map.put("field2", data.optString("field2"));
					map.put("age", data.optString("age"));
					map.put("account", data.optString("account"));
				}
			} else {
				map.put(flag, objRecord.optString("msg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 获取老师的评论
	public static List<Map<String, String>> getComment(String str) {
		// Comments are read straight from a "data" array, and each entry map lacks a "0" key.
		// Failure gives a single map keyed by flag.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("score", jsonObject3.optString("score"));
					map.put("creator", jsonObject3.optString("creator"));
					map.put("orderId", jsonObject3.optString("orderId"));
					map.put("id", jsonObject3.optString("id"));
					map.put("createTime", jsonObject3.optString("createTime"));
					map.put("serviceId", jsonObject3.optString("serviceId"));
					map.put("type", jsonObject3.optString("type"));
					map.put("userId", jsonObject3.optString("userId"));
					map.put("content", jsonObject3.optString("content"));

					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.getString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 得到所有的学校的列表
	public static Map<String, List<School>> getSchoolName(String str) {

		// The result holds at most one key, "0", mapped to the list of School objects. Any other
		// flag returns an empty map.
		Map<String, List<School>> map = new HashMap<String, List<School>>();
		List<School> list = new ArrayList<School>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			if (flag.equals("0")) {
				JSONArray jsonArray = new JSONArray(obj.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					School school = new School();
					// getString is used, so a missing place, properties or name on any element
					// throws. The list is stored only after the loop, so one bad element yields an
					// empty map and discards schools already read.
					school.setPlace(jsonObject.getString("place"));
					school.setProperties(jsonObject.getString("properties"));
					school.setSchoolName(jsonObject.getString("name"));

					list.add(school);
				}
				map.put("0", list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	// 得到所有订单的集合
	public static List<Map<String, String>> getAllOrder(String str) {
		// Orders are read from a "data" array. Each order map carries "0"→"0", and failure gives
		// {flag: msg} with msg from optString.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					
					map.put("0", flag);
					map.put("sex", jsonObject3.optString("sex"));
					map.put("paidTime", jsonObject3.optString("paidTime"));
					map.put("location", jsonObject3.optString("location"));
					map.put("subject", jsonObject3.optString("subject"));
					map.put("userid", jsonObject3.optString("userid"));
					map.put("teacherid", jsonObject3.optString("teacherid"));
					map.put("endTime", jsonObject3.optString("endTime"));
					map.put("type", jsonObject3.optString("type"));
					map.put("teacherName", jsonObject3.optString("teacherName"));
					map.put("people", jsonObject3.optString("people"));
					map.put("creator", jsonObject3.optString("creator"));
					map.put("createtime", jsonObject3.optString("createtime"));
					map.put("startTime", jsonObject3.optString("startTime"));
					map.put("id", jsonObject3.optString("id"));
					map.put("field2", jsonObject3.optString("field2"));
					map.put("predictEndTime",
							jsonObject3.optString("predictEndTime"));
					map.put("waitPay", jsonObject3.optString("waitPay"));
					map.put("userName", jsonObject3.optString("userName"));
					map.put("grade", jsonObject3.optString("grade"));
					map.put("longitude", jsonObject3.optString("longitude"));
					map.put("field1", jsonObject3.optString("field1"));
					map.put("university", jsonObject3.optString("university"));
					map.put("status", jsonObject3.optString("status"));
					map.put("couponMoney",jsonObject3.optString("couponMoney"));
					map.put("payid", jsonObject3.optString("payid"));
					map.put("payMoney", jsonObject3.optString("payMoney"));
					map.put("duration", jsonObject3.optString("duration"));
					map.put("address", jsonObject3.optString("address"));
					map.put("additional", jsonObject3.optString("additional"));
					map.put("predictStartTime",
							jsonObject3.optString("predictStartTime"));
					map.put("couponid", jsonObject3.optString("couponid"));
					map.put("account", jsonObject3.optString("account"));
					map.put("orderid", jsonObject3.optString("orderid"));
					map.put("latitude", jsonObject3.optString("latitude"));
					map.put("channel", jsonObject3.optString("channel"));
					map.put("totalMoney", jsonObject3.optString("totalMoney"));
					map.put("teacherMoney",
							jsonObject3.optString("teacherMoney"));
					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.optString("msg");
				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获得Home的最新订单的状态
	public static boolean getNewOrder(String str) {
		// Returns true only when flag is "0" and "data" is a non-empty array. data [] gives false,
		// and unparseable input also gives false because bool keeps its initial value.
		boolean bool = false;
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));
			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				if (jsonArray.length() == 0) {
					bool = false;
				} else {
					bool = true;
				}
			} else {
				bool = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}

	// 获取一个订单的详情
	public static Map<String, String> getOrderDetail(String str) {
		// Copies the same fields as one element of getAllOrder, but from a single "data" object.
		// "0" is written only after data parses.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));

			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {
				JSONObject jsonObject3 = new JSONObject(
						jsonObject.getString("data"));
				map.put("0", flag);
				map.put("sex", jsonObject3.optString("sex"));
				map.put("paidTime", jsonObject3.optString("paidTime"));
				map.put("location", jsonObject3.optString("location"));
				map.put("subject", jsonObject3.optString("subject"));
				map.put("userid", jsonObject3.optString("userid"));
				map.put("teacherid", jsonObject3.optString("teacherid"));
				map.put("endTime", jsonObject3.optString("endTime"));
				map.put("type", jsonObject3.optString("type"));
				map.put("teacherName", jsonObject3.optString("teacherName"));
				map.put("people", jsonObject3.optString("people"));
				map.put("creator", jsonObject3.optString("creator"));
				map.put("createtime", jsonObject3.optString("createtime"));
				map.put("startTime", jsonObject3.optString("startTime"));
				map.put("id", jsonObject3.optString("id"));
				map.put("field2", jsonObject3.optString("field2"));
				map.put("predictEndTime",
						jsonObject3.optString("predictEndTime"));
				map.put("waitPay", jsonObject3.optString("waitPay"));
				map.put("userName", jsonObject3.optString("userName"));
				map.put("grade", jsonObject3.optString("grade"));
				map.put("longitude", jsonObject3.optString("longitude"));
				map.put("field1", jsonObject3.optString("field1"));
				map.put("university", jsonObject3.optString("university"));
				map.put("status", jsonObject3.optString("status"));

				map.put("couponMoney", jsonObject3.optString("couponMoney"));
				map.put("payid", jsonObject3.optString("payid"));
				map.put("payMoney", jsonObject3.optString("payMoney"));
				map.put("duration", jsonObject3.optString("duration"));
				map.put("address", jsonObject3.optString("address"));
				map.put("additional", jsonObject3.optString("additional"));
				map.put("predictStartTime",
						jsonObject3.optString("predictStartTime"));
				map.put("couponid", jsonObject3.optString("couponid"));
				map.put("account", jsonObject3.optString("account"));
				map.put("orderid", jsonObject3.optString("orderid"));
				map.put("latitude", jsonObject3.optString("latitude"));
				map.put("channel", jsonObject3.optString("channel"));
				map.put("totalMoney", jsonObject3.optString("totalMoney"));
				map.put("teacherMoney", jsonObject3.optString("teacherMoney"));
			} else {
				String msg = jsonObject2.optString("msg");

				map.put(flag, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 得到申请老师的所有的集合
	public static List<Map<String, String>> getAllApplyTeacher(String str) {
		// Applications are read from data.list, and each entry carries "0"→"0". Failure gives
		// {flag: msg}.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("result"));

			String flag = jsonObject2.getString("flag");

			if (flag.equals("0")) {

				JSONObject data = new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = data.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("0", flag);
					map.put("cancelReason", jsonObject3.optString("cancelReason"));
					map.put("cancelTime", jsonObject3.optString("cancelTime"));
					map.put("contact", jsonObject3.optString("contact"));
					map.put("content", jsonObject3.optString("content"));
					map.put("creator", jsonObject3.optString("creator"));
					map.put("createTime", jsonObject3.optString("createTime"));
					map.put("endTime", jsonObject3.optString("endTime"));
					map.put("id", jsonObject3.optString("id"));
					map.put("orderId", jsonObject3.optString("orderId"));
					map.put("phone", jsonObject3.optString("phone"));
					map.put("push", jsonObject3.optString("push"));
					map.put("serviceId", jsonObject3.optString("serviceId"));
					map.put("startTime", jsonObject3.optString("startTime"));
					map.put("status", jsonObject3.optString("status"));
					map.put("userId", jsonObject3.optString("userId"));

					listItem.add(map);
				}
			} else {
				String msg = jsonObject2.optString("msg");

				Map<String, String> map = new HashMap<String, String>();
				map.put(flag, msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	// 获取微信的请求参数
	public static Map<String, String> getWXPayInfo(String str) {
		// Lowercase JSON names are copied under camelCase keys: partnerid→partnerId,
		// prepayid→prepayId, noncestr→nonceStr, timestamp→timeStamp. getString makes each of these
		// fields required.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONObject data = new JSONObject(obj.getString("data"));

				map.put("partnerId", data.getString("partnerid"));
				map.put("prepayId", data.getString("prepayid"));
				map.put("nonceStr", data.getString("noncestr"));
				map.put("sign", data.getString("sign"));
				map.put("timeStamp", data.getString("timestamp"));
				// "0" is written last, so it is present only when all five parameters were read. A
				// non-empty map without "0" means a field was missing.
				map.put("0", msg);
			} else if (flag.equals("-1")) {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	// 解析推送通知
	public static Map<String, Object> Notification(String str) {

		// Reads a flat payload without the result/data envelope; both "type" and "orderid" are
		// required. Values are Strings even though the map is typed Object.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(str);
			String type = obj.getString("type");
			String orderId = obj.getString("orderid");

			// These puts come after both reads, so on failure the map holds only "-1"→"失败" and no
			// type or orderid.
			map.put("0", "成功");
			map.put("type", type);
			map.put("orderid", orderId);

		} catch (JSONException e) {
			e.printStackTrace();
			map.put("-1", "失败");
		}

		return map;
	}

	// 获取充值历史记录
	public static List<Map<String, Object>> getMyChargeHistory(String str) {
		// Each record map also carries "0"→msg. Failure gives the single map {"-1": msg}. Other
		// flags, and an empty data array, give an empty list.
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONArray jsonArray = new JSONArray(obj.optString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("amount", jsonObject.optString("amount"));
					map.put("account", jsonObject.optString("account"));
					map.put("createTime", jsonObject.optString("createTime"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("id", jsonObject.optString("id"));
					map.put("status", jsonObject.optString("status"));
					map.put("userId", jsonObject.optString("userId"));
					map.put("name", jsonObject.optString("name"));

					map.put("0", msg);

					listItem.add(map);
				}
			} else if (flag.equals("-1")) {

				Map<String, Object> map = new HashMap<String, Object>();

				map.put("-1", msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	// 获取正在进行中的课程列表
	public static List<String> getMyCourseing(String str) {
		// Returns plain strings: each element of "data" goes through toString, so a number 3
		// becomes "3" and an object becomes its JSON text.
		List<String> listItem = new ArrayList<String>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONArray jsonArray = new JSONArray(obj.optString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					String name = jsonArray.get(i).toString();
					listItem.add(name);
				}
			} else if (flag.equals("-1")) {
				// Failure is signalled by the two-element list [msg, "-1"], so callers look for
				// the marker at index 1.
				listItem.add(msg);
				listItem.add("-1");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	// 获取消息历史
	public static List<Map<String, String>> getMyMessageHistory(String str) {
		// "data" holds "sum" and "list". The sum is copied into every message map so that any
		// entry gives the total, and each entry also carries "0"→msg.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONObject jsonObject = new JSONObject(obj.optString("data"));
				String sum = jsonObject.optString("sum");

				// optString("list") gives "" when list is absent. JSONArray rejects that text, so
				// an empty list is returned.
				JSONArray jsonArray = new JSONArray(jsonObject.optString("list"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);

					Map<String, String> map = new HashMap<String, String>();

					map.put("sum", sum);
					map.put("content", jsonObject2.optString("content"));
					map.put("id", jsonObject2.optString("id"));
					map.put("createTime", jsonObject2.optString("createTime"));
					map.put("title", jsonObject2.optString("title"));
					map.put("userId", jsonObject2.optString("userId"));
					map.put("orderId", jsonObject2.optString("orderId"));
					map.put("type", jsonObject2.optString("type"));
					map.put("creator", jsonObject2.optString("creator"));
					map.put("isRead", jsonObject2.optString("isRead"));

					map.put("0", msg);

					listItem.add(map);
				}
			} else if (flag.equals("-1")) {

				Map<String, String> map = new HashMap<String, String>();

				map.put("-1", msg);

				listItem.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listItem;
	}

	// 获取消息总数
	public static Map<String, String> getMyMessageSum(String str) {

		// The value under "0" is the sum text, not msg; data {"sum":5} gives "0"→"5".
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONObject jsonObject = new JSONObject(obj.optString("data"));
				String sum = jsonObject.optString("sum");

				map.put("0", sum);

			} else if (flag.equals("-1")) {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Returns a list of course maps built from the text getMyMessageCourseData stores under "0".
	 * Returns null when that call reports "-1" or stores nothing under "0".
	 */
	public static List<Map<String, String>> getSpecifiedTeacherCourse(String str) {

		// courseList stays null unless the success branch is reached, which separates a failed
		// response from an empty course list.
		List<Map<String, String>> courseList = null;

		try {
			// The "0" entry of this map holds the raw text of data.result, to be parsed below as
			// an array.
			Map<String, String> resulMap = getMyMessageCourseData(str);
			String msg = resulMap.get("-1");

			if (msg == null && resulMap.containsKey("0")) {
				courseList = new ArrayList<Map<String, String>>();
				String result = resulMap.get("0");
				// Text that is not an array (such as "" when data.result was absent) throws here,
				// after courseList was created. The caller then gets an empty list, not null.
				JSONArray arr = new JSONArray(result);
				int l = arr.length();

				for (int i = 0; i < l; i++) {
					JSONObject obj = arr.getJSONObject(i);
					Map<String, String> course = new HashMap<String, String>();
					// Each of the four fields is read with getString. A missing one stops the loop
					// and returns the courses read so far.
					String price = obj.getString("price");
					String subject = obj.getString("subject");
					String grade = obj.getString("grade");
					String courseId = obj.getString("courseId");

					course.put("price", price);
					course.put("subject", subject);
					course.put("grade", grade);
					course.put("courseId", courseId);
					courseList.add(course);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return courseList;
	}

	/**
	 * Returns data.result as unparsed text under "0" and leaves array parsing to
	 * getSpecifiedTeacherCourse. Flag "-1" gives "-1"→msg, and any other flag gives an empty map.
	 */
	public static Map<String, String> getMyMessageCourseData(String str) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);

			JSONObject objRecord = new JSONObject(obj.getString("result"));
			String flag = objRecord.getString("flag");
			String msg = objRecord.getString("msg");

			if (flag.equals("0")) {
				JSONObject jsonObject = new JSONObject(obj.optString("data"));
				String sum = jsonObject.optString("result");

				map.put("0", sum);

			} else if (flag.equals("-1")) {
				map.put("-1", msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取课本列表
	 * 
	 * @param str
	 * @return List<Map<String, String>>，第0项为消息部分，其后为课本数据
	 */
	public static List<Map<String, String>> getRefbookListByCatagory(String str) {
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject record = new JSONObject(jsonObject.getString("result"));
			// The result object is turned back into text because getMsgMap takes text and parses
			// it again.
			String resultContent = record.toString();
			// Writes the result part to standard output on every call.
			System.out.println(resultContent);
			// 将消息部分的两个键值：flag和msg存入Map
			Map<String, String> msgMap = getMsgMap(resultContent);
			String msgSuccess = msgMap.get("0");
			mapList = new ArrayList<Map<String, String>>();
			// The message map always sits at index 0, and the books follow at indexes 1..n.
			mapList.add(0, msgMap);

			// msgSuccess is non-null only when flag is "0", because getMsgMap keys its entry by
			// the flag. For "-1" the list is just [{"-1": msg}].
			if (msgSuccess != null) {
				// A missing "data" throws here, so the list keeps only the message map.
				JSONArray arr = new JSONArray(jsonObject.get("data").toString());
				int l = arr.length();

				for (int i = 0; i < l; i++) {
					JSONObject obj = arr.getJSONObject(i);
					Map<String, String> book = new HashMap<String, String>();
					// All five book fields are read with getString. A missing field stops the
					// loop, and the list keeps the books read before it.
					String bookId = obj.getString("bookId");
					String title = obj.getString("title");
					String readNum = obj.getString("readNum");
					String mark = obj.getString("mark");
					String thumbnail = obj.getString("thumbnail");

					book.put("bookId", bookId);
					book.put("title", title);
					book.put("readNum", readNum);
					book.put("mark", mark);
					book.put("thumbnail", thumbnail);
					// The list holds exactly i+1 entries at this point, so add(i + 1, …) appends.
					mapList.add(i + 1, book);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mapList;
	}

	/**
	 * 将消息部分的两个值存在Map中返回
	 * 
	 * @param resultContent
	 * @return map，以flag（标记值）为键，msg（消息的内容）为值
	 */
	private static Map<String, String> getMsgMap(String resultContent) {
		// Builds a one-entry map of flag→msg; {"flag":"0","msg":"ok"} gives {"0":"ok"}.
		// Unparseable text, or a missing flag or msg, gives an empty map, so callers find neither
		// "0" nor "-1".
		JSONObject obj = null;
		String flag;
		String msg;
		Map<String, String> map = new HashMap<String, String>();
		try {
			obj = new JSONObject(resultContent);
			flag = obj.getString("flag");
			msg = obj.getString("msg");
			// The put happens only after both reads succeed, so the map is never half filled.
			map.put(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 返回某一课本的详细信息
	 * 
	 * @param str
	 * @return List.get(0)为消息部分，List.get(1)-->Map
	 *         中包括了键为coverPhoto,category,description,mark,classHours,authDesc的6组数据
	 */
	public static List<Map<String, String>> getRefbookInDetail(String str) {
		// mapList stays null if the outer JSON or "result" cannot be read. A failure after that
		// returns the list holding the message map. The flag is not checked, so a "-1" response
		// whose data is an object still gets the second entry.
		List<Map<String, String>> mapList = null;
		try {
			JSONObject jso = new JSONObject(str);
			String resultContent = jso.get("result").toString();
			Map<String, String> msgMap = getMsgMap(resultContent);
			mapList = new ArrayList<Map<String, String>>();
			mapList.add(msgMap);
			// "data" must be a JSON object. Another type raises JSONException, so the list keeps
			// just the message map.
			JSONObject data = jso.getJSONObject("data");
			Map<String, String> mapData = new HashMap<String, String>();
			// Six getString reads; a missing field leaves the list with the message map alone,
			// because mapData is added only after all six succeed.
			mapData.put("coverPhoto", data.getString("coverPhoto"));
			mapData.put("category", data.getString("category"));
			mapData.put("description", data.getString("description"));
			mapData.put("mark", data.getString("mark"));
			mapData.put("classHours", data.getString("classHours"));
			mapData.put("authDesc", data.getString("authDesc"));
			mapList.add(mapData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mapList;
	}

	/**
	 * 获取某一课本的评论信息
	 * @param str  回掉的字符串
	 * @return
	 */
	public static List<Map<String, String>> getRefbookComment(String str) {
		// Layout is [message map, {scoreAver, commentNum}, comment 1, comment 2, …], so comments
		// start at index 2.
		List<Map<String, String>> mapList = null;
		try {
			JSONObject jso = new JSONObject(str);
			String resultContent = jso.get("result").toString();
			Map<String, String> msgMap = getMsgMap(resultContent);
			mapList = new ArrayList<Map<String, String>>();
			mapList.add(0, msgMap);
			JSONObject jb = jso.getJSONObject("data");
			Map<String, String> mapDataInfo = new HashMap<String, String>();
			// 总的评分，总的评论人数
			String scoreAver = jb.get("scoreAver").toString();
			String commentNum = jb.get("commentNum").toString();
			mapDataInfo.put("scoreAver", scoreAver);
			mapDataInfo.put("commentNum", commentNum);
			mapList.add(1, mapDataInfo);
			// The comment entries come from data's "praise" array, whose text is parsed again as a
			// JSONArray.
			JSONArray jsa = new JSONArray(jb.get("praise").toString());
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject obj = jsa.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Every comment needs all six fields. A missing one stops the loop, keeping the
				// comments before it and the two header entries.
				String score = obj.getString("score");
				String content = obj.getString("content");
				String isPraise = obj.getString("isPraise");
				String praise = obj.getString("praise");
				String time = obj.getString("time");
				String commentId = obj.getString("commentId");
				map.put("content", content);
				map.put("commentId", commentId);
				map.put("score", score);
				map.put("isPraise", isPraise);
				map.put("praise", praise);
				map.put("time", time);
				mapList.add(i + 2, map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mapList;
	}
	
/**
 * 根据相应的页码参数获取相应页的评论信息
 * @param str
 * @param pageNum
 * @return
 */
	public static List<Map<String, String>> getRefbookCommentByPageNum(
			String str, String pageNum) {
		// Same as getRefbookComment, except index 1 holds the caller's pageNum echoed back rather
		// than a rating summary read from the response.
		List<Map<String, String>> mapList = null;
		try {
			JSONObject jso = new JSONObject(str);
			String resultContent = jso.get("result").toString();
			Map<String, String> msgMap = getMsgMap(resultContent);
			mapList = new ArrayList<Map<String, String>>();
			mapList.add(0, msgMap);
			JSONObject jb = jso.getJSONObject("data");
			Map<String, String> mapPageNum = new HashMap<String, String>();
			mapPageNum.put("pageNum", pageNum);
			mapList.add(1, mapPageNum);
			JSONArray jsa = new JSONArray(jb.get("praise").toString());
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject obj = jsa.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				String score = obj.getString("score");
				String content = obj.getString("content");
				String isPraise = obj.getString("isPraise");
				String praise = obj.getString("praise");
				String time = obj.getString("time");
				map.put("content", content);
				map.put("commentId", obj.getString("commentId"));
				map.put("score", score);
				map.put("isPraise", isPraise);
				map.put("praise", praise);
				map.put("time", time);
				mapList.add(i + 2, map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mapList;
	}
	
	/**
	 * 返回某一课本的所有章节信息的pageNum和title
	 * @param str
	 * @return
	 */
	public static List<Map<String, String>> getRefbookCatagory(String str) {
		// Layout is [message map, then one {pageNum, title} map per chapter]. "data" must be an
		// array, or the list keeps only the message map.
		List<Map<String, String>> mapList = null;
		try {
			JSONObject jso = new JSONObject(str);
			String resultContent = jso.get("result").toString();
			Map<String, String> msgMap = getMsgMap(resultContent);
			mapList = new ArrayList<Map<String, String>>();
			mapList.add(0, msgMap);
			JSONArray jsa = jso.getJSONArray("data");
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject obj = jsa.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				String pageNum = obj.getString("pageNum");
				String title = obj.getString("title");
				map.put("pageNum", pageNum);
				map.put("title", title);
				mapList.add(i + 1, map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mapList;
	}

	/**
	 * 解析点赞请求返回的消息部分
	 * 
	 * @param response
	 * @return
	 */
	public static Map<String, String> Praise(String response) {
		// Only the result part is parsed. The return is null when the response or its "result"
		// cannot be read; otherwise it is getMsgMap's map, which may be empty.
		Map<String, String> msgMap = null;

		try {
			JSONObject jso = new JSONObject(response);
			String resultContent = jso.get("result").toString();
			msgMap = getMsgMap(resultContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgMap;
	}
	
/**
 * 获取某一页或某一个小节的详细内容（图片，音频）
 * @param response
 * @return
 */
	public static Map<String, String> RefbookChapterContent(String response) {
		// Data fields are added into the same map that holds the flag entry, so success gives
		// {"0": msg, "pageSize": …, "photo": …, "audio": …}.
		Map<String, String> msgMap = null;
		try {
			JSONObject jso = new JSONObject(response);
			String resultContent = jso.get("result").toString();
			msgMap = getMsgMap(resultContent);
			// Only a data value whose text is empty skips this block. A missing data makes get
			// throw, and a non-object makes getJSONObject throw; in both cases the map keeps only
			// the message entry.
			if (!TextUtils.isEmpty(jso.get("data").toString())) {
				JSONObject jData = jso.getJSONObject("data");
				String pageSize = jData.get("pageSize").toString();
				String photo = jData.get("photo").toString();
				String audio = jData.get("audio").toString();
				msgMap.put("pageSize", pageSize);
				msgMap.put("photo", photo);
				msgMap.put("audio", audio);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgMap;
	}
	
	/**
	 * Returns the message map extended with "pdf" and "audio" from the "data" object. It returns
	 * null if the response or "result" cannot be read. There is no empty check, so a missing or
	 * non-object data leaves just the message entry.
	 */
	public static Map<String, String> RefbookPDFandAudio(String response){
		Map<String, String> msgMap = null;
		try {
			JSONObject jso = new JSONObject(response);
			String resultContent = jso.get("result").toString();
			msgMap = getMsgMap(resultContent);
			JSONObject jData = jso.getJSONObject("data");
			String pdf = jData.get("pdf").toString();
			String audio = jData.get("audio").toString();
			msgMap.put("pdf", pdf);
			msgMap.put("audio", audio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgMap;
	}
	
	/**
	 * Layout is [message map, then one {bookPageNum, photo, audio} map per page].
	 */
	public static List<Map<String, String>> RefbookChapterContentList(String response){
		List<Map<String, String>> mapList = null;
		try {
			JSONObject jso = new JSONObject(response);
			
			String resultContent = jso.get("result").toString();
			Map<String, String> msgMap = getMsgMap(resultContent);
			// The array is read before the list is created, so a missing or non-array data returns
			// null rather than a list holding the message map.
			JSONArray jsonArray = jso.getJSONArray("data");
			 mapList = new ArrayList<Map<String,String>>();
			 mapList.add(msgMap);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is turned to text and parsed again as an object. An element that is
				// not an object throws, and the pages already added remain.
				JSONObject object = new JSONObject(jsonArray.get(i).toString());
				String bookPageNum = object.get("bookPageNum").toString();
				String photo = object.get("photo").toString();
				String audio = object.get("audio").toString();
				Map<String, String> map = new HashMap<String, String>();
				map.put("bookPageNum", bookPageNum);
				map.put("photo", photo);
				map.put("audio", audio);
				mapList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapList;
	}
}
