/*
 * Keeps one text log per process for network detection. The first getInstance call wipes the
 * detect_log folder under the app's files directory. Each append then writes one time-stamped
 * line, lazily opening a new timestamp-named file there if none is open. release closes that file
 * and copies the newest log to a fixed network_detect.log path. After release, the next append
 * starts another file, so several logs can exist for getAllLogs and getLatestLog to choose from.
 */
package com.galmevo.airplug.detect;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 网络检测的日志工具
 */
public class DetectLogHelper {

    /**
     * Fixed name of the copy written by transferFiles; each release replaces it.
     */
    private static final String NETWORK_DETECT_LOG = "network_detect.log";

    private static DetectLogHelper sInstance = null;
    private Context mContext = null;
    /**
     * When true, the log file name and every appended message are also echoed to the activity log
     * channel.
     */
    private boolean mDebug = true;

    /**
     * Shared by getFormatLogFileName and createFullLogText. Each applies its own pattern right
     * before formatting, so the empty pattern given here is never the one used.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("", Locale.getDefault());
    private FileOutputStream mFileOutputStream = null;

    private DetectLogHelper(Context context) {
        mContext = context.getApplicationContext();
        // Reached only through the first getInstance call, so logs from earlier runs are removed
        // before any new one is written.
        deleteAllLog();
    }

    public static DetectLogHelper getInstance(Context context) {
        if (sInstance == null ) {
            synchronized (DetectLogHelper.class) {
                if (sInstance == null) {
                    sInstance = new DetectLogHelper(context);
                }
            }
        }
        return sInstance;
    }

    /** 获取本App网络检测日志位置 */
    private String getAppDetectLogFile() {
        return mContext.getFilesDir().getAbsoluteFile() + File.separator + "detect_log";
    }

    /** 获取当前log文件名称 */
    private String getFormatLogFileName() {
        // The fixed-width pattern puts the most significant field first, so names sort by string
        // in the same order as by time; getLatestLog relies on this.
        mDateFormat.applyPattern("yyyy_MM_dd_HH_mm_ss");
        return "detect_" + mDateFormat.format(new Date()) + ".log";
    }

    private boolean checkOrCreateFileStream() {
        try {
            // Only the first append after construction or after release opens a file; later calls
            // reuse the open stream.
            if (mFileOutputStream == null) {
                File logFile = new File(getAppDetectLogFile(), getFormatLogFileName());
                // check if parent path exists,if not,will create it
                if (!logFile.exists() && logFile.getParentFile() != null) {
                    logFile.getParentFile().mkdirs();
                }
                // Opening an existing file truncates it, which happens only if two files are
                // opened within the same second.
                mFileOutputStream = new FileOutputStream(logFile);
                if (mDebug) {
                   Log.Activity.i("DetectNetwork Current logFile:" + logFile.toString());
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String createFullLogText(String msg) {
        mDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
        // Builds a line of the form time with milliseconds, a colon, the message, then a newline.
        return new StringBuilder(mDateFormat.format(new Date())).append(":")
                .append(msg).append("\n").toString();
    }

    /** 增加log输出到log文件 */
    public void append(String msg) {
        try {
            if (checkOrCreateFileStream()) {
                // getBytes uses the platform default charset.
                mFileOutputStream.write(createFullLogText(msg).getBytes());
                mFileOutputStream.flush();
                if (mDebug) {
                    Log.Activity.i("DetectNetwork Current LogText:" + msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 释放资源 */
    public void release() {
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                mFileOutputStream = null;
                if (mDebug)
                   Log.Activity.i("DetectNetwork Release DetectLog Helper");
            }
            // Runs even when no stream was open, so calling release again copies the newest
            // existing log again.
            transferFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 将最新的网络检测日志复制到应用log目录中 */
    private void transferFiles() {
        File sourceLogFile = getLatestLog();
        if (sourceLogFile == null || !sourceLogFile.exists()) {
            return;
        }
        String logPath = mContext.getFilesDir().getAbsoluteFile() + File.separator
                + mContext.getPackageName() + File.separator + "log" ;
        // The destination is files/<package name>/log/network_detect.log, a separate tree from the
        // detect_log folder where logs are written.
        File detectLogFile = new File(logPath, NETWORK_DETECT_LOG);
        detectLogFile.getParentFile().mkdirs();
        // Any previous copy is deleted before the new one is written.
        if (detectLogFile.exists()) {
            detectLogFile.delete();
        }
        try {
            FileInputStream inputStream = new FileInputStream(sourceLogFile);
            FileOutputStream outputStream = new FileOutputStream(detectLogFile);
            byte[] buf = new byte[4096 * 1];
            int flen = 0;
            // Copies in 4096-byte chunks until read returns -1 at end of file, writing only the
            // flen bytes actually read each time.
            while (true) {
                flen = inputStream.read(buf);
                if (flen == -1) {
                    break;
                }
                outputStream.write(buf, 0, flen);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public File getLatestLog() {
        File[] fileArray = getAllLogs();
        if (fileArray != null && fileArray.length > 0) {
            // Starts from a File with an empty name, so any real file name compares greater and
            // replaces it on the first pass.
            File latestFile = new File("");
            for (File sourceFile : fileArray) {
                // Plain string comparison; with the detect_ timestamp names this picks the most
                // recently opened file.
                int compareValue = sourceFile.getName().compareTo(latestFile.getName());
                if (compareValue > 0) {
                    latestFile = sourceFile;
                }
            }
            return latestFile;
        }
        // Returns null when the folder is missing or holds no matching file.
        return null;
    }

    public File[] getAllLogs() {
        // listFiles returns null if the folder does not exist, for example before the first
        // append.
        return new File(getAppDetectLogFile()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches any name ending in the letters log, not only names with a .log
                // extension.
                if (filename.endsWith("log")) {
                    return true;
                }
                return false;
            }
        });
    }

    public void deleteAllLog() {
        File file = new File(getAppDetectLogFile());
        if (file.exists()) {
            // Passes the whole folder path to FileUtils.deleteDirectory; checkOrCreateFileStream
            // calls mkdirs before opening a file, so a missing folder is recreated.
            FileUtils.deleteDirectory(file.getAbsolutePath());
        }
    }

}
