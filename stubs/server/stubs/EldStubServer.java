/*
 * STAND-IN: this is a stand-in for the app's backend server (the ELD REST API that
 * app.currentdata.ApiService calls), for tests and the start command. It is not the real backend.
 * It keeps carriers, accounts, tokens, vehicles, daily logs with their events, DVIRs, fuel costs,
 * unidentified events and maintenance messages in memory and answers every ApiService endpoint
 * from that state. JSON keys are the ones of the app's request bodies and Results classes.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory backend on 127.0.0.1. Success: HTTP 200 {"success":true,"error":0,"errorMsg":"",...};
 * errors: HTTP 401/404 {"success":false,"error":n,"errorMsg":"..."}. Times are ms since the epoch,
 * and a log covers one calendar day in the user's log time zone.
 */
public final class EldStubServer {

    // ---------------------------------------------------------------- state (public for tests)

    public static final class Carrier {
        public int usDotNumber;
        public String carrierName, street, city, state, zipCode;
    }

    public static final class User {
        public String userId, password, token = "";
        public int carrierDot;
        public boolean approved, active = true, eldCompliant = true, editLogsAllowed = true, sendLogsAllowed = true;
        public int numberOfLogs = 8, drivingCategory, deviceType;
        public long startCycleTime;
        /** AccountModel keys. */
        public JsonObject account;
        /** LogSettingsModel keys. */
        public JsonObject settings;
        /** Last push-notification preferences, SetPushNotificationsBody keys. */
        public JsonObject push = new JsonObject();
        public String drivingNote, registrationId, signature, signatureName, coDriverUserId, mobAppDateVersion;
        public final List<JsonObject> fuelCosts = new ArrayList<>();

        public String fullName() {
            return account.get("name").getAsString() + " " + account.get("lastName").getAsString();
        }
    }

    public static final class Vehicle {
        public long idVehicle, unidentifiedLogId;
        public int carrierDot, mileageSource, eldType, sequenceNumber;
        public String plateNumber, vin, powerUnitNumber, eldMacAddress = "";
        public boolean allowMalfunctions = true;
        /** userId of the driver holding the vehicle, or null when it is free. */
        public String heldBy;
        public String latitude, longitude, txtLocation;
        public int odometer, baseOdometer, lastCoordOdometer;
        public float engHours, baseEngHours;
    }

    public static final class Log {
        public long idLog, date;
        public String userId;
        /** The log's own LogModel keys (settings snapshot, form, signature, exception flags). */
        public JsonObject f;
        public final List<JsonObject> events = new ArrayList<>();
        public final List<JsonObject> dvirs = new ArrayList<>();
    }

    /** An e-mail the server sent (password resets, logs by e-mail, web-service submissions). */
    public record Mail(String to, String subject, String body, String fileName, String fileContent) {}

    public final Map<Integer, Carrier> carriers = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Long, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<Long, Log> logs = new LinkedHashMap<>();
    /** Events recorded while no driver was logged in (EventModel keys). */
    public final List<JsonObject> unidentified = new ArrayList<>();
    /** Unidentified event id -> name of the driver who accepted it. */
    public final Map<Long, String> acceptedBy = new HashMap<>();
    /** Unidentified event id -> userIds of the drivers who rejected it (sent to them again as rejected). */
    public final Map<Long, Set<String>> rejectedBy = new HashMap<>();
    /** MaintenanceMessagesModel keys: title, message, startTime, endTime. */
    public final List<JsonObject> maintenance = new ArrayList<>();
    public final List<Mail> outbox = new ArrayList<>();
    private long nextId = 1000;

    // ---------------------------------------------------------------- JSON templates

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final JsonObject EVENT = tpl("""
        {"idLog":0,"idEvent":0,"referenceId":0,"eventType":0,"useWaitingTimeException":false,"idVehicle":0,
         "userId":null,"createdBy":null,"startTime":0,"endTime":0,"duration":0,"sequenceNumber":0,"originCode":0,
         "statusCode":1,"diagnosticCode":null,"malfunctionIndicatorStatus":0,"dataDiagnosticIndicatorStatus":0,
         "eventDataCheckValue":null,"odometer":0,"accumulatedVehicleMiles":0,"distanceSinceLastCoord":0,
         "engHours":0.0,"elapsedEngineHours":0.0,"longitude":null,"latitude":null,"textLoc":null,"note":null,
         "fromUnidentifiedAccount":false,"waitingCoDriverApproval":false,"createdFrom":null,"currentEvent":false,
         "rejected":false,"signatureName":"","signature":"","signaturePathUrl":""}""");
    private static final JsonObject LOG = tpl("""
        {"idLog":0,"date":0,"duration":1440,"shortHaulExceptionEnabled":false,"schoolExceptionEnabled":false,
         "useShortHaulException":false,"useAdverseDrivingException":false,"yardMoveEnabled":false,
         "personalConveyanceEnabled":false,"waitingTimeExceptionEnabled":false,"timeZone":"Central Standard Time",
         "cycleRule":0,"cargoType":0,"restart":0,"restBreak":0,"hasUnidentified":false,"hasEdits":false,
         "signature":"","coDriverName":"","coDriverLastName":"","coDriverId":null,"coDriverUserId":null,
         "coDriverNote":"","startOdometer":0,"endOdometer":0,"lastIdEvent":0,"exemptDriver":false,
         "reassignAllowed":false,"vehicles":[],"trailers":"","distance":0,"shippingDocuments":"","carrierName":"",
         "usDotNumber":0,"events":[],"dvirList":[]}""");
    private static final JsonObject DVIR = tpl("""
        {"dvirId":0,"type":0,"time":0,"carrierName":"","longitude":"","latitude":"","textLoc":"","odometer":0,
         "idVehicle":0,"plateNumber":"","vehicleDefects":[],"trailers":"","trailersDefects":[],
         "defectsCorrected":false,"defectsNeedNotBeCorrected":false,"signatureDriver":"","signatureMechanic":""}""");
    private static final JsonObject FUEL = tpl("""
        {"idFuelCost":0,"vehicleId":0,"state":null,"odometer":0,"quantity":0.0,"price":0.0,"refNumber":null,
         "dateTime":0,"notes":null}""");
    private static final JsonObject SETTINGS = tpl("""
        {"timeZone":"Central Standard Time","cycleRule":1,"cargoType":1,"restart":1,"restBreak":1,"typeHOSAlert":0,
         "odometerUnits":0,"logIncrement":15,"shortHaulExceptionEnabled":false,"schoolExceptionEnabled":false,
         "waitingTimeExceptionEnabled":false,"yardMoveEnabled":true,"personalConveyanceEnabled":true,
         "reclassifyDrivingAllowed":true,"changeSettingsAllowed":true,"adverseDrivingExceptionEnabled":false}""");
    private static final JsonObject ACCOUNT = tpl("""
        {"name":"","lastName":"","driverId":"","email":"","mobilePhone":"","licenseNumber":"","licenseState":"",
         "licenseCountry":null,"exemptDriverConfiguration":"0"}""");
    /** Log time-zone names the app knows (TimeZoneUtils.toJavaTimeZone). */
    private static final Map<String, String> ZONES = Map.of("US Mountain Standard Time", "US/Mountain",
            "Atlantic Standard Time", "Canada/Atlantic", "Mountain Standard Time", "Canada/Mountain",
            "Alaskan Standard Time", "US/Alaska", "US Eastern Standard Time", "US/Eastern", "UTC", "GMT",
            "Pacific Standard Time", "US/Pacific", "Canada Central Standard Time", "Canada/Central",
            "Central Standard Time", "US/Central", "Eastern Standard Time", "Canada/Eastern");
    private static final long DAY = 24L * 3600 * 1000;

