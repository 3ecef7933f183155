package org.welrito.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

public class ResourceLoader {

	public final static String SOURCECODE_VERSION = "$Revision: 1.10 $";

	// log4j
	static Logger log4j = Logger.getLogger(ResourceLoader.class.getName());

	
	public static URL getResource(String resourceId) {
	    return getResource(resourceId, null);
    }
	
	
	public static URL getResource(String resourceId, List additionalPaths) {
		ClassLoader lClassLoader = null;
		URL lURL = null;
		
		// debug
		if (log4j.isDebugEnabled()) log4j.debug("$Revision: 1.10 $");
		
		// try to see if it is a file
		try {
			File lFile = new File(resourceId);
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] as a file, file= " + lFile.getAbsolutePath());
				
			lURL = lFile.toURL();
			if (!lFile.exists()) lURL = null;
				
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));
			if (lURL != null) {
                return lURL;
            }
		}
		catch (Exception e) {
		}
        
		
        // try to find it as a file relative to one of the additional paths
        if (additionalPaths == null) {
            if (log4j.isDebugEnabled()) log4j.debug("AdditionalPaths are null, skipping");
        }
        else {
            for (int i = 0; i < additionalPaths.size(); i++) {
                // try to see if it is a file
                try {
                    File lFile = new File((File)additionalPaths.get(i), resourceId);
                    if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] as a file via additionalPaths, file= " + lFile.getAbsolutePath());
                    
                    lURL = lFile.toURL();
                    if (!lFile.exists()) lURL = null;
                    
                    if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));
                    if (lURL != null) {
                        return lURL;
                    }
                }
                catch (Exception e) {
                }
            }
        }
	    
		// try to see if we can find the file using the context class loader of the current thread
		lClassLoader = Thread.currentThread().getContextClassLoader();
		if (lClassLoader != null) {
			lURL = lClassLoader.getResource(resourceId);
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader + ", success= " + (lURL != null));
			if (lURL != null) {
				return lURL;
			}
		}
		
		// try to see if we can find the file using the class loader from this class
		lClassLoader = org.welrito.util.ResourceLoader.class.getClassLoader();
		if (lClassLoader != null) {
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader " + lClassLoader + ", success= " + (lURL != null));
			lURL = lClassLoader.getResource(resourceId);
			if (lURL != null) {
				return lURL;
			}
		}
		
		// final attempt: search system resources
		lURL = ClassLoader.getSystemResource(resourceId);
		if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= " + (lURL != null));
		return lURL;
	}
	

	public static InputStream getResourceAsStream(String resourceId) {
		ClassLoader lClassLoader = null;
		InputStream lInputStream = null;
		
		// debug
		if (log4j.isDebugEnabled()) log4j.debug("$Revision: 1.10 $");
		
		// try to see if it is a file
		try {
			File lFile = new File(resourceId);
			if (lFile.exists()) {
			    lInputStream = new FileInputStream(lFile);
			}
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lInputStream != null));
			if (lInputStream != null) {
                return lInputStream;
            }
		}
		catch (Exception e) {
		}
		
		
		// try to see if we can find the file using the context class loader of the current thread
		lClassLoader = Thread.currentThread().getContextClassLoader();
		if (lClassLoader != null) {
			lInputStream = lClassLoader.getResourceAsStream(resourceId);
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader + ", success= " + (lInputStream != null));
			if (lInputStream != null) {
				return lInputStream;				
			}
		}
		
		// try to see if we can find the file using the class loader from this class
		lClassLoader = org.welrito.util.ResourceLoader.class.getClassLoader();
		if (lClassLoader != null) {
			if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader " + lClassLoader + ", success= " + (lInputStream != null));
			lInputStream = lClassLoader.getResourceAsStream(resourceId);
			if (lInputStream != null) {
				return lInputStream;
			}
		}
		
		// final attempt: search system resources
		lInputStream = ClassLoader.getSystemResourceAsStream(resourceId);
		if (log4j.isDebugEnabled()) log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= " + (lInputStream != null));
		return lInputStream;
	}

}//class
