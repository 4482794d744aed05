/*
 * Checks RequestSigner's signature. It is built from the method, the path, key=value for each
 * field in key order, and Utils.APP_SECRET_KEY, then hashed with MD5 into lowercase hex. Null
 * fields are left out. A GET signs a list by its toString, while a POST leaves the list out.
 */
package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RequestSignerTest {

    private static Map<String, Object> fields() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "u7");
        params.put("page", 2);
        params.put("ids", Arrays.asList(1, 2));
        params.put("active", true);
        // A null value reaches neither signature, so comment appears in neither expected string.
        params.put("comment", null);
        return params;
    }

    @Test
    public void getSignsEveryFieldSortedByKey() throws Exception {
        assertEquals(md5Lower("GET/api/homework" + "active=true" + "ids=[1, 2]" + "page=2" + "userId=u7"
                        + Utils.APP_SECRET_KEY),
                RequestSigner.signRequest("GET", "/api/homework", fields()));
    }

    @Test
    public void postSignsOnlyPlainValues() throws Exception {
        assertEquals(md5Lower("POST/api/homework" + "active=true" + "page=2" + "userId=u7" + Utils.APP_SECRET_KEY),
                RequestSigner.signRequest("POST", "/api/homework", fields()));
    }

    private static String md5Lower(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // %02x prints a negative byte as its unsigned value, so every byte gives exactly two
            // digits, 32 in all.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
