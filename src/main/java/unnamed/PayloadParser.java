package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads push payloads, JSON objects: {"type", "account", "message"}, and the call that the message
 * of a call push holds: {"id", "status", "state", "duration"}. Malformed text gives null.
 */
public final class PayloadParser {
    public NotificationPayload parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            NotificationPayload payload = new NotificationPayload();
            // A null fallback keeps a missing key apart from an empty value.
            payload.type = json.optString("type", null);
            payload.account = json.optString("account", null);
            payload.message = json.optString("message", null);
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

    public CallRecord parseCall(String text) {
        try {
            JSONObject json = new JSONObject(text);
            CallRecord call = new CallRecord();
            call.id = json.optString("id", null);
            call.status = json.optString("status", null);
            call.state = json.optString("state", null);
            // A missing or non-numeric duration gives 0.
            call.duration = json.optLong("duration");
            return call;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
