/*
 * Drives ConstantCameraTabFragment's chunk handler directly with hand-built chunks, writing into a
 * temp file whose stream is placed in the fragment's private field by reflection. After each step,
 * settle() runs the main looper, and the test checks the progress dialog, the latest toast and the
 * file length. It walks through bad lengths, a download that ends exactly on the total, one that
 * goes past it, and a write to a closed stream.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The rules of a recording download: its progress, chunks with a bad length, and a failed write. */
@RunWith(RobolectricTestRunner.class)
public class ConstantDownloadRulesTest {

    /** A chunk as the camera streams it: header stating dataLength, total size as the timestamp, and payload bytes. */
    static byte[] chunk(int dataLength, long total, int payload) {
        // The header is 24 little-endian bytes: an int, an int, the stated length, another int,
        // then the long total; the payload follows as zeros, so chunk(250, 1000, 250) is 274
        // bytes.
        return ByteBuffer.allocate(24 + payload).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0).putInt(0).putInt(dataLength).putInt(0).putLong(total).array();
    }

    /** The progress dialog of a new download. */
    static ProgressDialog showDialog(HostActivity app, ConstantCameraTabFragment tab) {
        // A new dialog fragment for each download, shown under the tag the test later looks up to
        // confirm that the dialog was dismissed.
        tab.mDownloadDialog = ConstantCameraTabFragment.ConstantDownloadProgressDialogFragment.newInstance(null);
        tab.mDownloadDialog.show(app.getFragmentManager(), "Download");
        settle();
        return (ProgressDialog) tab.mDownloadDialog.getDialog();
    }

    @Test
    public void progressRisesWithTheBytesWrittenAndBadLengthsAndFailedWritesAreNotCounted() throws Exception {
        HostActivity app = NorviBexExample.startApp().get();
        ConstantCameraTabFragment tab = ConstantCameraTabFragment.newInstance(
                new P2PCameraManager(app, "77", new Handler()), null);
        // commitNow attaches the fragment synchronously, so it has its activity before any chunk
        // arrives.
        app.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        File file = File.createTempFile("recording", ".h264");
        Field stream = ConstantCameraTabFragment.class.getDeclaredField("newRecDownloadStream");
        stream.setAccessible(true);
        // Setting the private stream lets the test choose the file the chunks are written to.
        stream.set(tab, new FileOutputStream(file));
        ProgressDialog dialog = showDialog(app, tab);

        // A negative length and a length larger than the payload (400 against 100 bytes) are
        // expected to be skipped, leaving progress at 0 and writing nothing.
        tab.onDownloadRemoteRecFileReceived(chunk(-5, 1000, 100));
        tab.onDownloadRemoteRecFileReceived(chunk(400, 1000, 100));
        settle();
        assertEquals(0, dialog.getProgress());
        tab.onDownloadRemoteRecFileReceived(chunk(250, 1000, 250));
        settle();
        // Progress is bytes written as a percentage of the total: 250 of 1000 gives 25, then 750
        // of 1000 gives 75.
        assertEquals(25, dialog.getProgress());
        tab.onDownloadRemoteRecFileReceived(chunk(500, 1000, 500));
        settle();
        assertEquals(75, dialog.getProgress());
        // No toast appears before the total is reached.
        assertNull(ShadowToast.getLatestToast());
        tab.onDownloadRemoteRecFileReceived(chunk(250, 1000, 250));
        settle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertNull(app.getFragmentManager().findFragmentByTag("Download"));
        // Only the three good chunks (250 + 500 + 250) reached the file.
        assertEquals(1000, file.length());

        // chunks that step over the total end the download too, and close its file
        stream.set(tab, new FileOutputStream(file));
        showDialog(app, tab);
        ShadowToast.reset();
        // 600 + 600 = 1200 goes past the 1000 total, and completion is still reported rather than
        // waiting for an exact match.
        tab.onDownloadRemoteRecFileReceived(chunk(600, 1000, 600));
        tab.onDownloadRemoteRecFileReceived(chunk(600, 1000, 600));
        settle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());

        // a chunk that can't be written, here to the closed file, fails the download
        dialog = showDialog(app, tab);
        // This write goes to the stream closed at the end of the previous download, so the
        // download is expected to fail.
        tab.onDownloadRemoteRecFileReceived(chunk(250, 1000, 250));
        settle();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // A failed chunk is not counted, so the new dialog still reads 0 when it is dismissed.
        assertEquals(0, dialog.getProgress());
        assertNull(app.getFragmentManager().findFragmentByTag("Download"));
        // The file is still 1200 bytes from the previous download, because the failed chunk added
        // nothing.
        assertEquals(1200, file.length());
        file.delete();
    }
}
