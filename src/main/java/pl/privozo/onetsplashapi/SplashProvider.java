/*
 * Downloads a splash image described by a JSON response and serves it back as a Bitmap or Splash.
 * update starts a thread that builds a URL from dv and fetches the JSON. It compares "ver" with
 * the version stored in SplashPreferences and saves the image under SPLASH_FILE through FileUtils,
 * along with its duration and background. Any parsed result other than a fresh download or an
 * unchanged positive version deletes the stored file, so getSplash then returns null. The static
 * json helpers read typed values without throwing.
 */
package pl.privozo.onetsplashapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import pl.privozo.onetsplashapi.model.Splash;
import pl.privozo.onetsplashapi.utils.FileUtils;
import pl.privozo.onetsplashapi.utils.SplashPreferences;

public class SplashProvider {
	/**
	 * Name of the image inside the app's external files directory, written by updateInBackground
	 * and read by getSplashBitmap.
	 */
	public static final String SPLASH_FILE = "Splash.jpg";

	private final Context context;
	private final SplashPreferences splashPreferences;
	/**
	 * Path segment of the request URL; while it is null, updates do nothing.
	 */
	private String dv = null;
	/**
	 * Set as soon as a fetch is attempted for the current dv, even one that fails, so later update
	 * calls skip the network until setDV clears it.
	 */
	private boolean updated = false;

	public SplashProvider(Context context) {
		this.splashPreferences = new SplashPreferences(context);
		this.context = context;
	}

	public void setDV(String dv) {
		this.dv = dv;
		updated = false;
	}

	public void update() {
		// Each call starts a new thread; the synchronized method below lets only one of them work
		// at a time.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				updateInBackground();
			}
		});
		thread.start();
	}

	/**
	 * A second thread started meanwhile waits on the lock, then sees updated already true and
	 * returns.
	 */
	protected synchronized void updateInBackground() {
		if (dv == null || context == null || updated) {
			return;
		}
		updated = true;
		// Calling url
		final String requestUrl = System.getProperty("pogoda.server", "http://ads.example") + "/_s/csr-005/" + dv + "/exclusive:SPLASH/slots=top/csr.json";
		debug("calling url: " + requestUrl);
		final String response = fetch(requestUrl);
		// A failed request returns here and keeps the stored file, unlike the parse failures
		// below.
		if (response == null) {
			return;
		}
		debug("response: " + response);
		boolean success = false;
		try {
			final int lastVersion = splashPreferences.getVersion();
			// A missing "top" gives null, and the helpers then yield null or 0 rather than
			// throwing.
			final JSONObject object = jsonObject(new JSONObject(response), "top");
			// A "ver" that is not an Integer, such as the string "3", reads as 0.
			final int version = jsonInt(object, "ver");
			final String url = jsonString(object, "image");
			final String background = jsonString(object, "bg");
			// Float.parseFloat throws on a missing or non-numeric "time"; the catch then leaves
			// success false, so the file is removed.
			final float time = Float.parseFloat(jsonString(object, "time"));
			debug("time:" + time);
			debug("background:" + background);
			debug("version: " + version + ", last_version: " + lastVersion);
			if (url != null && url.length() > 0) {
				// Example: stored 0 (the default) and ver 3 downloads; stored 3 and ver 3 keeps
				// the file; ver 2 against stored 3, or ver 0 against stored 0, ends with success
				// false.
				if (version > lastVersion) {
					// Downloading splash file
					debug("downloading splash");
					if (FileUtils.saveFromUrl(context, url, SPLASH_FILE)) {
						// A failed download leaves the old version stored, so the same ver is
						// downloaded again next time.
						splashPreferences.setVersion(version);
						splashPreferences.setSplashDuration(time);
						splashPreferences.setBackground(background);
						success = true;
						debug("splash downloaded");
					} else {
						debug("could not download splash");
					}
				} else if (version > 0 && version == lastVersion) {
					success = true;
					debug("not downloading splash");
				}
			} else {
				debug("not downloading splash: url is empty");
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!success) {
			debug("removing previously downloaded splash file");
			FileUtils.removeFile(context, SPLASH_FILE);
		}
	}

	/**
	 * Returns the body with every line ending in "\n", or null on an error or a non-200 status
	 * without Location. Otherwise it recurses on the last Location header, and each level shuts
	 * down its own client after the inner call returns.
	 */
	private String fetch(String url) {
		final HttpClient client = new DefaultHttpClient();
		final HttpGet get = new HttpGet(url);
		try {
			final HttpResponse response = client.execute(get);
			if (response != null) {
				final int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						final InputStream in = entity.getContent();
						final BufferedReader br = new BufferedReader(new InputStreamReader(in), 8192);
						String strLine = null;
						StringBuilder sb = new StringBuilder();
						try {
							while ((strLine = br.readLine()) != null) {
								sb.append(strLine + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return sb.toString();
					}
				} else {
					debug("response status code: " + code + ", url: " + url);
					final Header[] headers = response.getHeaders("Location");
					if (headers != null && headers.length != 0) {
						return fetch(headers[headers.length - 1].getValue());
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Passing null disables the asset fallback, so this is null whenever no downloaded file
	 * decodes.
	 */
	public Splash getSplash() {
		final Bitmap image = getSplashBitmap(null);
		return image == null ? null : new Splash(image, splashPreferences.getSplashDuration(), splashPreferences.getBackground());
	}

	/**
	 * Falls back to the named asset only when the downloaded file yields null; running out of
	 * memory while decoding returns null.
	 */
	public Bitmap getSplashBitmap(String defaultImageName) {
		Bitmap bitmap = null;
		if (context != null) {
			try {
				bitmap = FileUtils.readBitmapFromSD(context, SPLASH_FILE);
				if (bitmap == null && defaultImageName != null) {
					InputStream in = null;
					try {
						in = context.getAssets().open(defaultImageName);
						bitmap = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private static void debug(String msg) {
		Log.d("onetsplashapi", msg);
	}

	/**
	 * Gives a value only when root is a JSONObject holding key; the typed helpers map every other
	 * case to null or 0.
	 */
	private static Object object(Object root, String key) {
		if (key != null && root != null && root instanceof JSONObject) {
			try {
				if (((JSONObject) root).has(key)) {
					return ((JSONObject) root).get(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONObject jsonObject(Object root, String key) {
		final Object o = object(root, key);
		return o == null || !(o instanceof JSONObject) ? null : (JSONObject) o;
	}

	public static String jsonString(Object root, String key) {
		final Object o = object(root, key);
		return o == null || !(o instanceof String) ? null : (String) o;
	}

	public static int jsonInt(Object root, String key) {
		final Object o = object(root, key);
		return o == null || !(o instanceof Integer) ? 0 : (Integer) o;
	}

	public static float jsonFloat(Object root, String key) {
		final Object o = object(root, key);
		// Any Number is accepted, so 1.5 and 2 both convert, while the string "1.5" yields 0.
		return o == null || !(o instanceof Number) ? 0 : ((Number) o).floatValue();
	}
}
