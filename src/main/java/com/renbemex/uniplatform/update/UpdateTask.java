/*
 * Downloads and applies content updates for an application. run() first reports collected metrics,
 * then fetches an update index from mainUrl, parses it into UpdateData entries and hands them to
 * getListedUpdates. Each entry is downloaded either into staging on background threads or into
 * memory on the calling thread; staging allows at most three downloads at once, coordinated
 * through curDl and wait/notify on this object. verifyUpdates then checks that every entry arrived
 * and saveUpdates commits them, while run's finally block always records the listed files in the
 * update log. Every status, count or progress change is pushed to registered IUpdateEventListeners
 * through fireUpdateEvent.
 */
package com.renbemex.uniplatform.update;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.SQLDBManager;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.parsers.UpdateDataSourceParser;
import com.renbemex.uniplatform.parsers.UpdateLogParser;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataEventListener;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.IUpdateService;
import com.renbemex.uniplatform.services.RemoteData;
import com.renbemex.uniplatform.services.UpdateLog;
import com.renbemex.uniplatform.utils.MD5;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generic UpdateTask Class.
 */
public class UpdateTask implements Runnable, IRemoteDataEventListener {

    private static final ILog LOG = LogFactory.getLog("UpdateTask");
    /**
     * Upper bound on concurrent staging download threads, checked both in the dispatch loop and in
     * waitForReady.
     */
    private static final int MAX_DL_THREADS = 3;
    /**
     * Pause in milliseconds between polls of curDl, and before a finished download is handled.
     */
    private static final int THREAD_WAIT_TIME = 100;

    private String appId;
    private IApplicationCore applicationCore;
    private IFileSystemService fileSystemService;
    private boolean updateRunning;
    /**
     * Monitor held for the whole of run, so two calls to run on one instance execute one after the
     * other.
     */
    private final Object lock = new Object();
    private String mainUrl;
    private IUpdateService updateService;
    private String status;
    /**
     * Entries that were downloaded, or were already staged, and are waiting to be saved;
     * background download threads append to it.
     */
    private Vector pendingUpdates;
    private Vector updateEventListeners;
    private int currentUpdate;
    private int numUpdates;
    /**
     * Count of SQL entries that staging threads apply directly; these never enter pendingUpdates,
     * so verifyUpdates adds them back in.
     */
    private volatile int numSqlUpdates = 0;
    /**
     * Holds one of the IUpdateEventListener event constants and is sent with every event.
     */
    private int updateState;
    /**
     * Shared by the index fetch in run and by copyToMemory; staging downloads use their own
     * RemoteData.
     */
    private RemoteData remoteData;
    private IRemoteDataService remoteDataService;
    /**
     * Number of staging download threads currently running; it is raised and lowered under this
     * object's monitor.
     */
    private volatile int curDl = 0;
    /**
     * Cleared by any failed staging download, which stops both the dispatch loop and the wait for
     * outstanding downloads.
     */
    private boolean dlSuccess = false;


    public UpdateTask() {
        this("");
    }


    public UpdateTask(String url) {
        super();
        this.currentUpdate = 0;
        this.numUpdates = 0;
        this.remoteData = new RemoteData();
        this.mainUrl = url;
        this.status = "";
        this.pendingUpdates = new Vector();
        this.updateEventListeners = new Vector();
    }


