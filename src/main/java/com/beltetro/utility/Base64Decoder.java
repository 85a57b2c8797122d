/*
 * Decodes Base64 text from server responses into raw bytes, an int, a float or a UTF-8 string,
 * delegating the Base64 step to Base64.decode. Each method swallows failures and returns a
 * fallback instead of throwing.
 */
package com.beltetro.utility;

import android.util.Log;

import java.io.IOException;

public class Base64Decoder {

    private static final String TAG_NAME = "Base64Decoder";

    public static byte[] decodeImg(String imgBase64) {
        byte[] data = null;
        // An empty input returns null at once without calling the decoder; a decode failure also
        // leaves null.
        if (imgBase64.length() == 0) return data;
        try {
            data = Base64.decode(imgBase64);
        } catch (IOException e) {
            Log.e(TAG_NAME, "Error in decode float " + e.getMessage());
        }
        return data;
    }

    public static int decodeInt(String intBase64) {
        if (intBase64.length() == 0) return 0;
        int i = 0;
        try {
            byte[] data = Base64.decode(intBase64);
            // The decoded bytes are read as UTF-8 decimal text: a decoded "42" gives 42. Empty
            // input, bad Base64 or non-numeric text all give 0, so 0 cannot tell failure from a
            // real zero.
            String intString = new String(data, "UTF-8");
            i = Integer.parseInt(intString);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    public static float decodeFloat(String f64) {
        if (f64.length() == 0) return 0f;
        float f = 0f;
        try {
            byte[] data = Base64.decode(f64);
            String tmpFloat = new String(data, "UTF-8");
            f = Float.parseFloat(tmpFloat);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG_NAME, "float=[" + f64 + "] \nError in decode float " + e.getMessage());
        }
        return f;
    }

    public static String decodeString(String base64) {
        // There is no empty-input shortcut here; a decode failure returns "".
        String s = "";
        try {
            byte[] data = Base64.decode(base64);
            s = new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

}
