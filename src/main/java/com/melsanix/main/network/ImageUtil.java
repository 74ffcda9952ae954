package com.melsanix.main.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.melsanix.main.util.Constants;
import com.melsanix.main.util.MD5Util;
import com.melsanix.main.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 图片缓存. One store keyed by URL holds app icons, screenshots, prizes and the loading background:
 * a memory cache in front of files named by the MD5 of the URL. The *FromLocal methods and
 * myGetScreenShotIcon only read the store, as they run on the UI thread. The other getters
 * download over HTTP, store the image and return it; they block, so callers run them on a worker
 * thread. init is optional: before it there is no network check, and without a writable SD card
 * the images then stay in memory only.
 */
public class ImageUtil {

	private static Context mContext;

	// 内存缓存, an eighth of the heap, counted in bytes
	private static final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Drawable getAppIconFromLocal(String url) {
		return getLocal(url);
	}

	public static Drawable getPrizeIconFromLocal(String url) {
		return getLocal(url);
	}

	public static Drawable myGetScreenShotIcon(String url) {
		return getLocal(url);
	}

	/**
	 * showFlag is the "show icons" setting: 0 is off and gives null, 1 or -1 (unset) is on.
	 */
	public static Drawable getAppIcon(String url, int showFlag) {
		return showFlag == 0 ? null : get(url);
	}

	public static Drawable getPrizeIcon(String url, int showFlag) {
		return showFlag == 0 ? null : get(url);
	}

	public static Drawable getScreenShotIcon(String url) {
		return get(url);
	}

	/**
	 * 启动页背景. localOnly reads the stored copy (UI thread, at start); false downloads it again
	 * and stores it for the next start. b3 is always false and not used.
	 */
	public static Drawable getBgImage(String url, boolean localOnly, boolean b3) {
		return localOnly ? getLocal(url) : download(url);
	}

	/** A BitmapDrawable gives its own bitmap; other drawables are drawn at their intrinsic size. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return drawableToBitmap(drawable, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 先取缓存, 没有再下载 */
	private static Drawable get(String url) {
		Drawable d = getLocal(url);
		return d != null ? d : download(url);
	}

	private static Drawable getLocal(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bm = memCache.get(url);
		if (bm == null) {
			File f = getFile(url);
			if (f == null || !f.exists()) {
				return null;
			}
			try {
				byte[] data = FileUtils.readFileToByteArray(f);
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm == null) {
				return null;
			}
			memCache.put(url, bm);
		}
		return toDrawable(bm);
	}

	/** Only data that decodes to an image is kept. */
	private static Drawable download(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		if (mContext != null && !Util.checkNet(mContext)) {
			return null;
		}
		byte[] data = fetch(url);
		if (data == null) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bm == null) {
			return null;
		}
		save(url, data);
		memCache.put(url, bm);
		return toDrawable(bm);
	}

	/** GET as in JSonParser.getContent: 30 s timeout, gzip accepted, 200 and 206 read alike */
	private static byte[] fetch(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return null;
			}
			in = Util.getStream(conn.getInputStream(), conn);
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Written to a temporary file first, then renamed, so a reader on the UI thread never sees a
	 * half-written image.
	 */
	private static void save(String url, byte[] data) {
		File f = getFile(url);
		if (f == null) {
			return;
		}
		try {
			File tmp = File.createTempFile(f.getName(), ".tmp", f.getParentFile());
			FileUtils.writeByteArrayToFile(tmp, data);
			if (!tmp.renameTo(f)) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存文件 <sd>/melsanix/image/<md5 of url>; the app's cache directory when there is no SD
	 * card or it cannot be written; null when neither is available.
	 */
	private static File getFile(String url) {
		File dir = new File(Constants.DELETE_APK, "image");
		if (!Constants.sdCardExist || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			if (mContext == null) {
				return null;
			}
			dir = new File(mContext.getCacheDir(), "image");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
		}
		return new File(dir, MD5Util.CreateMD5(url.getBytes()));
	}

	private static Drawable toDrawable(Bitmap bm) {
		return new BitmapDrawable(mContext != null ? mContext.getResources()
				: Resources.getSystem(), bm);
	}
}
