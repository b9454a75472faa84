/*
 * Checks the API classes without a network. Setters followed by setRequestParamMap fill the
 * parameter map, and accessToken is an MD5 hex of an action name, a salt text and some of the
 * fields. parseJson turns lenient replies (unquoted keys, single quotes) into a status, joined
 * messages and typed lists, and a reply with missing arrays also parses. The last test sends a
 * real request through UtilVolley to StandInServer.
 */
package cn.com.valneren.tlab.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.utils.UtilVolley;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Request parameters and reply parsing of the API classes, and the queue that sends them. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * An MD5 over the UTF-8 bytes. The signum 1 keeps the BigInteger positive, and %032x pads to
     * 32 digits, so a digest starting with byte 0x0f is written "0f…", not "f…".
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void loginSendsCredentialsWithTheirAccessToken() throws Exception {
        APILogin login = new APILogin();
        login.setMobile("13800000001");
        login.setPassword("abc123");
        login.setRequestParamMap();

        Map<String, String> params = login.getRequestParamMap();
        assertEquals("13800000001", params.get("mobile"));
        assertEquals("abc123", params.get("password"));
        // The device value "3" is sent without any setter.
        assertEquals("3", params.get("device"));
        // For login the signed text is "login", the salt, the mobile and the password, joined with
        // nothing between them.
        assertEquals(md5("loginYOUR_ACCESS_TOKEN_SALT13800000001abc123"), params.get("accessToken"));
        assertEquals("1.0/user/login", login.getURL());
    }

    @Test
    public void loginReplyFillsTheUser() {
        APILogin login = new APILogin();
        login.parseJson("{status:200,messages:[],userInfo:{protocolAgreeFlg:1,userId:9,"
                + "userCardId:'6000',mobile:'13800000001',shopId:'2',token:'t1'}}");
        assertEquals(200, login.getStatus());
        assertEquals(9, login.getUserInfo().getUserId());
        assertEquals("t1", login.getUserInfo().getToken());
        assertEquals("2", login.getUserInfo().getShopId());
    }

    @Test
    public void errorStatusKeepsTheServerMessagesAndNoData() {
        APILogin login = new APILogin();
        // With status 403 the messages are joined by a newline and userInfo is not read, so the
        // token stays null though the reply has one.
        login.parseJson("{status:403,messages:['密码错误','请重试'],userInfo:{token:'x'}}");
        assertEquals(403, login.getStatus());
        assertEquals("密码错误\n请重试", login.getMessages());
        assertNull(login.getUserInfo().getToken());

        APIUpdatePwd pwd = new APIUpdatePwd();
        assertEquals(500, pwd.parseJson("{status:500,messages:[]}"));
        // A 500 with no messages gets a default text.
        assertEquals("系统错误, 请稍后重试", pwd.getMessages());
    }

    @Test
    public void userCallsSignTheUserAndToken() throws Exception {
        APIModify modify = new APIModify();
        modify.setToken("tk");
        modify.setUserId(9);
        modify.setMobile("13900000002");
        modify.setValiNum("123456");
        modify.setRequestParamMap();
        // For modify the signature covers userId and token, not the mobile or code.
        assertEquals(md5("modifyYOUR_ACCESS_TOKEN_SALT9tk"), modify.getRequestParamMap().get("accessToken"));
        assertEquals("13900000002", modify.getRequestParamMap().get("mobile"));

        APIValidate validate = new APIValidate();
        validate.setMobile("13900000002");
        validate.setType(3);
        validate.setRequestParamMap();
        assertEquals("3", validate.getRequestParamMap().get("type"));
        assertEquals("1.0/user/validate", validate.getURL());

        APIPushInfoUpdate push = new APIPushInfoUpdate();
        push.setRequestParamMap();
        // A channel id never set is sent as an empty string, not left out or null.
        assertEquals("", push.getRequestParamMap().get("pushChannelId"));
    }

    @Test
    public void shopListJoinsBusinessHoursGivenAsAnArray() {
        APIShopList shops = new APIShopList();
        shops.parseJson("{status:200,messages:[],maxShopUpdate:'20260101000000',shopInfos:["
                + "{shopId:'1',shopName:'A',businessTime:['9:00-21:00','10:00-22:00'],distance:120},"
                + "{shopId:'2',shopName:'B',businessTime:'8:00-20:00'}]}");
        assertEquals(2, shops.getShopInfoList().size());
        // An array of business times is joined with newlines, and a plain string is kept as it is.
        // The number 120 is read as the text "120".
        assertEquals("9:00-21:00\n10:00-22:00", shops.getShopInfoList().get(0).getBusinessTime());
        assertEquals("120", shops.getShopInfoList().get(0).getDistance());
        assertEquals("8:00-20:00", shops.getShopInfoList().get(1).getBusinessTime());
    }

    @Test
    public void couponListSendsTheDefaultMarkerAndReadsShopsAndBarcodes() {
        APICouponList list = new APICouponList();
        list.setHotCouponFlg(1);
        list.setRequestParamMap();
        // With no marker set, upDa defaults to 20000101000000. The flag goes under the key
        // "hotFlgTpye", spelled as shown.
        assertEquals("20000101000000", list.getRequestParamMap().get("upDa"));
        assertEquals("1", list.getRequestParamMap().get("hotFlgTpye"));

        list.parseJson("{status:200,messages:[],maxUpdate:'20261218000000',coupons:[{couponId:4,"
                + "couponName:'券',originalPrice:10,discountPrice:8,shopNames:['店1','店2'],barcodes:['99']}]}");
        CouponInfo info = list.getCouponInfoList().get(0);
        // The shop names are joined with ", ", and the display price is the yen sign followed by
        // the price as a double, so 10 shows as "￥10.0".
        assertEquals("店1, 店2", info.getShopNames());
        assertEquals("99", info.getBarcodes().get(0));
        assertEquals("￥10.0", info.getOriginalPriceDisplay());
        assertEquals("20261218000000", list.getMaxUpdate());
    }

    @Test
    public void repliesWithoutTheirArraysParseAsEmpty() {
        APIUpdatePwd pwd = new APIUpdatePwd();
        assertEquals(200, pwd.parseJson("{status:200}"));

        APICouponList list = new APICouponList();
        list.parseJson("{status:200,messages:[],maxUpdate:'20261218000000'}");
        assertEquals(0, list.getCouponInfoList().size());
        list.parseJson("{status:200,messages:[],coupons:[{couponId:4}]}");
        assertEquals(4, list.getCouponInfoList().get(0).getCouponId());
        // Without a shopNames array the field is null, not an empty string.
        assertNull(list.getCouponInfoList().get(0).getShopNames());
    }

    @Test
    public void couponPricesKeepTheirFraction() {
        // The same reply goes through both parsers, and 12.5 and 9.9 must come back whole, not cut
        // to whole numbers.
        String reply = "{status:200,messages:[],coupons:[{couponId:4,originalPrice:12.5,discountPrice:9.9}]}";
        ApiCouponHistory history = new ApiCouponHistory();
        history.parse(reply);
        assertEquals(12.5, history.getCouponInfoList().get(0).getOriginalPrice(), 0);
        assertEquals(9.9, history.getCouponInfoList().get(0).getDiscountPrice(), 0);

        APICouponList list = new APICouponList();
        list.parseJson(reply);
        assertEquals(12.5, list.getCouponInfoList().get(0).getOriginalPrice(), 0);
        assertEquals(9.9, list.getCouponInfoList().get(0).getDiscountPrice(), 0);
    }

    @Test
    public void cancellingAPagesRequestsLeavesTheQueueToTheOthers() throws Exception {
        StandInServer.start();
        // Cancelling the "page" tag on one UtilVolley must not stop a later request. The
        // one-element array lets the callback hand its reply to the wait.
        new UtilVolley(RuntimeEnvironment.getApplication()).cancelRequest("page");

        final String[] reply = new String[1];
        new UtilVolley(RuntimeEnvironment.getApplication()).requestUpVersion(r -> reply[0] = r, null);
        assertNotNull(StandInServer.waitFor(() -> reply[0]));
    }
}
