package app.common;

/**
 * 云签名SDK文件位置：basePath 为容器根目录；sectionCodes 为已知的地区码（"1" + 4 位）
 */
public class AppPaths {
    public static String basePath;
    public static String[] sectionCodes = new String[0];
}
