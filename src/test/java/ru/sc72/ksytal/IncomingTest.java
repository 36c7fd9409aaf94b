/*
 * Robolectric tests of incoming SMS. Each test builds an SMS-DELIVER PDU and broadcasts it as
 * SMS_RECEIVED, so the app's receiver parses it. The tests then check the stored messages and
 * their parsed Russian text, the vibration, and what the open MainActivity shows on its control
 * and message tabs. Messages from a number that is neither SIM of a device are not stored. The
 * message list shows the newest first and can delete one message or all of them, and a recreated
 * screen still receives reports.
 */
package ru.sc72.ksytal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.fragments.MessageFragment;
import ru.sc72.ksytal.items.MessageItem;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DBManager;
import ru.sc72.ksytal.orm.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingTest {

    /** An SMS-DELIVER PDU from an international number, with a UCS-2 body. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The leading '+' is dropped, and the length byte counts digits, not bytes.
        String digits = from.substring(1);
        out.write(digits.length());
        out.write(0x91);
        // Digits go two per byte with each pair swapped, and an odd count is padded with F: "+123"
        // becomes "123F", written as 0x21 and 0xF3.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // UTF-16BE gives two bytes per character, and the length byte counts bytes, so "RELE=110"
        // adds 16; a text must stay below 128 characters to fit in one byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static void receive(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Packaged the way the platform delivers SMS: a pdus array together with its format.
        intent.putExtra("pdus", new Object[] {pdu(from, text)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs before any check so that the delivery has been handled.
        Support.idle();
    }

    private static ListView messages(MainActivity main) {
        return (ListView) Support.fragment(main, MessageFragment.class).getView().findViewById(R.id.listView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int picture(ImageView view) {
        // Icons and zone colours are compared by the drawable resource they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int colour(View zone) {
        return shadowOf(zone.getBackground()).getCreatedFromResId();
    }

    @Test
    public void aTextFromADeviceSimIsStoredVibratesAndShowsOnTheOpenScreen() {
        Device device = Support.device(1, "1234", 0);
        MainActivity main = Support.main(device.getId());
        // Selecting the middle tab makes the pager create both neighbouring pages, so the control
        // and message tabs exist while the relay tab is shown.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        Support.idle();
        // Before any report, the control tab's report area is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.reportLay).getVisibility());

        receive("+79000000001", "Systema na controle.\nRELE=101");
        assertEquals(1, DataSource.getMessages(device.getId()).size());
        assertEquals("Система на контроле\nСостояние реле:\nРеле № 1: Вкл\nРеле № 2: Откл\nРеле № 3: Вкл",
                DataSource.getMessages(device.getId()).get(0).getParse_text());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // A stored device message vibrates for 500 ms and updates both tabs without reopening the
        // screen.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, messages(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportLay).getVisibility());

        // SIM 2's number maps to the same device, and getMessages lists the newest message first.
        receive("+79000000002", "Propalo 220V");
        assertEquals("Пропало 220В", DataSource.getMessages(device.getId()).get(0).getParse_text());
        assertEquals(2, messages(main).getAdapter().getCount());

        // A text from an unknown sender is neither stored nor listed.
        receive("+79000000009", "Propalo 220V");
        assertEquals(2, DataSource.getMessages(device.getId()).size());
        assertEquals(2, messages(main).getAdapter().getCount());
    }

    @Test
    public void messagesTabShowsNewestFirstWithReportRowsIconsAndZones() throws Exception {
        Device device = Support.device(1, "1234", 0);
        receive("+79000000001", "Propalo 220V");
        receive("+79000000001", "Systema na controle.\nRELE=101\nnxHLnnnn");
        // Both messages are stored before the screen opens, so the list reads them from the
        // database.
        MainActivity main = Support.main(device.getId());
        main.getSupportActionBar().setSelectedNavigationItem(2);
        Support.idle();
        ListView list = messages(main);

        // Index 1 holds the older plain message, dated as dd.MM.yyyy and timed as HH:mm.
        View plain = list.getAdapter().getView(1, null, list);
        assertEquals("Пропало 220В", text(plain, R.id.messageText));
        assertTrue(text(plain, R.id.date).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(text(plain, R.id.time).matches("\\d\\d:\\d\\d"));

        // The newer report is drawn as rows: a state icon, the relay header, one icon per relay
        // digit (1 on, 0 off), then the zone header and the zone characters, four per row.
        ViewGroup report = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.report_main);
        assertEquals(R.drawable.lock, picture((ImageView) report.getChildAt(0).findViewById(R.id.imageState)));
        assertEquals("Состояние реле:", ((TextView) report.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.on, picture((ImageView) report.getChildAt(2).findViewById(R.id.imageState)));
        assertEquals(R.drawable.off, picture((ImageView) report.getChildAt(3).findViewById(R.id.imageState)));
        assertEquals("Зоны контроля", ((TextView) report.getChildAt(5)).getText().toString());
        LinearLayout first = (LinearLayout) report.getChildAt(6);
        assertEquals(4, first.getChildCount());
        assertEquals(4, ((LinearLayout) report.getChildAt(7)).getChildCount());
        // The first three zone cells show green, gray and red, and each cell carries its 1-based
        // number.
        assertEquals(R.drawable.green, colour(first.getChildAt(0)));
        assertEquals(R.drawable.gray, colour(first.getChildAt(1)));
        assertEquals(R.drawable.red, colour(first.getChildAt(2)));
        assertEquals("3", text(first.getChildAt(2), R.id.zoneNumber));

        // Context menu item 0 deletes only the chosen message; item 1 below deletes all of the
        // device's messages.
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Support.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Пропало 220В", DataSource.getMessages(device.getId()).get(0).getParse_text());

        // More messages than one SQLite statement can list by id.
        List<Message> many = new ArrayList<Message>();
        for (int i = 0; i < 33000; i++) {
            Message message = new Message();
            message.setDevice(device);
            message.setText("Propalo 220V");
            message.setDatetime();
            message.setIsReport(false);
            many.add(message);
        }
        // Inserted in one batch through the DAO, bypassing the receiver.
        DBManager.getInstance().getHelper().getMessageDao().create(many);
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Support.idle();
        // Deleting all empties both the list and the stored messages, even at this count.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DataSource.getMessages(device.getId()).size());
    }

    @Test
    public void controlTabShowsTheLatestStoredReportOnly() {
        Device device = Support.device(1, "1234", 0);
        // Two reports, then a plain message: the control tab shows the later report and ignores
        // the newer plain message.
        receive("+79000000001", "RELE=100");
        receive("+79000000001", "RELE=011");
        receive("+79000000001", "Propalo 220V");
        MainActivity main = Support.main(device.getId());
        MessageItem shown = (MessageItem) ((ViewGroup) main.findViewById(R.id.lastreport)).getChildAt(0);
        assertEquals("Состояние реле:\nРеле № 1: Откл\nРеле № 2: Вкл\nРеле № 3: Вкл", shown.getMessage().getParse_text());
    }

    @Test
    public void aReportAfterTheScreenIsRecreatedReachesTheShownTabs() {
        Device device = Support.device(1, "1234", 0);
        // Granting RECEIVE_SMS lets the recreated instance register with SmsParser in onCreate.
        Support.grant(Manifest.permission.RECEIVE_SMS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("id", device.getId())).setup();
        controller.get().getSupportActionBar().setSelectedNavigationItem(1);
        Support.idle();
        // recreate replaces the activity. The report must still reach the restored fragments on
        // screen, as the visible report area and the listed message show.
        MainActivity main = controller.recreate().get();
        receive("+79000000001", "RELE=110");
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportLay).getVisibility());
        assertEquals(1, messages(main).getAdapter().getCount());
    }
}
