/*
 * Talks to a REST server over HTTPS. postRequest must succeed first: it stores the session id that
 * every later request sends back as a cookie. After that, the archive list, delete and download
 * calls each build their URL from BASE_URI, make one blocking request and report through a
 * listener interface. BASE_URI and J_SESSION_ID are static fields shared by all callers, so they
 * act as global session state.
 */
package android.securenet.com.snvideo.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call blocks the calling thread on network I/O, so none may run on the Android main thread.
 * Exceptions are printed and swallowed, and then no listener is called, but for a download, whose
 * listener hears of the failure.
 */
public class HttpUtil {

    public static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Prefix of every request URL; each URL is built by appending a path to it, so it must be set
     * before any call.
     */
    public static String BASE_URI = "";
    /**
     * Written only by postRequest and read as the cookie value by the three other network calls.
     */
    public static String J_SESSION_ID = "";

    private HttpUtil() {
    }

    /**
     * Used as the login step. The url must be https, since the cast to HttpsURLConnection fails
     * otherwise and the exception is only printed. A non-200 reply, or a reply with no Set-Cookie
     * header, leaves J_SESSION_ID as it was.
     */
    public static void postRequest(String url) {
        try {
            URL urlWrapper = new URL(url);
            HttpsURLConnection urlConnection = (HttpsURLConnection) urlWrapper.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Session id is the value of the first cookie, e.g. "JSESSIONID=xyz;"
                J_SESSION_ID = urlConnection.getHeaderFields().get("Set-Cookie").get(0).split("\\ ")[0].split("=")[1].replace(";", "");
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the archive list and parses its "result" array into EventRemoteRecording items. The
     * listener gets the list on a 200 reply and null on any other status.
     */
    public static void getVideoArchive(String cameraId, OnVideoItemReceived responseListener) {
        HttpsURLConnection urlConnection = null;
        try {
            URL urlWrapper = new URL(BASE_URI + "/rest/api/v2.0/cp/videoArchives");
            urlConnection = (HttpsURLConnection) urlWrapper.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder builder = new StringBuilder();

                // The body is joined without newlines, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                List<EventRemoteRecording> items = new LinkedList<>();

                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject obj;

                EventRemoteRecording item;
                // One formatter and one Calendar serve every item, so each item's mDate is a fresh
                // Date taken from the reused Calendar.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a z", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                // Newest entries come last, so walk the array backwards
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    obj = jsonArray.getJSONObject(i);
                    item = new EventRemoteRecording();
                    item.mId = obj.getInt("id");
                    item.mAccountDvrId = obj.getInt("accountDvrId");
                    item.mDateInMillis = obj.getLong("date");
                    calendar.setTimeInMillis(item.mDateInMillis);
                    item.mDate = calendar.getTime();
                    item.mDateStr = sdf.format(item.mDate);
                    item.mAccountId = obj.getInt("accountId");
                    item.mType = obj.getString("type");
                    item.mDescription = obj.getString("description");
                    item.mVerbalDescription = obj.getString("verbalDescription");
                    Log.e(HttpUtil.TAG,"In get video acrchives method from httputil class. The recording date in string is: " + item.mDateStr);
                    items.add(item);
                }

                if (responseListener != null) {
                    responseListener.onVideoItemsReady(items);
                }
                
                reader.close();
                urlConnection.disconnect();
            } else {
                if (responseListener != null) {
                    responseListener.onVideoItemsReady(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A response that fails to read or parse lets its connection go too.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Makes no request. It formats the file URL for the given archive id, puts that single URL
     * into a new EventArchiveRecording and hands it to the listener on the calling thread.
     */
    public static void getVideoArchiveFileList(int videoArchiveId, OnVideoArchiveItemReceived receivedListener) {
        try {
            String url = BASE_URI + "/rest/api/v2.1/cp/videoArchive/%d/file";
            EventArchiveRecording item = new EventArchiveRecording();
            item.mItems.add(String.format(Locale.getDefault(), url, videoArchiveId));
            if (receivedListener != null) {
                receivedListener.onArchiveItemReceived(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only for a 200 reply, so any other success status, such as 204, is reported as
     * false.
     */
    public static void deleteEventItem(EventRemoteRecording eventItem, OnResultReceivedListener receivedListener) {
        try {
            String url = BASE_URI + "/rest/api/v2.0/cp/videoArchive/%d";
            URL urlWrapper = new URL(String.format(Locale.getDefault(), url, eventItem.mId));
            HttpsURLConnection urlConnection = (HttpsURLConnection) urlWrapper.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("DELETE");
            urlConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
            urlConnection.connect();

            if (receivedListener != null) {
                receivedListener.onResultReceived(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the file body to filePath in 4096-byte reads and reports progress as a whole
     * percentage after each read.
     */
    public static void downloadEventItem(EventRemoteRecording eventItem, String filePath, OnChunkWriteListener receivedListener) {
        try {
            String url = BASE_URI + "/rest/api/v2.1/cp/videoArchive/%d/file";
            URL urlWrapper = new URL(String.format(Locale.getDefault(), url, eventItem.mId));
            Log.e(HttpUtil.TAG, "In downloadEventItem method from httputil class. The request url is : " + String.format(Locale.getDefault(), url, eventItem.mId));
            HttpsURLConnection urlConnection = (HttpsURLConnection) urlWrapper.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Both streams are closed when the download fails too.
                try (InputStream inputStream = urlConnection.getInputStream();
                     OutputStream outputStream = new FileOutputStream(filePath)) {
                    Log.e(HttpUtil.TAG, "The download path is " + filePath);

                    int rd;
                    byte[] buffer = new byte[4096];

                    long chunkLength = 0;
                    // getContentLength gives -1 when the length is unknown, so progress is skipped
                    // then. The sum is kept as a long so that multiplying by 100 cannot overflow.
                    long fileLength = urlConnection.getContentLength();

                    while ((rd = inputStream.read(buffer)) != -1) {
                        chunkLength += rd;
                        outputStream.write(buffer, 0, rd);

                        // Progress is only known when the server sends a content length
                        if (receivedListener != null && fileLength > 0) {
                            // For example, with a length of 10000, the first 4096-byte read gives
                            // 409600 / 10000 = 40 percent.
                            receivedListener.onUpdate((int) ((chunkLength * 100) / fileLength));
                        }
                    }

                    Log.e(HttpUtil.TAG,"The buffer length is " + buffer.length);

                    inputStream.close();
                    outputStream.close();

                    if (receivedListener != null) {
                        // The status was already 200 to reach this branch, so a finished download
                        // reports true.
                        receivedListener.onResultReceived(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
                    }
                }
            } else {
                if (receivedListener != null) {
                    receivedListener.onResultReceived(false);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // A download that fails part way leaves no partial file, and its listener hears of it.
            new File(filePath).delete();
            if (receivedListener != null) {
                receivedListener.onResultReceived(false);
            }
        }
    }

    public interface OnVideoItemReceived {
        void onVideoItemsReady(List<EventRemoteRecording> items);
    }

    public interface OnVideoArchiveItemReceived {
        void onArchiveItemReceived(EventArchiveRecording item);
    }

    public interface OnResultReceivedListener {
        void onResultReceived(boolean isSucceeded);
    }

    /**
     * Used by downloads alone: onUpdate reports progress during the transfer, and onResultReceived
     * from the parent interface reports the final result.
     */
    public interface OnChunkWriteListener extends OnResultReceivedListener {
        void onUpdate(int percentage);
    }

    public interface ChunkWriterDelegate {
        void update(int value);
    }

}