    private static JsonObject tpl(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A copy of the template, with each of its keys taken from src where src has a non-null value. */
    private static JsonObject fill(JsonObject template, JsonObject src) {
        JsonObject o = template.deepCopy();
        for (String k : template.keySet()) {
            JsonElement v = src.get(k);
            if (v != null && !v.isJsonNull()) o.add(k, v.deepCopy());
        }
        return o;
    }

    /** Copies the given keys from src to dst where src has a non-null value. */
    private static void copy(JsonObject src, JsonObject dst, String... keys) {
        for (String k : keys) {
            JsonElement v = src.get(k);
            if (v != null && !v.isJsonNull()) dst.add(k, v.deepCopy());
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static long lng(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    private static int num(JsonObject o, String k) {
        return (int) lng(o, k);
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement v = o.get(k);
        if (v != null && v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("error", 0);
        o.addProperty("errorMsg", "");
        return o;
    }

    /** An error answer: HTTP status plus the error envelope. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, int code, String msg) {
            super(msg, null, false, false);
            this.status = status;
            body.addProperty("success", false);
            body.addProperty("error", code);
            body.addProperty("errorMsg", msg);
        }
    }

    // ---------------------------------------------------------------- server life cycle

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public EldStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new Fail(404, 99, "No such endpoint: " + path);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) in.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (this) {
                out = route(path.substring(5), in);
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (RuntimeException e) {
            status = 400;
            out = new Fail(400, 98, "Bad request: " + e).body;
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(String name, JsonObject in) throws Fail {
        switch (name) {
            case "eldLogin": return login(in);
            case "eldLogout": return logout(in);
            case "eldCreateAccount": return createAccount(in);
            case "eldFindCarrier": return findCarrier(in);
            case "resetPassword": return resetPassword(in);
            case "changePassword": return changePassword(in);
            case "eldEditAccount": return editAccount(in);
            case "getDriverSettings": return driverSettings(in);
            case "eldEditLogsSettings": return editLogsSettings(in);
            case "eldSetShortHaulException": return setLogFlag(in, "useShortHaulException");
            case "eldSetAdverseDrivingException": return setLogFlag(in, "useAdverseDrivingException");
            case "setDrivingConditions": return setDrivingConditions(in);
            case "eldSetPushNotifications": return setPush(in);
            case "updateRegId": return updateRegId(in);
            case "switchDrivers": return switchDrivers(in);
            case "eldVehicles": return vehicleList(in);
            case "eldSelectVehicle": return selectVehicle(in);
            case "eldReleaseVehicle": return releaseVehicle(in);
            case "getCurrentData": return currentData(in);
            case "eldGetLogs": return getLogs(in);
            case "eldChangeEvents": return changeEvents(in);
            case "annotateEvents": return annotate(in);
            case "setEventsInactive": return setInactive(in);
            case "eldSignLog": return signLog(in);
            case "eldApproveEditedLog": return approveEditedLog(in);
            case "eldEditForm": return editForm(in);
            case "eldAddDVIR": return addDvir(in);
            case "eldEditDVIR": return editDvir(in);
            case "eldDeleteDVIR": return deleteDvir(in);
            case "eldAddFuelCost": return addFuel(in);
            case "eldEditFuelCost": return editFuel(in);
            case "eldDeleteFuelCost": return deleteFuel(in);
            case "getFuelCosts": return fuelCosts(in);
            case "eldSendLogsByEmail": return sendByEmail(in);
            case "eldSendLogsByWebServices": return sendByWebServices(in);
            case "eldAcceptUnAssignEvents": return acceptUnassigned(in);
            case "eldReassignDriving": return reassignDriving(in);
            case "getLastDutyStatusEvent": return lastDutyStatus(in, false);
            case "eldDriverLastStatus": return lastDutyStatus(in, true);
            case "getMaintenanceMessages": return maintenanceMessages(in);
            default: throw new Fail(404, 99, "No such endpoint: " + name);
        }
    }

    // ---------------------------------------------------------------- seeding API for tests

    public synchronized Carrier addCarrier(int usDotNumber, String name, String street, String city, String state,
                                           String zipCode) {
        Carrier c = new Carrier();
        c.usDotNumber = usDotNumber;
        c.carrierName = name;
        c.street = street;
        c.city = city;
        c.state = state;
        c.zipCode = zipCode;
        carriers.put(usDotNumber, c);
        return c;
    }

    /** Adds a driver account of the carrier, with default log settings. */
    public synchronized User addUser(int usDotNumber, String email, String password, String driverId,
                                     String firstName, String lastName, boolean approved) {
        JsonObject a = ACCOUNT.deepCopy();
        a.addProperty("name", firstName);
        a.addProperty("lastName", lastName);
        a.addProperty("driverId", driverId);
        a.addProperty("email", email);
        a.addProperty("licenseNumber", "L-" + driverId);
        a.addProperty("licenseState", "Texas"); // a full name, as the app sends it (create account takes it from usa_states)
        return newUser(usDotNumber, password, a, SETTINGS.deepCopy(), approved);
    }

    private User newUser(int dot, String password, JsonObject account, JsonObject settings, boolean approved) {
        User u = new User();
        u.userId = String.valueOf(++nextId);
        u.carrierDot = dot;
        u.password = password;
        u.account = account;
        u.settings = settings;
        u.approved = approved;
        u.startCycleTime = System.currentTimeMillis();
        users.put(u.userId, u);
        return u;
    }

    public synchronized void approveUser(String userId) {
        users.get(userId).approved = true;
    }

    public synchronized Vehicle addVehicle(int usDotNumber, String plateNumber, String vin, String powerUnitNumber) {
        Vehicle v = new Vehicle();
        v.idVehicle = ++nextId;
        v.unidentifiedLogId = ++nextId;
        v.carrierDot = usDotNumber;
        v.plateNumber = plateNumber;
        v.vin = vin;
        v.powerUnitNumber = powerUnitNumber;
        vehicles.put(v.idVehicle, v);
        return v;
    }

    /** What the vehicle's ELD reports; a null latitude means no position fix. */
    public synchronized void setTelemetry(long idVehicle, String latitude, String longitude, String txtLocation,
                                          int odometer, float engHours) {
        Vehicle v = vehicles.get(idVehicle);
        v.latitude = latitude;
        v.longitude = longitude;
        v.txtLocation = txtLocation;
        v.odometer = odometer;
        v.engHours = engHours;
        if (latitude != null) v.lastCoordOdometer = odometer;
    }

    /** Records a driving-time event on the vehicle with no driver logged in; returns it (with its idEvent). */
    public synchronized JsonObject addUnidentifiedEvent(long idVehicle, int eventType, long startTime, long endTime) {
        JsonObject e = EVENT.deepCopy();
        e.addProperty("idEvent", ++nextId);
        e.addProperty("idLog", vehicles.get(idVehicle).unidentifiedLogId);
        e.addProperty("idVehicle", idVehicle);
        e.addProperty("eventType", eventType);
        e.addProperty("startTime", startTime);
        e.addProperty("endTime", endTime);
        e.addProperty("duration", (int) ((endTime - startTime) / 60000)); // minutes, as in addEvent
        e.addProperty("originCode", 4);
        unidentified.add(e);
        return e;
    }

    /** Records a duty-status event in the user's log of its start day; returns it (with its idEvent and idLog). */
    public synchronized JsonObject addEvent(String userId, int eventType, long startTime, long endTime, String textLoc) {
        JsonObject e = EVENT.deepCopy();
        e.addProperty("eventType", eventType);
        e.addProperty("startTime", startTime);
        e.addProperty("endTime", endTime);
        e.addProperty("duration", endTime == 0 ? 0 : (int) ((endTime - startTime) / 60000)); // minutes, as the app reads EventModel.duration; 0 while open
        e.addProperty("originCode", 1);
        e.addProperty("textLoc", textLoc);
        e.addProperty("createdFrom", "web");
        putEvent(users.get(userId), e, null);
        return e;
    }

    /**
     * The carrier proposes an edit of the user's event: a change-requested (status 3, origin 3) copy with the
     * given type, referring to the event, in the event's log (which then has edits); returns it.
     */
    public synchronized JsonObject proposeEdit(String userId, long idEvent, int eventType) {
        User u = users.get(userId);
        JsonObject old = findEvent(u, idEvent);
        JsonObject e = old.deepCopy();
        e.addProperty("idEvent", 0);
        e.addProperty("referenceId", idEvent);
        e.addProperty("eventType", eventType);
        e.addProperty("originCode", 3);
        e.addProperty("statusCode", 3);
        e.addProperty("createdFrom", "web");
        putEvent(u, e, logs.get(lng(old, "idLog")));
        return e;
    }

    public synchronized void addMaintenanceMessage(String title, String message, long startTime, long endTime) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("message", message);
        m.addProperty("startTime", startTime);
        m.addProperty("endTime", endTime);
        maintenance.add(m);
    }

    /** The account with this e-mail (any case) or driver id, or null. */
    public synchronized User user(String emailOrDriverId) {
        for (User u : users.values()) {
            if (str(u.account, "email").equalsIgnoreCase(emailOrDriverId)
                    || str(u.account, "driverId").equals(emailOrDriverId)) return u;
        }
        return null;
    }

    /** The user's logs, oldest day first. */
    public synchronized List<Log> logsOf(String userId) {
        List<Log> out = new ArrayList<>();
        for (Log l : logs.values()) if (l.userId.equals(userId)) out.add(l);
        out.sort(Comparator.comparingLong(l -> l.date));
        return out;
    }

    // ---------------------------------------------------------------- common helpers

    /** The caller: unknown userId -> 404/1; a token that is not this user's live session -> 401/1. */
    private User auth(JsonObject in) throws Fail {
        User u = users.get(String.valueOf(str(in, "userId")));
        if (u == null) throw new Fail(404, 1, "User id not found");
        String token = str(in, "token");
        if (token == null || token.isEmpty() || !token.equals(u.token)) throw new Fail(401, 1, "Unauthorized");
        return u;
    }

    private static ZoneId zone(User u) {
        return ZoneId.of(ZONES.getOrDefault(str(u.settings, "timeZone"), "US/Central"));
    }

    private static long dayStart(User u, long time) {
        ZoneId z = zone(u);
        return Instant.ofEpochMilli(time).atZone(z).toLocalDate().atStartOfDay(z).toInstant().toEpochMilli();
    }

    /** The user's log for the day that holds time, created on first use. */
    private Log logFor(User u, long time) {
        long date = dayStart(u, time);
        for (Log l : logs.values()) if (l.userId.equals(u.userId) && l.date == date) return l;
        Log l = new Log();
        l.idLog = ++nextId;
        l.userId = u.userId;
        l.date = date;
        l.f = fill(LOG, u.settings);
        Carrier c = carriers.get(u.carrierDot);
        if (c != null) l.f.addProperty("carrierName", c.carrierName);
        logs.put(l.idLog, l);
        return l;
    }

    private Log ownLog(User u, long idLog) throws Fail {
        Log l = logs.get(idLog);
        if (l == null || !l.userId.equals(u.userId)) throw new Fail(404, 2, "Log not found");
        return l;
    }

    private JsonObject findEvent(User u, long idEvent) {
        return findEvent(u, "idEvent", idEvent);
    }

    /** The user's event whose key holds the value, or null. */
    private JsonObject findEvent(User u, String key, long value) {
        for (Log l : logs.values()) {
            if (!l.userId.equals(u.userId)) continue;
            for (JsonObject e : l.events) if (lng(e, key) == value) return e;
        }
        return null;
    }

    /**
     * Stores an event of the user: a known idEvent replaces that event, otherwise the event gets a new
     * id. It goes into the given log, or into the log of its start day. Returns the log.
     */
    private Log putEvent(User u, JsonObject e, Log into) {
        JsonObject old = lng(e, "idEvent") == 0 ? null : findEvent(u, lng(e, "idEvent"));
        if (old != null) logs.get(lng(old, "idLog")).events.remove(old);
        else e.addProperty("idEvent", ++nextId);
        Log l = into != null ? into : logFor(u, lng(e, "startTime"));
        e.addProperty("idLog", l.idLog);
        if (str(e, "userId") == null || str(e, "userId").isEmpty()) e.addProperty("userId", u.userId);
        l.events.add(e);
        return l;
    }

    private static boolean isDutyStatus(JsonObject e) {
        int t = num(e, "eventType");
        return t >= 11 && t <= 14 && num(e, "statusCode") == 1;
    }

    /** An active duty status as the app's chart shows it: off, sleeper, driving, on duty, PC or yard move. */
    private static boolean isStatus(JsonObject e) {
        int t = num(e, "eventType");
        return (t >= 11 && t <= 14 || t == 31 || t == 32) && num(e, "statusCode") == 1;
    }

    /** The user's latest active duty-status event that starts before the given time, or null. */
    private JsonObject lastDuty(User u, long before) {
        JsonObject best = null;
        for (Log l : logs.values()) {
            if (!l.userId.equals(u.userId)) continue;
            for (JsonObject e : l.events) {
                if (isDutyStatus(e) && lng(e, "startTime") < before
                        && (best == null || lng(e, "startTime") >= lng(best, "startTime"))) best = e;
            }
        }
        return best;
    }

    private static JsonArray eventsOf(Log l) {
        List<JsonObject> sorted = new ArrayList<>(l.events);
        sorted.sort(Comparator.comparingLong((JsonObject e) -> lng(e, "startTime")).thenComparingLong(e -> lng(e, "idEvent")));
        JsonArray a = new JsonArray();
        for (JsonObject e : sorted) a.add(fill(EVENT, e));
        return a;
    }

    private static JsonArray eventsOf(Set<Log> touched) {
        JsonArray a = new JsonArray();
        for (Log l : touched) a.addAll(eventsOf(l));
        return a;
    }

    /** VehicleModel and VehiclesModel keys together; available/usedByDriver are as the user sees them. */
    private JsonObject vehicleJson(Vehicle v, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("idVehicle", v.idVehicle);
        o.addProperty("plateNumber", v.plateNumber);
        o.addProperty("vin", v.vin);
        o.addProperty("powerUnitNumber", v.powerUnitNumber);
        o.addProperty("mileageSource", v.mileageSource);
        o.addProperty("eldType", v.eldType);
        o.addProperty("sequenceNumber", lastSequence(v));
        o.addProperty("odometer", v.odometer);
        o.addProperty("allowMalfunctions", v.allowMalfunctions);
        o.addProperty("available", v.heldBy == null || v.heldBy.equals(u.userId));
        o.addProperty("usedByDriver", v.heldBy == null ? null : users.get(v.heldBy).fullName());
        return o;
    }

    /** The last sequence number of the events held for the vehicle (its ELD counts on from there). */
    private int lastSequence(Vehicle v) {
        int last = v.sequenceNumber;
        for (Log l : logs.values()) {
            for (JsonObject e : l.events) if (lng(e, "idVehicle") == v.idVehicle) last = Math.max(last, num(e, "sequenceNumber"));
        }
        return last;
    }

    /**
     * The user's event that the app sends again, or null: the same sequence number on the same vehicle, the same
     * start and the same referenceId (a copy that replaces an event refers to it, so it is not a re-send of it).
     */
    private JsonObject sentBefore(User u, JsonObject e) {
        for (Log l : logs.values()) {
            if (!l.userId.equals(u.userId)) continue;
            for (JsonObject o : l.events) {
                if (num(o, "sequenceNumber") == num(e, "sequenceNumber") && lng(o, "idVehicle") == lng(e, "idVehicle")
                        && lng(o, "startTime") == lng(e, "startTime") && lng(o, "referenceId") == lng(e, "referenceId")) return o;
            }
        }
        return null;
    }

    /** A new open duty status ends the user's open one that started before it, where it starts. */
    private void closeOpenStatus(User u, JsonObject next) {
        long start = lng(next, "startTime");
        for (Log l : logs.values()) {
            if (!l.userId.equals(u.userId)) continue;
            for (JsonObject e : l.events) {
                if (e != next && isStatus(e) && lng(e, "endTime") == 0 && lng(e, "startTime") < start) {
                    e.addProperty("endTime", start);
                    e.addProperty("duration", (int) ((start - lng(e, "startTime")) / 60000));
                }
            }
        }
    }

    private JsonArray drivers(int dot, boolean asUserList) {
        JsonArray a = new JsonArray();
        for (User d : users.values()) {
            if (d.carrierDot != dot) continue;
            JsonObject o = new JsonObject();
            if (asUserList) o.addProperty("eldAccountType", "D");
            o.addProperty(asUserList ? "username" : "driverId", str(d.account, "driverId"));
            o.addProperty("firstName", str(d.account, "name"));
            o.addProperty("lastName", str(d.account, "lastName"));
            a.add(o);
        }
        return a;
    }

    private JsonObject logJson(Log l) {
        User u = users.get(l.userId);
        JsonObject o = fill(LOG, l.f);
        o.addProperty("idLog", l.idLog);
        o.addProperty("date", l.date);
        long start = Long.MAX_VALUE, end = 0;
        boolean edits = false;
        Set<Long> used = new LinkedHashSet<>();
        for (JsonObject e : l.events) {
            if (num(e, "statusCode") == 3 || bool(e, "waitingCoDriverApproval")) edits = true;
            if (lng(e, "idVehicle") != 0) used.add(lng(e, "idVehicle"));
            long odo = lng(e, "odometer");
            if (num(e, "statusCode") == 1 && odo > 0) {
                start = Math.min(start, odo);
                end = Math.max(end, odo);
            }
        }
        if (start == Long.MAX_VALUE) start = 0;
        o.addProperty("startOdometer", start);
        o.addProperty("endOdometer", end);
        o.addProperty("distance", end - start);
        o.addProperty("hasEdits", edits);
        boolean unidentifiedOpen = false;
        for (JsonObject e : unidentified) {
            long t = lng(e, "startTime");
            if (!acceptedBy.containsKey(lng(e, "idEvent")) && used.contains(lng(e, "idVehicle"))
                    && t >= l.date && t < l.date + DAY) unidentifiedOpen = true;
        }
        o.addProperty("hasUnidentified", unidentifiedOpen);
        JsonObject last = lastDuty(u, l.date);
        o.addProperty("lastIdEvent", last == null ? 0 : lng(last, "idEvent"));
        o.addProperty("exemptDriver", "E".equals(str(u.account, "exemptDriverConfiguration")));
        o.addProperty("reassignAllowed", u.coDriverUserId != null);
        o.addProperty("usDotNumber", u.carrierDot);
        User co = users.get(String.valueOf(str(l.f, "coDriverUserId")));
        if (co != null) {
            o.addProperty("coDriverName", str(co.account, "name"));
            o.addProperty("coDriverLastName", str(co.account, "lastName"));
        }
        JsonArray vs = new JsonArray();
        for (Long id : used) if (vehicles.containsKey(id)) vs.add(vehicleJson(vehicles.get(id), u));
        o.add("vehicles", vs);
        o.add("events", eventsOf(l));
        JsonArray ds = new JsonArray();
        for (JsonObject d : l.dvirs) ds.add(fill(DVIR, d));
        o.add("dvirList", ds);
        return o;
    }

    private JsonArray fuelList(User u) {
        List<JsonObject> sorted = new ArrayList<>(u.fuelCosts);
        sorted.sort(Comparator.comparingLong((JsonObject f) -> lng(f, "dateTime")).reversed());
        return array(sorted);
    }

    // ---------------------------------------------------------------- accounts and sessions

    private JsonObject login(JsonObject in) throws Fail {
        User u = user(String.valueOf(str(in, "emailOrUsername")));
        if (u == null) throw new Fail(401, 1, "Wrong e-mail or username");
        if (!u.password.equals(str(in, "password"))) throw new Fail(401, 2, "Wrong password");
        if (!u.active) throw new Fail(401, 4, "Driver deactivated");
        if (!u.approved) throw new Fail(404, 2, "Account not approved yet");
        if (!u.token.isEmpty() && !bool(in, "signAnyway")) throw new Fail(404, 1, "Logged in on another device");
        u.token = UUID.randomUUID().toString();
        u.mobAppDateVersion = String.valueOf(num(in, "mobAppDateVersion"));
        User main = users.get(String.valueOf(str(in, "driverUserId")));
        if (bool(in, "coDriver") && main != null && main != u) {
            main.coDriverUserId = u.userId;
            u.coDriverUserId = main.userId;
        }
        JsonObject o = ok();
        o.addProperty("token", u.token);
        o.addProperty("userId", u.userId);
        o.addProperty("startCycleTime", u.startCycleTime);
        o.add("carrier", GSON.toJsonTree(carriers.get(u.carrierDot)));
        o.addProperty("eldRegistrationId", "GDG1");
        o.addProperty("eldIdentifier", "GDGELD");
        o.addProperty("eldAuthenticationValue", Integer.toHexString((u.userId + u.token).hashCode()));
        o.addProperty("editLogsAllowed", u.editLogsAllowed);
        o.addProperty("sendLogsAllowed", u.sendLogsAllowed);
        o.addProperty("numberOfLogs", u.numberOfLogs);
        o.addProperty("eldCompliant", u.eldCompliant);
        o.add("account", u.account.deepCopy());
        o.addProperty("mobAppDateVersion", u.mobAppDateVersion);
        o.add("logSettings", u.settings.deepCopy());
        return o;
    }

    private JsonObject logout(JsonObject in) throws Fail {
        auth(in).token = "";
        return ok();
    }

    private JsonObject createAccount(JsonObject in) throws Fail {
        for (User u : users.values()) {
            if (str(u.account, "email").equalsIgnoreCase(String.valueOf(str(in, "email"))))
                throw new Fail(404, 1, "E-mail already in use");
            if (str(u.account, "driverId").equals(str(in, "driverId"))) throw new Fail(404, 2, "Driver id already in use");
            if (str(u.account, "licenseNumber").equalsIgnoreCase(String.valueOf(str(in, "licenseNumber")))
                    && str(u.account, "licenseState").equalsIgnoreCase(String.valueOf(str(in, "licenseState"))))
                throw new Fail(404, 3, "License number already in use");
        }
        int dot = num(in, "usDotNumber");
        if (!carriers.containsKey(dot)) throw new Fail(404, 7, "Company not found");
        JsonObject a = fill(ACCOUNT, in);
        a.addProperty("name", Objects.toString(str(in, "firstName"), ""));
        User u = newUser(dot, str(in, "password"), a, fill(SETTINGS, in), false);
        u.eldCompliant = bool(in, "eldCompliant");
        JsonObject o = ok();
        o.addProperty("token", u.token);
        o.addProperty("userId", u.userId);
        o.add("driverList", drivers(dot, false));
        return o;
    }

    private JsonObject findCarrier(JsonObject in) throws Fail {
        Carrier c = carriers.get(num(in, "usDotNumber"));
        if (c == null) throw new Fail(404, 1, "Carrier not found");
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(c).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
        o.remove("usDotNumber");
        return o;
    }

    private JsonObject resetPassword(JsonObject in) throws Fail {
        String email = String.valueOf(str(in, "email"));
        User u = null;
        for (User x : users.values()) if (str(x.account, "email").equalsIgnoreCase(email)) u = x;
        if (u == null) throw new Fail(404, 1, "E-mail not found");
        u.password = UUID.randomUUID().toString().substring(0, 8);
        outbox.add(new Mail(str(u.account, "email"), "Password reset", "Your new password is " + u.password, null, null));
        return ok();
    }

    private JsonObject changePassword(JsonObject in) throws Fail {
        User u = auth(in);
        if (!u.password.equals(str(in, "currentPassword"))) throw new Fail(404, 2, "Wrong current password");
        u.password = str(in, "newPassword");
        return ok();
    }

    private JsonObject editAccount(JsonObject in) throws Fail {
        User u = auth(in);
        copy(in, u.account, "name", "lastName", "mobilePhone", "licenseNumber", "licenseState");
        u.account.add("licenseCountry", in.has("licenseCountry") ? in.get("licenseCountry") : null);
        return ok();
    }

    private JsonObject driverSettings(JsonObject in) throws Fail {
        User u = auth(in);
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : u.account.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        for (Map.Entry<String, JsonElement> e : u.settings.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        o.remove("driverId");
        o.remove("email");
        o.remove("timeZone");
        o.addProperty("eldCompliant", u.eldCompliant);
        o.addProperty("editLogsAllowed", u.editLogsAllowed);
        o.addProperty("sendLogsAllowed", u.sendLogsAllowed);
        o.addProperty("numberOfLogs", u.numberOfLogs);
        return o;
    }

    private static final String[] LOG_SETTING_KEYS = {"logIncrement", "cycleRule", "cargoType", "restart",
            "typeHOSAlert", "restBreak", "shortHaulExceptionEnabled", "schoolExceptionEnabled",
            "waitingTimeExceptionEnabled", "adverseDrivingExceptionEnabled"};

    /** Updates the user's settings, and the given log's own copy, or today's log's when idLog is 0 (the current settings). */
    private JsonObject editLogsSettings(JsonObject in) throws Fail {
        User u = auth(in);
        if (lng(in, "idLog") != 0) copy(in, ownLog(u, lng(in, "idLog")).f, LOG_SETTING_KEYS);
        else copy(in, logFor(u, System.currentTimeMillis()).f, LOG_SETTING_KEYS);
        copy(in, u.settings, LOG_SETTING_KEYS);
        return ok();
    }

    private JsonObject setLogFlag(JsonObject in, String key) throws Fail {
        User u = auth(in);
        ownLog(u, lng(in, "idLog")).f.addProperty(key, bool(in, key));
        return ok();
    }

    private JsonObject setDrivingConditions(JsonObject in) throws Fail {
        User u = auth(in);
        u.drivingCategory = num(in, "drivingCategory");
        u.drivingNote = str(in, "note");
        return ok();
    }

    private JsonObject setPush(JsonObject in) throws Fail {
        User u = auth(in);
        u.push = new JsonObject();
        copy(in, u.push, "breakViolation", "drivingViolation", "shiftViolation", "cycleViolation");
        return ok();
    }

    private JsonObject updateRegId(JsonObject in) throws Fail {
        User u = auth(in);
        u.registrationId = str(in, "registrationId");
        u.deviceType = num(in, "deviceType");
        return ok();
    }

    /** The co-driver becomes the driver: the vehicles the caller holds pass to the co-driver. */
    private JsonObject switchDrivers(JsonObject in) throws Fail {
        User u = auth(in);
        User co = users.get(String.valueOf(str(in, "coDriveruserId")));
        if (co == null || co == u) throw new Fail(404, 2, "Co-driver user id not found");
        u.coDriverUserId = co.userId;
        co.coDriverUserId = u.userId;
        for (Vehicle v : vehicles.values()) if (u.userId.equals(v.heldBy)) v.heldBy = co.userId;
        return ok();
    }

    // ---------------------------------------------------------------- vehicles

    private JsonObject vehicleList(JsonObject in) throws Fail {
        User u = auth(in);
        JsonArray a = new JsonArray();
        for (Vehicle v : vehicles.values()) if (v.carrierDot == u.carrierDot) a.add(vehicleJson(v, u));
        JsonObject o = ok();
        o.add("vehicles", a);
        return o;
    }

    private Vehicle carrierVehicle(User u, long id, int code) throws Fail {
        Vehicle v = vehicles.get(id);
        if (v == null || v.carrierDot != u.carrierDot) throw new Fail(404, code, "Vehicle not found");
        return v;
    }

    /** Held by another driver: HTTP 200 with success=false, error=1. */
    private JsonObject selectVehicle(JsonObject in) throws Fail {
        User u = auth(in);
        Vehicle v = carrierVehicle(u, lng(in, "idVehicle"), 4);
        JsonObject o = ok();
        o.addProperty("sequenceNumber", lastSequence(v));
        o.addProperty("eldMacAddress", v.eldMacAddress);
        o.addProperty("eldType", v.eldType);
        o.addProperty("vin", v.vin);
        o.addProperty("allowMalfunctions", v.allowMalfunctions);
        o.addProperty("mileageSource", v.mileageSource);
        JsonArray open = new JsonArray();
        for (JsonObject e : unidentified) {
            if (lng(e, "idVehicle") != v.idVehicle || acceptedBy.containsKey(lng(e, "idEvent"))) continue;
            JsonObject sent = fill(EVENT, e);
            sent.addProperty("rejected", rejectedBy.getOrDefault(lng(e, "idEvent"), Set.of()).contains(u.userId));
            open.add(sent);
        }
        o.add("unAssignEvents", open);
        o.add("userList", drivers(u.carrierDot, true));
        if (v.heldBy != null && !v.heldBy.equals(u.userId)) {
            o.addProperty("success", false);
            o.addProperty("error", 1);
            o.addProperty("errorMsg", "Vehicle is used by " + users.get(v.heldBy).fullName());
            return o;
        }
        for (Vehicle other : vehicles.values()) if (u.userId.equals(other.heldBy)) other.heldBy = null;
        v.heldBy = u.userId;
        v.baseOdometer = v.odometer;
        v.baseEngHours = v.engHours;
        return o;
    }

    /** Frees the vehicle and stores a logout-of-vehicle event (type 52) in today's log. */
    private JsonObject releaseVehicle(JsonObject in) throws Fail {
        User u = auth(in);
        Vehicle v = vehicles.get(lng(in, "idVehicle"));
        if (v == null || !u.userId.equals(v.heldBy)) throw new Fail(404, 2, "Vehicle is not held by this driver");
        v.heldBy = null;
        JsonObject e = EVENT.deepCopy();
        long now = System.currentTimeMillis();
        e.addProperty("eventType", 52);
        e.addProperty("idVehicle", v.idVehicle);
        e.addProperty("startTime", now);
        e.addProperty("endTime", now);
        e.addProperty("odometer", v.odometer);
        e.addProperty("engHours", v.engHours);
        e.addProperty("createdBy", u.userId);
        putEvent(u, e, null);
        JsonObject o = ok();
        o.addProperty("idEvent", (int) lng(e, "idEvent"));
        return o;
    }

    private JsonObject currentData(JsonObject in) throws Fail {
        User u = auth(in);
        Vehicle v = carrierVehicle(u, lng(in, "vehicleId"), 2);
        JsonObject o = ok();
        o.addProperty("latitude", v.latitude);
        o.addProperty("longitude", v.longitude);
        o.addProperty("txtLocation", v.txtLocation);
        o.addProperty("engHours", v.engHours);
        o.addProperty("elapsedEngineHours", v.engHours - v.baseEngHours);
        o.addProperty("odometer", v.odometer);
        o.addProperty("accumulatedVehicleMiles", v.odometer - v.baseOdometer);
        o.addProperty("distanceSinceLastCoord", v.odometer - v.lastCoordOdometer);
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    // ---------------------------------------------------------------- logs and events

    /** One log per day, newest first, for the last numberOfLogs days. */
    private JsonObject getLogs(JsonObject in) throws Fail {
        User u = auth(in);
        ZoneId z = zone(u);
        LocalDate today = LocalDate.now(z);
        JsonArray a = new JsonArray();
        for (int i = 0; i < u.numberOfLogs; i++) {
            a.add(logJson(logFor(u, today.minusDays(i).atStartOfDay(z).toInstant().toEpochMilli())));
        }
        JsonObject o = ok();
        o.add("logs", a);
        o.addProperty("appCurrentVersion", num(in, "appVersion"));
        o.addProperty("mobAppDateVersion", u.mobAppDateVersion);
        o.addProperty("currentDrivingCategory", u.drivingCategory);
        o.addProperty("signatureName", u.signatureName);
        o.addProperty("signature", u.signature);
        o.add("driverList", drivers(u.carrierDot, false));
        o.add("userList", drivers(u.carrierDot, true));
        o.add("fuelCosts", fuelList(u));
        o.add("logSettings", u.settings.deepCopy());
        return o;
    }

    /**
     * Adds (idEvent 0 or unknown) or replaces events; answers with all events of the logs touched.
     * An event the app sends again (an unknown idEvent; see sentBefore) is the one held: it is updated,
     * not added.
     */
    private JsonObject changeEvents(JsonObject in) throws Fail {
        User u = auth(in);
        Set<Log> touched = new LinkedHashSet<>();
        for (JsonObject e : list(in, "events")) {
            JsonObject old = findEvent(u, lng(e, "idEvent"));
            if (old == null && num(e, "sequenceNumber") != 0) old = sentBefore(u, e);
            if (old != null) e.addProperty("idEvent", lng(old, "idEvent"));
            if (old != null) touched.add(logs.get(lng(old, "idLog")));
            JsonObject stored = fill(EVENT, e);
            touched.add(putEvent(u, stored, null));
            // A new active record that refers to an active one replaces it: the old one becomes inactive-changed (2).
            JsonObject ref = old == null && num(e, "statusCode") == 1 ? findEvent(u, lng(e, "referenceId")) : null;
            if (ref != null && num(ref, "statusCode") == 1) ref.addProperty("statusCode", 2);
            if (isStatus(stored) && lng(stored, "endTime") == 0) closeOpenStatus(u, stored);
        }
        JsonObject o = ok();
        o.addProperty("forceInactive", false);
        o.add("events", eventsOf(touched));
        return o;
    }

    private JsonObject annotate(JsonObject in) throws Fail {
        User u = auth(in);
        for (JsonObject a : list(in, "eventList")) {
            JsonObject e = findEvent(u, lng(a, "idEvent"));
            if (e != null) e.addProperty("note", str(a, "note"));
        }
        return ok();
    }

    private JsonObject setInactive(JsonObject in) throws Fail {
        User u = auth(in);
        JsonElement ids = in.get("events");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject e = findEvent(u, id.getAsLong());
                if (e != null) e.addProperty("statusCode", 2);
            }
        }
        return ok();
    }

    /** Stores the signature on the log and the certification event the body describes. */
    private JsonObject signLog(JsonObject in) throws Fail {
        User u = auth(in);
        Log l = ownLog(u, lng(in, "idLog"));
        l.f.addProperty("signature", str(in, "signature"));
        u.signature = str(in, "signature");
        u.signatureName = str(in, "signatureName");
        JsonObject e = fill(EVENT, in);
        e.addProperty("userId", u.userId);
        putEvent(u, e, l);
        JsonObject o = ok();
        o.addProperty("signature", u.signature);
        o.addProperty("idEvent", lng(e, "idEvent"));
        return o;
    }

    /**
     * Pending edits are the log's events waiting for approval (waitingCoDriverApproval or status 3).
     * Approve: they become active and the active events they refer to (referenceId) inactive.
     * Reject: they become status 4, rejected.
     */
    private JsonObject approveEditedLog(JsonObject in) throws Fail {
        User u = auth(in);
        Log l = ownLog(u, lng(in, "idLog"));
        boolean approve = bool(in, "approve");
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject e : l.events) if (bool(e, "waitingCoDriverApproval") || num(e, "statusCode") == 3) pending.add(e);
        for (JsonObject p : pending) {
            p.addProperty("waitingCoDriverApproval", false);
            p.addProperty("statusCode", approve ? 1 : 4);
            p.addProperty("rejected", !approve);
            if (!approve || lng(p, "referenceId") == 0) continue;
            for (JsonObject e : l.events) {
                if (!pending.contains(e) && (lng(e, "referenceId") == lng(p, "referenceId") || lng(e, "idEvent") == lng(p, "referenceId"))
                        && num(e, "statusCode") == 1)
                    e.addProperty("statusCode", 2);
            }
        }
        JsonObject o = ok();
        o.add("events", eventsOf(l));
        return o;
    }

    private JsonObject editForm(JsonObject in) throws Fail {
        User u = auth(in);
        Log l = ownLog(u, lng(in, "idLog"));
        copy(in, l.f, "trailers", "shippingDocuments", "carrierName", "coDriverNote");
        l.f.add("coDriverId", in.has("coDriverId") ? in.get("coDriverId") : null);
        User co = str(in, "coDriverId") == null ? null : user(str(in, "coDriverId"));
        l.f.addProperty("coDriverUserId", co == null ? null : co.userId);
        return ok();
    }

    /** Unknown or already taken events are refused; accepted ones go into the driver's logs with new ids; rejected ones are sent to that driver as rejected from then on. */
    private JsonObject acceptUnassigned(JsonObject in) throws Fail {
        User u = auth(in);
        List<JsonObject> asked = list(in, "unAssignEvents");
        Map<JsonObject, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject a : asked) {
            for (JsonObject e : unidentified) if (lng(e, "idEvent") == lng(a, "idEvent")) found.put(a, e);
            if (!found.containsKey(a)) throw new Fail(404, 2, "Unidentified event not found");
        }
        JsonArray accepted = new JsonArray(), refused = new JsonArray(), inactive = new JsonArray();
        for (JsonObject a : asked) {
            JsonObject e = found.get(a);
            long oldId = lng(e, "idEvent");
            if (!bool(a, "accept")) {
                rejectedBy.computeIfAbsent(oldId, k -> new LinkedHashSet<>()).add(u.userId);
                continue;
            }
            if (acceptedBy.containsKey(oldId)) {
                JsonObject r = new JsonObject();
                r.addProperty("idEvent", oldId);
                r.addProperty("driverName", acceptedBy.get(oldId));
                refused.add(r);
                continue;
            }
            JsonObject mine = e.deepCopy();
            mine.addProperty("idEvent", 0);
            mine.addProperty("userId", u.userId);
            mine.addProperty("fromUnidentifiedAccount", true);
            if (str(mine, "note") == null) mine.addProperty("note", str(in, "comment"));
            putEvent(u, mine, null);
            acceptedBy.put(oldId, u.fullName());
            JsonObject pair = new JsonObject();
            pair.addProperty("oldEventId", oldId);
            pair.addProperty("newEventId", lng(mine, "idEvent"));
            accepted.add(pair);
            inactive.add(oldId);
        }
        JsonObject o = ok();
        o.add("acceptedEvents", accepted);
        o.add("unAcceptedEvents", refused);
        o.add("inactiveEventIds", inactive);
        o.add("events", new JsonArray()); // events the server adds besides the accepted ones: none here
        return o;
    }

    /** The driving event goes inactive in the driver's log and is added, with a new id, to the co-driver's. */
    private JsonObject reassignDriving(JsonObject in) throws Fail {
        User u = auth(in);
        JsonObject e = findEvent(u, lng(in, "idDrivingEvent"));
        if (e == null) throw new Fail(404, 2, "Driving event not found");
        User co = users.get(String.valueOf(str(in, "coDriverUserId")));
        if (co == null || co == u) throw new Fail(404, 3, "Co-driver not found");
        Set<Log> touched = new LinkedHashSet<>();
        Log mine = logs.get(lng(e, "idLog"));
        touched.add(mine);
        JsonObject moved = e.deepCopy();
        e.addProperty("statusCode", 2);
        if (bool(in, "reCertifyDriversLog")) mine.f.addProperty("signature", "");
        moved.addProperty("idEvent", 0);
        moved.addProperty("userId", co.userId);
        moved.addProperty("eventType", num(in, "eventType"));
        moved.addProperty("referenceId", lng(e, "idEvent"));
        moved.addProperty("note", str(in, "note"));
        if (bool(in, "changedLocation")) moved.addProperty("textLoc", str(in, "location"));
        touched.add(putEvent(co, moved, null));
        JsonObject o = ok();
        o.add("events", eventsOf(touched));
        return o;
    }

    private JsonObject lastDutyStatus(JsonObject in, boolean driverLastStatus) throws Fail {
        User u = auth(in);
        JsonObject e = lastDuty(u, Long.MAX_VALUE);
        JsonObject o = ok();
        if (driverLastStatus) {
            o.addProperty("idEventType", e == null ? null : num(e, "eventType"));
            o.addProperty("timestamp", e == null ? null : lng(e, "startTime"));
        } else {
            o.addProperty("eventType", e == null ? 0 : num(e, "eventType"));
            o.addProperty("idEvent", e == null ? 0 : lng(e, "idEvent"));
        }
        return o;
    }

    // ---------------------------------------------------------------- DVIRs and fuel costs

    private JsonObject findDvir(User u, long dvirId) throws Fail {
        for (Log l : logs.values()) {
            if (!l.userId.equals(u.userId)) continue;
            for (JsonObject d : l.dvirs) if (lng(d, "dvirId") == dvirId) return d;
        }
        throw new Fail(404, 2, "DVIR not found");
    }

    private Log logOfDvir(JsonObject d) {
        for (Log l : logs.values()) if (l.dvirs.contains(d)) return l;
        return null;
    }

    private JsonObject dvirAnswer(JsonObject d) {
        JsonObject o = ok();
        o.addProperty("dvirId", lng(d, "dvirId"));
        o.addProperty("signatureDriver", str(d, "signatureDriver"));
        o.addProperty("signatureMechanic", str(d, "signatureMechanic"));
        return o;
    }

    private JsonObject addDvir(JsonObject in) throws Fail {
        User u = auth(in);
        Log l = ownLog(u, lng(in, "idLog"));
        Vehicle v = carrierVehicle(u, lng(in, "idVehicle"), 3);
        JsonObject d = fill(DVIR, in);
        d.addProperty("dvirId", ++nextId);
        d.addProperty("plateNumber", v.plateNumber);
        l.dvirs.add(d);
        return dvirAnswer(d);
    }

    private JsonObject editDvir(JsonObject in) throws Fail {
        User u = auth(in);
        JsonObject d = findDvir(u, lng(in, "dvirId"));
        Vehicle v = carrierVehicle(u, lng(in, "idVehicle"), 3);
        List<JsonObject> list = logOfDvir(d).dvirs;
        JsonObject n = fill(DVIR, in);
        n.addProperty("plateNumber", v.plateNumber);
        list.set(list.indexOf(d), n);
        return dvirAnswer(n);
    }

    private JsonObject deleteDvir(JsonObject in) throws Fail {
        User u = auth(in);
        JsonObject d = findDvir(u, lng(in, "dvirId"));
        logOfDvir(d).dvirs.remove(d);
        return ok();
    }

    private JsonObject fuel(User u, long id) throws Fail {
        for (JsonObject f : u.fuelCosts) if (lng(f, "idFuelCost") == id) return f;
        throw new Fail(404, 2, "Fuel cost not found");
    }

    private JsonObject addFuel(JsonObject in) throws Fail {
        User u = auth(in);
        carrierVehicle(u, lng(in, "vehicleId"), 2);
        JsonObject f = fill(FUEL, in);
        f.addProperty("idFuelCost", ++nextId);
        u.fuelCosts.add(f);
        JsonObject o = ok();
        o.addProperty("idFuelCost", lng(f, "idFuelCost"));
        return o;
    }

    private JsonObject editFuel(JsonObject in) throws Fail {
        User u = auth(in);
        JsonObject f = fuel(u, lng(in, "idFuelCost"));
        carrierVehicle(u, lng(in, "vehicleId"), 3);
        u.fuelCosts.set(u.fuelCosts.indexOf(f), fill(FUEL, in));
        return ok();
    }

    private JsonObject deleteFuel(JsonObject in) throws Fail {
        User u = auth(in);
        u.fuelCosts.remove(fuel(u, lng(in, "idFuelCost")));
        return ok();
    }

    /** Newest dateTime first; skip records passed over, then at most take (take <= 0: all the rest). */
    private JsonObject fuelCosts(JsonObject in) throws Fail {
        User u = auth(in);
        JsonArray all = fuelList(u), page = new JsonArray();
        int skip = Math.max(0, num(in, "skip")), take = num(in, "take");
        for (int i = skip; i < all.size() && (take <= 0 || page.size() < take); i++) page.add(all.get(i));
        JsonObject o = ok();
        o.add("fuelCosts", page);
        return o;
    }

    // ---------------------------------------------------------------- sending logs

    /** Minimal check of an ELD output file: not empty, with the header segment and the end-of-file line. */
    private static JsonArray validate(String content) {
        JsonArray errors = new JsonArray();
        if (content == null || content.isBlank()) addError(errors, "The output file is empty");
        else {
            if (!content.contains("ELD File Header Segment:")) addError(errors, "Missing ELD File Header Segment");
            if (!content.contains("End of File:")) addError(errors, "Missing End of File line");
        }
        return errors;
    }

    private static void addError(JsonArray errors, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("errorType", 2);
        e.addProperty("message", message);
        errors.add(e);
    }

    private JsonObject sendByEmail(JsonObject in) throws Fail {
        User u = auth(in);
        if (!carriers.containsKey(num(in, "carrierDotNumber"))) throw new Fail(404, 3, "DOT number not found");
        if (bool(in, "sendEldOutputFile") && validate(str(in, "fileContent")).size() > 0)
            throw new Fail(404, 2, "The output file has validation errors");
        outbox.add(new Mail(str(in, "to"), str(in, "subject"), str(in, "body"), str(in, "fileName"), str(in, "fileContent")));
        return ok();
    }

    /** Both ApiService web-service calls: validates the file and records the submission in the outbox. */
    private JsonObject sendByWebServices(JsonObject in) throws Fail {
        auth(in);
        JsonArray errors = validate(str(in, "outputFileContent"));
        String id = UUID.randomUUID().toString();
        outbox.add(new Mail("FMCSA web service" + (bool(in, "test") ? " (test)" : ""), str(in, "outputFileComment"),
                "submissionId " + id, str(in, "outputFileName"), str(in, "outputFileContent")));
        JsonObject o = ok();
        o.addProperty("status", errors.size() == 0 ? 0 : 1);
        o.addProperty("errorCount", errors.size());
        o.add("errors", errors);
        o.addProperty("broadcast", errors.size() == 0 ? "File accepted" : "File has errors");
        o.addProperty("submissionId", id);
        return o;
    }

    /** Messages that have not ended yet (current and announced ones). */
    private JsonObject maintenanceMessages(JsonObject in) throws Fail {
        auth(in);
        long now = System.currentTimeMillis();
        JsonArray a = new JsonArray();
        for (JsonObject m : maintenance) if (lng(m, "endTime") > now) a.add(m.deepCopy());
        JsonObject o = ok();
        o.add("maintenanceMsg", a);
        return o;
    }

    // ---------------------------------------------------------------- start command

    /** java -cp gson.jar:<classes> stubs.EldStubServer [port]; seeds a demo carrier, driver and vehicles. */
    /** The start command's data: a carrier, a driver and a co-driver account, three trucks with telemetry. */
    public synchronized User seedDemo() {
        addCarrier(1234567, "Demo Trucking LLC", "100 Main St", "Dallas", "Texas", "75201");
        User d = addUser(1234567, "driver@example.com", "driver123", "DRV001", "Dana", "Driver", true);
        addUser(1234567, "codriver@example.com", "codriver123", "DRV002", "Chris", "Codriver", true);
        String[][] trucks = {{"TX-1001", "1FUJGLDR0CLBP8834", "101"}, {"TX-1002", "1FUJGLDR2CLBP8835", "102"},
                {"TX-1003", "1FUJGLDR4CLBP8836", "103"}};
        for (String[] t : trucks) {
            Vehicle v = addVehicle(1234567, t[0], t[1], t[2]);
            setTelemetry(v.idVehicle, "32.7767", "-96.7970", "Dallas, TX", 120000, 5400f);
        }
        return d;
    }

    public static void main(String[] args) throws IOException {
        EldStubServer s = new EldStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        User d = s.seedDemo();
        s.start();
        System.out.println("ELD stand-in server on " + s.baseUrl());
        System.out.println("Log in as " + str(d.account, "email") + " / " + d.password
                + " (co-driver: codriver@example.com / codriver123), carrier DOT 1234567");
    }
}
