package com.renleria.dev.framework.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Base64 (no wrap) of the HMAC-SHA1 of data keyed with key; "" when it cannot be computed
     * (for example an empty key).
     */
    public static String computeBase64HMACSHA1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Key and data are both taken as UTF-8 bytes. A null key or null data throws inside
            // the try and yields "".
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            // NO_WRAP leaves out line breaks; the 20-byte digest always encodes to 28 characters.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            Loger.e(e.getMessage());
            return "";
        }
    }
}
