package com.beltetro.utility;

import java.io.IOException;

/**
 * Base64 of the server's fields, decoded by the JDK; bad input is reported as an IOException.
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            // This is the JDK's basic decoder, so line breaks and URL-safe characters are
            // rejected.
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            // The error is rethrown as the checked IOException with the cause kept, so bad input
            // has to be handled where decode is called.
            throw new IOException(e.getMessage(), e);
        }
    }

}
