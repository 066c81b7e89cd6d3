package com.weldeno.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.weldeno.moduel.adjust.AdjustMgr;

/**
 * The push service the manifest registers; a refreshed push token is handed to AdjustMgr.
 */
public class MuuFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        AdjustMgr.getInstance().onNewToken(token);
    }
}
