/*
 * Checks which ExoPlayer data source factory MediaDataSourceListener hands out for a media URI,
 * and that progressive HTTP audio is cached on disk only when the listener gets a nonzero second
 * constructor argument. A local StaticWebServer serves the same 20000-byte body under two paths
 * and counts requests. read() pulls a whole source into memory so its bytes can be compared with
 * what was served.
 */
package app.net.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.appyet.TestSupport;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import chuangyuan.ycj.videolibrary.factory.ContentDataSourceFactory;
import stubs.server.StaticWebServer;

@RunWith(RobolectricTestRunner.class)
public class MediaDataSourceListenerTest {

    /**
     * Filled in startServer with (byte) i, so the bytes repeat every 256 and a dropped, repeated
     * or reordered chunk makes the array comparison fail.
     */
    static final byte[] MEDIA = new byte[20000];
    static StaticWebServer web;

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < MEDIA.length; i++) {
            MEDIA[i] = (byte) i;
        }
        web = new StaticWebServer();
        web.put("/cached.mp3", "audio/mpeg", MEDIA);
        // Separate paths keep the cached and uncached request counts apart.
        web.put("/plain.mp3", "audio/mpeg", MEDIA);
    }

    @AfterClass
    public static void stopServer() {
        web.close();
    }

    /**
     * Reads in 4096-byte chunks until RESULT_END_OF_INPUT; for the 20000 bytes that is four full
     * chunks and one of 3616. The source is closed in finally, so it is released even when open or
     * read throws.
     */
    static byte[] read(DataSource.Factory factory, Uri uri) throws IOException {
        DataSource source = factory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(new DataSpec(uri));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, count);
            }
        } finally {
            source.close();
        }
        return out.toByteArray();
    }

    @Test
    public void streamsFilesAndContentUrisGetTheirOwnSources() throws Exception {
        MediaDataSourceListener listener = new MediaDataSourceListener(TestSupport.appContext(), 0);
        for (String stream : new String[]{"https://tv.example.com/live.m3u8", "https://tv.example.com/show.mpd",
                "https://tv.example.com/show.ism/Manifest"}) {
            // Manifests ending in .m3u8, .mpd and .ism/Manifest must all get a
            // DefaultDataSourceFactory; the URI is the assertion message, so a failure names the
            // one that broke.
            assertTrue(stream, listener.getDataSourceFactory(Uri.parse(stream), "Bima") instanceof DefaultDataSourceFactory);
        }
        assertTrue(listener.getDataSourceFactory(Uri.parse("content://media/external/audio/media/7"), "Bima") instanceof ContentDataSourceFactory);

        File file = new File(TestSupport.appContext().getFilesDir(), "song.mp3");
        // A file URI is checked by reading it back through the returned factory, not by the
        // factory's type.
        Files.write(file.toPath(), MEDIA);
        Uri uri = Uri.fromFile(file);
        assertArrayEquals(MEDIA, read(listener.getDataSourceFactory(uri, "Bima"), uri));
    }

    @Test
    public void progressiveHttpGoesThroughTheDiskCacheOnlyWhenTheListenerHasOne() throws Exception {
        Uri cachedUri = Uri.parse(web.url("/cached.mp3"));
        DataSource.Factory cached = new MediaDataSourceListener(TestSupport.appContext(), 10).getDataSourceFactory(cachedUri, "Bima");
        assertArrayEquals(MEDIA, read(cached, cachedUri));
        assertArrayEquals(MEDIA, read(cached, cachedUri));
        // With 10 as the second constructor argument, the second read is answered from disk, so
        // the server sees one request.
        assertEquals(1, web.requestCount("/cached.mp3"));

        Uri plainUri = Uri.parse(web.url("/plain.mp3"));
        DataSource.Factory plain = new MediaDataSourceListener(TestSupport.appContext(), 0).getDataSourceFactory(plainUri, "Bima");
        assertArrayEquals(MEDIA, read(plain, plainUri));
        assertArrayEquals(MEDIA, read(plain, plainUri));
        // With 0, both reads reach the server.
        assertEquals(2, web.requestCount("/plain.mp3"));
    }
}
