/*
 * Stores a shared splash logo width, 250 until setSplashLogoWidth replaces it for all later
 * readers.
 */
package com.zensatra.drivermodule.utils.MakeCustom;

public class SetDimensions {
    public static int SPLASH_LOGO_WIDTH = 250;


        public static int getSplashLogoWidth() {

             return SPLASH_LOGO_WIDTH;
        }

      public static void setSplashLogoWidth(int splashLogoWidth) {

                SPLASH_LOGO_WIDTH = splashLogoWidth ;
        }


}
