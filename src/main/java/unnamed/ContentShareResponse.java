/*
 * Holds the referral share texts inside a nested SocialMedia object: a message body and a subject.
 * Callers reach both through getSocialMedia, which may return null.
 */
package unnamed;

/**
 * Answer of ShareService.getContentShare: the texts to share a referral with.
 */
public class ContentShareResponse {
    private SocialMedia socialMedia;

    public SocialMedia getSocialMedia() {
        return socialMedia;
    }

    public static class SocialMedia {
        private String sendReferFriends;
        private String sendReferFriendsSubject;

        public String getSendReferFriends() {
            return sendReferFriends;
        }

        public String getSendReferFriendsSubject() {
            return sendReferFriendsSubject;
        }
    }
}
