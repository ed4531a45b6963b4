package com.example.beibeistudent.base64;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Static string, number and date helpers. Each date method builds its own SimpleDateFormat, so no
 * formatter instance is shared between calls.
 */
public class StringUtil {

	/**
	 * These pattern fields are public and not final. Reassigning one changes the default used by
	 * every method below.
	 */
	public static String LONG_DATE_FMT = "yyyy-MM-dd HH:mm:ss";
	public static String LONG1_DATE_FMT = "yyyy/MM/dd HH:mm:ss";
	public static String SHORT_DATE_FMT = "yyyy-MM-dd";

	public static boolean isNullOrEmpty(String s) {
		// Only null and "" count as empty. A whitespace string such as " " does not, unlike in
		// invalid().
		return s == null ? true : "".equals(s);
	}

  /**
   * 字符串比较，null视为空字符串
   * @param s1 字符串1
   * @param s2 字符串2
   * @return 比较结果
   */
	public static int compareTo(String s1, String s2) {
    // null is compared as "", so compareTo(null, "") is 0 and compareTo(null, "a") is negative.
    return (s1 == null ? "" : s1).compareTo((s2 == null ? "" : s2));
  }

  /**
   * 字符串比较，null与空字符串视为相等
   * @param s1 字符串1
   * @param s2 字符串2
   * @return 是否相等
   */
  public static boolean equals(String s1, String s2) {
    // null and "" are equal to each other. Any other pair uses case-sensitive String.equals.
    return isNullOrEmpty(s1) ? isNullOrEmpty(s2) : s1.equals(s2);
  }

  /**
   * <p>
   * <b>判断一组字符串是否有空值</b>
   * </p>
   * 
   * @param stringArr 一组字符串
   * @return boolean 是否有空或者空字符
   */
  public static boolean invalid(String... stringArr) {
    // A null or zero-length array gives false. Whitespace-only entries count as empty because they
    // are trimmed.
    boolean isInvalid = false;
    if (stringArr != null && stringArr.length > 0) {
      for (int i = 0; i < stringArr.length; i++) {
        if (stringArr[i] == null || stringArr[i].trim().equals("")) {
          isInvalid = true;
        }
      }
    }
    return isInvalid;
  }
   	
 	/**
   * <p>
   * <b>判断日期是否具有某种格式</b>
   * </p>
   * 
   * @param sDateStr 日期字符串
   * @param sFormatStr 日期格式
   * @return boolean 标志
   */ 
	public static boolean isDateFormat(String sDateStr, String sFormatStr) {
	    boolean bData = false;	    
	    // A null date string gives false. A blank format, trimmed, falls back to yyyy-MM-dd.
	    if (sDateStr != null) {
	      
	      if(sFormatStr == null || "".equals(sFormatStr.trim())){
	        sFormatStr = SHORT_DATE_FMT;
	      }
	      
	      SimpleDateFormat  formatter = new SimpleDateFormat(sFormatStr);	     
	      // Strict, and the whole string must be read, so trailing text or a month such as 13
	      // gives false.
	      formatter.setLenient(false);
	      ParsePosition position = new ParsePosition(0);
	      bData = formatter.parse(sDateStr, position) != null && position.getIndex() == sDateStr.length();
	    }
	    return bData;
	}
	
