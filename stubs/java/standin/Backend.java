// Stand-in for the app's backend, which can't be had here: one small HTTPS server on 127.0.0.1:443
// for every URL the app calls (api.example, talkingcar.example, backend.example resolve here through
// stubs/hosts). Accounts, companies, cars, triggers and questions come from stubs/backend/data.json,
// files from stubs/backend/files; registrations, password changes and riders live in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static HttpsServer server;
    private static Path dir;
    private static JsonObject data;
    /** The riders that customer/ received, in order. */
    public static final JsonArray customers = new JsonArray();

    /** Starts the server once; every call reloads the data file and forgets the riders. */
    public static synchronized void start() throws Exception {
        dir = Paths.get(System.getProperty("standin.data", "stubs/backend"));
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        customers.asList().clear();
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("JKS");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", Backend::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://127.0.0.1:443");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                Path file = dir.resolve("files").resolve(path.substring(7)).normalize();
                if (!file.startsWith(dir.resolve("files")) || !Files.isRegularFile(file)) {
                    send(ex, 404, error("no such file"));
                } else {
                    byte[] body = Files.readAllBytes(file);
                    // streamed with no length (chunked), as a server that sends files on the fly
                    ex.sendResponseHeaders(200, 0);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(body);
                    }
                }
                return;
            }
            JsonObject body = ex.getRequestMethod().equals("GET") ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String[] parts = path.split("/");
            String call = parts.length > 2 ? parts[2] : "";
            synchronized (Backend.class) {
                switch (call) {
                    case "login": login(ex, body); break;
                    case "car_details": list(ex, parts, "cars"); break;
                    case "feedback_data": list(ex, parts, "questions"); break;
                    case "company_registration": register(ex, body); break;
                    case "change_password": changePassword(ex, body); break;
                    case "forgot": forgot(ex, body); break;
                    case "customer":
                        customers.addAll(body.getAsJsonArray("customers"));
                        send(ex, 200, success("stored " + body.getAsJsonArray("customers").size() + " riders"));
                        break;
                    default: send(ex, 404, error("no such call"));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("bad request: " + e));
        }
    }

    private static void login(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject account = account("username", body.get("username"));
        if (account == null || !account.get("password").equals(body.get("password"))) {
            send(ex, 401, error("Invalid username or password"));
            return;
        }
        JsonObject details = new JsonObject();
        details.add("company", account.get("company"));
        details.add("configurations", account.get("configurations"));
        JsonArray list = new JsonArray();
        list.add(details);
        JsonObject answer = success("logged in");
        answer.addProperty("token", "token-" + account.get("user_id").getAsString() + "-" + System.nanoTime());
        answer.add("user_id", account.get("user_id"));
        answer.addProperty("user_type", true);
        answer.add("details", list);
        send(ex, 200, answer);
    }

    /** car_details/{company}/ and feedback_data/{company}/: the company's list as "details". */
    private static void list(HttpExchange ex, String[] parts, String key) throws IOException {
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.getAsJsonObject("company").get("id").getAsString().equals(parts[3])) {
                JsonObject answer = success("found");
                answer.add("details", account.get(key));
                send(ex, 200, answer);
                return;
            }
        }
        send(ex, 404, error("no such company"));
    }

    private static void register(HttpExchange ex, JsonObject body) throws IOException {
        if (account("username", body.get("email")) != null) {
            send(ex, 409, error("email already registered"));
            return;
        }
        JsonArray accounts = data.getAsJsonArray("accounts");
        int userId = 11, companyId = 7;
        for (JsonElement a : accounts) {
            userId = Math.max(userId, a.getAsJsonObject().get("user_id").getAsInt() + 1);
            companyId = Math.max(companyId, a.getAsJsonObject().getAsJsonObject("company").get("id").getAsInt() + 1);
        }
        JsonObject company = new JsonObject();
        company.addProperty("id", companyId);
        company.addProperty("user_id", userId);
        company.addProperty("status", 1);
        company.addProperty("feedback", 0);
        company.add("company_name", body.get("company_name"));
        company.add("email", body.get("email"));
        company.add("name", body.get("name"));
        JsonObject config = data.getAsJsonObject("new_account").getAsJsonObject("configurations").deepCopy();
        config.addProperty("company_id", companyId);
        config.addProperty("user_id", userId);
        JsonObject account = new JsonObject();
        account.add("username", body.get("email"));
        account.add("password", body.get("password"));
        account.addProperty("user_id", String.valueOf(userId));
        account.add("company", company);
        account.add("configurations", config);
        account.add("cars", new JsonArray());
        account.add("questions", new JsonArray());
        accounts.add(account);
        send(ex, 200, success("registered"));
    }

    private static void changePassword(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject account = account("user_id", body.get("user_id"));
        if (account == null || !account.get("password").equals(body.get("old_password"))) {
            send(ex, 400, error("old password is incorrect"));
        } else if (!body.get("new_password").equals(body.get("confirm_password"))) {
            send(ex, 400, error("passwords do not match"));
        } else {
            account.add("password", body.get("new_password"));
            send(ex, 200, success("password changed"));
        }
    }

    private static void forgot(HttpExchange ex, JsonObject body) throws IOException {
        if (account("username", body.get("username")) == null) {
            send(ex, 404, error("no such user"));
        } else {
            send(ex, 200, success("password sent"));
        }
    }

    /** The account whose field equals the value (compared as text), or null. */
    private static JsonObject account(String field, JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get(field).getAsString().equals(value.getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", message);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        if (status != 200) System.err.println("Backend stand-in: " + status + " for " + ex.getRequestURI() + ": " + body);
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
