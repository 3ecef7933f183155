/*
 * Checks the order in which ResourceLoader resolves a name: first as a file path, then in each
 * given directory in turn, then on the class path, returning null when all of these fail.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest {

    @Rule
    public TemporaryFolder iFolder = new TemporaryFolder();

    @Test
    public void findsFilesAdditionalPathsAndClassPathResources() throws Exception {
        File lFile = iFolder.newFile("found.txt");
        assertEquals(lFile.toURI().toURL(), ResourceLoader.getResource(lFile.getPath()));
        // The first directory does not exist and is skipped without error, and the file is found
        // in the second.
        assertEquals(lFile.toURI().toURL(), ResourceLoader.getResource("found.txt", Arrays.asList(new File("nothere"), iFolder.getRoot())));
        assertNotNull(ResourceLoader.getResource("log4j.properties"));
        try (InputStream lInputStream = ResourceLoader.getResourceAsStream("log4j.properties")) {
            assertNotNull(lInputStream);
        }
        assertNull(ResourceLoader.getResource("no-such-resource.txt"));
    }
}