	/**
   * 字符串转日期
   * @param strDate 字符串
   * @param strFmt 日期格式
   * @return 日期
   */ 
  public static Date StringToDate(String strDate, String strFmt) {
    // Only null or "" falls back to the default. A whitespace-only pattern is passed on unchanged.
    if(StringUtil.isNullOrEmpty(strFmt)){
      strFmt = SHORT_DATE_FMT;
    }
    SimpleDateFormat formatDate = new SimpleDateFormat(strFmt);
    Date date = null;
    try {
      // On a parse failure the trace is printed and null is returned.
      date = formatDate.parse(strDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }
	
  /**
   * A null date means now. iNum = -1 gives the previous day as yyyy-MM-dd, and month and year
   * boundaries roll over.
   */
  public static String getAfterOrBeForDateStr(Date dt, int iNum) {
    if (dt == null) {
      dt = new Date();
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dt);
    calendar.add(Calendar.DATE, iNum);
    return getDateByFormat(calendar.getTime(), SHORT_DATE_FMT);
  }
    
  public static String getDateByFormat(String sFormatStr) {
    // Formats the current time. A blank pattern means yyyy-MM-dd HH:mm:ss.
    if(sFormatStr == null || "".equals(sFormatStr.trim())){
      sFormatStr = LONG_DATE_FMT;
    }
    Date currentTime = new Date();
    SimpleDateFormat formatter = new SimpleDateFormat(sFormatStr);
    String dateString = formatter.format(currentTime);
    
    return  dateString;
  }
	   
  /**
   * <p>
   * <b>获得某種格式的日期字符串</b>
   * </p>
   * 
   * @param dt Date 日期对象
   * @return String
   */ 
  public static String getDateByFormat(Date dt) {
    String sTime = null;
    if (dt == null) {
      sTime = null;
    }
    else {
      // This overload uses the slash pattern, while the two-argument overload defaults to the dash
      // date-only pattern. A null date returns null.
      SimpleDateFormat formatter = new SimpleDateFormat(LONG1_DATE_FMT);
      sTime = formatter.format(dt);
    }
    return sTime;
  }
  
	/**
   * <p>
   * <b>获得某種格式的日期字符串</b>
   * </p>
   * 
   * @param dt Date 日期对象
   * @param sFormatStr 日期格式
   * @return String
   */ 
  public static String getDateByFormat(Date dt, String sFormatStr) {
    String sTime = null;
    if (dt == null) {
      sTime = null;
    }
    else {
      if(isNullOrEmpty(sFormatStr)){
        sFormatStr = SHORT_DATE_FMT;
      }
      SimpleDateFormat formatter = new SimpleDateFormat(sFormatStr);
      sTime = formatter.format(dt);
    }
    return sTime;
  }
  
  public static String getCurrLongDate() {
    return getDateByFormat(LONG_DATE_FMT);
  }

	  
	/**
	 * The result is the user id followed by 17 digits of time down to the millisecond. Two calls
	 * in the same millisecond for the same user return the same value.
	 */
	public static String getUUID(String sUserId) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS");
		String dateString = formatter.format(currentTime);
		return sUserId + dateString;
	}
	
	public static String getUUID() {
		// 36-character random UUID with its dashes removed, so 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * Negative precision is treated as 0. For 2 the pattern is "#0.##", so trailing zeros drop:
	 * 3.10 gives "3.1", 3.0 gives "3", and 0.125 gives "0.12" under DecimalFormat's default
	 * half-even rounding. The decimal separator follows the default locale.
	 */
	public static String double2String(double d, int fNumber) {
		String sFormat = "0";
		// 小数点位数
		if (fNumber < 0) {
			fNumber = 0;
		}
		switch (fNumber) {
		case 0:
			sFormat = "#0";
			break;
		default:
			sFormat = "#0.";
			StringBuffer sb = new StringBuffer(sFormat);
			for (int i = 0; i < fNumber; i++) {
				sb.append('#');
			}
			sFormat = sb.toString();
		}

		DecimalFormat df = new DecimalFormat();
		df.applyPattern(sFormat);
		String s = df.format(d);
		return s;
	}
	
	public static String formattingDoubleString(String s, int fNumber, double v) {
		// null or "" gives 0 here, not v. v is used only when parsing fails.
		double d = parseDouble(s, v);
		return double2String(d, fNumber);
	}

	/**
	 * 整型转换有容错机制，转换不成功则返回默认值
	 * @param strInt 整数字符串
	 * @param defInt 默认值
	 * @return 整型值
	 */
	public static int parseInt(String strInt, int defInt) {
		// Any failure, including out-of-int-range text such as "99999999999", gives defInt.
		int iData;
		if (isNullOrEmpty(strInt)) {
			iData = defInt;
		} else {
			try {
				iData = Integer.parseInt(strInt);
			} catch (Exception ex) {
				iData = defInt;
			}
		}
		return iData;
	}

	/**
   * 整型转换，空字符串返回0
   * @param strInt 整数字符串
   * @return 整型值
   */
  public static int parseInt(String strInt) {
    int iData;
    if (isNullOrEmpty(strInt)) {
      iData = 0;
    } else {
      // Non-numeric text, including text with surrounding spaces, throws NumberFormatException.
      iData = Integer.parseInt(strInt);
    }
    return iData;
  }

	/**
	 * double类型转换，空字符串返回0
	 * @param strDel double字符串
	 * @return double值
	 */
	public static double parseDouble(String strDel){
		double dData ;
		if(isNullOrEmpty(strDel)){
			dData = 0;
		}else{
			dData = Double.parseDouble(strDel);
		}
		return dData;
	}
	
	public static double parseDouble(String strDel, double defDouble) {
		double dData;
		// null or "" gives defDouble, as does a string that does not parse.
		if (isNullOrEmpty(strDel)) {
			dData = defDouble;
		} else {
			try {
				dData = Double.parseDouble(strDel);
			} catch (Exception ex) {
				dData = defDouble;
			}
		}
		return dData;
	}
	

  /**
   * <p>
   * <b>判断开始日期小于结束日期</b>
   * </p>
   * 
   * @param sStartDate 开始日期
   * @param sEndDate 结束日期
   * @param dataFormat 格式
   * @return boolean
   */
  public static boolean isDateQualified(String sStartDate, String sEndDate, String dataFormat) {
    boolean retValue = false;
    // The formatter is created before the blank checks, so a null pattern throws even when both
    // dates are empty.
    SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);

    if (sStartDate == null || isNullOrEmpty(sStartDate) || sEndDate == null
        || isNullOrEmpty(sEndDate)) {
      retValue = false;
    }
    else {
      try {
        long ld = sdf.parse(sStartDate).getTime() - sdf.parse(sEndDate).getTime();

        // Equal dates count as qualified.
        retValue = ld <= 0;
      }
      catch (ParseException ex) {
        retValue = false;
      }
    }
    return retValue;
  }


	/**
   * <p>
   * <b>创建订单号</b>
   * </p>
   */ 
	public static String getOrderID() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String temp_time = formatter.format(currentTime);

		// 得到一个0到9的伪随机数
		int temp_r = (int) (Math.random() * 10) % 10;

		// "O" plus 17 time digits plus one random digit gives 19 characters, with only ten
		// distinct values per millisecond.
		return "O" + temp_time + temp_r;
	}

