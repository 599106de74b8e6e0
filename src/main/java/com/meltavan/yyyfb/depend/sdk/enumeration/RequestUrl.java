/*
 * Maps string keys of the form region.pro, region.pre or region.dev to base URLs for SDK requests,
 * plus one suffix-less kaifa key. Each region contributes three constants in that order. Every
 * .dev entry and KAIFA point to the same development host, while .pro and .pre differ by host
 * prefix. getUrlByName is the only lookup: it scans values() in declaration order and compares the
 * argument with each constant's name, returning the matching url or an empty string.
 */
package com.meltavan.yyyfb.depend.sdk.enumeration;

/**
 * SDK 请求域名
 */
public enum RequestUrl {

    /**
     * Keys are lowercase and carry the environment suffix. getUrlByName reads only the first
     * constructor argument, never the constant name, so renaming NEIMENGGU_PRO would not change
     * lookups but changing "neimenggu.pro" would.
     */
    NEIMENGGU_PRO("neimenggu.pro", "https://tpass.neimenggu.chinatax.gov.cn:8443"),
    NEIMENGGU_PRE("neimenggu.pre", "https://tpass99.neimenggu.chinatax.gov.cn:8443"),
    /**
     * Dev entries repeat one URL across all regions, so any .dev key resolves to the same host
     * whatever the region, and mapping a URL back to a key would not give a unique answer.
     */
    NEIMENGGU_DEV("neimenggu.dev", "https://dev.sdk-host.example:8005"),

    GUANGDONG_PRO("guangdong.pro", "https://tpass.guangdong.chinatax.gov.cn:8443"),
    GUANGDONG_PRE("guangdong.pre", "https://tpass99.guangdong.chinatax.gov.cn:8443"),
    GUANGDONG_DEV("guangdong.dev", "https://dev.sdk-host.example:8005"),

    SHANGHAI_PRO("shanghai.pro", "https://tpass.shanghai.chinatax.gov.cn:8443"),
    SHANGHAI_PRE("shanghai.pre", "https://tpass99.shanghai.chinatax.gov.cn:8443"),
    SHANGHAI_DEV("shanghai.dev", "https://dev.sdk-host.example:8005"),

    /**
     * quanguo is an ordinary key in the scan; its position in the list has no effect because names
     * are unique, so the first match is the only match.
     */
    QUANGUO_PRO("quanguo.pro", "https://tpass.chinatax.gov.cn:8443"),
    QUANGUO_PRE("quanguo.pre", "https://tpass99.chinatax.gov.cn:8443"),
    QUANGUO_DEV("quanguo.dev", "https://dev.sdk-host.example:8005"),

    BEIJING_PRO("beijing.pro", "https://tpass.beijing.chinatax.gov.cn:8443"),
    BEIJING_PRE("beijing.pre", "https://tpass99.beijing.chinatax.gov.cn:8443"),
    BEIJING_DEV("beijing.dev", "https://dev.sdk-host.example:8005"),

    TIANJIN_PRO("tianjin.pro", "https://tpass.tianjin.chinatax.gov.cn:8443"),
    TIANJIN_PRE("tianjin.pre", "https://tpass99.tianjin.chinatax.gov.cn:8443"),
    TIANJIN_DEV("tianjin.dev", "https://dev.sdk-host.example:8005"),

    HEBEI_PRO("hebei.pro", "https://tpass.hebei.chinatax.gov.cn:8443"),
    HEBEI_PRE("hebei.pre", "https://tpass99.hebei.chinatax.gov.cn:8443"),
    HEBEI_DEV("hebei.dev", "https://dev.sdk-host.example:8005"),

    SHANXI_PRO("shanxi.pro", "https://tpass.shanxi.chinatax.gov.cn:8443"),
    SHANXI_PRE("shanxi.pre", "https://tpass99.shanxi.chinatax.gov.cn:8443"),
    SHANXI_DEV("shanxi.dev", "https://dev.sdk-host.example:8005"),

