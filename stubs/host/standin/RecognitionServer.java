/*
 * Stand-in of the handwriting-recognition service (for tests and runs, not compiled into the
 * app). No served package recognises handwriting strokes, and one would outgrow all its callers,
 * so this plain HTTP server on 127.0.0.1 reads the posted form fields (applicationKey, textInput)
 * and answers in the shape the app reads (result.textSegmentResult.candidates[0].label). The
 * label is computed from the strokes it was sent: one letter a stroke count, "A" for one stroke,
 * "B" for two and so on, so a run shows that the app's strokes reached it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import elvitec.com.noteandmotion.http.UrlManage;

public class RecognitionServer extends StandInHttp {

    private int answered;

    public RecognitionServer() throws IOException {
        super();
    }

    /** Points the app's recognition addresses (UrlManage) at this server. */
    public RecognitionServer serveApp() {
        UrlManage.knowWords = baseUrl() + "recognition/doSimpleRecognition.json";
        UrlManage.pendoknowWords = UrlManage.knowWords;
        return this;
    }

    @Override
    void handle(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        if (!path.equals("/recognition/doSimpleRecognition.json") || form.get("applicationKey") == null
                || form.get("textInput") == null) {
            send(exchange, 400, "text/plain", "applicationKey and textInput are required");
            return;
        }
        int strokes = 0;
        JSONArray units = new JSONObject(form.get("textInput")).getJSONArray("inputUnits");
        for (int i = 0; i < units.length(); i++) {
            JSONArray components = units.getJSONObject(i).getJSONArray("components");
            for (int j = 0; j < components.length(); j++) {
                if (components.getJSONObject(j).getJSONArray("x").length() > 0) {
                    strokes++;
                }
            }
        }
        String label = strokes == 0 ? "" : String.valueOf((char) ('A' + (strokes - 1) % 26));
        JSONObject candidate = new JSONObject().put("label", label).put("normalizedScore", 100);
        JSONObject result = new JSONObject().put("textSegmentResult", new JSONObject()
                .put("selectedCandidateIdx", 0).put("candidates", new JSONArray().put(candidate)));
        send(exchange, 200, "application/json", new JSONObject().put("result", result).toString());
        synchronized (this) {
            answered++;
        }
    }

    /** How many recognitions it has answered. */
    public synchronized int answered() {
        return answered;
    }
}
