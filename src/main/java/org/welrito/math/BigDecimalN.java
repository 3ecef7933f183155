/*
 * Converts numbers between a stored base-10 BigDecimal and text written in any base with a
 * caller-chosen digit alphabet, where a digit's value is its index in that alphabet. setValue
 * parses text into the stored BigDecimal, and getValue renders it back: the integer part by
 * repeated division and the fraction by repeated multiplication, up to the scale. Base, digits and
 * scale are per-instance state. The base must be set before the digits, because the digits' length
 * is checked against it, and both must be set before parsing. Each arithmetic method works on the
 * stored BigDecimal and returns a fresh instance with the same base and digits, leaving the
 * receiver unchanged.
 */
package org.welrito.math;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.welrito.util.StringUtil;

public class BigDecimalN
{
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Log4J
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION   = "$Revision: 1.7 $";
    /**
     * Every debug message below is built only under isDebugEnabled, so the string concatenation
     * costs nothing when debug logging is off.
     */
    static Logger log4j = Logger.getLogger(BigDecimalN.class.getName());

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public BigDecimalN()
    {
    }
    /**
     * Parses with base 10 and digits 0-9, because the field defaults are already in place when
     * setValue runs.
     */
    public BigDecimalN(String value)
    {
        setValue(value);
    }
    public BigDecimalN(int base)
    {
        setBase(base);
    }
    public BigDecimalN(String value, int base)
    {
        // setBase runs first so that setValue reads the new base and its default digits.
        setBase(base);
        setValue(value);
    }
    public BigDecimalN(int base, String digits)
    {
        // Order matters here: setDigits checks the string's length against the base, so the base
        // must already be set.
        setBase(base);
        setDigits(digits);
    }
    public BigDecimalN(String value, int base, String digits)
    {
        // Base first, then digits validated against it, then parsing with both.
        setBase(base);
        setDigits(digits);
        setValue(value);
    }
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // property: base
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Return the base
     */
    public int getBase() 
    {
        return iBase; 
    }
    /**
     * For 16 the digits become "0123456789ABCDEF". Above 36 the previous digits stay as they were,
     * and since setDigits demands length equal to base, a matching alphabet must be supplied next.
     * Being private, the base is fixed only through the constructors.
     */
    private void setBase(int value) 
    { 
        iBase = value; 
        // default digits for the base, the first ones of 0-9A-Z; a larger base needs its own digits
        if (value <= cDefaultDigits.length())
            iDigits = cDefaultDigits.substring(0, value);
    }
    /**
     * Its length, 36, is the largest base that gets default digits from setBase.
     */
    private static final String cDefaultDigits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Default base 10 matches the default digits held in iDigits.
     */
    private int iBase = 10;
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // property: digits
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Return the digits
     */
    public String getDigits() 
    {
        return iDigits; 
    }
    /**
     * The length of the digits must match the base and should not contain the dot character
     */
    public void setDigits(String value) 
    { 
        // Duplicate characters are not checked; parsing maps a repeated character to its first
        // position through indexOf. Base 2 accepts "XY" as well as "01", with X as 0 and Y as 1.
        if ( (value == null) || (value.length() != getBase()) )
            throw new IllegalArgumentException("Length of digits must match the base (" + getBase() + ")");
        if (value.indexOf(".") >= 0)
            throw new IllegalArgumentException("Dot not allowed since that is the decimal separator");
        iDigits = value;
    }
    private String iDigits = "0123456789";
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // property: scale
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Return the scale
     */
    public int getScale() 
    {
        return iScale; 
    }
    public void setScale(int value) 
    { 
        // Zero is allowed. The scale only caps how many fraction digits getValue writes; it plays
        // no part in parsing or arithmetic.
        if (value < 0)
            throw new IllegalArgumentException("Only a positive scale is allowed");
        iScale = value; 
    }
    private int iScale = 0; // no decimals by default
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // property: valueInBase10
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * The current value as a BigDecimal in base 10
     */
    public BigDecimal getValueInBase10() 
    {
        return iValueInBase10; 
    }
    /**
     * Replaces the stored value without any check and returns this for chaining, as main does with
     * newHexaDecimal().setValueInBase10(...).
     */
    protected BigDecimalN setValueInBase10(BigDecimal value) 
    { 
        iValueInBase10 = value; 
        return this; 
    }
    /**
     * A fresh instance holds zero, which renders as the digit at index 0: "0" in base 10, "A" in
     * base 26.
     */
    private BigDecimal iValueInBase10 = ZERO;