    LIAONING_PRO("liaoning.pro", "https://tpass.liaoning.chinatax.gov.cn:8443"),
    LIAONING_PRE("liaoning.pre", "https://tpass99.liaoning.chinatax.gov.cn:8443"),
    LIAONING_DEV("liaoning.dev", "https://dev.sdk-host.example:8005"),

    /**
     * Keys such as dalian, ningbo, xiamen, qingdao and shenzhen get their own full triples; a
     * lookup for one of them never falls back to another entry, so each needs its exact key.
     */
    DALIAN_PRO("dalian.pro", "https://tpass.dalian.chinatax.gov.cn:8443"),
    DALIAN_PRE("dalian.pre", "https://tpass99.dalian.chinatax.gov.cn:8443"),
    DALIAN_DEV("dalian.dev", "https://dev.sdk-host.example:8005"),

    JILIN_PRO("jilin.pro", "https://tpass.jilin.chinatax.gov.cn:8443"),
    JILIN_PRE("jilin.pre", "https://tpass99.jilin.chinatax.gov.cn:8443"),
    JILIN_DEV("jilin.dev", "https://dev.sdk-host.example:8005"),

    HEILONGJIANG_PRO("heilongjiang.pro", "https://tpass.heilongjiang.chinatax.gov.cn:8443"),
    HEILONGJIANG_PRE("heilongjiang.pre", "https://tpass99.heilongjiang.chinatax.gov.cn:8443"),
    HEILONGJIANG_DEV("heilongjiang.dev", "https://dev.sdk-host.example:8005"),

    JIANGSU_PRO("jiangsu.pro", "https://tpass.jiangsu.chinatax.gov.cn:8443"),
    JIANGSU_PRE("jiangsu.pre", "https://tpass99.jiangsu.chinatax.gov.cn:8443"),
    JIANGSU_DEV("jiangsu.dev", "https://dev.sdk-host.example:8005"),

    ZHEJIANG_PRO("zhejiang.pro", "https://tpass.zhejiang.chinatax.gov.cn:8443"),
    ZHEJIANG_PRE("zhejiang.pre", "https://tpass99.zhejiang.chinatax.gov.cn:8443"),
    ZHEJIANG_DEV("zhejiang.dev", "https://dev.sdk-host.example:8005"),

    NINGBO_PRO("ningbo.pro", "https://tpass.ningbo.chinatax.gov.cn:8443"),
    NINGBO_PRE("ningbo.pre", "https://tpass99.ningbo.chinatax.gov.cn:8443"),
    NINGBO_DEV("ningbo.dev", "https://dev.sdk-host.example:8005"),

    ANHUI_PRO("anhui.pro", "https://tpass.anhui.chinatax.gov.cn:8443"),
    ANHUI_PRE("anhui.pre", "https://tpass99.anhui.chinatax.gov.cn:8443"),
    ANHUI_DEV("anhui.dev", "https://dev.sdk-host.example:8005"),

    FUJIAN_PRO("fujian.pro", "https://tpass.fujian.chinatax.gov.cn:8443"),
    FUJIAN_PRE("fujian.pre", "https://tpass99.fujian.chinatax.gov.cn:8443"),
    FUJIAN_DEV("fujian.dev", "https://dev.sdk-host.example:8005"),

    XIAMEN_PRO("xiamen.pro", "https://tpass.xiamen.chinatax.gov.cn:8443"),
    XIAMEN_PRE("xiamen.pre", "https://tpass99.xiamen.chinatax.gov.cn:8443"),
    XIAMEN_DEV("xiamen.dev", "https://dev.sdk-host.example:8005"),

    JIANGXI_PRO("jiangxi.pro", "https://tpass.jiangxi.chinatax.gov.cn:8443"),
    JIANGXI_PRE("jiangxi.pre", "https://tpass99.jiangxi.chinatax.gov.cn:8443"),
    JIANGXI_DEV("jiangxi.dev", "https://dev.sdk-host.example:8005"),

