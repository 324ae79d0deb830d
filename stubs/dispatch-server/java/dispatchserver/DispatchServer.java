/*
 * Stand-in for the taxi-dispatch platform's server, which can't be had here: a small working
 * replacement that serves the REST paths the driver module sends (JSON replies {"data": ...} or
 * {"error": ...}, x-access-token header) and its socket.io events, over state kept in memory and
 * loaded from dispatch-seed.json. What only a dispatcher does goes through dispatch(action, body),
 * also served as POST /dispatcher/{action}.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=dispatchserver.DispatchServer
 * Ports: system properties dispatch.port (REST, default 18080) and dispatch.socketPort (18081),
 * the ports the app's api_base_url and socket_url settings name.
 */
package dispatchserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the driver app from state held in memory. Its distance and route replies copy the shape
 * of Google's Distance Matrix and Directions replies, but each is one straight great-circle leg at
 * a fixed 30 mph, with no roads or traffic.
 */
public class DispatchServer {

    static final String[] STATUS_NAMES = {null, "Pending", "Dispatched", "Pending Acceptance", "In Progress",
            "In Front", "Picked Up", "Completed", "Cancelled"};
    /** Speed for the durations of distance and route replies: 30 mph in metres per second. */
    static final double METRES_PER_SECOND = 13.4112;

    private final int port;
    private final int socketPort;
    private HttpServer http;
    private ExecutorService httpThreads;
    private SocketIOServer socket;

    private JSONObject company;
    private String latestAppVersion;
    private final Map<Integer, JSONObject> employees = new TreeMap<>();
    private final Map<Integer, JSONObject> jobs = new TreeMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<String> cannedResponses = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, SocketIOClient> clients = new HashMap<>();
    /** What drivers did over the socket and the radio, as "event employee_id", for a run to look back on. */
    private final List<String> socketEvents = new ArrayList<>();
    private int nextId = 1000;

    public DispatchServer(int port, int socketPort) {
        this.port = port;
        this.socketPort = socketPort;
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer(Integer.getInteger("dispatch.port", 18080), Integer.getInteger("dispatch.socketPort", 18081));
        server.start();
        System.out.println("Dispatch stand-in: REST on 127.0.0.1:" + server.port + ", socket.io on 127.0.0.1:" + server.socketPort);
        Thread.currentThread().join();
    }