    private boolean copyToStaging(final UpdateData data) {
        boolean success = true;
        final RemoteData rd = new RemoteData();
        rd.addRemoteDataEventListener(this);
        // A positive staged size means the file is already in staging, so it is only queued.
        // Otherwise a thread downloads it and this method returns at once, so true only means the
        // thread was started.
        int sz = getFileSystemService().getUpdateFileSize(data.getFile(), appId);
        // Created up front so the download thread can apply an SQL file as soon as it arrives.
        final SQLDBManager sqlMgr = new SQLDBManager(getApplicationCore(), appId);
        if (sz <= 0) {
            try {
                Thread th = new Thread() {

                    public void run() {

                        // Counted under the same monitor that waitForReady waits on.
                        synchronized (UpdateTask.this) {
                            curDl++;
                        }
                        getRemoteDataService().fetchRemoteData(rd, data.getUrl());
                        int numTries = 0;
                        // Retries up to 30 times, and the pause grows in steps because numTries /
                        // 2 is integer division: after try 1 it is 1000 ms, after tries 2 and 3 it
                        // is 5000 ms, and after tries 4 and 5 it is 9000 ms.
                        while (!rd.isSuccess() && numTries < 30) {
                            getRemoteDataService().fetchRemoteData(rd, data.getUrl());
                            numTries++;
                            try {
                                Thread.sleep(1000 + (numTries / 2 * 4000));
                            } catch (Exception e) {
                            }
                        }
                        if (rd.isSuccess()) {
                            try {
                                Thread.sleep(THREAD_WAIT_TIME);
                            } catch (Exception e) {
                            }
                            // SQL files are applied right away and only counted; other files are
                            // written to staging and queued for commitUpdates in saveUpdates.
                            if (data.isSQLFile()) {
                                ByteArrayInputStream bis = new ByteArrayInputStream(rd.getData());
                                sqlMgr.manageUpdatedSQLDataSource(data.getFile(), bis, appId);
                                try {
                                    bis.close();
                                } catch (Exception ignored) {

                                }
                                synchronized (UpdateTask.this) {
                                    numSqlUpdates++;
                                }
                            } else {
                                getFileSystemService().saveFile(data.getFile(), rd.getData(), appId);
                                // Appended from the download thread; Vector's methods are
                                // synchronized.
                                getPendingUpdates().addElement(data);
                            }
                        } else {
                            // A failure clears dlSuccess, so getListedUpdates stops issuing
                            // downloads and stops waiting for the others.
                            updateState = IUpdateEventListener.FAIL;
                            setStatus("Problem downloading update " + data.getFile() + ", please try again later.");
                            dlSuccess = false;
                        }
                        // The count is lowered before notifyReady, so the woken dispatch loop sees
                        // a free slot.
                        synchronized (UpdateTask.this) {
                            curDl--;
                        }
                        notifyReady();
                    }
                };

                th.start();
            } catch (Exception ex) {
                dlSuccess = false;
                success = false;
            }
        } else {
            getPendingUpdates().addElement(data);
        }
        return success;
    }


    /**
     * Dispatches each listed update in order, waits for the background downloads, then verifies
     * and saves. An empty list reports FAIL with a no-updates message.
     */
    private void getListedUpdates(Vector updates) {
        setNumUpdates(updates.size());

        if (getNumUpdates() > 0) {
            // Assumed true for this batch until a staging thread reports a failure.
            dlSuccess = true;
            curDl = 0;

            boolean success = true;
            // Stops early once a memory download fails (success false) or a staging thread clears
            // dlSuccess.
            for (int i = 0; i < getNumUpdates() && dlSuccess && success; i++) {
                updateState = IUpdateEventListener.PROGRESS;
                setCurrentUpdate(i);
                // setCurrentUpdate and setStatus each fire an event, so listeners see the new
                // position before its download starts.
                setStatus("Downloading update " + (getCurrentUpdate() + 1) + " of " + getNumUpdates() + "...");
                UpdateData update = (UpdateData) updates.elementAt(i);
                while (true) {
                    //wait until download slot opens
                    try {
                        // Sleeps, then blocks in waitForReady while three downloads are active,
                        // until a finishing thread calls notifyReady.
                        Thread.sleep(THREAD_WAIT_TIME);
                        waitForReady();
                    } catch (Exception ex) {

                    }
                    // Proceeds when a slot is free, or once dlSuccess has been cleared; in that
                    // second case the outer loop condition ends dispatch after this entry.
                    if (!dlSuccess || curDl < MAX_DL_THREADS) {
                        // File systems that support staging get parallel downloads; otherwise each
                        // entry is fetched synchronously into memory.
                        if (getFileSystemService().isStagedUpdateSupported()) {
                            success = copyToStaging(update);
                        } else {
                            success = copyToMemory(update);
                        }
                        break;
                    }
                }
            }

            // Polls every THREAD_WAIT_TIME until no staging thread is still running; a cleared
            // dlSuccess ends the wait at once.
            while (dlSuccess) {
                if (curDl > 0) {
                    try {
                        Thread.sleep(THREAD_WAIT_TIME);
                    } catch (Exception ex) {

                    }
                    continue;
                }
                break;
            }
            // Pages named by any updated file are marked as unviewed only when the updates were
            // verified and saved.
            if (verifyUpdates()) {
                // force the recalc of all changed pages
                PageVariableCollection pvc = PageVariableCollection.getInstance();
                for (int i = 0; i < getNumUpdates(); i++) {
                    String updFile = ((UpdateData) updates.elementAt(i)).getFile();
                    if (pvc.isPage(updFile)) {
                        pvc.getValue(updFile).setViewed(false);
                    }
                }
            }
        } else {
            updateState = IUpdateEventListener.FAIL;
            setStatus("No updates currently available. Please check again later.");
        }
    }