    protected BigDecimalN setValueInBase10(int value) { return setValueInBase10(new BigDecimal(value)); }
    protected BigDecimalN setValueInBase10(long value) { return setValueInBase10(new BigDecimal(value)); }
    /**
     * new BigDecimal(double) keeps the exact binary value of the double, so 3.1415926535 gains
     * many decimal places; the scale in getValue is what stops the fraction output.
     */
    protected BigDecimalN setValueInBase10(double value) { return setValueInBase10(new BigDecimal(value)); }
    protected BigDecimalN setValueInBase10(float value) { return setValueInBase10(new BigDecimal(value)); }
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // property: value
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Convert newly supplied value to the internal base 10 value.
     * 
     * An algorithm is used which first split the value on the position of the dot. The part before the dot is processed as an integer.
     * The part after the dot is processed as a fraction, starting from its least significant digit.
     */
    private static BigDecimal ZERO = new BigDecimal(0);
    private static BigDecimal ONE = new BigDecimal(1);
    /**
     * Null or empty text leaves the current value unchanged and returns this. No sign is parsed: a
     * leading minus is looked up like any digit and is rejected unless the alphabet contains it.
     */
    protected BigDecimalN setValue(String value)
    {
        // check
        if (value == null)
            return this;
        int lValueLen = value.length();
        if (lValueLen == 0)
            return this;
        
        BigDecimal lBase = new BigDecimal(getBase());
        
        // convert from base to base 10
        if (log4j.isDebugEnabled()) 
            log4j.debug("converting " + value + "@" + lBase + " into @" + 10);

        // start integer part from the left
        BigDecimal lIntegerPart = ZERO;
        int lDigitIdx = 0;
        // If the text starts with a dot, the loop body never runs and the integer part stays zero.
        char lDigit = value.charAt(lDigitIdx);
        while (lDigit != '.')
        {
            // valid digit?
            int lIdxInDigits = getDigits().indexOf(lDigit);
            if (lIdxInDigits < 0)
                throw new IllegalArgumentException("Digit '" + lDigit + "' does not occur anywhere in the digits: " + getDigits());
            
            // calculate
            BigDecimal lShifted = lIntegerPart.multiply(lBase);
            // Horner step, value = value * base + digit. Hex "FF": 0 * 16 + 15 = 15, then 15 * 16
            // + 15 = 255.
            BigDecimal lNewValue = lShifted.add(new BigDecimal(lIdxInDigits));
            if (log4j.isDebugEnabled()) 
                log4j.debug("Digit " + lDigit + " found at index " + lIdxInDigits + " in the digits, new value = (" + lIntegerPart + " * " + lBase + ") + " + lIdxInDigits + " = " + lShifted + " + " + lIdxInDigits + " = " + lNewValue);
            lIntegerPart = lNewValue;
            
            // continue?
            if (++lDigitIdx == lValueLen)
                break;
            lDigit = value.charAt(lDigitIdx);
        }
        
        // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

        // skip dot?
        if (lDigit == '.')
            lDigitIdx++;
        
        // process the fraction part reversed, so starting at the least significant digit
        BigDecimal lFractionPart = ZERO;
        // The index already equals the length when the text had no dot or ended with one, as in
        // "12.", so the fraction stays zero.
        if (lDigitIdx < lValueLen)
        {
            if (log4j.isDebugEnabled()) 
                log4j.debug("Processing remainder: " + value.substring(lDigitIdx));
            // From here value holds only the fraction digits, reversed, so value.length() in the
            // division below is the fraction length.
            value = StringUtil.reverse(value.substring(lDigitIdx));
            lDigitIdx = 0;
            lValueLen = value.length();
            lDigit = value.charAt(lDigitIdx);
            // Going from the least significant fraction digit keeps the running value below one: f
            // = (f + digit) / base. For binary ".11", reversed "11": (0 + 1) / 2 = 0.5, then (0.5
            // + 1) / 2 = 0.75.
            // a second dot is no digit, so it is rejected like any other
            while (true)
            {
                // valid digit?
                int lIdxInDigits = getDigits().indexOf(lDigit);
                if (lIdxInDigits < 0)
                    throw new IllegalArgumentException("Digit '" + lDigit + "' does not occur anywhere in the digits: " + getDigits());
                
                // calculate
                BigDecimal lPlusDigit = lFractionPart.add(new BigDecimal(lIdxInDigits));
                // One base-N place needs at most as many decimal places as the base has bits (hex 0.1
                // is 0.0625), so the division keeps that many per fraction digit and rounds half up
                // only beyond that.
                BigDecimal lShifted = lPlusDigit.divide(lBase, value.length() * lBase.toBigInteger().bitLength(), BigDecimal.ROUND_HALF_UP);
                if (log4j.isDebugEnabled()) 
                    log4j.debug("Digit " + lDigit + " found at index " + lIdxInDigits + " in the digits, new value = (" + lFractionPart + " + " + lIdxInDigits + ") + " + lIdxInDigits + " = " + lPlusDigit + " / " + lBase + " = " + lShifted);
                // The division scale is the same on every pass: fraction length times the bit
                // length of the base. For "3.243F6" that is 5 * 5 = 25 decimals, since 16 has five
                // bits.
                lFractionPart = lShifted;
                
                // continue?
                if (++lDigitIdx == lValueLen)
                    break;
                lDigit = value.charAt(lDigitIdx);
            }
        }
        
        // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
        
        // add
        BigDecimal lValueInBase10 = lIntegerPart.add(lFractionPart);
        // The sum takes its scale from the fraction divisions. Binary "11.11" gives 3 + 0.7500 =
        // 3.7500, with 2 * 2 = 4 decimals.
        setValueInBase10(lValueInBase10);
        
        return this;
    }    
    public String getValue()
    {
        BigDecimal lValueInBase10 = getValueInBase10();
        BigDecimal lBase = new BigDecimal(getBase());
        
        // a negative value is written as a minus sign before the digits of its absolute value
        String lSign = lValueInBase10.signum() < 0 ? "-" : "";
        // Dropping the sign first keeps the values used as digit indexes non-negative; the sign is
        // prefixed again at the end.
        lValueInBase10 = lValueInBase10.abs();
        
        // convert from base 10 to base
        if (log4j.isDebugEnabled()) 
            log4j.debug("converting " + lValueInBase10 + "@" + 10 + " into @" + lBase);

        // get integer part
        BigDecimal lIntegerPart = lValueInBase10.divide(ONE, 0, BigDecimal.ROUND_DOWN);
        // Dividing by ONE at scale 0 with ROUND_DOWN truncates, which for the non-negative value
        // is its floor, so the subtraction leaves a fraction in [0, 1).
        BigDecimal lFractionPart = lValueInBase10.subtract(lIntegerPart);
        if (log4j.isDebugEnabled()) 
            log4j.debug("" + lValueInBase10 + " splitted into " + lIntegerPart + " and " + lFractionPart);

        // calculate integer part of result by repeated division
        String lIntegerResult = "";
        BigDecimal lDividerAndRemainder[];
        // Each division yields the next least significant digit, which is prepended. Hex 4096:
        // 4096 / 16 = 256 r 0, 256 / 16 = 16 r 0, 16 / 16 = 1 r 0, and 1 < 16 ends the loop with
        // "000".
        while (lIntegerPart.compareTo(lBase) >= 0)
        {
            lDividerAndRemainder = divideAndRemainder(lIntegerPart, lBase);
            lIntegerResult = getDigits().charAt(lDividerAndRemainder[1].intValue()) + lIntegerResult;
            if (log4j.isDebugEnabled()) 
                log4j.debug("processing integer part: " + lIntegerPart + " / " + lBase + " = " + lDividerAndRemainder[0] + " with remainder " + lDividerAndRemainder[1] + " => " + lIntegerResult.charAt(0));
            lIntegerPart = lDividerAndRemainder[0];
        }
        // The quotient left over is below the base and becomes the leading digit, the "1" of
        // "1000". A zero value yields just the digit at index 0.
        lIntegerResult = getDigits().charAt(lIntegerPart.intValue()) + lIntegerResult;
        if (log4j.isDebugEnabled()) 
            log4j.debug("processing integer part: last remainder = " + lIntegerPart + " => " + lIntegerResult.charAt(0));
        
        // calculate fraction part of result by repeated multiplication
        String lFractionResult = "";
        // Each pass multiplies by the base and takes the integer part as the next digit, so output
        // is cut at the scale rather than rounded. For pi in hex, 0.14159... * 16 = 2.265... gives
        // '2', then 0.265... * 16 = 4.247... gives '4'. With the default scale 0 no fraction
        // digits are written.
        while ( 
              (lFractionPart.compareTo(ZERO) != 0) &&                           // no fraction part left
              (lFractionResult.length() < getScale()))                          // scale reached
        {
            BigDecimal lShifted = lFractionPart.multiply(lBase);
            BigDecimal lShiftedIntegerPart = lShifted.divide(ONE, 0, BigDecimal.ROUND_DOWN);
            BigDecimal lShiftedFractionPart = lShifted.subtract(lShiftedIntegerPart);
            lFractionResult += getDigits().charAt(lShiftedIntegerPart.intValue());
            if (log4j.isDebugEnabled()) 
                log4j.debug("processing fraction part: " + lFractionPart + "*" + lBase + " = " + lShiftedIntegerPart + " with remainder " + lShiftedFractionPart + " => " + lFractionResult.charAt(0));
            lFractionPart = lShiftedFractionPart;
        }
        
        // convert result
        String lResult = lSign + lIntegerResult + (lFractionResult.length() == 0 ? "" : ("." + lFractionResult));
        if (log4j.isDebugEnabled()) 
            log4j.debug("result is " + lResult);
        
        // OK
        return lResult;
    }
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // numerical operations
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public BigDecimalN abs() { return createNewInstance(getValueInBase10().abs()); }
    /**
     * These compute on base-10 values, so an operand in another base works too; only its base-10
     * value is read. The result comes from createNewInstance with scale 0, so its fraction digits
     * are not printed until setScale is called on it.
     */
    public BigDecimalN inc() { return createNewInstance(getValueInBase10().add(ONE)); }
    public BigDecimalN dec() { return createNewInstance(getValueInBase10().subtract(ONE)); }
    public BigDecimalN add(BigDecimalN value) { return createNewInstance(getValueInBase10().add(value.getValueInBase10())); }
    public BigDecimalN subtract(BigDecimalN value) { return createNewInstance(getValueInBase10().subtract(value.getValueInBase10())); }
    public BigDecimalN multiply(BigDecimalN value) { return createNewInstance(getValueInBase10().multiply(value.getValueInBase10())); }
    /**
     * The quotient keeps the receiver's BigDecimal scale: hex "C" / "6" is 12 / 6 = 2. A zero
     * divisor makes BigDecimal throw ArithmeticException, and the mode takes the
     * BigDecimal.ROUND_* constants.
     */
    public BigDecimalN divide(BigDecimalN value, int roundingMode) { return createNewInstance(getValueInBase10().divide(value.getValueInBase10(),              roundingMode)); }
    public BigDecimalN divide(BigDecimalN value, int scale, int roundingMode) { return createNewInstance(getValueInBase10().divide(value.getValueInBase10(), scale, roundingMode)); }
    public BigDecimalN max(BigDecimalN value) { return createNewInstance(getValueInBase10().max(value.getValueInBase10())); }
    public BigDecimalN min(BigDecimalN value) { return createNewInstance(getValueInBase10().min(value.getValueInBase10())); }
    public BigDecimalN negate() { return createNewInstance(getValueInBase10().negate()); }
    
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // helper
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    
    /**
     * Default toString of the instance
     */
    @Override
    public String toString() { return getValue(); }

