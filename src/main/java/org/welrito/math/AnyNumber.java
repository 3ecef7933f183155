package org.welrito.math;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.welrito.util.Log4jUtil;
import org.welrito.util.StringUtil;

/**
 * Represents a number with arbitrary precision, being a form of BigDecimal extended with a Rational support
 */
public class AnyNumber extends Number implements Comparable, Cloneable {
    private static final long serialVersionUID = 1L;
	private static final Logger log4j = Log4jUtil.createLogger();

	// ====================================================================================================
	//
    // Fields
    //
    // ====================================================================================================

    private volatile BigInteger iValue = null;
    /**
     * Together with iValue this holds the number as the fraction iValue/iDivider; the divider may
     * be negative and is not kept reduced.
     */
    private volatile BigInteger iDivider = null;
   
	// ====================================================================================================
	//
    // Immutable Constants 
    //
    // ====================================================================================================

    private static final BigInteger cOneNegative = BigInteger.valueOf(-1);
   
	// ====================================================================================================
	//
    // Convenience Constants
    //
    // ====================================================================================================

    public static final AnyNumber ZERO = new AnyNumber(0);
    public static final AnyNumber ONE = new AnyNumber(1);
    
	// ====================================================================================================
	//
    // Constructor
    //
    // ====================================================================================================

    /**
     * constructor
     */
    public AnyNumber() {
    	// Zero is held as 0/1 so the divider-is-one shortcuts in the conversions apply.
    	iValue = BigInteger.ZERO;
    	iDivider = BigInteger.ONE;
    }

    /**
     * constructor
     */
    public AnyNumber(int value) {
    	iValue = BigInteger.valueOf(value);
    	iDivider = BigInteger.ONE;
    }

    /**
     * constructor
     */
    public AnyNumber(long value) {
    	iValue = BigInteger.valueOf(value);
    	iDivider = BigInteger.ONE;   
    }
    
    /**
     * constructor
     */
    public AnyNumber(BigDecimal value) {
    	// a negative scale (1E+3) is brought to scale 0 first, so the exponent ends up in the value
    	if (value.scale() < 0) value = value.setScale(0);
    	// convert the BigDecimal to a rational number
    	BigDecimal lDivider = new BigDecimal("1"+StringUtil.repeat("0", value.scale()));
    	// A BigDecimal is unscaled/10^scale, so 1.25 (unscaled 125, scale 2) becomes 125/100.
    	iValue = value.unscaledValue();
    	iDivider = lDivider.unscaledValue();
    	
    	// when divider is 0 -> exception
    	if (BigInteger.ZERO.equals(iDivider)) {
    		// The divider is a power of ten here, so this only fires if the string helper yields
    		// no digits.
    		throw new ArithmeticException("Divide by zero");
    	}
    }
    
    /**
     * constructor
     */
    public AnyNumber(double value) {
    	// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a fraction with a
    	// very long divider rather than 1/10.
    	this(new BigDecimal(value));
    }
    
    /**
     * constructor
     */
    public AnyNumber(float value) {
    	this(new BigDecimal(value));
    }
    
    /**
     * constructor
     */
    public AnyNumber(String value) {
    	// The string goes through BigDecimal, so "1/3" is rejected; rationals need the
    	// two-argument constructor.
    	this(new BigDecimal(value));
    }
    
    /**
     * constructor where the value passed is actually a rational number "value/divider"
     *   1, 1      is 1/1   which is uiteraard 1
     *   1, 3      is 1/3   which is 0.3333333333
     *   3, 1      is 3/1   which is 3
     *   1, 2      is 1/2   which is 0.5
     *   3, 2      is 3/2   which is 1.5 
     */
    public AnyNumber(int value, int divider) {
    	iValue = BigInteger.valueOf(value);
    	iDivider = BigInteger.valueOf(divider);
    	// A zero divider is rejected on creation; a negative one is accepted and kept as given.
    	if (BigInteger.ZERO.equals(iDivider)) {
    		throw new ArithmeticException("Divide by zero");
    	}
    }

    /**
     * constructor where the value passed is actually a rational number "value/divider"
     *   1, 1      is 1/1   which is uiteraard 1
     *   1, 3      is 1/3   which is 0.3333333333
     *   3, 1      is 3/1   which is 3
     *   1, 2      is 1/2   which is 0.5
     *   3, 2      is 3/2   which is 1.5 
     */
	private AnyNumber(BigInteger value, BigInteger divider) {
    	iValue = value;
    	iDivider = divider;
    	// Every operation result goes through this constructor via shallowClone, so any result
    	// with a zero divider throws here instead of being returned.
    	if (BigInteger.ZERO.equals(iDivider)) {
    		throw new ArithmeticException("Divide by zero");
    	}
    }

