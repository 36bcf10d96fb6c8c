/*
 * Keeps the server endpoint addresses the client calls, as public static final strings grouped
 * under banner comments by feature: profile and login, cinema and film listings, coupons and
 * payment, posts and replies, sport bookings and events, and a final group of shared services.
 * Nearly every constant spells out the full host in its own literal. Only the final group is built
 * by joining DOMAIN or ALIPAY_DOMAIN to a path. Every value is a compile-time constant, so Java
 * copies it into each class that reads it, and those callers must be recompiled after a value
 * changes.
 */
package com.fenmerix.xml;

/**
 * Holds only constants and no behaviour. Changing DOMAIN moves only the concatenated entries near
 * the end of the class. The literal entries above keep their own host and must each be edited to
 * stay consistent with it. ALIPAY_NOTIFY_URL follows ALIPAY_DOMAIN rather than DOMAIN, so the two
 * hosts can change independently.
 */
public class ApiContants {

	/**
	 * 主域名
	 */
	public static final String DOMAIN = "https://api.sportapp.example";
	
	/**
	 * 支付宝回调域名
	 */
	public static final String ALIPAY_DOMAIN = "http://manage.sportapp.example";
	/**
	 * 帮助链接
	 */
	public static final String SERVICE = "https://m.sportapp.example/service.xhtml";
	
	/**
	 * 版本更新
	 */
	public static final String APP_UPGRADE = "https://api.sportapp.example/api/mobile/upGrade.xhtml";
	/**
	 * 添加推送设备token
	 */
	public static final String ADD_DEVICE_TOKEN = "https://api.sportapp.example/api/mobile/addDeviceToken.xhtml";
	/**
	 * 广告图
	 */
	public static final String AD_IMAGE_URL = "https://api.sportapp.example/api/mobile/loginImg.xhtml";
	
	//**************************************************************************************************************************************************************************************************************************************************************************************
	//*************************************************************个人信息界面*********************************************************************************************************************************************************************************
	/**
	 * 个人信息更新
	 */
	public static final String UPDATE_MOBILE_URL = "https://api.sportapp.example/api/mobile/saveMemberInfo.xhtml";
	/**
	 * 个人信息
	 */
	public static final String MEMBER_INFO = "https://api.sportapp.example/api/mobile/memberInfo.xhtml";
	/**
	 * 获取城市列表
	 */
	public static final String CITY_LIST_URL = "https://api.sportapp.example/api/mobile/getUsableCitys.xhtml";
	
	/**
	 * 注册
	 */
	public static final String SIGN = "https://api.sportapp.example/api/mobile/savereg.xhtml";
	/**
	 * 登陆
	 */
	public static final String LOGIN = "https://api.sportapp.example/api/mobile/login.xhtml";
	/**
	 * 广告
	 */
	public static final String PHONE_ADVERT_URL = "https://api.sportapp.example/api/common/phoneAdvertList.xhtml";
	
	
	//**************************************************************************************************************************************************************************************************************************************************************************************
	//*************************************************************影院列表*********************************************************************************************************************************************************************************
	/**
	 * 热门上映
	 */
	public static final String CUR_HOT_MOVIES = "https://api.sportapp.example/api/mobile/getCurHotMovies.xhtml";
	/**
	 * 影院列表
	 */
	public static final String CINEMAS_LIST = "https://api.sportapp.example/api/mobile/cinemaList.xhtml";
	/**
	 *  影院详情
	 */
	public static final String CINEMA_DETAIL = "https://api.sportapp.example/api/mobile/cinemaDetail.xhtml";
	/**
	 * 影城正在上映的影片
	 */
	public static final String PLAY_MOVIE = "https://api.sportapp.example/api/mobile/curMpiList.xhtml";
	/**
	 *  影院为你推荐
	 */
	public static final String CINEMA_PLAY = "https://api.sportapp.example/api/mobile/getMovieByCinemaId.xhtml";
	/**
	 *  即将上映
	 */
	public static final String FUTUREMOVIE_LIST = "https://api.sportapp.example/api/mobile/futureMovieList.xhtml";
	/**
	 * 评论列表
	 */
	public static final String COMMENT_LIST = "https://api.sportapp.example/api/mobile/commentList.xhtml";
	
