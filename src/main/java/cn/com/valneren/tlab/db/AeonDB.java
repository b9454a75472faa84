/*
 * Collects, as String and Uri constants, the table names, column names and content URIs of the
 * tables behind the app's providers, with one nested class per table. Every URI is URI_PREFIX,
 * then URI_PACKAGE and a provider name that together form the authority, then a slash and a path.
 * Each table class implements BaseColumns, so it also carries the _ID and _COUNT names.
 * CouponUsedHistory inherits UsedCoupon's columns and USEDCOUPON_URI, hides TABLE_NAME with
 * t_used_coupon_history and adds two URIs under the history provider name. The private constructor
 * keeps AeonDB from being instantiated.
 */
package cn.com.valneren.tlab.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库描述类
 * 
 * 包含所有表格的ContentProvider URI 和列名等
 * 
 */
public class AeonDB {
	/*
	 * ContentProvider URI 定义
	 */
	// URI前缀
	public final static String URI_PREFIX = "content://";

	// ContentProvider包名
	public final static String URI_PACKAGE = "cn.com.valneren.tlab.db.";

	// ContentProvider 名称
	public final static String ACCESSLOG_CLASSNAME = "accesslogcontentprovider";

	// ContentProvider访问地址
	public final static String ACCESSLOG_PATH = "accesslog";

	// ContentProvider 名称
	public final static String USER_CLASSNAME = "usercontentprovider";

	// ContentProvider访问地址
	public final static String USER_PATH = "user";

	// ContentProvider 名称
	public final static String SHOP_CLASSNAME = "shopcontentprovider";

	// ContentProvider访问地址
	public final static String SHOP_PATH = "shop";

	// ContentProvider 名称
	public final static String COUPON_CLASSNAME = "couponcontentprovider";

	// ContentProvider访问地址
	public final static String COUPON_PATH = "coupon";

	// ContentProvider 名称
	public final static String SYSTEM_CLASSNAME = "systemcontentprovider";

	// ContentProvider访问地址
	public final static String SYSTEM_PATH = "system";

	// ContentProvider 名称
	public final static String USEDCOUPON_CLASSNAME = "usedcouponcontentprovider";

	// ContentProvider访问地址
	public final static String USEDCOUPON_PATH = "usedcoupon";

	// ContentProvider 名称
	public final static String USEDHISTORY_CLASSNAME = "usedcouponhistorycontentprovider";

	// ContentProvider 名称
	public final static String NEWS_CLASSNAME = "newscontentprovider";

	// ContentProvider访问地址
	public final static String NEWS_PATH = "news";

	// ContentProvider名称
	public final static String CATEGORY_CONTENTPROVIDER_CLASSNAME = "categoryContentProvider";

	// URI地址
	public final static String CATEGORY_PATH = "category";

	// ContentProvider名称
	public final static String SHOPCART_CONTENTPROVIDER_CLASSNAME = "ShopCartContentProvider";

	// URI地址
	public final static String SHOP_CART_PATH = "shopcart";

	// ContentProvider 名称
	public final static String PUSHMESSAGE_CLASSNAME = "pushmessagecontentprovider";

	// ContentProvider访问地址
	public final static String PUSHMESSAGE_PATH = "pushmessage";
	/*
	 * 数据库表格和列名定义
	 */
	private AeonDB() {
	}

	/**
	 * 访问记录表 t_accesslog
	 * <p>
	 * id 0 计 App 打开次数，其他 id 为优惠券 ID
	 */
	public static class AccessLog implements BaseColumns {
		/**
		 * AccessLogContentProvider passes this name, together with ACCESSLOG_CLASSNAME and
		 * ACCESSLOG_PATH, to its base-class constructor.
		 */
		public static final String TABLE_NAME = "t_accesslog";

		/**
		 * Built as authority cn.com.valneren.tlab.db.accesslogcontentprovider with path accesslog.
		 * AccessLogProvider hands this Uri to BaseProvider, and every query, insert, update and
		 * delete it makes goes to it.
		 */
		public static final Uri ACCESSLOG_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + ACCESSLOG_CLASSNAME + "/" + ACCESSLOG_PATH);

		// 对象ID
		public static final String COLUMN_NAME_ID = "id";

