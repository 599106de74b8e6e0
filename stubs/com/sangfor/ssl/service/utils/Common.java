// Stand-in for the Sangfor VPN SDK's helpers com.sangfor.ssl.service.utils.Common (empty test, version code).
package com.sangfor.ssl.service.utils;

import vpn.config.VpnConstants;

public class Common {
    public static final String[] VERSIONS = {VpnConstants.VERSION_5_2_1_0, VpnConstants.VERSION_5_3_0_0,
            VpnConstants.VERSION_5_5_0_0, VpnConstants.VERSION_5_6_0_0, VpnConstants.VERSION_5_8_0_0,
            VpnConstants.VERSION_6_0_0_0, VpnConstants.VERSION_6_0_1_0, VpnConstants.VERSION_6_0_2_0,
            VpnConstants.VERSION_6_2_2_0};

    public static boolean An(String s) {
        return s == null || s.length() == 0;
    }

    /** Version code: how many known gateway versions the given one reaches (0 when unknown or older). */
    public static int Dn(String version) {
        if (An(version)) {
            return 0;
        }
        int code = 0;
        for (String known : VERSIONS) {
            if (compare(version, known) >= 0) {
                code++;
            }
        }
        return code;
    }

    private static int compare(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
