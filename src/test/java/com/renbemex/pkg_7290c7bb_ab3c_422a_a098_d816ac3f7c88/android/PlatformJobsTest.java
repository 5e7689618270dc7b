/*
 * Drives the Android application core through one or more launches under Robolectric and checks
 * what each platform job leaves behind: the config, the ad schemes, metrics, contained apps, the
 * password and persistent storage. Tests that relaunch call newProcess() first and then check what
 * the next launch reads back from files written before it. The two helpers turn an ad scheme or a
 * metric collector into a space-separated string, so that one assertEquals can compare a whole
 * sequence.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renbemex.uniplatform.IMetricListener;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.ads.AdSchemeFactory;
import com.renbemex.uniplatform.ads.IAdScheme;
import com.renbemex.uniplatform.config.PwdManager;
import com.renbemex.uniplatform.container.AppsMgr;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.services.RemoteData;
import com.renbemex.uniplatform.utils.PropertyStorage;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest extends EngineTestSupport {

	/**
	 * Each getCurrentAd() call both advances the scheme and records an "a-<id>" metric, so this
	 * helper changes state: on a fresh three-ad scheme, adIds(scheme, 2) gives "ad1 ad2" and
	 * leaves the next call at ad3.
	 */
	private String adIds(IAdScheme scheme, int count) {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < count; i++) {
			ids.append(scheme.getCurrentAd().getId()).append(' ');
		}
		return ids.toString().trim();
	}

	/** The metric records, without the start time line and the offsets. */
	private String records(MetricCollector collector) {
		String[] lines = collector.getMetrics().split("\n");
		StringBuffer records = new StringBuffer();
		// Starting at 1 skips the start-time line, and the substring after the first tab drops the
		// offset, so "1234\ta-ad1" becomes "a-ad1"; a collector with no records gives "".
		for (int i = 1; i < lines.length; i++) {
			records.append(lines[i].substring(lines[i].indexOf('\t') + 1)).append(' ');
		}
		return records.toString().trim();
	}

	@Test
	public void launchSetsUpConfigAdsMetricsUpdatesAndApps() throws Exception {
		AndroidApplicationCore core = launch().getCore();
		assertEquals(APP_ID, core.getAppConfigData().getAppID());
		// One day in milliseconds, 86,400,000, the interval set by the bundled config.
		assertEquals(24 * 3600 * 1000L, core.getAppConfigData().getUpdateInterval());
		assertEquals("ad1", AdSchemeFactory.getInstance().getCurrentScheme(APP_ID).getCurrentAd().getId());
		assertNotNull("first update check ran", files.getFileBytes("DataSources/updateLog.xml", APP_ID));
		assertEquals(0, AppsMgr.getInstance().getApps().size());
	}

	@Test
	public void passwordIsRequiredOnlyWhenSetAndNotStored() throws Exception {
		AndroidApplicationCore core = launch().getCore();
		// A password is required only while the config sets one and PWD_FILE does not hold that
		// same value: "other" stored keeps it required, and "secret" stored clears it.
		assertFalse(core.isPasswordRequired());
		core.getAppConfigData().setPwd("secret");
		assertTrue(core.isPasswordRequired());
		files.saveFileImmediate(PwdManager.PWD_FILE, "other".getBytes(), APP_ID);
		assertTrue(core.isPasswordRequired());
		files.saveFileImmediate(PwdManager.PWD_FILE, "secret".getBytes(), APP_ID);
		assertFalse(core.isPasswordRequired());
	}

	@Test
	public void exitSavesStateThatTheNextLaunchRestores() throws Exception {
		MainActivity activity = launch();
		IAdScheme scheme = AdSchemeFactory.getInstance().getCurrentScheme(APP_ID);
		assertEquals("ad1 ad2", adIds(scheme, 2));
		PageVariableCollection.getInstance().getValue("news.xml").setViewed(true);
		activity.getCore().exit();
		assertTrue(activity.isFinishing());

		newProcess();
		launch();
		// The relaunch restores the first run's two ad records, and the scheme resumes at ad3 and
		// then wraps to ad1, since the set holds three ads.
		assertEquals("a-ad1 a-ad2", records(MetricCollector.getInstance(APP_ID)));
		assertEquals("ad3 ad1", adIds(AdSchemeFactory.getInstance().getCurrentScheme(APP_ID), 2));
		assertTrue(PageVariableCollection.getInstance().getValue("news.xml").isViewed());
		// Metrics are kept per app id, so the "shop" collector holds none of APP_ID's records.
		assertEquals("", records(MetricCollector.getInstance("shop")));

		// the saved index is past the next launch's smaller ad set
		files.saveFileImmediate("DataSources/adSet.xml", "<adSet><ad id='ad1'/></adSet>".getBytes(), APP_ID);
		newProcess();
		launch();
		// With one ad left, the restored index is out of range and the scheme starts over at ad1.
		assertEquals("ad1 ad1", adIds(AdSchemeFactory.getInstance().getCurrentScheme(APP_ID), 2));
	}

	@Test
	public void sequenceSchemeWalksRecordsAndResets() throws Exception {
		launch();
		IAdScheme scheme = AdSchemeFactory.getInstance().getCurrentScheme(APP_ID);
		assertEquals("ad1 ad2 ad3 ad1", adIds(scheme, 4));
		scheme.reset();
		assertEquals("ad1", adIds(scheme, 1));
		// The four reads, plus the one after reset(), give five records.
		assertEquals("a-ad1 a-ad2 a-ad3 a-ad1 a-ad1", records(MetricCollector.getInstance(APP_ID)));

		String config = new String(files.getFileBytes("DataSources/appConfig.xml"));
		// Switching the scheme type from "SEQ" to "RND" makes the factory give no scheme for the
		// app after the relaunch.
		files.saveFileImmediate("DataSources/appConfig.xml", config.replace("SEQ", "RND").getBytes(), APP_ID);
		newProcess();
		launch();
		assertEquals(null, AdSchemeFactory.getInstance().getCurrentScheme(APP_ID));
	}

	@Test
	public void metricsAreRecordedExportedResetOrReported() throws Exception {
		launch();
		MetricCollector metrics = MetricCollector.getInstance(APP_ID);
		metrics.recordPageView("3");
		metrics.recordAdClick("3", "ad2");
		metrics.recordExecCmd("3", "go", new Vector(Arrays.asList("a", "b")));
		// A click is recorded as "p-<page>-a-<ad>" and a command as "p-<page>-c-<command><args>"
		// with the arguments run together ("go" with a, b gives "p-3-c-goab"); the export puts
		// each record after a numeric offset and a tab.
		String exported = metrics.getMetrics();
		assertTrue(exported, exported.matches(metrics.getStartTime()
				+ "\n\\d+\tp-3\n\\d+\tp-3-a-ad2\n\\d+\tp-3-c-goab\n"));
		metrics.recordPageView("4");
		metrics.resetEvents();
		assertEquals("p-4", records(metrics));

		final Vector reported = new Vector();
		metrics.registerListener(new IMetricListener() {
			public void report(Date date, String metric) {
				reported.addElement(metric);
			}
		});
		// With a listener registered, a new record goes to the listener only, and the stored
		// records stay "p-4".
		metrics.recordPageView("5");
		assertEquals(Arrays.asList("p-5"), reported);
		assertEquals("p-4", records(metrics));
	}

	@Test
	public void containedAppsAreSavedFoundRemovedAndReadBack() throws Exception {
		launch();
		AppsMgr apps = AppsMgr.getInstance();
		apps.addApp("news", "u-news");
		apps.addApp("shop", "u-shop");
		for (int i = 0; i < 2; i++) {
			apps.getAppDescAtIndex(i).setDownloadUrl("http://localhost:8765/update/" + i);
			apps.getAppDescAtIndex(i).setUpdating(false);
		}
		// "late" has a null uuid and none of the settings above, and the relaunch finds only the
		// two other apps.
		apps.addApp("late", null);
		apps.serialize();
		// findApp matches names regardless of case and gives -1 when no app matches.
		assertEquals(1, apps.findApp("SHOP"));
		assertEquals(-1, apps.findApp("none"));

		newProcess();
		launch();
		apps = AppsMgr.getInstance();
		assertEquals(2, apps.getApps().size());
		assertEquals("http://localhost:8765/update/1", apps.getAppDescAtIndex(1).getDownloadUrl());
		// removeApp takes a uuid and is true only when an app was removed; the relaunch shows that
		// the removal was saved, which leaves shop at index 0.
		assertTrue(apps.removeApp("u-news"));
		assertFalse(apps.removeApp("u-news"));

		newProcess();
		launch();
		assertEquals(0, AppsMgr.getInstance().findApp("shop"));
		assertEquals(1, AppsMgr.getInstance().getApps().size());
	}

	@Test
	public void storageKeepsEachAppApartAndRefusesNothingToStore() throws Exception {
		AndroidApplicationCore core = launch().getCore();
		PropertyStorage news = new PropertyStorage("DataSources/p.dat", "news");
		news.setValue("k", "news value");
		news.serialize();
		PropertyStorage shop = new PropertyStorage("DataSources/p.dat", "shop");
		shop.setValue("k", "shop value");
		shop.serialize();
		news = new PropertyStorage("DataSources/p.dat", "news");
		news.deserialize();
		// Both storages share one file name, yet news still reads its own value after shop saved,
		// so each app's values are kept apart.
		assertEquals("news value", news.getValue("k"));

		AndroidStorageStrategy storage = (AndroidStorageStrategy) core.getFileSystemService()
				.getPersistentStorage();
		assertTrue(storage.store("Forms/a.xml", "A".getBytes(), APP_ID));
		assertFalse(storage.store(" ", "B".getBytes(), APP_ID));
		// Blank names and empty data are refused with false, and nothing is stored for them.
		assertFalse(storage.store("Forms/b.xml", new byte[0], APP_ID));
		assertEquals(null, storage.get("Forms/b.xml", APP_ID));

		UpdateData a = new UpdateData();
		a.setFile("Forms/a.xml");
		a.setRemoteData(new RemoteData());
		a.getRemoteData().setData("A2".getBytes());
		UpdateData missing = new UpdateData();
		missing.setFile("Forms/c.xml");
		// Batch store is all or nothing: the entry without remote data fails the call and keeps
		// a's new bytes from being written, so a still reads "A".
		assertFalse(storage.store(new UpdateData[] { a, missing }, APP_ID));
		assertEquals("A", new String(storage.get("Forms/a.xml", APP_ID)));
		assertTrue(storage.store(new UpdateData[] { a }, APP_ID));
		assertEquals("A2", new String(core.getFileSystemService().getFileBytes("Forms/a.xml")));
	}
}
