/*
 * Checks that MIME encoded words in different charsets are decoded in place, while the plain text
 * around them is kept.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApacheCommonCodecUtilTest {

    @Test
    public void decodesEncodedWordsInText() {
        assertEquals("Hello caf\u00e9 and caf\u00e9!",
                ApacheCommonCodecUtil.printedQuotableDecode("Hello =?ISO-8859-1?Q?caf=E9?= and =?UTF-8?Q?caf=C3=A9?=!"));
    }
}