	// ====================================================================================================
	//
    // Calculations
    //
    // + - * / power abs sgn neg integer fraction 
    //
    // ====================================================================================================
    
    /**
     * add another number
     */
    public AnyNumber add(AnyNumber other) {
    	// align the fraction of this and abs to make the dividers equal
    	BigInteger lOtherValue = other.iValue;
    	AnyNumber lAnyNumber = shallowClone();
		// When either divider is not one, the copy is brought to the common divider before the sum
		// is built, so this instance stays as it is; e.g. 1/2 + 1/3 returns 5/6.
		if (!BigInteger.ONE.equals(this.iDivider) || !BigInteger.ONE.equals(other.iDivider)) {
			lOtherValue = lOtherValue.multiply(this.iDivider);
			lAnyNumber.iValue = this.iValue.multiply(other.iDivider);
			lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
		}
		
    	lAnyNumber.iValue = lAnyNumber.iValue.add(lOtherValue);
    	return lAnyNumber;
    }
    
    /**
     * subtract another number
     */
    public AnyNumber substract(AnyNumber other) {
    	// align the fraction of this and abs to make the dividers equal
    	BigInteger lOtherValue = other.iValue;
    	AnyNumber lAnyNumber = shallowClone();
		// Same alignment as in add, on the copy only, e.g. 1/2 - 1/3 returns 1/6.
		if (!BigInteger.ONE.equals(this.iDivider) || !BigInteger.ONE.equals(other.iDivider)) {
			lOtherValue = lOtherValue.multiply(this.iDivider);
			lAnyNumber.iValue = this.iValue.multiply(other.iDivider);
			lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
		}
		
    	lAnyNumber.iValue = lAnyNumber.iValue.subtract(lOtherValue);
    	return lAnyNumber;
    }
    public AnyNumber sub(AnyNumber an) { return substract(an); }
    
    /**
     * multiply another number
     */
    public AnyNumber multiply(AnyNumber other) {
    	// The result is never reduced, so repeated multiplication lets value and divider grow;
    	// compare and equals stay exact regardless.
    	AnyNumber lAnyNumber = shallowClone();
    	lAnyNumber.iValue = this.iValue.multiply(other.iValue);
    	lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
    	return lAnyNumber;
    }
    public AnyNumber mul(AnyNumber an) { return multiply(an); }
    
    /**
     * divide by another number
     */
    public AnyNumber divide(AnyNumber other) {
    	// Dividing by a zero value makes the divider zero, which the constructor rejects.
    	return new AnyNumber(this.iValue.multiply(other.iDivider), this.iDivider.multiply(other.iValue));
    }
    public AnyNumber div(AnyNumber an) { return divide(an); }
    
    /**
     * raise to a power
     */
    public AnyNumber power(int exponent) {
    	AnyNumber lAnyNumber = shallowClone();
    	// A negative exponent makes BigInteger.pow throw ArithmeticException.
    	lAnyNumber.iValue = this.iValue.pow(exponent);
    	lAnyNumber.iDivider = this.iDivider.pow(exponent);
    	return lAnyNumber;
    }
    public AnyNumber pow(int exponent) { return power(exponent); }

    /**
     * abs value
     */
    public AnyNumber abs() {
    	AnyNumber lAnyNumber = shallowClone();
    	lAnyNumber.iValue = this.iValue.abs();
    	// Both parts are made non-negative so a negative divider does not flip the sign back.
    	lAnyNumber.iDivider = this.iDivider.abs();
    	return lAnyNumber;
    }
    
    /**
     * int value of the sign of this number: 1, 0 or -1
     */
    public int sgn() {
    	// Sign is derived from both parts because the divider can be negative.
    	int lSgnInt = this.iValue.compareTo(BigInteger.ZERO);
    	int lSgnDiv = this.iDivider.compareTo(BigInteger.ZERO);
    	if (lSgnInt == 0) return 0;
    	if (lSgnInt > 0 && lSgnDiv > 0) return 1;
    	if (lSgnInt < 0 && lSgnDiv < 0) return 1;
    	return -1;
    }
    
