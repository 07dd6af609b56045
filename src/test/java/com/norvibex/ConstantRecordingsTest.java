/*
 * Drives the constant-recordings tab from end to end against the stub camera: listing a day,
 * playing a row in landscape, downloading to external storage, and deleting after a confirmation.
 * Most tests open the camera through openWithRows, then act through the row menus and check the
 * rows, toasts and files that result. Two tests use reflection to swap the tab manager's first
 * CamObj for one whose answer arrives while the request call is still running. This checks that
 * the tab copes with replies that come before the call returns. The download file is deleted after
 * each test, so no test sees another's output.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static com.norvibex.example.NorviBexExample.rows;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static com.norvibex.example.NorviBexExample.tab;
import static com.norvibex.example.NorviBexExample.tabList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.securenet.com.snvideo.fragment.ConstantCameraTabFragment;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.securenettech.actionsecurity6production.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** List, play, download and delete of the recordings on the camera's card. */
public class ConstantRecordingsTest extends PluginTestBase {

    /**
     * Camera path of the earliest recording; its file name is the one its download is saved under.
     */
    static final String FIRST = "/mnt/sd/20250601/080000.h264";
    /**
     * Where a download of FIRST should land: the NorviBex folder plus FIRST's file name.
     */
    final File download = new File("/sdcard/NorviBex/080000.h264");

    @After
    public void removeDownload() {
        download.delete();
    }

    /**
     * Opens the camera and waits until tab 0 shows all six entries, so later steps act on a full
     * list.
     */
    void openWithRows() throws Exception {
        openCamera();
        assertTrue(runUntil(() -> rows(app, 0).size() == 6));
    }

    @Test
    public void theConstantTabListsTheCameraDayWithoutTypeTwo() throws Exception {
        openWithRows();
        // Rows come in ascending time order, and each is labelled as a constant recording.
        assertEquals(Arrays.asList(
                "Sunday, June 1, 2025, 8:00:00 AM UTC | Constant recording",
                "Sunday, June 1, 2025, 10:15:00 AM UTC | Constant recording",
                "Sunday, June 1, 2025, 11:00:00 AM UTC | Constant recording",
                "Sunday, June 1, 2025, 12:00:00 PM UTC | Constant recording",
                "Sunday, June 1, 2025, 1:30:00 PM UTC | Constant recording",
                "Sunday, June 1, 2025, 2:45:00 PM UTC | Constant recording"), rows(app, 0));
    }

    @Test
    public void aDayWithoutRecordingsSaysNoItems() throws Exception {
        // Empties the stub's recordings before opening, so the tab has nothing to list.
        camera().recordings.clear();
        openCamera();
        assertTrue(runUntil(() -> noItemsShown(0)));
    }

    @Test
    public void aRowPlaysInLandscapeWithPauseSeekBackAndLive() throws Exception {
        openWithRows();
        row(0, 0).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        rotate(true);
        // The start and end labels are five minutes apart, which matches the seek bar maximum of
        // 300: one step for each second from 8:00 to 8:05.
        assertEquals("8:00 AM", ((TextView) app.findViewById(R.id.cam_container_start_time)).getText().toString());
        assertEquals("8:05 AM", ((TextView) app.findViewById(R.id.cam_container_end_time)).getText().toString());
        SeekBar seekBar = app.findViewById(R.id.cam_container_seekbar);
        assertEquals(300, seekBar.getMax());
        assertTrue(runUntil(() -> seekBar.getProgress() >= 1));

        click(R.id.cam_container_play);
        // Lets any tick already under way land before the paused position is read; the next 1200
        // ms must leave that position unchanged.
        runFor(300);
        int paused = seekBar.getProgress();
        runFor(1200);
        assertEquals(paused, seekBar.getProgress());
        click(R.id.cam_container_play);
        assertTrue(runUntil(() -> seekBar.getProgress() > paused));

        // Wraps the jump to 120 in start and stop tracking calls, as a user drag does, and
        // playback must then move on past 121.
        container().onStartTrackingTouch(seekBar);
        seekBar.setProgress(120);
        container().onStopTrackingTouch(seekBar);
        runFor(500);
        assertTrue(runUntil(() -> seekBar.getProgress() >= 121));

        // Back returns to live view and releases the landscape lock.
        click(R.id.cam_container_back);
        assertTrue(container().isLive());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
        rotate(false);
        row(0, 1).performClick();
        rotate(true);
        assertFalse(container().isLive());
        // During playback, the second button returns to live view.
        click(R.id.cam_container_button_two);
        assertTrue(container().isLive());
        ((android.widget.ImageView) app.findViewById(R.id.cam_container_feed)).setImageDrawable(null);
        assertTrue(runUntil(() -> feedShown(R.id.cam_container_feed)));
    }

