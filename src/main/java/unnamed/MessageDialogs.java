/*
 * Shows modal alert dialogs, a progress dialog and custom toasts on an Activity. Every dialog goes
 * through showDialog, which closes the dialog held in the static field and stores the new one, so
 * showing a dialog replaces the previous one. Toasts and showProgress also call closeMessage, so
 * they dismiss the current dialog too. Each dialog is non-cancelable, which leaves its buttons as
 * the only way out, and each button cancels the dialog before it runs its callback.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.xcar.R;

public class MessageDialogs {

    /**
     * Last dialog created by showDialog. It is static, so every caller and Activity shares it, and
     * closeMessage acts on it.
     */
    private static AlertDialog dialog;

    /**
     * Run after the button has cancelled its dialog.
     */
    public interface ActionCallback {
        void onClick();
    }

    /**
     * show message with string id
     *
     * @param context: context
     * @param id,      message string id
     */
    public static void showMessage(Activity context, int id, final ActionCallback callback) {

        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null root, so the dialog decides the layout's size; the message goes
        // into tv_content_mess.
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        // setText with an int resolves a string resource; a non-resource id throws
        // Resources.NotFoundException.
        tv.setText(id);
        builder.setView(layout);
        builder.setCancelable(false);
        // The lambda's dialog is the clicked DialogInterface, not the static field. Cancelling
        // first lets the callback open another dialog without this one in the way.
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            dialog.cancel();
            callback.onClick();
        });

        showDialog(context, builder);
    }

    /**
     * show message with string
     *
     * @param context: context
     * @param message: message String
     */
    public static void showMessage(Activity context, String message, final ActionCallback callback) {

        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(message);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            dialog.cancel();
            callback.onClick();
        });

        showDialog(context, builder);
    }

    /**
     * show a simple message
     *
     * @param context: context
     * @param message: message string id
     */

    public static void showToast(Activity context, int message, boolean isLong) {
        // A null or finishing Activity shows nothing.
        if (context != null && !context.isFinishing())
            try {
                Toast toast = new Toast(context);
                LayoutInflater mInflater = context.getLayoutInflater();
                // Toast.setText needs a TextView with the id android.R.id.message in this custom
                // view; any exception from it or from show is swallowed below, and no toast
                // appears.
                toast.setView(mInflater.inflate(R.layout.transient_notification, null, false));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setText(message);
                // A toast also closes the current dialog.
                closeMessage();
                toast.show();
            } catch (Throwable e) {

            }


    }

    /**
     * show a simple message
     *
     * @param context: context
     * @param message: message string
     */

    public static void showToast(Activity context, String message, boolean isLong) {
        if (context != null && !context.isFinishing())
            try {
                Toast toast = new Toast(context);
                LayoutInflater mInflater = context.getLayoutInflater();
                toast.setView(mInflater.inflate(R.layout.transient_notification, null, false));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setText(message);
                closeMessage();
                toast.show();
            } catch (Throwable e) {

            }

    }

    /**
     * show message with string id
     *
     * @param activity: context
     * @param id,       message string id
     */
    public static void showMessage(final Activity activity, final int id) {
        AlertDialog.Builder builder = getBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(id);
        builder.setView(layout);
        builder.setCancelable(false);
        // OK only closes the dialog; there is no callback.
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.cancel());
        showDialog(activity, builder);
    }

    /**
     * show message with a custom view
     *
     * @param activity
     * @param view     custom view
     * @param okText
     */
    public static void showMessage(final Activity activity, View view, String okText) {
        // The caller supplies both the content view and the OK label text.
        AlertDialog.Builder builder = getBuilder(activity);
        builder.setCancelable(false)
                .setView(view)
                .setPositiveButton(okText, (dialog, whichButton) -> dialog.cancel());
        showDialog(activity, builder);
    }

    public static void showMessage(final Activity activity, final String message) {
        // Uses the builder's own message area instead of dialog_custom.
        showDialog(activity, getBuilder(activity)
                .setCancelable(false).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.cancel()));
    }

    public static void showMessageConfirm(final Activity context, int id, final ActionCallback positiveCallback) {
        // The message is a string resource shown in the builder's message area; No only closes.
        showDialog(context, getBuilder(context).setCancelable(false).setMessage(id)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                    dialog.cancel();
                    positiveCallback.onClick();
                }).setNegativeButton(R.string.no, (dialog, whichButton) -> dialog.cancel()));
    }

    public static void showMessageConfirm(final Activity context, String message, final ActionCallback positiveCallback) {
        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(message);
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                    dialog.cancel();
                    positiveCallback.onClick();
                }).
                setNegativeButton(R.string.no, (dialog, whichButton) -> dialog.cancel());

        showDialog(context, builder);
    }


    /**
     * cancel and ok are string resource ids for the button labels; the negative button only
     * closes.
     */
    public static void showMessageConfirm(final Activity context, int id, int cancel, int ok, final ActionCallback positiveCallback) {
        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(id);
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton(ok, (dialog, whichButton) -> {
                    dialog.cancel();
                    positiveCallback.onClick();
                }).
                setNegativeButton(cancel, (dialog, whichButton) -> dialog.cancel());
        showDialog(context, builder);
    }

    public static void showMessageConfirm(final Activity context, String message, int cancel, int ok, final ActionCallback positiveCallback) {
        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(message);
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton(ok, (dialog, whichButton) -> {
            dialog.cancel();
            positiveCallback.onClick();
        }).setNegativeButton(cancel, (dialog, whichButton) -> dialog.cancel());


        showDialog(context, builder);
    }

    /**
     * Unlike the other confirm variants, both buttons run a callback.
     */
    public static void showMessageConfirm(final Activity context, int id, int cancel, int ok, final ActionCallback cancelCallback, final ActionCallback okCallback) {
        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(id);
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton(ok, (dialog, whichButton) -> {
                    dialog.cancel();
                    okCallback.onClick();
                }).
                setNegativeButton(cancel, (dialog, whichButton) -> {
                    dialog.cancel();
                    cancelCallback.onClick();
                });


        showDialog(context, builder);
    }

    public static void showMessageConfirm(final Activity context, String message, int cancel, int ok, final ActionCallback cancelCallback, final ActionCallback okCallback) {
        AlertDialog.Builder builder = getBuilder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom, null);
        TextView tv = layout.findViewById(R.id.tv_content_mess);
        tv.setText(message);
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton(ok, (dialog, whichButton) -> {
                    dialog.cancel();
                    okCallback.onClick();
                }).
                setNegativeButton(cancel, (dialog, whichButton) -> {
                    dialog.cancel();
                    cancelCallback.onClick();
                });


        showDialog(context, builder);
    }

    public static void showMessageConfirm(final Activity context, View view, final ActionCallback positiveCallback) {
        // A caller's content view with Yes and No; only Yes runs the callback.
        showDialog(context, getBuilder(context).setCancelable(false).setView(view)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                    dialog.cancel();
                    positiveCallback.onClick();
                }).setNegativeButton(R.string.no, (dialog, whichButton) -> dialog.cancel()));
    }


    public static void showMessageConfirm(final Activity context, View view, int cancel, int ok, final ActionCallback positiveCallback) {
        showDialog(context, getBuilder(context).setCancelable(false).setView(view)
                .setPositiveButton(ok, (dialog, whichButton) -> {
                    dialog.cancel();
                    positiveCallback.onClick();
                }).setNegativeButton(cancel, (dialog, whichButton) -> dialog.cancel()));
    }


    /**
     * Every dialog here uses the AppCompat_AlertDialog style. Dialogs a caller builds with it are
     * not stored in the static field, so closeMessage does not close them.
     */
    public static AlertDialog.Builder getBuilder(Activity context) {
        return new AlertDialog.Builder(context, R.style.AppCompat_AlertDialog);
    }

    /**
     * Has no buttons and cannot be cancelled, so only closeMessage or another dialog from this
     * class removes it.
     */
    public static void showProgress(Activity context) {
        closeMessage();
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.progress_bar, null, false);
        showDialog(context, getBuilder(context).setCancelable(false).setView(view));
    }

    /**
     * The field is cleared only when its dialog was showing; any exception from cancel is
     * swallowed.
     */
    public static void closeMessage() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Any Throwable from create or show is swallowed; the field may then hold a dialog that never
     * appeared.
     */
    private static void showDialog(final Activity activity, final AlertDialog.Builder builder) {
        if (activity != null && !activity.isFinishing())
            try {
                closeMessage();
                dialog = builder.create();
                dialog.show();
            } catch (Throwable e) {

            }

    }

}
