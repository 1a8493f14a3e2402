/*
 * Checks Google Play Services and the device location settings before location is used, and drives
 * the runtime location permission flow. isProviderEnabled first checks Play Services. A
 * user-resolvable error shows ErrorDialogFragment, and any other error still reports success.
 * Otherwise it asks the settings client to check a high-accuracy request: success goes to the
 * callback, and a resolvable failure opens the system fix-up dialog. requestPermission either asks
 * directly or shows PermissionRationaleDialogFragment, whose OK button asks for fine location.
 * Outcomes reach the host activity under the caller's requestCode, where the isPermissionGranted
 * overloads read permission results.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.mivitra.xcar.R;

public abstract class LocationPermissionUtils {

    /**
     * The activity must be a FragmentActivity when Play Services reports a resolvable error,
     * because it is cast to show the dialog. The same requestCode tags both the error dialog
     * result and the settings resolution result.
     */
    public static void isProviderEnabled(final Activity activity, final int requestCode, SuccessCallback callback) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(requestCode, resultCode);
                dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
            } else if (callback != null) {
                callback.onSuccess();
            }
            // Returning here skips the settings check, which relies on Play Services.
            return;
        }
        // The intervals are in milliseconds and the displacement is in metres, so updates come at
        // most every 500 ms and only after moving 3 m.
        final LocationRequest locationRequest = LocationRequest.create()
                .setFastestInterval(500)
                .setInterval(700)
                .setSmallestDisplacement(3)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        // Both listeners run asynchronously after this method has returned, so the callback fires
        // later or not at all.
        task.addOnSuccessListener(locationSettingsResponse -> notifySuccess(callback, locationSettingsResponse));
        // On failure the callback is not called; the caller learns the outcome from the activity
        // result for requestCode.
        task.addOnFailureListener(e -> startResolution(activity, requestCode, e));
    }

    private static void notifySuccess(SuccessCallback callback, LocationSettingsResponse locationSettingsResponse) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void startResolution(Activity activity, int requestCode, Exception e) {
        // Failures that cannot be resolved are dropped here, and neither the callback nor any
        // dialog follows.
        if (e instanceof ResolvableApiException) {
            try {
                // Let the user fix the location settings through the resolution dialog.
                ResolvableApiException resolvable = (ResolvableApiException) e;
                // The result of this dialog is delivered to the activity's onActivityResult with
                // requestCode.
                resolvable.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns whether Google Play Services is available on the device.
     */
    public static boolean checkPlayServices(Context context) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Requests the permission, showing a rationale dialog first when one should be shown
     */
    public static void requestPermission(FragmentActivity activity, int requestCode, String permission, boolean finish) {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Display AlertDialog with additional rationale.
            PermissionRationaleDialogFragment fragment = PermissionRationaleDialogFragment.newInstance(requestCode, finish);
            fragment.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Check if provided permission is found in permissions array and was granted
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Only the first matching entry is checked, so a permission absent from the array yields
        // false. For example, with permissions {A, B} and grants {DENIED, GRANTED}, asking for B
        // returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Check if every provided permission matches the permission at the same index and was granted
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String[] permissionsArray) {
        // This counts index-wise matches that were granted. permissionsArray needs at least
        // permissions.length entries.
        int granted = 0;
        for (int i = 0; i < permissions.length; i++) {
            // With permissions {FINE, COARSE}, grants {GRANTED, DENIED} and permissionsArray
            // {FINE, COARSE}, granted ends at 1, not 2, so the result is false. Two empty arrays
            // give true.
            if (permissionsArray[i].equals(permissions[i])) {
                granted += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
        }
        return granted == permissionsArray.length;
    }

    /**
     * Dialog to explain to user why permission is needed
     */
    public static class PermissionRationaleDialogFragment extends DialogFragment {

        /**
         * When true, the host activity is finished once the rationale dialog closes.
         */
        private boolean finishOnDismiss = false;

        public static PermissionRationaleDialogFragment newInstance(int requestCode, boolean finish) {
            // Arguments to pass in
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putBoolean("finish", finish);
            PermissionRationaleDialogFragment dialogFragment = new PermissionRationaleDialogFragment();
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt("requestCode");
            final String msg = getString(R.string.requesting_location_access_rationale);
            // The flag is read from the arguments each time the dialog is built, so a recreated
            // fragment gets the caller's choice back.
            finishOnDismiss = arguments.getBoolean("finish");
            return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // OK always asks for ACCESS_FINE_LOCATION, whichever permission was passed
                        // to requestPermission.
                        ActivityCompat.requestPermissions(getActivity(),  new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                        // Clearing the flag keeps onDismiss from finishing the activity after OK.
                        // Cancel leaves it set, so the activity finishes when finish was true.
                        finishOnDismiss = false;
                    })
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, LocationPermissionUtils::onNegativeClick)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // getActivity can be null once the fragment is detached, so finish is only called on a
            // live activity.
            if (finishOnDismiss && activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Dialog showing the Google Play Services error
     */
    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance(int requestCode, int resultCode) {
            // Arguments to pass in
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putInt("errorCode", resultCode);
            // Dialog fragment
            ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
            // The fragment is made non-cancelable so back press or outside taps cannot dismiss it;
            // the dialog itself is also set non-cancelable in onCreateDialog.
            dialogFragment.setCancelable(false);
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int requestCode = getArguments().getInt("requestCode");
            int errorCode = getArguments().getInt("errorCode");
            // Passing requestCode lets the Play Services fix-up screen report back through the
            // activity's onActivityResult.
            Dialog dialogErrorGoogleService  = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, requestCode);
            dialogErrorGoogleService.setCancelable(false);
            return dialogErrorGoogleService;    }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * The negative button does nothing itself; the dialog still closes, and onDismiss decides
     * whether to finish the activity.
     */
    private static void onNegativeClick(DialogInterface dialog, int id) {

    }

    /**
     * Called only when location can go ahead, or when Play Services has an error the user cannot
     * resolve.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
