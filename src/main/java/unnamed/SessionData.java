package unnamed;

/**
 * The signed-in passenger, as the server sends it. lastName "---" means none; avatar is a path
 * under the image URL; dispatch and map are the servers of a testing environment.
 */
public class SessionData {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String fleetId;
    private String deviceToken;
    private String dispatch;
    private String map;
    private int tips;
    private int bookingNumber;
    private boolean editedProfile;
    private PhoneFormat phone = new PhoneFormat();
    private ProfileModel profile;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDispatch() {
        return dispatch;
    }

    public String getMap() {
        return map;
    }

    public int getTips() {
        return tips;
    }

    public int getBookingNumber() {
        return bookingNumber;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public ProfileModel getProfile() {
        return profile;
    }

    /**
     * The passenger's phone: its country (dialing code), national number and full form.
     */
    public static class PhoneFormat {
        private String full;
        private String country;
        private String number;

        public String getFull() {
            return full;
        }

        public String getCountry() {
            return country;
        }

        public String getNumber() {
            return number;
        }
    }
}
