/*
 * Reflection helpers that force member access, test for public non-synthetic members, and score
 * how closely argument types fit parameter types, where a lower score is closer.
 */
package e.a.a.b.d;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * 反射成员工具：可访问性与参数类型转换代价
 */
public final class a_2 {

    public static void a(AccessibleObject o) {
        // A SecurityException is swallowed, leaving the member's access unchanged.
        try {
            o.setAccessible(true);
        } catch (SecurityException ignored) {
        }
    }

    public static boolean a(Member m) {
        return m != null && Modifier.isPublic(m.getModifiers()) && !m.isSynthetic();
    }

    // 每个参数：类型相同 0，需沿父类上溯每层 1，接口 0.25，无法赋值 1.5
    public static float a(Class[] src, Class[] dest) {
        float cost = 0;
        for (int i = 0; i < src.length; i++) {
            Class s = src[i];
            Class d = dest[i];
            float c = 0;
            // Walks src up its superclass chain and counts one per level; for example, Integer to
            // Number costs 1, Integer to Object costs 2, and Integer to Comparable costs 0.25.
            while (s != null && !d.equals(s)) {
                if (d.isInterface() && d.isAssignableFrom(s)) {
                    c += 0.25f;
                    break;
                }
                c++;
                s = s.getSuperclass();
            }
            // Pairs that never match pay the levels already walked plus 1.5; for example, Integer
            // to String costs 3 + 1.5 = 4.5.
            if (s == null) {
                c += 1.5f;
            }
            cost += c;
        }
        return cost;
    }
}
