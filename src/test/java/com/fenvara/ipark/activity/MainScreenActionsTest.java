/*
 * Drives the main screen's share and map buttons under Robolectric and checks which apps each one
 * reaches. The share tests install a set of packages and open the share dialog by clicking the
 * button. They compare the dialog's row labels, read by itemsOf, with an expected list, click rows
 * by index, and inspect the intent the activity started. The map tests check the launched package
 * against the installed ones and against the map choice kept in SharedPrefHelper.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.util.SharedPrefHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's share and map buttons. */
public class MainScreenActionsTest extends AppTestBase {
    /**
     * Package names the tests install; the share and map buttons are expected to offer only the
     * ones that are present.
     */
    private static final String WHATSAPP = "com.whatsapp";
    private static final String TWITTER = "com.twitter.android";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String WECHAT = "com.tencent.mm";
    private static final String GOOGLE_MAPS = "com.google.android.apps.maps";
    private static final String GAODE_MAPS = "com.autonavi.minimap";

    @Test
    public void shareDialogListsOnlyTheInstalledAppsAndSendsTheShareTextToTheChosenOne() {
        Phone.install(app, WHATSAPP);
        Phone.install(app, TWITTER);
        Phone.install(app, FACEBOOK);
        Phone.install(app, WECHAT);
        MainActivity main = mainScreen();

        AlertDialog dialog = openShareDialog(main);
        // Rows follow the app's own order, not install order: WHATSAPP was installed first yet is
        // third, so index 2 below picks it.
        assertEquals(Arrays.asList("Twitter", "Facebook", "WhatsApp", "WeChat", "WeChat Moments"), itemsOf(dialog));
        shadowOf(dialog.getListView()).performItemClick(2);

        // The chosen app gets a plain ACTION_SEND aimed at its package, with the link formatted
        // into the share string.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(WHATSAPP, sent.getPackage());
        assertEquals(app.getString(R.string.formatter_social_share_app, "http://www.app-site.example/product"),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // The dialog is opened again for each pick. Index 1 is the Facebook row, which goes
        // through the SDK's own activity with the link in its protocol arguments.
        shadowOf(openShareDialog(main).getListView()).performItemClick(1);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class, classOf(facebook));
        assertEquals("http://www.app-site.example/product", facebook.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS)
                .getBundle("params").getString("link"));

        // Index 3 is the first WeChat row; the request rebuilt from its extras must target the
        // chat-session scene rather than moments.
        shadowOf(openShareDialog(main).getListView()).performItemClick(3);
        Intent weChat = shadowOf(main).getNextStartedActivity();
        assertEquals(WECHAT, weChat.getComponent().getPackageName());
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.fromBundle(weChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
    }

    @Test
    public void shareDialogWithNoShareAppInstalledShowsOnlyCancel() {
        AlertDialog dialog = openShareDialog(mainScreen());

        // With nothing installed the list has no rows, and the negative button is the only one
        // shown.
        assertEquals(0, itemsOf(dialog).size());
        assertVisibleButton(dialog, DialogInterface.BUTTON_NEGATIVE, app.getString(R.string.cancel));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void mapButtonLaunchesTheFirstInstalledMapAppThenTheChosenOne() {
        Phone.install(app, GAODE_MAPS);
        Phone.install(app, GOOGLE_MAPS);
        MainActivity main = mainScreen();

        main.findViewById(R.id.btn_map).performClick();
        // Both map packages are installed, GAODE_MAPS first, yet the first click launches
        // GOOGLE_MAPS and records the Google choice as the selected map.
        assertEquals(GOOGLE_MAPS, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(app.getString(R.string.google_map), new SharedPrefHelper(app).getSelectedMap());

        // Changing the stored choice redirects the next click, so the button reads the preference
        // on every press.
        new SharedPrefHelper(app).setSelectedMap(app.getString(R.string.gaode_map));
        idle(100);
        main.findViewById(R.id.btn_map).performClick();
        assertEquals(GAODE_MAPS, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void mapButtonDoesNothingWhenNoMapAppIsInstalled() {
        MainActivity main = mainScreen();

        main.findViewById(R.id.btn_map).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The short idle lets the click's posted work run before the newest dialog is fetched.
     */
    private AlertDialog openShareDialog(MainActivity main) {
        main.findViewById(R.id.btn_share).performClick();
        idle(100);
        return (AlertDialog) latestDialog();
    }

    private static List<String> itemsOf(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        // A null adapter counts as zero rows, which the no-app case relies on.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static void assertVisibleButton(AlertDialog dialog, int which, String text) {
        assertEquals(View.VISIBLE, dialog.getButton(which).getVisibility());
        assertEquals(text, dialog.getButton(which).getText().toString());
    }
}
