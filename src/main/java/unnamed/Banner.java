package unnamed;

/**
 * An ad banner: its image path and what a tap does (action "Make a call", "Send an email" or
 * "Link to website", with the number, address or link in txtAction).
 */
public class Banner {
    private String url;
    private String action;
    private String txtAction;

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getTxtAction() {
        return txtAction;
    }
}
