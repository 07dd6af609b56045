package com.norvibex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.ConstantCameraTabFragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.securenettech.actionsecurity6production.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ArchiveServer;
import standin.StandInCamera;

/**
 * The start: the example Cordova app run in Robolectric. It starts the stand-in camera and
 * video-archive server from their data in stubs/, opens HostActivity, and makes the calls that the
 * app's JavaScript would make with cordova.exec(ok, err, "NorviBex", action, args), printing each
 * result and what the camera overview shows. Run it with: mvn -q test -Dtest=NorviBexExample
 */
@RunWith(RobolectricTestRunner.class)
public class NorviBexExample {

    /** What the JavaScript callbacks of one cordova.exec call hear. */
    public static class JsCallback extends CallbackContext {
        public final List<PluginResult> results = Collections.synchronizedList(new ArrayList<>());
        public boolean validAction;

        JsCallback() {
            super("NorviBex" + System.nanoTime(), null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public String toString() {
            if (!validAction)
                return "INVALID_ACTION";
            synchronized (results) {
                StringBuilder text = new StringBuilder();
                for (PluginResult result : results)
                    text.append(PluginResult.StatusMessages[result.getStatus()]).append(' ').append(result.getMessage()).append(' ');
                return text.length() == 0 ? "(no result)" : text.toString().trim();
            }
        }
    }

    /**
     * Opens the app. The display's frames come at its own pace (as on a device) rather than each
     * one moving the clock at once, so the app's endless animations leave the main looper idle.
     */
    public static ActivityController<HostActivity> startApp() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(HostActivity.class).setup();
    }

    /** cordova.exec(ok, err, "NorviBex", action, args); Cordova reports a false execute as an invalid action. */
    public static JsCallback exec(HostActivity app, String action, Object... args) throws Exception {
        JsCallback callback = new JsCallback();
        callback.validAction = app.plugin("NorviBex").execute(action, new JSONArray(args), callback);
        settle();
        return callback;
    }

    /** Runs the app's main looper for the next few frames. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the app's main looper, its clock keeping pace with the machine's, until done holds, for
     * 20 s at most; returns done's last answer.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return true;
        }
        return done.getAsBoolean();
    }

    /** Installs an app with a launcher activity on the device. */
    public static void installApp(HostActivity app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** The overview's tab 0 (Constant) or 1 (Events), once it has its view. */
    public static Fragment tab(HostActivity app, int tab) {
        CameraOverviewFragment overview = (CameraOverviewFragment) app.getFragmentManager().findFragmentByTag(CameraOverviewFragment.TAG);
        for (Fragment child : overview.getChildFragmentManager().getFragments())
            if ((tab == 0) == (child instanceof ConstantCameraTabFragment) && child.getView() != null)
                return child;
        return null;
    }

    /** The list of the overview's tab 0 (Constant) or 1 (Events). */
    public static RecyclerView tabList(HostActivity app, int tab) {
        Fragment child = tab(app, tab);
        return child == null ? null : child.getView().findViewById(R.id.camera_tab_recycler_view);
    }

    /** The rows that the overview's tab shows (scrolled through), each as "title | subtitle". */
    public static List<String> rows(HostActivity app, int tab) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = tabList(app, tab);
        if (list == null || list.getVisibility() != View.VISIBLE)
            return rows;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, position);
            rows.add(((TextView) holder.itemView.findViewById(R.id.camera_tab_list_item_title)).getText()
                    + " | " + ((TextView) holder.itemView.findViewById(R.id.camera_tab_list_item_subtitle)).getText());
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        StandInCamera.load(new File("stubs/data/camera.json"));
        ArchiveServer server = new ArchiveServer(new File("stubs/data/archive"));
        HostActivity app = startApp().get();

        JsCallback on = exec(app, "cameraOn", "SNP-100200-AAAAA", "admin", "1234", "Front door", "77", "5",
                "0F1E2D3C4B5A6978", server.baseUrl());
        System.out.println("cameraOn -> " + on);
        runUntil(() -> rows(app, 0).size() > 0 && rows(app, 1).size() > 0
                && ((TextView) app.findViewById(R.id.cam_overview_date)).length() > 0);
        TabLayout tabs = app.findViewById(R.id.cam_overview_tab_layout);
        System.out.println("tabs: " + tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(1).getText());
        System.out.println("date: " + ((TextView) app.findViewById(R.id.cam_overview_date)).getText());
        System.out.println("Constant rows:");
        rows(app, 0).forEach(row -> System.out.println("  " + row));
        System.out.println("Events rows:");
        rows(app, 1).forEach(row -> System.out.println("  " + row));

        System.out.println("cameraOff -> " + exec(app, "cameraOff")
                + "; overview shown: " + (app.getFragmentManager().findFragmentByTag(CameraOverviewFragment.TAG) != null));

        installApp(app, "com.example.maps");
        System.out.println("openApp com.example.maps -> " + exec(app, "openApp", "com.example.maps"));
        System.out.println("openApp com.example.none -> " + exec(app, "openApp", "com.example.none"));

        JsCallback wave = exec(app, "soundWave", "SNP-100200-AAAAA");
        ((TextView) app.findViewById(R.id.video_dialog_ssid)).setText("HomeNet");
        ((TextView) app.findViewById(R.id.video_dialog_pass)).setText("secret123");
        app.findViewById(R.id.video_dialog_play_sound).performClick();
        settle();
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        runUntil(() -> !wave.results.isEmpty());
        System.out.println("soundWave HomeNet/secret123 -> " + wave + "; camera joined: "
                + StandInCamera.find("SNP-100200-AAAAA").joined);

        System.out.println("zoom -> " + exec(app, "zoom"));
        server.stop();
    }
}