    /**
     * <p>
     * <b>返回两个日期之间相差的分钟数</b>
     * </p>
     * 
     * @param start 开始日期字符串
     * @param end 结束日期字符串
     */ 
  public static long getMinutes(String start, String end){
    Date startDate = StringUtil.StringToDate(start, StringUtil.LONG_DATE_FMT);
    Date endDate = StringUtil .StringToDate(end, StringUtil.LONG_DATE_FMT);
    // Integer division truncates, so 90 seconds gives 1. The result is negative if end precedes
    // start. An unparseable string makes StringToDate return null, and getTime then throws.
    return (endDate.getTime() - startDate.getTime()) / 1000 / 60;
    }

  /**
   * <p>
   * <b>命名文件名称</b>
   * </p>
   * @param:filename 输入的文件名称
   * @param:type 文件编码类型
   * @return String 命名后的文件名
   */ 
  public static String rename(String filename,String type) {
    String rename = "";
      String ext = "";
      // The original base name is dropped. For "a.tar.gz" with type "s", the result is <millis><32
      // hex>_s.gz, keeping only the last extension.
      int pot = filename.lastIndexOf(".");
      if(pot != -1){
        rename = ""+(new Date() ).getTime();
        ext = filename.substring(pot);
      }else{
        rename = ""+(new Date() ).getTime() ;
        ext = "";
      }
      rename += getUUID()+"_"+type  + ext;
      return rename;
  }
  
  /**
   * <p>
   * <b>命名文件的长图名称</b>
   * </p>
   * 
   * @param:filename 输入的文件名称
   * @param:type 文件编码类型
   * @return String 命名后的文件名
   */ 
     public static String longName(String filename,String type) {
     String name = "";
     String rename = "";
     
     // The type goes before the extension: "pic.jpg" with "_l" gives "pic_l.jpg". Without a dot,
     // the result is just the type.
     int pot = filename.lastIndexOf(".");
     if(pot != -1){
       rename = filename.substring(0, filename.lastIndexOf("."));
       name = filename.substring(pot);
     }else{
       name = "";
     }
     
     rename += type + name;
     return rename;
     }
     
