/*
 * Stand-in for the program's back end (not served here): the audience report server, below
 * <base>/broker/, which the continue-watching provider calls while content plays.
 */
package backend;

import java.io.IOException;

/**
 * GET aud.apps (VOD or replay watched: content_id, position, duration) and GET live.apps (live
 * channel watched: channel). A report without its token or its content is refused with 400; an
 * accepted one is answered 204, with nothing to return.
 */
public class ReportHandler implements Handler {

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
        return new Answer(204, "text/plain", new byte[0]);
    }
}
