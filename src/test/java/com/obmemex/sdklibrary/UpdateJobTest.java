/*
 * Runs the self-update flow against a GameServer stub that offers version 2.0.0 with a
 * one-million-byte apk of seeded random bytes. setUp clears two static caches by reflection, so
 * each test starts as a new process would. openUpdateDialog starts the game and keeps the update
 * dialog's decor view, and the tests tap its buttons. They then run the DownloadService the dialog
 * asked for through runService, because Robolectric records started services without running them.
 * Results are read from the saved apk, the ThreadDAOImpl rows, the dialog's texts and the install
 * intent that follows.
 */
package com.obmemex.sdklibrary;

import static com.dalsavex.android.GameHost.find;
import static com.dalsavex.android.GameHost.tap;
import static com.dalsavex.android.GameHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.download.db.ThreadDAOImpl;
import com.obmemex.sdklibrary.download.service.DownloadService;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;
import com.obmemex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

/** The SDK's self-update: offered at init, downloaded by DownloadService, checked by MD5, installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    /**
     * 1,000,000 bytes, which the dialog shows as 1,000,000 / 1,048,576 = 0.95MB.
     */
    private final byte[] apk = new byte[1_000_000];
    private GameServer server;
    /**
     * Decor view of the update dialog; openUpdateDialog sets it and every tap and text check reads
     * it.
     */
    private View dialog;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        // a new process: the install permission has not been checked yet
        Field installCheck = UpdateDialog.class.getDeclaredField("installCheck");
        installCheck.setAccessible(true);
        installCheck.set(null, false);
        // and FileProvider has not yet cached the roots (each test has other storage folders)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(apk);
        server = GameServer.start();
        server.setUpdate("2.0.0", "2", 1, "修复已知问题", apk);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offeredUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        openUpdateDialog();
        String texts = GameHost.texts(dialog);
        assertTrue(texts, texts.contains("[版本:2.0.0] [大小:0.95MB] [未下载]") && texts.contains("[修复已知问题]"));

        tap(dialog, "tvw_confirm");
        // on mobile data the dialog asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载提示", shadowOf(ask).getTitle().toString());
        // No service is started until the question is answered.
        assertNull(shadowOf(GameHost.app()).peekNextStartedService());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.pump(50);
        // The dialog only asks for the service; it is run here with the start action.
        runService(null, DownloadService.ACTION_START);

        Intent install = installIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant is set so that the installer can open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is a FileProvider one: querying it gives the saved file's name and its full
        // size.
        try (Cursor c = GameHost.app().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("QLGAME2.0.0.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The saved file matches the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        assertEquals(100, ((ProgressBar) find(dialog, "progressBar")).getProgress());
        // Progress ends at 100, and the status reports that the file check passed.
        assertEquals("文件校验成功", text(dialog, "tvw_download_progress"));
        // the installer is started once
        GameHost.pump(200);
        // Null, since installIntent already took the one start: no second installer is launched.
        assertNull(shadowOf(GameHost.app()).getNextStartedActivity());
    }

    @Test
    public void pausedDownloadResumesFromItsThreadInfoRow() throws Exception {
        // On Wi-Fi the confirm tap starts the service directly, with no asking dialog.
        onWifi();
        openUpdateDialog();
        // The stub stops sending after 200,000 bytes until it is released.
        server.holdDownload(200_000);
        tap(dialog, "tvw_confirm");
        ServiceController<DownloadService> service = runService(null, DownloadService.ACTION_START);
        File file = apkFile();
        assertTrue(GameHost.waitFor(() -> file.length() >= 200_000));

        // While downloading, the confirm button reads as pause.
        assertEquals("暂停下载", text(dialog, "tvw_confirm"));
        tap(dialog, "tvw_confirm");
        // The pause goes to the same service instance as a second start command.
        runService(service, DownloadService.ACTION_PAUSE);
        GameHost.pump(600);
        // Once released, the held request ends, and the thread row records how far it got.
        server.releaseDownload();
        ThreadDAOImpl dao = new ThreadDAOImpl(GameHost.app());
        assertTrue(GameHost.waitFor(() -> dao.getThread("2.0.0").get(0).getFinish() > 0));
        long finished = dao.getThread("2.0.0").get(0).getFinish();
        // 200,000 of 1,000,000 bytes is 20%, the figure shown after pausing.
        assertTrue(GameHost.waitFor(() -> text(dialog, "tvw_download_progress").equals("正在升级（20%）")));
        assertEquals("继续下载", text(dialog, "tvw_confirm"));
        // A paused download starts no installer.
        assertNull(shadowOf(GameHost.app()).peekNextStartedActivity());

        tap(dialog, "tvw_confirm");
        runService(service, DownloadService.ACTION_START);
        assertNotNull(installIntent());
        // Each start makes one request recorded as "null" and then a ranged one; the resumed range
        // begins at the saved finish offset, and both ranges end at byte 999,999, the last of the
        // file.
        assertEquals(Arrays.asList("null", "bytes=0-999999", "null", "bytes=" + finished + "-999999"), server.downloadRanges());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The thread row is removed once the file is complete.
        assertEquals(0, dao.getThread("2.0.0").size());
    }

    @Test
    public void corruptDownloadIsRefusedAndCanBeDownloadedAgain() throws Exception {
        onWifi();
        openUpdateDialog();
        apk[1000] ^= 1; // the server sends a damaged copy
        tap(dialog, "tvw_confirm");
        ServiceController<DownloadService> service = runService(null, DownloadService.ACTION_START);
        // The MD5 check fails, and the dialog asks for a new download.
        assertTrue(GameHost.waitFor(() -> text(dialog, "tvw_download_progress").equals("文件出错，请重新下载")));
        assertNull(shadowOf(GameHost.app()).peekNextStartedActivity());
        // The button stays enabled and offers to continue.
        assertTrue(find(dialog, "tvw_confirm").isEnabled());
        assertEquals("继续下载", text(dialog, "tvw_confirm"));

        // The served copy is repaired before trying again.
        apk[1000] ^= 1;
        tap(dialog, "tvw_confirm");
        // The same service instance handles the retry.
        runService(service, DownloadService.ACTION_START);
        assertNotNull(installIntent());
    }

    @Test
    public void laterFinishesInitAndThreeRefusalsStopTheAsking() throws Exception {
        // On three launches the player refuses the update with the later button, and the login
        // screen still follows each time.
        for (int i = 0; i < 3; i++) {
            openUpdateDialog();
            assertEquals("暂不更新", text(dialog, "tvw_cancel"));
            tap(dialog, "tvw_cancel");
            assertTrue(GameHost.waitFor(() -> startedLogin()));
            // Starts the host over as a new launch would; the refusal count is expected to survive
            // this.
            GameHost.reset();
        }
        GameHost.startGame();
        assertTrue(GameHost.waitFor(() -> startedLogin()));
        // After three refusals the update dialog no longer appears.
        assertFalse(GameHost.shownDialog() instanceof UpdateDialog);
    }

    private void openUpdateDialog() throws Exception {
        GameHost.startGame();
        // The update offer appears during start-up, without any login.
        assertTrue(GameHost.waitFor(() -> GameHost.shownDialog() instanceof UpdateDialog));
        dialog = GameHost.shownDialog().getWindow().getDecorView();
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) GameHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the service the dialog started, as Android would: created once, then each start command. */
    private static ServiceController<DownloadService> runService(ServiceController<DownloadService> service, String action) {
        Intent intent = shadowOf(GameHost.app()).getNextStartedService();
        // Checks that the dialog asked for the expected action before running it.
        assertEquals(action, intent.getAction());
        if (service == null) {
            // First command: the service is created, then started with start id 1.
            return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
        // Later commands reuse the created service with start id 2.
        return service.withIntent(intent).startCommand(0, 2);
    }

    private static File apkFile() {
        // Where the download is saved: the app's QLGAME downloads folder, in a file named after
        // the version.
        return new File(DevicesUtil.getFilePath(GameHost.app(), "/QLGAME/downloads/"), "QLGAME2.0.0.apk");
    }

    private static Intent installIntent() {
        // Waits for a started activity, then removes it from the queue, so later checks see only
        // newer starts.
        assertTrue(GameHost.waitFor(() -> shadowOf(GameHost.app()).peekNextStartedActivity() != null));
        return shadowOf(GameHost.app()).getNextStartedActivity();
    }

    private static boolean startedLogin() {
        Intent next = shadowOf(GameHost.app()).getNextStartedActivity();
        // Consumes the next started activity and is true only when it is LoginActivity.
        return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }
}