     /**
      * <p>
      * <b>命名文件的短图名称</b>
      * </p>
      * 
      * @param:filename 输入的文件名称
      * @param:width 图片的宽度
      * @param:height 图片的高度
      * @return:String 命名后的文件名
      */ 
   public static String shortName(String filename,String width,String height) {
     String name = "";
     String rename = "";
     
     // "pic.jpg" with "100" and "80" gives "pic100-80.jpg". Without a dot, it gives "100-80".
     int pot = filename.lastIndexOf(".");
     if(pot != -1){
       rename = filename.substring(0, filename.lastIndexOf("."));
       name = filename.substring(pot);
     }else{
       name = "";
     }
     
     rename += width+"-" +height + name;
     return rename;
   }
   
  /**
   * <p>
   * <b>用时间命名文件名称</b>
   * </p>
   * 
   * @return:String 用时间命名后的文件名
   */
       public static String getName() {
        String ext = ".jpg";

           String NewName = "";
           Date currentTime = new Date();
           NewName = ""+(currentTime ).getTime() ;
           NewName += getUUID()+"_"  + ext;
           return NewName;
       }


  /**
   * <p>
   * <b>空实现，不做任何处理</b>
   * </p>
   * 
   * @param fileString 文件二进制字符转
   * @param filepath 保存文件路径
   */
  public static void string2file(String fileString,String filepath) {
  }


  /**
   * <p>
   * <b>产生count个随机字符串</b>
   * </p>
   * 
   * @param {count} 随机字符串的个数
   * @return 返回一个随机字符串
   */
  public static String getCharAndNumr(int count) {
    String val = "";
    Random random = new Random();
    // Each character is 'A'–'Z' or '0'–'9' with even odds of letter or digit. A count of 0 or less
    // gives "".
    for (int i = 0; i < count; i++) {
      String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
      if ("char".equalsIgnoreCase(charOrNum)) { // 字符类型
        int choice = 65;
        val += (char) (choice + random.nextInt(26));
      }
      else if ("num".equalsIgnoreCase(charOrNum)) { // 数字类型
        val += String.valueOf(random.nextInt(10));
      }
    }
    return val;

  }

  
  // 通过关联用户实体获得性别的条件
   public static String getHqlBySex(String sex) {
       
        String hql = "";

        // "0" means no filter and yields "". The clause starts with "and " so the caller can
        // append it to an existing condition.
        if (equals("0", sex)) {
          // 性别不限
        }
        else {
          // 单引号转义，防止拼接注入
          hql = "and ud.sex = '" + (sex == null ? null : sex.replace("'", "''")) + "'";
        }
       
        return hql;
   }

  // 通过关联用户实体获得年龄的条件
  public static String getHqlByAge(String age) {
    // Only codes "1" to "5" add an age condition. Any other value, including "0", null and "",
    // returns "".
    String hql = "";

    // 年龄不限
    if (equals("0", age)) {
    }
    // 年龄小于20
    else if (equals("1", age)) {
      hql = "and  (ud.age between '0' and '20')";
    }
    // 年龄小于25
    else if (equals("2", age)) {
      hql = "and  (ud.age between '20' and '25')";
    }
    // 年龄小于30
    else if (equals("3", age)) {
      hql = "and  (ud.age between '25' and '30')";
    }
    // 年龄小于35
    else if (equals("4", age)) {
      hql = "and  (ud.age between '30' and '35')";
    }
    // 年龄大于35
    else if (equals("5", age)) {
      hql = "and  ud.age > '35'";

    }

     return hql;
  }

    // 通过关联用户实体获得地址的条件
    public static String getHqlByAddress(String address) {
      // "0" means no filter. Spaces are removed before quotes are doubled. A null address reaches
      // replace and throws.
      String hql = "";
      // 地址不限
      if (equals("0", address)) {

      }
      else {
        // 单引号转义，防止拼接注入
        hql = "and ud.province = '" + address.replace(" ", "").replace("'", "''") + "'";
      }

       return hql;
    }

}
