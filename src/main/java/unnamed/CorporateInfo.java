/*
 * Provides a read-only record of the passenger's company profile, manager and assistant contacts,
 * and billing references such as the cost centre and PO. No setter or constructor in it writes
 * these values.
 */
package unnamed;

/**
 * The passenger's company as a traveler of it. status: 0 inactive, 1 in review, 2 active.
 */
public class CorporateInfo {
    private String name;
    private String title;
    private String department;
    private String corpDivision;
    private String managerName;
    private String managerEmail;
    private String assistantEmail;
    private String costCentre;
    private String corpId;
    private String corpPO;
    /**
     * status is a primitive int, so a missing value reads as 0, which is the same as inactive.
     */
    private int status;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getCorpDivision() {
        return corpDivision;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagerEmail() {
        return managerEmail;
    }

    public String getAssistantEmail() {
        return assistantEmail;
    }

    public String getCostCentre() {
        return costCentre;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getCorpPO() {
        return corpPO;
    }

    public int getStatus() {
        return status;
    }
}
