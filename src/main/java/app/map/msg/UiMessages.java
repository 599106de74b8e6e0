/*
 * Gathers Chinese user-facing strings into one holder with no methods and no state beyond
 * constants. The strings cover map layers, route and place search, network failures, location and
 * zoom limits, and several groups of int codes sit alongside them. Callers read each value as a
 * static field, for example UiMessages.trafficOpenedText or UiMessages.ErrorCodes.errorCode0.
 * Every field is a compile-time constant, so its value is copied into each class that reads it,
 * and those classes must be recompiled before they see a changed value. Many numbers recur across
 * groups, so an int by itself does not reveal which group it belongs to.
 */
package app.map.msg;

/**
 *
 * 地图相关常量类（地图常量、以及提示语句等）
 *
 */

public class UiMessages {
    /**
     * 实时路况图层打开状态
     */
    public static final String trafficOpenedText = "实时路况已打开";

    /**
     * 实时路况图层关闭状态
     */
    public static final String trafficClosedText = "实时路况已关闭";

    /**
     * 当前城市暂无实时路况数据
     */
    public static final String noTrafficDataText = "抱歉,当前城市暂无实时路况数据";

    /**
     * 请放大到城市查看路况
     */
    public static final String zoomInForTrafficText = "请放大到城市查看路况";

    /**
     * 好友图层打开状态
     */
    public static final String friendLayerOpenedText = "好友图层已打开";

    /**
     * 好友图层关闭状态
     */
    public static final String friendLayerClosedText = "好友图层已关闭";

    /**
     * The text tells the user their location is now hidden from friends; shownToFriendsText
     * further down is its counterpart.
     */
    public static final String hiddenFromFriendsText = "已向好友隐藏了您的位置";

    /**
     * 收藏的地点图层打开
     */
    public static final String favoritesOpenedText = "收藏的地点已打开";

    /**
     * 收藏地点图层关闭
     */
    public static final String favoritesClosedText = "收藏的地点已关闭";

    /**
     * 卫星图层打开
     */
    public static final String satelliteOpenedText = "卫星图层已打开";

    /**
     * 卫星图层关闭
     */
    public static final String satelliteClosedText = "卫星图层已关闭";

    /**
     * 当前城市暂无卫星图数据
     */
    public static final String noSatelliteDataText = "抱歉,当前城市暂无卫星图数据";

    /**
     * 已向好友显示了您的位置
     */
    public static final String shownToFriendsText = "已向好友显示了您的位置";
    /**
     * 版本更新，已经是最新
     */
    public static final String alreadyLatestVersionText = "您目前的版本已是最新版本";

    /**
     * 网络未连接
     */
    public static final String networkNotConnectedText = "网络未连接，请检查网络设置后重试";

    /**
     * 用户取消请求
     */
    public static final String requestCancelledText = "用户请求取消";

    /**
     * 网络无法连接
     */
    public static final String networkUnavailableText = "网络暂时无法连接";

    /**
     * 网络无法连接请稍后重试
     */
    public static final String networkUnavailableRetryText = "网络暂时无法连接，请稍后重试";

    /**
     * 未搜索到结果
     */
    public static final String noSearchResultText = "未搜索到结果";

    /**
     * 内核内存错误
     */
    public static final String kernelMemoryErrorText = "内核内存错误";

    /**
     * 内核转化错误
     */
    public static final String kernelConvertErrorText = "内核转化错误";

    /**
     * 网络错误404
     */
    public static final String network404ErrorText = "网络错误404";

    /**
     * 不支持公交
     */
    public static final String busNotSupportedText = "不支持公交";

    /**
     * 抱歉，暂不支持跨城市公交查询
     */
    public static final String crossCityBusNotSupportedText = "抱歉,暂不支持跨城市公交查询";

    /**
     * 起点终点太近
     */
    public static final String startEndTooCloseText = "起点终点太近，请选择步行方案";

    /**
     * 网络暂时无法连接，请检查网络后重试
     */
    public static final String networkRetryCheckText = "网络暂时无法连接，请检查网络后重试";

    /**
     * 未定义错误
     */
    public static final String undefinedErrorText = "未定义错误";

    /**
     * 输入起点
     */
    public static final String enterStartText = "输入起点";

    /**
     * 输入终点
     */
    public static final String enterEndText = "输入终点";

    /**
     * 起点终点相同
     */
    public static final String startEqualsEndText = "起点终点相同";

