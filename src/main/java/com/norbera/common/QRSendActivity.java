package com.norbera.common;

/**
 * Shows the user's own contact card as a QR code for another device to scan: QRActivity
 * launched without the receive URN.
 */
public class QRSendActivity extends QRActivity {
}
