/*
 * Callback for showing an image loaded from a URI in an ImageView, with one path for success and
 * one for failure.
 */
package com.example.beibeistudent.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface  OnDisplayImageListener {
        
         //显示图片成功
         void onFinished(String uri,ImageView imageView,Bitmap bitmap);
         
         //显示图片失败
         void onFailed(String uri,ImageView imageView,String message);
         
    }