    /**
     * Wakes one thread blocked in waitForReady; each staging thread calls it as it finishes.
     */
    private synchronized void notifyReady() {
        notify();
    }


    /**
     * In memory mode, SQL entries are applied here and the rest are written in a single saveFile
     * call. In staging mode commitUpdates is called and treated as successful. On success
     * completeUpdateRelatedChanges finalises the SQL side.
     */
    private boolean saveUpdates() {
        boolean success = false;
        this.updateState = IUpdateEventListener.PROGRESS;

        setStatus("Saving updates...");
        if (!getFileSystemService().isStagedUpdateSupported()) {
            Vector memUpdate = new Vector();
            // Indexing up to numUpdates relies on verifyUpdates having matched numUpdates against
            // pendingUpdates plus numSqlUpdates, and copyToMemory never raises numSqlUpdates.
            for (int i = 0; i < numUpdates; i++) {
                UpdateData d = (UpdateData) pendingUpdates.elementAt(i);
                if (d.isSQLFile()) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(d.getRemoteData().getData());
                    SQLDBManager sqlMgr = new SQLDBManager(getApplicationCore(), appId);
                    sqlMgr.manageUpdatedSQLDataSource(d.getFile(), bis, appId);
                    try {
                        bis.close();
                    } catch (Exception ignored) {

                    }
                } else {
                    memUpdate.addElement(d);
                }
            }
            UpdateData[] memUpdateArray = new UpdateData[memUpdate.size()];
            memUpdate.copyInto(memUpdateArray);
            success = getFileSystemService().saveFile(memUpdateArray, appId);
        } else {
            getFileSystemService().commitUpdates();
            success = true;
        }

