/*
 * Byte-level helpers that guess the charset of raw bytes with the universalchardet detector,
 * decode bytes with a named charset, take a file extension, and drain an InputStream into one
 * array. Failures give null rather than an exception, and the decode and read paths log the cause
 * through PixelLog.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.mozilla.universalchardet.UniversalDetector;

public class BytesUtils {

	public static String detectCharset(byte[] data)
	{
		try
		{
			if (data == null)
				return null;

			// The whole array is fed in one call, and dataEnd makes the detector settle on a
			// guess. The result is null when no charset is recognised.
			UniversalDetector detector = new UniversalDetector(null);
			detector.handleData(data, 0, data.length);
			detector.dataEnd();

			String result = detector.getDetectedCharset();
			detector.reset();

			return result;
		}
		catch (Exception ex)
		{
			return null;
		}
		
	}
	
	public static String decodeString(byte[] data, String encodingName) {
		try {
			if (data == null || encodingName == null)
				return null;

			return new String(data, encodingName);
		} catch (UnsupportedEncodingException e) {
			PixelLog.logException(e);
		}

		return null;
	}

	public static String getFileExtension(String path) {
		int p = path.lastIndexOf(".");
		if (p != -1) {
			// Takes the text after the last dot, lowercased: "a.b/Photo.JPG" gives "jpg". A path
			// with no dot gives null.
			return path.substring(p + 1).toLowerCase();
		}
		return null;
	}


	public static byte[] readAllBytes(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];

		try {
			// Reads 16 KB at a time until read returns -1.
			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				bos.write(data, 0, nRead);
			}
			bos.flush();
			
			return bos.toByteArray();
		} catch (Exception ex) {
			PixelLog.logException(ex);
			return null;
		} finally {
			// The caller's stream is closed here on success and on failure alike, so it cannot be
			// read again afterwards.
			try {
				bos.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				PixelLog.logException(e);
			}
		}
	}
}
