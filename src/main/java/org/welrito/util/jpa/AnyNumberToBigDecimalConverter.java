/*
 * Converts between AnyNumber values in the object model and numeric column values for
 * EclipsePersistence mappings. Reading accepts several boxed numeric types and BigDecimal, while
 * writing always produces a BigDecimal, so fractions are rounded on the way out.
 */
package org.welrito.util.jpa;

import java.math.BigDecimal;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;
import org.welrito.math.AnyNumber;

/**
 * Persists an AnyNumber as a BigDecimal
 */
public class AnyNumberToBigDecimalConverter implements Converter {


    @Override
    public void initialize(DatabaseMapping mapping, Session session) {
    }

    /**
     * Returning false tells the mapping that converted values are not changed in place.
     */
    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Object convertDataValueToObjectValue(Object object, Session session) {
        if (object == null) return null;
        if (object instanceof Short) {
            return AnyNumber.valueOf((Short)object);
        }    	
        if (object instanceof Integer) {
            return AnyNumber.valueOf((Integer)object);
        }    	
        if (object instanceof Long) {
            return AnyNumber.valueOf((Long)object);
        }    	
        if (object instanceof Float) {
            // Float and Double go through the exact binary value, so 0.1 arrives as a long decimal
            // fraction, not 1/10.
            return AnyNumber.valueOf((Float)object);
        }    	
        if (object instanceof Double) {
            return AnyNumber.valueOf((Double)object);
        }    	
        if (object instanceof BigDecimal) {
            return AnyNumber.valueOf((BigDecimal)object);
        }    	
        // Any other type, such as a String, is rejected.
        throw new IllegalArgumentException("AnyNumberToBigDecimalConverter cannot convert to AnyNumber: "+object+" / "+(object == null?"":object.getClass().getName()));
    }

    @Override
    public Object convertObjectValueToDataValue(Object object, Session session) {
    	AnyNumber lAnyNumber = (AnyNumber)object;
        // A non-integer ratio is rounded to ten decimals half up, e.g. 1/3 is stored as
        // 0.3333333333.
        return lAnyNumber == null?null:lAnyNumber.bigDecimalValue();
    }
}
