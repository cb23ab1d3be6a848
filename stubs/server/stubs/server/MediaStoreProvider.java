/*
 * Builds its rows by walking the folder on every query, where the real media store answers from
 * its database, so files written after install show up at once.
 */
package stubs.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store (the content provider of authority "media", which the host lacks): answers
 * the queries of content://media/external/{video,audio,images}/media from the media files under a folder, one row per
 * file, with its folder as bucket, and serves the album art of content://media/external/audio/albumart/<album_id>
 * (the cover image in the album's folder). Selections of the form "column = ?" and sort orders "column [ASC|DESC]".
 */
public class MediaStoreProvider extends ContentProvider {

    public static File root;
    /** False as on a device before Android 10, whose image table has no duration column. */
    public static boolean imagesHaveDuration;

    public static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv");
    public static final List<String> AUDIO = Arrays.asList("wav", "mp3", "m4a", "ogg");
    public static final List<String> IMAGES = Arrays.asList("png", "jpg", "jpeg", "gif", "webp");
    public static final List<String> COVERS = Arrays.asList("cover.png", "cover.jpg", "folder.jpg", "AlbumArt.jpg");

    /** Registers the provider for the media files under this folder. */
    public static void install(File root) {
        MediaStoreProvider.root = root;
        imagesHaveDuration = true;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the kind segment is read: a row id ending the path still gives every row of that
        // kind, unlike the real provider, and a kind other than video or audio reads images.
        String kind = uri.getPathSegments().get(1);
        List<String> extensions = kind.equals("video") ? VIDEO : kind.equals("audio") ? AUDIO : IMAGES;
        if (kind.equals("images") && !imagesHaveDuration && projection != null && Arrays.asList(projection).contains("duration")) {
            throw new SQLiteException("no such column: duration");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        collect(root, extensions, rows);

        // Only a single "column = ?" with the first argument is understood; the real provider
        // takes any SQL where clause.
        if (selection != null) {
            String column = selection.split("=")[0].trim();
            rows.removeIf(row -> !String.valueOf(row.get(column)).equals(selectionArgs[0]));
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = Comparator.comparing(row -> (Comparable) row.get(order[0]));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }

        // With no projection the cursor holds just the columns made here, in hash map order, where
        // the real provider gives every column of its table.
        String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0]
                : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    public static void collect(File folder, List<String> extensions, List<Map<String, Object>> rows) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (file.isDirectory()) {
                collect(file, extensions, rows);
            } else if (extensions.contains(extension)) {
                Map<String, Object> row = new HashMap<>();
                long bucketId = bucketId(folder);
                row.put("_id", (long) rows.size() + 1);
                row.put("_data", file.getAbsolutePath());
                row.put("_display_name", name);
                row.put("title", name.substring(0, name.lastIndexOf('.')));
                row.put("bucket_id", bucketId);
                row.put("bucket_display_name", folder.getName());
                // The album is the folder, not the track's album tag as on a device.
                row.put("album_id", bucketId);
                // The modification time in seconds, whereas on a device date_added is when the
                // file entered the store.
                row.put("date_added", file.lastModified() / 1000);
                row.put("duration", duration(file, extension));
                rows.add(row);
            }
        }
    }

    // As on a device: the hash of the folder's lower-cased path
    public static long bucketId(File folder) {
        return folder.getAbsolutePath().toLowerCase().hashCode();
    }

    /** Length in ms of a WAV (from its header) or an MP4 (from its movie header); null for other files. */
    public static Long duration(File file, String extension) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (extension.equals("wav")) {
                long byteRate = 0;
                for (long at = 12; at + 8 <= in.length(); ) {
                    in.seek(at);
                    String id = readId(in);
                    long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    if (id.equals("fmt ")) {
                        in.skipBytes(8);
                        byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    } else if (id.equals("data") && byteRate > 0) {
                        return size * 1000 / byteRate;
                    }
                    at += 8 + size + (size & 1);
                }
            } else if (extension.equals("mp4")) {
                long moov = findBox(in, 0, in.length(), "moov");
                long mvhd = moov < 0 ? -1 : findBox(in, moov + 8, moov + (in.readInt() & 0xffffffffL), "mvhd");
                if (mvhd >= 0) {
                    in.seek(mvhd + 8);
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return length * 1000 / timescale;
                }
            }
        } catch (IOException ex) {
            return null;
        }
        return null;
    }

    // The offset of the first box of that type between start and end, the reader left at its size; -1 when none
    public static long findBox(RandomAccessFile in, long start, long end, String type) throws IOException {
        for (long at = start; at + 8 <= end; ) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            if (readId(in).equals(type)) {
                in.seek(at);
                return at;
            }
            if (size < 8) {
                return -1;
            }
            at += size;
        }
        return -1;
    }

    public static String readId(RandomAccessFile in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "ISO-8859-1");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4 && segments.get(2).equals("albumart")) {
            File cover = findCover(root, Long.parseLong(segments.get(3)));
            if (cover != null) {
                return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    public static File findCover(File folder, long albumId) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                File cover = findCover(file, albumId);
                if (cover != null) {
                    return cover;
                }
            } else if (COVERS.contains(file.getName()) && bucketId(folder) == albumId) {
                return file;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
