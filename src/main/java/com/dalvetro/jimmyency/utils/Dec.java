/*
 * Loads an image from the app's assets into a Bitmap. getImageFromAssets first swaps bytes back
 * into place; getImageFromAssetsNoJM decodes the bytes as they are stored.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Dec {
    public static Bitmap getImageFromAssets(Context ctx, String name) {
        AssetManager am = ctx.getResources().getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(name);
            // Sized for assets up to 1,000,000 bytes; the zero-filled rest of the buffer is passed
            // to the decoder along with the data.
            byte[] bytes = new byte[1000000];
            is.read(bytes);
            // 每隔5000字节交换一对字节进行还原
            for (int i = 0; i < bytes.length; i += 5000) {
                byte t = bytes[i];
                bytes[i] = bytes[i + 5];
                bytes[i + 5] = t;
            }
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null if the asset can't be opened or decodeByteArray can't decode the bytes.
        return image;
    }

    public static Bitmap getImageFromAssetsNoJM(Context ctx, String name) {
        AssetManager am = ctx.getResources().getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(name);
            byte[] bytes = new byte[1000000];
            is.read(bytes);
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
