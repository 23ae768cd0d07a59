/*
 * Tests the feedback screen and the device-log upload against stub HTTP servers bound to the port
 * of the app's API base URL. Each test acts on a screen, then calls settle() so that the
 * background request and its main-thread callbacks finish before the test checks what the server
 * received or which dialog opened.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.CarDevice;
import stubs.IParkApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback and the device log reaching the REST server. */
public class FeedbackActivityTest extends AppTestBase {
    private IParkApiServer server;
    private HttpServer failing;

    /**
     * Runs even when a test fails, so no server is left holding the port the next test binds.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (failing != null) {
            failing.stop(0);
        }
    }

    @Test
    public void sentFeedbackReachesTheServerAndOkClearsAndCloses() throws Exception {
        startServer();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        String text = sendFeedback(feedback, "Parked on level 3 near the lift; the app found my car straight away.");

        // The server's feedback list is the failure message, so a failure shows what did arrive.
        assertTrue(server.getFeedback().toString(), server.getFeedback().contains(text));
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.send_feedback_success), messageOf(dialog));
        // OK on the success dialog must both empty the text box and finish the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedback)).getText().toString());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void serverDownOrAnsweringAnErrorShowsTheFailureDialogAndKeepsTheText() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // Attempt 0 runs with nothing listening on the port. Attempt 1 runs against the server
        // created at the end of attempt 0. Both must end in the failure dialog, with the text kept
        // and the send button back.
        for (int attempt = 0; attempt < 2; attempt++) {
            String text = sendFeedback(feedback, "Nobody will read this");

            AlertDialog dialog = (AlertDialog) latestDialog();
            assertEquals(app.getString(R.string.send_feedback_failed), messageOf(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            assertEquals(text, ((EditText) feedback.findViewById(R.id.feedback)).getText().toString());
            assertFalse(feedback.isFinishing());
            assertVisible(feedback, R.id.btn_action);

            // Created only after the first attempt; on the second pass failing is already set, so
            // the port is not bound twice.
            if (failing == null) {
                // the server is up again but answers the feedback with an internal error
                failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                        URI.create(app.getString(R.string.api_base_url)).getPort()), 0);
                failing.createContext("/feedback", exchange -> {
                    // A length of -1 sends the 500 status with no body.
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                });
                failing.start();
            }
        }
    }

    @Test
    public void emptyTextSendsNothingAndLeavingWithTextAsksToDiscardIt() throws Exception {
        startServer();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        feedback.findViewById(R.id.btn_action).performClick();
        settle();
        assertTrue(server.getFeedback().isEmpty());
        // Null means that no dialog was shown in this test.
        assertEquals(null, latestDialog());

        // the toolbar's up arrow finishes the screen
        ((EditText) feedback.findViewById(R.id.feedback)).setText("half a thought");
        // With text in the box, finish() leaves the screen open and shows the discard prompt
        // instead. Only the prompt's positive button finishes the screen.
        feedback.finish();
        idle(100);
        AlertDialog discard = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.discard_feedback), messageOf(discard));
        assertFalse(feedback.isFinishing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void lostHeartBeatSendsTheDeviceLogWithThePhoneLocationAndSavedMac() throws Exception {
        startServer();
        mainScreen();
        CarDevice device = linkedCar(0xFF);
        // The car of version byte 0xFF links and the phone gets a fix. The car then switches off
        // past its wait, which makes the app send the log. settle() gives that upload time to
        // arrive.
        parkAt(device, 48.8584, 2.2945);
        settle();

        // The MAC bytes 12 34 56 78 9A BC are expected as the lowercase hex string 123456789abc,
        // with no separators, beside the fix.
        assertTrue(server.getLogs().toString(), server.getLogs()
                .contains("{\"latitude\":48.8584,\"longitude\":2.2945,\"macAddress\":\"123456789abc\"}"));
    }

    private void startServer() throws Exception {
        // URI.getPort() gives -1 when the base URL names no port, so the URL must carry one for
        // the stub to listen where the app sends.
        server = IParkApiServer.start(URI.create(app.getString(R.string.api_base_url)).getPort());
    }

    private String sendFeedback(FeedbackActivity feedback, String text) throws InterruptedException {
        ((EditText) feedback.findViewById(R.id.feedback)).setText(text);
        feedback.findViewById(R.id.btn_action).performClick();
        // Checked before settle(), while the send is still under way, so the progress indicator
        // must show as soon as the button is clicked.
        assertVisible(feedback, R.id.action_progress);
        settle();
        return text;
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
