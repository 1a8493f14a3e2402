// Stand-in for Play services' LocationSettingsResponse (play-services-location): the success value of a settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
