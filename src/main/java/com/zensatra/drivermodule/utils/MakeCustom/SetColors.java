/*
 * Keeps two process-wide colour values for login text and its hint, each a public static int
 * starting at -1 with a static getter and setter, so every caller reads whatever was set last.
 */
package com.zensatra.drivermodule.utils.MakeCustom;

public class SetColors {
    public static int LOGIN_TEXT_COLORS = -1;

        public static int LOGIN_TEXT_HINT_COLORS = -1;

        public  static  int getLoginTextHintColors()
        {

            return LOGIN_TEXT_HINT_COLORS;
        }

        public static void setLoginTextHintColors(int loginTextHintColors)
        {

            SetColors.LOGIN_TEXT_HINT_COLORS = loginTextHintColors;
        }




        public static int getLoginTextColors()
        {

            return LOGIN_TEXT_COLORS;
        }

            public static void setLoginTextColors(int loginTextColors) {


            SetColors.LOGIN_TEXT_COLORS = loginTextColors;
    }

}