    /**
     * 抱歉,未找到该起点
     */
    public static final String startNotFoundText = "抱歉,未找到该起点";

    /**
     * 抱歉，未找到该终点
     */
    public static final String endNotFoundText = "抱歉,未找到该终点";

    /**
     * 未找到该起点
     */
    public static final String startNotFoundShortText = "未找到该起点";

    /**
     * 未找到该终点
     */
    public static final String endNotFoundShortText = "未找到该终点";

    /**
     * 正在搜索您所需的信息...
     */
    public static final String searchingText = "正在搜索您所需的信息...";

    /**
     * 正在进入实景模式...
     */
    public static final String enteringIndoorText = "正在进入实景模式...";

    /**
     * 您要找的起点是:
     */
    public static final String startPointPromptText = "您要找的起点是:";

    /**
     * 您要找的终点是:
     */
    public static final String endPointPromptText = "您要找的终点是:";

    /**
     * 您要找的起点在如下城市:
     */
    public static final String startCityPromptText = "您要找的起点在如下城市:";

    /**
     * 您要找的终点在如下城市:
     */
    public static final String endCityPromptText = "您要找的终点在如下城市:";


    /**
     * 您不在当前建筑内，无法定位
     */
    public static final String notInIndoorAreaText = "您不在当前建筑内，无法定位";

    /**
     * 暂时无法获取当前位置
     */
    public static final String locationFailedText = "暂时无法获取当前位置\n请检查网络设置后重试";

    /**
     * 检测到当前您的SD卡空间不足，为保证软件的正常使用，建议您腾出空间后再进行下载。
     */
    public static final String lowStorageText = "检测到当前您的SD卡空间不足，为保证软件的正常使用，建议您腾出空间后再进行下载。";

    /**
     * 已放大到最大级别
     */
    public static final String maxZoomReachedText = "已放大到最大级别";

    /**
     * 已缩小到最小级别
     */
    public static final String minZoomReachedText = "已缩小到最小级别";

    /**
     * 暂时无法获取该点信息
     */
    public static final String pointInfoUnavailableText = "暂时无法获取该点信息";

    /**
     * 正在获取您的位置
     */
    public static final String gettingLocationText = "正在获取您的位置";

    /**
     * 暂时无法获取您的位置
     */
    public static final String locationUnavailableText = "暂时无法获取您的位置";

    /**
     * 设置中我的位置已关闭，请打开
     */
    public static final String locationDisabledText = "设置中我的位置已关闭，请打开";

    /**
     * 未找到相关结果
     */
    public static final String noRelatedResultText = "未找到相关结果";

    /**
     * Declared as an inner (non-static) class, yet its fields are read as
     * UiMessages.ErrorCodes.errorCode4 with no instance of either class, because Java allows
     * static final fields with constant initializers in inner classes. Each field name spells its
     * own value, so changing a value without renaming the field leaves a name that no longer
     * matches. Values run -2 to 11 with no member for 3, then 101 and 102.
     */
    public class ErrorCodes {
        /**
         * -2 and -1 are the only negative members; -1 also equals statusCodeMinus1 and
         * routeInfoCodeMinus1.
         */
        public static final int errorCodeMinus2 = -2;

        public static final int errorCodeMinus1 = -1;

        public static final int errorCode0 = 0;

        public static final int errorCode1 = 1;

        public static final int errorCode2 = 2;

        public static final int errorCode4 = 4;

        public static final int errorCode5 = 5;

        public static final int errorCode6 = 6;

        public static final int errorCode7 = 7;

        public static final int errorCode8 = 8;

        public static final int errorCode9 = 9;

        public static final int errorCode10 = 10;

        public static final int errorCode11 = 11;

        /**
         * 101 and 102 break from the small run and equal moduleCode101 and moduleCode102, so a
         * bare 101 cannot be told apart from the module code by value.
         */
        public static final int errorCode101 = 101;

        public static final int errorCode102 = 102;
    }

    /**
     * Another inner class of int constants. Its -1, 0, 1, 6, 7, 10 and 11 equal members of
     * ErrorCodes, so a method receiving one int must know from context which table to compare
     * against; comparing against the other table still compiles and can match.
     */
    public class StatusCodes {
        public static final int statusCodeMinus1 = -1;

        public static final int statusCode0 = 0;

        public static final int statusCode1 = 1;

        public static final int statusCode6 = 6;

