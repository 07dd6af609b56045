/*
 * Tests the camera's settings screen, opened from the options button after the camera is on and
 * the screen is landscape. Tests wait with runUntil until the camera's replies have filled the
 * pages. Changes made with the seek bars, radio groups, date picker and reboot button are checked
 * on the object camera() returns, not on the screen. Closing the settings must remove the master
 * fragment and every child page. Further tests cover the camera's own zone offset on the date and
 * time page, a child page built with the no-argument constructor, and the zone index sent for an
 * unlisted zone.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.securenet.com.snvideo.fragment.VideoSettingsChildFragment;
import android.securenet.com.snvideo.fragment.VideoSettingsMasterFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.securenettech.actionsecurity6production.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The camera's settings, opened with the options button in landscape. */
public class SettingsTest extends PluginTestBase {

    void openSettings() throws Exception {
        openCamera();
        // The rotation comes before the click because the settings are opened from the landscape
        // container's options button.
        rotate(true);
        click(R.id.cam_container_options);
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** Moves the seek bar as a finger would, so its listener hears the touch end. */
    void slide(int id, int progress) {
        SeekBar seekBar = app.findViewById(id);
        seekBar.setProgress(progress);
        // setProgress alone never calls onStopTrackingTouch, so the touch end is delivered by hand
        // through the listener the shadow holds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void settingsShowTheCameraAndSendChangesToIt() throws Exception {
        openSettings();
        // The resolution text shows that the parameter reply has arrived. The view may not exist
        // yet, so the null check comes first.
        assertTrue(runUntil(() -> app.findViewById(R.id.video_settings_camera_res) != null
                && text(R.id.video_settings_camera_res).equals("Resolution: 1280x720")));
        assertEquals("DID: " + DID, text(R.id.video_settings_camera_did));
        assertEquals("Firmware: 3.2.1.SN50P2", text(R.id.video_settings_camera_firmware));
        assertTrue(((RadioButton) app.findViewById(R.id.video_settings_radio_about)).isChecked());
        assertTrue(app.getFragmentManager().findFragmentByTag(VideoSettingsMasterFragment.TAG).getView()
                .getBackground() instanceof BitmapDrawable);

        click(R.id.video_settings_radio_image);
        assertEquals(128, ((SeekBar) app.findViewById(R.id.video_settings_brightness_seekbar)).getProgress());
        assertEquals(110, ((SeekBar) app.findViewById(R.id.video_settings_contrast_seekbar)).getProgress());
        assertEquals(120, ((SeekBar) app.findViewById(R.id.video_settings_saturation_seekbar)).getProgress());
        slide(R.id.video_settings_brightness_seekbar, 200);
        slide(R.id.video_settings_saturation_seekbar, 60);
        // Half a second after the slides the camera still has brightness 128, so the change is not
        // sent at once. The runUntil below waits for both new values to arrive together.
        runFor(500);
        assertEquals(128, camera().brightness);
        assertTrue(runUntil(() -> camera().brightness == 200 && camera().saturation == 60));

        click(R.id.video_settings_radio_date_time);
        DatePicker date = app.findViewById(R.id.video_settings_date_picker);
        assertEquals(2025, date.getYear());
        // DatePicker months count from 0, so 5 is June: the page shows 1 June 2025.
        assertEquals(5, date.getMonth());
        assertEquals(1, date.getDayOfMonth());
        // This month is also zero-based: 6 is July, so the camera clock is expected on 2025-07-04.
        date.updateDate(2025, 6, 4);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The formatter uses the default zone, which startApp set to UTC.
        assertTrue(runUntil(() -> day.format(new Date(camera().clockMillis())).equals("2025-07-04")));

        click(R.id.video_settings_radio_reboot);
        click(R.id.video_settings_reboot_button);
        // Exactly one reboot must reach the camera from a single press.
        assertTrue(runUntil(() -> camera().reboots == 1));

        click(R.id.video_settings_close);
        assertNull(app.getFragmentManager().findFragmentByTag(VideoSettingsMasterFragment.TAG));
        for (Fragment fragment : app.getFragmentManager().getFragments())
            assertFalse(fragment instanceof VideoSettingsChildFragment);
    }

    @Test
    public void theDateAndTimePageShowsTheCameraClockInTheCameraZone() throws Exception {
        // The camera's zone is set to +10 h. The pickers below show 2 June 01:30, and subtracting
        // 10 h gives 1 June 15:30 UTC, so the page shows the camera's clock in the camera's zone
        // rather than the phone's.
        camera().timeZoneSeconds = 10 * 3600;
        openSettings();
        assertTrue(runUntil(() -> app.findViewById(R.id.video_settings_camera_res) != null
                && text(R.id.video_settings_camera_res).startsWith("Resolution: 1")));
        click(R.id.video_settings_radio_date_time);
        DatePicker date = app.findViewById(R.id.video_settings_date_picker);
        TimePicker time = app.findViewById(R.id.video_settings_time_picker);
        assertEquals(2025, date.getYear());
        assertEquals(5, date.getMonth());
        assertEquals(2, date.getDayOfMonth());
        assertEquals(1, time.getHour());
        assertEquals(30, time.getMinute());
    }

    @Test
    public void aPageTheFrameworkRecreatedShowsNothing() {
        VideoSettingsChildFragment recreated = new VideoSettingsChildFragment();
        app.getFragmentManager().beginTransaction().add(android.R.id.content, recreated).commitNow();
        // A page made with the no-argument constructor, as the framework does when it recreates
        // fragments, has no arguments and builds no view.
        assertNull(recreated.getView());
    }

    @Test
    public void imageAndIrButtonsMapToTheCameraValuesAndAnUnlistedZoneSendsNoIndex() throws Exception {
        openSettings();
        assertTrue(runUntil(() -> app.findViewById(R.id.video_settings_camera_res) != null
                && text(R.id.video_settings_camera_res).startsWith("Resolution: 1")));
        click(R.id.video_settings_radio_image);
        RadioGroup ir = app.findViewById(R.id.video_settings_ir_segmented_group);
        // the page's flip group shares its id with the settings' page buttons above it
        RadioGroup flip = ((View) ir.getParent()).findViewById(R.id.video_settings_segmented_group);
        // The starting selection is the first flip button and the third IR button.
        assertTrue(((RadioButton) flip.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) ir.getChildAt(2)).isChecked());
        // Going from 3 down to 0 makes the first step change flip from the checked 0 to 3. The IR
        // index n % 3 runs 0, 2, 1, 0, so each step moves that group as well. Each step expects
        // the camera value to equal the button's position.
        for (int n = 3; n >= 0; n--) {
            ((RadioButton) flip.getChildAt(n)).setChecked(true);
            ((RadioButton) ir.getChildAt(n % 3)).setChecked(true);
            // The lambda needs an effectively final copy of the loop counter.
            int expected = n;
            assertTrue("flip " + n, runUntil(() -> camera().flip == expected && camera().irLed == expected % 3));
        }

        // Asia/Kathmandu is UTC+5:45. The test expects -1 as the zone index for it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        click(R.id.video_settings_radio_date_time);
        ((DatePicker) app.findViewById(R.id.video_settings_date_picker)).updateDate(2025, 6, 4);
        // CamObj passes ntpServer to the camera only when enableNtp is 1, so a non-null value
        // shows the date request has reached the camera.
        assertTrue(runUntil(() -> camera().ntpServer != null));
        assertEquals(-1, camera().timeZoneIndex);
    }
}
