/*
 * Handles incoming Firebase push messages. When the data payload's dataType is "saddr", it stores
 * the messageToUser value as the server URL in the app settings and saves it.
 */
package com.veltetor.mobile.comicbookscriptwriter.controller.services;

import app.editor.SettingsManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CBSWMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageString;
        String dataType;
        // A raw Map, so the values are cast to String when they are read.
        Map data = message.getData();

        //figure out what the data needs to set and update that.
        if(data.size() > 0) {
            messageString = (String) data.get("messageToUser");
            dataType = (String) data.get("dataType");
            // Any other dataType is ignored.
            if(dataType.equals("saddr")) {
                // The service may run without the activity: load the user's settings before saving.
                SettingsManager.getInstance().initialize(getApplicationContext());
                SettingsManager.getInstance().setServerUrl(messageString);
                // The new URL is only persisted here; setServerUrl alone does not save it.
                SettingsManager.getInstance().saveSettings();
            }
        }
    }
}
