/*
 * Shows one stored device, chosen by the "id" extra, in three swipeable tabs and passes incoming
 * SMS on to them. onCreate builds the tabs through SetTabs and then asks for RECEIVE_SMS. Once
 * that is granted, receiveSMS registers the screen with SmsParser, whose later calls to
 * receiveMessage update the control and message fragments. The static id is shared with the
 * fragments and adapters, so it must be set before SetTabs creates them, and the MainActivity
 * created last decides its value. Tab and page selection mirror each other through two listeners,
 * and the options menu starts the other screens, passing the id where they need it.
 */
package ru.sc72.ksytal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Vector;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.adapters.DeviceAdapter;
import ru.sc72.ksytal.adapters.TabsAdapter;
import ru.sc72.ksytal.fragments.ControlFragment;
import ru.sc72.ksytal.fragments.ManageFragment;
import ru.sc72.ksytal.fragments.MessageFragment;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.receiveEvent;
import ru.sc72.ksytal.receiver.SmsParser;
import ru.sc72.ksytal.utils.SmsManager;

/**
 * Main screen for the device whose id comes with the intent: tabs for control, relays and
 * messages, and a menu that reaches the device list, a new device, settings and information.
 */
@RuntimePermissions
public class MainActivity extends AppCompatActivity implements receiveEvent, ActionBar.TabListener {

    /**
     * Id of the shown device. The fragments and ManageAdapter read it.
     */
    public static Integer id;

    /**
     * Built in SetTabs over the fragments vector; a page's position in the pager equals its tab
     * index.
     */
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;
    ActionBar mActionBar;
    Vector<Fragment> fragments;
    /**
     * Kept so that receiveMessage reaches the fragment the pager actually shows; onAttachFragment
     * may set it to a restored instance before SetTabs runs.
     */
    ControlFragment controlFragment;
    MessageFragment messageFragment;

