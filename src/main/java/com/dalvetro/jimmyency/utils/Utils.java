/*
 * Audio and storage helpers: one packs 16-bit samples into bytes, and the other prepares the
 * recording folder.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class Utils {
    public static byte[] shortToByteSmall(short[] data) {
        int size = data.length;
        byte[] bytes = new byte[size * 2];
        for (int i = 0, j = 0; i < data.length; i++, j += 2) {
            // Little-endian: the low byte comes first, so 0x1234 becomes 0x34, 0x12. The output is
            // always twice the input length.
            bytes[j] = (byte) (data[i] & 0x00ff);
            bytes[j + 1] = (byte) ((data[i] >> 8) & 0x00ff);
        }
        return bytes;
    }


    // 检查sd卡
    public static void checkSdCard(Context context) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Settings.recordingPath);
            if (!file.isDirectory()) {
                // mkdir creates only the final directory level under sdcardPath.
                file.mkdir();
            }
        } else {
            Toast.makeText(context, "sdcard error!", Toast.LENGTH_SHORT).show();
        }
    }


}
