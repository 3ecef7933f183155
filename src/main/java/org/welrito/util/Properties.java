package org.welrito.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.welrito.util.crypt.DesEncrypter;

public class Properties extends java.util.Properties {
    static final long serialVersionUID = 0;

    public final static String SOURCECODE_VERSION = "$Revision: 1.9 $";

	// Logger
	static Logger cLog4J = Logger.getLogger(Properties.class.getName());
    
    // Constants
    public static String SYSTEMPROPERTY_APPLICATION = "application.name";
    public static String ID_APPLICATION = "application";
    public static String SYSTEMPROPERTY_SYSTEM = "system.name";
    public static String ID_SYSTEM = "system";
    public static String SYSTEMPROPERTY_USER = "user.name";
    public static String ID_USER = "user";
    public static String SYSTEMPROPERTY_OS = "os.name";
    public static String ID_OS = "os";

    public Properties() {
        construct();
    }
    
    public Properties(Map identifiers) {
        construct();
        Iterator lIter = identifiers.entrySet().iterator();
        while (lIter.hasNext()) {
            Map.Entry lEntry = (Map.Entry)lIter.next();
	        setIdentifier((String)lEntry.getKey(), (String)lEntry.getValue());
        }
    }
        
    private void construct() {
        java.util.Properties lProperties = SystemAddon.getProperties();
		
		// set the system identifiers
		if (lProperties.containsKey(SYSTEMPROPERTY_APPLICATION))
			setIdentifier(ID_APPLICATION, (String)lProperties.get(SYSTEMPROPERTY_APPLICATION));
		if (lProperties.containsKey(SYSTEMPROPERTY_SYSTEM))
			setIdentifier(ID_SYSTEM, (String)lProperties.get(SYSTEMPROPERTY_SYSTEM));
		if (lProperties.containsKey(SYSTEMPROPERTY_OS))
			setIdentifier(ID_OS, (String)lProperties.get(SYSTEMPROPERTY_OS));
		if (lProperties.containsKey(SYSTEMPROPERTY_USER))
			setIdentifier(ID_USER, (String)lProperties.get(SYSTEMPROPERTY_USER));
    	
    }
       
    
    /* 
     * Identifiers 
     */
    public String getIdentifier(String key) {
        return (String)iIdentifiers.get(key);
    }
    public void setIdentifier(String key, String value) {
        if (value != null) {
            value = StringUtil.replace(value, " ", "");
        }
        iIdentifiers.put(key, value);
        if (cLog4J.isDebugEnabled()) cLog4J.debug("setIdentifier " + key + " = " + value);
	}
    private SortedMap/*String, String*/ iIdentifiers = new TreeMap();
    public Map getIdentifiers() {
        return Collections.unmodifiableMap(iIdentifiers);
    }
    public void setIdentifiers(Map identifiers) {
        iIdentifiers.clear();
        iIdentifiers.putAll(identifiers);
        if (cLog4J.isDebugEnabled()) cLog4J.debug("setIdentifiers " + iIdentifiers);
    }

    
    /*
     * Have the ability to retrieve the core part of all properties (leaving out the conditions),
     * Using IteratorToEnumerationAdapter it is possible to have an Enumeration of those keys.
     * The contract of 'keys' is that duplicates are allowed, but the functionality here will remove all duplicates
     */
    public List getCoreKeys() {
        ArrayList lResult = new ArrayList();
        Enumeration lEnum = super.keys();
        while (lEnum.hasMoreElements()) {
        	String lKey = (String)lEnum.nextElement();
        	
			// remove condition part of the key
			int lConditionStartIdx = lKey.indexOf("[");
			if (lConditionStartIdx >= 0) {
				lKey = lKey.substring(0, lConditionStartIdx);
			}

			// in order to provide a unique list only add the key if it was not already added
			if (!lResult.contains(lKey)) {
			    lResult.add(lKey);
			}
        }
        // debug
        if (cLog4J.isDebugEnabled()) cLog4J.debug("Core keys: " + lResult);
        // done
        return Collections.unmodifiableList(lResult);
    }
    public Enumeration coreKeys() {
        return new IteratorToEnumerationAdapter(getCoreKeys().iterator());
    }

    
    /* 
     * Have the getProperty method return the one with the most matching conditions
     */
	@Override
	public String getProperty(String name) {
		String lValue = null;
		int lNumberOfMatchingConditionsForTheCurrentValue = -1;
		String lMatchedProperyName = null;


		Enumeration lEnum = super.keys();
		while (lEnum.hasMoreElements()) {
        	String lPropertyNamePlusOptionalCondition = (String)lEnum.nextElement();

            // quick check
            if (!lPropertyNamePlusOptionalCondition.startsWith(name)) {
                // debug
				if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is not a match for '" + name + "'");
	            continue;
            }
            
            int lNumberOfMatchingConditionsInTheCurrentProperty = determineNumberOfMatchingConditions(lPropertyNamePlusOptionalCondition, name, lNumberOfMatchingConditionsForTheCurrentValue);
            if ((lNumberOfMatchingConditionsInTheCurrentProperty >= 0) && (lNumberOfMatchingConditionsInTheCurrentProperty > lNumberOfMatchingConditionsForTheCurrentValue)) {
                lMatchedProperyName = lPropertyNamePlusOptionalCondition;
                lValue = super.getProperty(lPropertyNamePlusOptionalCondition);
                lNumberOfMatchingConditionsForTheCurrentValue = lNumberOfMatchingConditionsInTheCurrentProperty;

	            // debug
	            if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is a match for '" + name + "' with " + lNumberOfMatchingConditionsForTheCurrentValue + " matching conditions, the current value is '" + lValue + "'");
            }
            else {
	            // debug
	            if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is not a match for '" + name + "'" + (lNumberOfMatchingConditionsInTheCurrentProperty > lNumberOfMatchingConditionsForTheCurrentValue ? "" : ", because the number of matching conditions for this property (" + lNumberOfMatchingConditionsInTheCurrentProperty + ") is not greater than the number for the current value (" + lNumberOfMatchingConditionsForTheCurrentValue + ")"));
            }
		}//while
        
        // debug
        if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + name + "' = '" + lValue + "'");
        
