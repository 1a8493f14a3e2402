package unnamed;

/**
 * The body of an HTTP error, e.g. {"code": "CodeNotFound"}.
 */
public class ErrorResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
