// Stand-in for the support library's API-level annotation (documentation only, no behaviour).
package compat.support.annotation;

public @interface RequiresApiLevel {
    int api();
}
