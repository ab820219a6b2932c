// Replacement for Google Drive's server (the v3 REST API, not reachable here): an HTTP server on
// loopback that the app's real Drive client reaches through the system property drive.rootUrl
// (DriveAuthManager). It keeps each file's content in a folder, named by the file's id, and answers
// the calls the client makes: files.list with its q query and fields, files.create of metadata (a
// folder), resumable create and update of content (the update's PATCH comes as POST with
// X-HTTP-Method-Override), files.delete, and the media download. Request bodies may be gzipped. The
// bearer token the credential sends names the caller; a file it creates is its own (ownedByMe).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps every file's metadata in memory and its content in folder, and serves requests one at a
 * time under the object's lock, which it shares with add and files. Unlike Drive, it accepts any
 * bearer token without checking it and lets any caller read or delete any file. It has no trash
 * either: a deleted file is gone at once.
 */
public final class LocalDriveServer {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|!=|=|\\(|\\)|[\\w.]+)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    /** Where the content of each file is kept, in a file named by its id. */
    public final File folder;
    private final HttpServer server;
    // id -> metadata (id, name, mimeType, parents, shared, owner), in order of creation
    private final Map<String, JSONObject> files = new LinkedHashMap<>();
    // upload id -> the resumable upload under way
    private final Map<String, Upload> uploads = new HashMap<>();

    /** Starts the server on a free port of 127.0.0.1, keeping the files' content in folder. */
    public LocalDriveServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give Drive.Builder.setRootUrl. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A file that the owner put into Drive; parentId may be null (My Drive). Returns its id. */
    public synchronized String add(String owner, String name, String mimeType, String parentId, boolean shared,
                                   byte[] content) throws IOException {
        try {
            JSONObject file = new JSONObject().put("name", name).put("mimeType", mimeType)
                    .put("parents", new JSONArray().put(parentId == null ? "root" : parentId));
            return store(null, file, owner, content).put("shared", shared).getString("id");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The metadata of the files that match the Drive query q. */
    public synchronized List<JSONObject> files(String q) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject file : files.values()) {
            if (q == null || new Query(q, file).or()) found.add(file);
        }
        return found;
    }

    private byte[] content(String id) throws IOException {
        return Files.readAllBytes(new File(folder, id).toPath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(exchange, 401, "Login Required.");
                return;
            }
            String caller = auth.substring(7);
            byte[] body = read(exchange);
            Matcher m = Pattern.compile("/(?:upload/|download/)?drive/v3/files(?:/([^/]+))?").matcher(path);
            if (!m.matches()) {
                error(exchange, 404, "Not Found");
                return;
            }
            String id = m.group(1);
            boolean upload = path.startsWith("/upload/");
            synchronized (this) {
                if (id != null && !files.containsKey(id)) {
                    error(exchange, 404, "File not found: " + id + ".");
                } else if (upload && method.equals("PUT") && params.containsKey("upload_id")) {
                    uploadChunk(exchange, params.get("upload_id"), body, caller);
                } else if (upload && method.equals(id == null ? "POST" : "PATCH")
                        && "resumable".equals(params.get("uploadType"))) {
                    // The start of a resumable upload: the metadata now, the content at the session's address.
                    String uploadId = UUID.randomUUID().toString();
                    uploads.put(uploadId, new Upload(id, json(body), params.get("fields")));
                    exchange.getResponseHeaders().set("Location", rootUrl()
                            + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                    send(exchange, 200, null, null);
                } else if (upload) {
                    // Only resumable uploads are served here; Drive also takes uploadType=media
                    // and uploadType=multipart, which get a 400 from this server.
                    error(exchange, 400, "Unsupported upload: " + method + " " + path);
                } else if (method.equals("GET") && id == null) {
                    JSONArray list = new JSONArray();
                    for (JSONObject file : files(params.get("q"))) list.put(select(file, params.get("fields"), caller));
                    // Every match comes back in one response that holds only the files key; Drive
                    // pages its list by pageSize and pageToken and also answers kind,
                    // nextPageToken and incompleteSearch.
                    send(exchange, 200, new JSONObject().put("files", list));
                } else if (method.equals("GET") && "media".equals(params.get("alt"))) {
                    if (files.get(id).optString("mimeType").equals(FOLDER_MIME)) {
                        error(exchange, 403, "Only files with binary content can be downloaded.");
                    } else {
                        download(exchange, content(id), files.get(id).optString("mimeType"));
                    }
                } else if (method.equals("POST") && id == null) {
                    send(exchange, 200, select(store(null, json(body), caller, null), params.get("fields"), caller));
                } else if (method.equals("DELETE") && id != null) {
                    // Removes everything the folder holds, whoever owns it; Drive deletes only the
                    // descendants that the caller owns.
                    delete(id);
                    send(exchange, 204, null, null);
                } else {
                    error(exchange, 400, "Unsupported request: " + method + " " + path);
                }
            }
        } catch (JSONException e) {
            error(exchange, 400, "Invalid JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            error(exchange, 400, "Invalid request: " + e);
        }
    }

    private void uploadChunk(HttpExchange exchange, String uploadId, byte[] body, String caller)
            throws IOException, JSONException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            error(exchange, 404, "No upload session " + uploadId + ".");
            return;
        }
        ByteArrayOutputStream content = upload.content;
        content.write(body);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = CONTENT_RANGE.matcher(range == null ? "bytes */" + content.size() : range);
        if (!m.matches()) {
            error(exchange, 400, "Invalid Content-Range: " + range);
            return;
        }
        if (m.group(3).equals("*") || Long.parseLong(m.group(3)) > content.size()) {
            // Not the last chunk: "resume incomplete", with the bytes received so far.
            if (content.size() > 0) exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
            send(exchange, 308, null, null);
            return;
        }
        uploads.remove(uploadId);
        JSONObject file = store(upload.id, upload.metadata, caller, content.toByteArray());
        send(exchange, 200, select(file, upload.fields, caller));
    }

    /** Creates a file (id null) or updates the file id with the given metadata; content null keeps it. */
    private JSONObject store(String id, JSONObject metadata, String owner, byte[] content) throws IOException {
        JSONObject file = id == null ? new JSONObject() : files.get(id);
        // An update changes the name and the type; the parents are set when the file is made.
        String[] keys = id == null ? new String[]{"name", "mimeType", "parents"} : new String[]{"name", "mimeType"};
        try {
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                file.put("id", id).put("owner", owner).put("shared", false)
                        .put("parents", new JSONArray().put("root"));
                files.put(id, file);
            }
            for (String key : keys) {
                if (metadata.has(key)) file.put(key, metadata.get(key));
            }
            if (!file.has("mimeType")) file.put("mimeType", "application/octet-stream");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (content != null) Files.write(new File(folder, id).toPath(), content);
        return file;
    }

    /** Deletes the file, and a folder with all it holds. */
    private void delete(String id) {
        files.remove(id);
        new File(folder, id).delete();
        for (JSONObject child : files("'" + id + "' in parents")) delete(child.optString("id"));
    }

    /** The whole content, or the part a Range header asks for. */
    private void download(HttpExchange exchange, byte[] content, String mimeType) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches() || content.length == 0) {
            send(exchange, 200, mimeType, content);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(m.group(2)), content.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        send(exchange, 206, mimeType, Arrays.copyOfRange(content, from, to + 1));
    }

    /** The fields of the file that the request's fields parameter names: "a,b" or "files(a,b)". */
    private static JSONObject select(JSONObject file, String fields, String caller) throws JSONException {
        if (fields == null) fields = "kind,id,name,mimeType";
        fields = fields.replaceAll("^files\\((.*)\\)$", "$1");
        JSONObject out = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("kind")) out.put("kind", "drive#file");
            else if (field.equals("ownedByMe")) out.put("ownedByMe", caller.equals(file.optString("owner")));
            else if (file.has(field) && !field.equals("owner")) out.put(field, file.get(field));
        }
        return out;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        try {
            // Drive's error body also carries an errors list with a domain and a reason for each
            // error; this one has only code and message.
            send(exchange, code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A resumable upload: the file it updates (null: a new one), its metadata, the fields to answer with. */
    private static final class Upload {
        final String id;
        final JSONObject metadata;
        final String fields;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();

        Upload(String id, JSONObject metadata, String fields) {
            this.id = id;
            this.metadata = metadata;
            this.fields = fields;
        }
    }

    /**
     * A Drive query on one file: terms "field = 'value'", "field != value" (name, mimeType, trashed)
     * and "'id' in parents", joined with and, or, not and parentheses.
     */
    private static final class Query {
        private final List<String> tokens = new ArrayList<>();
        private final JSONObject file;
        private int next;

        Query(String q, JSONObject file) {
            this.file = file;
            Matcher m = TOKEN.matcher(q);
            while (m.lookingAt()) {
                tokens.add(m.group(1));
                m.region(m.end(), q.length());
            }
            if (!q.substring(m.regionStart()).trim().isEmpty()) throw new IllegalArgumentException("Invalid query: " + q);
        }

        boolean or() {
            boolean value = and();
            while (accept("or")) value |= and();
            return value;
        }

        private boolean and() {
            boolean value = not();
            while (accept("and")) value &= not();
            return value;
        }

        private boolean not() {
            if (accept("not")) return !not();
            if (accept("(")) {
                boolean value = or();
                expect(")");
                return value;
            }
            String left = take();
            if (accept("in")) {
                String field = take();
                JSONArray list = file.optJSONArray(field);
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (list.optString(i).equals(literal(left))) return true;
                }
                return false;
            }
            String op = take();
            // No file here is ever trashed, so trashed always reads as false and a term trashed =
            // true matches nothing.
            String actual = left.equals("trashed") ? "false" : file.optString(left);
            boolean equal = actual.equals(literal(take()));
            if (op.equals("=")) return equal;
            if (op.equals("!=")) return !equal;
            // Only =, != and in are understood; other Drive operators such as contains, < or > end
            // in this exception, which handle turns into a 400.
            throw new IllegalArgumentException("Unsupported operator: " + op);
        }

        private static String literal(String token) {
            return token.startsWith("'") ? token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1") : token;
        }

        private boolean accept(String token) {
            if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(token)) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) throw new IllegalArgumentException("Expected " + token);
        }

        private String take() {
            if (next >= tokens.size()) throw new IllegalArgumentException("Query ends early");
            return tokens.get(next++);
        }
    }
}
