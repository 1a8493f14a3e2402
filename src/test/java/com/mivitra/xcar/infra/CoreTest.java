package com.mivitra.xcar.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.service.QUpImplement;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.xcar.AppHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Booking;
import unnamed.CardType;
import unnamed.DeviceDbHelper;
import unnamed.Receipt;
import unnamed.SessionData;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** The application builds its graph: every screen gets the one bus and the one socket listener. */
    @Test
    public void applicationStartsWithItsGraph() {
        AppHost host = new AppHost(null);
        PsgApplication app = (PsgApplication) RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertSame(first.get(), app.getContext());
        assertTrue(first.get().listener instanceof QUpImplement);
        first.pause();
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        assertSame(second.get(), app.getContext());
        assertSame(first.get().bus, second.get().bus);
        assertSame(first.get().listener, second.get().listener);
        second.pause();
        host.close();
    }

    /** What the session and the device settings hold is read back by new instances, as after a restart. */
    @Test
    public void sessionAndDeviceSettingsSurviveARestart() throws Exception {
        PsgApplication app = (PsgApplication) RuntimeEnvironment.getApplication();
        Gson gson = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingAdapter()).create();
        SessionManager session = SessionManager.getInstance(app);
        session.updatePassengerInfo(gson.fromJson("{userId:'psg-7', fleetId:'xcar', firstName:'Ann', editedProfile:true,"
                + " phone:{full:'+14155550123', country:'US', number:'4155550123'}}", SessionData.class));
        session.updateSettings(new JSONObject("{fleetName:'XCar', tipActive:true, googleKeys:['k0']}"));
        session.updateBook(gson.fromJson("{code:1, bookId:'1001', status:'booked', pickUpTime:'Now',"
                + " pickup:{address:'1 Market St', geo:[-122.39, 37.79]}, request:{vehicleTypeRequest:'Sedan'}}", Booking.class));
        session.addReceipt(gson.fromJson("{bookId:'1000', total:12.5}", Receipt.class));
        DeviceDbHelper device = DeviceDbHelper.getInstance(app);
        device.addFleetCode("xcar");
        device.addPhoneNumberAndCountry("4155550123", "{countryISO:'US'}");
        device.updateAppReminded(true);

        restart(SessionManager.class, null);
        restart(DeviceDbHelper.class, device);
        session = SessionManager.getInstance(app);
        assertEquals("psg-7", session.getUserId());
        assertEquals("Ann", session.getUser().getFirstName());
        assertTrue(session.getUser().isEditedProfile());
        assertEquals("4155550123", session.getUser().getPhoneFormat().getNumber());
        assertEquals("XCar", session.getFleetName());
        assertTrue(session.isTipActive());
        assertFalse(session.isShowPromo());
        assertEquals("k0", session.getGoogleKey()[0]);
        Booking book = session.getBook("1001");
        assertEquals(Booking.CONFIRM, book.getStatus());
        assertEquals("1 Market St", book.getPickup().getAddress());
        assertEquals("Sedan", book.getVehicleTypeRequest());
        assertEquals("1000", session.getReceiptOnTop().getBookId());
        device = DeviceDbHelper.getInstance(app);
        assertEquals("xcar", device.getFleetId());
        assertEquals("4155550123", device.getPhoneNumberAndCountry()[0]);
        assertTrue(device.isUpdateAppReminded());

        // Signing in with another fleet clears the session; the device keeps its own settings.
        session.reset(null);
        assertNull(session.getUser());
        assertNull(session.getBook("1001"));
        assertEquals("xcar", device.getFleetId());
    }

    /** The card number field tells the brand from the first digits as typed and checks the number. */
    @Test
    public void cardNumberFieldTellsTheBrandAndChecksTheNumber() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CardEditText field = new CardEditText(activity);
        List<Object> told = new ArrayList<>();
        field.setFullTextListener(told::add, told::add, "Stripe");

        type(field, "3");
        assertEquals(CardType.UNKNOWN, field.getCardType());
        type(field, "78282246310005");
        assertEquals("3782 8224 6310 005", field.getText().toString());
        assertEquals("378282246310005", field.getCardNumber());
        assertTrue(field.isValid());
        assertEquals(List.of(CardType.AMEX, 0), told);

        field.setText("");
        type(field, "41111111111111121234");
        assertEquals(CardType.VISA, field.getCardType());
        assertEquals("4111111111111112123", field.getCardNumber());
        assertFalse(field.isValid());
        field.setText("4111111111111112");
        assertFalse(field.isValid());
        field.setText("4111111111111111");
        assertTrue(field.isValid());
        field.setText("5555555555554444");
        assertEquals(CardType.MASTERCARD, field.getCardType());
        assertTrue(field.isValid());
        field.setText("6011111111111117");
        assertEquals(CardType.DISCOVER, field.getCardType());
        assertTrue(field.isValid());
        field.setText("3530111333300000");
        assertEquals(CardType.JCB, field.getCardType());
        assertTrue(field.isValid());
    }

    private static void type(CardEditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    /** Drops the process-wide instance, as a new process starts without it. */
    private static void restart(Class<?> type, DeviceDbHelper open) throws Exception {
        if (open != null) {
            open.close();
        }
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
