/*
 * Checks translation lookups by context, which is a Class or an object standing for its class,
 * together with an id and a locale. When nothing matches, the explicit default is returned, or the
 * id itself if there is none.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class InternationalizationTest {

    private final Internationalization iI18n = Internationalization.get();

    @Test
    public void translatesFromTheClassFilePackageFileAndBundle() {
        // A country-specific locale and a language-only locale both reach the Dutch text, while
        // German has no entry here and gets "hello".
        assertEquals("hallo", iI18n.translate(InternationalizationTest.class, "greeting", new Locale("nl", "NL")));
        assertEquals("hello", iI18n.translate(this, "greeting", Locale.GERMAN));
        assertEquals("hallo world", iI18n.translate(this, "sentence", new Locale("nl")));
        assertEquals("for the test", iI18n.translate(this, "shared", Locale.ENGLISH));
        assertEquals("package wide", iI18n.translate(this, "packaged", Locale.ENGLISH));
        assertEquals("from the bundle", iI18n.translate(this, "bundled", Locale.ENGLISH));
        assertEquals("fallback", iI18n.translate(this, "nope", Locale.ENGLISH, "fallback"));
        assertTrue(iI18n.translateExists(this, "greeting", Locale.ENGLISH));
        assertFalse(iI18n.translateExists(this, "nope", Locale.ENGLISH));
    }

    @Test
    public void anUnknownIdFallsBackToTheId() {
        // With a context that has no entry and no default given, the id itself comes back.
        assertEquals("nope", iI18n.translate(LinearSet.class, "nope", Locale.ENGLISH));
    }
}
