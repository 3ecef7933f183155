/*
 * JUnit tests for BigDecimalN, a number written in digits of a chosen base. They check parsing,
 * conversion to base 10, arithmetic that stays in the base, printing with a scale, signs and
 * rejected digits.
 */
package org.welrito.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;

import org.junit.Test;

public class BigDecimalNTest {

    @Test
    public void parsePrintAndCalculateInSeveralBases() {
        assertEquals(5, BigDecimalN.newBinary("101").getValueInBase10().intValue());
        assertEquals(15, BigDecimalN.newOctal("17").getValueInBase10().intValue());
        // In base 26, Z is 25 and BA = 1*26 + 0 = 26; in base 64, BA = 1*64 + 0 = 64.
        assertEquals(26, BigDecimalN.newBase26("BA").getValueInBase10().intValue());
        assertEquals(35, BigDecimalN.newBase36("Z").getValueInBase10().intValue());
        assertEquals(64, BigDecimalN.newBase64("BA").getValueInBase10().intValue());
        assertEquals(0, new BigDecimal("12.5").compareTo(BigDecimalN.newDecimal("12.5").getValueInBase10()));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalN.newOctal("8"));

        // FF + 1 = 256 = 100 in hex; binary 11 * 10 is 3 * 2 = 6 = 110; base-26 Z + B is 25 + 1 =
        // 26 = BA.
        assertEquals("100", BigDecimalN.newHexaDecimal("FF").inc().getValue());
        assertEquals("110", BigDecimalN.newBinary("11").multiply(BigDecimalN.newBinary("10")).getValue());
        assertEquals("BA", BigDecimalN.newBase26("Z").add(BigDecimalN.newBase26("B")).getValue());

        BigDecimalN lHalf = BigDecimalN.newDecimal("7").divide(BigDecimalN.newDecimal("2"), 1, BigDecimal.ROUND_HALF_UP);
        // getValue shows no fraction until setScale(1) makes the 3.5 visible.
        assertEquals("3", lHalf.getValue());
        lHalf.setScale(1);
        assertEquals("3.5", lHalf.getValue());
        BigDecimalN lBinary = BigDecimalN.newBinary("0.11");
        lBinary.setScale(2);
        assertEquals("0.11", lBinary.getValue());
    }

    @Test
    public void mainRunsItsSelfCheck() {
        BigDecimalN.main(new String[0]);
    }

    @Test
    public void negativeValuesPrintWithAMinusSign() {
        // 1 - 2 gives -1. A negative value prints as a minus sign before its digits, as -A and
        // -1.1 also show.
        assertEquals("-1", BigDecimalN.newDecimal("1").subtract(BigDecimalN.newDecimal("2")).getValue());
        assertEquals("-A", BigDecimalN.newHexaDecimal("A").negate().getValue());
        BigDecimalN lBinary = BigDecimalN.newBinary("1.1").negate();
        lBinary.setScale(1);
        assertEquals("-1.1", lBinary.getValue());
    }

    @Test
    public void hexadecimalFractionIsExact() {
        // Hex 0.1 is 1/16 = 0.0625 exactly.
        assertEquals(0, new BigDecimal("0.0625").compareTo(BigDecimalN.newHexaDecimal("0.1").getValueInBase10()));
    }

    @Test
    public void aBaseAloneBringsItsOwnDigits() {
        assertEquals(255, new BigDecimalN("FF", 16).getValueInBase10().intValue());
        // 2 is not a binary digit, so construction rejects it.
        assertThrows(IllegalArgumentException.class, () -> new BigDecimalN("2", 2));
    }
}
