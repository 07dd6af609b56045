/*
 * Sets up each Robolectric test and gives the tests helpers to drive the app as a user would.
 * Before each test it fixes the default zone to UTC, reads the camera data from
 * stubs/data/camera.json, starts an ArchiveServer on stubs/data/archive and starts a HostActivity.
 * After each test it stops the server. cameraOn calls the plugin with the fixed DID and SESSION
 * and the server's URL. The view helpers find the camera overview fragment, its feeds, tab lists,
 * rows and popup menus. The helpers that wait go through runUntil, whose boolean result the
 * callers assert, or through settle after a click.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.view.CameraContainerLand;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvibex.example.HostActivity;
import com.norvibex.example.NorviBexExample;
import com.norvibex.example.NorviBexExample.JsCallback;
import com.securenettech.actionsecurity6production.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.TimeZone;

import standin.ArchiveServer;
import standin.StandInCamera;

/**
 * Opens the example host app with the stand-in cameras and archive server started from
 * stubs/data, so each test calls the plugin as Cordova loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    /**
     * DID names the camera that openCamera connects to and that camera() looks up.
     */
    static final String DID = "SNP-100200-AAAAA", OLD_DID = "SNP-300400-BBBBB", SESSION = "0F1E2D3C4B5A6978";

    ActivityController<HostActivity> controller;
    HostActivity app;
    ArchiveServer server;

    @Before
    public void startApp() throws Exception {
        // TimeZone.setDefault is global to the JVM, so resetting it here undoes any zone a
        // previous test set.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StandInCamera.load(new File("stubs/data/camera.json"));
        server = new ArchiveServer(new File("stubs/data/archive"));
        controller = NorviBexExample.startApp();
        app = controller.get();
    }

    @After
    public void stopServer() {
        // Each @Before creates a new ArchiveServer, so each test stops its own server here.
        server.stop();
    }

    JsCallback cameraOn(String did, String password, String session) throws Exception {
        // Arguments follow the order the cameraOn action reads them: the DID, user "admin", the
        // password, a name, "77", "5", the session and the archive server's base URL.
        return exec(app, "cameraOn", did, "admin", password, "Front door", "77", "5", session, server.baseUrl());
    }

    /** cameraOn for the "snp" camera, once its live feed shows. */
    void openCamera() throws Exception {
        cameraOn(DID, "1234", SESSION);
        // The assertion fails the test here, not at some later step, if runUntil gives up before
        // the feed image shows.
        assertTrue(runUntil(() -> feedShown(R.id.cam_overview_camera_feed)));
    }

    /** Runs the app for a while, when nothing shows that a reply has come. */
    static void runFor(long millis) throws InterruptedException {
        // The only condition is the clock, so the app's threads get real time to run. For example,
        // runFor(500) returns once 500 ms have passed.
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    StandInCamera camera() {
        return StandInCamera.find(DID);
    }

    CameraOverviewFragment overview() {
        return (CameraOverviewFragment) app.getFragmentManager().findFragmentByTag(CameraOverviewFragment.TAG);
    }

    CameraContainerLand container() {
        // The landscape container is the parent of the feed view, not a view found by its own id.
        return (CameraContainerLand) overview().getView().findViewById(R.id.cam_container_feed).getParent();
    }

    boolean feedShown(int id) {
        android.widget.ImageView feed = overview().getView().findViewById(id);
        // A feed counts as shown only when an image is set and the view is visible; either one
        // alone is not enough.
        return feed.getDrawable() != null && feed.getVisibility() == View.VISIBLE;
    }

    void grant(String... permissions) {
        shadowOf(app.getApplication()).grantPermissions(permissions);
    }

    void rotate(boolean landscape) {
        // Qualifiers starting with "+" are added to the current ones. configurationChange then
        // applies them to the activity, and settle lets the result run.
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        controller.configurationChange();
        settle();
    }

    /** Whether the tab shows its "no items" text instead of a list. */
    boolean noItemsShown(int tab) {
        RecyclerView list = NorviBexExample.tabList(app, tab);
        // A null list means the tab has not been built yet. The no-items text is looked up under
        // the list's own parent, so each tab checks its own text.
        return list != null && list.getVisibility() == View.INVISIBLE
                && ((View) list.getParent()).findViewById(R.id.camera_tab_no_item_text).getVisibility() == View.VISIBLE;
    }

    /** The tab's row at position, once the list has laid it out. */
    View row(int tab, int position) throws InterruptedException {
        RecyclerView list = NorviBexExample.tabList(app, tab);
        // RecyclerView creates view holders only when it lays out the list, so this waits until
        // the row at position exists before reading its itemView.
        assertTrue(runUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the menu item of the tab's first row. */
    void rowMenu(int tab, String title) throws InterruptedException {
        rowMenu(tab, 0, title);
    }

    /** Picks the menu item of the tab's row at position. */
    void rowMenu(int tab, int position, String title) throws InterruptedException {
        row(tab, position).findViewById(R.id.camera_tab_list_item_dots).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Every item whose title matches is clicked, not only the first. If no title matches,
        // nothing is clicked, but the popup is still dismissed.
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        popup.dismiss();
        settle();
    }

    /** The first view under root, depth first, whose text is text. */
    static View withText(View root, String text) {
        // The node itself is checked before its children, and the children in order, so the first
        // match in pre-order wins and null means none matched.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    void click(int id) {
        app.findViewById(id).performClick();
        // settle runs after the click so that work the click posted has run before the test checks
        // anything.
        settle();
    }
}