    @Test
    public void downloadWritesTheRecordingUnderTheAppLabel() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openWithRows();
        rowMenu(0, "Download");
        // 3000 bytes is the stub recording's full size, and the Download dialog must also have
        // closed.
        assertTrue(runUntil(() -> download.length() == 3000
                && overview().getChildFragmentManager().findFragmentByTag("Download") == null));
        assertArrayEquals(camera().recording(FIRST).bytes(), Files.readAllBytes(download.toPath()));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reaches the tab's private mCameraManager through reflection and replaces the first slot of
     * its mCamObjs, so the tab's later requests go to the given CamObj.
     */
    static void useCamObj(ConstantCameraTabFragment tab, CamObj camObj) throws Exception {
        Field field = ConstantCameraTabFragment.class.getDeclaredField("mCameraManager");
        field.setAccessible(true);
        ((P2PCameraManager) field.get(tab)).mCamObjs[0] = camObj;
    }

    /** Starts the camera's answer, then returns the request's 0 after 300 ms. */
    static int answerFirst(Runnable answer) {
        // The answer runs on its own thread while this thread holds the request open, so the reply
        // can arrive before the caller gets its result.
        new Thread(answer).start();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Rethrown as an unchecked exception because answerFirst declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
        return 0;
    }

    @Test
    public void chunksSentAsSoonAsTheCameraAcceptsTheDownloadAreAllWritten() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openWithRows();
        ConstantCameraTabFragment tab = (ConstantCameraTabFragment) tab(app, 0);
        // a camera whose chunks start while downloadConstantRec has yet to return
        useCamObj(tab, new CamObj() {
            @Override
            public String getP2pAppVer() {
                // Reports the stub's firmware so the firmware check still allows the download.
                return camera().firmware;
            }

            @Override
            public int downloadConstantRec(String path) {
                // Feeds the stub's chunks for this path straight to the tab's download callback
                // from another thread.
                return answerFirst(() -> camera().downloadChunks(path, 1024).forEach(tab::onDownloadRemoteRecFileReceived));
            }
        });
        rowMenu(0, "Download");
        assertTrue(runUntil(() -> download.length() == 3000));
        assertArrayEquals(camera().recording(FIRST).bytes(), Files.readAllBytes(download.toPath()));
    }

    @Test
    public void aFileThatCantBeWrittenFailsTheDownloadWithANotice() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creating the child also creates a directory at the download path itself, so the
        // recording file there cannot be opened for writing.
        File taken = new File(download, "taken");
        taken.mkdirs();
        try {
            openWithRows();
            rowMenu(0, "Download");
            assertTrue(runUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())
                    && overview().getChildFragmentManager().findFragmentByTag("Download") == null));
            assertTrue(download.isDirectory());
        } finally {
            // Deletes the child first, because File.delete fails on a non-empty directory; the
            // After method then removes the emptied directory.
            taken.delete();
        }
    }

    @Test
    public void theFirmwareDecidesWhetherDownloadIsOffered() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Of these builds, only SN48P5 and SN49P5 are refused; every other build is offered the
        // download.
        String[][] cases = {{"3.2.1.SN48P5", "refused"}, {"3.2.1.SN49P5", "refused"}, {"3.2.1.SN49P9", "ok"},
                {"3.2.1.SN49P12", "ok"}, {"3.2.1.SN49P1", "ok"}, {"3.2.1.SN49PA", "ok"}, {"3.2.1.SN51P0", "ok"}};
        for (String[] firmware : cases) {
            camera().firmware = firmware[0];
            // Clears earlier toasts so that only this case's notice is read.
            ShadowToast.reset();
            openWithRows();
            rowMenu(0, "Download");
            boolean refused = "Please upgrade your camera's firmware to enable this feature.".equals(ShadowToast.getTextOfLatestToast());
            assertEquals(firmware[0], firmware[1].equals("refused"), refused);
            // A refused case must leave no file behind; an allowed one must reach 3000 bytes and
            // is then deleted, so the next case starts without it.
            assertEquals(firmware[0], !refused, refused ? download.exists() : runUntil(() -> download.length() == 3000) && download.delete());
            // Closes the camera so the next case opens a fresh overview with the new firmware.
            exec(app, "cameraOff");
        }
    }

    @Test
    public void deleteAsksFirstAndTheRowGoesOnceTheCameraDeleted() throws Exception {
        openWithRows();
        rowMenu(0, "Delete");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling must keep both the recording and its row.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(300);
        assertNotNull(camera().recording(FIRST));
        assertEquals(6, rows(app, 0).size());

        rowMenu(0, "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> rows(app, 0).size() == 5));
        assertEquals(null, camera().recording(FIRST));
        assertFalse(rows(app, 0).contains("Sunday, June 1, 2025, 8:00:00 AM UTC | Constant recording"));

        // a camera that answers while deleteConstantRec has yet to return
        ConstantCameraTabFragment tab = (ConstantCameraTabFragment) tab(app, 0);
        useCamObj(tab, new CamObj() {
            @Override
            public int deleteConstantRec(String path) {
                // Sends the stub's delete reply for this path from another thread while the
                // request is still held open.
                return answerFirst(() -> tab.onDelRemoteRecFileReceived(new MSG_DEL_REMOTE_REC_FILE_RESP(camera().deleteReply(path))));
            }
        });
        rowMenu(0, "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The early reply is handled too, taking the list from five rows to four.
        assertTrue(runUntil(() -> rows(app, 0).size() == 4));
    }
}