    /**
     * negation
     */
	public AnyNumber negate() {
    	AnyNumber lAnyNumber = shallowClone();
    	lAnyNumber.iValue = this.iValue.negate();
    	lAnyNumber.iDivider = this.iDivider;
    	return lAnyNumber;
    }
	public AnyNumber neg() { return negate(); }

    /**
     * int part
     */
    public AnyNumber integer() {
    	AnyNumber lAnyNumber = shallowClone();
    	// BigInteger.divide truncates toward zero, so -7/2 gives -3.
    	lAnyNumber.iValue = this.iValue.divide(this.iDivider);
    	lAnyNumber.iDivider = BigInteger.ONE;
    	return lAnyNumber;
    }
    
    /**
     * fraction part
     */
    public AnyNumber fraction() {
    	AnyNumber lAnyNumber = shallowClone();
    	// remainder keeps the sign of the number, as integer() truncates toward zero: -7/2 gives
    	// -1/2, and with integer() that sums to -7/2.
    	lAnyNumber.iValue = this.iValue.remainder(this.iDivider);
    	lAnyNumber.iDivider = this.iDivider;
    	return lAnyNumber;
    }

	// ====================================================================================================
	//
    // Not
    //
    // ====================================================================================================

    /**
     * negation
     */
    public AnyNumber not() {
    	AnyNumber lAnyNumber = shallowClone();
    	// Bitwise not on the numerator only: 1/2 becomes -2/2.
    	lAnyNumber.iValue = this.iValue.not();
    	lAnyNumber.iDivider = this.iDivider;
    	return lAnyNumber;
    }
    
	// ====================================================================================================
	//
    // Copy
    //
    // ====================================================================================================

    public Object clone() {
    	return shallowClone();
    }
    
    public AnyNumber shallowClone() {
    	// The BigIntegers are shared with the new instance; operations replace the fields instead
    	// of changing the BigIntegers.
    	return new AnyNumber(this.iValue, this.iDivider);
    }
    
	// ====================================================================================================
	//
    // Internal helpers
    //
    // ====================================================================================================
    
    private void simplify() {
    	// no simplification required if either is zero
    	if (iValue.equals(BigInteger.ZERO)) return;
    	// Reduction only changes the representation, not the value, so callers may run it on any
    	// instance.
    	if (iDivider.equals(BigInteger.ZERO)) return;

    	BigInteger lValue = this.iValue;
    	BigInteger lDivider = this.iDivider;

    	// there can not be a common divider if the divider is 1
    	if (!BigInteger.ONE.equals(this.iDivider)) {
    		// any common divider?
    		BigInteger lGCD = this.iValue.gcd(this.iDivider);
    		// A gcd of one means the fraction is already reduced.
    		if (lGCD.compareTo(BigInteger.ONE) > 0) {
    			this.iValue = this.iValue.divide(lGCD);
    			this.iDivider = this.iDivider.divide(lGCD);
    	    	if (log4j.isDebugEnabled()) log4j.debug(lValue+"/"+lDivider+"   ->   gdc="+lGCD+"   ->   "+this.iValue+"/"+this.iDivider);
    		}
    	}
    }
    
	// ====================================================================================================
	//
    // Compare
    //
    // ====================================================================================================
    
	public boolean equals(Object an) {
		// Equality is by value, so 1/2 equals 2/4; hashCode matches. Other types are never equal.
		return (an instanceof AnyNumber) && compareTo(an) == 0;
	}

	public int hashCode() {
		// from the reduced value with a positive divider, computed without changing this instance
		BigInteger lGCD = this.iValue.gcd(this.iDivider).multiply(BigInteger.valueOf(this.iDivider.signum()));
		return 31 * this.iValue.divide(lGCD).hashCode() + this.iDivider.divide(lGCD).hashCode();
	}

	public int compareTo(Object o) {
		// Null sorts below every number; any non-AnyNumber throws ClassCastException.
		if (o == null) return 1;
		AnyNumber lOther = (AnyNumber)o;

		// multiplying the values is cheaper than aligning the fraction of this and abs to make the dividers equal
		BigInteger lThisValue = this.iValue.multiply(lOther.iDivider);
		BigInteger lOtherValue = lOther.iValue.multiply(this.iDivider);
		
		// both sides were multiplied by the product of the dividers, so a negative product flips the order
    	return lThisValue.compareTo(lOtherValue) * this.iDivider.signum() * lOther.iDivider.signum();
	}
	
