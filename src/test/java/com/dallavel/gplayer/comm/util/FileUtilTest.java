package com.dallavel.gplayer.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void extensionComesFromTheLastSegmentOnly() {
        assertEquals(".mp4", FileUtil.getExtension("/x/a.b.mp4"));
        assertEquals("", FileUtil.getExtension("/x/Movies"));
        assertEquals("", FileUtil.getExtension("/x/com.app/Movies"));
        assertEquals("", FileUtil.getExtension("Movies"));
    }

    @Test
    public void replaceFileNameKeepsTheFolder() {
        assertEquals("/x/y/b.mp4", FileUtil.replaceFileName("/x/y/a.mp4", "b.mp4"));
        assertEquals("b", FileUtil.replaceFileName("a.mp4", "b"));
    }

    @Test
    public void sizesUseTheLargestWholeUnit() {
        assertEquals("1023 B", FileUtil.formatFileSize(1023));
        assertEquals("1.00 KB", FileUtil.formatFileSize(1024));
        assertEquals("1.50 KB", FileUtil.formatFileSize(1536));
        assertEquals("1.50 MB", FileUtil.formatFileSize(3L << 19));
        assertEquals("3.00 GB", FileUtil.formatFileSize(3L << 30));
    }

    @Test
    public void timestampsAreSecondsAndOtherTextPassesThrough() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2024/03/05 12:00", FileUtil.formatTimestampString("1709640000"));
            assertEquals("2024/03/05\n12:00", FileUtil.formatDateWithPattern(1_709_640_000_000L, "yyyy/MM/dd\nHH:mm"));
            assertEquals("soon", FileUtil.formatTimestampString("soon"));
            assertNull(FileUtil.formatTimestampString(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
