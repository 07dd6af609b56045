package android.securenet.com.snvideo.fragment;

import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;
import android.os.Handler;
import android.securenet.com.snvideo.lib.P2PCameraManager;

import com.norvibex.example.HostActivity;
import com.norvibex.example.NorviBexExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The rules under J4: a recording download's progress, and chunks with a bad length. */
@RunWith(RobolectricTestRunner.class)
public class ConstantDownloadRulesTest {

    /** A chunk as the camera streams it: header stating dataLength, total size as the timestamp, and payload bytes. */
    static byte[] chunk(int dataLength, long total, int payload) {
        return ByteBuffer.allocate(24 + payload).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0).putInt(0).putInt(dataLength).putInt(0).putLong(total).array();
    }

    @Test
    public void progressRisesWithTheBytesReceivedAndBadLengthsAreDropped() {
        HostActivity app = NorviBexExample.startApp().get();
        ConstantCameraTabFragment tab = ConstantCameraTabFragment.newInstance(
                new P2PCameraManager(app, "77", new Handler()), null);
        app.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.mDownloadDialog = ConstantCameraTabFragment.ConstantDownloadProgressDialogFragment.newInstance(null);
        tab.mDownloadDialog.show(app.getFragmentManager(), "Download");
        settle();
        ProgressDialog dialog = (ProgressDialog) tab.mDownloadDialog.getDialog();

        tab.onDownloadRemoteRecFileReceived(chunk(-5, 1000, 100));
        tab.onDownloadRemoteRecFileReceived(chunk(400, 1000, 100));
        settle();
        assertEquals(0, dialog.getProgress());
        tab.onDownloadRemoteRecFileReceived(chunk(250, 1000, 250));
        settle();
        assertEquals(25, dialog.getProgress());
        tab.onDownloadRemoteRecFileReceived(chunk(500, 1000, 500));
        settle();
        assertEquals(75, dialog.getProgress());
        assertNull(ShadowToast.getLatestToast());
        tab.onDownloadRemoteRecFileReceived(chunk(250, 1000, 250));
        settle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertNull(app.getFragmentManager().findFragmentByTag("Download"));
    }
}
