/*
 * Stand-in for the program's back end (not served here): the audience report server, below
 * <base>/broker/, which the continue-watching provider calls while content plays.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET aud.apps (VOD or replay watched: content_id, position, duration) and GET live.apps (live
 * channel watched: channel). A report without its token or its content is refused with 400; an
 * accepted one is answered 204, with nothing to return. The positions that each profile (query
 * "profile", the account's profile id) reports are kept, and served back as its watchings
 * ({@link #watched}).
 */
public class ReportHandler implements Handler {

    private final AccountHandler accounts;
    private final Map<String, LinkedHashMap<String, long[]>> positions = new HashMap<>();

    public ReportHandler(AccountHandler accounts) {
        this.accounts = accounts;
    }

    /**
     * What the account of the session token reported watching, the latest report first: content
     * id and {position s, duration s, time of the report ms}.
     */
    public synchronized List<Map.Entry<String, long[]>> watched(String token) {
        List<Map.Entry<String, long[]>> out = new ArrayList<>();
        String profile = accounts.profileId(token);
        if (profile != null && positions.containsKey(profile)) {
            out.addAll(positions.get(profile).entrySet());
        }
        java.util.Collections.reverse(out);
        return out;
    }

    @Override
    public Answer answer(Request r) throws IOException {
        if (!"GET".equals(r.method)) {
            return null;
        }
        String key;
        if (r.path.equals("aud.apps")) {
            key = "content_id";
        } else if (r.path.equals("live.apps")) {
            key = "channel";
        } else {
            return null;
        }
        if (r.param("token", "").isEmpty() || r.param(key, "").isEmpty()) {
            return Answer.error(400, "BAD_REPORT", "token and " + key + " are required");
        }
        if (key.equals("content_id") && !r.param("profile", "").isEmpty()) {
            synchronized (this) {
                LinkedHashMap<String, long[]> watched = positions.computeIfAbsent(r.param("profile", ""), p -> new LinkedHashMap<>());
                watched.remove(r.param(key, ""));
                watched.put(r.param(key, ""), new long[]{r.intParam("position", 0), r.intParam("duration", 0), System.currentTimeMillis()});
            }
        }
        return new Answer(204, "text/plain", new byte[0]);
    }
}
