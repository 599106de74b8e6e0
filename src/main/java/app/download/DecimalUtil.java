package app.download;

import java.math.BigDecimal;

/**
 * 用于提供精确的小数位操作
 * 使用Java里面的BigDecimal可以实现对浮点型运算精确的控制
 *
 */
public class DecimalUtil {

    /**
     * 提供精确的除法运算功能，当发生不能整除的情况时，通过scale参数指定精度
     *
     * @param v1：被除数
     * @param v2：除数
     * @param scale:精确到小数点位数
     * @return 两个参数的商
     */
    public static double divideWithScale(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    " the scale must be a positive integer or zero");
        }
        // Going through Double.toString keeps the short decimal form, so 0.1 stays 0.1 rather than
        // its binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // A zero divisor makes BigDecimal.divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    public static int percent(double v1, double v2) {
        // Example: 1 of 4 gives 0.25 at scale 2, then 25; rounding absorbs the floating-point error of the multiplication.
        return (int) Math.round(DecimalUtil.divideWithScale(v1, v2, 2) * 100);
    }


}
