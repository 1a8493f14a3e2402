package unnamed;

/**
 * Answer of FleetApi.checkPhoneCompany: the company (corporate) id.
 */
public class CompanyInfo {
    private String id;

    public String getId() {
        return id;
    }
}
