/*
 * Stand-in for the program's back end (not served here): one HTTP answer of the stand-in.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Status, content type and body of an answer.
 */
public final class Answer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Answer(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the JSON form of the value (a Gson tree or any object). */
    public static Answer json(Object value) {
        return json(200, value);
    }

    public static Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An error in the form the program's clients read (api.model.ErrorInfo: externalCode,
     * internalCode, internalMessage, userCode, userMessage).
     */
    public static Answer error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("externalCode", code);
        o.addProperty("internalCode", code);
        o.addProperty("internalMessage", message);
        o.addProperty("userCode", code);
        o.addProperty("userMessage", message);
        return json(status, o);
    }

    public static Answer notFound(String path) {
        return error(404, "NOT_FOUND", "No such resource: " + path);
    }

    public static Answer png(byte[] bytes) {
        return new Answer(200, "image/png", bytes);
    }
}
