/*
 * Turns booking, receipt, inbox and chat events into system notifications and Otto bus posts. Each
 * push method posts its update events, then builds an Intent for the screen to open. Most methods
 * hand that Intent to showNotification, which wraps it in a PendingIntent on channel "channel_01"
 * under the tag "direct_tag". pushNotificationBook(String, String) instead builds its own
 * notification with yes and no actions. Both paths call cancelAll before notify, so only the
 * newest notification remains. Receipt completion either opens the payment screen directly or
 * notifies, saving the intent in the static currentIntent.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.app.BaseModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookUpdateEvent;
import unnamed.Booking;
import unnamed.DeviceUtils;
import unnamed.NavigationEvent;
import unnamed.InboxMessage;
import unnamed.InboxUpdateEvent;
import unnamed.Receipt;
import unnamed.ReceiptDetailRequest;
import unnamed.UpdateReceiptEvent;
import unnamed.SessionManager;

public class QUpNotificationManager implements BaseModule {

    private Bus bus;
    /**
     * Static, so it outlives this instance; it holds the last PaymentCompletedActivity intent
     * saved while isBackground was false.
     */
    public static Intent currentIntent;
    private Context context;

    public QUpNotificationManager(Context context, Bus bus) {
        this.bus = bus;
        this.context = context;
    }

    /**
     * When built with PsgApplication, returns the context that application reports, falling back
     * to the stored one if that is null. The instanceof checks on SplashActivity and
     * MessagesActivity below depend on this.
     */
    public Context getContext() {
        if (context instanceof PsgApplication) {
            PsgApplication application = (PsgApplication) context;
            Context context = application.getContext();
            return context != null ? context : this.context;
        }
        return this.context;
    }

    /**
     * The bus update is posted before the notification; book.hashCode() serves as the notification
     * id.
     */
    public void pushNotificationBook(Booking book, String message) {
        Intent cIntent = new Intent();
        bus.post(new BookUpdateEvent(book));
        cIntent.setClass(getContext(), MyBookDetailActivity.class);
        cIntent.putExtra("book", book.getBookId());
        showNotification(book.hashCode(), message, cIntent);
    }

    /**
     * Both PendingIntents open MyBookDetailActivity for the same booking, and only the confirm one
     * adds "from" = 2. PendingIntent matching ignores extras, so request codes 3 and 4 keep them
     * distinct; with one shared code, FLAG_UPDATE_CURRENT would merge them into a single intent.
     */
    public void pushNotificationBook(String bookId, String message) {
        Context context = getContext();
        Intent cancelIntent = new Intent(context, MyBookDetailActivity.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cancelIntent.putExtra("book", bookId);
        PendingIntent pendingCIntent  = PendingIntent.getActivity(context, 3, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent confirmIntent = new Intent(context, MyBookDetailActivity.class);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        confirmIntent.putExtra("book", bookId);
        confirmIntent.putExtra("from", 2);
        PendingIntent pendingCfIntent  = PendingIntent.getActivity(context, 4, confirmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri	 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(context.getString(R.string.app_name))
                .bigText(message);

        // Tapping the body sends the same intent as the "no" action; both action icons are
        // transparent.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "channel_01")
                        .setTicker(message)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setVibrate(new long[] {1000,1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setStyle(bigTextStyle)
                        .addAction(android.R.color.transparent, context.getString(R.string.no), pendingCIntent)
                        .addAction(android.R.color.transparent, context.getString(R.string.yes), pendingCfIntent)
                        .setContentIntent(pendingCIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
            // The id comes from bookId.hashCode(), and the tag is the same one showNotification
            // uses.
            mNotificationManager.notify("direct_tag", bookId.hashCode(), mBuilder.build());
        }
    }

    public void pushNotificationToHome(Booking book, String message) {
        Intent cIntent = new Intent();
        book.setUpdateStatus(-1);
        bus.post(new BookUpdateEvent(book));
        // Asks for the receipt of this booking over the bus as well as marking the booking
        // updated.
        bus.post(new ReceiptDetailRequest(book.getBookId()));
        cIntent.setClass(getContext(), QUpMainActivity.class);
        showNotification(book.hashCode(), message, cIntent);
    }

    public void pushNotificationReceipt(Receipt receipt, String message) {
        Booking b = new Booking(receipt.getBookId());
        b.setUpdateStatus(-1);
        bus.post(new BookUpdateEvent(b));
        bus.post(new UpdateReceiptEvent(receipt, message));
        Intent intent = new Intent(getContext(), ReceiptDetailActivity.class)
                .putExtra("receipt", receipt);
        showNotification(receipt.hashCode(), message, intent);
    }

    public void pushNotificationNewInbox(InboxMessage inbox, String message) {
        bus.post(new InboxUpdateEvent());
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new NavigationEvent(1, inbox));
        // The cast keeps the low 32 bits of the clock, so the value may be negative; it serves
        // only as the notification id.
        int requestID = (int) System.currentTimeMillis();
        showNotification(requestID, message, intent);
    }

    public void pushNotificationReceiptComplete(String message, boolean isBackground, JSONObject data) {
        String bookId = "";

        try {
            // If data lacks bookId, the exception is printed and bookId keeps its initial value.
            bookId = data.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context mContext = getContext();

        // The whole payload is parsed as a Receipt, stored, and its booking removed from the
        // session before the bus update.
        Receipt receipt = new Gson().fromJson(data.toString(), Receipt.class);
        SessionManager.getInstance(mContext).addReceipt(receipt);
        SessionManager.getInstance(mContext).deleteBooking(bookId);

        Booking book = new Booking(bookId);
        book.setUpdateStatus(-1);
        bus.post(new BookUpdateEvent(book));

        Intent intent = new Intent(mContext, PaymentCompletedActivity.class);
        intent.putExtra("bookId", bookId);

        try {
            // Opens the payment screen directly only when the app is visible and the context is
            // not SplashActivity; otherwise it notifies.
            if ((mContext instanceof SplashActivity) || !DeviceUtils.isAppVisible(mContext)) {
                if (!isBackground) {
                    currentIntent = intent;
                }
                showNotification(bookId.hashCode(), message, intent);
            } else {
                // NEW_TASK is needed to start an activity from a non-activity context; without it
                // startActivity throws AndroidRuntimeException, which the catch below turns into a
                // notification.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        } catch (AndroidRuntimeException ignored) {
            if (!isBackground) {
                currentIntent = intent;
            }
            showNotification(bookId.hashCode(), message, intent);
            ignored.printStackTrace();
        }
    }

    public void pushNotificationMessage(String bookId, String message) {
        Context context = getContext();
        // Skips the notification only when MessagesActivity is the current context and the app is
        // visible.
        if (!(context instanceof MessagesActivity) || !DeviceUtils.isAppVisible(context)) {
            Intent cIntent = new Intent(context, MessagesActivity.class);
            cIntent.putExtra("book", bookId);
            showNotification(bookId.hashCode(), message, cIntent);
        }
    }

    private void showNotification(int requestId, String message, Intent intent) {
        // Added to every intent shown here, so the opened screen can tell it came from a
        // notification.
        intent.putExtra("is_from_notification", true);

        Context context = getContext();

        // Every call uses request code 0, so intents for the same activity resolve to one
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri    = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String appName = context.getString(R.string.app_name);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(appName)
                .bigText(message);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "channel_01")
                        .setTicker(message)
                        .setContentTitle(appName)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setVibrate(new long[] {1000,1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setStyle(bigTextStyle)
                        .setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Cancels every notification the app shows, including ones from
            // pushNotificationBook(String, String), before posting this one.
            mNotificationManager.cancelAll();
            mNotificationManager.notify("direct_tag", requestId, mBuilder.build());
        }
    }
}
