/*
 * Part of the stand-in for the app's server (see AppServer): the envelope every answer takes,
 * {"ec": int, "em": string, "data": ...}, ec 200 = success.
 */
package server;

import com.google.gson.JsonObject;

public final class Answer {
    final int ec;
    final String em;
    final Object data;
    /** An answer outside the envelope (another service's own shape), sent as it is. */
    private JsonObject raw;

    private Answer(int ec, String em, Object data) {
        this.ec = ec;
        this.em = em;
        this.data = data;
    }

    public static Answer raw(JsonObject body) {
        Answer answer = new Answer(200, "", null);
        answer.raw = body;
        return answer;
    }

    public static Answer ok(String em, Object data) {
        return new Answer(200, em, data);
    }

    public static Answer fail(int ec, String em) {
        return new Answer(ec, em, new JsonObject());
    }

    public static Answer fail(int ec, String em, Object data) {
        return new Answer(ec, em, data);
    }

    String toJson() {
        if (raw != null) {
            return raw.toString();
        }
        JsonObject out = new JsonObject();
        out.addProperty("ec", ec);
        out.addProperty("em", em);
        out.add("data", State.GSON.toJsonTree(data == null ? new JsonObject() : data));
        return out.toString();
    }
}
