package unnamed;

public class AppSettings {

    /**
     * The About page: the built-in one, or a web page at url (a path under the image URL).
     */
    public static class AboutSetting {
        private PaxApp paxApp;

        public PaxApp getPaxApp() {
            return paxApp;
        }
    }

    public static class PaxApp {
        private boolean defaultContent;
        private String url;

        public boolean isDefaultContent() {
            return defaultContent;
        }

        public String getUrl() {
            return url;
        }
    }
}
