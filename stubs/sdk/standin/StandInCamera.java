/*
 * Stand-in for the camera itself (a device, which is not rebuilt). It holds what a camera has: DID,
 * user and password, product and firmware, clock and time zone, resolution and image parameters,
 * its recordings and the Wi-Fi network it can join; and it answers in the layouts of the com.p2p
 * messages of the SDK replacement. The start and the tests load the cameras from a data file
 * (stubs/data/camera.json); CamObj finds them by DID.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.REC_FILE_INFO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInCamera {

    /** Bits of setParams' mask, as CamObj.setCameraParam takes them. */
    public static final int PARAM_RESOLUTION = 0x01, PARAM_BRIGHTNESS = 0x02, PARAM_CONTRAST = 0x04,
            PARAM_SATURATION = 0x10, PARAM_FLIP = 0x80, PARAM_IR_LED = 0x100;

    private static final Map<String, StandInCamera> CAMERAS = new ConcurrentHashMap<>();

    public final String did, user, password, product, wifiSsid, wifiPassword;
    public volatile String firmware;
    public final List<Recording> recordings = new CopyOnWriteArrayList<>();
    public volatile int timeZoneSeconds, timeZoneIndex = -1, resolution, brightness, contrast,
            saturation, flip, irLed, reboots, joinedAuthMode, connections;
    public volatile String ntpServer;
    public volatile boolean audioOn, talkOn, joined;
    /** The camera's clock less the machine's, in milliseconds. */
    private volatile long mClockOffset;

    /** One recording on the camera's card; start and end are the camera's local time. */
    public class Recording {
        public final String path, start, end;
        public final int type, size;

        Recording(JSONObject o) throws JSONException {
            path = o.getString("path");
            start = o.getString("start");
            end = o.getString("end");
            type = o.getInt("type");
            size = o.getInt("bytes");
        }

        public int lengthSeconds() {
            return (int) ((parse(end) - parse(start)) / 1000);
        }

        /** The recording's content: its path's bytes, repeated to its size. */
        public byte[] bytes() {
            byte[] name = path.getBytes(StandardCharsets.UTF_8), content = new byte[size];
            for (int i = 0; i < size; i++)
                content[i] = name[i % name.length];
            return content;
        }
    }

    StandInCamera(JSONObject o) throws JSONException {
        did = o.getString("did");
        user = o.getString("user");
        password = o.getString("password");
        product = o.getString("product");
        firmware = o.getString("firmware");
        timeZoneSeconds = o.getInt("timeZoneSeconds");
        resolution = o.getInt("resolution");
        brightness = o.getInt("brightness");
        contrast = o.getInt("contrast");
        saturation = o.getInt("saturation");
        flip = o.getInt("flip");
        irLed = o.getInt("irLed");
        wifiSsid = o.getJSONObject("wifi").getString("ssid");
        wifiPassword = o.getJSONObject("wifi").getString("password");
        JSONArray list = o.getJSONArray("recordings");
        for (int i = 0; i < list.length(); i++)
            recordings.add(new Recording(list.getJSONObject(i)));
        mClockOffset = parse(o.getString("clock")) - System.currentTimeMillis();
    }

    /** Replaces the cameras with those of the data file. */
    public static void load(File file) throws IOException, JSONException {
        JSONArray cameras = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getJSONArray("cameras");
        CAMERAS.clear();
        for (int i = 0; i < cameras.length(); i++) {
            StandInCamera camera = new StandInCamera(cameras.getJSONObject(i));
            CAMERAS.put(camera.did, camera);
        }
    }

    public static StandInCamera find(String did) {
        return did == null ? null : CAMERAS.get(did);
    }

    public static List<StandInCamera> all() {
        return new ArrayList<>(CAMERAS.values());
    }

    private SimpleDateFormat localFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(new SimpleTimeZone(timeZoneSeconds * 1000, "camera"));
        return format;
    }

    private long parse(String localTime) {
        try {
            return localFormat().parse(localTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long clockMillis() {
        return System.currentTimeMillis() + mClockOffset;
    }

    public boolean accepts(String user, String password) {
        return this.user.equals(user) && this.password.equals(password);
    }

    public Recording recording(String path) {
        for (Recording recording : recordings)
            if (recording.path.equals(path))
                return recording;
        return null;
    }

    private static ByteBuffer buffer(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer putText(ByteBuffer buffer, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buffer.put(bytes, 0, Math.min(bytes.length, length - 1));
        buffer.position(buffer.position() + length - Math.min(bytes.length, length - 1));
        return buffer;
    }

    public byte[] dateTimeReply() {
        return buffer(8).putInt((int) (clockMillis() / 1000)).putInt(timeZoneSeconds).array();
    }

    public byte[] paramReply() {
        return buffer(24).putInt(resolution).putInt(brightness).putInt(contrast).putInt(saturation)
                .putInt(flip).putInt(irLed).array();
    }

    public byte[] versionReply() {
        return putText(putText(buffer(64), product, 32), firmware, 32).array();
    }

    public byte[] searchReply() {
        return putText(buffer(64), did, 64).array();
    }

    /**
     * The replies listing the recordings of day yyyymmdd whose type is in typeMask: files begin to
     * end of them, numbered from 1, in pages of at most pageSize files. A day without any gives one
     * reply of 0, 0, 0.
     */
    public List<byte[]> recordFileReplies(int yyyymmdd, int typeMask, int begin, int end, int pageSize) {
        String day = String.format(Locale.US, "%04d-%02d-%02d", yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
        List<Recording> files = new ArrayList<>();
        for (Recording recording : recordings)
            if (recording.start.startsWith(day) && (recording.type & typeMask) != 0)
                files.add(recording);
        List<byte[]> replies = new ArrayList<>();
        int last = Math.min(end, files.size());
        if (files.isEmpty())
            replies.add(buffer(MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN).putInt(0).putInt(0).putInt(0).array());
        for (int first = begin; first <= last; first += pageSize) {
            int pageEnd = Math.min(first + pageSize - 1, last);
            ByteBuffer reply = buffer(MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN
                    + REC_FILE_INFO.MY_LEN * (pageEnd - first + 1));
            reply.putInt(files.size()).putInt(first).putInt(pageEnd);
            for (int n = first; n <= pageEnd; n++) {
                Recording recording = files.get(n - 1);
                putText(putText(putText(reply, recording.path, 64), recording.start, 20), recording.end, 20)
                        .putInt(recording.size / 1024).putInt(recording.lengthSeconds()).putInt(recording.type);
            }
            replies.add(reply.array());
        }
        return replies;
    }

    public byte[] startPlaybackReply(String path) {
        return putText(buffer(72).putInt(recording(path) != null ? 0 : -1).putInt(0), path, 64).array();
    }

    /**
     * The recording as the camera streams it: chunks of a 24-byte stream header, whose timestamp
     * carries the total size, and up to chunkSize bytes of the file.
     */
    public List<byte[]> downloadChunks(String path, int chunkSize) {
        byte[] content = recording(path).bytes();
        List<byte[]> chunks = new ArrayList<>();
        for (int offset = 0; offset < content.length; offset += chunkSize) {
            int length = Math.min(chunkSize, content.length - offset);
            chunks.add(buffer(24 + length).putInt(0).putInt(0).putInt(length).putInt(0)
                    .putLong(content.length).put(content, offset, length).array());
        }
        return chunks;
    }

    /** Deletes the recording; the reply's result is 0 when it was there. */
    public byte[] deleteReply(String path) {
        boolean deleted = recordings.remove(recording(path));
        return putText(buffer(68).putInt(deleted ? 0 : -1), path, 64).array();
    }

    /** A frame of the live view or of a playback: a plain image in the grey of the brightness. */
    public Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(brightness, brightness, brightness));
        return frame;
    }

    /** Sets the values whose bit is in mask. */
    public void setParams(int mask, int resolution, int brightness, int contrast, int saturation, int flip, int irLed) {
        if ((mask & PARAM_RESOLUTION) != 0) this.resolution = resolution;
        if ((mask & PARAM_BRIGHTNESS) != 0) this.brightness = brightness;
        if ((mask & PARAM_CONTRAST) != 0) this.contrast = contrast;
        if ((mask & PARAM_SATURATION) != 0) this.saturation = saturation;
        if ((mask & PARAM_FLIP) != 0) this.flip = flip;
        if ((mask & PARAM_IR_LED) != 0) this.irLed = irLed;
    }

    /** Sets the clock; a time zone of -1 keeps the camera's. */
    public void setClock(int secondsSince1970, int timeZoneSeconds, String ntpServer, int timeZoneIndex) {
        mClockOffset = secondsSince1970 * 1000L - System.currentTimeMillis();
        if (timeZoneSeconds != -1)
            this.timeZoneSeconds = timeZoneSeconds;
        this.ntpServer = ntpServer;
        this.timeZoneIndex = timeZoneIndex;
    }

    public void reboot() {
        reboots++;
        audioOn = false;
        talkOn = false;
    }

    /**
     * A sound wave carrying SSID, password and DID reaches the camera with that DID, which joins
     * its network when they match it. Returns whether it joined.
     */
    public static boolean hearSoundWave(String did, String ssid, String password, int authMode) {
        StandInCamera camera = find(did);
        if (camera == null || !camera.wifiSsid.equals(ssid) || !camera.wifiPassword.equals(password))
            return false;
        camera.joinedAuthMode = authMode;
        camera.joined = true;
        return true;
    }
}
