package com.mivitra.taxi.client.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Booking;
import unnamed.BookListResponse;
import unnamed.CancelResponseEvent;
import unnamed.CardListResponse;
import unnamed.ChatMessage;
import unnamed.FleetInfoEvent;
import unnamed.LoginEvent;
import unnamed.NetworkErrorEvent;
import unnamed.ServerResponse;
import unnamed.SessionManager;
import unnamed.SignOutResponse;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * QUPService and QUpImplement: the launch screen's register, the answers turned into the screens'
 * events, failures, requests waiting for the service and the connection, and reconnection.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private DispatchServer server;
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Records what is posted on the bus. */
    public static class Posted {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void on(ServerResponse e) { events.add(e); }
        @Subscribe public void on(LoginEvent e) { events.add(e); }
        @Subscribe public void on(NetworkErrorEvent e) { events.add(e); }
        @Subscribe public void on(CardListResponse e) { events.add(e); }
        @Subscribe public void on(BookListResponse e) { events.add(e); }
        @Subscribe public void on(CancelResponseEvent e) { events.add(e); }
        @Subscribe public void on(SignOutResponse e) { events.add(e); }
        @Subscribe public void on(SocketResponse e) { events.add(e); }
        @Subscribe public void on(FleetInfoEvent e) { events.add(e); }
        @Subscribe public void on(ChatMessage e) { events.add(e); }

        Object last() {
            return events.get(events.size() - 1);
        }
    }

    /**
     * The launch screen starts the service, which registers; the server's answer for a fresh
     * install sends the passenger to the fleet code screen.
     */
    @Test
    public void splashRegistersWithTheServerAndRoutesOnItsAnswer() {
        server = AppHost.startServer();
        host = new AppHost(server);
        host.launch(SplashActivity.class, null);
        host.await(FleetCodeActivity.class, 15000);
        assertNull(host.dialog());
    }

    /** Each answer, by its event, becomes the event the screens wait for and is kept in the session. */
    @Test
    public void answersBecomeTheScreensEventsAndAreKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bus bus = new Bus(ThreadEnforcer.ANY);
        Posted posted = new Posted();
        bus.register(posted);
        QUpImplement listener = new QUpImplement(app, bus);
        SessionManager session = SessionManager.getInstance(app);

        listener.onResponse("register", answer("{}", "{returnCode:1, currentRev:'4.7', info:{userId:'psg-1', fleetId:'xcar'},"
                + " settings:{fleetName:'XCar'}}"));
        assertEquals("4.7", ((ServerResponse) posted.last()).getCurrentRev());
        assertEquals("psg-1", session.getUserId());
        assertEquals("XCar", session.getFleetName());
        listener.onResponse("reconnect", answer("{}", "{returnCode:3}"));
        assertEquals("reconnect", ((LoginEvent) posted.last()).status);
        assertEquals(3, ((LoginEvent) posted.last()).action);

        listener.onResponse("getListCard", answer("{}", "{returnCode:1, response:[{localToken:'a'}, {localToken:'b', crossZone:true}]}"));
        assertEquals(2, ((CardListResponse) posted.last()).getResponse().size());
        assertEquals("a", session.getCreditCards(false).get(0).getLocalToken());
        assertEquals("b", session.getCreditCards(true).get(0).getLocalToken());
        assertEquals(1, session.getCreditCards(true).size());

        listener.onResponse("gListBooking", answer("{limit:10, skip:0, reservation:true}",
                "{returnCode:1, books:[{bookId:'1002', status:'pre', request:{pickup:{address:'1 Market St'}}}]}"));
        assertEquals("1002", ((BookListResponse) posted.last()).getBooks().get(0).getBookId());
        assertEquals(Booking.PRE, session.getListBooking(0, 10, true).get(0).getStatus());
        assertNull(session.getListBooking(0, 10, false));
        listener.onResponse("cancel", answer("{bookId:'1002'}", "{code:1, bookId:'1002', charge:false}"));
        assertTrue(posted.last() instanceof CancelResponseEvent);
        assertNull(session.getBook("1002"));

        listener.onResponse("checkPromotion", answer("{promotionCode:'X'}", "{returnCode:1, response:{promotionCode:'X'}}"));
        assertEquals(1, ((SocketResponse) posted.last()).getReturnCode());
        listener.onResponse("getFleetInfo", answer("{}", "{returnCode:1, ft:1.5, maskedPhoneNumber:[]}"));
        assertTrue(posted.last() instanceof FleetInfoEvent);
        listener.onResponse("chat", new SocketResponse(new JSONObject("{bookId:'1001', id:'m1', body:'Hi'}"), null));
        assertEquals(3, ((ChatMessage) posted.last()).getStatus());
        assertEquals("Hi", session.getMessages("1001").get(0).getMessage());
        listener.onResponse("getListCard", new SocketResponse(new JSONObject(), null));
        assertEquals("getListCard", ((NetworkErrorEvent) posted.last()).getAction());

        listener.onResponse("logout", answer("{}", "{returnCode:0}"));
        assertEquals("logout", ((NetworkErrorEvent) posted.last()).getAction());
        assertEquals("psg-1", session.getUserId());
        listener.onResponse("logout", answer("{}", "{returnCode:1}"));
        assertTrue(posted.last() instanceof SignOutResponse);
        assertNull(session.getUser());
    }

    /**
     * Without a server a request fails with its event name and the launch screen's register with
     * -1; a quiet one (mode 7) fails silently and one that must not wait (mode 8) fails at once.
     */
    @Test
    public void failedRequestsAreReportedByTheirEvent() {
        host = new AppHost(null);
        QUPService service = host.service();
        Posted posted = new Posted();
        service.bus.register(posted);
        service.callSocketAbstract(new SocketRequest("getTokenMapProvider", 8));
        assertEquals("getTokenMapProvider", ((NetworkErrorEvent) posted.last()).getAction());
        service.callSocketAbstract(new SocketRequest("notMe", 7));
        service.callSocketAbstract(new SocketRequest("getListCard"));
        service.callSocketAbstract(new SocketRequest("register", 1, service.listener));
        assertEquals(1, posted.events.size());
        assertTrue(host.until(() -> posted.events.size() > 2, 10000));
        host.settle(300);
        assertEquals(3, posted.events.size());
        assertEquals("getListCard", ((NetworkErrorEvent) posted.events.get(1)).getAction());
        assertEquals(-1, ((ServerResponse) posted.last()).getReturnCode());
    }

    /**
     * A request made before the screen is bound waits for the service, which waits for the
     * connection and registers the passenger before sending it.
     */
    @Test
    public void requestsWaitForTheServiceAndTheConnection() {
        server = AppHost.startServer();
        host = new AppHost(server);
        QUpMainActivity main = host.signIn("4155550142");
        // The app closes the connection (as the launch screen does before sign-in).
        main.callSocket(new SocketRequest("disconnect", 3));
        host.settle(300);

        SplashActivity unbound = Robolectric.buildActivity(SplashActivity.class).create().get();
        SocketResponse[] answer = {null};
        unbound.callSocket(new SocketRequest("getListCard", 0, (event, data) -> answer[0] = data));
        assertNull(answer[0]);
        assertTrue(host.until(() -> answer[0] != null, 10000));
        // Cards are only listed for a registered passenger.
        assertEquals(1, answer[0].getReturnCode());
    }

    /**
     * When the server goes away the service says so and keeps trying; when it is back the service
     * connects, registers the passenger again (the server's pushes reach the app) and the screen
     * says it is connected.
     */
    @Test
    public void reconnectsAndRegistersAgainWhenTheServerIsBack() throws Exception {
        server = AppHost.startServer();
        host = new AppHost(server);
        QUpMainActivity main = host.signIn("4155550143");
        SessionManager session = SessionManager.getInstance(main);
        int unread = session.getInboxUnread();
        Posted posted = new Posted();
        main.bus.register(posted);
        List<String> states = new ArrayList<>();

        server.stop();
        assertTrue(host.until(() -> connection(posted, states).contains("reconnecting"), 15000));
        assertEquals("disconnect", states.get(0));
        server.start();
        assertTrue(host.until(() -> connection(posted, states).contains("reconnect"), 20000));
        assertEquals(1, ((LoginEvent) posted.last()).action);
        assertTrue(host.describe(), host.describe().contains(main.getString(R.string.connected)));
        server.sendInbox(session.getUserId(), "Back", "The server is back");
        assertTrue(host.until(() -> session.getInboxUnread() == unread + 1, 5000));
    }

    /** The connection states posted so far. */
    private static List<String> connection(Posted posted, List<String> states) {
        states.clear();
        for (Object event : posted.events) {
            if (event instanceof LoginEvent) {
                states.add(((LoginEvent) event).status);
            }
        }
        return states;
    }

    private static SocketResponse answer(String request, String data) throws JSONException {
        return new SocketResponse(new JSONObject(request), new JSONObject(data));
    }
}
