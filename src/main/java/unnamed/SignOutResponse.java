package unnamed;

/**
 * Reply to "logout" when the passenger was signed out.
 */
public class SignOutResponse {
}
