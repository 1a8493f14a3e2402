package unnamed;

import org.json.JSONObject;

/**
 * The server's answer to a request (its acknowledgement) or a push: the JSON it sent, and the
 * request's JSON it answers (null for a push). A request that got no answer has no data.
 */
public class SocketResponse {
    private final JSONObject request;
    private final JSONObject data;

    public SocketResponse(JSONObject request, JSONObject data) {
        this.request = request;
        this.data = data;
    }

    public JSONObject getRequest() {
        return request;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isFailed() {
        return data == null;
    }

    public int getReturnCode() {
        return data == null ? -1 : data.optInt("returnCode");
    }

    /**
     * The server's message for a return code other than success.
     */
    public String getMessageCode() {
        return data == null ? "" : data.optString("messageCode", data.optString("msg"));
    }

    public Object getResponse() {
        return data == null ? null : data.opt("response");
    }
}