    SHANDONG_PRO("shandong.pro", "https://tpass.shandong.chinatax.gov.cn:8443"),
    SHANDONG_PRE("shandong.pre", "https://tpass99.shandong.chinatax.gov.cn:8443"),
    SHANDONG_DEV("shandong.dev", "https://dev.sdk-host.example:8005"),

    QINGDAO_PRO("qingdao.pro", "https://tpass.qingdao.chinatax.gov.cn:8443"),
    QINGDAO_PRE("qingdao.pre", "https://tpass99.qingdao.chinatax.gov.cn:8443"),
    QINGDAO_DEV("qingdao.dev", "https://dev.sdk-host.example:8005"),

    HENAN_PRO("henan.pro", "https://tpass.henan.chinatax.gov.cn:8443"),
    HENAN_PRE("henan.pre", "https://tpass99.henan.chinatax.gov.cn:8443"),
    HENAN_DEV("henan.dev", "https://dev.sdk-host.example:8005"),

    HUBEI_PRO("hubei.pro", "https://tpass.hubei.chinatax.gov.cn:8443"),
    HUBEI_PRE("hubei.pre", "https://tpass99.hubei.chinatax.gov.cn:8443"),
    HUBEI_DEV("hubei.dev", "https://dev.sdk-host.example:8005"),

    HUNAN_PRO("hunan.pro", "https://tpass.hunan.chinatax.gov.cn:8443"),
    HUNAN_PRE("hunan.pre", "https://tpass99.hunan.chinatax.gov.cn:8443"),
    HUNAN_DEV("hunan.dev", "https://dev.sdk-host.example:8005"),

    SHENZHEN_PRO("shenzhen.pro", "https://tpass.shenzhen.chinatax.gov.cn:8443"),
    SHENZHEN_PRE("shenzhen.pre", "https://tpass99.shenzhen.chinatax.gov.cn:8443"),
    SHENZHEN_DEV("shenzhen.dev", "https://dev.sdk-host.example:8005"),

    GUANGXI_PRO("guangxi.pro", "https://tpass.guangxi.chinatax.gov.cn:8443"),
    GUANGXI_PRE("guangxi.pre", "https://tpass99.guangxi.chinatax.gov.cn:8443"),
    GUANGXI_DEV("guangxi.dev", "https://dev.sdk-host.example:8005"),

    HAINAN_PRO("hainan.pro", "https://tpass.hainan.chinatax.gov.cn:8443"),
    HAINAN_PRE("hainan.pre", "https://tpass99.hainan.chinatax.gov.cn:8443"),
    HAINAN_DEV("hainan.dev", "https://dev.sdk-host.example:8005"),

    CHONGQING_PRO("chongqing.pro", "https://tpass.chongqing.chinatax.gov.cn:8443"),
    CHONGQING_PRE("chongqing.pre", "https://tpass99.chongqing.chinatax.gov.cn:8443"),
    CHONGQING_DEV("chongqing.dev", "https://dev.sdk-host.example:8005"),

    SICHUAN_PRO("sichuan.pro", "https://tpass.sichuan.chinatax.gov.cn:8443"),
    SICHUAN_PRE("sichuan.pre", "https://tpass99.sichuan.chinatax.gov.cn:8443"),
    SICHUAN_DEV("sichuan.dev", "https://dev.sdk-host.example:8005"),

    GUIZHOU_PRO("guizhou.pro", "https://tpass.guizhou.chinatax.gov.cn:8443"),
    GUIZHOU_PRE("guizhou.pre", "https://tpass99.guizhou.chinatax.gov.cn:8443"),
    GUIZHOU_DEV("guizhou.dev", "https://dev.sdk-host.example:8005"),

    YUNNAN_PRO("yunnan.pro", "https://tpass.yunnan.chinatax.gov.cn:8443"),
    YUNNAN_PRE("yunnan.pre", "https://tpass99.yunnan.chinatax.gov.cn:8443"),
    YUNNAN_DEV("yunnan.dev", "https://dev.sdk-host.example:8005"),

