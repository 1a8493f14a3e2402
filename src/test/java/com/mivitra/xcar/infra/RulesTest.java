package com.mivitra.xcar.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.junit.Test;

import unnamed.Booking;
import unnamed.CurrencyUtil;
import unnamed.PolylineDecoder;

/**
 * Pure rules the screens rest on: the update check, money text, route decoding and the booking's
 * status as the server's answers give it.
 */
public class RulesTest {

    /** SplashActivity offers the update when the app's version is older than the server's. */
    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(CurrencyUtil.isOlderVersion("4.10", "4.9"));
        assertTrue(CurrencyUtil.isOlderVersion("4.6.2802", "4.6.2801"));
        assertTrue(CurrencyUtil.isOlderVersion("5", "4.6.2801"));
        assertTrue(CurrencyUtil.isOlderVersion("4.6.1", "4.6"));
        assertFalse(CurrencyUtil.isOlderVersion("4.6.2801", "4.6.2801"));
        assertFalse(CurrencyUtil.isOlderVersion("4.6", "4.6.0"));
        assertFalse(CurrencyUtil.isOlderVersion("4.5.9999", "4.6.2801"));
        assertFalse(CurrencyUtil.isOlderVersion("4.9", "4.10"));
        assertFalse(CurrencyUtil.isOlderVersion(null, "4.6.2801"));
    }

    @Test
    public void moneyIsRoundedHalfUpToTheCurrencysDecimals() {
        assertEquals("$12.35", CurrencyUtil.roundNumber("USD", 12.345));
        assertEquals("$1,234.50", CurrencyUtil.roundNumber("usd", 1234.5));
        assertEquals("$0.00", CurrencyUtil.roundNumber("USD", 0));
        assertEquals("¥1,235", CurrencyUtil.roundNumber("JPY", 1234.5));
        assertEquals("KWD1.235", CurrencyUtil.roundNumber("KWD", 1.2345));
        assertEquals("2.50", CurrencyUtil.roundNumber("", 2.499));
        assertEquals(2.68, CurrencyUtil.round(2.675, 2), 0);
    }

    /** Google's documented example: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453). */
    @Test
    public void encodedRouteDecodesToItsPoints() {
        List<LatLng> points = PolylineDecoder.decodePolyLineDirection("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
        // One point per pair of values; a single point south-west of 0,0: (-0.00001, -0.00002).
        List<LatLng> single = PolylineDecoder.decodePolyLineDirection("@B");
        assertEquals(1, single.size());
        assertEquals(-0.00001, single.get(0).latitude, 1e-12);
        assertEquals(-0.00002, single.get(0).longitude, 1e-12);
        assertTrue(PolylineDecoder.decodePolyLineDirection("").isEmpty());
    }

    /** The server's status words as the booking screens read them (BookingAdapter, Booking.setStatus). */
    @Test
    public void bookingStatusAndTimesFollowTheServersAnswer() {
        Object[][] words = {{"pending", Booking.PENDING}, {"booked", Booking.CONFIRM}, {"engaged", Booking.IN_CAR},
                {"droppedOff", Booking.DROP_OFF}, {"pre", Booking.PRE}, {"confirmed", Booking.CONFIRM_PRE},
                {"arrived", Booking.ARRIVED}, {"canceled", Booking.PENDING}};
        for (Object[] word : words) {
            assertEquals(word[0].toString(), word[1], booking("{status:'" + word[0] + "'}").getStatus());
        }
        assertEquals(Booking.PRE, booking("{status:'pending', reservation:true}").getStatus());
        assertEquals(Booking.CONFIRM, booking("{status:'booked', reservation:true}").getStatus());
        // The driver's confirmation counts only while the booking is still pending.
        assertEquals(Booking.ARRIVED, booking("{status:'pending', drvConfirm:{status:'arrived'}}").getStatus());
        assertEquals(Booking.CONFIRM, booking("{status:'booked', drvConfirm:{status:'arrived'}}").getStatus());

        // An answer with "code" (createBooking) gives pickup and time at the top; a listed booking in request and time.
        Booking created = booking("{code:1, pickup:{address:'A'}, pickUpTime:'Now', request:{pickup:{address:'B'}}}");
        assertEquals("A", created.getPickup().getAddress());
        assertEquals("Now", created.getPickUpTime());
        Booking listed = booking("{pickup:{address:'A'}, time:{pickUpTime:'2024-03-07T09:05:00.000Z'},"
                + " request:{pickup:{address:'B'}}, pickUpTime:false}");
        assertEquals("B", listed.getPickup().getAddress());
        assertEquals("2024-03-07T09:05:00.000Z", listed.getPickUpTime());
        assertFalse(listed.isTimePickUp());
    }

    private static Booking booking(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingAdapter()).create();
        return gson.fromJson(json, Booking.class);
    }
}
