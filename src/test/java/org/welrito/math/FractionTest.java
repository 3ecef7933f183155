/*
 * JUnit tests for Fraction, built from a value and a divider. They check arithmetic including
 * inverse, the raw and reduced text forms, conversions, sign rules and zero, and that hashCode,
 * add and substract leave the stored terms unchanged.
 */
package org.welrito.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class FractionTest {

    private static Fraction f(int value, int divider) {
        return new Fraction(value, divider);
    }

    @Test
    public void arithmeticWithInverse() {
        // 1/2 + 1/3 = 5/6; 1/3 - 1/2 = -1/6; 2/3 * 3/4 = 6/12 = 1/2; (1/2) / (1/4) = 2.
        assertEquals("5/6", f(1, 2).add(f(1, 3)).asString());
        assertEquals("1/6", f(1, 2).substract(f(1, 3)).asString());
        assertEquals("-1/6", f(1, 3).sub(f(1, 2)).asString());
        assertEquals("1/2", f(2, 3).multiply(f(3, 4)).asString());
        assertEquals("2", f(1, 2).divide(f(1, 4)).asString());
        assertEquals("4/9", f(2, 3).power(2).asString());
        assertEquals("3/4", f(-3, 4).abs().asString());
        assertEquals("-1/2", f(1, 2).negate().asString());
        assertEquals("3", f(7, 2).integer().asString());
        assertEquals("1/2", f(7, 2).fraction().asString());
        assertEquals("-6", new Fraction(5).not().asString());
        // inverse swaps the terms, so 2/3 becomes 3/2.
        assertEquals("3/2", f(2, 3).inverse().asString());
        assertTrue(f(1, 2).compareTo(f(2, 3)) < 0);
        assertEquals(f(1, 2), f(2, 4));
    }

    @Test
    public void asTextAndOtherTypes() {
        // toString gives the plain decimal 0.25, while bigDecimalValue of 1/3 carries ten decimal
        // places.
        assertEquals("0.25", f(1, 4).toString());
        assertEquals("100", new Fraction(100).toString());
        // asStringRaw prints the terms as stored, 2/4, where asString reduces them to 1/2.
        assertEquals("2/4", f(2, 4).asStringRaw());
        assertEquals("1/2", f(2, 4).asString());
        assertEquals("1+(3/4)", f(7, 4).asString2());
        assertEquals(new BigDecimal("0.3333333333"), f(1, 3).bigDecimalValue());
        assertEquals(0.25, f(1, 4).doubleValue(), 0);
        assertEquals(0.25f, f(1, 4).floatValue(), 0);
        assertEquals(3, f(7, 2).intValue());
        assertEquals(-3L, f(-7, 2).longValue());
        assertNull(Fraction.valueOf((BigDecimal) null));
        // 1.25 = 125/100, which equals 5/4.
        assertEquals(f(5, 4), Fraction.valueOf("1.25"));
        assertEquals(new Fraction(3), Fraction.valueOf(Short.valueOf((short) 3)));
    }

    @Test
    public void negativeScaleKeepsTheExponent() {
        // 1E+3 has scale -3, yet the raw text must read 1000 with no divider shown.
        assertEquals("1000", new Fraction(new BigDecimal("1E+3")).asStringRaw());
    }

    @Test
    public void divideByZeroAndInverseOfZeroThrow() {
        assertThrows(ArithmeticException.class, () -> f(1, 2).divide(Fraction.ZERO));
        // Zero has no inverse, so both dividing by zero and inverting zero must fail.
        assertThrows(ArithmeticException.class, () -> Fraction.ZERO.inverse());
    }

    @Test
    public void remainderKeepsTheSign() {
        assertEquals(f(-1, 2), f(-7, 2).fraction());
        // The remainder takes the sign of the value, so -7/2 and 1/-2 both leave -1/2.
        assertEquals(f(-1, 2), f(1, -2).fraction());
        assertEquals("-3+(-1/2)", f(-7, 2).asString2());
        assertEquals("-1/3", f(-1, 3).asString2());
    }

    @Test
    public void toStringDropsATrailingPoint() {
        // 4/2 is whole, so the text is 2 with no trailing point.
        assertEquals("2", f(4, 2).toString());
    }

    @Test
    public void hashCodeAgreesWithEqualsWithoutChangingTheInstance() {
        Fraction lHalf = f(2, 4);
        // Hashing 2/4 must agree with 1/2, yet leave the stored terms 2/4 intact, as the raw text
        // checked next shows.
        assertEquals(f(1, 2).hashCode(), lHalf.hashCode());
        assertEquals(f(-1, 2).hashCode(), f(1, -2).hashCode());
        assertEquals("2/4", lHalf.asStringRaw());
        assertEquals(1, new HashSet(Arrays.asList(f(1, 2), lHalf)).size());
    }

    @Test
    public void negativeDividerKeepsTheOrderAndZeroHasNoSign() {
        assertTrue(f(1, -2).compareTo(Fraction.ZERO) < 0);
        // -1/2 = -0.5 lies below 1/-3 = -0.333..., so a negative divider must not reverse the
        // order.
        assertTrue(f(-1, 2).compareTo(f(1, -3)) < 0);
        assertEquals(0, Fraction.ZERO.sgn());
    }

    @Test
    public void addAndSubstractLeaveThisAsItIs() {
        Fraction lHalf = f(1, 2);
        lHalf.add(f(1, 3));
        lHalf.substract(f(1, 3));
        // add and substract return new results, so the original keeps its raw 1/2.
        assertEquals("1/2", lHalf.asStringRaw());
    }
}
