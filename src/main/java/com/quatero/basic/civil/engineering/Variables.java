/*
 * Global strings, empty until SplashActivity's background fetch assigns them.
 */
package com.quatero.basic.civil.engineering;

public class Variables {

    public static String BANNER = "";
    public static String INTERSTITIAL = "";

}
