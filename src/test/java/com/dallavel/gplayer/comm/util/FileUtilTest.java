/*
 * Checks FileUtil's pure string helpers: extension lookup, file-name replacement, and size and
 * timestamp formatting. It also checks two storage helpers that run against the Robolectric
 * application with HostMediaStore installed. The pure tests need no setup. The storage tests
 * install HostMediaStore before any query. The document test also points the Docs provider at a
 * root folder and registers it under the external-storage documents authority before building a
 * tree URI for it.
 */
package com.dallavel.gplayer.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dallavel.gplayer.AlbumListTest.Docs;
import com.dallavel.gplayer.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void extensionComesFromTheLastSegmentOnly() {
        // Only the text after the last dot of the last segment counts, so ".b" stays part of the
        // name and the returned extension includes its leading dot.
        assertEquals(".mp4", FileUtil.getExtension("/x/a.b.mp4"));
        assertEquals("", FileUtil.getExtension("/x/Movies"));
        // A dot in a parent folder name must not be read as an extension, and a last segment with
        // no dot gives an empty string, not null.
        assertEquals("", FileUtil.getExtension("/x/com.app/Movies"));
        assertEquals("", FileUtil.getExtension("Movies"));
    }

    @Test
    public void replaceFileNameKeepsTheFolder() {
        assertEquals("/x/y/b.mp4", FileUtil.replaceFileName("/x/y/a.mp4", "b.mp4"));
        // With no slash there is no folder to keep, so the whole input is replaced by the new
        // name.
        assertEquals("b", FileUtil.replaceFileName("a.mp4", "b"));
    }

    @Test
    public void sizesUseTheLargestWholeUnit() {
        // 1023 is below one KB, so it stays in whole bytes with no decimals.
        assertEquals("1023 B", FileUtil.formatFileSize(1023));
        assertEquals("1.00 KB", FileUtil.formatFileSize(1024));
        // Once a unit is reached the value is divided and shown with two decimals: 1536 / 1024 =
        // 1.5.
        assertEquals("1.50 KB", FileUtil.formatFileSize(1536));
        // 3 << 19 is 1,572,864 bytes, which is 1.5 × 1024², so MB is the largest whole unit.
        assertEquals("1.50 MB", FileUtil.formatFileSize(3L << 19));
        assertEquals("3.00 GB", FileUtil.formatFileSize(3L << 30));
    }

    @Test
    public void timestampsAreSecondsAndOtherTextPassesThrough() {
        TimeZone zone = TimeZone.getDefault();
        // Formatting uses the default zone, so it is pinned to UTC here and the earlier default is
        // restored in finally, even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The string is read as seconds; the next line passes the same instant in milliseconds
            // to the pattern formatter and gets the same clock time.
            assertEquals("2024/03/05 12:00", FileUtil.formatTimestampString("1709640000"));
            assertEquals("2024/03/05\n12:00", FileUtil.formatDateWithPattern(1_709_640_000_000L, "yyyy/MM/dd\nHH:mm"));
            // Text that does not parse as a number comes back unchanged, and null comes back as
            // null rather than throwing.
            assertEquals("soon", FileUtil.formatTimestampString("soon"));
            assertNull(FileUtil.formatTimestampString(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anUnindexedFileGetsARowInTheFilesCollection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // HostMediaStore must be installed before any FileUtil lookup, so the resolver queries
        // below have a provider to answer them.
        HostMediaStore.install();
        File notes = new File(app.getFilesDir(), "notes.txt");
        File book = new File(app.getFilesDir(), "book.pdf");
        Files.write(notes.toPath(), new byte[1]);
        Files.write(book.toPath(), new byte[1]);

        // notes.txt has no media row beforehand, so the lookup must create one; the returned URI
        // has to equal the Files collection URI built from its own last segment as the id.
        Uri uri = FileUtil.findFileUri(app, notes.getPath());
        assertEquals(MediaStore.Files.getContentUri("external", Long.parseLong(uri.getLastPathSegment())), uri);
        long id = FileUtil.findFileId(app, book.getPath());
        // A second lookup of the same path must return the same id, so it finds the row the first
        // call inserted instead of adding a duplicate.
        assertEquals(id, FileUtil.findFileId(app, book.getPath()));
        Cursor audio = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{book.getPath()}, null);
        // The PDF must not appear in the audio collection, so the inserted row is a general Files
        // row only.
        assertEquals(0, audio.getCount());
        audio.close();
    }

    @Test
    public void aDocumentMissingFromItsFolderLeavesTheFolderAlone() {
        Application app = RuntimeEnvironment.getApplication();
        HostMediaStore.install();
        // Docs reads its root and uuid from static fields, so both are set before the provider is
        // registered.
        Docs.root = new File(app.getFilesDir(), "storage/SD");
        Docs.uuid = "SD";
        new File(Docs.root, "Movies").mkdirs();
        String authority = "com.android.externalstorage.documents";
        Robolectric.setupContentProvider(Docs.class, authority);
        Uri tree = DocumentsContract.buildTreeDocumentUri(authority, "SD:");
        String gone = Docs.root + "/Movies/gone.mp4";

        // Deleting a file that does not exist must leave its parent folder alone; the next
        // assertion requires Movies to still be a directory.
        FileUtil.deleteDocument(app, tree, Docs.root.getPath(), gone, true);
        assertTrue(new File(Docs.root, "Movies").isDirectory());
        // Renaming the missing file returns false, and the final listing shows that nothing new
        // was created under the root.
        assertFalse(FileUtil.renameDocument(app, tree, Docs.root.getPath(), gone, 1, "new.mp4"));
        assertEquals(Arrays.asList("Movies"), Arrays.asList(Docs.root.list()));
    }
}
