/*
 * Unit checks for the string, hash, byte, colour, duration, date and number helpers in app.util,
 * each case pinning one input to its expected output.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void replaceAllReplacesEveryOccurrence() {
        assertEquals("bbbb", StringReplaceUtils.replaceAll(new StringBuilder("aaaa"), "a", "b").toString());
        assertEquals("x;;y", StringReplaceUtils.replaceAll(new StringBuilder("x,,y"), ",", ";").toString());
        // The replacement is longer than its target: each newline becomes five characters.
        assertEquals("<br/><br/>", StringReplaceUtils.replaceAll(new StringBuilder("\n\n"), "\n", "<br/>").toString());
    }

    @Test
    public void md5Hashes() {
        // For ASCII input, the Latin-1 hash equals that of md5.
        assertEquals(Md5Utils.md5("abc"), Md5Utils.md5Latin1("abc"));
        // a character beyond the Basic Multilingual Plane is one unmappable Latin-1 byte
        assertEquals(Md5Utils.md5Latin1("?"), Md5Utils.md5Latin1("\uD83D\uDE00"));
        // Latin-1 encodes é as the single byte 0xE9, so the two hashes agree.
        assertEquals(Md5Utils.md5Bytes(new byte[]{(byte) 0xE9}), Md5Utils.md5Latin1("é"));
    }

    @Test
    public void bytesDetectTheCharsetAndDecode() {
        byte[] utf8 = "Grüße aus Köln, schöne Straße — café, naïve, déjà vu".getBytes(StandardCharsets.UTF_8);
        // Umlauts, accents and a dash encoded in UTF-8 are detected as "UTF-8"; null input gives
        // null rather than throwing.
        assertEquals("UTF-8", BytesUtils.detectCharset(utf8));
        assertNull(BytesUtils.detectCharset(null));
        assertEquals("Grüße", BytesUtils.decodeString("Grüße".getBytes(StandardCharsets.ISO_8859_1), "ISO-8859-1"));
        // An unknown charset name yields null.
        assertNull(BytesUtils.decodeString(utf8, "no-such-charset"));
        // The extension is lower-cased, and a path without a dot gives null.
        assertEquals("mp3", BytesUtils.getFileExtension("/music/Song.MP3"));
        assertNull(BytesUtils.getFileExtension("/music/song"));
        assertEquals("Grüße", new String(BytesUtils.readAllBytes(new ByteArrayInputStream("Grüße".getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8));
    }

    @Test
    public void colours() {
        // Dark blue gets white text and white gets black, matching the brightness classes checked
        // next.
        assertEquals(Color.WHITE, ColorUtils.getContrastColorForHex("#1565C0"));
        assertEquals(Color.BLACK, ColorUtils.getContrastColorForHex("#FFFFFF"));
        assertEquals(ColorUtils.Brightness.Light, ColorUtils.getBrightness(Color.WHITE));
        assertEquals(ColorUtils.Brightness.Dark, ColorUtils.getBrightness(Color.parseColor("#1565C0")));
    }

    @Test
    public void durationsAndDates() {
        assertEquals("01:30", DateTimeUtils.formatDuration(90_000));
        // 3,665,000 ms is 3600 + 60 + 5 seconds: hours are unpadded once there is an hour,
        // otherwise minutes take two digits, as in 90,000 ms = 01:30.
        assertEquals("1:01:05", DateTimeUtils.formatDuration(3_665_000));
        assertEquals(3_665_000, DateTimeUtils.parseDurationMillis("1:01:05"));
        assertEquals(90_000, DateTimeUtils.parseDurationMillis("01:30"));
        // A single field counts as seconds, so 45 gives 45,000 ms.
        assertEquals(45_000, DateTimeUtils.parseDurationMillis("45"));
        // Four fields or a non-number give 0 rather than an error.
        assertEquals(0, DateTimeUtils.parseDurationMillis("1:2:3:4"));
        assertEquals(0, DateTimeUtils.parseDurationMillis("soon"));
        assertTrue(DateTimeUtils.isSameDay(new Date(1_000_000_000_000L), new Date(1_000_000_000_000L + 60_000)));
        // One minute apart is the same day; exactly 86,400,000 ms, one day, apart is not.
        assertFalse(DateTimeUtils.isSameDay(new Date(1_000_000_000_000L), new Date(1_000_000_000_000L + 86_400_000)));
        assertNull(DateTimeUtils.formatDate(null, new Date(), null));
    }

    @Test
    public void numbers() {
        assertNull(NumberUtils.parseIntOrNull("4x"));
    }
}
