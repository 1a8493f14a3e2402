/*
 * Sends a booking built in code through the app's JSON rules to a DispatchServer and reads the
 * replies back. The Booking is written with Booking.BookingAdapter, and the layout of the
 * resulting JSON tree is checked. The tree goes out over the main activity's socket as
 * createBooking. Replies are posted on the activity's Otto bus and collected in order by a Replies
 * subscriber, while the test polls until each one has arrived. After the server accepts the
 * booking, a gListBooking request must return it as confirmed, matching both the reply and
 * SessionManager's stored list.
 */
package com.mivitra.xcar.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BookListResponse;
import unnamed.Booking;
import unnamed.JsonRequests;
import unnamed.Location2;
import unnamed.SessionManager;
import unnamed.SocketRequest;

/**
 * The booking request as the app writes it (Booking.BookingAdapter) goes to the stand-in server,
 * and the server's createBooking and gListBooking answers are read back as the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    public static class Replies {
        final List<Object> got = new ArrayList<>();

        @Subscribe public void on(Booking booking) { got.add(booking); }
        @Subscribe public void on(BookListResponse list) { got.add(list); }
    }

    @Test
    public void bookingRequestAndTheServersAnswersRoundTrip() throws Exception {
        DispatchServer server = AppHost.startServer();
        AppHost host = new AppHost(server);
        try {
            // Signs in with this number and returns the main activity whose bus and socket carry
            // the requests below.
            QUpMainActivity main = host.signIn("4155550150");
            // Registering the adapter makes toJson and fromJson for Booking go through the app's
            // own rules; Location2 is read with Gson's default reflection.
            Gson gson = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingAdapter()).create();
            Booking booking = new Booking();
            booking.setFleetId("xcar");
            booking.setBookFrom("paxApp");
            // geo is [longitude, latitude], so index 1 is 37.7955, the latitude asserted below.
            booking.setPickup(gson.fromJson("{address:'1 Ferry Building', zipCode:'94111', geo:[-122.3937, 37.7955], from:'3rd'}", Location2.class));
            booking.setDestination(gson.fromJson("{address:'333 Post St', geo:[-122.4075, 37.788]}", Location2.class));
            // With no pickup time, the adapter writes the string "Now" (see pickUpTime in
            // request).
            booking.setPickUpTime(null);
            booking.setVehicleTypeRequest("Sedan");
            booking.setNote("Gate 4");
            booking.setShareLocation(true);
            booking.setPaymentType(Booking.PERSONAL);
            booking.setLocalToken("tok_1");
            booking.setCardMask("XXXXXXXXXXXX4242");

            // Re-parsed as a JSONObject so the test checks the layout: platform and bookFrom at
            // the top, passenger data under psgInfo, and trip data under request.
            JSONObject json = new JSONObject(gson.toJson(booking));
            assertEquals("Android", json.getString("platform"));
            assertEquals("paxApp", json.getString("bookFrom"));
            JSONObject psgInfo = json.getJSONObject("psgInfo");
            assertTrue(psgInfo.getBoolean("shareLocation"));
            assertEquals("tok_1", psgInfo.getJSONObject("creditInfo").getString("localToken"));
            // A personal payment leaves the corporateInfo key out entirely, not as null.
            assertFalse(json.has("corporateInfo"));
            JSONObject request = json.getJSONObject("request");
            assertEquals("1 Ferry Building", request.getJSONObject("pickup").getString("address"));
            assertEquals(37.7955, request.getJSONObject("pickup").getJSONArray("geo").getDouble(1), 0);
            assertEquals("333 Post St", request.getJSONObject("destination").getString("address"));
            assertEquals("Sedan", request.getString("vehicleTypeRequest"));
            assertEquals(Booking.PERSONAL, request.getInt("paymentType"));
            // type and typeRate are never set on the booking yet are written as 0.
            assertEquals(0, request.getInt("type"));
            assertEquals(0, request.getInt("typeRate"));
            assertEquals("Now", request.getString("pickUpTime"));
            assertFalse(request.has("estimate"));

            Replies replies = new Replies();
            // Registered before the request is sent, so a fast reply cannot be posted before
            // anyone listens.
            main.bus.register(replies);
            main.callSocket(new SocketRequest(json, "createBooking"));
            // until polls for up to 10000 ms; a reply that never comes fails here instead of at
            // the cast.
            assertTrue(host.until(() -> replies.got.size() == 1, 10000));
            Booking created = (Booking) replies.got.get(0);
            // A newly created booking comes back PENDING, with the fields the request carried.
            assertEquals(Booking.PENDING, created.getStatus());
            assertEquals("Now", created.getPickUpTime());
            assertEquals("1 Ferry Building", created.getPickup().getAddress());
            assertEquals(37.7955, created.getPickup().getGeo()[1], 0);
            assertEquals("333 Post St", created.getDestination().getAddress());
            assertEquals("Sedan", created.getVehicleTypeRequest());
            assertEquals("Gate 4", created.getNote());
            assertTrue(created.isShareLocation());
            assertEquals("xcar", created.getFleetId());

            // Server-side acceptance, which is why the listed copy is CONFIRM and has a driver's
            // first name.
            server.acceptBooking(created.getBookId());
            main.callSocket(new SocketRequest(JsonRequests.getJSONGetListBook(10, 0, false), "gListBooking"));
            assertTrue(host.until(() -> replies.got.size() == 2, 10000));
            Booking listed = ((BookListResponse) replies.got.get(1)).getBooks().get(0);
            assertEquals(created.getBookId(), listed.getBookId());
            assertEquals(Booking.CONFIRM, listed.getStatus());
            assertEquals("Now", listed.getPickUpTime());
            assertEquals("1 Ferry Building", listed.getPickup().getAddress());
            assertEquals("Gate 4", listed.getNote());
            assertTrue(listed.getDriverFirstName().length() > 0);
            // The list reply is also stored in SessionManager, which the screens read; its first
            // entry must be this booking.
            assertEquals(listed.getBookId(), SessionManager.getInstance(main).getListBooking(0, 10, false).get(0).getBookId());
        } finally {
            // In finally, so a failed assertion still closes the host and stops the server.
            host.close();
            server.stop();
        }
    }
}
