/*
 * Asks the server for coupon, campaign, news and category counts for a user, and for the latest
 * update value of the first three lists. The request carries the user identity, two optional
 * category ids and an optional last-update value per list. parseJson stores the counts and
 * returned update values in fields, which the caller reads through the getters.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APINotifyCount extends APIBase {

    public static final String RESPONSE_CAMPAIGNCOUNT = "campaignCount";
    public static final String RESPONSE_COUPONCOUNT = "couponCount";
    public static final String RESPONSE_CAMPAIGNMAXUPDATE = "campaignMaxUpdate";
    public static final String RESPONSE_COUPONMAXUPDATE = "couponMaxUpdate";
    public static final String RESPONSE_NEWSMAXUPDATE = "newsMaxUpdate";
    public static final String RESPONSE_NEWSCOUNT = "newsCount";
    /**
     * Maps to the response key categoryCount, read into the categoryCount field.
     */
    public static final String RESPONSE_CATEGORY = "categoryCount";

    /**
     * Integer rather than int so that null means the id is not sent; both category ids are added
     * only when non-null.
     */
    private Integer categoryId;
    private Integer couponCategoryId;
    private int campaignCount;
    private int newsCount;
    private int couponCount;
    private String token;
    private int userId;
    private String userCardId;
    private String couponUpDa;
    private String campaignUpDa;
    private String newsUpDa;
    /**
     * Spelled with a lowercase final "a" and sent under the key "categoryUpda", unlike the other
     * three UpDa fields.
     */
    private String categoryUpda;
    private String campaignMaxUpdate;
    private String newsMaxUpdate;
    private String couponMaxUpdate;
    private int categoryCount;


    public int getCategoryCount() {
		return categoryCount;
	}

	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}

	public String getCategoryUpda() {
		return categoryUpda;
	}

	public void setCategoryUpda(String categoryUpda) {
		this.categoryUpda = categoryUpda;
	}

	public APINotifyCount() {
        super(JSON_ID_NOTIFYCOUNT, URL_NOTIFYCOUNT);
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getCouponCategoryId() {
        return couponCategoryId;
    }

    public void setCouponCategoryId(Integer couponCategoryId) {
        this.couponCategoryId = couponCategoryId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public String getCouponUpDa() {
        return couponUpDa;
    }

    public void setCouponUpDa(String couponUpDa) {
        this.couponUpDa = couponUpDa;
    }

    public String getCampaignUpDa() {
        return campaignUpDa;
    }

    public void setCampaignUpDa(String campaignUpDa) {
        this.campaignUpDa = campaignUpDa;
    }

    public String getNewsUpDa() {
        return newsUpDa;
    }

    public void setNewsUpDa(String newsUpDa) {
        this.newsUpDa = newsUpDa;
    }

    public String getCouponMaxUpdate() {
        return couponMaxUpdate;
    }

    public void setCouponMaxUpdate(String couponMaxUpdate) {
        this.couponMaxUpdate = couponMaxUpdate;
    }

    public String getCampaignMaxUpdate() {
        return campaignMaxUpdate;
    }

    public void setCampaignMaxUpdate(String campaignMaxUpdate) {
        this.campaignMaxUpdate = campaignMaxUpdate;
    }

    public String getNewsMaxUpdate() {
        return newsMaxUpdate;
    }

    public void setNewsMaxUpdate(String newsMaxUpdate) {
        this.newsMaxUpdate = newsMaxUpdate;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public int getCampaignCount() {
        return campaignCount;
    }

    public void setCampaignCount(int campaignCount) {
        this.campaignCount = campaignCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    /**
     * The access token input joins userId, token and userCardId as text, e.g. 5, "t" and "c" give
     * "5tc". Each UpDa value is skipped only when null, so an empty string is still sent, unlike
     * APINews, which also skips "".
     */
    @Override
    public void setRequestParamMap() {
        setAccessToken(userId + token + userCardId);
        requestParamMap.put("token", token);
        requestParamMap.put("userId", "" + userId);
        requestParamMap.put("userCardId", userCardId);
        if (categoryId != null) {
            requestParamMap.put("categoryId", String.valueOf(categoryId));
        }
        if(couponCategoryId != null) {
            requestParamMap.put("couponCategoryId", String.valueOf(couponCategoryId));
        }

        if (couponUpDa != null) {
            requestParamMap.put("couponUpDa", couponUpDa);
        }
        if (campaignUpDa != null) {
            requestParamMap.put("campaignUpDa", campaignUpDa);
        }
        if (newsUpDa != null) {
            requestParamMap.put("newsUpDa", newsUpDa);
        }
        if(categoryUpda != null){
            requestParamMap.put("categoryUpda", categoryUpda);
        }
        super.setRequestParamMap();
    }

    /**
     * Missing counts become 0 and missing update values "". No category update value is read, so
     * categoryUpda keeps what the caller set. Nothing is returned; results live only in the
     * fields.
     */
    public void parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            couponMaxUpdate = jsonObj.optString(RESPONSE_COUPONMAXUPDATE);
            campaignMaxUpdate = jsonObj.optString(RESPONSE_CAMPAIGNMAXUPDATE);
            newsMaxUpdate = jsonObj.optString(RESPONSE_NEWSMAXUPDATE);
            couponCount = jsonObj.optInt(RESPONSE_COUPONCOUNT);
            campaignCount = jsonObj.optInt(RESPONSE_CAMPAIGNCOUNT);
            newsCount = jsonObj.optInt(RESPONSE_NEWSCOUNT);
            categoryCount = jsonObj.optInt(RESPONSE_CATEGORY);
        }
    }

}
