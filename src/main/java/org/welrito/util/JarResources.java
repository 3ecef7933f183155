package org.welrito.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/** Class provides access to a bundled JAR file. */
public class JarResources {
    private static final long serialVersionUID = 1L;

	// ======================================================== static 

    public static final String SOURCECODE_VERSION = "$Revision: 1.6 $";

    // ======================================================== logging

    static Logger log4j = Logger.getLogger(JarResources.class.getName());
    
    // ======================================================== constructor

	// ------------------------------------------------------------ by file name
	// ------------------------------------------------------------ fully lazy
	
	public JarResources (String pJarFileName) throws FileNotFoundException {
		// Caching is off, so every lookup rescans the archive from its first entry.
		this(pJarFileName, false);
	}
	
	// ------------------------------------------------------------ by file name
	// ------------------------------------------------------------ may cache everything first
	
	public JarResources (String pJarFileName, boolean pCacheAll) throws FileNotFoundException {
		// The file is not opened here, so a missing file is only reported on the first read.
		this (new File(pJarFileName), pCacheAll);
	}

	// ------------------------------------------------------------ by File
	// ------------------------------------------------------------ fully lazy
	
	public JarResources (File pFile) throws FileNotFoundException {
		this(pFile, false);
	}
	
	// ------------------------------------------------------------ by File
	// ------------------------------------------------------------ may cache everything first
	
	public JarResources (File pFile, boolean pCacheAll) throws FileNotFoundException {
		// get jar filename:
		iFile = pFile;

		// cache contents
        setCacheAll(pCacheAll);
	}

    /**
     * Null when the instance reads from a stream instead of a file.
     */
    private File iFile = null;
    
	// ------------------------------------------------------------ by InputStream
	// ------------------------------------------------------------ must be cacheAll
	
	public JarResources (InputStream pInputStream, boolean pCacheAll) {
		// remember the stream:
		iInputStream = pInputStream;

		// cache contents
        setCacheAll(pCacheAll);
	}

    /**
     * A stream can be read through only once, so only the first scan sees its entries and later
     * lookups depend on the cache being filled by that scan.
     */
    private InputStream iInputStream = null;
    
    // ======================================================== cacheAll property
    
    /** cacheAll property;  
     * when set, <b>all</b> resources are read and there content
     * is remembered in a cache  */
    public boolean getCacheAll() {return iCacheAll;}
    /**
     * Any change discards all cached contents, even when the value stays the same; iNames is kept.
     */
    public void setCacheAll(boolean pValue) {
    	this.iCacheAll = pValue;
    	
    	// the cache is only synced when new elements are added while cacheAll was true
    	iCache.clear();
    }
    private boolean iCacheAll = false;
    
    // ======================================================== Content Cache

    private Map iCache = new HashMap();

    // ======================================================== get zipstream
    
    // get a stream to be able to read zipcontent given the type of input stream we have
    
    private ZipInputStream getZipInputStream() throws FileNotFoundException {
		// Stays null when neither a file nor a stream was given.
		ZipInputStream lZipInputStream = null;
		
		// file?
		if (iFile != null) {
			// A new stream is opened on each call, so every scan over a file starts at the first
			// entry.
			lZipInputStream = new ZipInputStream(new FileInputStream(iFile));
		
		// inputstream?
		} else if (iInputStream != null) {
			lZipInputStream = new ZipInputStream(iInputStream);				
		}
		
		// return
		return lZipInputStream;
		
    }

    // ======================================================== get resource names

    /** Extracts and returns resource names from
     * the JAR file with which this object was constructed. */
    public String[] getResourceNames() throws IOException {
    	// already in memory?
		if (iCacheAll && (iNames != null)) {
			// Names come from memory only when caching all and an earlier scan has filled the
			// list.
			if (log4j.isDebugEnabled()) log4j.debug("returning " + iNames.size() + " names from cache");
			return (String[]) iNames.toArray(new String[0]);
		}
		
		// prepare
		iNames = new ArrayList();
		
		// loop
		ZipInputStream lZipInputStream = getZipInputStream();
		ZipEntry lZipEntry = null;
		try {
			while ((lZipEntry = lZipInputStream.getNextEntry()) != null) {
			
				// debug
				if (log4j.isDebugEnabled()) 
					log4j.debug(dumpZipEntry(lZipEntry));
					
				// directory?
				if (lZipEntry.isDirectory()) {
					// Directories are neither listed nor cached.
					continue;
						
				// normal file
				} else {
					iNames.add(lZipEntry.getName());
				
		            // read entire content of entry?
		            if (!iCacheAll) {
		            	// Without cacheAll only the names are collected, and getNextEntry skips the
		            	// unread data.
		            	continue;
		            }
	            
					// load it
					ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
					// Copies only the current entry, because the zip stream reports end of data at the
					// entry boundary.
					IOUtil.copy(lZipInputStream, lByteArrayOutputStream);
				
					// store it
		            if (iCacheAll) {
		                // Under a duplicate entry name the later content replaces the earlier one
		                // here, while both names stay in iNames.
		                iCache.put(lZipEntry.getName(), lByteArrayOutputStream.toByteArray());
		            }
				}					
			}
		} finally {
			// a stream opened on the file is closed here, a given stream stays open for its owner
			if (iFile != null) lZipInputStream.close();
		}

		// debug
		if (log4j.isDebugEnabled()) 
	    	log4j.debug("returning " + iNames.size() + " names");
    	return (String[]) iNames.toArray(new String[0]);
	}
    /**
     * Null until the first scan.
     */
    List iNames = null;

