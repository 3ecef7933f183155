/*
 * Checks conditional properties, where a key may carry [identifier|value] conditions. A lookup
 * returns the variant whose conditions all match the identifiers given at construction, prefers
 * the most specific variant and falls back to the bare key. The tests also cover listing and
 * grouping keys by prefix, and decrypting values tagged with an encrypt method.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.welrito.util.crypt.DesEncrypter;

public class PropertiesTest {

    private static Properties create(String pSystem) {
        Map lIdentifiers = new HashMap();
        lIdentifiers.put("system", pSystem);
        lIdentifiers.put("user", "joe");
        Properties lProperties = new Properties(lIdentifiers);
        lProperties.setProperty("db.url", "default");
        lProperties.setProperty("db.url[system|prod]", "prod");
        lProperties.setProperty("db.url[system|prod][user|joe]", "prod for joe");
        lProperties.setProperty("db.url[system|test]", "test");
        lProperties.setProperty("pool.a.size", "1");
        lProperties.setProperty("pool.a.name[system|test]", "A");
        lProperties.setProperty("pool.b.size", "2");
        return lProperties;
    }

    @Test
    public void conditionsChooseTheValue() {
        // With system=prod and user=joe, both prod variants match, and the two-condition variant
        // wins.
        assertEquals("prod for joe", create("prod").getProperty("db.url"));
        assertEquals("test", create("test").getProperty("db.url"));
        // No variant matches system=dev, so the unconditioned value is used.
        assertEquals("default", create("dev").getProperty("db.url"));

        Properties lProperties = create("test");
        // Conditions are stripped and variants merged into db.url, pool.a.size, pool.a.name and
        // pool.b.size, which makes four.
        assertEquals(4, Collections.list(lProperties.coreKeys()).size());
        assertEquals(3, lProperties.getCollection("pool").size());
        Map lGroups = lProperties.getGroupedCollection("pool");
        assertEquals("A", ((Properties) lGroups.get("a")).getProperty("name"));
        assertEquals("2", ((Properties) lGroups.get("b")).getProperty("size"));
        // Without system=test, pool.a.name has no applicable variant, so only the two size keys
        // remain.
        assertEquals(2, create("dev").getCollection("pool").size());
        // A full key has no deeper level to group by, so the map is empty.
        assertEquals(0, lProperties.getGroupedCollection("pool.b.size").size());
    }

    @Test
    public void encryptedValuesComeBackDecrypted() {
        Properties lProperties = new Properties();
        lProperties.setProperty("secret[encrypt|1]", new DesEncrypter("secret").encrypt("pw1"));
        lProperties.setProperty(Properties.class.getName() + ".encrypt", "passkey");
        // The passkey is read from the property named after the class plus ".encrypt". Method 1
        // decrypts a value encrypted with a different key, so it does not rely on this passkey.
        lProperties.setProperty("other[encrypt|2]", new DesEncrypter("passkey").encrypt("pw2"));
        assertEquals("pw1", lProperties.getProperty("secret"));
        assertEquals("pw2", lProperties.getProperty("other"));
    }

    @Test
    public void methodTwoWithoutPasskeyThrows() {
        Properties lProperties = new Properties();
        lProperties.setProperty("other[encrypt|2]", new DesEncrypter("passkey").encrypt("pw2"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> lProperties.getProperty("other"));
        assertEquals("Passkey not defined", e.getMessage());
    }
}