    XIZANG_PRO("xizang.pro", "https://tpass.xizang.chinatax.gov.cn:8443"),
    XIZANG_PRE("xizang.pre", "https://tpass99.xizang.chinatax.gov.cn:8443"),
    XIZANG_DEV("xizang.dev", "https://dev.sdk-host.example:8005"),

    /**
     * shaanxi and shanxi differ by one letter and map to different hosts; because matching is
     * exact, a misspelt key returns an empty string rather than the neighbouring region's URL.
     */
    SHAANXI_PRO("shaanxi.pro", "https://tpass.shaanxi.chinatax.gov.cn:8443"),
    SHAANXI_PRE("shaanxi.pre", "https://tpass99.shaanxi.chinatax.gov.cn:8443"),
    SHAANXI_DEV("shaanxi.dev", "https://dev.sdk-host.example:8005"),

    GANSU_PRO("gansu.pro", "https://tpass.gansu.chinatax.gov.cn:8443"),
    GANSU_PRE("gansu.pre", "https://tpass99.gansu.chinatax.gov.cn:8443"),
    GANSU_DEV("gansu.dev", "https://dev.sdk-host.example:8005"),

    QINGHAI_PRO("qinghai.pro", "https://tpass.qinghai.chinatax.gov.cn:8443"),
    QINGHAI_PRE("qinghai.pre", "https://tpass99.qinghai.chinatax.gov.cn:8443"),
    QINGHAI_DEV("qinghai.dev", "https://dev.sdk-host.example:8005"),

    NINGXIA_PRO("ningxia.pro", "https://tpass.ningxia.chinatax.gov.cn:8443"),
    NINGXIA_PRE("ningxia.pre", "https://tpass99.ningxia.chinatax.gov.cn:8443"),
    NINGXIA_DEV("ningxia.dev", "https://dev.sdk-host.example:8005"),

    XINJIANG_PRO("xinjiang.pro", "https://tpass.xinjiang.chinatax.gov.cn:8443"),
    XINJIANG_PRE("xinjiang.pre", "https://tpass99.xinjiang.chinatax.gov.cn:8443"),
    /**
     * The last regional triple is followed by the KAIFA constant, whose key kaifa has no
     * environment suffix and shares the dev URL; the semicolon after it ends the constants.
     */
    XINJIANG_DEV("xinjiang.dev", "https://dev.sdk-host.example:8005"),

    /**
     * 开发测试环境
     */
    KAIFA("kaifa", "https://dev.sdk-host.example:8005");

    /**
     * Lookup key matched case-sensitively by getUrlByName, e.g. "Beijing.pro" finds nothing while
     * "beijing.pro" finds BEIJING_PRO.
     */
    public String name;
    /**
     * Base URL holding scheme, host and port, with no path or trailing slash.
     */
    public String url;

    /**
     * Assigns both values once per constant at class initialisation; no code in this enum changes
     * them afterwards.
     */
    RequestUrl(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * @param name name
     * @return 通过name获取对应的Url
     */
    public static String getUrlByName(String name) {
        // values() returns a fresh array in declaration order on each call, so every lookup is a
        // linear scan that can run all the way to KAIFA.
        RequestUrl[] requestUrls = RequestUrl.values();
        // Starts as an empty string so an unknown or null key yields "" instead of null; a miss is
        // detected by checking for emptiness, not null.
        String url = "";
        for (RequestUrl requestUrl : requestUrls) {
            // Calls equals on the stored name, so a null argument just compares false for every
            // entry and never throws. Example: "hebei.pre" passes the earlier entries, matches
            // HEBEI_PRE and takes its URL, while "hebei" alone matches nothing because the suffix
            // is part of the key.
            if (requestUrl.getName().equals(name)) {
                url = requestUrl.getUrl();
                // Stops at the first match; since names are unique this only saves the rest of the
                // scan.
                break;
            }
        }
        // Returns either the matched base URL or the initial empty string.
        return url;
    }

    /**
     * Returns the lookup key, e.g. "kaifa" for KAIFA.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the base URL; several constants return the same one.
     */
    public String getUrl() {
        return url;
    }
}
