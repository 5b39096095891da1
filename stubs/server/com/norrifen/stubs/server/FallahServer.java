/*
 * Stand-in for the product's servers, which can't be had here: the news API (api.example, http
 * port 80), the portal with sign-in, number check and contact sync (portal.example and
 * www.operator.example, https port 443) and the SMS gateway (https port 8310). It works from its
 * own data files, stubs/server/feeds.json and stubs/server/members.txt, on 127.0.0.1; sign-in is a
 * plain stand-in that takes any Basic credentials, and the gateway keeps the messages it is given
 * once their password has its MD5 form and their time stamp is this clock's.
 */
package com.norrifen.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FallahServer {

    private static FallahServer instance;

    private final Gson gson = new Gson();
    private final JsonObject feeds;
    private final Set<String> members;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Members among the numbers each device posted, until it acknowledges them. */
    public final Map<String, Set<String>> unacknowledged = new ConcurrentHashMap<String, Set<String>>();
    /** How many numbers each posted sync batch held. */
    public final List<Integer> syncBatches = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<JsonObject> leads = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, List<String>> outbox = new ConcurrentHashMap<String, List<String>>();
    private final List<HttpServer> running = new ArrayList<HttpServer>();

    /** Starts the servers once for this JVM, from fresh data. */
    public static synchronized FallahServer start() throws Exception {
        if (instance == null) {
            FallahServer server = new FallahServer(System.getProperty("fallah.stubs.dir", "stubs/server"));
            server.listen();
            instance = server;
        }
        return instance;
    }

    /** Takes the servers off the network, as when they can't be reached. */
    public static synchronized void stop() {
        if (instance != null) {
            for (HttpServer server : instance.running) {
                server.stop(0);
            }
            instance = null;
        }
    }

    FallahServer(String dir) throws IOException {
        feeds = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dir, "feeds.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        members = new HashSet<String>(Files.readAllLines(Paths.get(dir, "members.txt")));
    }

    private void listen() throws Exception {
        InetSocketAddress local = new InetSocketAddress("127.0.0.1", 80);
        HttpServer api = HttpServer.create(local, 0);
        api.createContext("/api/v1/", this::api);
        run(api);

        SSLContext tls = serverTls();
        HttpsServer portal = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        portal.setHttpsConfigurator(new HttpsConfigurator(tls));
        portal.createContext("/portalu/", this::portal);
        run(portal);

        HttpsServer sms = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8310), 0);
        sms.setHttpsConfigurator(new HttpsConfigurator(tls));
        sms.createContext("/SendSmsService/services/SendSms", this::sms);
        run(sms);
    }

    private void run(HttpServer server) {
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        running.add(server);
    }

    /**
     * The JDK's own TLS with the certificate made at build time. Where Conscrypt stands first among
     * the providers (the Robolectric host puts it there), SunJSSE is set up once without it.
     */
    private static SSLContext serverTls() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            Security.removeProvider("Conscrypt");
            try {
                SSLContext warm = SSLContext.getInstance("TLS", "SunJSSE");
                warm.init(null, null, null);
                warm.createSSLEngine();
            } finally {
                Security.insertProviderAt(conscrypt, position);
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("fallah.tls.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    // ---- news API

    private static final Pattern LIKE = Pattern.compile("/api/v1/feeds/([^/]+)/(like|unlike)");

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher like = LIKE.matcher(path);
        if (method.equals("GET") && (path.equals("/api/v1/feeds") || path.equals("/api/v1/feeds/trending"))) {
            List<JsonObject> items = items(query.getOrDefault("locale", "en"));
            if (path.endsWith("/trending")) {
                items.sort((a, b) -> b.get("likes").getAsInt() - a.get("likes").getAsInt());
            }
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
                page.add(items.get(i));
            }
            send(exchange, 200, gson.toJson(page));
        } else if (method.equals("POST") && like.matches()) {
            JsonObject item = item(like.group(1));
            if (item == null) {
                send(exchange, 404, "");
                return;
            }
            synchronized (item) {
                int likes = item.get("likes").getAsInt() + (like.group(2).equals("like") ? 1 : -1);
                item.addProperty("likes", Math.max(0, likes));
            }
            send(exchange, 202, "");
        } else if (method.equals("POST") && path.equals("/api/v1/leads")) {
            JsonElement body = new JsonParser().parse(body(exchange));
            JsonObject lead = body.isJsonObject() ? body.getAsJsonObject().getAsJsonObject("lead") : null;
            if (lead == null || blank(lead, "name") || blank(lead, "number") || blank(lead, "age")) {
                send(exchange, 422, "{\"error\":\"name, number and age are needed\"}");
                return;
            }
            leads.add(lead);
            send(exchange, 201, gson.toJson(lead));
        } else {
            send(exchange, 404, "");
        }
    }

    private List<JsonObject> items(String locale) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        JsonArray array = feeds.getAsJsonArray(locale);
        if (array != null) {
            for (JsonElement item : array) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private JsonObject item(String id) {
        for (Map.Entry<String, JsonElement> locale : feeds.entrySet()) {
            for (JsonObject item : items(locale.getKey())) {
                if (item.get("id").getAsString().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static boolean blank(JsonObject object, String key) {
        return !object.has(key) || object.get(key).isJsonNull() || object.get(key).getAsString().trim().isEmpty();
    }

    // ---- portal: sign-in, number check, contact sync

    private void portal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/portalu/AuthServer/oauth/token")) {
            if (method.equals("POST")) {
                query.putAll(query(body(exchange)));
            }
            String basic = header(exchange, "Authorization");
            if (!basic.startsWith("Basic ") || basic.substring(6).trim().isEmpty()) {
                send(exchange, 401, "");
            } else if (!"client_credentials".equals(query.get("grant_type"))) {
                send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("value", token);
                send(exchange, 200, gson.toJson(answer));
            }
            return;
        }
        String bearer = header(exchange, "Authorization").trim();
        if (!bearer.startsWith("Bearer ") || !tokens.contains(bearer.substring(7).trim())) {
            send(exchange, 401, "");
            return;
        }
        String device = header(exchange, "UDID");
        Set<String> pending = unacknowledged.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
        if (path.equals("/portalu/fallah/api/v1/check")) {
            send(exchange, 200, members.contains(query.get("number")) ? "1" : "0");
        } else if (path.equals("/portalu/fallah/api/v1/sync") && method.equals("POST")) {
            JsonArray contacts = new JsonArray();
            JsonArray numbers = new JsonParser().parse(body(exchange)).getAsJsonArray();
            syncBatches.add(numbers.size());
            for (JsonElement number : numbers) {
                boolean member = members.contains(number.getAsString());
                if (member) {
                    pending.add(number.getAsString());
                }
                contacts.add(contact(number.getAsString(), member));
            }
            send(exchange, 200, contacts(contacts));
        } else if (path.equals("/portalu/fallah/api/v1/sync")) {
            JsonArray contacts = new JsonArray();
            for (String number : pending) {
                contacts.add(contact(number, true));
            }
            send(exchange, 200, contacts(contacts));
        } else if (path.equals("/portalu/fallah/api/v1/ack")) {
            pending.clear();
            send(exchange, 200, "");
        } else {
            send(exchange, 404, "");
        }
    }

    private static JsonObject contact(String number, boolean member) {
        JsonObject contact = new JsonObject();
        contact.addProperty("number", number);
        contact.addProperty("status", member ? 1 : 0);
        return contact;
    }

    private String contacts(JsonArray contacts) {
        JsonObject answer = new JsonObject();
        answer.add("contacts", contacts);
        return gson.toJson(answer);
    }

    // ---- SMS gateway

    private static final Pattern ADDRESS = Pattern.compile("<loc:addresses>tel:([^<]*)</loc:addresses>");
    /**
     * Entities such as &amp; stay as sent in the kept message, where a SOAP gateway's XML parser
     * would decode them.
     */
    private static final Pattern MESSAGE = Pattern.compile("<loc:message>([^<]*)</loc:message>");
    /** A gateway signs in with a 32-digit MD5 and the sender's local time, yyyyMMddHHmmss first. */
    private static final Pattern SIGNED = Pattern.compile(
            "<v2:spPassword>[0-9A-F]{32}</v2:spPassword>.*<v2:timeStamp>(\\d{14})\\d*</v2:timeStamp>");

    private void sms(HttpExchange exchange) throws IOException {
        String request = body(exchange);
        Matcher address = ADDRESS.matcher(request);
        Matcher message = MESSAGE.matcher(request);
        // Only the first addresses element counts. A ParlayX sendSms request may list several
        // numbers, and the others get nothing here.
        if (!exchange.getRequestMethod().equals("POST") || !address.find() || !message.find()) {
            send(exchange, 500, "<soapenv:Fault>no address or message</soapenv:Fault>");
            return;
        }
        Matcher signed = SIGNED.matcher(request);
        if (!signed.find() || !timeNow(signed.group(1))) {
            send(exchange, 401, "<soapenv:Fault>bad password or time stamp</soapenv:Fault>");
            return;
        }
        // The message is kept for messagesTo and never sent, whereas a ParlayX SMS gateway
        // delivers it to the number.
        outbox.computeIfAbsent(address.group(1), k -> Collections.synchronizedList(new ArrayList<String>()))
                .add(message.group(1));
        send(exchange, 200, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><ns1:sendSmsResponse xmlns:ns1=\"http://www.csapi.org/schema/parlayx/sms/send/v2_2/local\">"
                + "<ns1:result>" + UUID.randomUUID() + "</ns1:result></ns1:sendSmsResponse></soapenv:Body></soapenv:Envelope>");
    }

    /** The messages the gateway was given for this number, oldest first. */
    /** Within five minutes of this clock, read in the local time zone. */
    private static boolean timeNow(String stamp) {
        try {
            long sent = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(stamp).getTime();
            return Math.abs(System.currentTimeMillis() - sent) < TimeUnit.MINUTES.toMillis(5);
        } catch (ParseException e) {
            return false;
        }
    }

    public List<String> messagesTo(String tel) {
        return outbox.getOrDefault(tel, Collections.<String>emptyList());
    }

    // ---- plumbing

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/xml; charset=utf-8"
                : body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
