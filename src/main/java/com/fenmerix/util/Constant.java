/*
 * Gathers app-wide constants: preference, session and intent keys, cache paths built on
 * GEWARA_DIR, result and update codes, a default city and map point, and payment and sharing
 * identifiers. SyncSettingActivity takes SHARED and WEIBO_FLAG_* from here, and the distance
 * comparator takes GPS_CUR_LOCATION and the default point. GPSUtil takes CITY_NAME_DEFAULT and
 * makeLogTag. checkUpdateVersion, with compareVersion, turns a local version and the forced and
 * specific versions into one UPDATE_* code. Some statics, such as largeScreen, APP_SOURCE, the
 * TD_LOGIN_* tags and the booking strings, are not final and can change at runtime.
 */
package com.fenmerix.util;

public class Constant {
	
	public static final String TAG = "FenmeRix_";
	public static final String SPORT_STADIUM_PIC_LIST = "activitybarpiclist";
	public static final String ACCOUNT_PIC_LIST = "accountpiclist";

	/**
	 * Not final, so any code may reassign it and every reader then sees the new value.
	 */
	public static boolean largeScreen = true;

	public static final boolean DEBUG = true;

	public static final String MEMBER_ENCODE = "memberEncode";
	public static final String MEMBER_ID = "memberID";
	public static final String MEMBER_NICKNAME = "nickName";
	public static final String MEMBER_MOBILE = "mobile";

	/** 摇身微语分享方式,1为微博评论,2为微博转发,3为微信纯文本 */
	public static final int WALA_TYPE_COMMENT = 1;

	public static final int SEAT_WIDTH_HEIGHT = 40;

	public static final int SEAT_THUMB_NUM = 30;

	public static final int COVER_AD_TIMER = 2000;

	/** 缓存图片的根目录 */
	public static final String GEWARA_DIR = "/gewara_bodybuilding";

	/** 缓存图片路径 */
	public static final String CACHE_DIR = GEWARA_DIR + "/images";

	/** 缓存数据库路径 */
	public static final String DATABASE_FILE = GEWARA_DIR + "/gewara.db";

	public static final int DATABASE_VERSION = 1;

	/** 拍照缓存 */
	public static final String CAMERA_TEMP = CACHE_DIR + "/camera_temp.jpg";

	/** 剪切图片缓存 */
	public static final String IMAGE_TEMP = CACHE_DIR + "/temp.jpg";

	/** 棱形图片高度 */
	public static final int ZOOM_NUM = 5;

	public static final int ZOOM_MAX_NUM = 50;

	public static final int head_corner = 6;

	/** 静态图片缓存最大个数 */
	public static final int IMG_CACHE_MAX_SIZE = 5;

	/** 静态图片缓存时间，小时 */
	public static final int IMG_CACHE_MAX_TIME = 48;

	public static final int CONNECTION_TIMEOUT = 30 * 1000;

	public static final int SO_TIMEOUT = 30 * 1000;

	/** 更新类型：0不更新、1特定更新、2强制更新 */
	public static final int UPDATE_NOTHING = 0;
	/**
	 * checkUpdateVersion returns one of these three codes, with 2 taking priority over 1.
	 */
	public static final int UPDATE_SPECIFIC = 1;
	public static final int UPDATE_FORCE = 2;

	/** 网络连接失败标示 */
	public static final int NETWORK_ERROR = -3;
	/**
	 * Failure codes are negative and distinct, so callers can test for RESULT_SUCCESS = 1 and
	 * still tell the failures apart.
	 */
	public static final int RESULT_IOERROR = -2;
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_SUCCESS = 1;

	public static final String LOGIN_SUCCESS = "login_success";
	public static final String LOGOUT_SUCCESS = "logout_success";
	public static final String CARE_CHANGE = "com.gewarasport.constant.care_change";
	public static final String NOTICE_CHANGE_PLACE = "notice_change";

	/** 当前预定的取消 */
	public static String CANCEL_BOOKING_SUCCESS = "cancel_booking_success";
	/** 追加预定 */
	public static String ADD_BOOKING_SUCCESS = "add_booking_success";

	public static final String VERSION = "version";
	public static final String DEVICEID = "deviceId";
	public static final String APP_VERSION = "appVersion";
	/**
	 * Not final; setAPP_SOURCE replaces it for every later reader.
	 */
	public static String APP_SOURCE = "AS01";//互动来源 

	/** 第三方登录来源标识 */
	public static String TD_LOGIN_SINA = "sina";
	public static String TD_LOGIN_TENCENT = "tencent";
	public static String TD_LOGIN_TAOBAO = "taobao";
	