        if (!success) {
            updateState = IUpdateEventListener.FAIL;
            setStatus("Updates could not be saved, perhaps the device is full?");
            success = false;
        } else {
            updateState = IUpdateEventListener.DONE;
            //cleanup sql changes
            SQLDBManager sqlDbm = new SQLDBManager(getApplicationCore(), appId);
            // Runs only after a successful save.
            sqlDbm.completeUpdateRelatedChanges(appId);
            setStatus("Finished updating.");
        }
        return success;

    }


    private boolean verifyUpdates() {
        boolean success = false;

        // Every listed entry must be accounted for, either queued in pendingUpdates or applied as
        // SQL. For example, 5 listed with 3 queued and 2 SQL passes, while 3 queued and 1 SQL
        // reports FAIL and saves nothing.
        if (numUpdates == pendingUpdates.size() + numSqlUpdates) {
            success = saveUpdates();
        } else {
            updateState = IUpdateEventListener.FAIL;
            setStatus("Some of the updates failed, try again later.");
        }
        return success;
    }


    private synchronized void waitForReady() {
        try {
            // Blocks only while MAX_DL_THREADS downloads are active, and otherwise returns at
            // once; an interrupt or other exception is logged and the caller's loop checks again.
            if (curDl >= MAX_DL_THREADS) {
                wait();
            }
        } catch (Exception ex) {
            LOG.debug("Failed waiting " + ex.toString());
        }
    }


    public void addUpdateEventListener(IUpdateEventListener listener) {
        getUpdateEventListeners().addElement(listener);
    }


    protected void addUpdateLogEntry() {
    }


    /**
     * Downloads data from one update, and places it in memory.
     *
     * @param update UpdateData
     * @return         true if successful
     */
    boolean copyToMemory(UpdateData update) {
        boolean success = false;
        // Uses the shared remoteData, so its progress callbacks reach onRemoteDataEvent through
        // the listener registered in run.
        getRemoteDataService().fetchRemoteData(getRemoteData(), update.getUrl());
        if (getRemoteData().isSuccess()) {
            //then save the remote data
            update.setRemoteData(new RemoteData(getRemoteData()));
            getPendingUpdates().addElement(update);
            success = true;
        } else {
            success = false;
            updateState = IUpdateEventListener.FAIL;
            setStatus("Problem downloading update " + update.getFile() + ", please try again later.");
        }

        return success;
    }


    protected void fireUpdateEvent() {
        // Listeners are called on the calling thread, which may be a staging download thread as
        // well as the thread executing run.
        LOG.debug("Update event: " + getStatus() + ", Progress pecentage: " + getProgressPercentage());
        //fire the update event to all listeners
        for (int i = 0; i < getUpdateEventListeners().size(); i++) {
            ((IUpdateEventListener) getUpdateEventListeners().elementAt(i)).onUpdateEvent(getStatus(), getProgressPercentage(), appId, updateState);
        }
    }


    public String getAppId() {
        return appId;
    }


    /**
     * @return the applicationCore
     */
    public IApplicationCore getApplicationCore() {
        return this.applicationCore;
    }


    public int getCurrentUpdate() {
        return currentUpdate;
    }


    /**
     * @return the fileSystemService
     */
    public IFileSystemService getFileSystemService() {
        return fileSystemService;
    }


    /**
     * @return the mainUrl
     */
    public String getMainUrl() {
        return mainUrl;
    }


    public int getNumUpdates() {
        return numUpdates;
    }


    public Vector getPendingUpdates() {
        return pendingUpdates;
    }


    public int getProgressPercentage() {
        // Reports the one-based position: index 1 of 4 gives (2 * 100) / 4 = 50, and no updates
        // gives 0.
        return getNumUpdates() == 0 ? 0 : ((getCurrentUpdate() + 1) * 100) / getNumUpdates();
    }


    public RemoteData getRemoteData() {
        return remoteData;
    }


    /**
     * @return the remoteDataService
     */
    public IRemoteDataService getRemoteDataService() {
        return remoteDataService;
    }


    public String getStatus() {
        return status;
    }


    public Vector getUpdateEventListeners() {
        return updateEventListeners;
    }


    /**
     * @return the updateService
     */
    public IUpdateService getUpdateService() {
        return updateService;
    }


    public boolean isUpdateRunning() {
        return updateRunning;
    }


    public boolean isUpdateStopped() {
        return !isUpdateRunning();
    }


    public void onRemoteDataEvent(int bytesRead, int totalBytes, int responseCode, boolean success) {
        // Forwards every download progress callback as an update event carrying the current status
        // and percentage; the callback's own arguments are not used.
        fireUpdateEvent();
    }


    public void run() {
        synchronized (lock) {
            Vector remoteDataSources = new Vector();

            try {

                setUpdateRunning(true);
                //first post all of the metrics collected from the uplatform
                //into the realm of the content provider.
                String myAppId = getApplicationCore().getAppConfigData().getAppID();
                // Metrics are posted only when appId is set, though they are keyed by the
                // configured app ID held in myAppId.
                if (appId != null) {
                    // before doing anything kick off a report of our metrics
                    String metrics = MetricCollector.getInstance(myAppId).getMetrics();
                    String metricsReportUrl = getApplicationCore().getAppConfigData().getMetricReportURL();
                    if (StringUtils.isNotBlank(metricsReportUrl)) {
                        String devId = getApplicationCore().getDeviceId();
                        String devIdType = getApplicationCore().getDeviceType();
                        Hashtable<String, String> metricsData = new Hashtable<String, String>();
                        metricsData.put("appId", myAppId);
                        metricsData.put("metrics", metrics);
                        metricsData.put("base", Long.toString(MetricCollector.getInstance(myAppId).getStartTime()));
                        if (StringUtils.isNotBlank(devId) && StringUtils.isNotBlank(devIdType)) {
                            // need to hash the remote id since that could be considered
                            // user data for some of those devices types.
                            String encryptData = devId + devIdType + "NaCl";
                            // The device ID is sent only as a hash of the ID, the type and a fixed
                            // suffix, prefixed with the plain device type.
                            metricsData.put("devId", devIdType + "-" + new MD5(encryptData).asHex());
                        }
                        // transmit the metrics. it is assumed that if and only if the metrics
                        // transmission succeeds then the events can be cleared.
                        if (getRemoteDataService().sendData(metricsData, metricsReportUrl)) {
                            // Recorded events are cleared only when sendData reports success, so a
                            // failed post keeps them for the next run.
                            MetricCollector.getInstance(myAppId).resetEvents();
                        }
                    } else {
                        // if there is no URL to drive the metrics to then just ignore
                        // all of the current metrics we have recorded.
                        MetricCollector.getInstance(myAppId).resetEvents();
                    }
                }

                // Registered so that the index fetch and memory downloads fire update events.
                getRemoteData().addRemoteDataEventListener(this);
                updateState = IUpdateEventListener.STARTING;
                setStatus("Searching for updates...");
                StringBuffer link = new StringBuffer(mainUrl);
                // Adds cb.sql=0 after ? or &, depending on whether mainUrl already has a query, so
                // the server leaves out SQL updates.
                if (!getApplicationCore().getSQLLiteService().isSqlSupported()) {
                    //tell the server that sql updates are not supported
                    if (mainUrl.indexOf("?") > 0) {
                        link.append("&");
                    } else {
                        link.append("?");
                    }
                    link.append("cb.sql=0");
                }
                getRemoteDataService().fetchRemoteData(getRemoteData(), link.toString());
                if (getRemoteData().isSuccess()) {
                    UpdateDataSourceParser parser = new UpdateDataSourceParser(new ByteArrayInputStream(getRemoteData().getData()));
                    remoteDataSources = parser.getUpdateList();
                    if (remoteDataSources.size() > 0 && parser.getUpdateAppId() != null) {
                        // The index can override appId, but only when it lists at least one update
                        // and names an app.
                        this.appId = parser.getUpdateAppId();
                    }
                    updateState = IUpdateEventListener.FOUND;
                    getListedUpdates(remoteDataSources);
                } else {
                    updateState = IUpdateEventListener.FAIL;
                    setStatus("Can't connect to server to download updates. Please try again later.");
                }
            } finally {

                // Runs even when the fetch fails or throws. The log gets the current time and
                // every listed file, whether or not it was applied, and updateRunning is then
                // cleared.
                UpdateLogParser logParser = new UpdateLogParser();
                logParser.setFileSystemService(getApplicationCore().getFileSystemService());

                UpdateLog currentLog = logParser.getUpdateLog(appId);

                currentLog.setLastUpdate(System.currentTimeMillis());

                for (int i = 0; i < remoteDataSources.size(); i++) {
                    UpdateData ud = (UpdateData) remoteDataSources.get(i);
                    String file = ud.getFile();
                    currentLog.addFile(file);
                }
                getUpdateService().saveUpdateLog(currentLog, appId);
                setUpdateRunning(false);
            }
        }
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }


    /**
     * @param applicationCore the applicationCore to set
     */
    public void setApplicationCore(IApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
    }


    /**
     * This setter and the numUpdates and status setters fire an update event right after storing
     * the value.
     */
    public void setCurrentUpdate(int currentUpdate) {
        this.currentUpdate = currentUpdate;
        fireUpdateEvent();
    }


    /**
     * @param fileSystemService the fileSystemService to set
     */
    public void setFileSystemService(IFileSystemService fileSystemService) {
        this.fileSystemService = fileSystemService;
    }


    /**
     * @param mainUrl the mainUrl to set
     */
    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }


    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        fireUpdateEvent();
    }


    public void setPendingUpdates(Vector pendingUpdates) {
        this.pendingUpdates = pendingUpdates;
    }


    /**
     * @param remoteDataService the remoteDataService to set
     */
    public void setRemoteDataService(IRemoteDataService remoteDataService) {
        this.remoteDataService = remoteDataService;
    }


    public void setStatus(String status) {
        this.status = status;
        fireUpdateEvent();
    }


    public void setUpdateRunning(boolean updateRunning) {
        this.updateRunning = updateRunning;
    }


    /**
     * @param updateService the updateService to set
     */
    public void setUpdateService(IUpdateService updateService) {
        this.updateService = updateService;
    }
}
