package unnamed;

import com.google.gson.JsonObject;

/**
 * Reply to "createCreditToken" and "updateCreditToken": the return code and, on 200, the card
 * (or a "3ds_url" to open first).
 */
public class AddCardResponse {
    private int returnCode;
    private JsonObject response;

    public int getReturnCode() {
        return returnCode;
    }

    public JsonObject getResponse() {
        return response;
    }
}