		// 访问次数
		public static final String COLUMN_NAME_COUNT = "count";
	}

	/**
	 * 用户表 t_user
	 */
	public static class User implements BaseColumns {
		// 用户信息表
		public static final String TABLE_NAME = "t_user";

		/**
		 * Authority cn.com.valneren.tlab.db.usercontentprovider with path user; the provider name
		 * is all lowercase, as for most tables here.
		 */
		public static final Uri USER_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + USER_CLASSNAME + "/" + USER_PATH);

		/**
		 * Uses the same string, user_id, as UsedCoupon.COLUMN_NAME_USER_ID. Each column constant
		 * is only the key used in ContentValues and selections, so changing its string changes
		 * which column those reach.
		 */
		public static final String COLUMN_NAME_USER_ID = "user_id";

		// 电话号码
		public static final String COLUMN_NAME_MOBILE = "mobile";

		// 用户token认证id
		public static final String COLUMN_NAME_TOKEN = "token";

		// 帮助信息
		public static final String COLUMN_NAME_HELP = "help";

		// 协议内容
		public static final String COLUMN_NAME_AGREEMENT = "agreement";

		// 用户累计节约金额
		public static final String COLUMN_NAME_SAVE_MONEY = "save_money";
		// 用户累计使用优惠券数目
		public static final String COLUMN_NAME_USED_COUPONS = "used_coupons";
		/**
		 * Stored under the key over_plus_coupons, next to the used-coupon count.
		 */
		public static final String COLUMN_NAME_OVER_PLUS_COUPONS = "over_plus_coupons";

		// 最大的优惠券更新时间
		public static final String COLUMN_NAME_MAX_COUPON_UPDATE = "max_coupon_update";
		// 最大的新闻更新时间
		public static final String COLUMN_NAME_MAX_NEWS_UPDATE = "max_news_update";
		// 最大的商铺更新时间
		public static final String COLUMN_NAME_MAX_SHOP_UPDATE = "max_shop_update";
		// 最大的推送更新时间
		public static final String COLUMN_NAME_MAX_CAMPAIGN_UPDATE = "max_campaign_update";

		// 最大新闻通知数目
		public static final String COLUMN_NAME_NOTIFY_NEWS_COUNT = "notify_news_count";
		// 最大新闻通知更新时间
		public static final String COLUMN_NAME_NOTIFY_NEWS_COUNT_MAX_UPDATE = "notify_news_count_max_update";
		// 最大推送通知数目
		public static final String COLUMN_NAME_NOTIFY_CAMPAIGN_COUNT = "notify_campaign_count";
		//最大推送通知更新时间
		public static final String COLUMN_NAME_NOTIFY_CAMPAIGN_COUNT_MAX_UPDATE = "notify_campaign_count_max_update";
		// 最大优惠券通知数目
		public static final String COLUMN_NAME_NOTIFY_COUPON_COUNT = "notify_coupon_count";
		// 最大优惠券通知更新时间
		public static final String COLUMN_NAME_NOTIFY_COUPON_COUNT_MAX_UPDATE = "notify_coupon_count_max_update";

		// 是否已经同意了隐私条款
		public static final String COLUMN_NAME_PROTOCOL_AGREE_FLG = "protocol_agree_flg";

		// 用户卡ID
		public static final String COLUMN_NAME_USER_CARD_ID = "user_card_id";

		// 用户选择的门店ID
		public static final String COLUMN_NAME_SHOP_ID = "shop_id";
	}

	/**
	 * 商铺表 t_shop
	 */
	public static class Shop implements BaseColumns {
		// 商铺表
		public static final String TABLE_NAME = "t_shop";

		/**
		 * Authority cn.com.valneren.tlab.db.shopcontentprovider with path shop.
		 * Shop.COLUMN_NAME_SHOP_ID and User.COLUMN_NAME_SHOP_ID are both the string shop_id.
		 */
		public static final Uri SHOP_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + SHOP_CLASSNAME + "/" + SHOP_PATH);

		// 商铺名称
		public static final String COLUMN_NAME_SHOP_NAME = "shop_name";

		// 商铺地址
		public static final String COLUMN_NAME_ADDRESS = "address";

		// 商铺编码
		public static final String COLUMN_NAME_SHOP_CD = "shop_cd";

		// 商铺ID
		public static final String COLUMN_NAME_SHOP_ID = "shop_id";

		// 经度
		public static final String COLUMN_NAME_LONGITUDE = "longitude";

		// 纬度
		public static final String COLUMN_NAME_LATITUDE = "latitude";

		// 商铺电话号码
		public static final String COLUMN_NAME_TEL = "tel";

		// 团购电话号码
		public static final String COLUMN_NAME_GROUPBUYINGTEL = "groupBuyingTel";

		// 营业时间
		public static final String COLUMN_NAME_BUSINESS_TIME = "business_time";

		// 更新时间
		public static final String COLUMN_NAME_UPDATE_DATE_STR = "update_date_str";

		// 门店所在位置距离
		public static final String COLUMN_NAME_DISTANCE_STR = "distance_str";
	}

	/**
	 * 优惠券表 
	 */
	public static class Coupon implements BaseColumns {
		// 优惠券表
		public static final String TABLE_NAME = "t_coupon";

		/**
		 * Authority cn.com.valneren.tlab.db.couponcontentprovider with path coupon.
		 */
		public static final Uri COUPON_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + COUPON_CLASSNAME + "/" + COUPON_PATH);

		// 优惠券ID
		public static final String COLUMN_NAME_COUPON_ID = "coupon_id";

		// 优惠券名称
		public static final String COLUMN_NAME_COUPON_NAME = "coupon_name";

		// 优惠券类型名称
		public static final String COLUMN_NAME_COUPON_TYPE_NAME = "couponTypeName";

		// 商品类型
		public static final String COLUMN_NAME_TYPE = "type";

		/**
		 * couponType and COLUMN_NAME_TYPE's type are different keys, so a value put under one is
		 * not read back under the other.
		 */
		public static final String COLUMN_NAME_COUPON_TYPE = "couponType"; // 优惠券类型

		// 原价
		public static final String COLUMN_NAME_ORIGINAL_PRICE = "original_price";

		// 原价显示标记
		public static final String COLUMN_NAME_ORIGINAL_PRICE_DISPLAY = "original_price_display";

		// 打折（优惠）价格
		public static final String COLUMN_NAME_DISCOUNT_PRICE = "discount_price";

		// 优惠价格显示标记
		public static final String COLUMN_NAME_DISCOUNT_PRICE_DISPLAY = "discount_price_display";

		// 最大可使用次数
		public static final String COLUMN_NAME_MAX_USE_NUMBER = "max_use_number";

		// 剩余可使用次数
		public static final String COLUMN_NAME_REMAIN_NUMBER = "remain_number";

		// 热门标记位
		public static final String COLUMN_NAME_HOT_FLG = "hot_flg";

		// 指定日显示开始日期
		public static final String COLUMN_NAME_DISPLAY_DATE_FROM = "display_date_from";

		// 指定日显示结束日期
		public static final String COLUMN_NAME_DISPLAY_DATE_TO = "display_date_to";

		// 规格
		public static final String COLUMN_SPEC = "spec";

		// 单位
		public static final String COLUMN_UNIT = "unit";

		/**
		 * Like COLUMN_SPEC, COLUMN_UNIT and COLUMN_CATEGORY_ID, this constant's name lacks the
		 * COLUMN_NAME_ prefix that the other Coupon columns use.
		 */
		public static final String COLUMN_SPECIAL_FLG = "special_flg";

		// 绝对显示顺序
		public static final String COLUMN_NAME_DISPLAY_ORDER = "displayOrder";

		// 所属门店名称集合，用逗号分隔
		public static final String COLUMN_NAME_SHOP_NAMES = "shopNames";

		// 列表图片路径
		public static final String COLUMN_NAME_IMAGE_PATH_LIST = "image_path_list";

		// 详细图片信息
		public static final String COLUMN_NAME_IMAGE_PATH_DETAIL = "image_path_detail";

		// 优惠券说明
		public static final String COLUMN_NAME_EXPLAIN = "coupon_explain";

		// 限定使用门店标记
		public static final String COLUMN_NAME_SHOP_USE_FLG = "shopUseFlg";

		// 限定使用门店最近更新时间
		public static final String COLUMN_NAME_UPDATE_TIME = "updateTime";

		// 更新时间
		public static final String COLUMN_NAME_UPDATE_DATE_STR = "updateDateStr";

		// 商品使用条件
		public static final String COLUMN_NAME_USE_CONDITON = "useConditon";

		// 可使用日期（开始）：星期表示
		public static final String COLUMN_NAME_USE_DATE_FROM = "use_date_from";

		// 可使用日期（结束）：星期表示
		public static final String COLUMN_NAME_USE_DATE_TO = "use_date_to";

		// 可使用日期：字符串显示，例如（周一至周五）
		public static final String COLUMN_NAME_USE_DATE_STR = "use_date_str";

		// 条形码
		public static final String COLUMN_NAME_BARCODE = "barcode";

		// 限定使用门店最近更新时间（显示用）
		public static final String COLUMN_NAME_USE_UPDATETIME_STR = "useUpdateDateTimeStr";

		// 分类
		public static final String COLUMN_CATEGORY_ID = "category_id";
	}

	/**
	 * 系统模型（t_system）
	 * 
	 * 此表保存系统最新使用的数据
	 */
	public static class System implements BaseColumns {
		// 系统表
		public static final String TABLE_NAME = "t_system";

		/**
		 * Inside AeonDB the simple name System refers to this nested class, so any use of
		 * java.lang.System within AeonDB must be fully qualified. The URI's authority ends in
		 * systemcontentprovider and its path is system.
		 */
		public static final Uri SYSTEM_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + SYSTEM_CLASSNAME + "/" + SYSTEM_PATH);

		// app版本
		public static final String COLUMN_NAME_APP_VERSION = "app_version";

		// app最低版本
		public static final String COLUMN_NAME_APP_MIN_VERSION = "app_min_version";

		// app更新日期
		public static final String COLUMN_NAME_APP_UPDATE_DATE = "app_update_date";

		// app更新URL
		public static final String COLUMN_NAME_APP_UPDATE_URL = "app_update_url";

		// app 更新信息
		public static final String COLUMN_NAME_APP_UPDATE_INFO = "app_update_info";

		// 引导页标记
		public static final String COLUMN_NAME_GUIDE_PAGE_FLAG = "guide_page_flag";
	}

	/**
	 * 
	 * 记录已经使用的优惠券，用于在Coupon列表中显示已经使用过的优惠券状态
	 * 
	 */
	public static class UsedCoupon implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "t_used_coupon";

		// 使用优惠券URI
		public static final Uri USEDCOUPON_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + USEDCOUPON_CLASSNAME + "/"
				+ USEDCOUPON_PATH);

		// 优惠券编码
		public static final String COLUMN_NAME_COUPON_ID = "coupon_id";

		// 优惠券数量
		public static final String COLUMN_NAME_USE_NUMBER = "use_number";

		// 使用日期（时间戳）
		public static final String COLUMN_NAME_COUPON_USED_TIME = "coupon_used_time";

		// 用户id
		public static final String COLUMN_NAME_USER_ID = "user_id";
	}

	/**
	 * 使用优惠券历史表（对于已经用完的优惠券，完整保存优惠券对象）
	 * 
	 */
	public static class CouponUsedHistory extends UsedCoupon {
		// 使用优惠券URI
		public static final Uri HISTORY_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + USEDHISTORY_CLASSNAME + "/"
				+ USEDCOUPON_PATH);

		// 对象URI
		public static final Uri HISTORY_URI_ITEM = Uri.parse(URI_PREFIX + URI_PACKAGE + USEDHISTORY_CLASSNAME + "/"
				+ "item");

		// 表名
		public static final String TABLE_NAME = UsedCoupon.TABLE_NAME + "_history";
	}

	/**
	 * 表示新闻信息的表
	 */
	public static class News implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "t_news";

		/**
		 * Authority cn.com.valneren.tlab.db.newscontentprovider with path news.
		 */
		public static final Uri NEWS_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + NEWS_CLASSNAME + "/"
				+ NEWS_PATH);

		// 新闻ID
		public static final String COLUMN_NAME_NEWS_ID = "news_id";
		// 发布状态
		public static final String COLUMN_NAME_PUBLISH_FLG = "publish_flg";
		// 新闻标题
		public static final String COLUMN_NAME_TITLE = "title";
		// 新闻内容
		public static final String COLUMN_NAME_BODY = "body";
		// 图片路径
		public static final String COLUMN_NAME_IMAGE_PATH = "image_path";
		// url路径
		public static final String COLUMN_NAME_URL = "url";
		// 更新时间（字符串形式）
		public static final String COLUMN_NAME_UPDATE_DATA_STR = "update_data_str";
		
		public static final String COLUMN_NAME_CLICKED_SHOW_MORE = "clicked_show_more";
		
	}
	
	/**
	 * 优惠券分类表（t_category）
	 */
	public static class Category implements BaseColumns {

		/**
		 * Category.CATEGORY_ID and Coupon.COLUMN_CATEGORY_ID are spelled alike, both category_id.
		 */
		public static final String TABLE_NAME = "t_category";
	
		/**
		 * The provider name is camelCase, giving the authority
		 * cn.com.valneren.tlab.db.categoryContentProvider. The casing must match the registered
		 * authority.
		 */
		public static final Uri URI_CATEGORY = Uri.parse(URI_PREFIX + URI_PACKAGE + CATEGORY_CONTENTPROVIDER_CLASSNAME
				+ "/" + CATEGORY_PATH);
		
		/**
		 * Has the same authority as URI_CATEGORY, and the two URIs differ only in their last path
		 * segment, alias instead of category.
		 */
		public static final Uri URI_CATEGORY_ALIAS = Uri.parse(URI_PREFIX + URI_PACKAGE
				+ CATEGORY_CONTENTPROVIDER_CLASSNAME + "/alias");
		
		//种类ID
		public static final String CATEGORY_ID = "category_id";
		//父种类ID
		public static final String PARENT_CATEGORY_ID = "parent_category_id";
		//种类名称
		public static final String CATEGORY_NAME = "category_name";
		//描述
		public static final String DESCRIPTION = "description";
		//显示顺序
		public static final String DISPLAY_ORDER = "display_order";
		//图片地址
		public static final String IMAGE_PATH = "image_path";
		//发布标识
		public static final String PUBLISH_FLG = "publish_flg";
		//更新时间
		public static final String UPDATE_DATE_STR = "update_date_str";
	}

	/**
	 * 购物车表（t_shop_cart）
	 * <p>
	 * 保存当前加入购物车优惠券
	 */
	public static class ShopCart implements BaseColumns {
		//表(TABLE)名称
		public static final String TABLE_NAME = "t_shop_cart";
		
		/**
		 * The authority is cn.com.valneren.tlab.db.ShopCartContentProvider, with capitals, unlike
		 * most providers here.
		 */
		public static final Uri URI_SHOP_CART = Uri.parse(URI_PREFIX + URI_PACKAGE + SHOPCART_CONTENTPROVIDER_CLASSNAME
				+ "/" + SHOP_CART_PATH);
		
		//优惠券ID、键值用
		public static final String COUPON_ID = "coupon_id";
		//优惠券使用情况
		public static final String COLUMN_USE_CONDITION = "use_condition";
		//加入时间情况
		public static final String ADD_TIME = "add_time";
	}
	
	/**
	 *  推送消息表
	 * <p>
	 * 记录历史所有推送消息
	 */
	public static class PushMessage implements BaseColumns {
		//表名称
		public static final String TABLE_NAME = "t_pushmessage";
		//推送消息ID
		public static final String COLUMN_NAME_ID = "id";	
		//距离中心位置
		public static final String COLUMN_NAME_DISTANCE = "distance";
		/**
		 * PushMessage.COLUMN_NAME_ID is the string id, the same as AccessLog.COLUMN_NAME_ID, but
		 * each belongs to its own table.
		 */
		public static final String COLUMN_NAME_SHARE_MSG = "share_msg";
		public static final String COLUMN_NAME_SHARE_URL = "share_url";
		/**
		 * PUSHMESSAGE_URI comes after these columns, but the order is harmless because it is built
		 * only from the outer class's compile-time String constants.
		 */
		public static final String COLUMN_NAME_PUSH_CONTENT = "push_content";
		//推送消息是否可用
		public static final String COLUMN_NAME_ENABLE_FLAG = "enable_flag";	
		//URI
		public static final Uri PUSHMESSAGE_URI = Uri.parse(URI_PREFIX + URI_PACKAGE + PUSHMESSAGE_CLASSNAME + "/"
				+ PUSHMESSAGE_PATH);
	}
}