        public static final int statusCode7 = 7;

        public static final int statusCode10 = 10;

        public static final int statusCode11 = 11;

        /**
         * 17, 18 and 19 are consecutive; 18 and 19 also equal searchKind18, searchKind19,
         * routeInfoCode18 and routeInfoCode19.
         */
        public static final int statusCode17 = 17;

        public static final int statusCode18 = 18;

        public static final int statusCode19 = 19;
    }

    /**
     * Values 0 to 4 with no gaps, so they can index a five-element array or label a dense switch.
     * Nothing in this class limits a variable holding a layer kind to that range; a value of 5 or
     * -1 compiles and simply matches no member.
     */
    public class LayerCodes {
        public static final int layerKind0 = 0;

        public static final int layerKind1 = 1;

        public static final int layerKind2 = 2;

        public static final int layerKind3 = 3;

        public static final int layerKind4 = 4;
    }

    /**
     * Values 0 to 3, 5 to 8, 11 to 14, then 101, 102 and 404; there are no members for 4, 9 or 10.
     * A switch over these should send unlisted ints to its default branch, since nothing here
     * rejects them.
     */
    public class ModuleCodes {
        public static final int moduleCode0 = 0;

        public static final int moduleCode1 = 1;

        public static final int moduleCode2 = 2;

        public static final int moduleCode3 = 3;

        public static final int moduleCode5 = 5;

        public static final int moduleCode6 = 6;

        public static final int moduleCode7 = 7;

        public static final int moduleCode8 = 8;

        /**
         * The run resumes at 11 and continues without gaps to 14.
         */
        public static final int moduleCode11 = 11;

        public static final int moduleCode12 = 12;

        public static final int moduleCode13 = 13;

        public static final int moduleCode14 = 14;

        public static final int moduleCode101 = 101;

        public static final int moduleCode102 = 102;

        /**
         * 404 is the largest module code; network404ErrorText also contains 404 in its text, but
         * nothing in this class connects the two.
         */
        public static final int moduleCode404 = 404;
    }

    /**
     * Holds two runs under one class: searchKind values, which are small numbers declared out of
     * numeric order, and searchCode values in the thousands and above. Declaration order carries
     * no meaning for Java because only the values are compared, so to find a number, search by
     * value rather than scanning positions.
     */
    public class SearchKinds {
        /**
         * 1 to 5 are consecutive; the same numbers appear among LayerCodes, ModuleCodes and
         * IndexCodes, so the compiler gives no check when code passes these between groups.
         */
        public static final int searchKind1 = 1;

        public static final int searchKind2 = 2;

        public static final int searchKind3 = 3;

        public static final int searchKind4 = 4;

        public static final int searchKind5 = 5;

        /**
         * From here the values jump: 81, 38, 34, 16 to 19, 87 and so on. The largest is 87, and no
         * searchKind exceeds it.
         */
        public static final int searchKind81 = 81;

        public static final int searchKind38 = 38;

        public static final int searchKind34 = 34;

        public static final int searchKind16 = 16;

        public static final int searchKind17 = 17;

        public static final int searchKind18 = 18;

        public static final int searchKind19 = 19;

        public static final int searchKind87 = 87;

        public static final int searchKind65 = 65;

        public static final int searchKind83 = 83;

        public static final int searchKind68 = 68;

        public static final int searchKind32 = 32;

        public static final int searchKind35 = 35;

        public static final int searchKind39 = 39;

        public static final int searchKind40 = 40;

        public static final int searchKind41 = 41;

        public static final int searchKind48 = 48;

        public static final int searchKind49 = 49;

        /**
         * The searchCode run climbs by one from 4096 to 4118 with no member for 4107.
         * SearchKindCodes, further down, covers much of the same range under its own names,
         * including 4107, so two names can denote one value.
         */
        public static final int searchCode4096 = 4096;
        public static final int searchCode4097 = 4097;
        public static final int searchCode4098 = 4098;
        public static final int searchCode4099 = 4099;
        public static final int searchCode4100 = 4100;
        public static final int searchCode4101 = 4101;
        public static final int searchCode4102 = 4102;
        public static final int searchCode4103 = 4103;
        public static final int searchCode4104 = 4104;
        public static final int searchCode4105 = 4105;
        public static final int searchCode4106 = 4106;
        public static final int searchCode4108 = 4108;
        public static final int searchCode4109 = 4109;

