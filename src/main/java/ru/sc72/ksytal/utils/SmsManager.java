package ru.sc72.ksytal.utils;

import android.content.Context;
import android.widget.Toast;

import ru.sc72.ksytal.models.Device;

/**
 * Sends a command to the device's SIM number. A failure, such as an empty number or a refused
 * permission, shows its message in a toast instead of closing the screen.
 */
public class SmsManager {

    public static void sendSMS(Context context, String number, String text, Device device) {
        try {
            android.telephony.SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
            Toast.makeText(context.getApplicationContext(), "СМС отправлено", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
