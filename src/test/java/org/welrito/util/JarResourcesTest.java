/*
 * Checks that JarResources lists and reads the file entries of a zip. The zip is opened by path,
 * by File or from a stream, with or without caching all entries up front. Misses return null, and
 * repeated reads leave no file handles open.
 */
package org.welrito.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarResourcesTest {

    @Rule
    public TemporaryFolder iFolder = new TemporaryFolder();

    /**
     * The file name is fixed, so this may run only once per test, because TemporaryFolder.newFile
     * fails when the file already exists.
     */
    private File zip() throws Exception {
        File lFile = iFolder.newFile("test.zip");
        try (ZipOutputStream lZip = new ZipOutputStream(new FileOutputStream(lFile))) {
            lZip.putNextEntry(new ZipEntry("a.txt"));
            lZip.write("alpha".getBytes("UTF-8"));
            // The directory entry is there to show that it is left out of the resource names.
            lZip.putNextEntry(new ZipEntry("dir/"));
            lZip.putNextEntry(new ZipEntry("dir/b.txt"));
            lZip.write("beta".getBytes("UTF-8"));
        }
        return lFile;
    }

    @Test
    public void listsAndReadsEntries() throws Exception {
        JarResources lJarResources = new JarResources(zip().getPath());
        assertArrayEquals(new String[] {"a.txt", "dir/b.txt"}, lJarResources.getResourceNames());
        assertEquals("beta", new String(lJarResources.getResource("dir/b.txt"), "UTF-8"));
        assertEquals('a', lJarResources.getResourceAsStream("a.txt").read());
        // A missing entry yields null rather than an exception, from both the byte lookup and the
        // stream lookup.
        assertNull(lJarResources.getResource("missing.txt"));
        assertNull(lJarResources.getResourceAsStream2("missing.txt"));
    }

    @Test
    public void cachesAllFromAStream() throws Exception {
        try (FileInputStream lInputStream = new FileInputStream(zip())) {
            JarResources lJarResources = new JarResources(lInputStream, true);
            assertEquals(2, lJarResources.getResourceNames().length);
            assertEquals("alpha", new String(lJarResources.getResource("a.txt"), "UTF-8"));
            assertEquals("beta", new String(lJarResources.getResource2("dir/b.txt"), "UTF-8"));
        }
    }

    @Test
    public void missesWhileCachingAllListEachNameOnce() throws Exception {
        JarResources lJarResources = new JarResources(zip(), true);
        assertNull(lJarResources.getResource("missing.txt"));
        // Looking up the same missing name twice must not add it to the name list.
        assertNull(lJarResources.getResource("missing.txt"));
        assertArrayEquals(new String[] {"a.txt", "dir/b.txt"}, lJarResources.getResourceNames());
    }

    @Test
    public void readingAFileLeavesNoStreamOpen() throws Exception {
        JarResources lJarResources = new JarResources(zip());
        // On Linux this directory holds one entry for each open file descriptor of the running
        // process.
        File lOpenFiles = new File("/proc/self/fd");
        int lBefore = lOpenFiles.list().length;
        for (int i = 0; i < 20; i++) {
            lJarResources.getResource("a.txt");
            lJarResources.getResourceNames();
        }
        // Twenty rounds against a slack of ten: one stream left open per call would add at least
        // twenty descriptors, while a few opened by the JVM along the way are tolerated.
        assertTrue(lOpenFiles.list().length < lBefore + 10);
    }
}