        public static final int searchCode4110 = 4110;
        public static final int searchCode4111 = 4111;

        public static final int searchCode4112 = 4112;

        public static final int searchCode4113 = 4113;

        public static final int searchCode4114 = 4114;

        public static final int searchCode4115 = 4115;

        public static final int searchCode4116 = 4116;

        public static final int searchCode4117 = 4117;

        public static final int searchCode4118 = 4118;

        /**
         * After 4118 the values jump to 8193 to 8195, then 12289; these are the only members
         * between 4118 and 65294.
         */
        public static final int searchCode8193 = 8193;

        public static final int searchCode8194 = 8194;

        public static final int searchCode8195 = 8195;

        public static final int searchCode12289 = 12289;

        /**
         * 65294 and 65295 are the largest values here, still far below the int limit of
         * 2147483647.
         */
        public static final int searchCode65294 = 65294;

        public static final int searchCode65295 = 65295;
    }

    /**
     * Result codes in no numeric order, mixing hundreds, thousands, five- and six-digit values and
     * negatives. Every value fits an int, so == against an int result is exact, and the range
     * spans -4096 up to 131072. Several numbers coincide with other groups, for example 6, 9, 505
     * and 2008, so the group must be known before a value is interpreted.
     */
    public class ResultCodes {

        public static final int resultCode5000 = 5000;

        public static final int resultCode4000 = 4000;

        /**
         * 505 and 507 to 515 also appear in RouteInfoCodes; 516 to 520 do not. This class has no
         * member for 506, although routeInfoCode506 exists.
         */
        public static final int resultCode505 = 505;

        public static final int resultCode507 = 507;

        public static final int resultCode509 = 509;

        public static final int resultCode510 = 510;

        public static final int resultCode511 = 511;

        public static final int resultCode512 = 512;

        public static final int resultCode513 = 513;

        public static final int resultCode514 = 514;

        public static final int resultCode515 = 515;

        public static final int resultCode516 = 516;

        public static final int resultCode517 = 517;

        public static final int resultCode518 = 518;

        public static final int resultCode519 = 519;

        public static final int resultCode520 = 520;

        /**
         * The 8000-range members are 8012, 8013, 8014, 8017, 8018 and 8019; 8018 and 8019 are
         * declared further down, not here.
         */
        public static final int resultCode8012 = 8012;

        public static final int resultCode8013 = 8013;

        public static final int resultCode8014 = 8014;

        public static final int resultCode8017 = 8017;

        /**
         * Small values follow the thousands; 6 and 9 also equal errorCode6 and errorCode9.
         */
        public static final int resultCode33 = 33;

        public static final int resultCode34 = 34;

        public static final int resultCode6 = 6;

        public static final int resultCode9 = 9;

        public static final int resultCode37 = 37;

        public static final int resultCode8018 = 8018;

        public static final int resultCode8019 = 8019;

        public static final int resultCode9001 = 9001;

        /**
         * 65025, 65287 to 65291, 65296, 65297 and later 65301 form the high group; 65292 to 65295
         * have no member in this class.
         */
        public static final int resultCode65025 = 65025;

        public static final int resultCode65287 = 65287;

        public static final int resultCode65288 = 65288;

        public static final int resultCode65289 = 65289;

        public static final int resultCode65290 = 65290;

        public static final int resultCode65291 = 65291;

        public static final int resultCode65296 = 65296;

        public static final int resultCode65297 = 65297;

        /**
         * 2010 is declared before 2000; together with 2004 to 2009 below, the 2000s here are 2000
         * and 2004 through 2010.
         */
        public static final int resultCode2010 = 2010;

        /**
         * Negative members are -255, -254 and -4096 to -4090 with no member for -4094;
         * resultCode1020, declared among them, is positive.
         */
        public static final int resultCodeMinus255 = -255;

        public static final int resultCodeMinus254 = -254;

        public static final int resultCodeMinus4096 = -4096;

        public static final int resultCodeMinus4095 = -4095;

        public static final int resultCodeMinus4093 = -4093;

        public static final int resultCodeMinus4092 = -4092;

        public static final int resultCodeMinus4091 = -4091;

        public static final int resultCode1020 = 1020;

        public static final int resultCodeMinus4090 = -4090;

        public static final int resultCode2000 = 2000;

        public static final int resultCode65301 = 65301;

        public static final int resultCode2004 = 2004;

        public static final int resultCode2005 = 2005;

        public static final int resultCode2006 = 2006;

