package unnamed;

/**
 * Reply to "sendVerifyCode": returnCode 1 when the sign-in code was sent to the phone.
 */
public class SendCodeResponse {
    private int returnCode;
    private String msg;

    public int getReturnCode() {
        return returnCode;
    }

    public String getMsg() {
        return msg;
    }
}
