/*
 * Covers the events tab, whose entries come from the stub HTTP server rather than the camera. The
 * tests cover listing, playback with a session cookie, downloads to dated files, deletes, and the
 * debug login that gets a session. Most tests open the camera with a session and switch the pager
 * to the events page, then wait for the three stub archives to appear. Two tests call HttpUtil
 * directly after pointing its static base URL and session at the stub server. Two others build
 * fragments by hand to reach states the normal flow does not. Downloaded files are deleted after
 * each test.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static com.norvibex.example.NorviBexExample.rows;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static com.norvibex.example.NorviBexExample.tabList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.ConstantCameraTabFragment;
import android.securenet.com.snvideo.fragment.EventCameraTabFragment;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.samplesep2p_appsdk.CallbackService;

import com.securenettech.actionsecurity6production.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** List, play, download and delete of the event recordings, and the debug login. */
public class EventRecordingsTest extends PluginTestBase {

    /**
     * Newest first, across days: the download and delete tests show that archive 1002 heads the
     * list and 1001 comes second.
     */
    static final List<String> ROWS = Arrays.asList(
            "Sunday, June 1, 2025, 1:40:00 PM UTC | Event recording",
            "Sunday, June 1, 2025, 9:15:00 AM UTC | Event recording",
            "Wednesday, May 28, 2025, 9:05:00 PM UTC | Event recording");
    /**
     * Event downloads are named by the archive's date and id, so the two June 1 archives differ
     * only in their id.
     */
    final File download = new File("/sdcard/NorviBex/2025_06_01_1002.mp4");
    final File sameDay = new File("/sdcard/NorviBex/2025_06_01_1001.mp4");

    @After
    public void removeDownload() {
        download.delete();
        sameDay.delete();
    }

    /**
     * Reads the stub server's copy of an archive, relative to the working directory, to compare it
     * with what was downloaded.
     */
    static byte[] archiveFile(int id) throws Exception {
        return Files.readAllBytes(new File("stubs/data/archive/files/event-" + id + ".mp4").toPath());
    }

    boolean downloadDialogShown() {
        return overview().getChildFragmentManager().findFragmentByTag("Download") != null;
    }

    /**
     * Page 1 of the pager is the events tab that the callers read rows from.
     */
    void openEvents(String session) throws Exception {
        cameraOn(DID, "1234", session);
        ((ViewPager) app.findViewById(R.id.cam_overview_viewpager)).setCurrentItem(1);
    }

    @Test
    public void theEventsTabListsThisCameraArchivesNewestFirst() throws Exception {
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        assertEquals(ROWS, rows(app, 1));
    }

    @Test
    public void anUnknownSessionSaysNoItems() throws Exception {
        openEvents("EXPIRED");
        assertTrue(runUntil(() -> noItemsShown(1)));
    }

