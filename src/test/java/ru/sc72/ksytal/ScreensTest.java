/*
 * Drives the app's screens under Robolectric and checks what each user action stores in the
 * database. The tests cover the settings screen and its dialogs, the relay-block and thermostat
 * switches, renaming rows, the number screens, adding a device, the device list, the information
 * tabs, upgrading an older database and SIM number handling. The small helpers open activities,
 * read and type text, pick menu items and answer list dialogs. After each action, the test reads
 * the stored device back through DataSource to check what was saved.
 */
package ru.sc72.ksytal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ru.sc72.ksytal.activity.AddDeviceActivity;
import ru.sc72.ksytal.activity.AutoCallNumbersActivity;
import ru.sc72.ksytal.activity.InfoActivity;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.activity.SMSNumbers;
import ru.sc72.ksytal.activity.SettingActivity;
import ru.sc72.ksytal.items.DeviceListItem;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DBHelper;
import ru.sc72.ksytal.orm.DBManager;
import ru.sc72.ksytal.orm.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Passes the device id as the "id" extra. setup() runs the activity through create, start and
     * resume, so its views can be clicked right away.
     */
    private static SettingActivity settings(int id) {
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void animate() {
        // Runs main-looper tasks posted up to one second ahead, so running visibility animations
        // finish before the GONE checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks an item of the menu that the main screen builds, as the action bar does. */
    private static void menu(MainActivity main, String title) {
        // Builds a fresh menu on each call. Titles are compared with contentEquals because
        // getTitle returns a CharSequence rather than a String.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                main.onOptionsItemSelected(item);
                return;
            }
        }
        // A title that matches no item fails the test at once, instead of letting it go on with no
        // screen opened.
        throw new AssertionError("no menu item " + title);
    }

    private static void choose(int item) {
        // Rows are zero-based and clickOnItem only selects one. The choice is applied when OK is
        // pressed, and press then idles the looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        Support.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void settingsShowTheDeviceAndBackSavesNameSimsAndPassword() {
        // Activ 2 makes SIM 2 the active one.
        Device device = Support.device(2, "1234", 0);
        MainActivity main = Support.main(device.getId());
        menu(main, "Настройки");
        // The settings screen is built from the intent that the menu item started, with permission
        // requests skipped.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, Support.started(main)).setup().get();
        assertEquals("Устройство № 1", text(settings, R.id.device_name));
        assertEquals("+79000000002", text(settings, R.id.device_sim2));
        assertEquals("1234", text(settings, R.id.pass));
        assertEquals("Реле № 3", text(settings, R.id.rele3name));
        assertEquals("Термодатчик № 6", text(settings, R.id.thermo6name));

        // An empty name keeps back from closing: the toast appears and the activity does not
        // finish.
        type(settings, R.id.device_name, "");
        settings.onBackPressed();
        assertEquals("Имя объекта не может быть пустым!", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        type(settings, R.id.device_name, "Дача");
        // A number typed in local form is stored normalised, so 8 (900) 000-00-00 becomes
        // +79000000000.
        type(settings, R.id.device_sim1, "8 (900) 000-00-00");
        type(settings, R.id.pass, "4321");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        Device stored = DataSource.getDevice(device.getId());
        assertEquals("Дача", stored.getName());
        assertEquals("+79000000000", stored.getSim1());
        assertEquals("4321", stored.getPass());
    }

    @Test
    public void simAndVersionDialogsStoreOnOkAndLaterVersionsTurnThermostatsOneAndThreeOff() {
        Device device = Support.device(1, "1234", 0);
        // All three thermostats are turned on first, so the test can see which ones a later
        // version turns off.
        device.setThermo1(1);
        device.setThermo2(1);
        device.setThermo3(1);
        Device.updateDevice(device);
        SettingActivity settings = settings(device.getId());

        settings.findViewById(R.id.activ_sim).performClick();
        // Row 1 stores activ 2, so activ is the row index plus one.
        choose(1);
        assertEquals(Integer.valueOf(2), DataSource.getDevice(device.getId()).getActiv());
        settings.findViewById(R.id.version).performClick();
        // Picking a version row and then cancelling stores nothing. Pressing OK on the SIM dialog
        // without picking a row leaves activ at 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settings.findViewById(R.id.activ_sim).performClick();
        Support.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(2), DataSource.getDevice(device.getId()).getActiv());

        settings.findViewById(R.id.version).performClick();
        // Row 2 stores version 3. That turns thermostats 1 and 3 off and hides their rows once the
        // animation has run, while thermostat 2 stays on.
        choose(2);
        animate();
        assertEquals(View.GONE, settings.findViewById(R.id.thermo_layout1).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.thermo_layout3).getVisibility());
        Device stored = DataSource.getDevice(device.getId());
        assertEquals(Integer.valueOf(3), stored.getVersion());
        assertEquals(Integer.valueOf(0), stored.getThermo1());
        assertEquals(Integer.valueOf(1), stored.getThermo2());
        assertEquals(Integer.valueOf(0), stored.getThermo3());
    }

    @Test
    public void relayBlockShowsItsRowsTheTypeDecidesTheSecondHalfAndThermostatSwitchesFollowTheSecond() {
        // Uses the first stored device with its default settings, with no block and no thermostats
        // on.
        int id = DataSource.getDevices().get(0).getId();
        SettingActivity settings = settings(id);
        assertEquals(View.GONE, settings.findViewById(R.id.br).getVisibility());
        // Each click on the switch is stored at once, with no OK or back needed; here it stores
        // widthblock 1 and shows both halves of the block rows.
        settings.findViewById(R.id.withBlock_switch).performClick();
        assertEquals(Integer.valueOf(1), DataSource.getDevice(id).getWidthblock());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.br).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.br2).getVisibility());
        // Block type 2 hides the second half of the rows and type 1 shows it again.
        settings.findViewById(R.id.brType2).performClick();
        assertEquals(Integer.valueOf(2), DataSource.getDevice(id).getBrType());
        assertEquals(View.GONE, settings.findViewById(R.id.br2).getVisibility());
        settings.findViewById(R.id.brType1).performClick();
        assertEquals(Integer.valueOf(1), DataSource.getDevice(id).getBrType());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.br2).getVisibility());

        CompoundButton first = (CompoundButton) settings.findViewById(R.id.thermo_switch1);
        CompoundButton second = (CompoundButton) settings.findViewById(R.id.thermo_switch2);
        CompoundButton third = (CompoundButton) settings.findViewById(R.id.thermo_switch3);
        // Thermostat 1 can be switched only while thermostat 2 is on. Turning 2 back off leaves 1
        // enabled, since 1 is on now, and 3 stays disabled.
        assertFalse(first.isEnabled());
        second.performClick();
        assertTrue(first.isEnabled());
        first.performClick();
        assertEquals(Integer.valueOf(1), DataSource.getDevice(id).getThermo1());
        second.performClick();
        assertTrue(first.isEnabled());
        assertFalse(third.isEnabled());
    }

    @Test
    public void tappingARowRenamesItButNotToAnEmptyName() {
        int id = DataSource.getDevices().get(0).getId();
        SettingActivity settings = settings(id);
        settings.findViewById(R.id.rele7br).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is a FrameLayout whose first child is the edit field, filled in
        // with the current name.
        EditText name = (EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("Реле № 7 БР", name.getText().toString());
        name.setText("");
        // An empty name brings up a toast and leaves the stored name as it was.
        Support.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Имя не может быть пустым!", ShadowToast.getTextOfLatestToast());
        assertEquals("Реле № 7 БР", DataSource.getDevice(id).getRele7br());

        settings.findViewById(R.id.thermo2).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("Улица");
        Support.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The new sensor name is both stored and shown in the settings row.
        assertEquals("Улица", DataSource.getDevice(id).getThermosensor2());
        assertEquals("Улица", text(settings, R.id.thermo2name));
    }

    @Test
    public void numberScreensOpenWithTheDeviceAndTheOneHandedBackIsSaved() {
        int id = DataSource.getDevices().get(0).getId();
        SettingActivity settings = settings(id);
        settings.findViewById(R.id.call_numbers).performClick();
        // The call-number screen is started plainly. The SMS-number screen is started for a
        // result, with the device serialised in the "device" extra.
        assertEquals(AutoCallNumbersActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.sms_numbers).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SMSNumbers.class.getName(), started.intent.getComponent().getClassName());
        Device back = (Device) started.intent.getSerializableExtra("device");
        back.setSms01("+79111111111");
        // Hands an edited copy back as the number screen would, and back then saves its SMS
        // number.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("device", back));
        settings.onBackPressed();
        assertEquals("+79111111111", DataSource.getDevice(id).getSms01());
    }

    @Test
    public void newDeviceChecksItsFieldsInOrderThenIsStoredAndListed() {
        MainActivity main = Support.main(DataSource.getDevices().get(0).getId());
        menu(main, "Новое устройство");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, Support.started(main)).setup().get();
        // The fields are checked in order: name, then SIM, then password. Each one that is missing
        // shows its own toast, and the device count staying at 1 shows nothing was stored.
        add.findViewById(R.id.addDevice).performClick();
        assertEquals("Введите имя для нового устройства", ShadowToast.getTextOfLatestToast());
        type(add, R.id.device_name, "Гараж");
        add.findViewById(R.id.addDevice).performClick();
        assertEquals("Введите номер SIM карты устройства", ShadowToast.getTextOfLatestToast());
        type(add, R.id.device_sim2, "89000000005");
        add.findViewById(R.id.addDevice).performClick();
        assertEquals("Пароль не может быть пустым", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataSource.getDevices().size());

        type(add, R.id.pass, "777");
        add.findViewById(R.id.activ_sim).performClick();
        choose(1);
        add.findViewById(R.id.withBlock_switch).performClick();
        add.findViewById(R.id.brType2).performClick();
        add.findViewById(R.id.thermo_switch2).performClick();
        add.findViewById(R.id.addDevice).performClick();
        assertTrue(add.isFinishing());
        List<Device> devices = DataSource.getDevices();
        assertEquals(2, devices.size());
        // The new device comes second in the list. Its version and relay 8 name are defaults, and
        // thermostat 3 gets 22 and 26 as limits.
        Device stored = devices.get(1);
        assertEquals("Гараж", stored.getName());
        assertEquals("+79000000005", stored.getSim2());
        assertEquals(Integer.valueOf(2), stored.getActiv());
        assertEquals(Integer.valueOf(1), stored.getVersion());
        assertEquals(Integer.valueOf(1), stored.getWidthblock());
        assertEquals(Integer.valueOf(2), stored.getBrType());
        assertEquals(Integer.valueOf(1), stored.getThermo2());
        assertEquals("Реле № 8 БР", stored.getRele8br());
        assertEquals(Integer.valueOf(22), stored.getMintemp3());
        assertEquals(Integer.valueOf(26), stored.getMaxtemp3());

        menu(main, "Устройства");
        // The device list opens as a dialog, and its adapter now has a row for each of the two
        // devices.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Гараж", ((DeviceListItem) list.getAdapter().getView(1, null, list)).getDeviceName().getText().toString());
    }

    @Test
    public void deviceListMarksTheShownDeviceAndPickingAnotherShowsIt() throws Exception {
        // This adds the second device that the test renames and then picks.
        Device.createInitialData();
        Device other = DataSource.getDevices().get(1);
        other.setName("Склад");
        Device.updateDevice(other);
        MainActivity main = Support.main(DataSource.getDevices().get(0).getId());
        menu(main, "Устройства");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The device on show is drawn in white, and any other device in the blue menu colour.
        int white = main.getResources().getColor(R.color.white);
        assertEquals(white, ((DeviceListItem) list.getAdapter().getView(0, null, list)).getDeviceName().getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.blue_menu),
                ((DeviceListItem) list.getAdapter().getView(1, null, list)).getDeviceName().getCurrentTextColor());

        // Picking row 1 starts the main screen with the other device's id and finishes the current
        // one.
        shadowOf(dialog).clickOnItem(1);
        Intent shown = Support.started(main);
        assertEquals(other.getId(), shown.getIntExtra("id", 0));
        assertTrue(main.isFinishing());
        MainActivity next = Support.main(shown.getIntExtra("id", 0));
        assertEquals("Склад", next.getSupportActionBar().getTitle());
        // MainActivity.id is static, so it now holds the id of the device on show.
        assertEquals(Integer.valueOf(other.getId()), MainActivity.id);
    }

    @Test
    public void informationHasThreeTabsInStepWithItsPagesAndMailsSupport() {
        MainActivity main = Support.main(DataSource.getDevices().get(0).getId());
        menu(main, "Информация");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, Support.started(main)).setup().get();
        ActionBar bar = info.getSupportActionBar();
        assertEquals("Приложение", bar.getTabAt(0).getText());
        assertEquals("Производитель", bar.getTabAt(1).getText());
        assertEquals("Разработчик", bar.getTabAt(2).getText());
        // The first page shows the application text, and the company text is in the third bottom
        // field.
        assertEquals(info.getString(R.string.about_application), text(info, R.id.text_sample));
        assertEquals(info.getString(R.string.about_company4), text(info, R.id.text_bottom3));

        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // A page change reaches the tabs only after the looper runs. A tab change moves the pager
        // with no idle needed.
        Support.idle();
        assertEquals(2, bar.getSelectedNavigationIndex());
        bar.setSelectedNavigationItem(1);
        assertEquals(1, pager.getCurrentItem());

        info.findViewById(R.id.send_email_manufacture).performClick();
        // The mail button starts a chooser that wraps a mailto intent with a non-empty subject.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);
    }

    /**
     * These columns are dropped to make the devices table look like an older schema that did not
     * have them.
     */
    private static final String[] VERSION_4_COLUMNS = {"mintemp1", "maxtemp1", "mintemp3", "maxtemp3", "brtype",
            "thermo1", "thermo3", "thermo1single", "thermo2single", "thermo3single", "rele5br", "rele6br", "rele7br", "rele8br"};

    /** Leaves the app's database as an older app left it, then starts the process again. */
    private static void downgrade(int version) {
        DBHelper helper = DBManager.getInstance().getHelper();
        // SQLite's DROP COLUMN changes the table in place, and setVersion lowers its user_version.
        // Closing the helper and initialising the manager again lets the test see what the app
        // makes of the lowered version on its next access.
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String column : VERSION_4_COLUMNS) {
            db.execSQL("ALTER TABLE `devices` DROP COLUMN " + column);
        }
        db.setVersion(version);
        helper.close();
        DBManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aVersionThreeDatabaseKeepsItsRowsAndGainsTheNewColumns() throws Exception {
        Device device = Support.device(1, "1234", 0);
        // A message is stored before the downgrade, so the test can check that it survives.
        IncomingTest.receive("+79000000001", "Propalo 220V");
        downgrade(3);
        Device stored = DataSource.getDevice(device.getId());
        assertEquals("+79000000001", stored.getSim1());
        // The dropped columns come back with their defaults: 22 and 26, block type 1, thermostat 3
        // off, single mode off and the relay 5 name. The device's SIM and its message are kept.
        assertEquals(Integer.valueOf(22), stored.getMintemp1());
        assertEquals(Integer.valueOf(26), stored.getMaxtemp1());
        assertEquals(Integer.valueOf(1), stored.getBrType());
        assertEquals(Integer.valueOf(0), stored.getThermo3());
        assertEquals(Integer.valueOf(0), stored.getThermSingle1());
        assertEquals("Реле № 5 БР", stored.getRele5br());
        List<Message> messages = DataSource.getMessages(device.getId());
        assertEquals("Пропало 220В", messages.get(0).getParse_text());
    }

    @Test
    public void anOlderDatabaseIsRebuiltWithTheFirstDevice() {
        Support.device(1, "1234", 0);
        IncomingTest.receive("+79000000001", "Propalo 220V");
        // From version 2 the database is rebuilt instead: one fresh device with an empty SIM 1 and
        // default limits, and no messages.
        downgrade(2);
        List<Device> devices = DataSource.getDevices();
        assertEquals(1, devices.size());
        assertEquals("", devices.get(0).getSim1());
        assertEquals(Integer.valueOf(26), devices.get(0).getMaxtemp3());
        assertTrue(DataSource.getMessages(devices.get(0).getId()).isEmpty());
    }

    @Test
    public void simNumbersAreNormalisedAndOnlyTheActiveOneCounts() {
        Device device = new Device();
        device.setSim1("8 (900) 000-00-00");
        // Eleven digits starting with 8 become +7 and the last ten digits. Twelve digits starting
        // with 380 get a plus sign. A short number only loses its separators.
        assertEquals("+79000000000", device.getSim1());
        device.setSim1("380 12 345 6789");
        assertEquals("+380123456789", device.getSim1());
        device.setSim1("900-12");
        assertEquals("90012", device.getSim1());
        device.setSim2("8-900-111-22-33");
        assertEquals("+79001112233", device.getSim2());

        device.setActiv(2);
        // sim() is true when the active SIM's number is not empty, and getNumber(null) returns
        // that number. Activ 3 picks neither, so the result is false and an empty string.
        assertTrue(device.sim());
        assertEquals("+79001112233", device.getNumber(null));
        device.setSim2("");
        assertFalse(device.sim());
        device.setActiv(1);
        assertTrue(device.sim());
        assertEquals("90012", device.getNumber(null));
        device.setActiv(3);
        assertFalse(device.sim());
        assertEquals("", device.getNumber(null));

        // Id 0 matches no stored device, so the lookup gives null.
        assertNull(DataSource.getDevice(0));
    }
}
