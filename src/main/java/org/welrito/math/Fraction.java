package org.welrito.math;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.welrito.util.Log4jUtil;
import org.welrito.util.StringUtil;

/**
 * calculate with arbitrarily long integers
 *
 */
public class Fraction
    extends Number
    implements Comparable, Cloneable
{
    /**
     * Fixed serial version, so serialized Fractions stay readable as long as the fields are
     * unchanged.
     */
    private final static long serialVersionUID = 1L;

    /**
     * logging
     */
    private static final Logger log4j = Log4jUtil.createLogger();

    /**
     * get value
     */
    public BigInteger getValue() { return iValue; }

    /**
     * get numerator
     */
    public BigInteger getNumerator() { return iValue; }

    /**
     * value of fraction
     */
    private volatile BigInteger iValue = null;

    /**
     * get divider
     */
    public BigInteger getDivider() { return iDivider; }

    /**
     * get denominator
     */
    public BigInteger getDenominator() { return iDivider; }

    /**
     * divider of fraction
     */
    private volatile BigInteger iDivider = null;

    /**
     * useful Zero Fraction
     */
    static public final Fraction ZERO = new Fraction(0);

    /**
     * useful One Fraction
     */
    static public final Fraction ONE = new Fraction(1);

    /**
     * Constructor
     */
    public Fraction() {
        iValue = BigInteger.ZERO;
        iDivider = BigInteger.ONE;
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(int pValue) {
        iValue = BigInteger.valueOf(pValue);
        iDivider = BigInteger.ONE;
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(long pValue) {
        iValue = BigInteger.valueOf(pValue);
        iDivider = BigInteger.ONE;
    }

    /**
     * Constructor
     */
    public Fraction(BigDecimal pValue) {
        // A negative scale (1E+3) is brought to scale 0 first, so the exponent ends up in the value.
        if (pValue.scale() < 0) {
            pValue = pValue.setScale(0);
        }
        // The divider is 10 to the power of the scale, e.g. 1.25 has unscaled value 125 and scale
        // 2, giving 125/100.
        BigDecimal lDivider = new BigDecimal("1" + StringUtil.repeat("0", pValue.scale()));
        iValue = pValue.unscaledValue();
        iDivider = lDivider.unscaledValue();
        if (BigInteger.ZERO.equals(iDivider)) {
            throw new ArithmeticException("Divide by zero");
        }
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(double pValue) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long numerator
        // over a large power of ten, not 1/10.
        this(new BigDecimal(pValue));
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(float pValue) {
        this(new BigDecimal(pValue));
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(String pValue) {
        this(new BigDecimal(pValue));
    }

    /**
     * Constructor
     * @param pValue
     * @param pDivider
     */
    public Fraction(int pValue, int pDivider) {
        iValue = BigInteger.valueOf(pValue);
        iDivider = BigInteger.valueOf(pDivider);
        if (BigInteger.ZERO.equals(iDivider)) {
            throw new ArithmeticException("Divide by zero");
        }
    }

    /**
     * Constructor
     * @param pValue
     * @param pDivider
     */
    public Fraction(BigInteger pValue, BigInteger pDivider) {
        iValue = pValue;
        iDivider = pDivider;
        if (BigInteger.ZERO.equals(iDivider)) {
            throw new ArithmeticException("Divide by zero");
        }
    }

    /**
     * Constructor
     * @param pValue
     */
    public Fraction(Fraction pValue) {
        // BigInteger is immutable, so sharing both fields with the source is enough for a copy.
        iValue = pValue.getValue();
        iDivider = pValue.getDivider();
    }

    /**
     * Makes this new Number = Number + pOtherNumber
     */
    public Fraction add(Fraction pOtherNumber) {
        BigInteger lOtherValue = pOtherNumber.iValue;
        Fraction lFraction = shallowClone();
        // Only when either divider is not 1 are both sides brought onto the common divider d1*d2.
        // Only the copy is rescaled, this instance stays as it is. E.g. 1/2 + 1/3 returns 5/6.
        if (!BigInteger.ONE.equals(iDivider) || !BigInteger.ONE.equals(pOtherNumber.iDivider)) {
            lOtherValue = lOtherValue.multiply(iDivider);
            lFraction.iValue = iValue.multiply(pOtherNumber.iDivider);
            lFraction.iDivider = iDivider.multiply(pOtherNumber.iDivider);
        }
        // The result is never simplified, so dividers keep growing over chained operations.
        lFraction.iValue = lFraction.iValue.add(lOtherValue);
        return lFraction;
    }

    /**
     * Makes this new Number = Number - pOtherNumber
     */
    public Fraction substract(Fraction pOtherNumber) {
        BigInteger lOtherValue = pOtherNumber.iValue;
        Fraction lFraction = shallowClone();
        // Same rescaling as add: the copy is moved onto the common divider.
        if (!BigInteger.ONE.equals(iDivider) || !BigInteger.ONE.equals(pOtherNumber.iDivider)) {
            lOtherValue = lOtherValue.multiply(iDivider);
            lFraction.iValue = iValue.multiply(pOtherNumber.iDivider);
            lFraction.iDivider = iDivider.multiply(pOtherNumber.iDivider);
        }
        lFraction.iValue = lFraction.iValue.subtract(lOtherValue);
        return lFraction;
    }

    public Fraction sub(Fraction pOtherNumber) {
        return substract(pOtherNumber);
    }

    /**
     * Makes this new Number = Number * pOtherNumber
     */
    public Fraction multiply(Fraction pOtherNumber) {
        // No reduction happens, e.g. 1/2 * 2/3 gives 2/6.
        Fraction lFraction = shallowClone();
        lFraction.iValue = iValue.multiply(pOtherNumber.iValue);
        lFraction.iDivider = iDivider.multiply(pOtherNumber.iDivider);
        return lFraction;
    }

    public Fraction mul(Fraction pOtherNumber) {
        return multiply(pOtherNumber);
    }

    /**
     * Makes this new Number = Number / pOtherNumber
     */
    public Fraction divide(Fraction pOtherNumber) {
        // Multiplies by the inverse: (a/b) / (c/d) = (a*d)/(b*c); the constructor rejects a zero c.
        return new Fraction(iValue.multiply(pOtherNumber.iDivider), iDivider.multiply(pOtherNumber.iValue));
    }

    public Fraction div(Fraction pOtherNumber) {
        return divide(pOtherNumber);
    }

    public Fraction power(int pExponent) {
        Fraction lFraction = shallowClone();
        // BigInteger.pow throws ArithmeticException for a negative exponent.
        lFraction.iValue = iValue.pow(pExponent);
        lFraction.iDivider = iDivider.pow(pExponent);
        return lFraction;
    }

    public Fraction pow(int pExponent) {
        return power(pExponent);
    }

    public Fraction abs() {
        Fraction lFraction = shallowClone();
        lFraction.iValue = iValue.abs();
        lFraction.iDivider = iDivider.abs();
        return lFraction;
    }

    public int sgn() {

        // determine sign
        int lSgnInt = iValue.compareTo(BigInteger.ZERO);
        int lSgnDiv = iDivider.compareTo(BigInteger.ZERO);
        if (lSgnInt == 0) {
            return 0; // zero
        } else if (lSgnInt > 0 && lSgnDiv > 0) {
            return 1; // +
        } else if (lSgnInt < 0 && lSgnDiv < 0) {
            return 1; // +
        } else {
            return -1; // -
        }
    }

    public Fraction negate() {
        Fraction lFraction = shallowClone();
        lFraction.iValue = iValue.negate();
        lFraction.iDivider = iDivider;
        return lFraction;
    }

    public Fraction neg() {
        return negate();
    }

    public Fraction integer() {
        Fraction lFraction = shallowClone();
        // BigInteger.divide truncates toward zero, e.g. -7/2 gives -3.
        lFraction.iValue = iValue.divide(iDivider);
        lFraction.iDivider = BigInteger.ONE;
        return lFraction;
    }

    public Fraction fraction() {
        Fraction lFraction = shallowClone();
        // The remainder keeps the sign of the number, as integer() truncates toward zero.
        lFraction.iValue = iValue.remainder(iDivider);
        lFraction.iDivider = iDivider;
        return lFraction;
    }

    public Fraction not() {
        Fraction lFraction = shallowClone();
        lFraction.iValue = iValue.not();
        lFraction.iDivider = iDivider;
        return lFraction;
    }

    /**
     * Makes this new Number = 1 / Number
     */
    public Fraction inverse() {
        // The constructor rejects the inverse of zero.
        return new Fraction(iDivider, iValue);
    }

    public void fractionalize(int pDigitsPast) {
        throw new RuntimeException("not yet implemented");
    }

    /**
     * Makes a copy for prevention of written modifications
     */
    @Override
    public Object clone() {
        return shallowClone();
    }

    /**
     * Not an official clone, but at least returns a same state object
     */
    public Fraction shallowClone() {
        // Goes through the two-argument constructor, so a zero divider throws here.
        return new Fraction(iValue, iDivider);
    }

    /**
     * Reduces by the greatest common divisor in place, e.g. 6/4 has gcd 2 and becomes 3/2. Value
     * stays the same.
     */
    private void simplify() {

        // nothing to do?
        if (iValue.equals(BigInteger.ZERO)) {
            // A zero numerator keeps its divider, e.g. 0/5 stays 0/5.
            return;
        }
        if (iDivider.equals(BigInteger.ZERO)) {
            return;
        }

        BigInteger lValue = iValue;
        BigInteger lDivider = iDivider;
        if (!BigInteger.ONE.equals(iDivider)) {
            BigInteger lGCD = iValue.gcd(iDivider);
            if (lGCD.compareTo(BigInteger.ONE) > 0) {
                iValue = iValue.divide(lGCD);
                iDivider = iDivider.divide(lGCD);
                if (log4j.isDebugEnabled()) log4j.debug(lValue + "/" + lDivider + "   ->   gdc=" + lGCD + "   ->   " + iValue + "/" + iDivider);
            }
        }
    }

    @Override
    public boolean equals(Object pValue) {
        // Equality is by value, so 1/2 equals 2/4; hashCode matches. Other types are never equal.
        return (pValue instanceof Fraction) && compareTo(pValue) == 0;
    }

    @Override
    public int hashCode() {
        // From the reduced value with a positive divider, computed without changing this instance.
        BigInteger lGCD = iValue.gcd(iDivider).multiply(BigInteger.valueOf(iDivider.signum()));
        return 31 * iValue.divide(lGCD).hashCode() + iDivider.divide(lGCD).hashCode();
    }

    public int compareTo(Object pValue) {

        // null
        if (pValue == null) {
            // Null sorts below every Fraction. Any other non-Fraction argument throws
            // ClassCastException.
            return 1;
        }

        // cross multiply
        Fraction lOther = (Fraction)pValue;
        // Cross multiplication avoids division, e.g. 1/2 vs 2/3 compares 3 with 4.
        BigInteger lThisValue = iValue.multiply(lOther.iDivider);
        BigInteger lOtherValue = lOther.iValue.multiply(iDivider);

        // compare; a negative product of the dividers flips the order
        return lThisValue.compareTo(lOtherValue) * iDivider.signum() * lOther.iDivider.signum();
    }

    @Override
    public String toString() {
        String s = bigDecimalValue().toString();
        // Only decimals are trimmed, so trailing zeros of whole numbers such as 100 are kept. E.g.
        // 1/4 gives 0.2500000000, shown as 0.25.
        if (s.indexOf(".") >= 0) {
            int i = s.length();
            while (s.charAt(i - 1) == '0') {
                i--;
            }
            // drop a trailing decimal point as well
            if (s.charAt(i - 1) == '.') {
                i--;
            }
            s = s.substring(0, i);
        }
        return s;
    }

    /**
     * Raw version of the String representation: 123/1000
     */
    public String asStringRaw() {
        String s = iValue + ((BigInteger.ONE.equals(iDivider)) ? "" : ("/" + iDivider));
        if (log4j.isDebugEnabled()) log4j.debug("asString=" + s);
        return s;
    }

    /**
     * Simplified version of the String representation: 123/1000
     */
    public String asString() {
        // Reduces this instance itself, not a copy.
        simplify();
        return asStringRaw();
    }

    /**
     * Presentation version of the String representation: 1+(234/1000)
     */
    public String asString2() {
        simplify();
        // E.g. 7/4 gives whole 1 and remainder 3, printed as 1+(3/4); the remainder keeps the
        // sign, so -7/2 prints as -3+(-1/2).
        BigInteger lWhole = iValue.divide(iDivider);
        BigInteger lValue = iValue.remainder(iDivider);
        String s =
            ((BigInteger.ZERO.equals(lWhole)) ? "" : (lWhole + "+(")) +
                lValue + ((BigInteger.ONE.equals(iDivider)) ? "" : ("/" + iDivider)) +
                ((BigInteger.ZERO.equals(lWhole)) ? "" : ")");
        if (log4j.isDebugEnabled()) log4j.debug("asString2=" + s);
        return s;
    }

    /**
     * value
     */
    public BigDecimal bigDecimalValue(int scale, int rounding) {
        if (BigInteger.ONE.equals(iDivider)) {
            // Whole numbers skip the division, so scale and rounding do not apply to them.
            return new BigDecimal(iValue);
        }
        return new BigDecimal(iValue).divide(new BigDecimal(iDivider), scale, rounding);
    }

    public BigDecimal bigDecimalValue() {
        // Ten decimals, half up, e.g. 1/3 gives 0.3333333333.
        return bigDecimalValue(10, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public double doubleValue() {
        if (BigInteger.ONE.equals(iDivider)) {
            return iValue.doubleValue();
        }
        // Each part is converted separately, so very large numerator or divider values may
        // overflow to infinity before the division.
        return iValue.doubleValue() / iDivider.doubleValue();
    }

    @Override
    public float floatValue() {
        if (BigInteger.ONE.equals(iDivider)) {
            return iValue.floatValue();
        }
        return iValue.floatValue() / iDivider.floatValue();
    }

    @Override
    public int intValue() {
        if (BigInteger.ONE.equals(iDivider)) {
            return iValue.intValue();
        }
        // Truncates toward zero, then keeps only the low 32 bits of the quotient.
        return iValue.divide(iDivider).intValue();
    }

    @Override
    public long longValue() {
        if (BigInteger.ONE.equals(iDivider)) {
            return iValue.longValue();
        }
        return iValue.divide(iDivider).longValue();
    }

    public static Fraction valueOf(String value) {
        // Null in gives null out, for every valueOf overload.
        if (value == null) {
            return null;
        }
        return new Fraction(value);
    }

    public static Fraction valueOf(BigDecimal value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value);
    }

    public static Fraction valueOf(Short value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value.intValue());
    }

    public static Fraction valueOf(Integer value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value.intValue());
    }

    public static Fraction valueOf(Long value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value.longValue());
    }

    public static Fraction valueOf(Double value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value.doubleValue());
    }

    public static Fraction valueOf(Float value) {
        if (value == null) {
            return null;
        }
        return new Fraction(value.floatValue());
    }
}