        /**
         * 131072 is the largest value in ResultCodes.
         */
        public static final int resultCode131072 = 131072;

        public static final int resultCode30000 = 30000;


        public static final int resultCode2007 = 2007;

        public static final int resultCode2008 = 2008;

        public static final int resultCode2009 = 2009;
    }

    /**
     * Route type codes declared in an interleaved order rather than sorted, mixing two-, four-,
     * six- and eight-digit values. Many values share leading digits with shorter ones, such as 11,
     * 1101, 110101 and 11010101, but no code here derives one from another, and each is an
     * independent int literal. The largest is 21010100, so every value fits an int.
     */
    public class RouteTypeCodes {
        public static final int routeCode10020801 = 10020801;

        public static final int routeCode13010200 = 13010200;

        public static final int routeCode15011305 = 15011305;

        public static final int routeCode10020802 = 10020802;

        /**
         * Short values such as 14, 1401 and 1402 sit between eight-digit ones, so reading the list
         * in order does not find values in numeric sequence.
         */
        public static final int routeCode14 = 14;

        public static final int routeCode15011306 = 15011306;

        public static final int routeCode1003 = 1003;

        public static final int routeCode1401 = 1401;

        public static final int routeCode15011213 = 15011213;

        public static final int routeCode10030100 = 10030100;

        public static final int routeCode14010100 = 14010100;

        public static final int routeCode15011214 = 15011214;

        public static final int routeCode10030200 = 10030200;

        public static final int routeCode14010200 = 14010200;

        public static final int routeCode15011219 = 15011219;

        public static final int routeCode11 = 11;

        public static final int routeCode1402 = 1402;

        public static final int routeCode15011218 = 15011218;

        public static final int routeCode1101 = 1101;

        public static final int routeCode14020100 = 14020100;

        /**
         * The 1601 values run from 16010100 to 16011700 in steps of 100 with gaps; for example,
         * there is no 16010500 or 16010700.
         */
        public static final int routeCode16010100 = 16010100;

        public static final int routeCode110101 = 110101;

        public static final int routeCode14020200 = 14020200;

        public static final int routeCode16010200 = 16010200;

        public static final int routeCode11010101 = 11010101;

        public static final int routeCode14020300 = 14020300;

        public static final int routeCode16010300 = 16010300;

        public static final int routeCode11010102 = 11010102;

        public static final int routeCode14020400 = 14020400;

        public static final int routeCode16010400 = 16010400;

        public static final int routeCode11010103 = 11010103;

        public static final int routeCode14020500 = 14020500;

        public static final int routeCode16010600 = 16010600;

        public static final int routeCode11010104 = 11010104;

        public static final int routeCode1403 = 1403;

        public static final int routeCode16010800 = 16010800;

        public static final int routeCode11010105 = 11010105;

        public static final int routeCode14030100 = 14030100;

        public static final int routeCode16010900 = 16010900;

        public static final int routeCode11010107 = 11010107;

        public static final int routeCode14030200 = 14030200;

        public static final int routeCode16011000 = 16011000;

        public static final int routeCode11010108 = 11010108;

        public static final int routeCode15 = 15;

        public static final int routeCode16011100 = 16011100;

        public static final int routeCode11010109 = 11010109;

        public static final int routeCode1501 = 1501;

        public static final int routeCode16011400 = 16011400;

        public static final int routeCode11010110 = 11010110;

        public static final int routeCode15010100 = 15010100;

        public static final int routeCode16011500 = 16011500;

        public static final int routeCode11010111 = 11010111;

        public static final int routeCode15010101 = 15010101;

        public static final int routeCode16011600 = 16011600;

        public static final int routeCode11010112 = 11010112;

        public static final int routeCode15010200 = 15010200;

        public static final int routeCode16011700 = 16011700;

        public static final int routeCode110102 = 110102;

        public static final int routeCode15010300 = 15010300;

        /**
         * 17 and 20 are declared here among the eight-digit codes; there is no routeCode16.
         */
        public static final int routeCode17 = 17;

        public static final int routeCode11010201 = 11010201;

        public static final int routeCode15010400 = 15010400;

        public static final int routeCode20 = 20;

        public static final int routeCode11010202 = 11010202;

        public static final int routeCode15010500 = 15010500;

        public static final int routeCode2001 = 2001;

        public static final int routeCode11010203 = 11010203;

        public static final int routeCode15010600 = 15010600;

