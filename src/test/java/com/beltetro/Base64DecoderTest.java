/*
 * Checks Base64Decoder's typed decoders: one well-formed sample per type, then empty, malformed
 * and non-numeric input. Failures fall back to 0 for int and float, to the empty string for text
 * and to null for images.
 */
package com.beltetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltetro.utility.Base64Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64DecoderTest {

    @Test
    public void decodesGoodInput() {
        assertEquals(42, Base64Decoder.decodeInt("NDI="));
        assertEquals(2.5f, Base64Decoder.decodeFloat("Mi41"), 0f);
        assertEquals("Привет", Base64Decoder.decodeString("0J/RgNC40LLQtdGC"));
        assertArrayEquals(new byte[] {1, 2, 3}, Base64Decoder.decodeImg("AQID"));
    }

    @Test
    public void emptyOrBrokenInputGivesTheDocumentedDefaults() {
        assertEquals(0, Base64Decoder.decodeInt(""));
        assertEquals(0f, Base64Decoder.decodeFloat(""), 0f);
        assertNull(Base64Decoder.decodeImg(""));
        // "%%%" uses no Base64 alphabet characters, so decoding fails before any number parsing.
        assertEquals(0, Base64Decoder.decodeInt("%%%"));
        assertEquals(0f, Base64Decoder.decodeFloat("%%%"), 0f);
        // Valid Base64 whose decoded text the asserts still expect to give 0.
        assertEquals(0f, Base64Decoder.decodeFloat("YWJj"), 0f);
        assertEquals("", Base64Decoder.decodeString("%%%"));
        assertNull(Base64Decoder.decodeImg("%%%"));
        assertEquals(0, Base64Decoder.decodeInt("YWJj"));
        assertEquals(0, Base64Decoder.decodeInt("MS41"));
    }
}
