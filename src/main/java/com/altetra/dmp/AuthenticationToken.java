package com.altetra.dmp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the value of the X-alteTra-Authentication header:
 * "username=USER date=DATE hmac=HMAC", where DATE is the current UTC time (ISO 8601) and HMAC is
 * the lower-case hex HMAC-SHA256 of DATE keyed with the api key.
 */
class AuthenticationToken {

    private AuthenticationToken() {
    }

    static String create(String username, String apiKey) throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date());

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hmac = new StringBuilder();
        for (byte b : mac.doFinal(date.getBytes("UTF-8"))) {
            hmac.append(String.format("%02x", b));
        }
        return "username=" + username + " date=" + date + " hmac=" + hmac;
    }
}
