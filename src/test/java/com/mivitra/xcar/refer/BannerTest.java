/*
 * Checks the fleet's banners on pages other than home. Three banners, each with an image served by
 * the test server and a tap action (call, email or website), go into the fleet settings with
 * applyTo set to other view before sign-in. The test turns on a static flag in BaseActivity
 * through reflection, confirms that home shows no banner, and opens drawer entry 5. It then
 * advances the main looper five seconds at a time to reach each banner in order and checks the
 * intent that each tap starts. Closing the banner hides it, and another drawer page does not bring
 * it back.
 */
package com.mivitra.xcar.refer;

import static com.mivitra.xcar.refer.Screens.drawer;
import static com.mivitra.xcar.refer.Screens.map;
import static com.mivitra.xcar.refer.Screens.outside;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseActivity;

/** The fleet's banners on the pages other than home: rotation, tap actions and close. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final DispatchServer server = AppHost.startServer();
    private final AppHost host = new AppHost(server);

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void bannersRotateActOnATapAndClose() throws Exception {
        // a closed banner stays closed for the process; each test is a new process
        Field enabled = BaseActivity.class.getDeclaredField("adsEnabled");
        enabled.setAccessible(true);
        // setBoolean with a null target writes the static field; it is set before sign-in so the
        // activities created afterwards see it enabled.
        enabled.setBoolean(null, true);
        List<Object> banners = new ArrayList<>();
        // Each row holds the image path, the action name and the action text; next() reaches the
        // banners in this order, so the three tap checks below follow it too.
        String[][] each = {{"banners/call.png", "Make a call", "+14155550123"},
                {"banners/mail.png", "Send an email", "ads@example.com"}, {"banners/site.png", "Link to website", "https://example.com/ride"}};
        for (String[] banner : each) {
            banners.add(map("url", banner[0], "action", banner[1], "txtAction", banner[2]));
            // A blank 160 by 40 RGB picture is enough, since the test only checks that the banner
            // has a drawable.
            server.putImage(banner[0], Screens.png(new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB)));
        }
        server.fleetSettings("xcar").put("banners", banners);
        server.fleetSettings("xcar").put("applyTo", "other view");

        Activity main = host.signIn("4155550161");
        // banner() returns null both when the view is missing and when it is hidden, so this
        // asserts that nothing shows on home.
        assertNull(banner(main));
        drawer(host, 5);
        // Gives the banner time to load its image before its drawable is checked.
        host.settle(1000);
        ImageView banner = banner(main);
        assertTrue(banner.isShown());
        assertNotNull(banner.getDrawable());

        banner.performClick();
        host.settle(200);
        assertEquals(Intent.ACTION_CALL, outside(host).getAction());
        assertEquals("+14155550123", outside(host).getData().getSchemeSpecificPart().trim());
        // Moves from the call banner to the email banner.
        next();
        banner.performClick();
        host.settle(200);
        assertEquals(Intent.ACTION_SEND, outside(host).getAction());
        assertArrayEquals(new String[]{"ads@example.com"}, outside(host).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Moves from the email banner to the website banner.
        next();
        banner.performClick();
        host.settle(200);
        assertEquals(Intent.ACTION_VIEW, outside(host).getAction());
        assertEquals("https://example.com/ride", outside(host).getDataString());

        // The close button is looked up in the activity's decor view, the same place where
        // banner() finds the banner.
        main.getWindow().getDecorView().findViewById(R.id.btnClose).performClick();
        host.settle(200);
        assertFalse(banner.isShown());
        drawer(host, 7);
        // On the new page the banner view may be absent or hidden; either one passes.
        assertTrue(banner(main) == null || !banner(main).isShown());
    }

    /** The next banner, five seconds later on the main looper's clock. */
    private void next() {
        // idleMainLooper moves the looper's clock forward five seconds and runs what was posted
        // within that span; settle then gives the shown banner time to update.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        host.settle(500);
    }

    private static ImageView banner(Activity activity) {
        View banner = activity.getWindow().getDecorView().findViewById(R.id.imvAds);
        // Treating a missing view and a hidden one alike lets callers test for either case with a
        // single null check.
        return banner == null || !banner.isShown() ? null : (ImageView) banner;
    }
}