	public static final String USER_ACCOUNT = "user_account";
	public static final String USER_PASSWORD = "user_password";
	
	
	public static final String USER_STATE_KEY = "user_state";
	public static final int USER_STATE_NORMAL = 0;
	public static final int USER_STATE_LOGIN = 1;
	public static final int USER_STATE_LOGOUT = -1;

	public static final String GPS_CITYCODE = "gps_citycode";
	public static final String GPS_CITYNAME = "gps_cityname";
	/**
	 * ComparatorGymByDistance looks this key up in BaseActivity.app.session and casts the value to
	 * android.location.Location; when it is absent, the default point is used.
	 */
	public static final String GPS_CUR_LOCATION = "gps_cur_location";

	public static final String MY_PKG = "com.gewarasport";

	/** 缓存xml路径 */
	public static final String CITYAREA_XML = GEWARA_DIR + "/cityarea_xml";
	/** 关注页面老的地区数据 */
	public static final String CITYAREA_CARE_XML = GEWARA_DIR + "/cityarea_care_xml";
	
	
	/** 地铁线路+站点 路径 */
	public static final String SUBWAY_XML = GEWARA_DIR + "/subway_xml";

	/**
	 * Used by ComparatorGymByDistance as the fallback longitude, with POINTY_DEFAULT as latitude,
	 * when no current location is stored.
	 */
	public static final double POINTX_DEFAULT = 121.47494494915009;
	public static final double POINTY_DEFAULT = 31.234914894041356;
	
	public static final int SHOW_USERNICK = 0;
	public static final int SHOW_MY_CARE = 1;
	public static final int SHOW_MY_NEAR = 2;
	public static final int SHOW_MY_SAME = 3;
	public static final int SHOW_MY_WAlA = 4;
	public static final int TAOBAO_AUTH = 5;

	/**
	 * GPSUtil.getLocalCity returns CITY_NAME_DEFAULT whenever geocoding yields no usable city.
	 */
	public static final String CITY_CODE_DEFAULT = "310000";
	public static final String CITY_NAME_DEFAULT = "上海";

	public static final String CITY_CODE = "city_code";
	public static final String CITY_NAME = "city_name";

	/** 微博评论传入 */
	public final static String KEY = "YOUR_APP_KEY";

	public final static String API_VERSION = "1.0";
	/** 密钥 */
	public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	/** 支付使用客户端 */
	public static final String OS_TYPE = "ANDROID";
	/** 支付使用秘钥串 */
	public static final String AESKEY = "YOUR_AES_KEY";
	/** 客户端标志 */
	public static final String USER_AGENT = "android";
	/** 用户标识 */
	public static final String USER_MEMBEREN_CODE = "memberEncode";

	/** 支付宝支付签名方式 */
	public static final String ALIPAY_SIGN_TYPE = "RSA";
	/** 支付宝支付接口 */
	public static final String ALIPAY_SERVER_URL = "https://msp.alipay.com/x.htm";
	/** 支付宝认证密钥 */
	public static final String ALIPAY_RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCENYmUCi3/A80RzeOMZuTUs7PbvrOthMlSwBAv5QgukiOs27r/6Dh1GPmJroGjYP/iGRz5ivxuWXjPRqVpX1ZCtinZULLgy5H8NJuQULAl2mQUrp/5JYqxW4/t7EwsyRfmUCGaiEy+Mh4FS8B5wZCHM4rfh5tydko4rudPHHGl1QIDAQAB";

	public static final String APP_TAG = "gym";
	/** 用于push接收并显示 **/
	public static final String MAIN_ACTION = "";
	public static final String APP_TYPE = "gym";
	public static final String PLUGIN_PKG_PAYMENT = "com.unionpay.upomp.bypay.paymain.gewarasport20111230";
	/** 银联支付 **/
	public static final String UNION_PAY = "chinaSmartMobilePay";
	/** 支付宝快捷支付 **/
	public static final String ALI_KUAI_PAY = "aliSmartMobilePay";
	/** 账户付款 **/
	public static final String GEWARA_PAY = "gewaPay";

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin.apk";

	public static final String ITEMID = "288732";

	/** 电影评论数据收藏成功 */
	public static final String COLLECTION_MOVIE = "movie";
	/** 影院评论数据收藏成功 */
	public static final String COLLECTION_CINEMA = "cinema";
	/** 个人资料收藏成功 */
	public static final String COLLECTION_MEMBER = "member";

	public static final String INTENT_CLEAR_CACHE = "com.android.packageinstaller.CLEAR_CACHE";

	/** 文件保存目录名 */
	public static final String UPDATE_APK_DIR = GEWARA_DIR + "/download";

	/** 推送-注册返回 */
	public static final String SENDER_ID = "app@sender.example";

	/**
	 * Name of the SharedPreferences file that SyncSettingActivity opens in MODE_PRIVATE for the
	 * sync flags and saved tokens.
	 */
	public static final String SHARED = "Gewara";

