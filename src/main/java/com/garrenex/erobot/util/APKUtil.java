/*
 * Collects static helpers with no shared state: hashing, cache folders, unit conversion, version
 * lookup, time formatting, URL encoding and decoding, and building a share service. The encoding
 * and decoding helpers both work on UTF-8 bytes.
 */
package com.garrenex.erobot.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

public class APKUtil {
    /**
     * A single Charset shared by the hashing, encoding and decoding helpers.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                // Each byte becomes two hex digits, high nibble first. The masks undo the sign
                // extension of negative bytes, and forDigit gives lower case.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // The catch also covers a null text, so that too ends in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * A folder under the app's cache dir, created if missing.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The installed versionCode, 0 if it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Seconds as mm:ss, e.g. 75 gives "01:15".
     */
    public static String formatTime(int seconds) {
        // Minutes are not capped at 59: 3600 seconds gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Percent-encodes (UTF-8) only what a URL can't carry: controls, spaces, non-ASCII and
     * "<>\^`{|}. Everything else, '%' included, is kept, so an ASCII URL stays as it is.
     */
    public static String UrlEncode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(UTF_8)) {
            // Masking to 0–255 keeps the bytes of non-ASCII characters non-negative, so the tests
            // below see them as 0x80 and above.
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                // Upper-case hex, so a space becomes "%20".
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Undoes %XX encoding (UTF-8). A '%' not followed by two hex digits, and '+', stay as they
     * are, so plain text passes through unchanged.
     */
    public static String decodeString(String text) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // hi is a hex digit value only for a '%' with two more characters after it, else -1;
            // lo is checked only when hi is valid.
            int hi = c == '%' && i + 2 < text.length() ? Character.digit(text.charAt(i + 1), 16) : -1;
            int lo = hi < 0 ? -1 : Character.digit(text.charAt(i + 2), 16);
            if (lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                // Pending bytes are decoded together before the literal character is added, so a
                // character split over several %XX bytes decodes as one.
                sb.append(new String(bytes.toByteArray(), UTF_8)).append(c);
                bytes.reset();
            }
        }
        // Flushes any bytes still pending at the end. For example, "a%20b" gives "a b", and "100%"
        // stays "100%".
        return sb.append(new String(bytes.toByteArray(), UTF_8)).toString();
    }

    /**
     * A share service carrying the title, url, text and screenshot (imagePath may be null). Posting
     * it opens the system share chooser, which lists every installed target, so no platform needs
     * registering here.
     */
    public static UMSocialService getSocialService(Activity activity, String imagePath, String title, String url, String content) {
        return new UMSocialService(title, url, content, imagePath);
    }
}
