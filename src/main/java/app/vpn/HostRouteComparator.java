/*
 * Orders route entries held as string maps by their "host_from" and "host_to" values, handing both
 * ranges and the stored RouteBuilder to RouteBuilder.compareRange. Each compared object must be a
 * Map of strings, or the cast throws ClassCastException.
 */
package app.vpn;

import java.util.Comparator;
import java.util.Map;

public class HostRouteComparator implements Comparator {
    public final RouteBuilder routeBuilder;

    public HostRouteComparator(RouteBuilder routeBuilder) {
        this.routeBuilder = routeBuilder;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        Map<String, String> m1 = (Map<String, String>) obj1;
        Map<String, String> m2 = (Map<String, String>) obj2;
        String start1 = m1.get("host_from");
        String end1 = m1.get("host_to");
        String start2 = m2.get("host_from");
        String end2 = m2.get("host_to");
        return RouteBuilder.compareRange(routeBuilder, start1, end1, start2, end2);
    }

}
