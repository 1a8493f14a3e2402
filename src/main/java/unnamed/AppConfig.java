package unnamed;

public class AppConfig {

    /**
     * Whether the passenger may move the profile to another fleet of the same app.
     */
    public static class SyncProfile {
        private boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }
}