        public static final int routeCode200101 = 200101;

        public static final int routeCode11010204 = 11010204;

        public static final int routeCode15010601 = 15010601;

        public static final int routeCode20010101 = 20010101;

        public static final int routeCode11010205 = 11010205;

        public static final int routeCode15010700 = 15010700;

        public static final int routeCode20010102 = 20010102;

        public static final int routeCode1102 = 1102;

        public static final int routeCode15010800 = 15010800;

        public static final int routeCode200102 = 200102;

        public static final int routeCode110201 = 110201;

        public static final int routeCode15010801 = 15010801;

        public static final int routeCode20010201 = 20010201;

        public static final int routeCode11020101 = 11020101;

        public static final int routeCode15010802 = 15010802;

        public static final int routeCode20010202 = 20010202;

        public static final int routeCode11020102 = 11020102;

        public static final int routeCode15010803 = 15010803;

        public static final int routeCode21 = 21;

        public static final int routeCode11020103 = 11020103;

        public static final int routeCode15010804 = 15010804;

        public static final int routeCode21010100 = 21010100;

        public static final int routeCode11020104 = 11020104;

        public static final int routeCode15010805 = 15010805;

        public static final int routeCode11020105 = 11020105;

        public static final int routeCode15010806 = 15010806;

        public static final int routeCode11020106 = 11020106;

        public static final int routeCode15010807 = 15010807;

        public static final int routeCode11020107 = 11020107;

        public static final int routeCode15010808 = 15010808;

        public static final int routeCode110202 = 110202;

        public static final int routeCode15010809 = 15010809;

        /**
         * 10 is the smallest route code; nothing in this class is zero or negative.
         */
        public static final int routeCode10 = 10;

        public static final int routeCode11020201 = 11020201;

        public static final int routeCode15010900 = 15010900;

        public static final int routeCode1001 = 1001;

        public static final int routeCode11020202 = 11020202;

        public static final int routeCode15010901 = 15010901;

        public static final int routeCode10010100 = 10010100;

        public static final int routeCode11020203 = 11020203;

        public static final int routeCode15010902 = 15010902;

        public static final int routeCode10010200 = 10010200;

        public static final int routeCode11020204 = 11020204;

        public static final int routeCode15010903 = 15010903;

        public static final int routeCode10010300 = 10010300;

        public static final int routeCode11020205 = 11020205;

        public static final int routeCode15010904 = 15010904;

        public static final int routeCode10010400 = 10010400;

        public static final int routeCode11020206 = 11020206;

        public static final int routeCode15010905 = 15010905;

        public static final int routeCode10010500 = 10010500;

        public static final int routeCode11020207 = 11020207;

        public static final int routeCode15011000 = 15011000;

        public static final int routeCode10010600 = 10010600;

        public static final int routeCode11020208 = 11020208;

        public static final int routeCode15011001 = 15011001;

        public static final int routeCode1002 = 1002;

        public static final int routeCode11020209 = 11020209;

        public static final int routeCode15011002 = 15011002;

        public static final int routeCode10020100 = 10020100;

        public static final int routeCode11020210 = 11020210;

        public static final int routeCode15011100 = 15011100;

        public static final int routeCode10020101 = 10020101;

        public static final int routeCode11020211 = 11020211;

        public static final int routeCode15011200 = 15011200;

        public static final int routeCode10020200 = 10020200;

        public static final int routeCode11020212 = 11020212;

        public static final int routeCode15011201 = 15011201;

        public static final int routeCode10020300 = 10020300;

        public static final int routeCode11020213 = 11020213;

        public static final int routeCode15011202 = 15011202;

        public static final int routeCode10020400 = 10020400;

        public static final int routeCode12 = 12;

        public static final int routeCode15011300 = 15011300;

        public static final int routeCode10020500 = 10020500;

        public static final int routeCode1201 = 1201;

        public static final int routeCode15011301 = 15011301;

        public static final int routeCode10020600 = 10020600;

        public static final int routeCode13 = 13;

        public static final int routeCode15011302 = 15011302;

        public static final int routeCode10020700 = 10020700;

        public static final int routeCode1301 = 1301;

        public static final int routeCode15011303 = 15011303;

        public static final int routeCode10020800 = 10020800;

        public static final int routeCode13010100 = 13010100;

        public static final int routeCode15011304 = 15011304;
    }

