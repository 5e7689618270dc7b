/*
 * Base for Robolectric tests that start the app from scratch every time. Before each test it
 * resets the engine's static singletons and caches by reflection, then builds a file system
 * service over the app's files directory. launch starts MainActivity and waits for any update
 * check it triggers to settle, so subclasses begin with a quiet engine. waitFor and setStatic are
 * shared helpers.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.container.AppsMgr;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.services.UpdateService;
import com.renbemex.uniplatform.update.UpdateTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as Android does, through MainActivity, with the engine's static state as a
 * new process has it.
 */
public abstract class EngineTestSupport {

	protected static final String APP_ID = "demo";
	/**
	 * The key under which UpdateService holds the update task that launch watches.
	 */
	protected static final String UPDATE_URL = "http://localhost:8765/update/demo";

	protected AndroidFileSystemService files;

	@Before
	public void newProcess() throws Exception {
		// Static state would otherwise carry over from one test to the next in the same JVM.
		setStatic(AppsMgr.class, "instance", null);
		setStatic(MetricCollector.class, "insts", null);
		Constructor pvc = PageVariableCollection.class.getDeclaredConstructor();
		pvc.setAccessible(true);
		// A new instance is put in through the private constructor rather than null.
		setStatic(PageVariableCollection.class, "instance", pvc.newInstance());
		Field tasks = UpdateService.class.getDeclaredField("updateTasks");
		tasks.setAccessible(true);
		((Hashtable) tasks.get(UpdateService.INSTANCE)).clear();
		files = new AndroidFileSystemService(RuntimeEnvironment.getApplication().getFilesDir());
	}

	/**
	 * Starts the activity, then waits for the update check that the launch runs 100 ms in, when one
	 * is due.
	 */
	protected MainActivity launch() throws Exception {
		// The task present before launch; a different object afterwards means the launch started a
		// new check.
		UpdateTask before = UpdateService.INSTANCE.getUpdateTask(UPDATE_URL);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 1000;
		UpdateTask task = before;
		// Polls every 50 ms for up to one second; if no new task appears, task stays the old one
		// and waitFor waits on that, or returns at once when it is null.
		while (task == before && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			task = UpdateService.INSTANCE.getUpdateTask(UPDATE_URL);
		}
		waitFor(task);
		return activity;
	}

	protected static void waitFor(UpdateTask task) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// A task counts as settled once it has a non-empty status and is not running; after 20
		// seconds the wait gives up without failing.
		while (task != null && (task.getStatus().length() == 0 || task.isUpdateRunning())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	protected static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because the field is static.
		field.set(null, value);
	}
}
