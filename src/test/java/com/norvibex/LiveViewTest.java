/*
 * Exercises the live side of the camera overview against the stub camera: connecting, the live
 * feed and camera clock, snapshots, audio and talk controls, per-product buttons, an events-only
 * camera, closing and rotating. Each test opens the camera through cameraOn or openCamera, then
 * drives the views or rotates the screen. It reads the stub's connection, audio and talk values to
 * see what reached the camera. Landscape shows only the camera container, and portrait brings back
 * the date, tabs and pager.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static com.norvibex.example.NorviBexExample.rows;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvibex.example.NorviBexExample.JsCallback;
import com.securenettech.actionsecurity6production.R;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Live view, live controls, an events-only camera, close and rotate. */
public class LiveViewTest extends PluginTestBase {

    @Test
    public void cameraOnShowsTheSpinnerThenTheLiveFeedAndTheCameraClock() throws Exception {
        JsCallback result = cameraOn(DID, "1234", SESSION);
        // cameraOn answers its JavaScript callback with OK and the message "0", and the overview
        // takes the activity's content view.
        assertEquals(PluginResult.Status.OK.ordinal(), result.results.get(0).getStatus());
        assertEquals("0", result.results.get(0).getMessage());
        assertEquals(android.R.id.content, overview().getId());

        TextView date = app.findViewById(R.id.cam_overview_date);
        // Waits for both a drawn frame and the camera clock text before checking that the spinner
        // has gone.
        assertTrue(runUntil(() -> feedShown(R.id.cam_overview_camera_feed) && date.length() > 0));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.cam_overview_progress).getVisibility());
        // Only the prefix is fixed, because the clock's seconds move on while the test waits.
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("Sunday, June 1, 2025, 3:30:"));
        assertEquals(1, camera().connections);
    }

    @Test
    public void aWrongPasswordIsRefusedAndNoFeedShows() throws Exception {
        cameraOn(DID, "wrong", SESSION);
        // A wrong password must leave the spinner up, no frame shown and no open connection.
        runFor(600);
        assertFalse(feedShown(R.id.cam_overview_camera_feed));
        assertEquals(View.VISIBLE, app.findViewById(R.id.cam_overview_progress).getVisibility());
        assertEquals(0, camera().connections);
    }

    @Test
    public void snapshotSavesTheNextFrameOnceStorageIsAllowed() throws Exception {
        openCamera();
        rotate(true);
        // Without storage permission, the snap button asks for it and shows no toast.
        click(R.id.cam_container_button_snap);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getLatestToast());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.cam_container_button_snap);
        assertEquals("Snapshot taken", ShadowToast.getTextOfLatestToast());
        // Snapshots go to a folder named after the package at the root of external storage, and
        // exactly one file must appear there.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        assertTrue(runUntil(() -> folder.list() != null && folder.list().length == 1));
    }

    @Test
    public void volumeTogglesAudioAndHoldingTheMicTalks() throws Exception {
        openCamera();
        rotate(true);
        click(R.id.cam_container_button_one);
        // Each volume tap flips the stub camera's audio flag.
        assertTrue(runUntil(() -> camera().audioOn));
        click(R.id.cam_container_button_one);
        assertTrue(runUntil(() -> !camera().audioOn));

        grant(Manifest.permission.RECORD_AUDIO);
        View indicator = app.findViewById(R.id.cam_container_mic_enabled_indicator);
        click(R.id.cam_container_button_two);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Talk lasts only while the indicator is held: down starts it, up stops it, and a cancel
        // also stops it and clears the pressed state.
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(runUntil(() -> camera().talkOn));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(runUntil(() -> !camera().talkOn));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(runUntil(() -> camera().talkOn));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertTrue(runUntil(() -> !camera().talkOn && !indicator.isPressed()));
    }

    @Test
    public void aProductOutsideTheListLosesSnapVolumeAndMic() throws Exception {
        // OLD_DID's product is outside the list, so all three controls end up hidden once the
        // container is configured.
        cameraOn(OLD_DID, "abcd", SESSION);
        View snap = app.findViewById(R.id.cam_container_button_snap);
        assertTrue(runUntil(() -> snap.getVisibility() == View.INVISIBLE));
        for (int id : new int[]{R.id.cam_container_button_one, R.id.cam_container_button_two})
            assertEquals(View.INVISIBLE, app.findViewById(id).getVisibility());
    }

    @Test
    public void anEventsOnlyCameraShowsItsEventsInPortraitWithoutLiveFeed() throws Exception {
        // An events-only camera opens on the events page in portrait, with the calendar button and
        // the feed container hidden.
        cameraOn("CLOUD-0077", "1234", SESSION);
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        assertEquals(View.GONE, app.findViewById(R.id.cam_overview_calendar_button).getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.cam_overview_camera_feed_cont).getVisibility());
        assertEquals(1, ((ViewPager) app.findViewById(R.id.cam_overview_viewpager)).getCurrentItem());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
    }

    @Test
    public void cameraOffRemovesTheOverviewAndDisconnects() throws Exception {
        // Recorded before opening, so the test can check that cameraOff restores it.
        int orientation = app.getRequestedOrientation();
        openCamera();
        exec(app, "cameraOff");
        assertNull(overview());
        assertEquals(0, camera().connections);
        assertEquals(orientation, app.getRequestedOrientation());
    }

    @Test
    public void landscapeShowsOnlyTheCameraAndPortraitStopsTalk() throws Exception {
        openCamera();
        grant(Manifest.permission.RECORD_AUDIO);
        rotate(true);
        assertEquals(View.VISIBLE, container().getVisibility());
        for (int id : new int[]{R.id.cam_overview_date_cont, R.id.cam_overview_tab_layout, R.id.cam_overview_viewpager})
            assertEquals(View.INVISIBLE, app.findViewById(id).getVisibility());
        // Starts a talk in landscape so the test can check that rotating back ends it.
        click(R.id.cam_container_button_two);
        app.findViewById(R.id.cam_container_mic_enabled_indicator)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(runUntil(() -> camera().talkOn));

        rotate(false);
        assertEquals(View.INVISIBLE, container().getVisibility());
        for (int id : new int[]{R.id.cam_overview_date_cont, R.id.cam_overview_tab_layout, R.id.cam_overview_viewpager})
            assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
        // Returning to portrait must stop the talk.
        assertTrue(runUntil(() -> !camera().talkOn));
    }
}
