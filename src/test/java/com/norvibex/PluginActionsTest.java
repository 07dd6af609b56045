/*
 * Tests two plugin actions called through exec. openApp launches an installed package and reports
 * an error for a package that isn't installed. An unknown action is rejected without sending any
 * result.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.norvibex.example.NorviBexExample;
import com.norvibex.example.NorviBexExample.JsCallback;

import org.junit.Test;

/** Open another app; an unknown action. */
public class PluginActionsTest extends PluginTestBase {

    @Test
    public void openAppLaunchesAnInstalledAppAndReportsAMissingOne() throws Exception {
        // The package has to be registered before exec runs; otherwise openApp would take its
        // error path.
        NorviBexExample.installApp(app, "com.example.maps");

        assertEquals("OK \"Android application launch intent successful.\"", exec(app, "openApp", "com.example.maps").toString());
        assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        assertEquals("Error \"Android application launch intent unsuccessful.\"", exec(app, "openApp", "com.example.none").toString());
        // getNextStartedActivity takes the launch intent off the queue, so null here means the
        // failed launch started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownActionIsNotExecuted() throws Exception {
        JsCallback result = exec(app, "zoom", 2);
        assertFalse(result.validAction);
        assertEquals(0, result.results.size());
    }
}