    public synchronized DispatchServer start() throws IOException, JSONException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addEventListener("user:init", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                userInit(client, data);
            }
        });
        socket.start();
        return this;
    }

    public void stop() {
        if (socket != null) {
            socket.stop();
        }
        if (http != null) {
            http.stop(0);
            httpThreads.shutdownNow();
        }
    }

    private void load() throws JSONException {
        InputStream in = DispatchServer.class.getResourceAsStream("/dispatch-seed.json");
        JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        company = seed.getJSONObject("company");
        latestAppVersion = seed.getString("latest_app_version");
        JSONArray list = seed.getJSONArray("employees");
        for (int i = 0; i < list.length(); i++) {
            employees.put(list.getJSONObject(i).getInt("employee_id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("jobs");
        for (int i = 0; i < list.length(); i++) {
            jobs.put(list.getJSONObject(i).getInt("job_id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("canned_responses");
        for (int i = 0; i < list.length(); i++) {
            cannedResponses.add(list.getString(i));
        }
    }

    // ---- socket.io ----

    private synchronized void userInit(SocketIOClient client, Map data) {
        Integer userId = ((Number) data.get("user_id")).intValue();
        if (userId.equals(tokens.get(String.valueOf(data.get("access_token"))))) {
            client.joinRoom("company:" + ((Number) data.get("company_id")).intValue());
            client.joinRoom("user:" + userId);
            clients.put(userId, client);
            socketEvents.add("user:init " + userId);
        }
    }

    public synchronized List<String> socketEvents() {
        return new ArrayList<>(socketEvents);
    }

    /** Events carry their JSON as text, which the app reads with args[0].toString(). */
    private void emit(String room, String event, Object data) {
        socket.getRoomOperations(room).sendEvent(event, data.toString());
    }

    private void emitJob(JSONObject job) throws JSONException {
        emit("company:" + company.getInt("company_id"), "job:updated", jobJson(job));
    }

    // ---- REST ----

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()),
                    body.isEmpty() ? new JSONObject() : new JSONObject(body),
                    exchange.getRequestHeaders().getFirst("x-access-token"));
        } catch (Exception e) {
            reply = error(e.toString());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    public synchronized JSONObject route(String method, String path, Map<String, String> query, JSONObject body, String token) throws JSONException, ParseException {
        if (path.equals("/auth")) {
            return authenticate(body.optString("username"), body.optString("password"));
        }
        if (path.startsWith("/dispatcher/")) {
            return dispatch(path.substring("/dispatcher/".length()), body);
        }
        JSONObject me = tokens.containsKey(token) ? employees.get(tokens.get(token)) : null;
        if (me == null) {
            return error("Invalid access token");
        }
        if (me.optBoolean("suspended")) {
            return error("Employee is suspended");
        }
        String[] parts = path.substring(1).split("/");
        switch (parts[0]) {
            case "employee":
                return employee(me, parts.length > 1 ? parts[1] : "", body, token);
            case "job":
                return parts.length == 1 ? (method.equals("POST") ? addJob(body) : data(dispatchedJobs()))
                        : job(me, parts[1], parts.length > 2 ? parts[2] : "", query, body);
            case "driver":
                return parts[1].equals("locations") ? data(otherDrivers(me)) : data(queuedJobs(me));
            case "location":
                return location(parts[1], query);
            case "message":
                return message(me, parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", body);
            case "radio":
                // To the other drivers: the one who spoke does not hear it back.
                socketEvents.add("radio " + me.getInt("employee_id"));
                SocketIOClient speaker = clients.get(me.getInt("employee_id"));
                if (speaker == null) {
                    emit("company:" + company.getInt("company_id"), "radio:broadcast", body.getString("stream"));
                } else {
                    socket.getRoomOperations("company:" + company.getInt("company_id")).sendEvent("radio:broadcast", speaker, body.getString("stream"));
                }
                return data(new JSONObject().put("user_id", me.getInt("employee_id")));
            case "application":
                return data(new JSONObject().put("is_latest", latestAppVersion.equals(query.get("version"))));
            default:
                return error("Not found: " + path);
        }
    }

    private JSONObject authenticate(String username, String password) throws JSONException {
        for (JSONObject employee : employees.values()) {
            if (username.equals(employee.optString("username")) && password.equals(employee.optString("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, employee.getInt("employee_id"));
                return data(new JSONObject().put("access_token_id", token)
                        .put("employee_id", employee.getInt("employee_id"))
                        .put("company_id", employee.getInt("company_id")));
            }
        }
        return new JSONObject().put("data", JSONObject.NULL);
    }

    private JSONObject employee(JSONObject me, String action, JSONObject body, String token) throws JSONException {
        switch (action) {
            case "onduty":
                me.put("on_duty", true);
                return data(employeeJson(me));
            case "validate":
                me.put("on_duty", true);
                if (body.has("push_token")) {
                    me.put("push_token", body.getString("push_token"));
                }
                // The employee's fields, and the employee and company nested, for both readers.
                return data(employeeJson(me).put("employee", employeeJson(me)).put("company", company));
            case "updatelocation":
                me.put("latitude", body.getDouble("latitude")).put("longitude", body.getDouble("longitude"));
                if (body.has("job_id") && jobs.containsKey(body.getInt("job_id"))) {
                    JSONObject job = jobs.get(body.getInt("job_id"));
                    if (!job.has("location_history")) {
                        job.put("location_history", new JSONObject().put("paths", new JSONArray()));
                    }
                    addPath(job, body);
                }
                return data(employeeJson(me));
            case "logout":
                me.put("on_duty", false);
                tokens.remove(token);
                return data(employeeJson(me));
            default:
                return data(employeeJson(me));
        }
    }

    private JSONObject job(JSONObject me, String id, String action, Map<String, String> query, JSONObject body) throws JSONException, ParseException {
        int myId = me.getInt("employee_id");
        if (id.equals("open")) {
            JSONObject open = openJob(myId);
            return open == null ? new JSONObject().put("data", JSONObject.NULL) : data(jobJson(open));
        }
        if (id.equals("driverhistory")) {
            return data(history(myId, query.get("from_date"), query.get("to_date")));
        }
        JSONObject job = jobs.get(Integer.valueOf(id));
        if (job == null) {
            return new JSONObject().put("data", JSONObject.NULL);
        }
        switch (action) {
            case "":
                return data(jobJson(job));
            case "accept":
                if (status(job) != 2) {
                    return error("This job is no longer available");
                }
                if (!job.has("pool")) {
                    job.put("pool", new JSONArray());
                }
                job.getJSONArray("pool").put(new JSONObject().put("employee_id", myId).put("distance", body.optDouble("distance")));
                // The pool is the dispatcher's to see: the job itself has not changed for the drivers.
                return data(jobJson(job));
            case "driveraccepted":
                setStatus(job, 4);
                break;
            case "driverdeclined":
                job.remove("driver_id");
                setStatus(job, 1);
                break;
            case "infront":
                setStatus(job, 5);
                break;
            case "pickedup":
                job.put("pickup_date", now());
                job.put("location_history", new JSONObject().put("paths", new JSONArray()));
                addPath(job, body);
                setStatus(job, 6);
                break;
            case "completed":
                addPath(job, body);
                job.put("dropoff_date", now());
                job.getJSONObject("location_history").put("distance", round(pathMiles(job)))
                        .put("time", minutesBetween(job.getString("pickup_date"), job.getString("dropoff_date")));
                job.put("payment_status", "pending");
                setStatus(job, 7);
                break;
            case "completepayment":
                job.put("actual_price", body.getDouble("final_price"));
                job.put("payment_status", "paid");
                job.put("payment_method", "square".equals(body.optString("processor")) ? "credit" : "cash");
                break;
            case "startqueuedjob":
                job.remove("queued_driver_id");
                job.put("driver_id", myId);
                setStatus(job, 4);
                break;
            case "notifybase":
            case "notifypassenger":
                job.put("passenger_notified_date", now());
                break;
            default:
                return error("Not found: " + action);
        }
        emitJob(job);
        return data(jobJson(job));
    }

    private JSONObject location(String kind, Map<String, String> query) throws JSONException {
        boolean matrix = kind.equals("distancematrix");
        String[] from = query.get(matrix ? "origins" : "origin").split(",");
        String[] to = query.get(matrix ? "destinations" : "destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        int metres = (int) Math.round(metres(lat1, lng1, lat2, lng2));
        JSONObject distance = new JSONObject().put("value", metres).put("text", round(metres / 1609.344) + " mi");
        JSONObject duration = new JSONObject().put("value", (int) Math.round(metres / METRES_PER_SECOND))
                .put("text", Math.round(metres / METRES_PER_SECOND / 60) + " mins");
        if (matrix) {
            JSONObject element = new JSONObject().put("status", "OK").put("distance", distance).put("duration", duration);
            return data(new JSONObject().put("status", "OK").put("rows", new JSONArray()
                    .put(new JSONObject().put("elements", new JSONArray().put(element)))));
        }
        JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", encode(lat1, lng1, lat2, lng2)));
        JSONObject leg = new JSONObject().put("distance", distance).put("duration", duration).put("steps", new JSONArray().put(step));
        return data(new JSONObject().put("status", "OK").put("routes", new JSONArray()
                .put(new JSONObject().put("legs", new JSONArray().put(leg)))));
    }

    private JSONObject message(JSONObject me, String id, String action, JSONObject body) throws JSONException {
        switch (id) {
            case "cannedresponses":
                JSONArray canned = new JSONArray();
                for (String text : cannedResponses) {
                    canned.put(new JSONObject().put("message", text));
                }
                return data(canned);
            case "recent":
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getJSONObject("to_user").getInt("employee_id") == me.getInt("employee_id")) {
                        return data(messages.get(i));
                    }
                }
                return new JSONObject().put("data", JSONObject.NULL);
            case "":
                return data(newMessage(me, employees.get(body.getInt("to_employee_id")), body.getString("message")));
            default:
                for (JSONObject message : messages) {
                    if (String.valueOf(message.getInt("message_id")).equals(id)) {
                        return data(message.put("is_read", 1));
                    }
                }
                return error("Message not found");
        }
    }

    // ---- what the dispatcher does ----

    /**
     * settings {company setting: value...}, offer {job...}, assign {job_id, driver_id}, cancel {job_id}, message {to_employee_id (0: all
     * drivers), message}, radio {stream}, logout {employee_id}, logoutall, suspend {employee_id},
     * queue {job_id, driver_id, start_date}, dequeue {job_id}.
     */
    public synchronized JSONObject dispatch(String action, JSONObject body) throws JSONException {
        String companyRoom = "company:" + company.getInt("company_id");
        JSONObject job = jobs.get(body.optInt("job_id"));
        switch (action) {
            case "offer":
                return addJob(body);
            case "settings":
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    company.getJSONObject("settings").put(key, body.getString(key));
                }
                return data(company);
            case "assign":
                job.put("driver_id", body.getInt("driver_id"));
                setStatus(job, 3);
                emitJob(job);
                return data(jobJson(job));
            case "cancel":
                setStatus(job, 8);
                emitJob(job);
                return data(jobJson(job));
            case "message":
                int to = body.optInt("to_employee_id");
                JSONObject message = newMessage(employees.get(1), to == 0 ? new JSONObject().put("employee_id", 0) : employees.get(to), body.getString("message"));
                emit(to == 0 ? companyRoom : "user:" + to, "message:from_dispatcher", message);
                return data(message);
            case "radio":
                emit(companyRoom, "radio:broadcast", body.getString("stream"));
                return data(body);
            case "logout":
            case "suspend":
                int employeeId = body.getInt("employee_id");
                tokens.values().removeIf(id -> id == employeeId);
                employees.get(employeeId).put("suspended", action.equals("suspend"));
                emit("user:" + employeeId, action.equals("logout") ? "employee:logout" : "employee:suspend", body);
                return data(body);
            case "logoutall":
                tokens.clear();
                emit(companyRoom, "employee:logoutall", body);
                return data(body);
            case "queue":
                job.put("queued_driver_id", body.getInt("driver_id")).put("start_date", body.getString("start_date"));
                setStatus(job, 1);
                emit("user:" + body.getInt("driver_id"), "job:queued", jobJson(job));
                return data(jobJson(job));
            case "dequeue":
                int driver = job.getInt("queued_driver_id");
                job.remove("queued_driver_id");
                emit("user:" + driver, "job:dequeued", jobJson(job));
                return data(jobJson(job));
            default:
                return error("Unknown dispatcher action " + action);
        }
    }

    private JSONObject addJob(JSONObject body) throws JSONException {
        int id = body.has("job_id") ? body.getInt("job_id") : nextId++;
        JSONObject job = new JSONObject(body.toString()).put("job_id", id);
        job.put("job_number", body.optInt("job_number", 5000 + id));
        if (!job.has("status_id")) {
            job.put("status_id", 2);
        }
        if (!job.has("dispatch_type")) {
            job.put("dispatch_type", "opt_in");
        }
        for (String place : new String[]{"pickup_location", "dropoff_location"}) {
            if (body.has(place + "_latitude")) {
                double latitude = body.getDouble(place + "_latitude"), longitude = body.getDouble(place + "_longitude");
                job.put(place, new JSONObject().put("location_id", nextId++).put("latitude", latitude).put("longitude", longitude)
                        .put("short_name", latitude + "," + longitude));
            }
        }
        if (body.has("name")) {
            job.put("contact_name", body.getString("name"));
        }
        jobs.put(id, job);
        emitJob(job);
        return data(jobJson(job));
    }

    private JSONObject newMessage(JSONObject from, JSONObject to, String text) throws JSONException {
        JSONObject message = new JSONObject().put("message_id", nextId++).put("message", text).put("date_created", now())
                .put("company", new JSONObject().put("company_id", company.getInt("company_id")))
                .put("from_user", person(from)).put("to_user", person(to)).put("is_read", 0);
        messages.add(message);
        return message;
    }

    private static JSONObject person(JSONObject employee) throws JSONException {
        return new JSONObject().put("employee_id", employee.getInt("employee_id"))
                .put("first_name", employee.opt("first_name")).put("last_name", employee.opt("last_name"));
    }

    // ---- replies ----

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject employeeJson(JSONObject employee) throws JSONException {
        JSONObject json = new JSONObject(employee.toString());
        json.remove("password");
        return json;
    }

    /** A job in the nested layout that the app's ObjectFactory reads. */
    private JSONObject jobJson(JSONObject job) throws JSONException {
        JSONObject json = new JSONObject(job.toString());
        json.put("company_id", company.getInt("company_id"));
        if (!json.has("payment_status")) {
            json.put("payment_status", "pending").put("payment_method", "cash");
        }
        json.put("status", new JSONObject().put("status_id", status(job)).put("name", STATUS_NAMES[status(job)])
                .put("slug", STATUS_NAMES[status(job)].toLowerCase(Locale.US).replace(' ', '-')));
        if (job.has("dropoff_location")) {
            json.put("dropoff_location_id", job.getJSONObject("dropoff_location").getInt("location_id"));
        }
        if (job.has("driver_id")) {
            json.put("driver", employeeJson(employees.get(job.getInt("driver_id"))));
        }
        return json;
    }

    private static int status(JSONObject job) throws JSONException {
        return job.getInt("status_id");
    }

    private static void setStatus(JSONObject job, int statusId) throws JSONException {
        job.put("status_id", statusId);
    }

    /** The driver's job from assignment until drop-off (Pending Acceptance to Picked Up), or null. */
    private JSONObject openJob(int driverId) throws JSONException {
        for (JSONObject job : jobs.values()) {
            if (job.optInt("driver_id") == driverId && status(job) >= 3 && status(job) <= 6) {
                return job;
            }
        }
        return null;
    }

    private JSONArray dispatchedJobs() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject job : jobs.values()) {
            if (status(job) == 2) {
                list.put(jobJson(job));
            }
        }
        return list;
    }

    /** A driver's queued jobs in start order, earliest first; the app lists each new one on top. */
    private JSONArray queuedJobs(JSONObject me) throws JSONException {
        List<JSONObject> queued = new ArrayList<>();
        for (JSONObject job : jobs.values()) {
            if (job.optInt("queued_driver_id") == me.getInt("employee_id")) {
                queued.add(job);
            }
        }
        queued.sort((a, b) -> a.optString("start_date").compareTo(b.optString("start_date")));
        JSONArray list = new JSONArray();
        for (JSONObject job : queued) {
            list.put(jobJson(job));
        }
        return list;
    }

    private JSONArray otherDrivers(JSONObject me) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject driver : employees.values()) {
            if (driver != me && driver.optInt("is_driver") == 1 && driver.optBoolean("on_duty")) {
                JSONObject location = new JSONObject().put("employee_id", driver.getInt("employee_id"))
                        .put("driver_number", driver.get("driver_number"))
                        .put("latitude", driver.opt("latitude")).put("longitude", driver.opt("longitude"));
                JSONObject open = openJob(driver.getInt("employee_id"));
                if (open != null) {
                    location.put("job_id", open.getInt("job_id"));
                }
                list.put(location);
            }
        }
        return list;
    }

    /** The driver's completed jobs dropped off from the start of fromDate to the end of toDate (MM-dd-yyyy). */
    private JSONArray history(int driverId, String fromDate, String toDate) throws JSONException, ParseException {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long from = day.parse(fromDate).getTime();
        long to = day.parse(toDate).getTime() + 24 * 3600 * 1000L;
        JSONArray list = new JSONArray();
        for (JSONObject job : jobs.values()) {
            if (job.optInt("driver_id") == driverId && status(job) == 7) {
                long dropoff = serverDate().parse(job.getString("dropoff_date")).getTime();
                if (dropoff >= from && dropoff < to) {
                    list.put(jobJson(job));
                }
            }
        }
        return list;
    }

    private static void addPath(JSONObject job, JSONObject body) throws JSONException {
        job.getJSONObject("location_history").getJSONArray("paths").put(new JSONObject()
                .put("latitude", body.getDouble("latitude")).put("longitude", body.getDouble("longitude"))
                .put("job_id", job.getInt("job_id")).put("date_created", now()));
    }

    private static double pathMiles(JSONObject job) throws JSONException {
        JSONArray paths = job.getJSONObject("location_history").getJSONArray("paths");
        double metres = 0;
        for (int i = 1; i < paths.length(); i++) {
            metres += metres(paths.getJSONObject(i - 1).getDouble("latitude"), paths.getJSONObject(i - 1).getDouble("longitude"),
                    paths.getJSONObject(i).getDouble("latitude"), paths.getJSONObject(i).getDouble("longitude"));
        }
        return metres / 1609.344;
    }

    private static long minutesBetween(String start, String end) throws ParseException {
        return (serverDate().parse(end).getTime() - serverDate().parse(start).getTime()) / 60000;
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371008.8 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * The route line in the encoded polyline format: each coordinate as a difference from the last
     * in 1e-5 degrees, zig-zag encoded, in 5-bit chunks offset by 63, 0x20 marking a chunk that
     * another follows.
     */
    static String encode(double... latLngs) {
        StringBuilder line = new StringBuilder();
        long[] previous = new long[2];
        for (int i = 0; i < latLngs.length; i++) {
            long value = Math.round(latLngs[i] * 1e5);
            long delta = value - previous[i % 2];
            previous[i % 2] = value;
            long bits = delta < 0 ? ~(delta << 1) : delta << 1;
            while (bits >= 0x20) {
                line.append((char) ((0x20 | (bits & 0x1f)) + 63));
                bits >>= 5;
            }
            line.append((char) (bits + 63));
        }
        return line.toString();
    }

    /** The server's date form, "yyyy-MM-dd HH:mm:ss" in UTC. */
    public static SimpleDateFormat serverDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() {
        return serverDate().format(new Date());
    }
}
