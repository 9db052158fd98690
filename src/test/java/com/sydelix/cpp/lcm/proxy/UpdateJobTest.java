/*
 * Runs the app update path under Robolectric. setUp makes the LCM stub demand a forced update,
 * update() takes init as far as onUpdate, and the tests then have the adapter download, install or
 * continue. The app only asks for DownloadService to start, so runDownload takes the started
 * Intent from the shadow application, runs the service itself and settles until the service stops,
 * the engine gets onError, or 15 seconds pass. The file path comes from PreferencesUtils, which
 * lets tests plant a partial file before the service runs to check resuming and rejection.
 */
package com.sydelix.cpp.lcm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.update.DownloadService;
import com.sydelix.lcm.sdk.update.LCMUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import host.Engine;
import host.Launch;
import host.LcmServer;
import host.ServicesServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The app update as the engine drives it: init offers forceUpdate, the engine gets the updater,
 * downloads (DownloadService, DownloaderThread), installs or goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    /**
     * The activity launched for the current test.
     */
    private BULL bull;

    @Before
    public void setUp() throws Exception {
        LcmAdapterTest.freshSdk();
        bull = Launch.bull();
        // Set before init, because the init answer is what carries the update offer.
        LcmServer.forceUpdate = ServicesServer.forceUpdate("lcm-sand-cn-dev.example", true);
    }

    /** Init up to onUpdate; returns the updater the engine received. */
    private LCMUpdater update() {
        LcmAdapterTest.init().continueProcessing();
        Engine.Call call = Engine.last("EventHandlerProxy.onUpdate");
        assertNotNull("onUpdate", call);
        // onUpdate's first argument is the updater the engine acts on.
        return (LCMUpdater) call.arg(0);
    }

    /** The host's part: runs the service the app started, until the download has ended. */
    private void runDownload() {
        Intent started = shadowOf((Application) bull.getApplicationContext()).getNextStartedService();
        // The started service must be DownloadService, or the loop below would wait on the wrong
        // component.
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Start id 1 with no flags runs the service as a first start.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The loop ends at the first of three events: an onError reaches the engine, the service
        // stops itself, or 15 seconds pass.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && Engine.last("ProcessChangeListenerProxy.onError") == null
                && shadowOf((Application) bull.getApplicationContext()).getNextStoppedService() == null; ) {
            Launch.settle();
        }
    }

    private File file() {
        // The same path the download writes to, read from the app's preferences.
        return new File(new PreferencesUtils(bull).getUTaskSPath());
    }

    @Test
    public void theEngineDownloadsTheCheckedUpdateAndInstallsIt() {
        LCMUpdater updater = update();
        assertTrue(updater.toString().contains("targetAppVersion=2.0.0"));
        LcmAdapter.download();
        Launch.settle();
        runDownload();
        assertNull(Engine.last("ProcessChangeListenerProxy.onError"));
        Engine.Call progress = Engine.last("ProcessChangeListenerProxy.onProcessChange");
        // Progress is reported in whole kilobytes rounded down: a 300 * 1024 + 123 = 307323 byte
        // file reads as 300 of 300.
        assertEquals(300L, progress.arg(0));
        assertEquals(300L, progress.arg(1));
        assertEquals(300 * 1024 + 123, file().length());

        LcmAdapter.install();
        Launch.settle();
        Intent install = shadowOf(bull).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Install opens the downloaded file with ACTION_VIEW and the package-archive type.
        assertEquals(file().getAbsolutePath(), install.getData().getPath());

        // The update may be skipped: going on reaches the agreement and login.
        LcmAdapter.updaterContinueProcessing();
        Launch.settle();
        assertNotNull(StubServer.last("/cn/init"));
    }

    /** The download() of the engine, up to the service start, with the part an earlier run left. */
    private void downloadAfterAnInterruption(byte[] part) throws Exception {
        LcmAdapter.download();
        // The part is written after download() but before the service runs, so the service treats
        // it as left over from an earlier run.
        Launch.settle();
        file().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(part);
        }
        runDownload();
    }

    @Test
    public void anInterruptedDownloadResumesAndACorruptFileIsRefused() throws Exception {
        update();
        downloadAfterAnInterruption(Arrays.copyOf(ServicesServer.APK, 100000));
        // The Range starts at the 100000 bytes already on disk and runs to 307323, and the
        // finished file is the APK's full length.
        assertEquals("bytes=100000-307323", StubServer.last("/update/app-2.0.0.apk").header("Range"));
        assertNull(Engine.last("ProcessChangeListenerProxy.onError"));
        assertEquals(ServicesServer.APK.length, file().length());

        // 100000 zero bytes form a corrupt start; the engine gets LCM_NETWORK_ERROR, the file is
        // deleted and the unfinished-task flag is cleared.
        downloadAfterAnInterruption(new byte[100000]);
        LCMError error = (LCMError) Engine.last("ProcessChangeListenerProxy.onError").arg(0);
        assertEquals(LCMError.ErrorType.LCM_NETWORK_ERROR, error.getErrorType());
        assertFalse("the corrupt file is dropped", file().exists());
        assertFalse(new PreferencesUtils(bull).getUnfinishedTaskFlag());
    }

    @Test
    public void aResumeFromAServerThatIgnoresTheRangeKeepsTheWholeFile() throws Exception {
        update();
        // The /update/ route is replaced to answer 200 with the whole APK whatever Range is sent;
        // route returns the previous handler, which the finally block puts back.
        StubServer.Handler file = StubServer.route("/update/",
                r -> new StubServer.Reply(200, "application/vnd.android.package-archive", ServicesServer.APK));
        try {
            downloadAfterAnInterruption(Arrays.copyOf(ServicesServer.APK, 100000));
        } finally {
            StubServer.route("/update/", file);
        }
        assertNull(Engine.last("ProcessChangeListenerProxy.onError"));
        // The file ends at the APK's length rather than the 100000-byte part plus a whole copy, so
        // the 200 reply overwrote the part instead of appending to it.
        assertEquals(ServicesServer.APK.length, file().length());
    }
}