    /**
     * Distinct ids from Menu.FIRST upward, matched in onOptionsItemSelected.
     */
    private static final int MENU_DEVICES = Menu.FIRST;
    private static final int MENU_ADD_DEVICE = Menu.FIRST + 1;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_INFO = Menu.FIRST + 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // views and the action bar would use the manifest theme.
        this.setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        // An intent without "id" gives 0. It is assigned before SetTabs because the title lookup
        // and the fragments read this static field.
        id = getIntent().getIntExtra("id", 0);
        setContentView(R.layout.info_tabs);
        SetTabs();
        // The generated dispatcher calls receiveSMS at once if RECEIVE_SMS is held; otherwise it
        // requests the permission, possibly after showRationaleFor, and the answer comes back
        // through onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.receiveSMSWithPermissionCheck(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this instance is still the registered one: a MainActivity started from
        // ShowDevices may already have registered itself, and clearing unconditionally would cut
        // it off from incoming messages.
        if (SmsParser.main_interface == this) {
            SmsParser.main_interface = null;
        }
    }

    /**
     * After recreation the pager shows the fragments that the FragmentManager restored; they are
     * attached before SetTabs, so receiveMessage reaches them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ControlFragment) controlFragment = (ControlFragment) fragment;
        if (fragment instanceof MessageFragment) messageFragment = (MessageFragment) fragment;
    }

    /**
     * Tabs and fragments are added in the same order, as in InfoActivity.
     */
    public void SetTabs() {
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setTitle(DataSource.getDevice(id).getName());
        // The null checks keep fragments restored through onAttachFragment; replacing them with
        // new instances would leave receiveMessage updating objects that are not on screen.
        if (controlFragment == null) controlFragment = new ControlFragment();
        if (messageFragment == null) messageFragment = new MessageFragment();
        fragments = new Vector<Fragment>();
        fragments.add(controlFragment);
        // No field keeps this one, because receiveMessage does not update the relay tab.
        fragments.add(new ManageFragment());
        fragments.add(messageFragment);
        // FragmentPagerAdapter calls getItem only for positions that have no fragment in the
        // FragmentManager, so after recreation the restored pages are reused and the new instances
        // in this vector stay unattached.
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragments, this);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mTabsAdapter);
        // Swiping selects the matching tab. Selecting a tab sets the pager to the page it already
        // shows, which does not fire onPageSelected again, so the two listeners don't loop.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mActionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in the order of the fragments vector, because onTabSelected uses the tab
        // position directly as the page index.
        mActionBar.addTab(mActionBar.newTab().setText("Управление").setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setText("Реле").setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setText("Сообщения").setTabListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_DEVICES, 0, "Устройства");
        menu.add(0, MENU_ADD_DEVICE, 1, "Новое устройство");
        menu.add(0, MENU_SETTINGS, 2, "Настройки");
        menu.add(0, MENU_INFO, 3, "Информация");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DEVICES:
                ShowDevices();
                return true;
            case MENU_ADD_DEVICE:
                startActivity(new Intent(this, AddDeviceActivity.class));
                return true;
            case MENU_SETTINGS:
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                return true;
            case MENU_INFO:
                startActivity(new Intent(this, InfoActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Список устройств: выбранное устройство открывается на главном экране. */
    public void ShowDevices() {
        // The adapter marks the current device in the list.
        final DeviceAdapter adapter = new DeviceAdapter(this, DataSource.getDevices());
        adapter.setItemSelected(id);
        new AlertDialog.Builder(this)
                .setTitle("Устройства")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        // Cast to int because onCreate reads the extra with getIntExtra; a long
                        // extra would not match that type, and the new screen would get 0.
                        intent.putExtra("id", (int) adapter.getItemId(which));
                        startActivity(intent);
                        // Finishing replaces this screen instead of stacking one screen per chosen
                        // device, so Back does not return to the previous device.
                        finish();
                    }
                })
                .show();
    }

    /**
     * A report goes to the control tab; the message list is reread for every message.
     */
    @Override
    public void receiveMessage(Message message) {
        // SmsParser calls this through main_interface. Only reports update the control tab, but
        // every message reloads the message list.
        if (message.getisReport()) {
            controlFragment.newReport(message);
        }
        messageFragment.ReloadData();
    }

    @NeedsPermission(Manifest.permission.RECEIVE_SMS)
    void receiveSMS() {
        // Registration happens only when RECEIVE_SMS is granted; without it this screen never
        // becomes main_interface.
        SmsParser.main_interface = this;
    }

    /**
     * The dispatcher runs this only once SEND_SMS is granted. No denial handler is declared for
     * SEND_SMS, so a refused request simply drops the message.
     */
    @NeedsPermission(Manifest.permission.SEND_SMS)
    void sendSMS(Context context, String number, String message, Device device) {
        SmsManager.sendSMS(context, number, message, device);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run the pending receiveSMS or sendSMS call, or
        // else the denied or never-ask handler.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.RECEIVE_SMS)
    void showRationaleFor(final PermissionRequest request) {
        // proceed repeats the system request; cancel ends it and leads to showDeniedForReceiveSMS.
        new AlertDialog.Builder(this)
                .setMessage("Для отображения " +
                        "входящих сообщений и отчетов от устройств " +
                        "в приложении необходим системный доступ к чтению " +
                        "СМС сообщений.\n\nОткрыть диалог запроса разрешений?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("ОТМЕНА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.RECEIVE_SMS)
    void showDeniedForReceiveSMS() {
        // The screen stays usable; only the receiveSMS registration is skipped.
        Toast.makeText(this, "Входящие сообщения не будут " +
                "отображаться в приложении", Toast.LENGTH_LONG).show();
    }

    @OnNeverAskAgain(Manifest.permission.RECEIVE_SMS)
    void showNeverAskForReceiveSMS() {
        // Shown instead of a request once the user has chosen never to be asked again, because the
        // system no longer shows its dialog.
        Toast.makeText(this, "Для отображения " +
                "сообщений в приложении разрешите доступ к СМС ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab position indexes the pager directly, which relies on the matching order in
        // SetTabs.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
