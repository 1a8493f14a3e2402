package com.mivitra.xcar;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.server.DispatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Started by Start (not a test): the stand-in server on this machine, then the app as the phone
 * starts it, the launcher activity first; prints the screen it settles on and saves it as
 * target/screen.png. With -Dstart.phone=<number> that passenger first signs in through the
 * screens, then the app starts again as signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        DispatchServer server = AppHost.startServer();
        server.setAutoDispatch(true);
        AppHost host = new AppHost(server);
        try {
            String phone = System.getProperty("start.phone", "");
            if (phone.isEmpty()) {
                host.launch(SplashActivity.class, null);
            } else {
                host.signIn(phone);
                host.restart();
            }
            host.until(() -> !(host.top() instanceof SplashActivity), 15000);
            host.settle(2000);
            assertNotNull(host.top());
            System.out.println("Screen: " + host.describe());
            View root = host.top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            host.close();
            server.stop();
        }
    }
}
