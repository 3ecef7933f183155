/*
 * Looks up localized strings for a class context by searching, in order, class-named XML files up
 * the superclass chain, package-level XML files, a startup-level XML file, then ResourceBundles,
 * and finally retries with the configured default locale. Both translate and translateExists go
 * through goTranslate, which builds a cache key, walks these sources until one yields text,
 * expands "[[...]]" references recursively, and stores the result in a shared cache.
 * translateFromXmlFile parses one XML file and picks a text using the locale permutations from
 * generateLocalePermutations. A lazily created shared instance holds the default locale.
 */
package org.welrito.util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Internationalization {
	
	private static final Logger log4j = Log4jUtil.createLogger();

	// ============================================================
	// INSTANCE MANAGEMENT
	
	public synchronized static Internationalization getInternationalization() {
		// Lazily creates the single shared instance; the method is synchronized, so concurrent
		// first calls still create only one.
		if (cInternationalization == null) {
			cInternationalization = new Internationalization();
		}
		return cInternationalization;
	}
	private static Internationalization cInternationalization = null;
	
	public synchronized static Internationalization get() {
		return getInternationalization();
	}
	
	// ============================================================
	// DEFAULT LOCALE
	
	public Locale getDefaultLocale() { return iDefaultLocale; }
	public void setDefaultLocale(Locale value) { iDefaultLocale = value; }
	/**
	 * Locale retried by goTranslate when a lookup in a different, non-null locale finds nothing.
	 */
	private Locale iDefaultLocale = Locale.ENGLISH;
	
	// ============================================================
	// TRANSLATE
	
	public String translate(Object context, String id) {
		// Uses the JVM default locale, not getDefaultLocale(); the configured default only acts as
		// the later fallback.
		return translate(context, id, Locale.getDefault());
	}
	public String translate(Object context, String id, Locale locale) {
		return translate(context, id, locale, null); 
	}
	/**
	 * Falls back to defaultTranslation, then to the id, so the result is never null.
	 */
	public String translate(Object context, String id, Locale locale, String defaultTranslation) {
		// goTranslate never returns null, only a Translation whose translated field may be null.
		Translation lTranslation = goTranslate(context, id, locale);

		if (lTranslation.translated != null) {
			return lTranslation.translated;
		}
		
		// if nothing is found, use the passed default or the id as fallback
		if (defaultTranslation != null) {
			return defaultTranslation;
		}

		return id;
	}
	
	public boolean translateExists(Object context, String id) {
		return translateExists(context, id, Locale.getDefault());
	}
	public boolean translateExists(Object context, String id, Locale locale) {
		return translateExists(context, id, locale, null); 
	}
	public boolean translateExists(Object context, String id, Locale locale, String defaultTranslation) {
		Translation lTranslation = goTranslate(context, id, locale);

		// Only the lookup result counts; the id and defaultTranslation fallbacks of translate do
		// not make this true.
		return lTranslation.translated != null;
	}
	private Translation goTranslate(Object context, String id, Locale locale) {
		// find the class
		Class lClass = Class.class;
		// A null context falls back to Class.class, so the scans start at Class and then go up to
		// Object; a Class passed as context is used directly rather than as an instance.
		if (context != null) {
			if (context instanceof Class) lClass = (Class)context;
			else                          lClass = context.getClass();
		}
		
		// check the cache
		String lTranslationIdentifier = id + "@" + lClass.getName() + "/" + locale; 
		Translation lTranslation = (Translation)cCache.get(lTranslationIdentifier);
		if (lTranslation != null && (System.currentTimeMillis() - lTranslation.created) < 60000) {
			if (log4j.isDebugEnabled()) log4j.debug("Found: " + lTranslationIdentifier + " in cache");
			return lTranslation;
		}
		else {
			lTranslation = new Translation();
			lTranslation.identifier = lTranslationIdentifier;
		}
		
		// generate a list of permuations for the locale
		List lLocaleIds = generateLocalePermutations(locale);

		// start at the class-specific internationalization.xml, if exists
		Class lScanningUpClass = lClass;
		// Each loop below ends when a text is found or getSuperclass() returns null at the top of
		// the hierarchy. This first one looks for a file named after each class, resolved relative
		// to that class.
		while (lTranslation.translated == null && lScanningUpClass != null) {
			String lResourceId = ClassUtil.getSimpleName(lScanningUpClass) + ".internationalization.xml";
			URL lUrl = lScanningUpClass.getResource(lResourceId);
			if (log4j.isDebugEnabled()) log4j.debug("Examining: " + lScanningUpClass.getPackage().getName() + "/" + lResourceId + " => Url=" + lUrl);
			if (lUrl != null) {
				lTranslation.translated = translateFromXmlFile(lUrl, id, lLocaleIds);
			}
			if (lScanningUpClass.equals(lScanningUpClass.getSuperclass())) {
			    lScanningUpClass = null;
			}
			else {
				lScanningUpClass = lScanningUpClass.getSuperclass();
			}
		}
		
		// go to the package level internationalization.xml, if exists
		lScanningUpClass = lClass;
		while (lTranslation.translated == null && lScanningUpClass != null) {
			URL lUrl = lScanningUpClass.getResource("internationalization.xml");
			if (log4j.isDebugEnabled()) log4j.debug("Examining: " + lScanningUpClass.getPackage().getName() + "/internationalization.xml => Url=" + lUrl);
			if (lUrl != null) {
				lTranslation.translated = translateFromXmlFile(lUrl, id + "@" + lScanningUpClass.getName(), lLocaleIds);
				if (lTranslation.translated == null) {
					lTranslation.translated = translateFromXmlFile(lUrl, id, lLocaleIds);
				}
			}
			if (lScanningUpClass.equals(lScanningUpClass.getSuperclass())) {
			    lScanningUpClass = null;
			}
			else {
				lScanningUpClass = lScanningUpClass.getSuperclass();
			}
		}

		// go to the STARTUP LEVEL internationalization.xml, if exists
		lScanningUpClass = lClass;
		while (lTranslation.translated == null && lScanningUpClass != null) {
			// The same startup-level resource is fetched for every class in the chain; only the
			// qualified id "id@ClassName" changes per step, with the bare id tried each time as
			// well.
			URL lUrl = ResourceLoader.getResource("internationalization.xml");
			if (log4j.isDebugEnabled()) log4j.debug("Examining: internationalization.xml => Url=" + lUrl);
			if (lUrl != null) {
				lTranslation.translated = translateFromXmlFile(lUrl, id + "@" + lScanningUpClass.getName(), lLocaleIds);
				if (lTranslation.translated == null) {
					lTranslation.translated = translateFromXmlFile(lUrl, id, lLocaleIds);
				}
			}
			if (lScanningUpClass.equals(lScanningUpClass.getSuperclass())) {
			    lScanningUpClass = null;
			}
			else {
				lScanningUpClass = lScanningUpClass.getSuperclass();
			}
		}

		// go back up the tree, look for a ResourceBundle.
		lScanningUpClass = lClass;
		while (lTranslation.translated == null && lScanningUpClass != null) {
			if (log4j.isDebugEnabled()) log4j.debug("Examining the resource bundle of: " + lScanningUpClass.getName());
			try {
				// A missing bundle or a missing key both throw MissingResourceException, caught
				// below, so the scan just moves on to the superclass.
				ResourceBundle lResourceBundle = locale==null ? ResourceBundle.getBundle(lScanningUpClass.getName()) : ResourceBundle.getBundle(lScanningUpClass.getName(), locale);
				lTranslation.translated = lResourceBundle.getString(id);
				
				// found
				if (lTranslation.translated != null) {
					// references are resolved and the result is cached below, as for the xml files
					break;
				}
			}
			catch (MissingResourceException e) {
				if (log4j.isDebugEnabled()) log4j.debug("ResourceBundle not found");
			}
			if (lScanningUpClass.equals(lScanningUpClass.getSuperclass())) {
			    lScanningUpClass = null;
			}
			else {
				lScanningUpClass = lScanningUpClass.getSuperclass();
			}
		}

		// not found yet, check the default locale also
		if (lTranslation.translated == null) {
			// A null locale skips this step. The recursive call caches the default-locale result
			// under its own key as well.
			if (locale!=null && !locale.equals(getDefaultLocale())) {
				Translation lDefaultTranslation = goTranslate(context, id, getDefaultLocale());
				if (lDefaultTranslation.translated != null) {
					lTranslation.translated = lDefaultTranslation.translated;
				}
			}
		}

		// solve the cross-references
		try {
			String lSolvePlaceholders = lTranslation.translated;
			int lStartIdx = 0;
			// Example: "See [[org.x.Foo.help]]" resolves id "help" against class org.x.Foo;
			// "[[help]]" has no dot, so it is looked up with a null context. lStartIdx is not
			// advanced after a replacement, so references inside the inserted text are resolved
			// too; an opening "[[" with no later "]]" is stepped over by one character.
			while (lSolvePlaceholders != null && (lStartIdx = lSolvePlaceholders.indexOf("[[", lStartIdx)) >= 0) {
				int lEndIdx = lSolvePlaceholders.indexOf("]]", lStartIdx);
				if (lEndIdx > lStartIdx) {
					String lReference = lSolvePlaceholders.substring(lStartIdx + 2, lEndIdx);
					int lIdxSep = lReference.lastIndexOf(".");
					Class lReferrenceClass = lIdxSep <= 0 ? null : Class.forName(lReference.substring(0, lIdxSep));
					String lReferenceId = lIdxSep <= 0 ? lReference : lReference.substring(lIdxSep+1);
					Translation lSolvedTranslation = goTranslate(lReferrenceClass, lReferenceId, locale);
					lSolvePlaceholders = StringUtil.replaceSubstring(lSolvePlaceholders, lStartIdx, lEndIdx + 2, lSolvedTranslation.translated);
				}
				else {
					lStartIdx++;
				}
			}
			lTranslation.translated = lSolvePlaceholders;
		}
		catch (ClassNotFoundException e) {
        	// An unknown class name in a reference is only logged; the text keeps whatever was
        	// already replaced before the failing reference.
        	log4j.error(ExceptionUtil.describe(e));
		} 
		
		// put in cache
		cCache.put(lTranslationIdentifier, lTranslation);
		return lTranslation;
	}
	/**
	 * Shared by all lookups; a synchronized map because entries are read and written from any
	 * calling thread.
	 */
	private static final Map cCache = Collections.synchronizedMap(new WeakHashMap());
	class Translation {
		String translated = null;
		String identifier = null;
		/**
		 * Creation time, compared against the 60000 ms cache lifetime in goTranslate.
		 */
		long created = System.currentTimeMillis();
	}
	
	private String translateFromXmlFile(URL url, String id, List localeIds) {
		if (log4j.isDebugEnabled()) log4j.debug("Looking in: " + url);
		String lTranslated = null;
		
		// open and parse the xml file
		Document lDocument = null;
		try {
			DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		    // Both parse setup and parse failures are wrapped in RuntimeException carrying the
		    // url, id and locale list, so one unreadable file aborts the whole lookup.
		    lDocumentBuilderFactory.setNamespaceAware(true);
		    // do not resolve external entities
		    lDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    lDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder lDocumentBuilder = lDocumentBuilderFactory.newDocumentBuilder();
			lDocument = lDocumentBuilder.parse(url.toString());

		} catch (SAXException e) {
			throw new RuntimeException("Exception translating: " + url + " / " + id + " / " + localeIds, e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("Exception translating: " + url + " / " + id + " / " + localeIds, e);
		} catch (IOException e) {
			throw new RuntimeException("Exception translating: " + url + " / " + id + " / " + localeIds, e);
		}
		
		// find tags
		try {
			// loop through all translations in the file
			NodeList lTranslations = lDocument.getElementsByTagName("translation");
			// The first matching translation element in document order wins; the loop stops once
			// lTranslated is set.
			for (int lTranslationsIdx = 0; lTranslated == null && lTranslationsIdx < lTranslations.getLength(); lTranslationsIdx++) {
				Element lTranslation = (Element)lTranslations.item(lTranslationsIdx);
				if (log4j.isDebugEnabled()) log4j.debug("Comparing ID: '"+ id + "' == '" + lTranslation.getAttribute("id") + "'");
				
				// if you found a possible id
				if (id.equals(lTranslation.getAttribute("id"))) {
					if (log4j.isDebugEnabled()) log4j.debug("ID matches!");
			   
					// check for a translate attribute without a language specifier
					if (lTranslation.hasAttribute("translate")) {
						// A translate attribute on the translation element itself applies to every
						// locale and takes precedence over child elements.
						lTranslated = lTranslation.getAttribute("translate");
						if (log4j.isDebugEnabled()) log4j.debug("translation has a translate attribute, FOUND! => " + lTranslated);
					}
					
					// loop through translates in the file
					NodeList lTranslates = lTranslation.getElementsByTagName("translate");
					for (int lTranslatesIdx = 0; lTranslated == null && lTranslatesIdx < lTranslates.getLength(); lTranslatesIdx++) {
						Element lTranslate = (Element)lTranslates.item(lTranslatesIdx);
						
						// if no language was specified and no translation was found yet, we have a winner
						if (!lTranslate.hasAttribute("language")) {
							lTranslated = getTextContent(lTranslate);
							if (log4j.isDebugEnabled()) log4j.debug("no LANGUAGE attribute so this translates matches always, FOUND! => " + lTranslated);
						}
						
						// look for a language matching the locale
						for (int lLocaleIdsIdx = 0; lTranslated == null && lLocaleIdsIdx < localeIds.size(); lLocaleIdsIdx++) {
							if (log4j.isDebugEnabled()) log4j.debug("Comparing LANGUAGE: '"+ localeIds.get(lLocaleIdsIdx) + "' == '" + lTranslate.getAttribute("language") + "'");
							// is it a winner?
							if (localeIds.get(lLocaleIdsIdx).equals(lTranslate.getAttribute("language"))) {
								lTranslated = getTextContent(lTranslate);
								if (log4j.isDebugEnabled()) log4j.debug("LANGUAGE matches, FOUND! => " + lTranslated);
							}
						}
						
						lTranslate.getNextSibling();
					}
				}
			}
			
			return lTranslated;
		}
		catch (Throwable t) {
			throw new RuntimeException("Exception translating: " + url + " / " + id + " / " + localeIds, t);
		}
	}
	/**
	 * Only the first child node's value is returned, so text split across several nodes is cut
	 * off; an element with no children gives "".
	 */
	private String getTextContent(Element element) {
		if (element == null) return "";
		if (element.getChildNodes().getLength() == 0) return "";
		if (element.getChildNodes().item(0) == null) return "";
		return element.getChildNodes().item(0).getNodeValue();
	}
	
	/**
	 * Example: new Locale("de", "AT", "X") gives ["de_AT_X", "de_AT", "de"]; Locale.GERMAN gives
	 * ["de"]. A null locale or one with an empty language gives an empty list, so only
	 * language-less translate entries can match.
	 */
	public static List generateLocalePermutations(Locale locale) {
		List lPermutations = new ArrayList();
		
		if (locale != null) {
			// longest or most specific is first
			if (locale.getLanguage().length()>0 && locale.getCountry().length()>0 && locale.getVariant().length()>0) {
				lPermutations.add(locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant());
			}
			if (locale.getLanguage().length()>0 && locale.getCountry().length()>0) {
				lPermutations.add(locale.getLanguage() + "_" + locale.getCountry());
			}
			// last locale is shortest or least specific
			if (locale.getLanguage().length()>0) {
				lPermutations.add(locale.getLanguage());
			}
		}
		
		return lPermutations;
	}
	
}
