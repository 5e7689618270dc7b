package com.renbemex.uniplatform;

import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Metric recorder cached per appId, stored in that app's own DataSources/metrics.dat. Each record
 * is the elapsed milliseconds since startTime, a tab, then the metric text. Both stored and
 * exported text are startTime on the first line, followed by one record per line.
 */
public class MetricCollector {
	private static final String COMPONENT_SEPARATOR = "\t";
	private static final String METRIC_SEPARATOR = "\n";
	private static final String STORAGEFILE = "DataSources/metrics.dat";
	private static IFileSystemService fileSystemService;
	private static Hashtable insts = null;
	private String appId;
	private IMetricListener metricListener;
	private int eventIndex = 0;
	private Vector events = new Vector();
	private long startTime = 0;

	/**
	 * Loads stored metrics on creation, so setFileSystemService must be called before the first
	 * getInstance.
	 */
	private MetricCollector(String appId_) {
		appId = appId_;
		loadState();
	}

	private synchronized void addMetric(String metric) {
		Date date = new Date();
		long time = date.getTime();

		// While a listener is set, nothing is stored and startTime is left unchanged.
		if (metricListener != null) {
			// report the metric
			metricListener.report(date, metric);
			return;
		}

		// The base time is taken from the first metric recorded on an empty list. For example,
		// with startTime 1000, a page view at 1500 is stored as "500\tp-3".
		if (startTime == 0 && events.size() == 0) {
			startTime = time;
		}

		// Calculate how much time passed since start of metric
		time -= startTime;

		// Why building a string here? a data struct that is flattened would be
		// better
		StringBuffer metricRec = new StringBuffer(Long.toString(time)).append(
				COMPONENT_SEPARATOR).append(metric);

		// Append to list to be saved to permanent storage
		events.addElement(metricRec.toString());
	}

	public static synchronized MetricCollector getInstance(String appId) {
		if (insts == null) {
			insts = new Hashtable();
		}
		MetricCollector inst = (MetricCollector) insts.get(appId);
		if (inst == null) {
			inst = new MetricCollector(appId);
			insts.put(appId, inst);
		}
		return inst;
	}

	public static void setFileSystemService(
			IFileSystemService fileSystemService_) {
		fileSystemService = fileSystemService_;
	}

	/**
	 * Marks the current count as exported. resetEvents later drops only those records and keeps
	 * any added in between. For example, if 5 are exported and 2 more arrive, a reset keeps the 2.
	 */
	public synchronized String getMetrics() {
		eventIndex = events.size();
		StringBuffer metrics = new StringBuffer(Long.toString(startTime))
				.append(METRIC_SEPARATOR);
		for (int i = 0, size = events.size(); i < size; i++) {
			metrics.append(events.elementAt(i)).append(METRIC_SEPARATOR);
		}
		return metrics.toString();
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Replaces the events in memory with the stored ones, so loading again does not repeat them. A
	 * missing file leaves the state unchanged. A non-numeric first line sets startTime to 0 and is
	 * not kept as an event.
	 */
	public void loadState() {
		// load the state from storage in free buffer, a flat data structure
		byte[] fileRcds = fileSystemService.getFileBytes(STORAGEFILE, appId);
		if (fileRcds != null) {
			events.removeAllElements();
			String str = new String(fileRcds);
			StringTokenizer tokenizer = new StringTokenizer(str, METRIC_SEPARATOR);
			if (tokenizer.hasMoreTokens()) {
				// Start time is first
				try {
					startTime = Long.parseLong(tokenizer.nextToken());
				} catch (Exception e) {
					startTime = 0;
				}
			}
			// Now the metrics
			while (tokenizer.hasMoreTokens()) {
				events.addElement(tokenizer.nextToken());
			}
		}
	}

	public void recordAdClick(String pagenum, String adNum) {
		// Produces "p-<page>-a-<ad>".
		addMetric(new StringBuffer("p-").append(pagenum).append("-a-").append(
				adNum).toString());
	}

	public void recordAdView(String adNum) {
		addMetric(new StringBuffer("a-").append(adNum).toString());
	}

	/**
	 * Arguments are appended with no separator. For example, command "go" with args "a" and "b" on
	 * page 2 gives "p-2-c-goab".
	 */
	public void recordExecCmd(String pagenum, String cmdName, Vector cmdArgs) {
		StringBuffer metric = new StringBuffer("p-").append(pagenum).append(
				"-c-").append(cmdName);
		if (cmdArgs != null) {
			for (int i = 0; i < cmdArgs.size(); i++) {
				metric.append(cmdArgs.elementAt(i).toString());
			}
		}
		addMetric(metric.toString());
	}

	public void recordPageView(String pagenum) {
		addMetric(new StringBuffer("p-").append(pagenum).toString());
	}

	/**
	 * Register interest in metrics. While a listener is registered, metrics
	 * are reported to it instead of being recorded.
	 * @param metricListener
	 */
	public void registerListener(IMetricListener metricListener) {
		this.metricListener = metricListener;
	}
	
	/**
	 * When nothing arrived since getMetrics, startTime is cleared so the next metric starts a new
	 * base. Otherwise startTime is kept so the offsets of the retained records stay valid.
	 */
	public synchronized void resetEvents() {
		int num = events.size();
		if (eventIndex == num) {
			events.removeAllElements();
			startTime = 0;
		} else {
			Vector newEvents = new Vector();
			for (int i = eventIndex; i < num; i++) {
				newEvents.addElement(events.elementAt(i));
			}
			events.removeAllElements(); // maybe free up memory sooner
			events = newEvents;
		}
		eventIndex = 0;

	}

	/**
	 * Writes the same format as getMetrics but does not change eventIndex.
	 */
	public synchronized void saveState() {
		StringBuffer metrics = new StringBuffer(Long.toString(startTime))
				.append(METRIC_SEPARATOR);

		for (int i = 0, size = events.size(); i < size; i++) {
			metrics.append(events.elementAt(i)).append(METRIC_SEPARATOR);
		}

		// save to storage
		fileSystemService.saveFile(STORAGEFILE, metrics.toString().getBytes(), appId);
	}
}