	// ====================================================================================================
	//
    // String
    //
    // ====================================================================================================
	
	public String toString() {
		// Goes through the 10-digit, half-up rounding, so 1/3 prints as 0.3333333333.
		String s = bigDecimalValue().toString();
		if (s.indexOf(".") >= 0) {
			// Strips trailing zeros only after a decimal point, so integer strings like 100 keep
			// their zeros.
			int i; for (i=s.length(); s.charAt(i-1)=='0'; i--) {}
			// drop a trailing decimal point as well
			if (s.charAt(i-1)=='.') i--;
			s = s.substring(0, i);
		}
		return s;
	}

	public String asString() {
		// Reduces this instance in place before printing, e.g. 2/4 is stored as 1/2 afterwards.
		simplify();
		String s = iValue+(BigInteger.ONE.equals(iDivider)?"":"/"+iDivider);
    	if (log4j.isDebugEnabled()) log4j.debug("asString="+s);
		return s;
	}
	
	public String asString2() {
		simplify();
		// The remainder keeps the sign of the number, so -7/2 prints as -3+(-1/2).
		BigInteger lWhole = iValue.divide(iDivider);
		BigInteger lValue = iValue.remainder(iDivider);
		String s = 
			(BigInteger.ZERO.equals(lWhole)?"":lWhole+"+(")+
			lValue+
			(BigInteger.ONE.equals(iDivider)?"":"/"+iDivider)+
			(BigInteger.ZERO.equals(lWhole)?"":")");
    	if (log4j.isDebugEnabled()) log4j.debug("asString2="+s);
		return s;
	}
	
	// ====================================================================================================
	//
    // Math to other types
    //
    // As it is not possible to perform a division without scale information everywhere where this is required
    // a default of 10 and ROUND_HALF_UP is assumed
    //
    // ====================================================================================================

    public BigDecimal bigDecimalValue(int scale, int rounding) {
    	if (BigInteger.ONE.equals(iDivider)) return new BigDecimal(iValue);
    	// Rounds to the requested scale; a divider of one skips division and keeps full precision.
    	return new BigDecimal(iValue).divide(new BigDecimal(iDivider), scale, rounding);
    }

    public BigDecimal bigDecimalValue() {
    	return bigDecimalValue(10, BigDecimal.ROUND_HALF_UP);
    }

    public double doubleValue() {
    	if (BigInteger.ONE.equals(iDivider)) return iValue.doubleValue();
    	// Both parts are converted separately, so values beyond the double range give Infinity or
    	// NaN even when the quotient fits.
    	return iValue.doubleValue()/iDivider.doubleValue();
    }

    public float floatValue() {
    	if (BigInteger.ONE.equals(iDivider)) return iValue.floatValue();
    	return iValue.floatValue()/iDivider.floatValue();
    }

    public int intValue() {
    	if (BigInteger.ONE.equals(iDivider)) return iValue.intValue();
    	// Truncates toward zero, then keeps only the low 32 bits when the quotient does not fit an
    	// int.
    	return iValue.divide(iDivider).intValue();
    }

    public long longValue() {
    	if (BigInteger.ONE.equals(iDivider)) return iValue.longValue();
    	return iValue.divide(iDivider).longValue();
    }
    
    // ====================================================================================================
	//
    // NULL safe factory methods
    //
    // ====================================================================================================

    public static AnyNumber valueOf(String value) {
    	// These factories map null to null instead of throwing, which the converter relies on.
    	if (value == null) return null;
    	return new AnyNumber(value);
    }

    public static AnyNumber valueOf(BigDecimal value) {
    	if (value == null) return null;
    	return new AnyNumber(value);
    }

    public static AnyNumber valueOf(Short value) {
    	if (value == null) return null;
    	return new AnyNumber(value.intValue());
    }

    public static AnyNumber valueOf(Integer value) {
    	if (value == null) return null;
    	return new AnyNumber(value.intValue());
    }

    public static AnyNumber valueOf(Long value) {
    	if (value == null) return null;
    	return new AnyNumber(value.longValue());
    }

    public static AnyNumber valueOf(Double value) {
    	if (value == null) return null;
    	return new AnyNumber(value.doubleValue());
    }

    public static AnyNumber valueOf(Float value) {
    	if (value == null) return null;
    	return new AnyNumber(value.floatValue());
    }

}