    @Test
    public void aRowPlaysItsFileWithTheSessionCookieInLandscape() throws Exception {
        String url = server.baseUrl() + "/rest/api/v2.1/cp/videoArchive/1002/file";
        // ShadowMediaPlayer matches media info by data source, headers included, so the player
        // gets this five-second clip only if the app passes this exact URL and cookie header.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url),
                Collections.singletonMap("Cookie", "JSESSIONID=" + SESSION + "\r\n")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Synchronized because the create listener and the polling lambda may reach the list from
        // different threads.
        List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        row(1, 0).performClick();
        // Waits for the first player to start and for the container to leave live view.
        assertTrue(runUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED
                && !container().isLive()));
        assertEquals(Uri.parse(url), players.get(0).getSourceUri());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());

        // cameraOff must release the player and clear CallbackService's static sLANSearch.
        exec(app, "cameraOff");
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        Field lanSearch = CallbackService.class.getDeclaredField("sLANSearch");
        lanSearch.setAccessible(true);
        assertNull(lanSearch.get(null));
    }

    @Test
    public void downloadsOfOneDaySaveEachFileUnderItsDateAndId() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        byte[] file = archiveFile(1002), sameDayFile = archiveFile(1001);
        rowMenu(1, "Download");
        assertTrue(runUntil(() -> download.length() == file.length && !downloadDialogShown()));
        // The second row is archive 1001, saved beside 1002 under the same date.
        rowMenu(1, 1, "Download");
        assertTrue(runUntil(() -> sameDay.length() == sameDayFile.length && !downloadDialogShown()));
        assertArrayEquals(file, Files.readAllBytes(download.toPath()));
        assertArrayEquals(sameDayFile, Files.readAllBytes(sameDay.toPath()));
    }

    @Test
    public void aDownloadTheServerRefusesClosesTheDialogWithANotice() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        // With archive 1002 removed, the server refuses to serve its download.
        server.archives.remove(1002);
        rowMenu(1, "Download");
        // The dialog appears straight after the menu choice, before the refusal closes it.
        assertTrue(downloadDialogShown());
        assertTrue(runUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()) && !downloadDialogShown()));
        // No partial file is left behind.
        assertFalse(download.exists());
    }

    @Test
    public void aDownloadGoesOnAfterCameraOff() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        byte[] file = archiveFile(1002);
        rowMenu(1, "Download");
        // Closing the camera while the download runs must not stop it, even though the overview is
        // gone.
        exec(app, "cameraOff");
        assertNull(overview());
        assertTrue(runUntil(() -> download.length() == file.length));
    }

    @Test
    public void anArchiveListIsShownThoughTheTabWasMadeBeforeItsView() throws Exception {
        HttpUtil.BASE_URI = server.baseUrl();
        HttpUtil.J_SESSION_ID = SESSION;
        // Built outside the overview with a plain Handler; runFor gives the archive request time
        // to return while the tab still has no view, and adding the tab afterwards must still show
        // all three rows.
        EventCameraTabFragment tab = EventCameraTabFragment.newInstance(new P2PCameraManager(app, "77", new Handler()), null, "77");
        runFor(1000);
        app.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.camera_tab_recycler_view);
        assertTrue(runUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3));
    }

    @Test
    public void deleteDialogsTheFrameworkRecreatedCloseWithoutTheirListener() {
        // Built with the no-arg constructor, as the framework does when it restores dialogs, so
        // neither has a listener; dismissing must still remove it.
        for (DialogFragment dialog : new DialogFragment[]{new EventCameraTabFragment.DeleteConfirmDialogFragment(),
                new ConstantCameraTabFragment.DeleteConfirmDialogFragment()}) {
            dialog.show(app.getFragmentManager(), "Delete");
            settle();
            dialog.dismiss();
            settle();
            assertNull(app.getFragmentManager().findFragmentByTag("Delete"));
        }
    }

    @Test
    public void deleteRemovesTheArchiveAndItsRow() throws Exception {
        openEvents(SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        rowMenu(1, "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> rows(app, 1).size() == 2));
        // Only the newest row, archive 1002, goes; the other two keep their order.
        assertEquals(ROWS.subList(1, 3), rows(app, 1));
        assertFalse(server.archives.containsKey(1002));
    }

    @Test
    public void aDebugLoginGetsTheSessionTheEventsAreReadWith() throws Exception {
        // The debug URL set through this instance reaches the fragment that cameraOn creates, so
        // it is reset in finally for later tests.
        CameraOverviewFragment fragment = new CameraOverviewFragment();
        fragment.setDebugPostURL(server.baseUrl() + "/login");
        try {
            openEvents("EXPIRED");
            // An expired session still lists the archives once the debug login has run.
            assertTrue(runUntil(() -> rows(app, 1).size() == 3));
            // The stub now knows two sessions, and HttpUtil's current session is one of them.
            assertEquals(2, server.sessions.size());
            assertTrue(server.sessions.contains(HttpUtil.J_SESSION_ID));
        } finally {
            fragment.setDebugPostURL(null);
        }
    }

    @Test
    public void downloadReportsRisingPercentagesAndDeleteReportsFailure() throws Exception {
        HttpUtil.BASE_URI = server.baseUrl();
        HttpUtil.J_SESSION_ID = SESSION;
        EventRemoteRecording recording = new EventRemoteRecording();
        recording.mId = 1001;
        List<Integer> percentages = new ArrayList<>();
        // Array slots let the listener and the lambda store results that the test reads
        // afterwards.
        boolean[] result = new boolean[2];
        File file = File.createTempFile("event", ".mp4");
        // Asserted straight after the call, so the download and its callbacks finish within it.
        HttpUtil.downloadEventItem(recording, file.getPath(), new HttpUtil.OnChunkWriteListener() {
            public void onUpdate(int percentage) {
                percentages.add(percentage);
            }

            public void onResultReceived(boolean succeeded) {
                result[0] = succeeded;
            }
        });
        assertTrue(result[0]);
        assertEquals(12600, file.length());
        // 12600 bytes is archive 1001's size on the stub; progress must be reported at least
        // twice, end at 100, and never go down.
        assertTrue(percentages.toString(), percentages.size() > 1 && percentages.get(percentages.size() - 1) == 100);
        for (int i = 1; i < percentages.size(); i++)
            assertTrue(percentages.toString(), percentages.get(i) >= percentages.get(i - 1));
        file.delete();

        recording.mId = 4242;
        // Preset to true so the assert proves that the callback reported failure for id 4242.
        result[1] = true;
        HttpUtil.deleteEventItem(recording, succeeded -> result[1] = succeeded);
        assertFalse(result[1]);
    }
}
