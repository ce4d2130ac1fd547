package com.dravanex.checklist.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.TourActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper of the account jobs (J1-J10): starts the app from its launcher and reads what is shown. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The launcher intent of the manifest, started and run until the start-up checks are done. */
    static TourActivity launch() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, launch).setup().get();
        Screens.settle();
        return tour;
    }

    /** The tour's last page and its start button: the login dialog when not signed in. */
    static Dialog openLogin(TourActivity tour) throws Exception {
        ViewPager pager = tour.findViewById(ViewIds.pager);
        pager.setCurrentItem(3, false);
        Screens.settle();
        click(withText(pager, tour.getString(StringResources.start_app)));
        return shownDialog();
    }

    /** Starts the activity the given one started last, as Android would, and lets it settle. */
    static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        Screens.settle();
        return started;
    }

    /**
     * The one refusal the account server can't give: a licence server on 127.0.0.1 that signs anyone in
     * and answers a user whose only licence (for the given package) ran out in 2000.
     */
    static HttpServer expiredLicenceServer(String pkg) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String body = exchange.getRequestURI().getPath().endsWith("oauth/token")
                    ? "{\"token_type\":\"Bearer\",\"access_token\":\"expired-licence\",\"expires_in\":3600}"
                    : "{\"code\":20209,\"data\":{\"user_id\":\"9\",\"email\":\"old@example.org\",\"user_name\":\"Old\",\"licenses\":[{\"name\":\"Old\","
                    + "\"app_package\":\"" + pkg + "\",\"licensed\":true,\"expiry_date\":\"2000-01-01\"}]}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** The page the dialog's web view was sent to, fetched as a browser does (form null) or with its form posted. */
    static String webPage(Dialog dialog, String form) throws IOException {
        String url = shadowOf((WebView) dialog.findViewById(ViewIds.webview)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void click(View view) throws Exception {
        view.performClick();
        Screens.settle();
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All texts of the window (title, message, fields, buttons), one per line. */
    static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    static String text(Dialog dialog) {
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view with exactly this text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
