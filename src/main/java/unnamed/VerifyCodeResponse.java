package unnamed;

/**
 * Reply to "verifyCode": returnCode 1 when the code matches, with the passenger to register.
 */
public class VerifyCodeResponse {
    private int returnCode;
    private String msg;
    private SessionData info;

    public int getReturnCode() {
        return returnCode;
    }

    public String getMsg() {
        return msg;
    }

    public SessionData getInfo() {
        return info;
    }
}