	// ========================================================= get resource bytes

	/**
	 * Extracts a jar resource as a <tt>byte[]</tt>
	 * from the JAR file with which this object
	 * was constructed.
	 * @throws IOException 
	 */
	public byte[] getResource(String pName) throws IOException {
		
		// already in memory?
		byte[] lContent = null;
		// A cache hit does not touch the archive and returns the cached array itself, so changes
		// to it show up in later calls.
		if (iCache.containsKey(pName)) {
			return (byte[]) iCache.get(pName);
		}
		
		// prepare
		if (iCacheAll && (iNames == null)) iNames = new ArrayList();
		ZipInputStream lZipInputStream = null;
        if (iFile != null) {
            lZipInputStream = new ZipInputStream(new FileInputStream(iFile));
        
        
        // inputstream?
        } else if (iInputStream != null) {
            lZipInputStream = new ZipInputStream(iInputStream);             
        }
        
        // loop
		ZipEntry lZipEntry = null;
		// When caching all, the whole archive is read and cached whatever pName is.
		try {
			while ((lZipEntry = lZipInputStream.getNextEntry()) != null) {
			
				// debug
				if (log4j.isDebugEnabled())
					log4j.debug(dumpZipEntry(lZipEntry));
			
				// directory or not the needed resource when not caching all?
				if (lZipEntry.isDirectory() || (!iCacheAll && !lZipEntry.getName().equals(pName))) {
		    		// When not caching, non-matching entries are skipped without reading their data.
		    		continue;
				}

				// keep track of names
	            // a scan after a miss meets the names again, each is kept once
	            if (iCacheAll && !iNames.contains(lZipEntry.getName())) iNames.add(lZipEntry.getName());
            
	            // load it
				ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
	            IOUtil.copy(lZipInputStream, lByteArrayOutputStream);
            
	            // store it
	            if (iCacheAll) {
	                iCache.put(lZipEntry.getName(), lByteArrayOutputStream.toByteArray());
	            }
            
	            // content found?
	            if (lZipEntry.getName().equals(pName)) {
	            	// The copied bytes are kept as the result only when the entry name matches
	            	// exactly.
	            	lContent = lByteArrayOutputStream.toByteArray();
	            }
            
	            // only one?
	            if (!iCacheAll) 
	            	break;
			}
		} finally {
			if (iFile != null) lZipInputStream.close();
		}
		
        // debug
        if (log4j.isDebugEnabled()) 
        	log4j.debug(pName + ", returning " + ((lContent == null) ? "null" : (lContent.length+" bytes")));
		// Null when no entry has this name.
		return lContent;
	}

	/**
	 * Extracts a jar resource as a <tt>byte[]</tt>
	 * from the JAR file with which this object
	 * was constructed. Does not throw exception IOException but
	 * returns null on exception.
	 */
	public byte[] getResource2(String pName) {
		try {
			return getResource(pName);
		} catch (IOException e) {
			// A read failure gives null, the same as a missing resource.
			return null;
		}
	}

	// ========================================================= get resource inputstream

    /** Extracts a jar resource as an InputStream
     * from the JAR file with which this object
     * was constructed. 
     * @throws IOException */
    public InputStream getResourceAsStream(String name) throws IOException {
    	byte[] lContent = getResource(name);
    	// A missing resource gives null, not an empty stream.
    	if (lContent == null) return null;
    	
        // debug
        if (log4j.isDebugEnabled()) 
        	log4j.debug(name + ", returning bytes as inputstream");    	
    	// Each call gets its own stream with its own read position.
    	return new ByteArrayInputStream(lContent);
    }

    /** Extracts a jar resource as an InputStream
     * from the JAR file with which this object
     * was constructed. Does not throw exception IOException but
     * returns null on exception.
     */
    public InputStream getResourceAsStream2(String name) {
        try {
            return getResourceAsStream(name);
        } catch (IOException e) {
            return null;
        }
    }

    // ========================================================= debugging utility

    private String dumpZipEntry(ZipEntry ze) {
        StringBuffer sb = new StringBuffer();
        if (ze.isDirectory()) {
            sb.append("d ");
        } else {
            sb.append("f ");
        }
        // Every method other than STORED is logged as deflated.
        if (ze.getMethod() == ZipEntry.STORED) {
            sb.append("stored   ");
        } else {
            sb.append("defalted ");
        }
        sb.append(ze.getName());
        sb.append(" - ");
        sb.append("" + ze.getSize());
        if (ze.getMethod() == ZipEntry.DEFLATED) {
            // The compressed size is only shown for deflated entries.
            sb.append("/" + ze.getCompressedSize());
        }
        return (sb.toString());
    }

}
