/*
 * Stand-in of the exam server (for tests and runs, not compiled into the app): a plain HTTP server
 * on 127.0.0.1. For a posted page code it answers `ret` and `data` as the new-page screen reads
 * them: the paper's background picture address (a JSON string holding `url`), whose picture it
 * also serves, and the page's answers, separated by tabs. Both come from the data file
 * stubs/host/exam/papers.tsv, keyed by page code; an unknown code gets `ret` 0.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elvitec.com.noteandmotion.http.UrlManage;

public class ExamServer extends StandInHttp {

    private static final File PAPERS = new File("stubs/host/exam");

    private final Map<String, String[]> papers = new HashMap<>();
    private final List<String> asked = new ArrayList<>();

    public ExamServer() throws IOException {
        super();
        for (String line : Files.readAllLines(new File(PAPERS, "papers.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] fields = line.split("\t");
                papers.put(fields[0], new String[]{fields[1], fields[2].replace(',', '\t')});
            }
        }
    }

    /** Points the app's exam addresses (UrlManage) at this server. */
    public ExamServer serveApp() {
        UrlManage.getPageBgUrl = baseUrl() + "api/paper/background";
        UrlManage.getPageAnswerUrl = baseUrl() + "api/paper/answers";
        return this;
    }

    /** The paths and page codes asked for, in order, as "/api/paper/answers 12". */
    public synchronized List<String> asked() {
        return new ArrayList<>(asked);
    }

    @Override
    void handle(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        if (path.startsWith("/paper/")) {
            File picture = new File(PAPERS, path.substring("/paper/".length()));
            if (picture.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no such paper");
            }
            return;
        }
        synchronized (this) {
            asked.add(path + " " + form.get("code"));
        }
        String[] paper = papers.get(form.get("code"));
        JSONObject answer = new JSONObject().put("ret", paper == null ? 0 : 1).put("data", "");
        if (paper != null && path.equals("/api/paper/background")) {
            answer.put("data", new JSONObject().put("url", baseUrl() + "paper/" + paper[0]).toString());
        } else if (paper != null && path.equals("/api/paper/answers")) {
            answer.put("data", paper[1]);
        } else if (paper != null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "application/json", answer.toString());
    }
}
