/*
 * Checks how P2PCameraManager handles the replies that list a day's recordings, and which buttons
 * CameraContainerLand keeps for each product. The tests hand replies straight to updateMsg. A
 * handler on the main looper records each message the manager sends, and the tests compare those
 * against the overview fragment's message codes. Each list test uses one manager, so every
 * assertion sees the entries gathered from all earlier replies in that test.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.CameraContainerLand;
import android.view.LayoutInflater;
import android.view.View;

import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.REC_FILE_INFO;
import com.securenettech.actionsecurity6production.R;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the camera's pages of a day's recordings, and of the product list. */
public class CameraManagerRulesTest extends PluginTestBase {

    /**
     * Holds the what of each message sent to the manager's handler, in the order they arrive.
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    final List<Integer> overviewMessages = new ArrayList<>();

    /**
     * Builds a fresh manager whose handler runs on the main looper, so a message reaches
     * overviewMessages only when that looper processes it.
     */
    P2PCameraManager manager() {
        return new P2PCameraManager(app, "77", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                overviewMessages.add(msg.what);
            }
        });
    }

    /**
     * Gives one raw reply to updateMsg, with the reply's full length as its size, then settles so
     * anything the manager posted runs before the caller asserts.
     */
    static void receive(P2PCameraManager manager, byte[] reply) {
        manager.updateMsg(null, 425, reply, reply.length, 0);
        settle();
    }

    /**
     * Builds a reply of exactly MY_LEN bytes that holds only the little-endian ints total, begin
     * and end, with no entries after them. For example, header(7, 9, 3) claims seven entries but
     * has a begin past its end.
     */
    static byte[] header(int total, int begin, int end) {
        return ByteBuffer.allocate(MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(total).putInt(begin).putInt(end).array();
    }

    @Test
    public void pagesAreCollectedWithoutTypeTwoOrRepeatsAndTheLastOneTellsTheOverview() throws Exception {
        P2PCameraManager manager = manager();
        // The asserted sizes show that the stub splits this day into two pages: four kept entries
        // on the first and two more on the second.
        List<byte[]> pages = camera().recordFileReplies(20250601, 3, 1, 1000, 5);
        assertEquals(2, pages.size());
        receive(manager, pages.get(0));
        // No list message yet: the overview hears nothing until the last page has arrived.
        assertEquals(4, manager.getConstantRecordings().size());
        assertEquals(new ArrayList<Integer>(), overviewMessages);
        receive(manager, pages.get(1));
        // Replaying the first page adds no entries, so the count stays at six and MSG_LIST is sent
        // only once.
        receive(manager, pages.get(0));
        assertEquals(6, manager.getConstantRecordings().size());
        assertEquals(Arrays.asList(CameraOverviewFragment.MSG_LIST), overviewMessages);
        // Every entry kept is type one, so type-two entries never reach the list.
        for (int i = 0; i < 6; i++)
            assertEquals(1, manager.getConstantRecordings().get(i).getRecordingType());
    }

    @Test
    public void aShortPageYieldsTheEntriesItHoldsAndEmptyDaysTellTheOverview() throws Exception {
        P2PCameraManager manager = manager();
        byte[] page = camera().recordFileReplies(20250601, 1, 1, 1000, 5).get(0);
        // Cuts the page down to its header, two whole entries and 50 stray bytes; only the two
        // complete entries are read.
        receive(manager, Arrays.copyOf(page, MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN + 2 * REC_FILE_INFO.MY_LEN + 50));
        assertEquals(2, manager.getConstantRecordings().size());
        // A header whose begin (9) is past its end (3) adds nothing.
        receive(manager, header(7, 9, 3));
        assertEquals(2, manager.getConstantRecordings().size());

        receive(manager, header(0, 0, 0));
        receive(manager, header(0, 1, 3));
        // Across all four replies, the overview gets MSG_LIST once and then MSG_EMPTY once, in
        // that order.
        assertEquals(Arrays.asList(CameraOverviewFragment.MSG_LIST, CameraOverviewFragment.MSG_EMPTY), overviewMessages);
    }

    @Test
    public void productsOutsideTheListLoseSnapVolumeAndMic() {
        int[] buttons = {R.id.cam_container_button_snap, R.id.cam_container_button_one, R.id.cam_container_button_two};
        // Listed products keep their buttons whatever the letter case, and an empty or null
        // product keeps them too; every other product loses them.
        String[][] cases = {{"SN-705F1", "kept"}, {"sn-631pt1", "kept"}, {"705GBU", "kept"}, {"", "kept"}, {null, "kept"},
                {"SN-705F3", "lost"}, {"SN-622PT", "lost"}};
        for (String[] product : cases) {
            // Uses a fresh container for each case, so one product's visibility cannot carry over
            // into the next.
            CameraContainerLand container = (CameraContainerLand) LayoutInflater.from(app).inflate(R.layout.cam_container_land, null);
            container.configureButtons(product[0]);
            for (int id : buttons)
                assertEquals(product[0], product[1].equals("kept") ? View.VISIBLE : View.INVISIBLE,
                        container.findViewById(id).getVisibility());
        }
    }
}