	/**
	 * 可选取票影城
	 */
	public static final String OPENDATE_LIST = "https://api.sportapp.example/api/mobile/openDateList.xhtml";
	
	//**************************************************************************************************************************************************************************************************************************************************************************************
	//*************************************************************优惠券-支付商品*********************************************************************************************************************************************************************************
	/**
	 * 获取优惠券列表
	 */
	public static final String DISCOUNT_URL = "https://api.sportapp.example/api/mobile/getDiscountList.xhtml";
	
	/**
	 * 优惠券使用
	 */
	public static final String PAY_URL = "https://api.sportapp.example/api/mobile/selectPayMethod.xhtml";
	/**
	 * 放弃使用优惠券
	 */
	public static final String CANCEL_DISCOUNT_URL = "https://api.sportapp.example/api/mobile/cancelDiscount.xhtml";
	
	/**
	 * 余额支付确认
	 */
	public static final String CONFIRM_BALANCE_PAY_URL = "https://api.sportapp.example/api/mobile/confirmBalancePay.xhtml";
	
	/**
	 * 开卡列表
	 */
	public static final String OPEN_CARD_LIST = "https://api.sportapp.example/api/gym/openCardList.xhtml";
	
	/**
	 * 区县及活动数量
	 */
	public static final String COUNTYANDCOUNT_LIST_URL = "https://api.sportapp.example/api/sport/sportActivityCount.xhtml";
	
	/**
	 * 设置开卡次数
	 */
	public static final String INS_OPEN_COUNT = "https://api.sportapp.example/api/mobile/insOpenCount.xhtml";
	
	//**************************************************************************************************************************************************************************************************************************************************************************************
	//*************************************************************支付相关*********************************************************************************************************************************************************************************
	/**
	 * 储值卡消费确认
	 */
	public static final String CONFIRM_CARD_PAY_URL = "https://api.sportapp.example/api/mobile/confirmCardPay.xhtml";
	/**
	 * 支付方式
	 */
	public static final String PAY_METHOD_URL = "https://api.sportapp.example/api/mobile/showPayMethodList.xhtml";
	/**
	 * 储值卡支付
	 */
	public static final String CARD_URL = "https://api.sportapp.example/api/mobile/cardList.xhtml";
	/**
	 * 使用卡
	 */
	public static final String USE_CARD_URL = "https://api.sportapp.example/api/mobile/useCard.xhtml";
	/**
	 * 取消卡支付
	 */
	public static final String CANCEL_PAY_CARD_URL = "https://api.sportapp.example/api/mobile/cancelPayCard.xhtml";
	/**
	 * 绑定银行卡
	 */
	public static final String BIND_CARD_URL = "https://api.sportapp.example/api/mobile/bindCardInfo.xhtml";
	/**
	 * 会员储值卡列表
	 */
	public static final String PAY_CARD_URL = "https://api.sportapp.example/api/mobile/memberPayCardList.xhtml";
	/**
	 * 取消订单
	 */
	public static final String CANCEL_ORDER_URL = "https://api.sportapp.example/api/mobile/cancelOrder.xhtml";
	
	
	//**************************************************************************************************************************************************************************************************************************************************************************************
	//*************************************************************晒我*********************************************************************************************************************************************************************************
	/**
	 * 我的晒我
	 */
	public static final String USER_COMMENT_LIST = "https://api.sportapp.example/api/mobile/userCommentList.xhtml";
	/**
	 * 发起评论
	 */
	public static final String COMMENT_URL = "https://api.sportapp.example/api/mobile/comment.xhtml";
	/**
	 *  附近晒我  
	 */
	public static final String NEAR_USER_COMMENT_LIST = "https://api.sportapp.example/api/mobile/nearUserCommentList.xhtml";
	/**
	 *  附近用户
	 */
	public static final String NEAR_USER_URL = "https://api.sportapp.example/api/mobile/nearUserList.xhtml";
	/**
	 *  我的粉丝
	 */
	public static final String MY_FANS_URL = "https://api.sportapp.example/api/mobile/fansList.xhtml";
	
