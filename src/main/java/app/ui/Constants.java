/*
 * Shared string literals for separators, punctuation, boolean and null text, and a white color hex
 * code, kept as public static final fields on a class with no methods.
 */
package app.ui;

/**
 * 常量类
 */
public class Constants {
    public static final String EMPTY = "";

    /**
     * Read once from the system property when the class loads, so it holds the platform's newline
     * rather than a fixed value.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String COLON = ":";
    public static final String TRIPLE_COLON = ":::";


    public static final String SLASH = "/";
    public static final String BACKSLASH = "\\";

    public static final String SINGLE_QUOTE = "'";
    public static final String DASH = "-";
    public static final String EQUALS = "=";

    public static final String BRACKETS = "[]";

    public static final String HASH = "#";

    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String NULL = "null";

    public static final String WHITE_COLOR = "#ffffff";
}