        // decrypt if necessary
        if (lMatchedProperyName != null) {
            Map lConditions = splitConditions(splitPropertyIntoNameAndConditions(lMatchedProperyName)[1]);
            String lEncryptValue = (String)lConditions.get("encrypt");
            if (lEncryptValue != null) {
                // debug
                if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + lMatchedProperyName + "' is" + "encrypted with method " + lEncryptValue);

                lValue = decrypt(lEncryptValue, name, lMatchedProperyName, lValue);
            }
        }
		
		// done
		return lValue;
	}

	
    
    
	
    /* 
     * Have the ability to get a group of properties that start with the given prefix
     */
	public Properties getCollection(String prefix) {
        Properties lResult = new Properties();
        
        // check all properties for belonging
        Enumeration lEnum = coreKeys();
        while (lEnum.hasMoreElements()) {
            String lKey = (String)lEnum.nextElement();
            if (lKey.startsWith(prefix)) {
                // debug
                if (cLog4J.isDebugEnabled()) cLog4J.debug("Match for '" + prefix + "': " + lKey + ", determining value...");

                String lValue = getProperty(lKey);
                
                // debug
                if (cLog4J.isDebugEnabled()) cLog4J.debug("Match for '" + prefix + "': " + lKey + "=" + lValue);

                if (lValue != null) {
                    lResult.setProperty(lKey, lValue);
                }
            }
            else {
                // debug
                if (cLog4J.isDebugEnabled()) cLog4J.debug("Not a match for '" + prefix + "': " + lKey);
            }
        }
        
        // done
        return lResult;
    }
	
	public Map/*String, Properties*/ getGroupedCollection(String prefix) {
		Map lResult = new TreeMap();
		
		Properties lProperties = getCollection(prefix);
		
		// debug
		if (cLog4J.isDebugEnabled()) cLog4J.debug("Group properties: " + lProperties);
		
		// go through all properties and create the groups
		Enumeration lEnum = lProperties.keys();
		while (lEnum.hasMoreElements()) {
			String lKey = (String)lEnum.nextElement();
			Object lValue = lProperties.get(lKey);
			
			// debug
			if (cLog4J.isDebugEnabled()) cLog4J.debug("Processing: " + lKey);
			
			lKey = lKey.substring(prefix.length());
			while (lKey.length() > 0 && lKey.charAt(0) == '.') {
				lKey = lKey.substring(1);
			}
			
			int lDotIdx = lKey.indexOf(".");
			if (lDotIdx < 0) {
				continue;
			}
			String lGroupId = lKey.substring(0, lDotIdx);
			lKey = lKey.substring(lDotIdx + 1);
			
			// debug
			if (cLog4J.isDebugEnabled()) cLog4J.debug("Group=" + lGroupId + ", Key=" + lKey);

			Properties lGroup = (Properties)lResult.get(lGroupId);
			if (lGroup == null) {
				// debug
                if (cLog4J.isDebugEnabled()) cLog4J.debug("Group does not exist: " + lGroupId);

                lGroup = new Properties();
				lResult.put(lGroupId, lGroup);
			}
			
			lGroup.put(lKey, lValue);
		}
		
		
		// done
		return lResult;
    }
	
	
    /*
     * Private methods
     *
     * Multiple conditions are allowed, they are compared to the identifiers set on the object;
     * a property only matches when all its conditions match
     */
    private int determineNumberOfMatchingConditions(String lPropertyNamePlusOptionalCondition, String name, int lNumberOfMatchingConditionsForTheCurrentValue) {
        String propertyName = lPropertyNamePlusOptionalCondition;
        int lNumberOfMatchingConditionsInTheCurrentProperty = 0;
        
        
        // If the property name is [substring][condition] then divide
        String lNameAndConditions[] = splitPropertyIntoNameAndConditions(propertyName);
        propertyName = lNameAndConditions[0];
        String lConditionString = lNameAndConditions[1];


        // First check: does the property match the given name
        if (!propertyName.equals(name)) {
            lNumberOfMatchingConditionsInTheCurrentProperty = -1;
        }
        else {
            // debug
            if (cLog4J.isDebugEnabled()) cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is a conditional match for '" + name + "', the conditions '" + lConditionString + "' must be correct to become a real match");

            // Second check: does the property have more
            // conditions than the current value to become a real match
            if (lConditionString.length() > 0) {
                Map lConditions = splitConditions(lConditionString);
                if (lConditions.size() <= lNumberOfMatchingConditionsForTheCurrentValue) {
                    lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                }
                else {
                    // the condition must only be applied to this one, meaning
                    // that all conditions must be equal to the values set on the object
                    List lConditionKeys = new ArrayList(lConditions.keySet());
                    for (int lConditionIdx = 0; (lConditionIdx < lConditions.size()) && (lNumberOfMatchingConditionsInTheCurrentProperty >= 0); lConditionIdx++) {
                        String lConditionKey = (String)lConditionKeys.get(lConditionIdx);
                        String lConditionValue = (String)lConditions.get(lConditionKey);

                        // special key 'encrypt'
                        if ("encrypt".equals(lConditionKey)) {
	                        // debug
                            if (cLog4J.isDebugEnabled()) cLog4J.debug("The identifier '" + lConditionKey + "' is a special key and is not used for the conditions");
                        }

                        // condition check
                        else {
                            // the identifier to compare to must be set to the same as the condition
                            String lIdentifierValue = getIdentifier(lConditionKey);
                            
                            if (lIdentifierValue == null) {
                                // debug
                                if (cLog4J.isDebugEnabled()) cLog4J.debug("The identifier '" + lConditionKey + "' is not set, so it is NOT identical");

                                lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                            }
                            
                            boolean lIdentical = (lIdentifierValue != null) && (lIdentifierValue.equalsIgnoreCase(lConditionValue));
                            if (!lIdentical) {
                                lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                                
                                // debug
                                if (cLog4J.isDebugEnabled()) cLog4J.debug("The identifier '" + lConditionKey + "' has a value of '" + lIdentifierValue + "', this is NOT identical to the condition value '" + lConditionValue + "'");
                            }
                            else {
                                lNumberOfMatchingConditionsInTheCurrentProperty++;

                                // debug
                                if (cLog4J.isDebugEnabled()) cLog4J.debug("The identifier '" + lConditionKey + "' has a value of '" + lIdentifierValue + "', this is identical to the condition value. There are now " + lNumberOfMatchingConditionsInTheCurrentProperty + " matching conditions.");
                            }
                        }
                    }
                }
            }
        }//else - of - if (!propertyName.equals(name)) {
        
        
        // done
        return lNumberOfMatchingConditionsInTheCurrentProperty;
    }
    
    private static String[] splitPropertyIntoNameAndConditions(String fullName) {
        String[] lResult = new String[2];
        
        int lConditionStartIdx = fullName.indexOf("[");
		if (lConditionStartIdx >= 0) {
			lResult[1] = fullName.substring(lConditionStartIdx);
			lResult[0] = fullName.substring(0, lConditionStartIdx);
		}
		else {
			lResult[1] = "";
			lResult[0] = fullName;
		}
        
		return lResult;
    }

    private Map/*String, String*/ splitConditions(String lConditionString) {
        // result
        Map lResult = new LinearMap();
        
        // very crude way, must be good enough
        String[] lConditions = StringUtil.tokenizeDelimitedToArray(lConditionString, "]");
        for (int lConditionIdx = 0; lConditionIdx < lConditions.length; lConditionIdx++) {//for conditions
            String[] lKeyAndValue = StringUtil.tokenizeDelimitedToArray(lConditions[lConditionIdx], "|");
            if (lKeyAndValue.length == 2) {
                String lConditionKey = lKeyAndValue[0].substring(1);
                String lConditionValue = lKeyAndValue[1];
                lResult.put(lConditionKey, lConditionValue);
            }
        }
        
        return lResult;
    }
    

    private String decrypt(String method, String name, String matchedProperyName, String value) {
	    // debug
        if (cLog4J.isDebugEnabled()) cLog4J.debug("Decrypting " + value);
        
        // simple encryption: algorithm = 1, passkey = the property name without the conditions
        if ("1".equals(method)) {
            // the passkey is the part of the property name before the conditions
            String lPasskey = splitPropertyIntoNameAndConditions(matchedProperyName)[0];
            
            // decrypt
            DesEncrypter lDesEncrypter = new DesEncrypter(lPasskey);
            return lDesEncrypter.decrypt(value);
        }
        
        // simple encryption: algorithm = 2, passkey = one of the properties ([classname].encrypt)
        if ("2".equals(method)) {
            // the passkey is the value of the [classname].encrypt property
            String lPasskey = (String)get(getClass().getName() + ".encrypt");
            if (lPasskey == null) {
                throw new IllegalArgumentException("Passkey not defined");
            }
            
            // decrypt
            DesEncrypter lDesEncrypter = new DesEncrypter(lPasskey);
            return lDesEncrypter.decrypt(value);
        }
        
        // unknown algorithm
        else {
            throw new IllegalArgumentException("Unknown encrypt method: " + method);
        }
    }
	
	
}//class
