package unnamed;

/**
 * A fleet (provider) of the app.
 */
public class Fleet {
    private String fleetId;
    private String name;

    public String getFleetId() {
        return fleetId;
    }

    public String getName() {
        return name;
    }
}
