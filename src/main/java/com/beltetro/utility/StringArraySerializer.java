package com.beltetro.utility;

/**
 * Joins strings into one field and splits them back.
 */
public class StringArraySerializer {

    /**
     * Values containing this delimiter cannot round-trip.
     */
    private static final String DELIMITER = "#=#";

    public static String serializeStringsArray(String[] strings) {
        if (strings == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            String v = strings[i];
            // A null element is written as the text "null".
            sb.append(v);
            if (i < strings.length - 1) {
                sb.append(DELIMITER);
            }
        }
        return sb.toString();
    }

    public static String[] deserializeStringsArray(String string) {
        if (string == null) return null;
        // split treats the delimiter as a regex; the limit -1 keeps trailing empty strings, and ""
        // returns one empty element.
        return string.split(DELIMITER, -1);
    }

}
