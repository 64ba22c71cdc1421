/*
 * Stand-in for the program's back end (not served here): the network recorder below
 * <base>/vod/sekai-npvr/ (the "live" Retrofit, GaiaV2NpvrApiWebService), answering from the "npvr"
 * section of catalog.json: the subscriber's recordings (programs of the catalogue) and quota.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths below public/v1/subscriber/: GET recordings (list), POST recordings (a
 * Recording body, 400 without serviceId), DELETE recordings (all), DELETE recordings/{id} (404
 * for an unknown id), GET quota (maximumMinutes of the file, remainingMinutes less the recorded
 * minutes). Changes are kept for the life of the handler.
 */
public class NpvrHandler implements Handler {

    private static final String BASE = "public/v1/subscriber/";

    private final Catalog catalog;
    private final List<JsonObject> recordings = new ArrayList<>();

    public NpvrHandler(Catalog catalog) {
        this.catalog = catalog;
        JsonObject npvr = catalog.section("npvr");
        for (JsonElement e : npvr.has("recordings") ? npvr.getAsJsonArray("recordings") : new JsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject program = catalog.find("programs", Catalog.str(rec, "program"));
            JsonObject channel = null;
            for (JsonObject c : catalog.list("channels")) {
                if (program != null && Catalog.str(program, "channel").equals(Catalog.str(c, "epgId"))) {
                    channel = c;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("recordingId", Catalog.str(rec, "recordingId"));
            o.addProperty("title", Catalog.str(program, "title"));
            o.addProperty("programType", Catalog.str(program, "genre"));
            o.addProperty("epgId", Catalog.str(program, "id"));
            o.addProperty("diffusionId", Catalog.str(program, "id"));
            o.addProperty("channelId", Catalog.str(channel, "epgId"));
            o.addProperty("serviceId", Catalog.str(channel, "code"));
            o.addProperty("beginTimestamp", Catalog.startOf(program));
            o.addProperty("endTimestamp", Catalog.endOf(program));
            o.addProperty("recordingState", Catalog.str(rec, "state"));
            recordings.add(o);
        }
    }

    @Override
    public synchronized Answer answer(Request r) {
        if (!r.path.startsWith(BASE)) {
            return null;
        }
        String p = r.path.substring(BASE.length());
        if (p.equals("quota") && "GET".equals(r.method)) {
            long used = 0;
            for (JsonObject o : recordings) {
                used += (o.get("endTimestamp").getAsLong() - o.get("beginTimestamp").getAsLong()) / 60_000L;
            }
            long max = Catalog.num(catalog.section("npvr"), "maximumMinutes", 0);
            JsonObject q = new JsonObject();
            q.addProperty("maximumMinutes", max);
            q.addProperty("remainingMinutes", Math.max(0, max - used));
            return Answer.json(q);
        }
        if (p.equals("recordings")) {
            switch (r.method) {
                case "GET":
                    JsonArray out = new JsonArray();
                    recordings.forEach(out::add);
                    return Answer.json(out);
                case "DELETE":
                    recordings.clear();
                    return Answer.json(new JsonObject());
                case "POST":
                    JsonObject rec = new JsonParser().parse(r.body).getAsJsonObject();
                    if (Catalog.str(rec, "serviceId") == null) {
                        return Answer.error(400, "INVALID_RECORDING", "serviceId is required");
                    }
                    rec.addProperty("recordingId", "rec-" + System.nanoTime());
                    rec.addProperty("recordingState", "scheduled");
                    recordings.add(rec);
                    return Answer.json(201, new JsonObject());
                default:
                    return null;
            }
        }
        if (p.startsWith("recordings/") && "DELETE".equals(r.method)) {
            String id = p.substring("recordings/".length());
            if (!recordings.removeIf(o -> id.equals(Catalog.str(o, "recordingId")))) {
                return Answer.error(404, "RECORDING_NOT_FOUND", "No recording " + id);
            }
            return Answer.json(new JsonObject());
        }
        return null;
    }
}