    /**
     * Sparse values from -1 to 44, then a gapless block 500 to 515. Because the block is
     * contiguous, a caller can test membership with code >= 500 && code <= 515, though no method
     * here provides that check.
     */
    public class RouteInfoCodes {
        /**
         * Only negative member; equals errorCodeMinus1 and statusCodeMinus1.
         */
        public static final int routeInfoCodeMinus1 = -1;
        public static final int routeInfoCode2 = 2;
        public static final int routeInfoCode4 = 4;
        public static final int routeInfoCode6 = 6;
        public static final int routeInfoCode7 = 7;
        public static final int routeInfoCode11 = 11;
        public static final int routeInfoCode12 = 12;
        public static final int routeInfoCode14 = 14;
        public static final int routeInfoCode18 = 18;
        public static final int routeInfoCode19 = 19;
        public static final int routeInfoCode20 = 20;
        public static final int routeInfoCode21 = 21;
        public static final int routeInfoCode22 = 22;
        public static final int routeInfoCode23 = 23;
        public static final int routeInfoCode26 = 26;
        public static final int routeInfoCode31 = 31;
        public static final int routeInfoCode33 = 33;
        public static final int routeInfoCode44 = 44;
        /**
         * 500 to 515 runs without gaps; 505 and 507 to 515 repeat ResultCodes values, while 500 to
         * 504 and 506 appear in no other group.
         */
        public static final int routeInfoCode500 = 500;
        public static final int routeInfoCode501 = 501;
        public static final int routeInfoCode502 = 502;
        public static final int routeInfoCode503 = 503;
        public static final int routeInfoCode504 = 504;
        public static final int routeInfoCode505 = 505;
        public static final int routeInfoCode506 = 506;
        public static final int routeInfoCode507 = 507;
        public static final int routeInfoCode508 = 508;
        public static final int routeInfoCode509 = 509;
        public static final int routeInfoCode510 = 510;
        public static final int routeInfoCode511 = 511;
        public static final int routeInfoCode512 = 512;
        public static final int routeInfoCode513 = 513;
        public static final int routeInfoCode514 = 514;
        public static final int routeInfoCode515 = 515;
    }

    /**
     * Declared static, unlike the groups above, so it carries no link to an enclosing UiMessages
     * instance; for reading its constants this changes nothing. Values cover 4096 to 4108, 4110
     * and 4111, plus 2008 and 11097; there is no member for 4109.
     */
    public static class SearchKindCodes {
        /**
         * Declared first, although 4111 is the highest value in this class's 4096 block.
         */
        public static final int searchKindCode4111 = 4111;
        public static final int searchKindCode2008 = 2008;
        public static final int searchKindCode4096 = 4096;
        /**
         * Same value as searchKindCode4096, so the two always compare equal and only one of them
         * can be a case label in a given switch; Java rejects duplicate constant labels at compile
         * time.
         */
        public static final int searchKindCode4096Alias = 4096;
        public static final int searchKindCode4097 = 4097;
        public static final int searchKindCode4098 = 4098;
        public static final int searchKindCode4099 = 4099;
        public static final int searchKindCode4100 = 4100;
        public static final int searchKindCode4101 = 4101;
        public static final int searchKindCode4102 = 4102;
        public static final int searchKindCode4103 = 4103;
        public static final int searchKindCode4104 = 4104;
        public static final int searchKindCode4105 = 4105;
        public static final int searchKindCode4106 = 4106;
        /**
         * 4107 is declared here, though SearchKinds has no searchCode4107.
         */
        public static final int searchKindCode4107 = 4107;
        public static final int searchKindCode4108 = 4108;
        /**
         * 11097 is the largest value here; 2008 above also equals resultCode2008.
         */
        public static final int searchKindCode11097 = 11097;
        public static final int searchKindCode4110 = 4110;
    }

    /**
     * Static nested class with eleven consecutive values 0 to 10, each equal to the number in its
     * name, so they line up with positions in an array of length 11.
     */
    public static class IndexCodes {
        public static final int indexCode0 = 0;
        public static final int indexCode1 = 1;
        public static final int indexCode2 = 2;
        public static final int indexCode3 = 3;
        public static final int indexCode4 = 4;
        public static final int indexCode5 = 5;
        public static final int indexCode6 = 6;
        public static final int indexCode7 = 7;
        public static final int indexCode8 = 8;
        public static final int indexCode9 = 9;
        public static final int indexCode10 = 10;
    }
}