	/**
	 * Must stay equal to the literal keys sync_sina and sync_qq that SyncSettingActivity reads and
	 * writes.
	 */
	public static final String SHARED_SYNC_SINA = "sync_sina";

	public static final String SHARED_SYNC_QQ = "sync_qq";

	/**
	 * Each flag is sent as the FLAG_SNS extra and appended to the token key names, so this one
	 * gives AccessToken3 and AccessSecret3.
	 */
	public static final int WEIBO_FLAG_QQ = 3;

	public static final int WEIBO_FLAG_SINA = 1;
	
	public static final String SPECIAL_IMEI = "000000000000000";  
	
	public static final String SPECIAL_ANDROID_ID = "9774d56d682e549c";
	
	public static final String KEY_LAST_USE_TIME = "lastUseTime";
	
	public static final long DKEY_TIME = 60000;


	public static void setAPP_SOURCE(String aPP_SOURCE) {
		APP_SOURCE = aPP_SOURCE;
	}
		

	/**
	 * Returns the fixed FenmeRix_ prefix for any class. The 23-character cap matches the tag
	 * length that older Android releases accept in Log.isLoggable, and this nine-character prefix
	 * is never cut.
	 */
	public static String makeLogTag(Class cls) {
		String tag = "FenmeRix_";
		if (tag.length() > 23) {
			tag = tag.substring(0, 23);
		}
		return tag;
	}
	
	
	/**
	 * Returns 0, 1 or 2, matching UPDATE_NOTHING, UPDATE_SPECIFIC and UPDATE_FORCE. Forced wins over
	 * specific, and only an older local version counts. Versions are compared part by part as
	 * numbers, so "1.10" is newer than "1.9". localVersion must be non-null whenever either other
	 * version is non-empty.
	 */
	public static int checkUpdateVersion(String localVersion, String forceVersion, String specVersion) {
		Utils.Log(Constant.TAG, "localVersion = " + localVersion + "foceVersion = " + forceVersion
				+ " specVersion = " + specVersion);
		// Having no forced and no specific version means no update, decided before compareVersion
		// runs, so localVersion may be null here.
		if (StringUtils.isEmpty(forceVersion) && StringUtils.isEmpty(specVersion)) {
			return UPDATE_NOTHING;
		} else if (StringUtils.isNotEmpty(forceVersion) && compareVersion(localVersion, forceVersion) < 0) {// 强制更新不为空，表明升级到某一个版本后，强制升级
			// The forced version is checked first: local 1.9, forced 2.0 and specific 1.10 return
			// 2, even though the specific version is also newer.
			return UPDATE_FORCE;
		} else if (StringUtils.isNotEmpty(specVersion) && compareVersion(localVersion, specVersion) < 0) {
			// Reached when no forced version is newer: local 1.10, forced 1.9 and specific 1.12
			// compare 10 with 9, then 10 with 12, and return 1.
			return UPDATE_SPECIFIC;
		} else {
			// Reached when local is at or above every non-empty version given, for example local
			// 2.0 with forced 1.9 and specific 2.0.
			return UPDATE_NOTHING;
		}
	}

	/** Compares dotted versions part by part as numbers; a missing part counts as 0, and only a part's digits count. */
	private static int compareVersion(String a, String b) {
		// Splits on literal dots, since split takes a regex, so 1.10 becomes 1 and 10.
		String[] x = a.split("\\."), y = b.split("\\.");
		// Runs to the length of the longer part list, so 1.2 against 1.2.1 still compares the
		// third part.
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Non-digits are stripped and a 0 is prefixed, so a missing or letters-only part
			// parses as 0 and 2b parses as 2. A part with more digits than a long holds throws
			// NumberFormatException.
			int c = Long.compare(Long.parseLong("0" + (i < x.length ? x[i] : "").replaceAll("\\D", "")),
					Long.parseLong("0" + (i < y.length ? y[i] : "").replaceAll("\\D", "")));
			if (c != 0) {
				return c;
			}
		}
		// Every part matched, so 1.2 and 1.2.0 count as the same version.
		return 0;
	}
	

	
	
	public static final String FUTUREMOVIE_FEED = "futureMovieFeed";
	public static final String HOTMOVIE_FEED = "hotMovieFeed";
	public static final String CINEMADETAIL_FEED = "cinemaDetailFeed";
	public static final String MOVIEDETAIL_FEED = "movieDetailFeed";
	public static final String CITY_FEED = "cityFeed";

	
	
	public static final String MORE_APP = "moreApp";
	
	
	/**
	 * The remaining share-type codes beside WALA_TYPE_COMMENT = 1.
	 */
	public static final int WALA_TYPE_RECOMMENT = 2;
	public static final int WALA_TYPE_TRANSFER = 3;
}
