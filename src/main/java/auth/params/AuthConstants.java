/*
 * Holds the default primary and secondary authentication level values.
 */
package auth.params;

public class AuthConstants {
    public static final int PRIMARY_LEVEL = 1;
    public static final int SECONDARY_LEVEL = 1;
}
