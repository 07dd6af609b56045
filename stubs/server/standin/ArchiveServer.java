/*
 * Stand-in for the video-archive REST server behind HttpUtil (it can't be had). It serves HTTPS on
 * localhost only, on a port chosen when it starts, with the key of the keystore that the build
 * makes (system properties stub.keystore and stub.storepass; the JVM trusts it through
 * javax.net.ssl.trustStore). Its archives, sessions and files come from a data folder
 * (stubs/data/archive: archives.json and files/); /login opens a new session. NanoHTTPD writes headers as given, so the
 * cookie goes out as "Set-Cookie", which HttpUtil.postRequest looks up by that name.
 */
package standin;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;

public class ArchiveServer extends NanoHTTPD {

    private static final Pattern LIST = Pattern.compile("/rest/api/v2\\.0/cp/videoArchives");
    private static final Pattern FILE = Pattern.compile("/rest/api/v2\\.1/cp/videoArchive/(\\d+)/file");
    private static final Pattern ONE = Pattern.compile("/rest/api/v2\\.0/cp/videoArchive/(\\d+)");
    private static final int LATENCY_MS = 200;
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");

    private final File mFiles;
    /** The archives by id; each keeps the name of its file under files/. */
    public final Map<Integer, JSONObject> archives = new ConcurrentHashMap<>();
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public ArchiveServer(File dataFolder) throws IOException, JSONException {
        super("localhost", 0);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataFolder, "archives.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("archives");
        for (int i = 0; i < list.length(); i++)
            archives.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        JSONArray known = data.getJSONArray("sessions");
        for (int i = 0; i < known.length(); i++)
            sessions.add(known.getString(i));
        mFiles = new File(dataFolder, "files");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            char[] password = System.getProperty("stub.storepass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            makeSecure(makeSSLSocketFactory(keyStore, keys), null);
        } catch (Exception e) {
            throw new IOException(e);
        }
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String baseUrl() {
        return "https://localhost:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // a server on the network answers after a round trip, not at once
            Thread.sleep(LATENCY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String uri = session.getUri();
        // HttpUtil.postRequest POSTs on Android; the JDK's client, which runs it in the tests, sends
        // a GET when no body is written.
        if (uri.equals("/login")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.add(id);
            Response response = newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
            response.addHeader("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Secure");
            return response;
        }
        Matcher cookie = SESSION.matcher(String.valueOf(session.getHeaders().get("cookie")));
        if (!cookie.find() || !sessions.contains(cookie.group(1)))
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "unknown session");
        Matcher file = FILE.matcher(uri), one = ONE.matcher(uri);
        try {
            if (session.getMethod() == Method.GET && LIST.matcher(uri).matches()) {
                TreeMap<Long, JSONObject> oldestFirst = new TreeMap<>();
                for (JSONObject archive : archives.values())
                    oldestFirst.put(archive.getLong("date"), archive);
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        new JSONObject().put("result", new JSONArray(oldestFirst.values())).toString());
            }
            if (session.getMethod() == Method.GET && file.matches() && archives.containsKey(Integer.valueOf(file.group(1)))) {
                File content = new File(mFiles, archives.get(Integer.valueOf(file.group(1))).getString("file"));
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", new FileInputStream(content), content.length());
            }
            if (session.getMethod() == Method.DELETE && one.matches() && archives.remove(Integer.valueOf(one.group(1))) != null)
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
        } catch (JSONException | IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }
}