	/**
	 * 回复列表
	 */
	public static final String RE_COMMENTS_URL = "https://api.sportapp.example/api/mobile/reCommentList.xhtml";
	
	/**
	 * 提到我
	 */
	public static final String ME_COMMENT_LIST = "https://api.sportapp.example/api/mobile/mentionMe.xhtml";
	/**
	 * 收到的回复
	 */
	public static final String RECEIVE_COMMENT_LIST = "https://api.sportapp.example/api/mobile/receiveCommentList.xhtml";
	
	/**
	 * 获取同场馆
	 */
	public static final String SAME_VENUE_URL = "https://api.sportapp.example/api/mobile/placeCommentList.xhtml";
	/**
	 * 获取搜藏列表
	 */
	public static final String MY_COLLECT_URL = "https://api.sportapp.example/api/mobile/collectList.xhtml";
	/**
	 * 获取搜藏列表--后期发表评论
	 */
	public static final String MY_COLLECT_WALA = "https://api.sportapp.example/api/mobile/collectCommentList.xhtml";
	/**
	 * 发表评论
	 */
	public static final String SEND_WALA = "https://api.sportapp.example/api/mobile/commentAdd.xhtml";
	/**
	 * 发表回复
	 */
	public static final String SEND_RECOMMENT = "https://api.sportapp.example/api/mobile/reCommentAdd.xhtml";
	/**
	 * 评论举报
	 */
	public static final String SEND_COMPLAIN_URL = "https://api.sportapp.example/api/mobile/addComplain.xhtml";
	/**
	 * 地铁
	 */
	public static final String SUBWAY_URL = "https://api.sportapp.example/api/mobile/subwayList.xhtml";
	
	/**
	 *  用户收藏
	 */
	public static final String ADD_COLLECTION = "https://api.sportapp.example/api/mobile/addCollection.xhtml";
	/**
	 * 取消收藏
	 */
	public static final String DEL_COLLECTION = "https://api.sportapp.example/api/mobile/collectDel.xhtml";
	
	/**
	 * 电影详情
	 */
	public static final String MOVIE_DETAIL = "https://api.sportapp.example/api/mobile/movieDetail.xhtml";

	/**
	 * 判断电影影院是否收藏
	 */
	public static final String IS_COLLECTION = "https://api.sportapp.example/api/mobile/isCollection.xhtml";
	
	//***************************************************************************************************************************************************************************************************************************************************************************************
	//**************************************************************运动赛约*****************************************************************************************************************************************************************************
	
	/**
	 * 赛约列表
	 */
	public static final String ACTIVITY_LIST = "https://api.sportapp.example/api/sport/activityList.xhtml";
	/**
	 * 订场
	 */
	public static final String ADD_BOOKING = "https://api.sportapp.example/api/gym/scheduleBooking.xhtml";
	/**
	 * 取消订场
	 */
	public static final String CANCEL_BOOKING = "https://api.sportapp.example/api/gym/cancelBooking.xhtml";
	/**
	 * 场馆详情
	 */
	public static final String GYM_DETAIL_URL = "https://api.sportapp.example/api/gym/gymDetail.xhtml";
	/**
	 * 查询场馆列表
	 */
	public static final String BODYVENUE_LIST_URL = "https://api.sportapp.example/api/gym/searchGym.xhtml";
	
