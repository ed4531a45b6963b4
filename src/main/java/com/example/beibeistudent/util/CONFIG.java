/*
 * Holds the string names the app's screens share for their saved SharedPreferences data: login and
 * profile values, location, balance and points, order and payment state, and the fields a payment
 * request needs.
 */
package com.example.beibeistudent.util;

/**
 * Data key
 *
 */
public class CONFIG {

	public static final String USERPWD = "userpwd";
	public static final String ACCOUNT = "account";
	/**
	 * Unlike the other constants, this is the name of the preferences file itself; the drawer
	 * fragment opens that file in private mode and reads the other keys from it.
	 */
	public static final String LOCAL_USERS = "localusers";
	public static final String USERID = "userid";
	public static final String FIRST_FLAG = "first_flag";
	public static final String USERNAME = "userName";
	public static final String URL = "url";
	public static final String HEAD_PICTURE = "headPicture";
	public static final String IMAGEPATH = "imagePath";
	public static final String ALIPAY_ACCOUNT = "alipay_account";
	public static final String ALIPAY_NAME = "alipay_name";
	public static final String POINTS = "points";
	public static final String BALANCE = "balance";
	public static final String VERSION_CODE = "version_code";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LOCATION = "location";
	public static final String PAYFLAG = "payflag";
	public static final String ORDERID = "orderid";
	public static final String CODE = "code";
	// 支付密码是否为初始密码
	public static final String PAYPD = "payPd";
	//wx 领取支付需要的数据;
	public static final String APPID = "appiId";
	/**
	 * These names are stored exactly as written, so code that reads or writes these values must
	 * use the constants to keep the spellings matched.
	 */
	public static final String PARTNERId = "partnerId";
	public static final String PREPAYID = "prepayId";
	public static final String PACKAGEVALUE = "packageValue";
	public static final String NONCESTR = "nonceStr";
	public static final String TIMESTAMP = "timeStamp";
	public static final String SIGN = "sign";
	public static final String ORDERSTATUS = "orderStatus";

}
