/*
 * Computes and checks check digits for EAN-13 codes: each digit is weighted 3, 1, 3, … starting
 * from the rightmost, and the check digit lifts the weighted sum to a multiple of ten. The EAN-13
 * methods only enforce length before delegating to the general methods, which accept any length.
 */
package org.welrito.util;

import org.apache.log4j.Logger;

public class EAN13Util {
    
    final static public String SOURCECODE_VERSION = "$Revision: 1.5 $";
    
    static Logger log4j = Log4jUtil.createLogger();
    
    /**
     * determine check digit
     */
    static public int determineCheckDigit(String pCode) {
        // get code
        String lCode = ""+pCode;
        
        // calculate S
        int lValue = 0;
        int lCnt = 1;
        // Counting from the right gives the digit next to the check digit weight 3 whatever the
        // code length; any non-digit character makes Integer.parseInt throw.
        for (int i = lCode.length()-1; i >= 0; i--) {
            // add it
            if (log4j.isDebugEnabled()) log4j.debug("adding: "+lCode.charAt(i));
            lValue += (lCnt % 2 == 0 ? 1 : 3) * Integer.parseInt(""+lCode.charAt(i));
            
            // increase counter
            lCnt++;
        }
        if (log4j.isDebugEnabled()) log4j.debug("S: "+lValue);
        int lRemainder = lValue % 10;
        if (log4j.isDebugEnabled()) log4j.debug("M: "+lRemainder);
        
        // translate to check digit
        int lCheckDigit = 0;
        if (lRemainder != 0) {
            // Example: a sum of 89 leaves remainder 9, giving check digit 1; remainder 0 keeps
            // digit 0 rather than 10.
            lCheckDigit = 10 - lRemainder;
        }
        
        return lCheckDigit;
    }

    /**
     * validate check digit
     */
    static public boolean validateCheckDigit(String pCode) {
        // split
        int lLength = pCode.length();
        // The final character is treated as the check digit; an empty string makes substring
        // throw.
        int lCheckDigit = determineCheckDigit( pCode.substring(0, lLength-1) );
        
        // compare
        return Integer.parseInt(pCode.substring(lLength-1, lLength)) == lCheckDigit;
    }

    static public boolean validateEAN13CheckDigit(String pCode) {
        if ( (pCode == null) || (pCode.length() != 13) ) {
            throw new IllegalArgumentException("Code must be 13 positions");
        }
        return validateCheckDigit(pCode);
    }
    
    
    
    static public int determineEAN13CheckDigit(String pCode) {
        if ( (pCode == null) || (pCode.length() != 12) ) {
            throw new IllegalArgumentException("Code must be 12 positions");
        }
        return determineCheckDigit(pCode);
    }
    
}
