/*
 * Covers computing and checking check digits, both in the fixed EAN-13 forms and in the forms that
 * accept any length.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EAN13UtilTest {

    @Test
    public void determinesAndValidatesCheckDigits() {
        // Weights 1 and 3 alternate from the left: 4+0+3+1+3+9=20, plus 3×(0+6+8+3+3+3)=69, gives
        // 89, and 10−9 leaves 1.
        assertEquals(1, EAN13Util.determineEAN13CheckDigit("400638133393"));
        assertTrue(EAN13Util.validateEAN13CheckDigit("4006381333931"));
        assertFalse(EAN13Util.validateEAN13CheckDigit("4006381333932"));
        // In the any-length form the rightmost digit weighs 3: 2×3+1=7, so the check digit is 3
        // and "123" validates.
        assertEquals(3, EAN13Util.determineCheckDigit("12"));
        assertTrue(EAN13Util.validateCheckDigit("123"));
        // The fixed forms reject wrong lengths: 10 digits for determine, 12 for validate.
        assertThrows(IllegalArgumentException.class, () -> EAN13Util.determineEAN13CheckDigit("4006381333"));
        assertThrows(IllegalArgumentException.class, () -> EAN13Util.validateEAN13CheckDigit("400638133393"));
    }
}
