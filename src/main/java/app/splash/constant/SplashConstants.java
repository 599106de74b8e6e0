/*
 * Holds the preferences key under which the last splash image address is cached.
 */
package app.splash.constant;

public interface SplashConstants {

    String SPLASH_IMG_KEY = "_splash_img";

}
