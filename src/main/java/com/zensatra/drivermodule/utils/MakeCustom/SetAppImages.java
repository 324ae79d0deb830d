/*
 * Holds process-wide image resource ids that other code sets and later reads to customise the
 * splash logo, the activity background, the main-screen mic image and the toolbar icon. Each value
 * is a public static field with a static getter and setter. A value set once is seen by every
 * caller until it is replaced, and the fields can also be written directly.
 */
package com.zensatra.drivermodule.utils.MakeCustom;

public class SetAppImages {


        /**
         * -1 means no id has been set yet, and readers get -1 until setSplashLogoimage runs.
         */
        public static int SPLASH_LOGOIMAGE = -1;




        public static int ACTIVITY_BG_IMAGE = -1;


    public static  int MAIN_ACTIVITY_MIC_IMG = -1;


        public static  int MAIN_ACTIVITY_TOOLBAR_ICON  = -1;

        public static int getMainActivityMicImg() {
            return MAIN_ACTIVITY_MIC_IMG;
        }

        public static void setMainActivityMicImg(int mainActivityMicImg) {
            MAIN_ACTIVITY_MIC_IMG = mainActivityMicImg;
        }


        public static int getMainActivityToolbarIcon() {

                    return MAIN_ACTIVITY_TOOLBAR_ICON;
                  }

                  public static void setMainActivityToolbarIcon(int mainActivityToolbarIcon) {

                    MAIN_ACTIVITY_TOOLBAR_ICON = mainActivityToolbarIcon;
                    }

                    public static int getActivityBgImage() {

                      return ACTIVITY_BG_IMAGE;
                    }

                    public static void setActivityBgImage(int activityBgImage) {

                     SetAppImages.ACTIVITY_BG_IMAGE = activityBgImage;
                    }




                public static void setSplashLogoimage(int splashLogoimage) {

                    SetAppImages.SPLASH_LOGOIMAGE = splashLogoimage;
                }

                //methods to get and set values

                public static int getSplashLogoImage() {

                    return SPLASH_LOGOIMAGE;
                }




}
