/*
 * Robolectric tests that launch MainActivity through a launcher intent and check which page its
 * WebView loads, whether it moves its task to the back, and whether it asks for Do Not Disturb
 * access. Each test stores the sound preference and the policy-access flag before calling launch,
 * because the activity reads them while it is being set up. launch keeps the controller so that
 * destroy can tear the activity down after each test.
 */
package de.pelrono.divera247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected start URL; tests that start another screen still assert it, so the page must load
     * in those cases as well.
     */
    private static final String START_PAGE = "file:///android_asset/www/index.html";
    private ActivityController<MainActivity> controller;

    // Cordova's load-timeout check would otherwise fire in a later test.
    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    /**
     * setup drives the activity through create, start and resume, so the page load and any
     * settings request have already happened when this returns.
     */
    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class,
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return controller.get();
    }

    /**
     * Casts the first child of the content view to WebView; any other layout makes this cast throw
     * instead of returning a URL.
     */
    private static String loadedUrl(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    // Stored as a user's earlier settings would be; no code of the app writes them.
    private static SharedPreferences.Editor soundPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sound", Context.MODE_PRIVATE).edit();
    }

    private static void setPolicyAccessGranted(boolean granted) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationPolicyAccessGranted(granted);
    }

    @Test
    public void startsAndLoadsTheStartPageFromConfigXml() {
        MainActivity activity = launch(new Intent());
        // Looks the config resource up by name in the app's package and checks it matches the
        // generated R.xml.config id.
        assertEquals(R.xml.config, activity.getResources().getIdentifier("config", "xml", activity.getPackageName()));
        assertEquals(START_PAGE, loadedUrl(activity));
        // A plain launch is expected to open no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startInBackgroundMovesTaskBackAndStillLoads() {
        MainActivity activity = launch(new Intent().putExtra("cdvStartInBackground", true));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(START_PAGE, loadedUrl(activity));
    }

    @Test
    public void alarmBehaviourOneWithoutAccessAsksForDoNotDisturbAccess() {
        // alarmbehaviour 1 as an int, with access denied, is the one combination these tests
        // expect to trigger the request.
        soundPreferences().putInt("alarmbehaviour", 1).commit();
        setPolicyAccessGranted(false);
        MainActivity activity = launch(new Intent());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        // Request code 1 is what the activity is expected to pass to startActivityForResult.
        assertEquals(1, request.requestCode);
        assertEquals(START_PAGE, loadedUrl(activity));
    }

    @Test
    public void noAccessRequestWhenGranted() {
        soundPreferences().putInt("alarmbehaviour", 1).commit();
        setPolicyAccessGranted(true);
        assertNull(shadowOf(launch(new Intent())).getNextStartedActivityForResult());
    }

    @Test
    public void noAccessRequestWhenAlarmBehaviourIsStoredAsString() {
        // The same value stored as the string "1" must not trigger the request, so the stored type
        // matters as well as the value.
        soundPreferences().putString("alarmbehaviour", "1").commit();
        setPolicyAccessGranted(false);
        assertNull(shadowOf(launch(new Intent())).getNextStartedActivityForResult());
    }

    @Test
    public void noAccessRequestOnExcludedModel() {
        // Preferences and access match the asking case, so only this model name keeps the request
        // from being made.
        ShadowBuild.setModel("LG-H815");
        soundPreferences().putInt("alarmbehaviour", 1).commit();
        setPolicyAccessGranted(false);
        assertNull(shadowOf(launch(new Intent())).getNextStartedActivityForResult());
    }
}
