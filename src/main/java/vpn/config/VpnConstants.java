/*
 * Gathers the client's shared constant values in one interface: request and form parameter names,
 * message keys, HTTP status codes and header names, timeouts, version strings, small integer
 * codes, and regular expressions that pull URLs and variables out of HTML or script text. Fields
 * declared in an interface are implicitly public, static and final. So although most of these lack
 * the final keyword, none can be reassigned, and each one set from a constant expression is a
 * compile-time constant that is inlined into any class that reads it.
 */
package vpn.config;

public interface VpnConstants {

	public static int				PROTOCOL_VERSION_A					= 2;
	public static int				MAX_RETRY_COUNT						= 16;
	public static String			MSG_TYPE_KEY						= "msgType";
	public static int				MSG_TYPE_NONE						= 0;
	/**
	 * TWF_ID_KEY and TWF_ID_HEADER hold the same text but are separate fields, so editing one
	 * leaves the other unchanged.
	 */
	public static String			TWF_ID_KEY							= "twfId";
	public static int				TWF_ID_MODE_A						= 1;
	public static String			TWF_ID_HEADER						= "twfId";
	public static int				TWF_ID_MODE_B						= 2;
	public static String			IP_ADDR_KEY							= "ipAddr";
	public static int				IP_ADDR_MODE						= 3;
	public static String			SERVER_PORT_KEY						= "serPort";
	public static String			TWF_ID_PARAM						= "TWFID";
	public static String			ACTIVITY_CANCEL_ACTION				= "Activity-Cancel";
	public static String			INPUT_TOKEN_PARAM					= "svpn_inputtoken";
	/**
	 * These are standard HTTP status codes: 301 and 302 are redirects and 200 is success.
	 */
	public static int				HTTP_MOVED_PERM						= 301;
	public static int				HTTP_MOVED_TEMP						= 302;
	public static int				HTTP_OK								= 200;
	public static int				DEFAULT_TIMEOUT_LONG				= 10000;
	public static String			INPUT_RADIUS_PARAM					= "svpn_inputradius";
	public static int				DEFAULT_TIMEOUT_SHORT				= 1000;
	public static String			HID_PARAM							= "hid";
	public static String			VENDOR_HOST							= "www.vendor.example";
	public static String			INPUT_SMS_PARAM						= "svpn_inputsms";
	public static String			PPTP_TYPE							= "PPTP";
	public static String			NAME_PARAM							= "svpn_name";
	public static String			EASYCONN_TYPE						= "EasyConn";
	public static String			PASSWORD_PARAM						= "svpn_password";
	public static String			NETWORK_TYPE						= "network";
	public static String			RAND_CODE_PARAM						= "svpn_rand_code";
	public static String			AUTH_TYPE							= "auth";
	/**
	 * Java string escaping doubles the backslashes, so the regex engine sees \( and \s. Group 1
	 * takes optional spaces and group 2 takes the URL inside the single quotes, so
	 * <script>setTimeout("window.location='/a/b' yields /a/b.
	 */
	public static String			SCRIPT_REDIRECT_REGEX				= "<script>setTimeout\\(\"window.location=(\\s*)'([^']+)'";
	public static String			RESOURCE_TYPE						= "resource";
	/**
	 * Matches a meta refresh tag whose content is a number of seconds, a semicolon and url=, with
	 * exactly this case and attribute order. Group 2 holds the target, so content="0;url=/home"
	 * gives /home.
	 */
	public static String			META_REFRESH_REGEX					= "<meta http-equiv=\"refresh\" content=\"\\d+;url=(\\s*)([^\"]+)\">";
	public static int				AUTH_MODE_TWO						= 2;
	public static String			SETTING_TYPE						= "setting";
	/**
	 * Groups 1 and 2 only absorb whitespace around the equals sign, so the quoted value is in
	 * group 3; var links = "a;b" gives a;b.
	 */
	public static String			LINKS_REGEX							= "var links(\\s*)=(\\s*)\"([^\"]+)\"";
	public static String			TIME_QUERY_TYPE						= "TimeQry";
	/**
	 * Has the same shape as LINKS_REGEX for the imglinks variable, and the value is in group 3.
	 */
	public static String			IMG_LINKS_REGEX						= "var imglinks(\\s*)=(\\s*)\"([^\"]+)\"";
	public static String			LOCALE_ZH_CN						= "zh_CN";
	public static String			SERVICE_STATUS_KEY					= "serviceStatus";
	/**
	 * Has the same shape as LINKS_REGEX for test_url, and the value is in group 3.
	 */
	public static String			TEST_URL_REGEX						= "var test_url(\\s*)=(\\s*)\"([^\"]+)\"";
	public static String			LOCALE_EN_US						= "en_US";
	public static String			ANDROID_OOM_TAG						= "android_oom";
	public static String			WIN_LOCATION_FUNC					= "function win_location";
	public static String			VERSION_5_2_1_0						= "5.2.1.0";
	public static String			TIME_QRY_SERVICE_CLASS				= "com.sangfor.ssl.service.timeqry.TimeQryService";
	/**
	 * Group 1 is the first double-quoted argument of a win_location( call with no space before the
	 * quote, so win_location("/p") gives /p.
	 */
	public static String			WIN_LOCATION_REGEX					= "win_location\\(\"([^\"]+)\"";
	public static String			VERSION_5_3_0_0						= "5.3.0.0";
	public static String			SVPN_SERVICE_CLASS					= "com.sangfor.ssl.l3vpn.service.SvpnService";
	/**
	 * Group 1 is the double-quoted first argument of requestOnHttp(, with no space allowed before
	 * the quote.
	 */
	public static String			REQUEST_ON_HTTP_REGEX				= "requestOnHttp\\(\"([^\"]+)\"";
	public static String			VERSION_5_5_0_0						= "5.5.0.0";
	public static String			VPN_PACKAGE_NAME					= "com.sangfor.vpn";
	/**
	 * Matches only when src is the first attribute after exactly one space; group 1 holds the
	 * source URL.
	 */
	public static String			IMG_SRC_REGEX						= "<img src=\"([^\"]+)\"";
	public static String			VERSION_5_6_0_0						= "5.6.0.0";
	public static int				FLAG_ONE							= 1;
	/**
	 * The greedy (.)+ makes group 1 everything before the last /por, so abc/por/x/por gives
	 * abc/por/x and a/por/login gives a. Group 2 keeps only the final character of that span.
	 */
	public static String			POR_PATH_REGEX						= "((.)+)/por";
	public static String			VERSION_5_8_0_0						= "5.8.0.0";
	public static int				MODE_ONE							= 1;
	public static int				CODE_MINUS_ONE						= -1;
	public static String			VERSION_6_0_0_0						= "6.0.0.0";
	public static int				MODE_TWO							= 2;
	public static int				CODE_MINUS_TWO						= -2;
	public static String			VERSION_6_0_1_0						= "6.0.1.0";
	public static int				MODE_THREE							= 3;
	public static int				CODE_MINUS_THREE					= -3;
	public static String			VERSION_6_0_2_0						= "6.0.2.0";
	public static int				LEVEL_FOUR							= 4;
	// bit pattern of the float value 0.5f
	public static int				FLOAT_HALF_BITS						= 1056964608;
	public static String			VERSION_6_2_2_0						= "6.2.2.0";
	public static String			ETHERNET_STATE_ACTION				= "android.net.ethernet.ETHERNET_STATE_CHANGED";
	public static int				ETHERNET_CODE_ELEVEN				= 11;
	public static int				ITEM_ONE							= 1;
	public static String			ETHERNET_STATE_KEY					= "ethernet_state";
	public static String			DEVICE_PHONE						= "android-phone";
	public static int				ITEM_TWO							= 2;
	public static int				STATE_ZERO							= 0;
	public static String			DEVICE_TABLET						= "android-tablet";
	public static int				ITEM_THREE							= 3;
	public static int				STATE_ONE							= 1;
	public static int				SHORT_DELAY_MS						= 5000;
	public static int				ITEM_FOUR							= 4;
	public static int				STATE_TWO							= 2;
	public static int				SWITCH_ZERO							= 0;
	public static int				ITEM_FIVE							= 5;
	public static String			HTTP_POST							= "POST";
	public static int				SWITCH_ONE							= 1;
	public static int				ITEM_SIX							= 6;
	public static String			HTTP_GET							= "GET";
	public static int				OPTION_ZERO							= 0;
	public static int				ITEM_SEVEN							= 7;
	public static String			HTTP_SCHEME							= "http://";
	public static int				OPTION_ONE							= 1;
	public static int				ITEM_EIGHT							= 8;
	public static String			HTTPS_SCHEME						= "https://";
	public static int				OPTION_TWO							= 2;
	public static int				ITEM_NINE							= 9;
	public static String			USER_AGENT_HEADER					= "User-Agent";
	public static String			CIPHER_RC4_SHA						= "RC4-SHA";
	public static int				TYPE_TWO							= 2;
	/**
	 * This holds the same string as VERSION_6_2_2_0. Likewise CIPHER_RC4_SHA_ALT,
	 * VERSION_5_2_1_0_ALT and VERSION_5_8_0_0_ALT repeat the values of their unsuffixed fields.
	 */
	public static String			VERSION_6_2_2_0_ALT					= "6.2.2.0";
	public static String			COOKIE_HEADER						= "Cookie";
	public static String			CIPHER_RC4_SHA_ALT					= "RC4-SHA";
	public static int				LEVEL_NINE							= 9;
	public static String			CONTENT_TYPE_HEADER					= "Content-Type";
	public static int				CHOICE_ONE							= 1;
	public static String			VERSION_5_2_1_0_ALT					= "5.2.1.0";
	/**
	 * Header names are stored in mixed spellings such as ACCEPT-CHARSET and set-cookie. HTTP
	 * treats header names case-insensitively, but a plain String.equals against these values does
	 * not.
	 */
	public static String			ACCEPT_CHARSET_HEADER				= "ACCEPT-CHARSET";
	public static int				CHOICE_TWO							= 2;
	public static String			VERSION_5_8_0_0_ALT					= "5.8.0.0";
	public static String			SET_COOKIE_HEADER					= "set-cookie";
	public static int				CHOICE_THREE						= 3;
	public static int				LEVEL_FIVE							= 5;
	public static String			MOBILE_USER_AGENT					= "Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	public static int				LEVEL_FOURTEEN						= 14;
	public static int				BUFFER_SIZE_4K						= 4096;
	public static int				TYPE_ONE							= 1;
	public static int				STATUS_NINE							= 9;
	public static int				TYPE_THREE							= 3;
	public static int				CODE_TEN							= 10;
	public static int				TYPE_FOUR							= 4;
	public static int				LEVEL_SEVEN							= 7;
	public static String			INSTALL_KEY							= "install_key";
	public static int				STATUS_ZERO							= 0;
	public static int				HTTPS_PORT							= 443;
	public static int				STATUS_ONE							= 1;
	public static int				LONG_TIMEOUT_MS						= 30000;
	public static int				STATUS_THREE						= 3;
	public static int				TIMEOUT_MS							= 1000;
	public static int				STATUS_FOUR							= 4;
	public static int				MEDIUM_DELAY_MS						= 5000;
	public static int				STATUS_FIVE							= 5;
	public static int				COUNT_TWO							= 2;
	public static int				STATUS_SIX							= 6;
	public static int				COUNT_ONE							= 1;
	public static int				STATUS_SEVEN						= 7;
}
