/*
 * Starts the Cordova web app and may ask for Do Not Disturb access first. If the launch intent
 * asks to start in the background, it moves the task behind other apps, then logs every entry in
 * the "sound" preferences. The Do Not Disturb settings screen opens only if all of these hold:
 * Android M or later, the device model is not one of the two excluded, "alarmbehaviour" is 1, and
 * access is not yet granted. The launch URL loads last.
 */
package de.pelrono.divera247;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	Log.d(TAG, "started");

	Bundle extras = getIntent().getExtras();
	// Extras are null when the intent carries none, and a missing flag reads as false.
	if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
		moveTaskToBack(true);
	}


        SharedPreferences sPref = getSharedPreferences("sound", Context.MODE_PRIVATE);
	Map<String,?> allEntries = sPref.getAll();
	for(Map.Entry<String,?> entry : allEntries.entrySet()) {
          Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
	}

	int alarmbehaviour = 0;
	try {
          // getInt throws ClassCastException when the key holds a non-int value, such as a string;
          // the value then stays 0.
          alarmbehaviour = sPref.getInt("alarmbehaviour", 0);
	} catch (NumberFormatException | ClassCastException e) {}
	Log.d(TAG, "Alarmbehaviour in MainActivity: " + alarmbehaviour);

	String devicemodel = Build.MODEL;
	Log.d(TAG, "android.os.Build.MODEL: " + devicemodel);
	// device models excluded from the do-not-disturb access request
	if(devicemodel.equals("LG-H815") || devicemodel.equals("LG-H955")) {
	  // LG G4 and LG G5: no notification policy access request
	} else {
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // The notification-policy check and its settings action exist only from API 23.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    if (alarmbehaviour == 1) {
              Log.d(TAG, "isNotificationPolicyAccessGranted: " + notificationManager.isNotificationPolicyAccessGranted());
              if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // App is not allowed to access Do Not Disturb => ask the user to grant access
	        Log.d(TAG, "ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS");
                // This call returns at once, so loadUrl below still runs while the settings screen
                // is shown.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1);
              }
            }
          }
	}

        loadUrl(launchUrl);
    }
}