	/**
	 * 月计划列表
	 */
	public static final String MONTH_SCHEDULE_LIST = "https://api.sportapp.example/api/gym/monthScheduleList.xhtml";
	/**
	 * 计划列表
	 */
	public static final String SCHEDULE_LIST = "https://api.sportapp.example/api/gym/scheduleList.xhtml";
	/**
	 * 可预约时间段
	 */
	public static final String BOOKING_TO_SHOW = "https://api.sportapp.example/api/gym/schedule.xhtml";
	/**
	 * 选手确认加入赛约
	 */
	public static final String ACT_JOIN = "https://api.sportapp.example/api/common/joinActivity.xhtml";
	/**
	 * 选手取消加入赛约
	 */
	public static final String ACT_CANCEL_JOIN = "https://api.sportapp.example/api/common/cancelJoinActivity.xhtml";
	/**
	 * 赛约详情
	 */
	public static final String ACT_DETAIL = "https://api.sportapp.example/api/common/activityDetail.xhtml";
	/**
	 * 订场历史预定列表
	 */
	public static final String COURSE_BOOKING = "https://api.sportapp.example/api/gym/getMyCourseBooking.xhtml";
	
	
	/**
	 *最新赛约列表
	 */
	public static final String OPEN_DATE_LIST_URL = "https://api.sportapp.example/api/sport/openDateList.xhtml";
	/**
	 *运动项目列表
	 */
	public static final String SPORTS_FAVOR_LIST_URL = "https://api.sportapp.example/api/sport/interestSportList.xhtml";
	/**在售球局列表
	 * 
	 */
	public static final String ORDER_LIST_URL = "https://api.sportapp.example/api/sport/orderList.xhtml";

	/**
	 * Endpoint for the sport item price list, grouped with the order list, seat information and
	 * order placement entries around it. Like them it is a full literal and does not follow
	 * DOMAIN.
	 */
	public static final String ITEM_PRICE_LIST_URL = "https://api.sportapp.example/api/sport/itempriceList.xhtml";
	/**获取OTT座位信息
	 * 
	 */
	public static final String SEAT_INFO_URL = "https://api.sportapp.example/api/sport/ottInfo.xhtml";

	/**下单
	 * 
	 */
	public static final String SPORT_ORDER_URL = "https://api.sportapp.example/api/sport/addSportOrder.xhtml";
	/**
	 * 查询活动列表
	 */
	public static final String SPORT_INDEX_SEARCH = "https://api.sportapp.example/api/common/searchIndex.xhtml";
	
	
	/**
	 * 第三方帐号登录
	 */
	public static final String TD_ACCOUNT_LOGIN = "https://api.sportapp.example/api/common/openMemberLogin.xhtml";

	/**
	 * 日历提示
	 */
	public static final String CALENDAR_NOTICE = "https://api.sportapp.example/api/sport/calendarRemind.xhtml";
	
	
	//-------------------------------------------其他-------------------------------------------------------------------------------------------------------------------------

	/**
	 * 支付宝回调地址
	 */
	public static final String ALIPAY_NOTIFY_URL = ALIPAY_DOMAIN + "/pay/alipaySmartMobileNotify.xhtml";
	
	

	/**
	 * 会员信息更新
	 */
	public static final String MEMBER_INFO_MODIFY = DOMAIN + "/api/common/updateMemberInfo.xhtml";
	
	/**
	 * 发送手机验证码
	 */
	public static final String COMMON_GET_DKEY = DOMAIN + "/api/common/sendMobileCheck.xhtml";
	
	/**
	 * （通用）手机注册
	 */
	public static final String COMMON_MOBILE_REG = DOMAIN + "/api/common/mobileRegister.xhtml";
	/**
	 * （通用）晒照列表
	 */
	public static final String COMMON_PICTRUE_LIST = DOMAIN + "/api/common/pictureList.xhtml";
	
	/**
	 * (通用)首页更多应用
	 */
	public static final String COMMON_MORE_APPLIST = DOMAIN + "/api/common/otherAppList.xhtml";
}
