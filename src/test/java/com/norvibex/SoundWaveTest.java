/*
 * Tests Wi-Fi setup by sound. The soundWave dialog opens filled with the phone's current SSID; the
 * test types HomeNet and a password and presses Play sound. A scan-results broadcast then lets the
 * progress screen pick a security type and have the camera join. Results reach the JsCallback as
 * "ok" when the camera joined, "check" when it did not and "cancel" when a screen is closed. Other
 * tests cover an empty password and progress screens built with the no-argument constructor or
 * removed right after their receiver runs. They also cover a dialog rebuilt from its arguments and
 * how P2PCameraManager.determineMode maps scan capabilities to its mMode field.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.securenet.com.snvideo.fragment.VideoDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.widget.TextView;

import com.norvibex.example.NorviBexExample.JsCallback;
import com.securenettech.actionsecurity6production.R;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** A camera's Wi-Fi set up by sound. */
public class SoundWaveTest extends PluginTestBase {

    WifiManager wifi() {
        return (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** soundWave with the phone on phoneSsid, HomeNet and the password typed in, and Play sound pressed. */
    JsCallback playSound(String phoneSsid, String password) throws Exception {
        WifiInfo phone = ShadowWifiInfo.newInstance();
        shadowOf(phone).setSSID(phoneSsid);
        // The connection info has to be set before exec, because the dialog fills its SSID field
        // from it, as the next assert checks.
        shadowOf(wifi()).setConnectionInfo(phone);
        JsCallback result = exec(app, "soundWave", DID);
        TextView ssid = app.findViewById(R.id.video_dialog_ssid);
        assertEquals(phoneSsid, ssid.getText().toString());
        // The prefilled SSID is overwritten, so the network to join is HomeNet whatever network
        // the phone is on.
        ssid.setText("HomeNet");
        ((TextView) app.findViewById(R.id.video_dialog_pass)).setText(password);
        click(R.id.video_dialog_play_sound);
        return result;
    }

    void scanFinds(String capabilities) {
        ScanResult network = new ScanResult();
        network.SSID = "HomeNet";
        network.capabilities = capabilities;
        // A single HomeNet result carries the capabilities under test.
        shadowOf(wifi()).setScanResults(Collections.singletonList(network));
        // The broadcast is what tells receivers to read the scan results; settle lets them run.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
    }

    @Test
    public void theCameraJoinsTheNetworkItHearsAndTheAppIsToldOk() throws Exception {
        JsCallback result = playSound("HomeNet", "secret123");
        scanFinds("[WPA2-PSK-CCMP][ESS]");
        assertTrue(runUntil(() -> !result.results.isEmpty()));
        // Results are compared by ordinal because PluginResult.getStatus returns the status as an
        // int.
        assertEquals(PluginResult.Status.OK.ordinal(), result.results.get(0).getStatus());
        assertEquals("\"ok\"", result.results.get(0).getMessage());
        assertTrue(camera().joined);
        // 8 is the mode that "[WPA2-PSK-CCMP][ESS]" maps to in the capability table of the last
        // test.
        assertEquals(8, camera().joinedAuthMode);
        assertNull(app.getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG));
    }

    @Test
    public void aCameraThatNeverJoinsEndsInCheckOnceThePhoneLeftTheNetwork() throws Exception {
        // Here the phone is on Office and the password is wrong, so the camera never joins and the
        // result is "check".
        JsCallback result = playSound("Office", "not-the-password");
        scanFinds("[WPA2-PSK-CCMP][ESS]");
        assertTrue(runUntil(() -> !result.results.isEmpty()));
        assertEquals("\"check\"", result.results.get(0).getMessage());
        assertFalse(camera().joined);
    }

    @Test
    public void closeCancelsAndAnEmptyPasswordStartsNothing() throws Exception {
        JsCallback result = playSound("HomeNet", "");
        // With an empty password, pressing Play sound opens no progress screen.
        assertNull(app.getFragmentManager().findFragmentByTag(VideoDialogProgressFragment.TAG));
        click(R.id.video_dialog_close);
        assertEquals(Collections.singletonList("OK \"cancel\""), Collections.singletonList(result.toString()));
        assertNull(app.getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG));
    }

