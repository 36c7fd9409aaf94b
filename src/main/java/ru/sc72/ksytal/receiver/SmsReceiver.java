/*
 * Handles incoming SMS broadcasts: each message is rebuilt from its PDUs, and when the sender
 * matches a stored device's SIM number, the body goes to the SmsParser singleton and the phone
 * vibrates. Each PDU is parsed on its own, so a multi-part SMS is saved as separate messages.
 */
package ru.sc72.ksytal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsMessage;

import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;

public class SmsReceiver extends BroadcastReceiver {
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private SmsParser parser;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SMS_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            if (bundle != null) {
                // The SMS_RECEIVED broadcast carries each PDU as a byte array under the "pdus"
                // extra.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage msg : msgs) {
                    //Check number of phone
                    Integer id_device = existNumberDevice(msg.getDisplayOriginatingAddress());
                    // existNumberDevice returns 0 when no device matches, so messages from other
                    // senders are ignored.
                    if(id_device>0) { //if Number exist to DB

                        parser = SmsParser.getInstance(context);
                        parser.parseMessage(msg.getMessageBody(), id_device);

                        //Vibrate
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 milliseconds for each accepted message.
                        vibrator.vibrate(500);
                    }
                }
            }
        }
    }

    //Check number phone
    public Integer existNumberDevice(String number)
    {
        // Returns the id of the first device whose sim1 or sim2 exactly equals the sender string,
        // or 0 if none does; different formats of the same number do not match.
        Integer result = 0;
        for (Device device : DataSource.getDevices()) {
            if (device.getSim1().equals(number) ||
                    device.getSim2().equals(number))
            {
                result = device.getId();
                break;
            }
        }

        return result;
    }
}
