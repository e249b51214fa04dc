package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Does the system's part for the screens, and no more: the content server stand-in on one local
 * port for the whole run (eserler.server points at it), a fresh database for each application,
 * AudioService bound as Android binds it, the storage permission answered, the main looper run.
 */
public final class Host {
    private static ContentServer server;
    private static int port;

    /** For each test: the server up (again after a test that took it down) and a fresh AudioService. */
    public static class Screens extends ExternalResource {
        public AudioService service;

        @Override
        protected void before() throws Throwable {
            serverUp();
            service = service();
        }

        @Override
        protected void after() {
            try {
                serverUp();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the server, again on the same port after serverDown. */
    public static void serverUp() throws Exception {
        if (server != null) return;
        server = new ContentServer(Paths.get("stubs/contentserver/data"), port);
        port = server.port();
        System.setProperty("eserler.server", "http://127.0.0.1:" + port);
    }

    /** The server can no longer be reached. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    /**
     * Drops the last application's database and broadcast receivers, creates AudioService and
     * hands its binder to bindService.
     */
    public static AudioService service() throws Exception {
        // what the last test's player still loads lands before the new receivers exist
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<?> shared : new Class<?>[]{DBHelper.class, LocalBroadcastManager.class}) {
            Field instance = shared.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AudioService service = Robolectric.setupService(AudioService.class);
        // Android calls onBind once, for the first bind: MainActivity's, with book_id -1.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
                service.onBind(new Intent().putExtra("book_id", -1)));
        return service;
    }

    /** MainActivity created and shown, its storage permission answered (granted). */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        main.onRequestPermissionsResult(200, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        return main;
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen shows just these texts, in order. */
    public static void shows(Activity activity, String... expected) {
        List<String> wanted = Arrays.asList(expected);
        try {
            until(() -> wanted.equals(texts(activity)));
        } catch (AssertionError e) {
            assertEquals(wanted, texts(activity));
        }
    }

    /** The first shown view with this text. */
    public static TextView view(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) if (view.getText().toString().equals(text)) return view;
        throw new AssertionError("not shown: " + text);
    }

    /** The texts that the screen shows, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    private static void collect(View view, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) views.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
