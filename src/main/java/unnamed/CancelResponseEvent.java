package unnamed;

/**
 * Reply to "cancel". The object is the reply itself as an org.json.JSONObject, read with the keys
 * code, bookId, charge, total and currencyISO.
 */
public class CancelResponseEvent {
    private Object object;

    public CancelResponseEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
