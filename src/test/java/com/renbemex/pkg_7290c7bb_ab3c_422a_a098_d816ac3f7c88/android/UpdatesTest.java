/*
 * Runs the engine against a local HTTP server process, started before each test on port 8765 and
 * stopped after it, that lists and serves whatever serve() writes under a temporary directory.
 * Tests launch the app or start updates through UpdateService.INSTANCE, wait for the UpdateTask,
 * and then check the stored files, the update log, the metrics the server received and the
 * contained apps. Because the server answers from the directory at request time, a test can change
 * or delete served files between updates or even during one.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.ads.AdSchemeFactory;
import com.renbemex.uniplatform.container.AppDesc;
import com.renbemex.uniplatform.container.AppsMgr;
import com.renbemex.uniplatform.specs.BigScrollSpecs;
import com.renbemex.uniplatform.specs.RowData;
import com.renbemex.uniplatform.update.IUpdateEventListener;
import com.renbemex.uniplatform.update.UpdateTask;
import com.renbemex.uniplatform.utils.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Updates from the stand-in update server, started on the port that the shipped files name.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends EngineTestSupport {

	/**
	 * The server lists dir/<app> at /update/<app> and serves its files at /file/<app>.
	 */
	private File dir;
	private Process server;

	@Before
	public void startServer() throws Exception {
		dir = Files.createTempDirectory("updates").toFile();
		// Runs UpdateServer.java through the java launcher with the port and the directory;
		// because stderr is merged into stdout, a failed start shows its error in the line
		// asserted below.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/UpdateServer.java", "8765", dir.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, so no request is sent before it listens.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line.startsWith("UpdateServer listening"));
	}

	@After
	public void stopServer() throws Exception {
		// Waiting for the process to end frees the port before the next test starts its server.
		server.destroy();
		server.waitFor();
	}

	private void serve(String app, String file, byte[] data) throws Exception {
		File target = new File(dir, app + "/" + file);
		target.getParentFile().mkdirs();
		// The server lists each file's modification time as its version, so rewriting a file
		// offers it as a newer version.
		Files.write(target.toPath(), data);
	}

	private String read(String file, String app) {
		byte[] bytes = files.getFileBytes(file, app);
		return bytes == null ? null : new String(bytes);
	}

	private UpdateTask update(Vector events) throws Exception {
		UpdateTask task = UpdateService().attemptUpdate(UPDATE_URL, APP_ID);
		// The listener is added after attemptUpdate has started the task, so events sent before
		// that are missed; each event is kept as "<eventType> <message>".
		task.addUpdateEventListener(new IUpdateEventListener() {
			public void onUpdateEvent(String message, int progress, String appId, int eventType) {
				events.addElement(eventType + " " + message);
			}
		});
		waitFor(task);
		return task;
	}

	private static com.renbemex.uniplatform.services.UpdateService UpdateService() {
		return com.renbemex.uniplatform.services.UpdateService.INSTANCE;
	}

	@Test
	public void launchDownloadsAndStoresTheAppsFilesOnce() throws Exception {
		String config = new String(getClass().getClassLoader()
				.getResourceAsStream("DataSources/appConfig.xml").readAllBytes()).replace("1d", "2d");
		serve(APP_ID, "DataSources/appConfig.xml", config.getBytes());
		serve(APP_ID, "Forms/home.xml", "<ListView/>".getBytes());
		launch();

		assertEquals("<ListView/>", read("Forms/home.xml", APP_ID));
		String log = read("DataSources/updateLog.xml", APP_ID);
		// The log keeps the update time and each stored file name, in the server's sorted name
		// order.
		assertTrue(log, log.matches(".*<updateTime>\\d+</updateTime><fn>DataSources/appConfig.xml</fn><fn>Forms/home.xml</fn>.*"));

		UpdateTask first = UpdateService().getUpdateTask(UPDATE_URL);
		// Right after an update the interval has not passed, so nothing starts and the service
		// keeps the same task for the URL.
		assertFalse(UpdateService().attemptUpdateIfNeeded(APP_ID).isUpdateRunning());
		assertSame(first, UpdateService().getUpdateTask(UPDATE_URL));

		newProcess();
		assertEquals(2 * 24 * 3600 * 1000L, launch().getCore().getAppConfigData().getUpdateInterval());
	}

	@Test
	public void sqlFilesBecomeTheCurrentDatabase() throws Exception {
		File db = File.createTempFile("list", ".db");
		db.delete();
		AndroidSQLLiteService sql = new AndroidSQLLiteService(RuntimeEnvironment.getApplication());
		// Builds a SQLite database with one row and serves its bytes, so that launch downloads it
		// as Data/list.sql.
		sql.executeSQL(db.getPath(), "CREATE TABLE list (id TEXT, col_1 TEXT)");
		sql.executeSQL(db.getPath(), "INSERT INTO list VALUES ('1', 'Served')");
		serve(APP_ID, "Data/list.sql", Files.readAllBytes(db.toPath()));
		AndroidApplicationCore core = launch().getCore();

		core.getFileSystemService().saveFileImmediate("Forms/p.xml", ("<BSColView><arg name='id'/>"
				+ "<dataSource src='Data/list.sql' type='sql'/><cols id='$id'><elem text='Name' key='col-1'/></cols>"
				+ "<img id='x'/></BSColView>").getBytes());
		BigScrollSpecs specs = (BigScrollSpecs) core.getSpecsFactory().getSpecs(
				core.getFileSystemService().getFile("Forms/p.xml"), new Vector(Arrays.asList("1")), "Forms/p.xml");
		assertEquals("Served", ((RowData) specs.getRowData().firstElement()).getValue());

		// a revision that can't be persisted leaves the current database
		new File(dir, APP_ID + "/Data/list.sql").delete();
		// Now only a list.sql.gz whose bytes are not gzip is listed.
		serve(APP_ID, "Data/list.sql.gz", "not gzip".getBytes());
		update(new Vector());
		specs = (BigScrollSpecs) core.getSpecsFactory().getSpecs(
				core.getFileSystemService().getFile("Forms/p.xml"), new Vector(Arrays.asList("1")), "Forms/p.xml");
		assertEquals("Served", ((RowData) specs.getRowData().firstElement()).getValue());
	}

	@Test
	public void metricsArePostedOnceThenClearedOrDroppedWithoutAUrl() throws Exception {
		// Fixes the device id from which devId is derived below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev1");
		serve(APP_ID, "Forms/home.xml", "<ListView/>".getBytes());
		serve("shop", "Forms/home.xml", "<TextView/>".getBytes());
		MainActivity activity = launch();
		// Records one a-ad1 view, which exit() saves and the next launch must post.
		AdSchemeFactory.getInstance().getCurrentScheme(APP_ID).getCurrentAd();
		AppsMgr.getInstance().addApp("shop", "u-shop");
		AppsMgr.getInstance().getAppDescAtIndex(0).setDownloadUrl("http://localhost:8765/update/shop");
		AppsMgr.getInstance().serialize();
		activity.getCore().exit();
		newProcess();
		// the contained app's update, started at launch, posts the app's metrics; then the app's own
		AndroidApplicationCore core = launch().getCore();
		waitFor(UpdateService().getUpdateTask("http://localhost:8765/update/shop"));
		update(new Vector());

		String posted = new String(Files.readAllBytes(new File(dir, "metrics.log").toPath())).trim();
		// indexOf equals lastIndexOf only if "a-ad1" occurs at most once (both are -1 when it is
		// absent); the regex below proves that it occurs, so it was posted exactly once.
		assertEquals(posted, posted.indexOf("a-ad1"), posted.lastIndexOf("a-ad1"));
		// Each post is one URL-encoded line, so the line count is the number of posts.
		String[] lines = posted.split("\n");
		String post = URLDecoder.decode(posted, "UTF-8");
		assertTrue(post, post.contains("appId=demo"));
		assertTrue(post, post.matches("(?s).*metrics=\\d+\n\\d+\ta-ad1\n.*"));
		assertTrue(post, post.contains("base="));
		// devId is "android-" followed by the MD5 hex of the device id with fixed text appended.
		assertTrue(post, post.contains("devId=android-" + new MD5("dev1androidNaCl").asHex()));
		assertFalse(MetricCollector.getInstance(APP_ID).getMetrics().contains("a-ad1"));

		MetricCollector.getInstance(APP_ID).recordPageView("10");
		// With no report URL, the update posts nothing (the line count is unchanged), yet the
		// pending p-10 is still dropped.
		core.getAppConfigData().setMetricReportURL(null);
		update(new Vector());
		assertEquals(lines.length, new String(Files.readAllBytes(new File(dir, "metrics.log").toPath())).trim().split("\n").length);
		assertFalse(MetricCollector.getInstance(APP_ID).getMetrics().contains("p-10"));
	}

	@Test
	public void listenersHearEachStepAndFailuresKeepTheStoredFiles() throws Exception {
		serve(APP_ID, "Forms/home.xml", "<ListView/>".getBytes());
		launch();
		serve(APP_ID, "Forms/home.xml", "<TextView/>".getBytes());
		serve(APP_ID, "Forms/more.xml", "<UIView/>".getBytes());
		Vector events = new Vector();
		update(events);
		// Type 0 opens the search, type 2 counts the downloads (home.xml and more.xml make two),
		// type 1 ends a success, and type 3 also carries the search message.
		assertEquals("0 Searching for updates...", events.firstElement());
		assertTrue(events.toString(), events.contains("3 Searching for updates..."));
		assertTrue(events.toString(), events.contains("2 Downloading update 2 of 2..."));
		assertEquals("1 Finished updating.", events.lastElement());
		assertEquals("<TextView/>", read("Forms/home.xml", APP_ID));

		serve(APP_ID, "Forms/home.xml", "<UpdateView/>".getBytes());
		final File more = new File(dir, APP_ID + "/Forms/more.xml");
		events = new Vector();
		UpdateTask task = UpdateService().attemptUpdate(UPDATE_URL, APP_ID);
		final Vector failing = events;
		task.addUpdateEventListener(new IUpdateEventListener() {
			public void onUpdateEvent(String message, int progress, String appId, int eventType) {
				// Deleting more.xml on the FOUND event makes its download fail after the list was
				// read.
				if (eventType == FOUND) {
					more.delete();
				}
				failing.addElement(eventType + " " + message);
			}
		});
		waitFor(task);
		assertEquals("-1 Some of the updates failed, try again later.", events.lastElement());
		// home.xml was served as <UpdateView/> in this round but keeps <TextView/>, so a failed
		// update stores none of its files.
		assertEquals("<TextView/>", read("Forms/home.xml", APP_ID));

		// a description whose url names no app id updates the task's app
		serve("descr", "d.xml", "<update url='http://localhost:8765/file/demo?name='><elem src='Forms/more.xml'/></update>".getBytes());
		serve(APP_ID, "Forms/more.xml", "<DescrView/>".getBytes());
		// The description is fetched from the descr folder, but its file url has no encAppId, so
		// the files land under APP_ID, the task's app.
		task = UpdateService().attemptUpdate("http://localhost:8765/file/descr?name=d.xml", APP_ID);
		waitFor(task);
		assertEquals("Finished updating.", task.getStatus());
		assertEquals("<DescrView/>", read("Forms/more.xml", APP_ID));

		// refused at once, the task may end before a listener is added: its status tells
		stopServer();
		assertEquals("Can't connect to server to download updates. Please try again later.",
				update(new Vector()).getStatus());
		// The refused update leaves the stored files untouched.
		assertEquals("<TextView/>", read("Forms/home.xml", APP_ID));
	}

	@Test
	public void containedAppsAreUpdatedAtLaunchOrRemovedWhenTheirUpdateFails() throws Exception {
		serve("news", "Forms/home.xml", "<TextView/>".getBytes());
		launch();
		AppsMgr apps = AppsMgr.getInstance();
		apps.addApp("news", "u-news");
		apps.getAppDescAtIndex(0).setDownloadUrl("http://localhost:8765/update/news");
		apps.addApp("gone", "u-gone");
		// The server has no folder for "gone", so its listing answers 404.
		apps.getAppDescAtIndex(1).setDownloadUrl("http://localhost:8765/update/gone");
		apps.serialize();

		newProcess();
		launch();
		// Launch starts an update for each contained app, and both must finish before the checks.
		waitFor(UpdateService().getUpdateTask("http://localhost:8765/update/news"));
		waitFor(UpdateService().getUpdateTask("http://localhost:8765/update/gone"));
		assertEquals("<TextView/>", read("Forms/home.xml", "news"));

		newProcess();
		launch();
		apps = AppsMgr.getInstance();
		// The app whose update failed was removed, so only news is read back, no longer marked as
		// updating.
		assertEquals(1, apps.getApps().size());
		AppDesc news = apps.getAppDescAtIndex(0);
		assertEquals("news", news.getUuid());
		assertFalse(news.isUpdating());
	}
}
