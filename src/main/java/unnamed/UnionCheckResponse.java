package unnamed;

/**
 * Answer of FleetApi.checkUnion: returnCode 200, and response true for a UnionPay card number.
 */
public class UnionCheckResponse {
    private int returnCode;
    private boolean response;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isResponse() {
        return response;
    }
}
