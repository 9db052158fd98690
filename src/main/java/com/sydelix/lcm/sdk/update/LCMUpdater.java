/*
 * Runs an app update from download to install. Download state lives in three places. The
 * unfinished-task flag, url and path in PreferencesUtils decide whether to resume. The static
 * DownloadService.handler is set before the service starts. The downloaded field is set only after
 * the MD5 matches and is read by install(). Service messages arrive on the main looper, drive
 * LCMUpdateDialog and the listener, and end in finish(), which closes the dialog and stops the
 * service.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The update init announced (forceUpdate). download() fetches downloadUrl through DownloadService,
 * resuming a file left unfinished for the same url, reports progress in KB and checks the file's
 * MD5 against fileMd5 when done; install() opens the checked file in the package installer;
 * continueProcessing() goes on to the agreement and login when the update may be skipped.
 */
public class LCMUpdater {
    private static final String TAG = LCMUpdater.class.getSimpleName();

    private final Activity activity;
    private final String targetAppVersion;
    private final String downloadUrl;
    private final boolean canSkip;
    private final int urlType;
    private final String fileMd5;
    private final String description;
    private final String patchUrl;
    private final String patchMd5;

    /**
     * This stays null until a finished download's MD5 matches. download() clears it, so install()
     * does nothing while a new download is under way.
     */
    private File downloaded;

    public interface ProcessChangeListener {
        void onError(LCMError lcmError);

        void onProcessChange(long totalSize, long currentSize);
    }

    public LCMUpdater(Activity activity, String targetAppVersion, String downloadUrl, boolean canSkip, int urlType,
                      String fileMd5, String description, String patchUrl, String patchMd5) {
        this.activity = activity;
        this.targetAppVersion = targetAppVersion;
        this.downloadUrl = downloadUrl;
        this.canSkip = canSkip;
        this.urlType = urlType;
        this.fileMd5 = fileMd5;
        this.description = description;
        this.patchUrl = patchUrl;
        this.patchMd5 = patchMd5;
    }

    public void download(final ProcessChangeListener listener) {
        final PreferencesUtils preferences = new PreferencesUtils(activity);
        String path = preferences.getUTaskSPath();
        // A file is resumed only when a task is flagged unfinished, was for this same downloadUrl
        // and has a known path; e.g. a new version's url fails the check and starts over.
        // downloadUrl must not be null.
        if (!(preferences.getUnfinishedTaskFlag() && downloadUrl.equals(preferences.getUTaskUrl()) && path != null)) {
            path = Utils.getAppRootDir(activity) + "/update/" + activity.getPackageName() + "_" + targetAppVersion + ".apk";
            // Any old file at the new path is removed, so the download thread cannot resume from
            // stale bytes.
            new File(path).delete();
            // The url, path and flag are recorded before the service starts, so a download cut off
            // by stopping the service or the process can be resumed by the next call for the same
            // url.
            preferences.setUTaskUrl(downloadUrl);
            preferences.setUTaskSPath(path);
            preferences.setUnfinishedTaskFlag(true);
        }
        downloaded = null;
        LCMUpdateDialog.show(activity, description);
        // The handler runs on the main looper, so dialog and listener updates happen on the UI
        // thread whatever thread the download thread posts from.
        DownloadService.handler = new Handler(Looper.getMainLooper()) {
            // An error message sets this flag, so a later MSG_FINISHED for the same run is ignored
            // and finish() does not run twice.
            private boolean failed;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Both codes carry progress: arg1 is the current size and arg2 the total,
                    // passed in the same units to the dialog and the listener.
                    case 1001:
                    case 1002:
                        LCMUpdateDialog.progress(msg.arg2, msg.arg1);
                        listener.onProcessChange(msg.arg2, msg.arg1);
                        break;
                    // A failure carries its message in obj and ends the run with an
                    // LCM_NETWORK_ERROR.
                    case 1003:
                        failed = true;
                        finish(listener, downloadError((String) msg.obj));
                        break;
                    case DownloadService.MSG_FINISHED:
                        if (failed) {
                            break;
                        }
                        File file = new File((String) msg.obj);
                        // The task counts as finished once the file is complete, whatever its
                        // hash, so a bad file is not resumed next time.
                        preferences.setUnfinishedTaskFlag(false);
                        // The comparison ignores case, so an uppercase fileMd5 matches md5()'s
                        // lowercase output. A null fileMd5, or a hash that could not be computed,
                        // goes to the else branch, which deletes the file.
                        if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5(file))) {
                            downloaded = file;
                            finish(listener, null);
                        } else {
                            LCMLog.e(TAG, "MD5 of " + file + " does not match " + fileMd5);
                            file.delete();
                            finish(listener, downloadError("MD5 of the file does not match"));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler must already be set, since the service reads the static field when it starts
        // the download thread.
        activity.startService(new Intent(activity, DownloadService.class)
                .putExtra("url", downloadUrl).putExtra("path", path));
    }

    /**
     * A failed or corrupt download is a transfer error: LCM_NETWORK_ERROR with what went wrong.
     */
    private static LCMError downloadError(String message) {
        return new LCMError(LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode(), message, LCMError.ErrorType.LCM_NETWORK_ERROR);
    }

    /**
     * Every run ends here: the dialog closes and the service stops, and its onDestroy stops any
     * thread still running. Only an error is reported to the listener; on success the listener
     * gets no call, and install() is ready to run.
     */
    private void finish(ProcessChangeListener listener, LCMError error) {
        LCMUpdateDialog.close();
        activity.stopService(new Intent(activity, DownloadService.class));
        if (error != null) {
            listener.onError(error);
        }
    }

    public void install(Activity activity) {
        // Installation is refused unless the last download passed its MD5 check and the file is
        // still on disk.
        if (downloaded == null || !downloaded.exists()) {
            LCMLog.e(TAG, "Nothing downloaded and checked to install.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the package installer.
        intent.setDataAndType(Uri.fromFile(downloaded), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * When the update is mandatory, only a warning is logged and the flow stops here.
     */
    public void continueProcessing() {
        if (canSkip) {
            LCMSDK.checkAgreementAndLogin();
        } else {
            LCMLog.w(TAG, "The update can not be skipped.");
        }
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, or null when the file cannot be read or
     * hashed.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            // The file is read in 4096-byte chunks, so the whole APK is never held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits with a leading zero, e.g. byte 10 gives 0a and
                // -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LCMLog.e(TAG, "MD5 of " + file + " failed.", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "LCMUpdater{targetAppVersion=" + targetAppVersion + ", downloadUrl=" + downloadUrl + ", canSkip=" + canSkip
                + ", urlType=" + urlType + ", fileMd5=" + fileMd5 + ", description=" + description
                + ", patchUrl=" + patchUrl + ", patchMd5=" + patchMd5 + "}";
    }
}