    /**
     * Base and digits pass through the two-argument constructor, which checks the digits' length
     * again; the scale is not carried over.
     */
    protected BigDecimalN createNewInstance(BigDecimal valueInBase10) 
    { 
        BigDecimalN lNewInstance = new BigDecimalN(getBase(), getDigits());
        lNewInstance.setValueInBase10(valueInBase10);
        return lNewInstance;
    }
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // shortcut functions
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static BigDecimalN newBinary() { return new BigDecimalN( 2, "01"); }
    /**
     * Each shortcut with a value parses into the new instance through setValue and returns that
     * same instance.
     */
    public static BigDecimalN newBinary(String value) { return newBinary().setValue(value); }
    public static BigDecimalN newOctal() { return new BigDecimalN(8, "01234567"); }
    public static BigDecimalN newOctal(String value) { return newOctal().setValue(value); }
    public static BigDecimalN newDecimal() { return new BigDecimalN(); }
    public static BigDecimalN newDecimal(String value) { return newDecimal().setValue(value); }
    public static BigDecimalN newHexaDecimal() { return new BigDecimalN(16, "0123456789ABCDEF"); }
    public static BigDecimalN newHexaDecimal(String value) { return newHexaDecimal().setValue(value); }
    /**
     * Here 'A' is digit 0, so "BA" is 26 and zero renders as "A".
     */
    public static BigDecimalN newBase26() { return new BigDecimalN(26, "ABCDEFGHIJKLMNOPQRSTUVWXYZ"); }
    public static BigDecimalN newBase26(String value) { return newBase26().setValue(value); }
    public static BigDecimalN newBase36() { return new BigDecimalN(36, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"); }
    public static BigDecimalN newBase36(String value) { return newBase36().setValue(value); }
    /**
     * 'A' to 'Z' are 0 to 25, 'a' to 'z' are 26 to 51, '0' to '9' are 52 to 61, '+' is 62 and '/'
     * is 63. There is no padding character, and a dot still separates the fraction.
     */
    public static BigDecimalN newBase64() { return new BigDecimalN(64, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"); }
    public static BigDecimalN newBase64(String value) { return newBase64().setValue(value); }
    
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // main
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static void main(String args[])
    {
        // Self-checks: each test throws RuntimeException on a mismatch, and reaching the end
        // prints "tests ok".
        BigDecimalN lBigDecimalN;
        
        // test 1
        lBigDecimalN = BigDecimalN.newHexaDecimal("FF");
        if (lBigDecimalN.getValueInBase10().intValue() != 255)
            throw new RuntimeException("outcome not correct");
        
        // test 2
        lBigDecimalN = BigDecimalN.newHexaDecimal();
        lBigDecimalN.setValueInBase10(4096);
        if (!lBigDecimalN.getValue().equals("1000"))
            throw new RuntimeException("outcome not correct");
        
        // test 3
        lBigDecimalN = BigDecimalN.newHexaDecimal("C0");
        if (!lBigDecimalN.getValue().equals("C0"))
            throw new RuntimeException("outcome not correct");
        
        // test 4
        try
        {
            // The binary digits "01" lack 'F', so setValue must throw IllegalArgumentException;
            // getting past that call counts as a failure.
            lBigDecimalN = BigDecimalN.newBinary("FF");
            throw new RuntimeException("outcome not correct");
        } catch (IllegalArgumentException e) {}
        
        // test 5
        lBigDecimalN = BigDecimalN.newHexaDecimal("AA");
        // 0xAA is 170, and 170 + 1 = 171, which renders as "AB".
        lBigDecimalN = lBigDecimalN.inc();
        if (!lBigDecimalN.getValue().equals("AB")) 
            throw new RuntimeException("outcome not correct");

        // test 6
        lBigDecimalN = BigDecimalN.newHexaDecimal("AA");
        BigDecimalN lBigDecimalN2 = BigDecimalN.newHexaDecimal("21");
        // 170 + 33 = 203 = 12 * 16 + 11, hence "CB".
        lBigDecimalN = lBigDecimalN.add(lBigDecimalN2);
        if (!lBigDecimalN.getValue().equals("CB"))
            throw new RuntimeException("outcome not correct");

        // test 7
        lBigDecimalN = BigDecimalN.newHexaDecimal("6");
        lBigDecimalN2 = BigDecimalN.newHexaDecimal("2");
        lBigDecimalN = lBigDecimalN.multiply(lBigDecimalN2);
        if (!lBigDecimalN.getValue().equals("C")) 
            throw new RuntimeException("outcome not correct");
        
        // test 8
        lBigDecimalN = BigDecimalN.newHexaDecimal("C");
        lBigDecimalN2 = BigDecimalN.newHexaDecimal("6");
        lBigDecimalN = lBigDecimalN.divide(lBigDecimalN2, BigDecimal.ROUND_HALF_UP);
        if (!lBigDecimalN.getValue().equals("2")) 
            throw new RuntimeException("outcome not correct");

        // test 9
        lBigDecimalN = BigDecimalN.newHexaDecimal().setValueInBase10(3.1415926535);
        // Scale 5 cuts the output to five hex fraction digits, truncated and not rounded.
        lBigDecimalN.setScale(5);
        if (!lBigDecimalN.getValue().equals("3.243F6")) 
            throw new RuntimeException("outcome not correct");

        // test 10
        lBigDecimalN = BigDecimalN.newBinary().setValueInBase10(3.1415926535);
        lBigDecimalN.setScale(14);
        if (!lBigDecimalN.getValue().equals("11.00100100001111")) 
            throw new RuntimeException("outcome not correct");

        // test 11
        lBigDecimalN = BigDecimalN.newHexaDecimal("3.243F6");
        BigDecimal lBigDecimal = lBigDecimalN.getValueInBase10();
        // The parsed value carries 25 decimals, 3.1415920257568359375, which rounds to 3.141592 at
        // six places.
        lBigDecimal = lBigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
        if (!lBigDecimal.toString().equals("3.141592")) 
            throw new RuntimeException("outcome not correct");

        // test 12
        lBigDecimalN = BigDecimalN.newBinary("11.00100100001111");
        // Fourteen binary fraction digits times bit length 2 give the parse 28 decimals before
        // rounding to four.
        lBigDecimal = lBigDecimalN.getValueInBase10();
        lBigDecimal = lBigDecimal.setScale(4, BigDecimal.ROUND_HALF_EVEN);
        if (!lBigDecimal.toString().equals("3.1415")) 
            throw new RuntimeException("outcome not correct");

        System.out.println("tests ok");
    }

    private static BigDecimal[] divideAndRemainder(BigDecimal bd, BigDecimal d)
    {
    	// divide(d, ROUND_DOWN) keeps bd's scale, which is 0 for the truncated integer part, so
    	// the quotient is whole. For non-negative bd the remainder bd - q * d lies in [0, d): 4096
    	// / 16 gives 256 and 0.
    	BigDecimal lIntegral = bd.divide(d, BigDecimal.ROUND_DOWN);
    	BigDecimal lRemainder = bd.subtract(lIntegral.multiply(d));
        return new BigDecimal[] {lIntegral, lRemainder};
    }
}
