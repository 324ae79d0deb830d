package com.zensatra.drivermodule.utils.ShowCustom;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

public class ShowBgImages {

        static int screenWidthDp;
        static int screenHeightDp;

       /**
        * image must be a resource id. A null imageView throws NullPointerException.
        */
       public static void showImage(ImageView imageView, int image) {
           imageView.setImageResource(image);
         }

    private static void getScreenMeasurements(Context mContext) {

        Configuration configuration = mContext.getResources().getConfiguration();
         screenWidthDp = configuration.screenWidthDp; //The current width of the available screen space, in dp units
        screenHeightDp = configuration.screenHeightDp; //The current height of the available screen space, in dp units
    }
    /**
     * Replaces the view's whole background with this resource, dropping any background set
     * earlier.
     */
    public static void loadActivitybgImage(View v, int resource) {

         v.setBackgroundResource(resource);


              }
    }
