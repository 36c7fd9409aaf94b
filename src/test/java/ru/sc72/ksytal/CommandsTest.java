package ru.sc72.ksytal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import ru.sc72.ksytal.activity.AutoCallNumbersActivity;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.activity.SMSNumbers;
import ru.sc72.ksytal.activity.SettingActivity;
import ru.sc72.ksytal.adapters.ManageAdapter;
import ru.sc72.ksytal.fragments.ManageFragment;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests that press buttons on the real screens and check what each command does: the
 * last SMS captured by the shadow SmsManager, device fields read back from DataSource, dialogs,
 * toasts and started intents. In Support.device, the first argument picks the SIM the commands go
 * to, and the password ends each command text; Support.main gives a MainActivity for a device id.
 * Relay rows are reached through ManageFragment's list or built directly through ManageAdapter.
 * Permissions are either granted up front or answered after the request.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * Compares only the newest captured SMS, so each call checks the message sent by the click
     * just before it.
     */
    private static void assertSent(String number, String text) {
        ShadowSmsManager.TextSmsParams sms = Support.lastSms();
        assertEquals(number, sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    /**
     * Returns the relay list inside the ManageFragment of the given screen.
     */
    private static ListView relays(MainActivity main) {
        return (ListView) Support.fragment(main, ManageFragment.class).getView().findViewById(R.id.listView);
    }

    /**
     * Builds a fresh row with getView and a null convertView and clicks a button in it, so the
     * row's listeners run without the ListView laying the row out.
     */
    private static void click(ListView list, int row, int button) {
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    @Test
    public void controlTabSendsEachCommandToTheActiveSim() {
        Device device = Support.device(2, "1234", 1);
        MainActivity main = Support.main(device.getId());
        // Buttons and expected texts are paired by index.
        int[] buttons = {R.id.kakdela, R.id.balans, R.id.mikrofon, R.id.reportbr};
        String[] texts = {"Kak dela? 1234", "Balans 1234", "Mikrofon 1234", "Kak dela1? 1234"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Every command goes to the number of SIM 2, the SIM chosen in Support.device.
            assertSent("+79000000002", texts[i]);
        }
    }

    @Test
    public void withoutSimOrPasswordTheWarningOffersSettingsAndNothingIsSent() {
        int id = DataSource.getDevices().get(0).getId();
        MainActivity main = Support.main(id);
        // With the first stored device, the block report button and its container are both hidden.
        assertEquals(View.GONE, main.findViewById(R.id.reportbr).getVisibility());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.reportbr).getParent()).getVisibility());
        // Without a SIM or password, the click shows the "Внимание" warning instead of sending;
        // its positive button opens SettingActivity for the same device id.
        main.findViewById(R.id.kakdela).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Внимание", shadowOf(dialog).getTitle());
        Support.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = Support.started(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra("id", 0));

        // An empty password also blocks sending: the reopened screen shows a fresh warning, and no
        // SMS is captured at any point.
        Support.device(1, "", 0);
        main = Support.main(id);
        main.findViewById(R.id.balans).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertNull(Support.lastSms());
    }

    @Test
    public void callAsksForThePermissionAndCallsTheActiveSimOnceGranted() {
        Device device = Support.device(1, "1234", 0);
        MainActivity main = Support.main(device.getId());
        // The call button asks for CALL_PHONE first; ACTION_CALL starts only after the grant, with
        // a tel: URI for SIM 1.
        main.findViewById(R.id.call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Support.answer(main, true);
        Intent call = Support.started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79000000001", call.getDataString());
    }

    @Test
    public void relaysTabArmsDisarmsAndSwitchesRelaysAndBlockRelays() {
        // Granted before the screen opens, so each click sends at once with no request in between.
        Support.grant(Manifest.permission.SEND_SMS);
        Device device = Support.device(1, "1234", 1);
        ListView list = relays(Support.main(device.getId()));
        // Twelve rows: row 0 arms and disarms, rows 1 to 3 are relays 1 to 3, and the eight rows
        // after them send block relay numbers counted from 11, so row 4 sends 11 and row 9 sends
        // 16.
        assertEquals(12, list.getAdapter().getCount());
        click(list, 0, R.id.top_en);
        assertSent("+79000000001", "Ust control 1234");
        click(list, 0, R.id.top_dis);
        assertSent("+79000000001", "Otkl control 1234");
        click(list, 2, R.id.rele_enable);
        assertSent("+79000000001", "Vkl 2 1234");
        click(list, 3, R.id.rele_disable);
        assertSent("+79000000001", "Otkl 3 1234");
        click(list, 9, R.id.rele_enable);
        assertSent("+79000000001", "Vkl 16 1234");
        click(list, 4, R.id.rele_disable);
        assertSent("+79000000001", "Otkl 11 1234");
    }

    /**
     * Stores the version before reopening MainActivity, so the dialog is built from the saved
     * device. Row 1 holds thermostat 2's button because only thermo2 is enabled.
     */
    private static Dialog openThermostat(Device device, int version) {
        device.setVersion(version);
        Device.updateDevice(device);
        ListView list = relays(Support.main(device.getId()));
        click(list, 1, R.id.thermo_button);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thermostatDialogSendsTheSetpointsOfEachVersionAndStoresThem() {
        Support.grant(Manifest.permission.SEND_SMS);
        Device device = Support.device(1, "1234", 0);
        // Saved together with the version by updateDevice in openThermostat.
        device.setThermo2(1);

        Dialog dialog = openThermostat(device, 1);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.pickerDay);
        // Pickers hold the temperature plus 55: the default 22 shows as 77, and the values 75 and
        // 80 set below mean 20 and 25.
        assertEquals(22 + 55, day.getValue());
        day.setValue(75);
        ((NumberPicker) dialog.findViewById(R.id.pickerNight)).setValue(80);
        dialog.findViewById(R.id.okk).performClick();
        // Version 1 sends both setpoints for relay 2 and stores them as min and max, with single
        // mode off.
        assertSent("+79000000001", "Temp.R2=20/25 1234");
        Device stored = DataSource.getDevice(device.getId());
        assertEquals(Integer.valueOf(20), stored.getMintemp2());
        assertEquals(Integer.valueOf(25), stored.getMaxtemp2());
        assertEquals(Integer.valueOf(0), stored.getThermSingle2());

        // Version 2 offers single mode. Switching it on hides the night picker, so only the stored
        // day value 20 is sent, and single mode is stored.
        dialog = openThermostat(stored, 2);
        dialog.findViewById(R.id.thermo_single_switch).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.night_layout).getVisibility());
        dialog.findViewById(R.id.okk).performClick();
        assertSent("+79000000001", "Temp.R=20 1234");
        stored = DataSource.getDevice(device.getId());
        assertEquals(Integer.valueOf(1), stored.getThermSingle2());

        // With no stored minimum, the day picker falls back to 22. Picker value 0 is the lower
        // end, so it sends -55, which is also stored.
        stored.setMintemp2(null);
        dialog = openThermostat(stored, 3);
        assertEquals(22 + 55, ((NumberPicker) dialog.findViewById(R.id.pickerDay)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.pickerDay)).setValue(0);
        dialog.findViewById(R.id.okk).performClick();
        assertSent("+79000000001", "Temp.R=-55 1234");
        assertEquals(Integer.valueOf(-55), DataSource.getDevice(device.getId()).getMintemp2());
    }

    @Test
    public void settingsForcedSimSwitchSendsSimOnOkOnlyAndNeedsTheFields() {
        Support.grant(Manifest.permission.SEND_SMS);
        int id = DataSource.getDevices().get(0).getId();
        // The first stored device has no SIM numbers, so the forced switch only shows a toast
        // naming the missing fields and opens no dialog.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("id", id)).setup().get();
        settings.findViewById(R.id.change_activ_sim).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Номер SIM 1 или SIM 2"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) settings.findViewById(R.id.device_sim1)).setText("89000000001");
        // Once SIM 1 is filled the dialog appears, and a number typed with a leading 8 is sent to
        // with +7 in its place.
        settings.findViewById(R.id.change_activ_sim).performClick();
        // Cancelling sends nothing; confirming sends the command.
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(Support.lastSms());
        settings.findViewById(R.id.change_activ_sim).performClick();
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertSent("+79000000001", "Sim 00000");
    }

    @Test
    public void smsNumberIsStoredAndSentOnYesOnlyAndHandedBack() {
        Support.grant(Manifest.permission.SEND_SMS);
        Device device = Support.device(1, "1234", 0);
        // Typing into a number field opens the "Сохранение" dialog. Its neutral button neither
        // stores nor sends, so the stored field stays empty.
        SMSNumbers screen = Robolectric.buildActivity(SMSNumbers.class, new Intent().putExtra("device", device)).setup().get();
        ((EditText) screen.findViewById(R.id.num3)).setText("+79123456789");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Сохранение", shadowOf(dialog).getTitle());
        Support.press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertNull(Support.lastSms());
        assertEquals("", DataSource.getDevice(device.getId()).getSms03());

        ((EditText) screen.findViewById(R.id.num3)).setText("+491234567890");
        // Yes stores the number and sends it in the N13(...) command with the password. Back then
        // hands the updated device back in the result intent.
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("+491234567890", DataSource.getDevice(device.getId()).getSms03());
        assertSent("+79000000001", "N13(+491234567890)1234");
        screen.onBackPressed();
        assertEquals("+491234567890", ((Device) shadowOf(screen).getResultIntent().getSerializableExtra("device")).getSms03());
    }

    @Test
    public void callNumberIsStoredAndSent() {
        Device device = Support.device(1, "1234", 0);
        // Only the device put in the intent loses its SIM 1 number, and the activity works from
        // that device, so the send ends in an "Ошибка!" toast and nothing is stored.
        device.setSim1("");
        AutoCallNumbersActivity empty = Robolectric.buildActivity(AutoCallNumbersActivity.class, new Intent().putExtra("device", device)).setup().get();
        ((EditText) empty.findViewById(R.id.num1)).setText("+79123456789");
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка!"));
        assertEquals("", DataSource.getDevice(device.getId()).getCall10());

        device = Support.device(2, "1234", 0);
        // With SIM 2 active, the number is stored and sent to SIM 2.
        AutoCallNumbersActivity screen = Robolectric.buildActivity(AutoCallNumbersActivity.class, new Intent().putExtra("device", device)).setup().get();
        ((EditText) screen.findViewById(R.id.num1)).setText("+79123456789");
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("+79123456789", DataSource.getDevice(device.getId()).getCall10());
        assertSent("+79000000002", "N20(+79123456789)1234");
    }

    @Test
    public void aSendWaitsForSendSmsAndIsDroppedWhenRefused() {
        Device device = Support.device(1, "1234", 0);
        MainActivity main = Support.main(device.getId());
        ListView list = relays(main);
        // Without SEND_SMS the click only requests the permission. Nothing is sent before or after
        // a refusal, and the later grant sends just the disarm command, not the dropped arm
        // command.
        click(list, 0, R.id.top_en);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(Support.lastSms());
        Support.answer(main, false);
        assertNull(Support.lastSms());

        click(list, 0, R.id.top_dis);
        Support.answer(main, true);
        assertSent("+79000000001", "Otkl control 1234");
    }

    private static String rows(Device device, int thermo1, int thermo2, int thermo3) {
        device.setThermo1(thermo1);
        device.setThermo2(thermo2);
        device.setThermo3(thermo3);
        // Built directly with a null third argument. Rows start at 1 to skip the arm row, and each
        // row gives its relay label or, for a thermostat row, its button text.
        ManageAdapter adapter = new ManageAdapter(RuntimeEnvironment.getApplication(), device, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            TextView label = (TextView) row.findViewById(R.id.rele_name);
            rows.append(label != null ? label.getText() : ((Button) row.findViewById(R.id.thermo_button)).getText()).append("; ");
        }
        return rows.toString();
    }

    @Test
    public void enabledThermostatsTakeTheRelaysPlacesAndTheBlockAddsItsRelays() {
        Device device = Support.device(1, "1234", 0);
        // An enabled thermostat n takes relay n's place: thermostats come first, then the
        // remaining relays in order. For example, thermostats 1 and 3 leave only relay 2.
        assertEquals("Реле № 1; Реле № 2; Реле № 3; ", rows(device, 0, 0, 0));
        assertEquals("Термостат 1; Термостат 3; Реле № 2; ", rows(device, 1, 0, 1));
        assertEquals("Термостат 2; Реле № 1; Реле № 3; ", rows(device, 0, 1, 0));
        assertEquals("Термостат 2; Термостат 3; Реле № 1; ", rows(device, 0, 1, 1));
        assertEquals("Термостат 1; Термостат 2; Термостат 3; ", rows(device, 1, 1, 1));
        // A block adds its relays after the device's own: four for type 2 and eight for type 1.
        device.setWidthblock(1);
        device.setBrType(2);
        assertEquals("Реле № 1; Реле № 2; Реле № 3; Реле № 1 БР; Реле № 2 БР; Реле № 3 БР; Реле № 4 БР; ", rows(device, 0, 0, 0));
        device.setBrType(1);
        assertTrue(rows(device, 0, 0, 0).endsWith("Реле № 4 БР; Реле № 5 БР; Реле № 6 БР; Реле № 7 БР; Реле № 8 БР; "));
    }
}
