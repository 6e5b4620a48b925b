/*
 * Robolectric tests of the about screen's texts and contact links, of the update check's offer
 * rules and download, of the exit confirmations and of the log sign-in form. The update tests run
 * an UpdateServer for the check and wait for each answer with awaitCheck before asserting on the
 * dialog shown. Every test starts the app through AppTest's helpers, and each one that starts a
 * server stops it in finally.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.model.update.CheckManager;
import com.bradario.MultimeterBLE.LoginLogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;

import meter.StandInMeter;
import update.UpdateServer;

public class AboutTest extends AppTest {

    @Test
    public void aboutShowsVersionAndContactsThatOpenTheirApps() {
        MultimeterActivity main = launch();
        // A B35T meter is connected before the about screen opens, and the versions below are
        // asserted with that meter in place.
        pick(main, main.findViewById(R.id.connect_device), new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T"));
        shadowOf(main).clickMenuItem(R.id.about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals(" V2.1", text(about, R.id.VersionText));
        assertEquals("  " + app.getString(R.string.about_hardwareversion) + " V1.0", text(about, R.id.HardWareVersionText));
        assertEquals("  sales@measurehub.example", text(about, R.id.EmailText));
        assertEquals(View.GONE, about.findViewById(R.id.sina_layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.qq_layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_update).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.copyright_layout).getVisibility());

        // Each contact row must start its own intent: SENDTO with a mailto address, a tel address,
        // then VIEW with the web address; getNextStartedActivity takes them in the order they were
        // started.
        about.findViewById(R.id.EmailText).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:sales@measurehub.example"), email.getData());
        about.findViewById(R.id.TelephoneText).performClick();
        assertEquals(Uri.parse("tel:+00-00-55500103"), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.WebSiteText).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.measurehub.example"), web.getData());
        // From here on Robolectric throws ActivityNotFoundException for intents no activity
        // resolves, so the same tel click must end in the about_unsupport toast.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.TelephoneText).performClick();
        assertEquals(app.getString(R.string.about_unsupport), lastToast());

        // A short tap on the logo toasts the version with its build tag; a long press opens the
        // log sign-in screen.
        about.findViewById(R.id.about_icon).performClick();
        assertEquals(" V2.1 20190506.48V21", lastToast());
        about.findViewById(R.id.about_icon).performLongClick();
        assertEquals(LoginLogActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the server has answered a check and the check has handed on its result. */
    private static void awaitCheck(UpdateServer server, int answered) throws InterruptedException {
        // Waits up to 500 × 10 ms for the server's answer count to pass the count given, i.e. for
        // a new answer.
        for (int i = 0; i < 500 && server.answered.get() <= answered; i++) {
            Thread.sleep(10);
        }
        // Then polls every thread's stack until no frame belongs to CheckManager, again for about
        // 5 s.
        for (int i = 0; i < 500; i++) {
            boolean checking = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // startsWith also matches CheckManager's nested and anonymous classes, such as
                    // CheckManager$1.
                    checking |= frame.getClassName().startsWith(CheckManager.class.getName());
                }
            }
            // The main looper runs before the exit test, so a result the check posted is applied
            // even in the round that ends the wait.
            idle();
            if (!checking) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static AlertDialog shownDialog() {
        // The latest dialog may be an earlier, closed one, so only a showing dialog counts as an
        // offer.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void startOffersAnUpdateThatHoldsTheVersionAndDownloadQueuesIt() throws Exception {
        // The server exists before launch, so it answers the check the app runs at start.
        UpdateServer server = new UpdateServer();
        try {
            launch();
            awaitCheck(server, 0);
            AlertDialog offer = shownDialog();
            assertEquals("Version 2.2: faster reconnects.", shadowOf(offer).getMessage());
            // Accepting the offer must queue exactly one download, with the update's address.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(downloads).getRequestCount());
            try (Cursor queued = downloads.query(new DownloadManager.Query())) {
                assertTrue(queued.moveToFirst());
                assertEquals("http://updates.example/software/android/multimeter_2.2.apk",
                        queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
            }
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for
            // later tests.
            server.stop();
        }
    }

    /**
     * Builds an update list: one app entry whose category array holds the given entries.
     */
    private static String list(String... categories) {
        return "[{\"apk\":\"com.brinodex.androidblemultimeter\",\"product\":\"androidblemultimeter\",\"category\":["
                + String.join(",", categories) + "]}]";
    }

    /**
     * One offer rule: vendor, series, from and to versions, a fixed path and a description; the
     * description is the offer's message, so offerFor shows which entry matched.
     */
    private static String category(String vender, String series, String from, String to, String des) {
        return "{\"vender\":\"" + vender + "\",\"series\":\"" + series + "\",\"ver_s\":\"" + from + "\",\"ver_e\":\"" + to
                + "\",\"path\":\"http://updates.example/a.apk\",\"des\":\"" + des + "\"}";
    }

    private String offerFor(UpdateServer server, MultimeterActivity main, String list) throws Exception {
        server.setList(list);
        // The count is taken before the check, so awaitCheck waits for this check's answer, not an
        // earlier one.
        int answered = server.answered.get();
        CheckManager.getInstance().setContext(main);
        CheckManager.getInstance().checkAtBackstage();
        awaitCheck(server, answered);
        AlertDialog offer = shownDialog();
        if (offer == null) {
            return null;
        }
        // The offer is closed so that the next call's shownDialog does not find it again.
        offer.dismiss();
        return shadowOf(offer).getMessage().toString();
    }

    @Test
    public void updateListRules() throws Exception {
        // The first list is not JSON, so the check at start must offer nothing.
        UpdateServer server = new UpdateServer("not json");
        try {
            MultimeterActivity main = launch();
            awaitCheck(server, 0);
            assertNull(shownDialog());
            // With the app at 2.1: a range that starts at 2.2 is above it, and an end of 2.1 is
            // excluded; entries of another vendor or series do not match.
            assertNull(offerFor(server, main, list(category("owon", "B35", "2.2", "3.0", "newer only"))));
            assertNull(offerFor(server, main, list(category("owon", "B35", "1.0", "2.1", "end excluded"))));
            assertNull(offerFor(server, main, list(category("other", "B35", "1.0", "3.0", "other vendor"),
                    category("owon", "B41", "1.0", "3.0", "other series"))));
            // Vendor and series match regardless of case, and versions compare part by part as
            // numbers: 2.1 is below 2.10 because 1 < 10, and a start of 2.1 is included.
            assertEquals("numeric parts", offerFor(server, main, list(category("OWON", "b35", "2.1", "2.10", "numeric parts"))));
            // 2.1 is below 2.1.1, so both entries match, and the first one listed wins.
            assertEquals("first", offerFor(server, main, list(category("owon", "B35", "1.9", "2.1.1", "first"),
                    category("owon", "B35", "2.0", "3.0", "second"))));

            // A bound that is not a number ends the check as an error, which closes its dialog.
            server.setList(list(category("owon", "B35", "2.0b", "3.0", "not a number")));
            // The visible check is used here, so the failure shows as a toast rather than an
            // offer.
            int answered = server.answered.get();
            CheckManager.getInstance().showCheckDialog();
            awaitCheck(server, answered);
            assertNull(shownDialog());
            assertEquals(app.getString(R.string.update_msg_getInfoFail), lastToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void okInTheExitDialogsEndsTheApp() {
        MultimeterActivity main = launch();
        // Exit on the main screen opens a popup whose menu_exit item asks for confirmation; its
        // negative button must leave the process alive.
        main.findViewById(R.id.exit).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_exit));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The chart screen's exit confirms with the positive button, which must kill the process
        // and finish the chart screen.
        tap(main, R.id.chart_page);
        MultimeterChartActivity chart = next(main, MultimeterChartActivity.class);
        shadowOf(chart).clickMenuItem(R.id.chart_menu_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(chart.isFinishing());
    }

    @Test
    public void logLoginRefusesBadFieldsAndReportsTheServiceRefusal() throws Exception {
        // The form is built without launching the app; setup runs it through create, start and
        // resume.
        LoginLogActivity login = org.robolectric.Robolectric.buildActivity(LoginLogActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        // Empty fields flag both with error_field_required.
        tap(login, R.id.sign_in_button);
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(app.getString(R.string.error_field_required), password.getError().toString());

        // "user.example" has no @ and "abc" is under four characters, so each field gets its own
        // error.
        email.setText("user.example");
        password.setText("abc");
        tap(login, R.id.sign_in_button);
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(app.getString(R.string.error_invalid_password), password.getError().toString());

        email.setText("user@example.com");
        password.setText("secret");
        tap(login, R.id.sign_in_button);
        // Sign-in answers on a worker thread, so the loop runs the main looper for up to 1000 × 5
        // ms until the refusal lands on the password field; the visible form afterwards shows the
        // progress view was hidden again.
        for (int i = 0; i < 1000 && password.getError() == null; i++) {
            Thread.sleep(5);
            idle();
        }
        assertNull(email.getError());
        assertEquals(app.getString(R.string.error_incorrect_password), password.getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }
}
