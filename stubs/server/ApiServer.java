// Stand-in for the app's API server, which is not to be had: it serves the contract of
// ../shared/api.md (form-encoded POSTs answered with {"status", "message", "data"}) and the files
// under public/, keeping its state in memory, seeded from data.tsv beside it.
// Start it from the project's root: java stubs/server/ApiServer.java [port]  (default: 8765, the
// port of Constants.BASE_URL). The app's tests start it in-process with start(port).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ApiServer {
    static final Path DIR = Paths.get("stubs", "server");
    static final String[] QUESTION_KEYS = {"id", "question", "question_type", "question_url", "answer",
            "answer_type", "answer_url", "name"};
    static final String[] MATERIAL_KEYS = {"id", "title", "type", "video_id", "file_name"};
    static final String[] QUESTION_FIELDS = {"id", "class_id", "subject_id", "video", "user_id", "question",
            "question_type", "question_url", "answer", "answer_type", "answer_url"};

    final Map<String, String[]> users = new HashMap<>();
    final Set<String> classes = new HashSet<>();
    final Set<String> subjects = new HashSet<>();
    final List<Map<String, String>> materials = new ArrayList<>();
    final List<Map<String, String>> questions = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    /** Seeds a new state from data.tsv and serves it on the port until stop() is called. */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        for (String line : Files.readAllLines(DIR.resolve("data.tsv"))) {
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "user": api.users.put(f[1], f); break;
                case "class": api.classes.add(f[1]); break;
                case "subject": api.subjects.add(f[1]); break;
                case "material": api.materials.add(record(f, "id", "class_id", "subject_id", "title", "type",
                        "video_id", "file_name")); break;
                case "question": api.questions.add(api.question(record(f, QUESTION_FIELDS))); break;
                default: // a comment
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    static Map<String, String> record(String[] fields, String... keys) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) record.put(keys[i], fields[i + 1]);
        return record;
    }

    Map<String, String> question(Map<String, String> q) {
        q.put("name", users.get(q.get("user_id"))[2]);
        return q;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        byte[] body;
        if (path.startsWith("public/")) {
            Path file = DIR.resolve(path);
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = call(path, params, files).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Answers one API call; files is the URL that question_url and answer_url are relative to. */
    String call(String path, Map<String, String> p, String files) {
        String[] user = users.get(p.getOrDefault("user_id", ""));
        if (user == null || !user[3].equals(p.get("token"))) {
            return reply(false, "Your session has expired, please sign in again.", quote("token_expired"));
        }
        String text;
        Map<String, String> video;
        switch (path) {
            case "api/teacher/get_teacher_qnsandans_list":
            case "api/teacher/get_study_materials_list":
                if (!classes.contains(p.get("class_id")) || !subjects.contains(p.get("subject_id"))) {
                    return reply(false, "No such class or subject.", "\"\"");
                }
                Predicate<Map<String, String>> inClass = r -> r.get("class_id").equals(p.get("class_id"))
                        && r.get("subject_id").equals(p.get("subject_id"));
                return path.endsWith("qnsandans_list") ? reply(true, "Questions", list(questions, inClass, QUESTION_KEYS, files))
                        : reply(true, "Study materials", list(materials, inClass, MATERIAL_KEYS, files));
            case "api/teacher/answer_question":
                Map<String, String> question = find(questions, p.get("question_id"));
                text = p.getOrDefault("answer", "").trim();
                if (question == null) return reply(false, "No such question.", "\"\"");
                if (text.isEmpty()) return reply(false, "The answer is empty.", "\"\"");
                question.put("answer", text);
                question.put("answer_type", "text");
                question.put("answer_url", "");
                return reply(true, "Your answer is saved.", "\"\"");
            case "api/video/get_questions_list":
                if (find(materials, p.get("video_id")) == null) return reply(false, "No such video.", "\"\"");
                return reply(true, "Questions", list(questions, q -> q.get("video").equals(p.get("video_id")), QUESTION_KEYS, files));
            case "api/video/ask_question":
                video = find(materials, p.get("video_id"));
                text = p.getOrDefault("question", "").trim();
                if (video == null) return reply(false, "No such video.", "\"\"");
                if (text.isEmpty()) return reply(false, "The question is empty.", "\"\"");
                questions.add(question(record(new String[] {"question", String.valueOf(questions.size() + 1),
                        video.get("class_id"), video.get("subject_id"), video.get("id"), user[1], text, "text",
                        "", "", "", ""}, QUESTION_FIELDS)));
                return reply(true, "Your question is sent.", "\"\"");
            default:
                return reply(false, "No such call.", "\"\"");
        }
    }

    static Map<String, String> find(List<Map<String, String>> records, String id) {
        for (Map<String, String> r : records) if (r.get("id").equals(id)) return r;
        return null;
    }

    static String list(List<Map<String, String>> records, Predicate<Map<String, String>> which, String[] keys, String files) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> r : records) {
            if (!which.test(r)) continue;
            json.append(json.length() > 1 ? ",{" : "{");
            for (String key : keys) {
                String value = r.get(key);
                if (key.endsWith("_url") && !value.isEmpty()) value = files + value;
                json.append(quote(key)).append(':').append(quote(value)).append(key.equals(keys[keys.length - 1]) ? "}" : ",");
            }
        }
        return json.append(']').toString();
    }

    static String reply(boolean status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + ",\"data\":" + data + "}";
    }

    static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') q.append('\\').append(c);
            else if (c < ' ') q.append(String.format("\\u%04x", (int) c));
            else q.append(c);
        }
        return q.append('"').toString();
    }
}
