/*
 * Static helpers that read and write named files in the app's external files directory, resolving
 * every path through getPath. A null context or unavailable directory makes them return null or
 * false, or do nothing. I/O errors are printed rather than thrown. SplashProvider uses them to
 * download an image URL to a file and decode it as a bitmap.
 */
package pl.privozo.onetsplashapi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {

	// determine the location to store the file
	public static File getPath(Context context, String name) {
		File path = null;
		if (context != null) {
			try {
				// getExternalFilesDir returns null when shared storage is unavailable, and callers
				// then treat the file as absent.
				File dir = context.getExternalFilesDir(null);
				if (dir != null) {
					path = new File(dir, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Copies the URL's stream into the file in 1024-byte chunks, replacing earlier contents, and
	 * returns true only after the whole stream is copied. An IOException midway leaves a partial
	 * file and returns false.
	 */
	public static boolean saveFromUrl(Context context, String url, String fileName) {
		boolean result = false;
		if (context != null && url != null && fileName != null) {
			try {
				URL u = new URL(url);
				InputStream is = u.openStream();
				try {
					byte[] buffer = new byte[1024];
					File file = getPath(context, fileName);
					if (file == null) {
						return result;
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						int length;
						while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
							fos.write(buffer, 0, length);
						}
						result = true;
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
			} catch (MalformedURLException mue) {
				mue.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null for a missing file or one BitmapFactory cannot decode.
	 */
	public static Bitmap readBitmapFromSD(Context context, String fileName) {
		Bitmap bitmap = null;
		if (context != null) {
			try {
				final File file = getPath(context, fileName);
				if (file != null && file.exists()) {
					final InputStream in = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} catch (FileNotFoundException e) {
				// nop
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * A null data value writes an empty file; text is encoded with the platform default charset.
	 */
	public static void writeString(Context context, String fileName, String data) {
		data = data == null ? "" : data;
		if (context != null) {
			try {
				final File file = getPath(context, fileName);
				if (file != null) {
					if (!file.exists()) {
						file.createNewFile();
					}
					final FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data.getBytes());
					} finally {
						out.flush();
						out.close();
					}
				}
			} catch (FileNotFoundException e) {
				// nop
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file does not exist; bytes are decoded with the platform default
	 * charset.
	 */
	public static String readString(Context context, String fileName) {
		String data = null;
		if (context != null) {
			try {
				final File file = getPath(context, fileName);
				if (file != null && file.exists()) {
					final InputStream in = new FileInputStream(file);
					try {
						int charRead;
						StringBuffer sb = new StringBuffer("");
						final byte[] inputBuffer = new byte[1024];
						while ((charRead = in.read(inputBuffer)) != -1) {
							sb.append(new String(inputBuffer, 0, charRead));
						}
						data = sb.toString();
					} finally {
						in.close();
					}
				}
			} catch (FileNotFoundException e) {
				// nop
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public static void removeFile(Context context, String fileName) {
		if (context != null) {
			final File file = getPath(context, fileName);
			if (file != null && file.exists()) {
				// The result of delete is ignored, so callers cannot tell whether removal worked.
				file.delete();
			}
		}
	}

	public static boolean exists(Context context, String fileName) {
		if (context != null) {
			final File file = getPath(context, fileName);
			return file != null ? file.exists() : false;
		}
		return false;
	}
}
