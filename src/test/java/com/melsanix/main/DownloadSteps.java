package com.melsanix.main;

import static com.melsanix.main.AppHost.app;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melsanix.main.downloadmgr.DownloadManage;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.pojo.App;
import com.melsanix.main.service.BKService;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.MoreActivity;
import com.melsanix.main.util.Constants;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Steps the download and update tests share: the More tab, list rows, installed packages and a gate on the download threads. */
class DownloadSteps {
	/** The application of the running test (each test has a new one). */
	/**
	 * DownloadManage's worker pool, replaced by one that runs a task only when given a permit, so that a test can hold a
	 * download between its length request and its two ranges. It starts with no permits; open() lets all run, and
	 * shutdownNow() drops what waits, as if the process died.
	 */
	static class Gate extends ThreadPoolExecutor implements AutoCloseable {
		private final Semaphore permits = new Semaphore(0);
		private final Object old;

		Gate() throws Exception {
			super(5, 5, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			old = pool().get(null);
			pool().set(null, this);
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			try {
				if (!((Future<?>) r).isCancelled()) {
					permits.acquire();
				}
			} catch (InterruptedException e) {
				((Future<?>) r).cancel(false);
			}
		}

		void let(int n) {
			permits.release(n);
		}

		void open() {
			permits.release(10000);
		}

		@Override
		public void close() throws Exception {
			open();
			pool().set(null, old);
		}

		private static Field pool() throws Exception {
			Field f = DownloadManage.class.getDeclaredField("executorService");
			f.setAccessible(true);
			return f;
		}
	}

	/** Binds the download service as the app's screens do. */
	static TJServiceInterface service(AppHost host) {
		final TJServiceInterface[] bound = new TJServiceInterface[1];
		app().bindService(new Intent(app(), BKService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = (TJServiceInterface) binder;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		host.until(() -> bound[0] != null, 5000);
		return bound[0];
	}

	/** A catalogue app as the lists give it (the stand-in serves /apk/<aid>.apk). */
	static App catalogue(int aid, String name, String pkg) {
		App a = new App();
		a.setAid(aid);
		a.setRn(name);
		a.setApkp(pkg);
		a.setRtype(1);
		a.setRurl(AppHost.marketRoot() + "/apk/" + aid + ".apk?aid=" + aid);
		return a;
	}

	/**
	 * Starts the app as on a second run (guide seen) and waits for the home tab. Tests leave that tab before they end:
	 * while it is resumed its ad carousel's Timer turns the Gallery every 5 s, on into later tests, and a Gallery fling
	 * reposts itself without end when Robolectric idles the looper. Files left in Constants.PATH_APK (fixed by the
	 * JVM's first test) by earlier tests are deleted.
	 */
	static AppHost home() {
		AppHost host = AppHost.home();
		File[] left = new File(Constants.PATH_APK).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
		return host;
	}

	static MoreActivity more(AppHost host) {
		host.waitFor(HomeActivity.class, 5000).findViewById(R.id.moretab).performClick();
		return host.waitFor(MoreActivity.class, 5000);
	}

	/** The row of a list showing this title, as the list draws it. */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getChildAt(i) != null ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
			if (find(v, title) != null) {
				return v;
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String str(int id) {
		return app().getString(id);
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static File apk(String name) {
		return new File(Constants.PATH_APK, name + ".apk");
	}

	static File tmp(String name) {
		return new File(Constants.PATH_APK, name + ".apk.ho");
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/** The whole APK as the stand-in serves it. */
	static byte[] served(String path) throws Exception {
		try (InputStream in = new URL(AppHost.marketRoot() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The installer intent the app handed to Android for this file, or null. */
	static Intent installer(AppHost host, File apk) {
		for (Intent i : host.external) {
			if (Intent.ACTION_VIEW.equals(i.getAction()) && Uri.fromFile(apk).equals(i.getData())
					&& "application/vnd.android.package-archive".equals(i.getType())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Installs a package and tells the app's manifest receiver, as Android does after the installer (Robolectric drops
	 * the receiver's "package" data scheme from its manifest filter, so it would not deliver the broadcast itself).
	 */
	static void installed(String pkg, int version) throws Exception {
		install(pkg, version);
		new MarketReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** Puts a package with a launcher activity on the device. */
	static void install(String pkg, int version) throws Exception {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = version;
		p.versionName = version + ".0";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		shadowOf(app().getPackageManager()).installPackage(p);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, f);
	}
}
