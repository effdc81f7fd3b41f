package com.ws.WinCam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import camera.CameraServer;

/**
 * The app's start, not a test (the test command leaves it out):
 *     mvn -B test -Dtest=AppStart -Dcamera.folder=FOLDER [-Dcamera.size=MB]
 * Plays the host: grants the permissions, turns Wi-Fi (joined to the camera's network), Bluetooth
 * and location on, serves FOLDER as the camera's memory card, launches the launcher activity and
 * taps "start", creating the services the app starts or binds. Saves a PNG of each screen under
 * target/ and prints the screens it went through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    private final List<String> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // When camera.size is unset, Long.getLong falls back to 32768, which gives a 32768 MB
        // card.
        CameraServer camera = Host.camera(new File(System.getProperty("camera.folder")), Long.getLong("camera.size", 32768));
        Application app = Host.app();
        Host.grant();
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.location(true);

        // The launch intent is taken from the package manager, so the run begins wherever the
        // manifest's launcher points.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        activity.findViewById(R.id.tv_start).performClick();
        // This has to run after the tap and before the next activity opens: the services the tap
        // started must exist, with binders registered, before that activity binds to them.
        startServices(app);
        open(shadowOf(activity).getNextStartedActivity());

        camera.stop();
        System.out.println("Screens: " + String.join(" -> ", screens));
    }

    /** Opens the activity the intent names, lets it run a few seconds and saves its screen. */
    private Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component, because without one there is no class to build.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.run(3000);
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screen is added before the file is named, so the first screen saves as
        // start-1-<activity>.png.
        screens.add(type.getSimpleName());
        File png = new File("target/start-" + screens.size() + "-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** Robolectric only records startService: create each service and hand over its binder. */
    private void startServices(Application app) throws Exception {
        Intent intent;
        // The queue is polled again after each service is created, so a service started by another
        // one is picked up too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // From here on, a bindService call for this component gets this instance's binder, and
            // that binder may be null.
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        }
    }
}
