/*
 * Receives a bitmap together with the ImageView it is meant for.
 */
package com.valdeNex.main;

import android.graphics.Bitmap;
import android.widget.ImageView;

//图片回调接口
public interface ImgCallBack {
    public void resultImgCall(ImageView ivImg,Bitmap bitmap);
}
