package com.weldeno.service;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Adds nothing of its own; all message handling comes from FirebaseMessagingService.
 */
public class MuuFirebaseMessagingService extends FirebaseMessagingService {
}
