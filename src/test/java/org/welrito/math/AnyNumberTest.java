/*
 * JUnit tests for AnyNumber, built from a value and a divider. They check arithmetic, reduced text
 * and numeric conversions, parsing with null input, and the handling of signs, zero and negative
 * dividers.
 */
package org.welrito.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class AnyNumberTest {

    private static AnyNumber n(int value, int divider) {
        return new AnyNumber(value, divider);
    }

    @Test
    public void arithmetic() {
        // 1/2 + 1/3 = 3/6 + 2/6 = 5/6; 2/3 * 3/4 = 6/12, which asString prints reduced as 1/2.
        assertEquals("5/6", n(1, 2).add(n(1, 3)).asString());
        assertEquals("1/6", n(1, 2).substract(n(1, 3)).asString());
        assertEquals("-1/6", n(1, 3).sub(n(1, 2)).asString());
        assertEquals("1/2", n(2, 3).multiply(n(3, 4)).asString());
        assertEquals("2", n(1, 2).divide(n(1, 4)).asString());
        assertEquals("4/9", n(2, 3).power(2).asString());
        assertEquals("3/4", n(3, -4).abs().asString());
        assertEquals("-1/2", n(1, 2).negate().asString());
        assertEquals("3", n(7, 2).integer().asString());
        assertEquals("1/2", n(7, 2).fraction().asString());
        // not matches Java's ~5, which is -6.
        assertEquals("-6", new AnyNumber(5).not().asString());
        assertTrue(n(1, 2).compareTo(n(2, 3)) < 0);
        // Any value compares greater than null, and equal values with different terms, such as 1/2
        // and 2/4, are equal.
        assertEquals(1, n(1, 2).compareTo(null));
        assertEquals(n(1, 2), n(2, 4));
        assertFalse(n(1, 2).equals(n(1, 3)));
    }

    @Test
    public void asTextAndOtherTypes() {
        // toString shows ten decimal places when the value is not whole (1/3 gives 0.3333333333)
        // and none when it is (4/2 gives 2).
        assertEquals("0.3333333333", n(1, 3).toString());
        assertEquals("2", n(4, 2).toString());
        assertEquals("100", new AnyNumber(100).toString());
        assertEquals("1/2", n(2, 4).asString());
        // asString2 splits 7/4 into the whole part 1 and the remainder 3/4.
        assertEquals("1+(3/4)", n(7, 4).asString2());
        assertEquals(new BigDecimal("0.1250000000"), n(1, 8).bigDecimalValue());
        // With scale 2 and HALF_UP, 0.125 rounds up to 0.13.
        assertEquals(new BigDecimal("0.13"), n(1, 8).bigDecimalValue(2, BigDecimal.ROUND_HALF_UP));
        assertEquals(0.25, n(1, 4).doubleValue(), 0);
        assertEquals(0.25f, n(1, 4).floatValue(), 0);
        // intValue truncates toward zero: 7/2 = 3.5 gives 3, and -7/2 gives -3.
        assertEquals(3, n(7, 2).intValue());
        assertEquals(-3L, n(-7, 2).longValue());
        assertNull(AnyNumber.valueOf((String) null));
        assertNull(AnyNumber.valueOf((Double) null));
        assertEquals(n(3, 2), AnyNumber.valueOf("1.5"));
        assertEquals(n(1, 2), AnyNumber.valueOf(Double.valueOf(0.5)));
        assertEquals(new AnyNumber(7), AnyNumber.valueOf(Long.valueOf(7)));
    }

    @Test
    public void negativeScaleKeepsTheExponent() {
        // 1E+3 is the unscaled value 1 with scale -3, yet the text must still read 1000.
        assertEquals("1000", new AnyNumber(new BigDecimal("1E+3")).toString());
    }

    @Test
    public void divideByZeroThrows() {
        ArithmeticException e = assertThrows(ArithmeticException.class, () -> new AnyNumber(1).divide(AnyNumber.ZERO));
        assertEquals("Divide by zero", e.getMessage());
    }

    @Test
    public void remainderKeepsTheSign() {
        // -7/2 splits into the integer -3 and the fraction -1/2, and the two parts add back to
        // -7/2. 1/-2 also gives -1/2.
        assertEquals(n(-1, 2), n(-7, 2).fraction());
        assertEquals(n(-7, 2), n(-7, 2).integer().add(n(-7, 2).fraction()));
        assertEquals(n(-1, 2), n(1, -2).fraction());
        assertEquals("-3+(-1/2)", n(-7, 2).asString2());
        // With a zero whole part, only the fraction is printed.
        assertEquals("-1/3", n(-1, 3).asString2());
    }

    @Test
    public void hashCodeAgreesWithEquals() {
        assertEquals(n(1, 2).hashCode(), n(2, 4).hashCode());
        assertEquals(n(-1, 2).hashCode(), n(2, -4).hashCode());
        assertEquals(1, new HashSet(Arrays.asList(n(1, 2), n(2, 4))).size());
    }

    @Test
    public void negativeDividerKeepsTheOrderAndZeroHasNoSign() {
        assertTrue(n(1, -2).compareTo(AnyNumber.ZERO) < 0);
        // -1/2 = -0.5 lies below 1/-3 = -0.333..., so a negative divider must not reverse the
        // order.
        assertTrue(n(-1, 2).compareTo(n(1, -3)) < 0);
        assertEquals(n(-1, 2), n(1, -2));
        assertEquals(0, AnyNumber.ZERO.sgn());
    }
}
