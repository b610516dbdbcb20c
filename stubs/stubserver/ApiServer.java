// Stand-in for the company's API server, written from the app's side (notes/server-contract.md): state in memory, seeded from seed.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.error.ErrorType;

/**
 * Endpoints at /api/1/&lt;name&gt;, the ad list at /ad/list, ad images at /ad/image?key=, manual files at
 * /fileDownload?key=. Every /api answer is {"status":"SUCCESS","modelJson":"..."}; errors are HTTP 400
 * with status "ERROR" and an ApiErrorModel in modelJson.
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 18080;

    public static class Seed {
        public String defaultCompanyCode;
        public List<Company> companies = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public List<Ad> ads = new ArrayList<>();
    }

    public static class Company extends CompanySummaryModel {
        public String anpiMessage;
        public String allMembersGroup;
        public List<Group> groups = new ArrayList<>();
        public List<Manual> manuals = new ArrayList<>();
    }

    public static class Group {
        public String name;
        public List<String> members = new ArrayList<>();
    }

    public static class Manual {
        public String key;
        public String name;
        public String file;
    }

    public static class Ad {
        public String key;
        public String image;
        public String link;
        public List<String> shikuchousonIds = new ArrayList<>();
    }

    public static class User {
        public String userId;
        /** Plain in seed.json, kept as a SHA-256 hex digest once loaded. */
        public String password;
        public String email;
        public String name;
        public String sex = "";
        public String yearOfBirth = "";
        public String isConnect = "0";
        public String todofuken = "";
        public String address = "";
        public String tel = "";
        public String companyCode;
        public String memberPosition;
        public String roles;
        public boolean isSafetyConfirmation;
        public boolean isAnswerAuth;
        public long created;
        public String gcmRegisterId;
        public String platformType;
    }

    static class Incident {
        String uniqueId;
        String status = "UNSOLVED";
        boolean training;
        String companyCode;
        String groupName;
        String senderId;
        List<String> targets;
        List<Map<String, Object>> mails = new ArrayList<>();
        Map<String, Answer> answers = new HashMap<>();
        Map<String, Object> address;
        long created;
        long modified;
    }

    static class Answer {
        String selfState;
        String familyState;
        String gotoOffice;
        String homeState;
        String message;
        String anpiType;
        JsonNode loc;
        long answered;
        Long gpsDate;
    }

    /** A push the server sends through FCM: the device token it goes to and its data map. */
    public static class Push {
        public final String token;
        public final Map<String, String> data;

        Push(String token, Map<String, String> data) {
            this.token = token;
            this.data = data;
        }
    }

    static class ApiError extends RuntimeException {
        final String errorType;
        final String message;

        ApiError(String errorType, Object... args) {
            this.errorType = errorType;
            this.message = String.format(ErrorType.valueOf(errorType).messageText(), args);
        }
    }

    final ObjectMapper mapper = new ObjectMapper();
    final HttpServer server;
    final String defaultCompanyCode;
    public final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Ad> ads;
    /** userId to its one live token. */
    final Map<String, String> tokens = new HashMap<>();
    final List<Incident> incidents = new ArrayList<>();
    /** Pushes sent, oldest first; FCM's delivery to the devices is not part of this server. */
    public final List<Push> pushes = new ArrayList<>();
    long lastNow;

    public ApiServer(int port) throws IOException {
        Seed seed = mapper.readValue(readData("seed.json"), Seed.class);
        defaultCompanyCode = seed.defaultCompanyCode;
        for (Company company : seed.companies) {
            companies.put(company.companyCode, company);
        }
        for (User user : seed.users) {
            user.password = hash(user.password);
            users.put(user.userId, user);
        }
        ads = seed.ads;

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A stored user, as the company's console edits it (name, flags, roles). */
    public User user(String userId) {
        return users.get(userId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("API server at http://127.0.0.1:" + port + "/api/");
    }

    /** Reads stubs/stubserver/NAME from the working directory, else from the classpath. */
    static byte[] readData(String name) throws IOException {
        Path path = Paths.get("stubs", "stubserver", name);
        if (Files.exists(path)) {
            return Files.readAllBytes(path);
        }
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("not found: " + name);
            }
            return in.readAllBytes();
        }
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each call is later than the one before, so created and modified times never tie. */
    long now() {
        lastNow = Math.max(System.currentTimeMillis(), lastNow + 1);
        return lastNow;
    }

    /** A JSON object of these keys and values, in order; a value may be null. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The raw query, neither URL-decoded nor '+'-decoded. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (!pair.isEmpty()) {
                    params.put(pair, "");
                }
            }
        }
        return params;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/ad/list")) {
                send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(adList(ex)));
            } else if (path.equals("/ad/image")) {
                sendFile(ex, findAdImage(query(ex).get("key")));
            } else if (path.equals("/fileDownload")) {
                sendFile(ex, findManualFile(query(ex).get("key")));
            } else if (path.startsWith("/api/1/")) {
                Object model = api(path.substring("/api/1/".length()), ex);
                if (model == null) {
                    sendEnvelope(ex, 404, "ERROR", error(new ApiError("UNKNOWN")));
                } else {
                    sendEnvelope(ex, 200, "SUCCESS", model);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            sendEnvelope(ex, 400, "ERROR", error(e));
        } catch (Exception e) {
            e.printStackTrace();
            sendEnvelope(ex, 400, "ERROR", error(new ApiError("UNKNOWN")));
        }
    }

    static Map<String, Object> error(ApiError e) {
        return obj("errorType", e.errorType, "message", e.message, "norestore", true);
    }

    void sendEnvelope(HttpExchange ex, int code, String status, Object model) throws IOException {
        Map<String, Object> payload = obj("status", status, "modelJson", mapper.writeValueAsString(model));
        send(ex, code, "application/json; charset=UTF-8", mapper.writeValueAsBytes(payload));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static void sendFile(HttpExchange ex, String file) throws IOException {
        if (file == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        if (file.endsWith(".png")) {
            type = "image/png";
        } else if (file.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (file.endsWith(".txt")) {
            type = "text/plain; charset=UTF-8";
        }
        send(ex, 200, type, readData(file));
    }

    /** The model of /api/1/NAME, or null for an unknown name. */
    Object api(String name, HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        JsonNode body = body(ex);
        switch (name) {
            case "login":
                return login(body);
            case "checkuser":
                return obj("id", query.get("id"), "exist", users.containsKey(query.get("id")));
            case "makeuser":
                return makeUser(body);
            case "updateuser":
                return updateUser(auth(ex), body);
            case "connectinfo":
                return connectInfo(auth(ex));
            case "refreshgcmtoken":
                auth(ex).gcmRegisterId = text(body, "gcmRegisterId");
                return obj();
            case "logout":
                logout(ex);
                return obj();
            case "anpimessage":
                return anpiMessage(auth(ex), query.get("company_code"));
            case "sendanpicheck":
                return sendAnpiCheck(auth(ex), body);
            case "histories":
                return histories(auth(ex), query.get("date"));
            case "missionreply":
                return missionReply(auth(ex), body);
            case "anpireply":
                return anpiReply(auth(ex), body);
            case "addmessage":
                return addMessage(auth(ex), body);
            case "detailgroup":
                return detailGroup(auth(ex), query.get("company_code"));
            case "manuals":
                return manuals(auth(ex), query.get("company_code"));
            default:
                return null;
        }
    }

    /** The request body as JSON (an empty object for none); any text beyond U+FFFF is an emoji. */
    JsonNode body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isEmpty()) {
            return mapper.createObjectNode();
        }
        if (text.codePoints().anyMatch(c -> c > 0xFFFF)) {
            throw new ApiError("EMOJI_RECEIVED");
        }
        try {
            return mapper.readTree(text);
        } catch (IOException e) {
            throw new ApiError("PARAMETER_INVALID");
        }
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static String textOrEmpty(JsonNode node, String field) {
        String value = text(node, field);
        return value == null ? "" : value;
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    User auth(HttpExchange ex) {
        String userId = ex.getRequestHeaders().getFirst("userid");
        String token = ex.getRequestHeaders().getFirst("access_token");
        if (userId == null || isEmpty(token) || !token.equals(tokens.get(userId))) {
            throw new ApiError("UNAUTHORIZED");
        }
        return users.get(userId);
    }

    Company companyOf(User user, String companyCode) {
        if (!user.companyCode.equals(companyCode)) {
            throw new ApiError("GROUP_NO_PERMISSION", companyCode);
        }
        return companies.get(companyCode);
    }

    Map<String, Object> userDetail(User user) {
        return obj("userId", user.userId,
                "name", user.name,
                "memberPosition", user.memberPosition,
                "isConnect", "1".equals(user.isConnect),
                "isSafetyConfirmation", user.isSafetyConfirmation,
                "isAnswerAuth", user.isAnswerAuth,
                "roles", user.roles,
                "created", user.created);
    }

    Map<String, Object> login(JsonNode body) {
        User user = users.get(text(body, "id"));
        if (user == null) {
            throw new ApiError("UNKNOWN_USER");
        }
        if (!user.password.equals(hash(textOrEmpty(body, "password")))) {
            throw new ApiError("PASSWORD_UNMATCH");
        }
        user.gcmRegisterId = text(body, "gcmRegisterId");
        user.platformType = text(body, "platformType");
        String token = UUID.randomUUID().toString();
        tokens.put(user.userId, token);

        Company company = companies.get(user.companyCode);
        Map<String, Object> summary = obj("companyCode", company.companyCode,
                "companyName", company.companyName,
                "parentCompanyCode", company.parentCompanyCode,
                "parentCompanyName", company.parentCompanyName,
                "shikuchousonId", company.shikuchousonId,
                "shikuchousonName", company.shikuchousonName,
                "isAnswerCommon", company.isAnswerCommon,
                "isAdHidden", company.isAdHidden);
        return obj("token", token,
                "email", isEmpty(user.email) ? user.userId : user.email,
                "user", userDetail(user),
                "companys", List.of(summary));
    }

    Map<String, Object> makeUser(JsonNode body) {
        String id = text(body, "id");
        String password = text(body, "password");
        String name = text(body, "name");
        if (isEmpty(id) || isEmpty(password) || isEmpty(name)) {
            throw new ApiError("PARAMETER_INVALID");
        }
        if (users.containsKey(id)) {
            throw new ApiError("EXIST_USERID");
        }
        User user = new User();
        user.userId = id;
        user.password = hash(password);
        user.name = name;
        user.email = text(body, "email");
        user.sex = textOrEmpty(body, "sex");
        user.yearOfBirth = textOrEmpty(body, "yearOfBirth");
        user.isConnect = isEmpty(text(body, "isConnect")) ? "0" : text(body, "isConnect");
        user.todofuken = textOrEmpty(body, "todofuken");
        user.address = textOrEmpty(body, "address");
        user.tel = textOrEmpty(body, "tel");
        user.companyCode = defaultCompanyCode;
        user.created = now();
        users.put(id, user);

        Company company = companies.get(defaultCompanyCode);
        for (Group group : company.groups) {
            if (group.name.equals(company.allMembersGroup)) {
                group.members.add(id);
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(id, token);
        return obj("isSuccess", true, "token", token);
    }

    /** null leaves a field unchanged, "" clears it. */
    Map<String, Object> updateUser(User user, JsonNode body) {
        if (text(body, "name") != null) user.name = text(body, "name");
        if (text(body, "password") != null) user.password = hash(text(body, "password"));
        if (text(body, "email") != null) user.email = text(body, "email");
        if (text(body, "isConnect") != null) user.isConnect = text(body, "isConnect");
        if (text(body, "todofuken") != null) user.todofuken = text(body, "todofuken");
        if (text(body, "address") != null) user.address = text(body, "address");
        if (text(body, "yearOfBirth") != null) user.yearOfBirth = text(body, "yearOfBirth");
        if (text(body, "sex") != null) user.sex = text(body, "sex");
        if (text(body, "tel") != null) user.tel = text(body, "tel");
        return obj("isSuccess", true, "token", tokens.get(user.userId));
    }

    Map<String, Object> connectInfo(User user) {
        return obj("address", user.address,
                "isConnect", user.isConnect,
                "sex", user.sex,
                "tel", user.tel,
                "todofuken", user.todofuken,
                "yearOfBirth", user.yearOfBirth);
    }

    /** Ends the token in the headers if it is the live one; a dead token is no error. */
    void logout(HttpExchange ex) {
        String userId = ex.getRequestHeaders().getFirst("userid");
        String token = ex.getRequestHeaders().getFirst("access_token");
        if (userId != null && token != null && token.equals(tokens.get(userId))) {
            tokens.remove(userId);
        }
    }

    Map<String, Object> anpiMessage(User user, String companyCode) {
        Company company = companyOf(user, companyCode);
        List<String> groupNames = new ArrayList<>();
        List<String> pendingGroupNames = new ArrayList<>();
        for (Group group : company.groups) {
            groupNames.add(group.name);
            for (Incident incident : incidents) {
                if (incident.companyCode.equals(company.companyCode) && incident.groupName.equals(group.name)
                        && incident.status.equals("UNSOLVED") && !pendingGroupNames.contains(group.name)) {
                    pendingGroupNames.add(group.name);
                }
            }
        }
        return obj("isSafetyConfirmation", user.isSafetyConfirmation,
                "isAnswerAuth", user.isAnswerAuth,
                "message", company.anpiMessage,
                "groupNames", groupNames,
                "pendingGroupNames", pendingGroupNames);
    }

    JsonNode sendAnpiCheck(User user, JsonNode body) throws IOException {
        String groupName = text(body, "group_name");
        if (!user.isSafetyConfirmation) {
            throw new ApiError("GROUP_NO_PERMISSION", groupName);
        }
        Company company = companyOf(user, text(body, "company_code"));
        Group group = null;
        for (Group g : company.groups) {
            if (g.name.equals(groupName)) {
                group = g;
            }
        }
        if (group == null) {
            throw new ApiError("GROUP_NOT_FOUND");
        }
        Incident incident = new Incident();
        incident.uniqueId = UUID.randomUUID().toString();
        incident.training = "1".equals(text(body, "training"));
        incident.companyCode = company.companyCode;
        incident.groupName = group.name;
        incident.senderId = user.userId;
        incident.targets = new ArrayList<>(group.members);
        incident.created = incident.modified = now();
        if (company.shikuchousonId != null) {
            incident.address = obj("id", company.shikuchousonId, "name", company.shikuchousonName);
        }
        String title = (incident.training ? "【訓練】" : "") + "【安否確認】" + group.name;
        incident.mails.add(obj("title", title, "message", textOrEmpty(body, "message"), "date", incident.created));
        incidents.add(incident);
        pushIncident(incident);
        return body;
    }

    /** An INCIDENT push (an IncidentPushModel) to every target with a push token. */
    void pushIncident(Incident incident) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("GCMKEY_PUSHTYPE", "INCIDENT");
        data.put("GCMKEY_MODEL", mapper.writeValueAsString(obj("incident", incidentModel(incident), "resp", null)));
        for (String userId : incident.targets) {
            String token = users.get(userId).gcmRegisterId;
            if (!isEmpty(token)) {
                pushes.add(new Push(token, data));
            }
        }
    }

    /** The company's console ends an incident: answering closes, and the ad banner may show. */
    public void finishIncident(String uniqueId) {
        Incident incident = findIncident(uniqueId);
        incident.status = "FINISHED";
        incident.modified = now();
    }

    boolean isVisible(Incident incident, User user) {
        return incident.targets.contains(user.userId) || incident.senderId.equals(user.userId);
    }

    static String percent(Incident incident) {
        if (incident.targets.isEmpty()) {
            return "0%";
        }
        return (incident.answers.size() * 100 / incident.targets.size()) + "%";
    }

    Map<String, Object> incidentModel(Incident incident) {
        return obj("uniqueId", incident.uniqueId,
                "type", "Anpi",
                "status", incident.status,
                "training", incident.training,
                "address", incident.address,
                "mails", incident.mails,
                "companyMails", List.of(),
                "percentOfResponses", percent(incident),
                "created", incident.created,
                "modified", incident.modified);
    }

    /** The incidents meant for the user, only those modified at or after date when it is given. */
    Map<String, Object> histories(User user, String date) {
        long since = isEmpty(date) ? 0 : Long.parseLong(date);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Incident incident : incidents) {
            if (isVisible(incident, user) && incident.modified >= since) {
                list.add(0, incidentModel(incident));
            }
        }
        return obj("incidents", list,
                "isAdHidden", companies.get(user.companyCode).isAdHidden,
                "isAnswerAuth", user.isAnswerAuth,
                "isSafetyConfirmation", user.isSafetyConfirmation);
    }

    Incident findIncident(String uniqueId) {
        for (Incident incident : incidents) {
            if (incident.uniqueId.equals(uniqueId)) {
                return incident;
            }
        }
        throw new ApiError("GROUP_NOT_FOUND");
    }

    Map<String, Object> missionReply(User user, JsonNode body) {
        Incident incident = findIncident(text(body, "uniqueId"));
        boolean answerAuth = user.isAnswerAuth && user.companyCode.equals(incident.companyCode);
        if (!isVisible(incident, user) && !answerAuth) {
            throw new ApiError("GROUP_NO_PERMISSION", incident.groupName);
        }
        List<Map<String, Object>> persons = new ArrayList<>();
        for (String userId : incident.targets) {
            Map<String, Object> person = userDetail(users.get(userId));
            Answer answer = incident.answers.get(userId);
            if (answer == null) {
                person.put("modifiedAnswerDate", null);
            } else {
                person.put("reply", answer.message);
                person.put("message", answer.message);
                person.put("selfState", answer.selfState);
                person.put("familyState", answer.familyState);
                person.put("gotoOffice", answer.gotoOffice);
                person.put("homeState", answer.homeState);
                person.put("loc", answer.loc);
                person.put("modifiedAnswerDate", answer.answered);
                person.put("modifiedGpsDate", answer.gpsDate);
            }
            persons.add(person);
        }
        return obj("uniqueId", incident.uniqueId,
                "updatedDate", incident.modified,
                "status", incident.status,
                "percentOfResponses", percent(incident),
                "persons", persons,
                "alertArea", List.of());
    }

    /** Records or overwrites the user's answer; answers a JanpiConnectModel of the profile. */
    Map<String, Object> anpiReply(User user, JsonNode body) {
        Incident incident = findIncident(text(body, "uniqueId"));
        if (!incident.targets.contains(user.userId) || !incident.status.equals("UNSOLVED")) {
            throw new ApiError("GROUP_NO_PERMISSION", incident.groupName);
        }
        long now = now();
        Answer answer = new Answer();
        answer.selfState = text(body, "selfState");
        answer.familyState = text(body, "familyState");
        answer.gotoOffice = text(body, "gotoOffice");
        answer.homeState = text(body, "homeState");
        answer.message = textOrEmpty(body, "message");
        answer.anpiType = text(body, "anpiType");
        answer.answered = now;
        JsonNode loc = body.get("selfLocation");
        if (loc != null && !loc.isNull()) {
            answer.loc = loc;
            if (!loc.path("inaccuracy").asBoolean()) {
                answer.gpsDate = now;
            }
        }
        incident.answers.put(user.userId, answer);
        incident.modified = now;

        int age = 0;
        if (user.yearOfBirth.matches("[0-9]+")) {
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.yearOfBirth);
        }
        return obj("name", user.name,
                "sex", user.sex,
                "date", now,
                "age", age,
                "todofuken", user.todofuken,
                "address", user.address,
                "tel", user.tel,
                "isConnect", "1".equals(user.isConnect));
    }

    /** The answer the user last gave to the incident as stored (null if none), for a run to read. */
    public Map<String, Object> storedAnswer(String uniqueId, String userId) {
        Answer answer = findIncident(uniqueId).answers.get(userId);
        if (answer == null) {
            return null;
        }
        return obj("selfState", answer.selfState,
                "familyState", answer.familyState,
                "gotoOffice", answer.gotoOffice,
                "homeState", answer.homeState,
                "message", answer.message,
                "anpiType", answer.anpiType,
                "loc", answer.loc == null ? null : mapper.convertValue(answer.loc, Map.class),
                "answered", answer.answered,
                "gpsDate", answer.gpsDate);
    }

    JsonNode addMessage(User user, JsonNode body) {
        Incident incident = findIncident(text(body, "uniqueId"));
        if (!user.isSafetyConfirmation || !user.companyCode.equals(incident.companyCode)) {
            throw new ApiError("GROUP_NO_PERMISSION", incident.groupName);
        }
        long now = now();
        String title = "【追加メッセージ】" + incident.mails.get(0).get("title");
        incident.mails.add(obj("title", title, "message", textOrEmpty(body, "message"), "date", now));
        incident.modified = now;
        return body;
    }

    Map<String, Object> detailGroup(User user, String companyCode) {
        Company company = companyOf(user, companyCode);
        List<Map<String, Object>> members = new ArrayList<>();
        for (User member : users.values()) {
            if (member.companyCode.equals(company.companyCode)) {
                members.add(userDetail(member));
            }
        }
        return obj("uniqueId", company.companyCode,
                "name", company.companyName,
                "permission", "PUBLIC",
                "groupStatus", "MEMBER",
                "status", "MEMBER",
                "type", "IPPAN",
                "memberNum", members.size(),
                "pendingNum", 0,
                "isAdHidden", company.isAdHidden,
                "members", members,
                "pendings", List.of());
    }

    Map<String, Object> manuals(User user, String companyCode) {
        Company company = companyOf(user, companyCode);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Manual manual : company.manuals) {
            list.add(obj("key", manual.key, "name", manual.name));
        }
        return obj("manuals", list, "manualCnt", list.size());
    }

    String findManualFile(String key) {
        for (Company company : companies.values()) {
            for (Manual manual : company.manuals) {
                if (manual.key.equals(key)) {
                    return manual.file;
                }
            }
        }
        return null;
    }

    /** A bare array; bannar is an absolute URL on the host the request came to. */
    List<Map<String, Object>> adList(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + getPort();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Ad ad : ads) {
            list.add(obj("bannar", "http://" + host + "/ad/image?key=" + ad.key,
                    "link", ad.link,
                    "shikuchousonIds", ad.shikuchousonIds));
        }
        return list;
    }

    String findAdImage(String key) {
        for (Ad ad : ads) {
            if (ad.key.equals(key)) {
                return ad.image;
            }
        }
        return null;
    }
}
