/*
 * Stand-in for the program's back end (not served here): the contract of one server's handler.
 */
package backend;

import java.io.IOException;

/**
 * Answers the requests below one path prefix of the stand-in (one of the program's servers).
 * Other parts add their servers as further implementations, registered with
 * {@link Backend#register(String, Handler)}.
 */
public interface Handler {

    /**
     * @return the answer, or null when the path is none of this server's (the stand-in answers 404)
     */
    Answer answer(Request request) throws IOException;
}
