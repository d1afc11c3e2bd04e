/*
 * Holds the reference layout size that DisplayUtils scales against, and the server endpoints, each
 * an https address under one host.
 */
package app.pay.util;

public class ApiUrls {

    public static int designWidth = 1920;
    public static int designHeight = 1080;
    
    public static String host = "billing.example";
    public static String defaultKey = "";
    
    /**
     * These finals are computed once when the class initializes, so assigning host later changes
     * none of them.
     */
    public static final String PREPARE_URL = "https://" + host + "/newapi/prepare.php";
    public static final String BASE_URL = "https://" + host + "";
    public static final String INDEX_URL = "https://" + host + "/newapi/index.php";
    public static final String WX_ORDER_QUERY_URL = "https://" + host + "/newapi/wx/orderquery.php";
    public static final String ALIPAY_ORDER_QUERY_URL = "https://" + host + "/newapi/alipay/orderquery.php";
    public static final String CODE_PAY_URL = "https://" + host + "/newapi/vpay/codepayapi.php";
    public static final String SMS_PAY_URL = "https://" + host + "/newapi/vpay/smspayapi.php";
    public static final String CHANNEL_URL = "https://" + host + "/newapi/getchannel.php";
    public static final String COMPLAIN_URL = "https://" + host + "/contact/checkcomplain.php";
}
