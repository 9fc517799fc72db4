/*
 * Writes app log lines through one shared log4j configurator into a text file under the app's
 * files directory, then periodically moves that file aside and uploads the moved copies over HTTP.
 * Static setters change the shared settings, and most of them call configure() again so the change
 * takes effect at once. callAsynchronousTask starts the background work once: a one-off cleanup
 * that deletes the oldest file when the limit is reached, an immediate upload, and Timer-driven
 * rotation and upload. Rotation copies the live file to a name ending in a digit, which is what
 * the uploader and the cleanup look for, and a completed rotation starts an upload. Each upload
 * splits a file into warning-or-worse lines and the rest, posts the two parts to separate URLs,
 * and deletes the file only when the two status codes average to 200.
 */
package com.pelmetro.logger;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InShow {

    static final String TAG = "InShow";

    /**
     * Shared by every getLogger call and setter; a change reaches log4j only when configure() is
     * called on it, which is why the setters call it again.
     */
    public final static LogConfigurator configurator = new LogConfigurator();

    /**
     * Timer periods in milliseconds; -1 leaves the matching timer unscheduled, and the setters
     * accept only values of 5000 or more.
     */
    private static int rotationInterval = -1;
    private static int transmissionInterval = -1;
    private static String criticalApiUrl = "http://LogCollectorAPI";
    private static String nonCriticalApiUrl = "http://LogCollectorAPI";
    private static String logDirectory = "";
    /**
     * Computed once when the class loads, so the live file name keeps that day's date until
     * setFileName replaces it.
     */
    private static String logDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * The live file path is logDirectory + separator + logPrefix + logDate + ".txt"; getLogger,
     * the setters and rotation each rebuild it the same way, so they must stay in step.
     */
    private static String logPrefix = "LOG_";
    /**
     * Kilobytes; multiplied by 1024 before it reaches the configurator.
     */
    private static int maxFileSizeKb = 10;
    /**
     * Cleanup deletes the oldest rotated file once the count reaches this; the setter accepts 1 to
     * 999.
     */
    private static int logFileAmountLimit = 100;
    /**
     * Appended after every line when a file is split for upload, so the posted bodies use it in
     * place of the original line breaks.
     */
    private static String delimiter = "\n";
    private static String spare = "";
    private static boolean logTransferEnabled = true;
    /**
     * OFF by default, so nothing is written until setRootLevel lowers it.
     */
    private static Level rootLevel = Level.OFF;

    public static boolean useLogCatAppender = false;
    public static boolean useFileAppender = true;

    /**
     * Inserted verbatim into the layout pattern right after the PrerollId value.
     */
    private static String customFields = "";
    /**
     * The ids are baked into the layout pattern as literal text, so changing one needs the pattern
     * rebuilt; lines already written keep the old values.
     */
    private static String userId = "N/A";
    private static String mediaId = "N/A";
    private static String prerollId = "N/A";

    /**
     * Makes callAsynchronousTask do its setup only once per process.
     */
    private static boolean asyncTaskStarted = false;

    /**
     * Matches the level word with a space on each side, as the layout writes it: %-5p pads WARN to
     * "WARN " and the pattern then adds a space, while ERROR and FATAL fill all five places and
     * are followed by the pattern's space. A message that itself contains " ERROR " is also
     * classed as critical.
     */
    private static boolean isWarningOrError(String logEntry) {
        return logEntry.contains(" WARN ") ||
                logEntry.contains(" ERROR ") ||
                logEntry.contains(" FATAL ");
    }

    /**
     * Reads the stream line by line and returns two strings: index 0 holds warning-or-worse lines,
     * index 1 the rest, each line followed by delimiter. For example the lines "a WARN x" and "b
     * INFO y" with the default delimiter give {"a WARN x\n", "b INFO y\n"}.
     */
    private static String[] splitByLevel(InputStream source) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        StringBuilder critical = new StringBuilder();
        StringBuilder nonCritical = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (isWarningOrError(line)) {
                critical.append(line).append(delimiter);
            } else {
                nonCritical.append(line).append(delimiter);
            }
        }
        // Closing the reader also closes the source stream.
        reader.close();
        return new String[] {
                critical.toString(),
                nonCritical.toString()
        };
    }

    /**
     * Returns the HTTP status code; 200 without any request when the text is null or only
     * whitespace, and 0 when an IOException occurs, so callers can treat an empty part as sent.
     */
    private static int postLogs(String logText, String apiUrl) {
        if (logText == null || logText.trim().length() == 0) {
            return HttpURLConnection.HTTP_OK;
        } else {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();

                // Disable connection reuse
                System.setProperty("http.keepAlive", "false");

                // POST with a plain-text UTF-8 body, matching the writer's encoding; setDoOutput
                // must be set before getOutputStream is called.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                conn.setRequestProperty("Connection", "close");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(logText);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode blocks until the server answers; a failure there also lands in
                // the catch and the method returns 0.
                return conn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Runs on every path, after the status is read or after the exception is
                    // printed.
                    conn.disconnect();
                }
            }

            return 0;
        }
    }

    /**
     * Copies bytes in 1 KB chunks and overwrites any existing target; try-with-resources closes
     * both streams even if a read or write throws.
     */
    private static void copyFile(File src, File target) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Sorts in place by lastModified ascending, so index 0 is the oldest file; equal times compare
     * as 0 and keep their order because Collections.sort is stable.
     */
    private static void sortByModified(List<File> logFiles) {
        Collections.sort(logFiles, new Comparator<File>() {
            public int compareByModified(File file1, File file2) {
                long lastModified1 = file1.lastModified();
                long lastModified2 = file2.lastModified();

                if (lastModified1 > lastModified2) {
                    return 1;
                } else if (lastModified1 == lastModified2) {
                    return 0;
                } else {
                    return -1;
                }
            }
            public int compare(File o1, File o2) {
                return compareByModified(o1, o2);
            }
        });
    }

    /**
     * Walks logDir and every subdirectory, keeping only files whose name ends in a digit, such as
     * the rotated ".txt.1" copies; the live file ends in "t" and is left out. Returns an empty
     * list when the directory is missing or cannot be listed.
     */
    private static List<File> listLogFiles(File logDir) {
        List<File> logFiles = new ArrayList<>();
        File[] files = logDir.listFiles();
        if (files == null) {
            return logFiles;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                logFiles.addAll(listLogFiles(file));
            } else if (Character.isDigit(file.getName().charAt(file.getName().length() - 1))) {
                logFiles.add(file);
            }
        }
        return logFiles;
    }

    /**
     * Must be called on a thread with a Looper, usually the main thread, because the Handler binds
     * to the caller's Looper; the timer tasks post through it so each AsyncTask is started on that
     * thread rather than on the Timer's own thread.
     */
    public static void callAsynchronousTask() {
        // Later calls return at once, so intervals set after the first call schedule nothing.
        if (asyncTaskStarted) {
            return;
        } else {
            asyncTaskStarted = true;
        }


        // Runs only here, once: it counts rotated files and deletes at most the single oldest one.
        new LogCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Uploads whatever rotated files already exist instead of waiting for the first period.
        InShow.invokeTransmissionTask();

        final Handler handler = new Handler();
        // Both tasks share this one Timer thread; each first runs one full interval after this
        // call, then every interval.
        Timer timer = new Timer();

        TimerTask transmissionTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new LogTransmissionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        TimerTask rotationTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new LogRotationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // With the default -1, or if the setter never got 5000 or more, no periodic upload is
        // scheduled.
        if (transmissionInterval > 0) {
            timer.schedule(transmissionTimerTask, transmissionInterval, transmissionInterval);
        }

        if (rotationInterval > 0) {
            timer.schedule(rotationTimerTask, rotationInterval, rotationInterval);
        }

    }

    /**
     * Opens the file, splits it by level and closes it even if reading throws.
     */
    private static String[] readLogFile(File logFile) throws Exception {
        try (FileInputStream fis = new FileInputStream(logFile)) {
            return splitByLevel(fis);
        }
    }

    /**
     * Sets logDirectory to the app's files directory plus "log"; the Context-less overload uses
     * whatever logDirectory holds, so this one should run first.
     */
    public static Logger getLogger(Context context, Class loggerClass) {
        logDirectory = context.getFilesDir().toString() + File.separator + "log";
        return getLogger(loggerClass);
    }

    public static Logger getLogger(Class loggerClass) {
        // Pushes every stored setting into the shared configurator and reconfigures log4j before
        // returning the class's logger, so each call reconfigures again.
        configurator.setFileName(logDirectory + File.separator + logPrefix + logDate + ".txt");
        configurator.setRootLevel(rootLevel);
        configurator.setLevel("org.apache", rootLevel);

        configurator.setUseFileAppender(useFileAppender);
        configurator.setUseLogCatAppender(useLogCatAppender);

        // With defaults and no custom fields a line reads: timestamp, padded level, " [UserId] N/A
        // [MediaId] N/A [PrerollId] N/A", then the last two parts of the logger name and the line
        // number in brackets, then the message.
        configurator.setFilePattern(
            "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p " +
                        " [UserId] " + userId +
                        " [MediaId] " + mediaId +
                        " [PrerollId] " + prerollId +
                        customFields +
                        " [%c{2}]-[%L] %m%n");

        // For example the default 10 becomes 10240 bytes.
        configurator.setMaxFileSize(maxFileSizeKb * 1024);
        configurator.setImmediateFlush(true);
        configurator.configure();

        return Logger.getLogger(loggerClass);
    }

    /**
     * Can overlap a timer-started upload; the lock in doInBackground makes them take turns.
     */
    public static void invokeTransmissionTask() {
        new LogTransmissionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each id or custom-field setter rebuilds the whole pattern from all four stored values, so a
     * pattern set through setFilePattern is replaced.
     */
    public static void setCustomFields(String customFieldPattern) {
        customFields = customFieldPattern;
        configurator.setFilePattern(
            "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p" +
                        " [UserId] " + userId +
                        " [MediaId] " + mediaId +
                        " [PrerollId] " + prerollId +
                        customFields +
                        " [%c{2}]-[%L] %m%n");
        configurator.configure();
    }

    public static void setDelimiter(String delimiterString) {
        delimiter = delimiterString;
    }

    public static void setDestinationCriticalApi(String url) {
        criticalApiUrl = url;
    }

    public static void setDestinationNonCriticalApi(String url) {
        nonCriticalApiUrl = url;
    }

    /**
     * Sets logDate, the part of the live file name between prefix and ".txt"; a name containing a
     * space, slash or any character outside letters, digits, dot, underscore and hyphen is ignored
     * without notice.
     */
    public static void setFileName(String fileName) {
        // Reject names containing characters outside [a-zA-Z0-9._-]
        if (fileName.matches("^.*[^a-zA-Z0-9._-].*$")) {
            return;
        }
        logDate = fileName;
        configurator.setFileName(logDirectory + File.separator + logPrefix + logDate + ".txt");
        configurator.configure();
    }

    /**
     * Replaces the pattern outright until the next id or custom-field setter rebuilds it; upload
     * splitting still looks for the level word with a space on each side.
     */
    public static void setFilePattern(String filePattern) {
        configurator.setFilePattern(filePattern);
        configurator.configure();
    }

    /**
     * Values outside 1 to 999 are ignored.
     */
    public static void setLogFileAmountLimitation(int limit) {
        if (limit > 0 && limit < 1000) {
            logFileAmountLimit = limit;
        }
    }

    /**
     * Renames the live file at once; rotation also builds its source path from the new prefix.
     */
    public static void setLogPrefix(String prefix) {
        logPrefix = prefix;
        configurator.setFileName(logDirectory + File.separator + logPrefix + logDate + ".txt");
        configurator.configure();
    }

    /**
     * When false, upload tasks return false without touching any file; rotation and cleanup still
     * run.
     */
    public static void setLogTransferSwitch(boolean enable) {
        logTransferEnabled = enable;
    }

    /**
     * Accepts 5 to 10 KB only; for example 8 sets 8192 bytes.
     */
    public static void setMaxFileSize(int size) {
        if (size >= 5 && size <= 10) {
            maxFileSizeKb = size;
            configurator.setMaxFileSize(maxFileSizeKb * 1024);
            configurator.configure();
        }
    }

    public static void setMediaId(String mediaId) {
        InShow.mediaId = mediaId;
        configurator.setFilePattern(
            "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p" +
                        " [UserId] " + userId +
                        " [MediaId] " + mediaId +
                        " [PrerollId] " + prerollId +
                        customFields +
                        " [%c{2}]-[%L] %m%n");
        configurator.configure();
    }

    public static void setPrerollId(String prerollId) {
        InShow.prerollId = prerollId;
        configurator.setFilePattern(
            "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p" +
            " [UserId] " + userId +
            " [MediaId] " + mediaId +
            " [PrerollId] " + prerollId +
            customFields +
            " [%c{2}]-[%L] %m%n");
        configurator.configure();
    }

    public static void setRootLevel(Level level) {
        rootLevel = level;
        configurator.setRootLevel(rootLevel);
        configurator.configure();
    }

    /**
     * Milliseconds; values below 5000 are ignored. Read only by callAsynchronousTask, so set it
     * before that runs.
     */
    public static void setRotationInterval(int interval) {
        if (interval >= 5000) {
            rotationInterval = interval;
        }
    }

    /**
     * Same rule as the rotation interval: at least 5000 ms, and read only when
     * callAsynchronousTask runs.
     */
    public static void setTransmissionInterval(int interval) {
        if (interval >= 5000) {
            transmissionInterval = interval;
        }
    }

    public static void setUseFileAppender(boolean enabled) {
    	InShow.useFileAppender = enabled;
        configurator.setUseFileAppender(useFileAppender);
        configurator.configure();
    }

    public static void setUseLogCatAppender(boolean enabled) {
    	InShow.useLogCatAppender = enabled;
        configurator.setUseLogCatAppender(useLogCatAppender);
        configurator.configure();
    }

    public static void setUserId(String userId) {
        InShow.userId = userId;
        configurator.setFilePattern(
            "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p" +
                        " [UserId] " + userId +
                        " [MediaId] " + mediaId +
                        " [PrerollId] " + prerollId +
                        customFields +
                        " [%c{2}]-[%L] %m%n");
        configurator.configure();
    }

    /**
     * Counts rotated files on a pool thread, then on the main thread deletes the oldest one if the
     * count has reached logFileAmountLimit.
     */
    private static class LogCleanupTask extends AsyncTask<String, Integer, Integer> {

        protected Integer countLogFiles(String... params) {
            int count = 0;
            File logDir = new File(logDirectory);
            if (logDir.exists()) {
                List<File> logFiles = listLogFiles(logDir);
                count = logFiles.size();
            }
            return count;
        }

        protected void removeOldestLog(Integer count) {
            // With the default limit of 100, 99 files leaves everything and 100 files deletes one,
            // leaving 99.
            if (count < logFileAmountLimit) {
                return;
            }
            File logDir = new File(logDirectory);
            List<File> fileList = listLogFiles(logDir);
            if (fileList != null && fileList.size() > 0) {
                sortByModified(fileList);

                // After sorting, index 0 is the least recently modified file.
                File file = fileList.get(0);
                boolean isSuccess = file.delete();
                Log.i("LogStorageMaintenance:", isSuccess ? " LogStorageMaintenance Completed. The oldest log file is removed" : " LogStorageMaintenance failed. Please check your log file directory.");
            }

        }

        // This is called each time we call publishProgress()
        protected void updateProgress(Integer... progress)
        {
        }

        // This method is invoked in the UI thread
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }

        // This runs in a background thread
        protected Integer doInBackground(String... params) {
            return countLogFiles(params);
        }

        // This method is invoked in the UI thread
        @Override
        protected void onPostExecute(Integer count)
        {
            removeOldestLog(count);
        }

    }

    private static class LogRotationTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Copies the non-empty live file to logDirectory + separator + timestamp + ".txt.1",
         * deletes the live file and reconfigures so log4j writes a fresh file at the same path.
         * Returns true when there is nothing to rotate or the copy worked, false only on an
         * IOException.
         */
        protected Boolean rotateLog(String... params) {
            File logFile = new File(logDirectory + File.separator + logPrefix + logDate + ".txt");
            if (!logFile.exists() || logFile.length() == 0) {
                Log.i("LogRotationTask:", " No log file to rotate...");
                return true;
            }
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The ".1" suffix makes the copy end in a digit, so listLogFiles picks it up for
            // upload and cleanup.
            File targetLogFile = new File(logDirectory + File.separator + timestamp + ".txt.1");
            try {
                copyFile(logFile, targetLogFile);
                boolean isSuccess = logFile.delete();
                if (isSuccess) {
                    Log.i("LogRotationTask:", " Deleted file -> " + logFile.getName());
                    // Re-touch the logger
                    configurator.setFileName(logDirectory + File.separator + logPrefix + logDate + ".txt");
                    // Reconfiguring reopens the appender at the live path, which no longer exists
                    // after the delete.
                    configurator.configure();
                } else {
                    Log.i("LogRotationTask:", " Failed to delete file -> " + logFile.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        // This is called each time we call publishProgress()
        protected void updateProgress(Integer... progress)
        {
        }

        /**
         * A completed rotation, including the nothing-to-rotate case, starts an upload at once.
         */
        protected void reportRotation(Boolean isRotated) {
            if (isRotated) {
                Log.i("LogRotationTask:", " LogRotation Task Completed...");
                invokeTransmissionTask();
            } else {
                Log.i("LogRotationTask:", " LogRotation Task failed...");
            }
        }

        // This method is invoked in the UI thread
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }

        // This runs in a background thread
        protected Boolean doInBackground(String... params) {
            return rotateLog(params);
        }

        // This method is invoked in the UI thread
        @Override
        protected void onPostExecute(Boolean isRotated)
        {
            reportRotation(isRotated);
        }

    }

    private static class LogTransmissionTask extends AsyncTask<String, Integer, Boolean>
    {

        /**
         * Uploads every non-empty rotated file in logDir and its subdirectories, posting
         * warning-or-worse lines to criticalApiUrl and the rest to nonCriticalApiUrl, and deletes
         * each file whose averaged status is 200; empty files are skipped and kept.
         */
        protected Boolean transmitLogs(String... params) {
            // Critical and non-critical log contents
            String[] logContents;

            if (!logTransferEnabled) {
                return false;
            }
            int result = 0;

            File logDir = new File(logDirectory);
            List<File> logFiles = listLogFiles(logDir);
            if (logFiles == null || logFiles.size() == 0) {
                Log.i("LogTransmissionTask:", " No log file to transfer...");
                return true;
            }

            for (File logFile : logFiles) {
                if (logFile.length() > 0) {
                    try {
                        logContents = readLogFile(logFile);
                        if (logContents != null && logContents.length == 2) {
                            // Both parts are posted, then the two codes are averaged: 200 and 200
                            // give 200, while 200 and a failed 0 give 100, so that file stays for
                            // the next run. A part with no lines counts as 200.
                            result = (postLogs(logContents[0], criticalApiUrl) + postLogs(logContents[1], nonCriticalApiUrl)) / 2;
                        }
                    } catch (Exception e) {
                        Log.e("LogTransmissionTask:", " LogTransmission failed...");
                        // Any read failure ends the whole run, leaving the remaining files for a
                        // later upload.
                        return false;
                    }
                    // A file is deleted only after a successful post, so one that failed is sent
                    // again on a later run.
                    if (result == HttpURLConnection.HTTP_OK) {
                        Log.i("LogTransmissionTask:", " To delete file -> " + logFile.getName());
                        boolean isDeleted = logFile.delete();
                        Log.i("LogTransmissionTask:", (isDeleted ? " Deleted file -> " : " Failed to delete file -> ") + logFile.getName());
                    }
                }
            }

            return true;
        }

        protected void reportTransmission(Boolean isTransmitted) {
            Log.i("LogTransmissionTask:", isTransmitted ? " LogTransmissionTask Completed..." : " LogTransmissionTask Not Completed...");
        }

        // This is called each time we call publishProgress()
        protected void updateProgress(Integer... progress)
        {
        }

        // This method is invoked in the UI thread
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }

        // This runs in a background thread, one transmission at a time so no file is sent twice
        protected Boolean doInBackground(String... params) {
            // Locks on the class object, so uploads started by the timer, by rotation and by
            // invokeTransmissionTask wait for each other on the thread pool.
            synchronized (LogTransmissionTask.class) {
                return transmitLogs(params);
            }
        }

        // This method is invoked in the UI thread
        @Override
        protected void onPostExecute(Boolean isTransmitted)
        {
            reportTransmission(isTransmitted);
        }

    }

    /**
     * Remembers the default uncaught-exception handler present at construction and passes every
     * uncaught exception on to it; install sets that same remembered handler as the default again.
     */
    private static class UncaughtExceptionDelegate implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultUEH;

        public UncaughtExceptionDelegate(Context packageContext) {
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        public void install() {
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            defaultUEH.uncaughtException(thread, ex);
        }
    }

}
