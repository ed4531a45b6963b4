package com.example.beibeistudent.util;

/**
 * Request codes, one per operation, kept as strings. Every value must be unique across the class.
 * They are not declared in numeric order (10087 comes before 10086, 11005 after 11007), and the
 * ranges have gaps such as 10074 to 10085, 11001 and 11008, so scan the whole list before picking
 * a value for a new operation. Codes from 10001 cover accounts, orders, wallet and teachers. Codes
 * from 11000 cover reference books. Changing a value changes the code every caller uses for that
 * operation.
 */
public class TransCode {
	//验证手机号码是否唯一（用户是否已存在）
	public static final String VERIFY_PHONE="10001";
    //设置或找回密码
	public static final String SET_RESET_PASSWORD="10002";
	//登录验证
	public static final String LOGIN="10003";
	//修改登录密码
	public static final String UPDATE_PASSWORD="10004";
	
	//预约单添加
	public static final String RESERVATION="10006";
	//预约单更新
	public static final String UPDATE_RESERVATION="10007";
	//根据id查询预约单 
	public static final String FIND_RESERVATION_BY_ID="10008";
	//根据用户id查询预约单--带分页
	public static final String FIND_RESERVATION_BY_USERID="10009";
	//联系我们
	public static final String CONTACT_US="10010";
	//根据用户id查询用户钱包
	public static final String FIND_WALLET="10011";
	//优惠劵领取
	public static final String GET_COUPON="10012";
	//根据用户id查优惠劵（查优惠劵集合）
	public static final String FIND_COUPON_BY_USERID="10013";
	//查询优惠劵详情
	public static final String FIND_COUPON_DETAIL="10014";
	//按状态查询订单集合
	public static final String ORDER_LIST_BY_STATUS="10015";
	//获取订单详情
	public static final String ORDER_DETAIL="10016";
	//验证码登陆
	public static final String LOGIN_BY_SECURITYCODE="10017";
	//新闻信息请求
	public static final String NEWS_LIST="10018";
	//个人资料详情
	public static final String USER_DETAIL="10019";
	//个人资料修改
	public static final String SET_UPDATE_USER_DETAIL="10020";
	//日期（下单开始）查询订单
	public static final String FIND_ORDER_BY_DATE="10021";
	//关于我们
	public static final String GET_ABOUT_US="10022";
	//添加收货地址
	public static final String CREATE_ADDRESS="10023";
	//修改收货地址
	public static final String UPDATE_ADDRESS="10024";
	//查询用户所有地址
	public static final String ADDRESS_LIST="10025";
	//根据地址Id查询地址信息
	public static final String ADDRESS_DETAIL="10026";
	//根据Id删除地址信息
	public static final String DELETE_ADDRESS="10027";
	//判断用户是否已经登陆
	public static final String CHECK_LOGIN="10028";
	//订单评论(由用户评论老师)
	public static final String COMMENT_U2T="10029";
	//老师对用户的评论
	public static final String COMMENT_T2U="10030";
	//未完成订单列表
	public static final String UNFINISH_ORDER_LIST="10031";
	//已完成的订单列表
	public static final String FINISHED_ORDER_LIST="10032";
	//取消订单
	public static final String CANCEL_ORDER="10033";
	//订单开始
	public static final String START_ORDER="10034";
	//订单结束
	public static final String END_ORDER ="10035";
	//接受订单---老师
	public static final String ACCEPT_ORDER="10036";
	//退出登陆
	public static final String LOGOUT="10037";
	//查询老师电话号码
	public static final String FIND_TEACHER_PHONE="10038";
	//老师订单列表
	public static final String ORDER_BY_TEACHER="10039";
	//（老师推荐）邀请码验证(根据老师id)
	public static final String INVITATION_CODE="10040";
	//加载学校信息
	public static final String FIND_SCHOOL="10041";
	//设置价格（获得价格）
	public static final String PRICE_BY_GRADE="10042";
	//老师登陆
	public static final String TEACHER_LOGIN="10043";
	//订单列表（性别）
	public static final String ORDER_LIST_SEX="10044";
	//发送接单请求
	public static final String APPLY_ORDER="10045";
	//接单被拒绝
	public static final String IS_APPLY_ORDER="10046";
	//抢单列表
	public static final String APPLY_LIST_ORDER="10047";
	//老师详情
	public static final String TEACHER_DETAIL="10048";
	//待开始订单列表
	public static final String WAIT_GEGIN_ORDER_LIST="10049";
	//接受订单上人家抢单---老师
	public static final String TEACHER_ACCEPT_ORDER="10050";
	//老师通过日期查询订单
	public static final String ORDER_LIST_TEACHER_DATE="10051";
	//老师查询待开始列表
	public static final String WAIT_GEGIN_ORDER_LIST_TEACHER="10052";
	//验证支付密码是否正确
	public static final String CHECK_PAY_PD="10053";
	//重置支付密码
	public static final String RESET_PAY_PD="10054";
	//设置支付密码
	public static final String UPDATE_PAY_PD="10055";
	//使用优惠劵
	public static final String USE_COUPON="10056";
	//余额支付
	public static final String PAY_BALANCE="10057";
	//根据用户ID查询所有考评记录
	public static final String COMMENT_LIST_USER="10058";
	//根据老师ID查询所评等级
	public static final String COMMENT_LIST_TEACHER="10059";
	//充值（Vip充值）
	public static final String RECHARGE="10060";
	//更新老师信息
	public static final String UPDATE_TEACHER_DETAIL="10061";
	//查询钱包记录
	public static final String WALLET_RECORD_LIST="10062";
	//提现
	public static final String TIXIAN="10063";
	//微信支付
	public static final String WX_PAY="10064";
	//余额支付并且可以额外输入额度
	public static final String PAY_EXTRA_BALANCE="10065";
	//分享
	public static final String SHARE="10066";
	//初始全部学校信息
	public static final String ALL_SCHOOL="10067";
	//推销老师
	public static final String SPREAD_TEACHER="10068";
	//老师实时定位
	public static final String TEACHER_LOCATION="10069";
	//招聘老师 
	public static final String RECURIT="10070";
	//发送消息给客服
	public static final String MESSAGE_TO_MANAGER="10071";
	//获得广告部分图片
	public static final String GET_AD_PIC="10072";
	//检查版本更新
	public static final String CHECK_UPDATE="10073";
	//指定老师上门
	public static final String RESERVATION_WITH_CUSTOMIZED_PRICE="10087";
	//获得老师的课程详情
	public static final String GET_TEACHER_COURSE="10086";
	//获取参考书列表
	public static final String GET_REFBOOK_LIST="11000";
	//查询教材简介
	public static final String GET_REFBOOK_DETAIL_INTRO="11002";
	//根据参考书id获取最新三条评论
	public static final String GET_REFBOOK_COMMENT="11003";
	//根据参考书id分页获取评论列表信息
	public static final String GET_REFBOOK_COMMENT_DISTINCT_BY_PAGE="11004";
	//用户点赞或取消
	public static final String LIKED_OR_UNLIKED="11006";
	//参考书评论/点赞推送信息
	public static final String COMMENT_U2R="11007";
	//查询教材目录
	public static final String GET_REFBOOK_CATAGORY="11005";
	//参考书目录详情
	public static final String GET_REFBOOK_CHAPTER="11009";
	//获取参考和音频下载地址
	public static final String GET_REFBOOK_DOWNLOAD_URLS="11010";
}
