/*
 * Supplies the fixed header list sent with API requests, stored as alternating name and value
 * strings, the flat form that okhttp3.Headers.of accepts.
 */
package io.syteno.dmsaverforinsta.data.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Headers {

    public static class Client {

        private static final String[] CLIENT = new String[]{
                "Host", "i.instagram.com",
                "Connection", "keep-alive",
                "X-IG-Connection-Type", "WIFI",
                "X-IG-Capabilities", "3Q==",
                "User-Agent", "Instagram 9.3.0 Android (22/5.1; 480dpi; 1080x1776; LG; Google Nexus 5 - 5.1.0 - API 22 - 1080x1920; armani; qcom; en_US)"};

        /**
         * Copies the fixed pairs into a new list and appends the given strings after them, so
         * callers must pass names and values in pairs. For example, add("Cookie", c) returns
         * twelve strings: the ten fixed ones plus the two new ones.
         */
        public static String[] add(String...strings) {
            List<String> headers = new ArrayList<>(Arrays.asList(CLIENT));
            for (String v : strings) {
                headers.add(v);
            }
            return headers.toArray(new String[headers.size()]);
        }

        /**
         * Returns the shared array itself, not a copy, so writing into it changes the headers that
         * every later add call starts from.
         */
        public static String[] get() {
            return CLIENT;
        }

    }

}