    @Test
    public void closingTheScanScreenTellsTheSoundWaveCallerCancelAfterOtherActions() throws Exception {
        JsCallback result = playSound("HomeNet", "secret123");
        VideoDialogProgressFragment scan = (VideoDialogProgressFragment) app.getFragmentManager()
                .findFragmentByTag(VideoDialogProgressFragment.TAG);
        // Another action runs while the scan screen is open. The cancel from closing that screen
        // must go to the soundWave callback, and this later callback must keep its single result.
        JsCallback other = exec(app, "openApp", "com.example.none");
        scan.getView().findViewById(R.id.video_dialog_close).performClick();
        settle();
        assertEquals("OK \"cancel\"", result.toString());
        assertEquals(1, other.results.size());
        assertNull(app.getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG));
    }

    @Test
    public void scanResultsForAScreenWithoutSsidOrOneThatWentStartNothing() throws Exception {
        VideoDialogProgressFragment recreated = new VideoDialogProgressFragment();
        app.getFragmentManager().beginTransaction().add(android.R.id.content, recreated).commitNow();
        // A progress screen built without arguments has no SSID, so the scan broadcast must start
        // nothing for it.
        scanFinds("[WPA2-PSK-CCMP][ESS]");

        VideoDialogProgressFragment gone = VideoDialogProgressFragment.newInstance("\"HomeNet\"", "secret123", DID,
                "HomeNet", "HomeNet", android.R.id.content, null);
        app.getFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        // The receiver is called by hand and the fragment is removed before settle. Work the call
        // left queued therefore runs after the screen is gone, and the camera must not join.
        gone.new WiFiReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app.getFragmentManager().beginTransaction().remove(gone).commitNow();
        settle();
        assertFalse(camera().joined);
    }

    @Test
    public void aDialogTheFrameworkRecreatedKeepsItsCameraAndContainer() throws Exception {
        exec(app, "soundWave", DID);
        VideoDialogFragment shown = (VideoDialogFragment) app.getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG);
        VideoDialogFragment recreated = new VideoDialogFragment();
        // Copying the arguments into a fresh instance mirrors a framework recreation. The new
        // dialog must rebuild its camera and container from them alone.
        recreated.setArguments(shown.getArguments());
        app.getFragmentManager().beginTransaction().remove(shown)
                .add(android.R.id.content, recreated, VideoDialogFragment.TAG).commitNow();
        ((TextView) app.findViewById(R.id.video_dialog_ssid)).setText("HomeNet");
        ((TextView) app.findViewById(R.id.video_dialog_pass)).setText("secret123");
        click(R.id.video_dialog_play_sound);
        // The progress screen must land in the container the arguments name, android.R.id.content.
        assertEquals(android.R.id.content,
                app.getFragmentManager().findFragmentByTag(VideoDialogProgressFragment.TAG).getId());
        scanFinds("[WPA2-PSK-CCMP][ESS]");
        assertTrue(runUntil(() -> camera().joined
                && app.getFragmentManager().findFragmentByTag(VideoDialogProgressFragment.TAG) == null));
    }

    @Test
    public void theScanCapabilitiesDecideTheSecurityType() throws Exception {
        P2PCameraManager manager = new P2PCameraManager(app, "77", new Handler());
        Field mode = P2PCameraManager.class.getDeclaredField("mMode");
        // mMode is private, so it is read by reflection after each determineMode call.
        mode.setAccessible(true);
        // Each pair is the capability string and the mode expected for it.
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives the same 8 as WPA2 alone, so WPA2 decides when
        // both appear. "[WPA2-PSK]" without a cipher gives 9, and "[ESS]" with no security gives
        // 0.
        String[][] cases = {{"[WPA2-PSK-CCMP][ESS]", "8"}, {"[WPA-PSK-TKIP][WPA2-PSK-CCMP]", "8"}, {"[WPA2-PSK]", "9"},
                {"[WPA-PSK-TKIP]", "6"}, {"[WPA-PSK-CCMP]", "7"}, {"[WEP]", "5"}, {"[ESS]", "0"}};
        for (String[] c : cases) {
            ScanResult network = new ScanResult();
            network.SSID = "HomeNet";
            network.capabilities = c[0];
            manager.determineMode("HomeNet", Arrays.asList(network));
            // The capability string is the assertion message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), mode.get(manager));
        }
        manager.determineMode("Office", Collections.emptyList());
        // An SSID that is not in the scan list gives 255, and a null list below gives 255 too.
        assertEquals(255, mode.get(manager));
        manager.determineMode("HomeNet", null);
        assertEquals(255, mode.get(manager));
    }
}
