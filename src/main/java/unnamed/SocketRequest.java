package unnamed;

import com.mivitra.taxi.client.core.service.QUpListener;

import org.json.JSONObject;

/**
 * A socket event to send with its JSON, the mode that tells the service how to send it, and the
 * listener the answer goes to (the shared listener when none is given).
 */
public class SocketRequest {
    private final JSONObject data;
    private final String event;
    private int mode;
    private QUpListener listener;

    public SocketRequest(JSONObject data, String event) {
        this.data = data;
        this.event = event;
    }

    public SocketRequest(String event) {
        this(new JSONObject(), event);
    }

    public SocketRequest(String event, int mode) {
        this(event);
        this.mode = mode;
    }

    public SocketRequest(String event, int mode, QUpListener listener) {
        this(event, mode);
        this.listener = listener;
    }

    public JSONObject getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public QUpListener getListener() {
        return listener;
    }

    public void setListener(QUpListener listener) {
        this.listener = listener;
    }
}
