package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * A few media files for the media store stand-in, as a device holds them: pictures in Camera, a video in Movies,
 * two tracks with their cover in Music. Newer files first: the later a file is listed here, the older it is.
 */
public class SampleMedia {

    public static File write(File root) throws IOException {
        long time = 1_700_000_000_000L;
        // Camera pictures here are PNG, not the JPEG a camera usually writes.
        png(new File(root, "Camera/IMG_0002.png"), Color.ORANGE, time);
        png(new File(root, "Camera/IMG_0001.png"), Color.BLUE, time - 60_000);
        mp4(new File(root, "Movies/clip.mp4"), 5000, time - 120_000);
        wav(new File(root, "Music/tone.wav"), 440, 2, time - 180_000);
        wav(new File(root, "Music/chime.wav"), 880, 1, time - 240_000);
        png(new File(root, "Music/cover.png"), Color.GREEN, time - 300_000);
        return root;
    }

    public static void png(File file, Color color, long modified) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? color.getRGB() : Color.WHITE.getRGB());
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        file.setLastModified(modified);
    }

    /** A mono 16-bit 8 kHz sine tone. */
    public static void wav(File file, int hertz, int seconds, long modified) throws IOException {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put(ascii("RIFF")).putInt(36 + samples * 2).put(ascii("WAVE"))
                .put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put(ascii("data")).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            data.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        }
        write(file, data.array(), modified);
    }

    /** An MP4 of that length with no samples: a file type box and a movie header. */
    public static void mp4(File file, int millis, long modified) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(24 + 8 + 108);
        data.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(512).put(ascii("isom")).put(ascii("mp41"));
        data.putInt(8 + 108).put(ascii("moov"));
        data.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10])
                .putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0)
                .putInt(0x40000000).put(new byte[24]).putInt(2);
        write(file, data.array(), modified);
    }

    public static void write(File file, byte[] bytes, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        file.setLastModified(modified);
    }

    public static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
