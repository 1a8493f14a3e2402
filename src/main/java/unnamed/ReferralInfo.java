package unnamed;

/**
 * Answer of FleetApi.checkReferralCode for an accepted code.
 */
public class ReferralInfo {
}
