/*
 * Shows and edits the settings of one stored device, looked up by the "id" extra, and writes
 * changes back through Device.updateDevice. onCreate binds the views and fills them from the
 * device, and only then attaches the listeners, so loading values never triggers a save. Switches,
 * radio buttons, name dialogs and choice dialogs each change the shared device field and persist
 * it as soon as they are accepted. The name, SIM number and password text fields are saved only on
 * back press or before a SIM switch command. Two list dialogs share the select field to remember
 * the tapped item until OK, and a confirmed SIM switch sends an SMS to the device through the
 * permission dispatcher.
 */
package ru.sc72.ksytal.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.utils.SmsManager;

/**
 * Activity для вывода настроек устройства
 */
public class SettingActivity extends AppCompatActivity {

    private EditText device_name;
    private EditText device_sim1;
    private EditText device_sim2;
    private TextView warningTextView;
    private EditText pass;
    private LinearLayout active_sim;
    private LinearLayout change_active_sim;
    private LinearLayout version;
    private LinearLayout sms_numbers;
    private LinearLayout call_numbers;
    private Switch with_block;
    private LinearLayout thermo_layout2, thermo_layout1, thermo_layout3, br_type_layout;
    private Switch thermo_sw1, thermo_sw2, thermo_sw3;
    private RadioButton br_type1, br_type2;
    private TextView thermo_text2;
    private RadioGroup br_type;
    /**
     * Item labels for the active-SIM dialog; item index i is stored as SIM number i + 1, so the
     * second entry maps to 2.
     */
    private static String[] sim_cards = {"Основная (SIM-карта №1)", "Резервная (SIM-карта №2)"};
    /**
     * Item labels for the version dialog; index i is stored as version i + 1, and any version
     * above 1 hides the first and third thermostat rows.
     */
    private static String[] versions = {"после 01.11.2012", "до 01.11.2012", "до 01.11.2011"};
    private LinearLayout thermo1, thermo2, thermo3, thermo4, thermo5, thermo6;
    private LinearLayout br, br2;
    private LinearLayout rele1, rele2, rele3;
    private LinearLayout rele1br, rele2br, rele3br, rele4br, rele5br, rele6br, rele7br, rele8br;
    private TextView rele1name, rele2name, rele3name, rele1namebr, rele2namebr, rele3namebr, rele4namebr, rele5namebr, rele6namebr, rele7namebr, rele8namebr;
    private TextView thermo1name, thermo2name, thermo3name, thermo4name, thermo5name, thermo6name;

    /**
     * The device being edited. Every handler changes this one object and then persists it, and
     * onActivityResult may replace it with the device returned by a child screen.
     */
    private Device device;
    /**
     * Id taken from the launching intent; it is read only when the "id" extra exists, so the 0
     * default of getIntExtra is never used.
     */
    private Integer id;

    /**
     * Request codes for the SMS-numbers and auto-call screens; onActivityResult does not compare
     * against them and accepts a device from any successful result.
     */
    private final Integer RESULT_CHANGE_SMS_NUMBERS = 1;
    private final Integer RESULT_CHANGE_DIAL_NUMBERS = 2;

    /**
     * Index of the item last tapped in an open choice dialog, or -1 when none has been tapped
     * since the dialog opened. The SIM dialog and the version dialog share this field.
     */
    private Integer select = -1;
    /**
     * Context for dialogs, toasts and child intents, assigned at the start of initUI; until initUI
     * runs it is null.
     */
    private Context _context;


    /**
     * Listener for the active-SIM dialog, used both for item taps and for the OK button. Item
     * indices are 0 or more while BUTTON_POSITIVE is negative, so the which value tells the two
     * apart.
     */
    final DialogInterface.OnClickListener activeSimClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // If OK is pressed without tapping an item, select is still -1 and the stored SIM
                // stays as it was, even though the dialog showed the current one marked. Tapping
                // the second item then OK stores 2.
                if (select != -1) {
                    device.setActiv(select + 1);
                    Device.updateDevice(device);
                }
                // Reset so the next dialog starts with no pending choice.
                select = -1;
            } else {
                select = which;
            }
        }
    };

    /**
     * Listener for the version dialog, wired like activeSimClick: taps remember the index, and OK
     * stores version select + 1 and switches the thermostat rows to match.
     */
    final DialogInterface.OnClickListener versionClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (select != -1) {
                    device.setVersion(select + 1);
                    // select 1 or 2 means version 2 or 3, the same condition that setData checks
                    // as version > 1.
                    if (select > 0) {
                        // Unchecking thermo_sw1 here fires its checked-change listener when it was
                        // on, which stores thermo1 as 0 and saves the device again. The row goes
                        // GONE only when the animation ends, so it fades and shrinks before it
                        // collapses.
                        thermo_layout1.animate().scaleY(0).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                thermo_layout1.setVisibility(View.GONE);
                                thermo_sw1.setChecked(false);
                            }
                        });
                        thermo_layout3.animate().scaleY(0).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                thermo_layout3.setVisibility(View.GONE);
                                thermo_sw3.setChecked(false);
                            }
                        });
                        thermo_text2.setText("Термостабилизатор");
                    } else {
                        // Showing runs the other way: the row becomes VISIBLE when the animation
                        // starts, so the scale and fade back in can be seen; the switch states are
                        // left as they are.
                        thermo_layout1.animate().scaleY(1).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationEnd(animation);
                                thermo_layout1.setVisibility(View.VISIBLE);
                            }
                        });
                        thermo_layout3.animate().scaleY(1).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationEnd(animation);
                                thermo_layout3.setVisibility(View.VISIBLE);
                            }
                        });
                        thermo_text2.setText("Термостабилизатор 2");
                    }
                    // Saved before the hide animations finish; the switch resets at the end of
                    // those animations save again through their own listeners.
                    Device.updateDevice(device);
                }
                select = -1;
            } else {
                select = which;
            }
        }
    };

    /**
     * Confirmation listener for the forced SIM switch. It is set on both buttons, and only OK
     * acts; Cancel just lets the dialog close.
     */
    final DialogInterface.OnClickListener changeActivSIM = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Sends the text "Sim " plus the stored password to the number of the active SIM:
                // activ 1 uses sim1, and any other value uses sim2. For example, with activ 2 and
                // password 1234 the SMS "Sim 1234" goes to sim2. The call goes through
                // SettingActivityPermissionsDispatcher instead of calling sendSms directly.
                SettingActivityPermissionsDispatcher.sendSmsWithPermissionCheck(SettingActivity.this, (device.getActiv() == 1) ? device.getSim1() : device.getSim2(), "Sim " + device.getPass(), device);
            }
        }
    };

    /**
     * The theme is set before setContentView, so the layout is inflated with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_preference);

        // Everything below runs only when the extra is present and the database returns a device;
        // otherwise the layout is shown with no data and no handlers.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", 0);
            // setData must come before setOnClick. setChecked and check fire change listeners, so
            // attaching them first would write the loaded values back to the database while the
            // screen is filled.
            if ((device = DataSource.getDevice(id)) != null) {
                // Связываем класс с xml
                initUI();

                // Задаем значения
                setData();

                // Обработчики нажатий
                setOnClick();

                // Установить белый фон
                setWhiteBackground();
            }
        }
    }

    /**
     * Results from either child screen land here, and requestCode is not checked. Only RESULT_OK
     * replaces the device, and the text fields are not refilled, so the values shown here are what
     * onBackPressed writes over the returned name, SIM numbers and password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            device = (Device) data.getSerializableExtra("device");
        }
    }

    /**
     * Builds a 50 by 500 bitmap filled with opaque white and uses it as the action bar background,
     * then shows the logo as the home icon with an empty title. The theme must supply a support
     * action bar for getSupportActionBar to return one.
     */
    public void setWhiteBackground() {

        Bitmap bitmap = Bitmap.createBitmap(50, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffffff"));
        BitmapDrawable background = new BitmapDrawable(bitmap);

        //Получить ActionBar activity-ти и установить ему фон
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(background);
        ab.setIcon(R.drawable.logo2);
        //Показать кнопку "вверх", "назад"
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle("");
    }

    /**
     * Back saves the four text fields into the device and leaves only when the name is non-empty;
     * the SIM numbers and password may be blank. With an empty name the user stays on the screen
     * and sees a toast.
     */
    @Override
    public void onBackPressed() {
        if (device_name.getText().length() > 0) {
            // обновляем device
            device.setName(device_name.getText().toString());
            device.setSim1(device_sim1.getText().toString());
            device.setSim2(device_sim2.getText().toString());
            device.setPass(pass.getText().toString());

            Device.updateDevice(device);
            super.onBackPressed();
        } else {
            ShowMessage("Имя объекта не может быть пустым!");
        }
    }

    /**
     * Binds every field to its view in the layout. It has to run before setData and setOnClick,
     * which use these fields without null checks.
     */
    private void initUI() {
        _context = this;
        // Элементы настроек
        device_name = findViewById(R.id.device_name);
        device_sim1 = findViewById(R.id.device_sim1);
        device_sim2 = findViewById(R.id.device_sim2);
        warningTextView = findViewById(R.id.warningTextView);
        // LinkMovementMethod makes links inside the warning text respond to taps.
        warningTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Текст предупреждения зависит от версии Android
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            warningTextView.setText(R.string.warning_new_application_old_sdk);
        } else {
            warningTextView.setText(R.string.warning_new_application);
        }
        pass = findViewById(R.id.pass);
        active_sim = findViewById(R.id.activ_sim);
        change_active_sim = findViewById(R.id.change_activ_sim);
        version = findViewById(R.id.version);
        sms_numbers = findViewById(R.id.sms_numbers);
        call_numbers = findViewById(R.id.call_numbers);
        with_block = findViewById(R.id.withBlock_switch);
        thermo_sw1 = findViewById(R.id.thermo_switch1);
        thermo_sw2 = findViewById(R.id.thermo_switch2);
        thermo_sw3 = findViewById(R.id.thermo_switch3);
        thermo_layout1 = findViewById(R.id.thermo_layout1);
        thermo_layout2 = findViewById(R.id.thermo_layout2);
        thermo_layout3 = findViewById(R.id.thermo_layout3);
        br_type_layout = findViewById(R.id.br_type_layout);
        thermo_text2 = findViewById(R.id.textViewTherm2);
        br_type = findViewById(R.id.brType);
        br_type1 = findViewById(R.id.brType1);
        br_type2 = findViewById(R.id.brType2);
        thermo1 = findViewById(R.id.thermo1);
        thermo2 = findViewById(R.id.thermo2);
        thermo3 = findViewById(R.id.thermo3);
        thermo4 = findViewById(R.id.thermo4);
        thermo5 = findViewById(R.id.thermo5);
        thermo6 = findViewById(R.id.thermo6);
        rele1 = findViewById(R.id.rele1);
        rele2 = findViewById(R.id.rele2);
        rele3 = findViewById(R.id.rele3);
        rele1br = findViewById(R.id.rele1br);
        rele2br = findViewById(R.id.rele2br);
        rele3br = findViewById(R.id.rele3br);
        rele4br = findViewById(R.id.rele4br);
        rele5br = findViewById(R.id.rele5br);
        rele6br = findViewById(R.id.rele6br);
        rele7br = findViewById(R.id.rele7br);
        rele8br = findViewById(R.id.rele8br);
        br = findViewById(R.id.br);
        br2 = findViewById(R.id.br2);
        rele1name = findViewById(R.id.rele1name);
        rele2name = findViewById(R.id.rele2name);
        rele3name = findViewById(R.id.rele3name);
        rele1namebr = findViewById(R.id.rele1namebr);
        rele2namebr = findViewById(R.id.rele2namebr);
        rele3namebr = findViewById(R.id.rele3namebr);
        rele4namebr = findViewById(R.id.rele4namebr);
        rele5namebr = findViewById(R.id.rele5namebr);
        rele6namebr = findViewById(R.id.rele6namebr);
        rele7namebr = findViewById(R.id.rele7namebr);
        rele8namebr = findViewById(R.id.rele8namebr);
        thermo1name = findViewById(R.id.thermo1name);
        thermo2name = findViewById(R.id.thermo2name);
        thermo3name = findViewById(R.id.thermo3name);
        thermo4name = findViewById(R.id.thermo4name);
        thermo5name = findViewById(R.id.thermo5name);
        thermo6name = findViewById(R.id.thermo6name);
    }

    /**
     * Copies the stored device into the views. The integer flags are compared to 1, so any other
     * value shows as off.
     */
    private void setData() {
        device_name.setText(device.getName());
        device_sim1.setText(device.getSim1());
        device_sim2.setText(device.getSim2());
        pass.setText(device.getPass());

        // The relay block flag both sets the switch and decides whether the block type radio group
        // is visible.
        with_block.setChecked(device.getWidthblock() == 1);
        if (device.getWidthblock() == 1)
            br_type_layout.setVisibility(View.VISIBLE);
        else
            br_type_layout.setVisibility(View.GONE);


        thermo_sw1.setChecked(device.getThermo1() == 1);
        thermo_sw2.setChecked(device.getThermo2() == 1);
        thermo_sw3.setChecked(device.getThermo3() == 1);
        // A side thermostat switch stays enabled only while it is on or thermostat 2 is on. With
        // thermostat 2 off and thermostat 1 on, thermostat 1 can still be turned off, after which
        // it stays disabled until thermostat 2 is turned on.
        thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
        thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());

        // Block type 1 or 2 checks the matching radio button; any other value leaves the group
        // unchecked.
        switch (device.getBrType()) {
            case 1:
                br_type.check(R.id.brType1);
                break;
            case 2:
                br_type.check(R.id.brType2);
                break;
            default:
                break;
        }

        rele1name.setText(device.getRele1());
        rele2name.setText(device.getRele2());
        rele3name.setText(device.getRele3());
        rele1namebr.setText(device.getRele1br());
        rele2namebr.setText(device.getRele2br());
        rele3namebr.setText(device.getRele3br());
        rele4namebr.setText(device.getRele4br());
        rele5namebr.setText(device.getRele5br());
        rele6namebr.setText(device.getRele6br());
        rele7namebr.setText(device.getRele7br());
        rele8namebr.setText(device.getRele8br());

        thermo1name.setText(device.getThermosensor1());
        thermo2name.setText(device.getThermosensor2());
        thermo3name.setText(device.getThermosensor3());
        thermo4name.setText(device.getThermosensor4());
        thermo5name.setText(device.getThermosensor5());
        thermo6name.setText(device.getThermosensor6());

        // Versions above 1 have a single thermostat row, shown under the plain label; version 1
        // shows all three rows and labels the middle one as the second.
        if (device.getVersion() > 1) {
            thermo_layout1.setVisibility(View.GONE);
            thermo_layout3.setVisibility(View.GONE);
            thermo_text2.setText("Термостабилизатор");
        } else {
            thermo_layout1.setVisibility(View.VISIBLE);
            thermo_layout3.setVisibility(View.VISIBLE);
            thermo_text2.setText("Термостабилизатор 2");
        }

        // br shows whenever the relay block is on, and br2 also needs block type 1. Block on with
        // type 2 shows br only.
        if (device.getWidthblock() == 1) {
            br.setVisibility(View.VISIBLE);
            if (device.getBrType() == 1) br2.setVisibility(View.VISIBLE);
            else br2.setVisibility(View.GONE);
        } else {
            br.setVisibility(View.GONE);
            br2.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches all handlers. Each switch, radio and dialog handler writes into device and saves at
     * once; the text fields are not watched here and are saved elsewhere.
     */
    private void setOnClick() {
        //Переключатель блока реле
        with_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the block on shows br, shows br2 only for block type 1, and fades in the
                // block type chooser; turning it off hides all three.
                if (isChecked) {
                    device.setWidthblock(1);
                    Device.updateDevice(device);
                    br.setVisibility(View.VISIBLE);
                    if (device.getBrType() == 1) br2.setVisibility(View.VISIBLE);
                    else br2.setVisibility(View.GONE);
                    // The chooser is made VISIBLE when the animation starts, so the scale back to
                    // 1 can be seen; on hide it goes GONE only at the end.
                    br_type_layout.animate().scaleY(1).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationEnd(animation);
                            br_type_layout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    device.setWidthblock(0);
                    Device.updateDevice(device);
                    br.setVisibility(View.GONE);
                    br2.setVisibility(View.GONE);
                    br_type_layout.animate().scaleY(0).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            br_type_layout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        //Переключатель типа БР
        br_type1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both radio listeners fire on a change, one with false for the button that lost
                // the check and one with true for the button that gained it, and both store the
                // same type, so their order does not matter. Example: tapping type 2 gives brType1
                // false, storing 2, and brType2 true, storing 2 again.
                if (isChecked) {
                    device.setBrType(1);
                    Device.updateDevice(device);
                } else {
                    device.setBrType(2);
                    Device.updateDevice(device);
                }
                // br2 is shown only for block type 1.
                if (device.getBrType() == 1) br2.setVisibility(View.VISIBLE);
                else br2.setVisibility(View.GONE);
            }
        });
        // Mirror of the brType1 listener with 1 and 2 swapped.
        br_type2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    device.setBrType(2);
                    Device.updateDevice(device);
                } else {
                    device.setBrType(1);
                    Device.updateDevice(device);
                }
                if (device.getBrType() == 1) br2.setVisibility(View.VISIBLE);
                else br2.setVisibility(View.GONE);
            }
        });

        // Each thermostat listener stores its own flag and then recomputes both enable states,
        // because thermostat 2 gates switches 1 and 3. Both branches run the same recomputation;
        // only the stored value differs.
        thermo_sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    device.setThermo1(1);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                } else {
                    device.setThermo1(0);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                }
            }
        });

        // Turning thermostat 2 off disables any side switch that is already off, while a side
        // switch that is on stays enabled so it can still be turned off.
        thermo_sw2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    device.setThermo2(1);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                } else {
                    device.setThermo2(0);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                }
            }
        });

        // Same pattern for thermostat 3; its own state decides only whether switch 3 stays
        // enabled.
        thermo_sw3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    device.setThermo3(1);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                } else {
                    device.setThermo3(0);
                    Device.updateDevice(device);
                    thermo_sw1.setEnabled(thermo_sw1.isChecked() || thermo_sw2.isChecked());
                    thermo_sw3.setEnabled(thermo_sw3.isChecked() || thermo_sw2.isChecked());
                }
            }
        });

        //При нажатии переходим в SMSNumbers
        sms_numbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole device is passed to the child screen, and whatever it returns with
                // RESULT_OK replaces device in onActivityResult.
                Intent intent = new Intent(_context, SMSNumbers.class);
                intent.putExtra("device", device);
                startActivityForResult(intent, RESULT_CHANGE_SMS_NUMBERS);
            }
        });

        call_numbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off for the auto-call numbers screen, under its own request code.
                Intent intent = new Intent(_context, AutoCallNumbersActivity.class);
                intent.putExtra("device", device);
                startActivityForResult(intent, RESULT_CHANGE_DIAL_NUMBERS);
            }
        });

        //При выборе действующей SIM-карты выводим список в диалоге
        active_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored SIM number is 1-based and the dialog index 0-based, so activ 2 marks
                // the second item; dialog type 1 picks activeSimClick.
                showDialog(sim_cards, "Выберите активную SIM-карту:", device.getActiv() - 1, 1);
            }
        });

        change_active_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are saved and checked inside dialogAcceptChangeActiveSIM before
                // the confirmation appears.
                dialogAcceptChangeActiveSIM("Вы хотите принудительно переключить SIM-карту на устройстве?");
            }
        });

        //При выборе версии устройства выводим список в диалоге
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version 3 marks the third item; any dialog type other than 1 selects
                // versionClick.
                showDialog(versions, "Выберите дату производства устройства:", device.getVersion() - 1, 2);
            }
        });

        //При нажатии вызываем Edit диалог
        rele1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showEdit codes: 1 to 3 are the main relays, 4 to 7 the first four block relays,
                // 8 to 13 thermosensors 1 to 6, and 14 to 17 block relays 5 to 8.
                showEdit("Реле 1", 1);
            }
        });

        rele2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 2", 2);
            }
        });

        rele3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 3", 3);
            }
        });

        thermo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 1", 8);
            }
        });

        thermo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 2", 9);
            }
        });

        thermo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 3", 10);
            }
        });

        thermo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 4", 11);
            }
        });

        thermo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 5", 12);
            }
        });

        thermo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Термодатчика 6", 13);
            }
        });

        rele1br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 1 БР", 4);
            }
        });

        rele2br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 2 БР", 5);
            }
        });

        rele3br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 3 БР", 6);
            }
        });

        rele4br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 4 БР", 7);
            }
        });

        rele5br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block relay 5 continues at code 14 because codes 8 to 13 are taken by the
                // thermosensors.
                showEdit("Реле 5 БР", 14);
            }
        });

        rele6br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 6 БР", 15);
            }
        });

        rele7br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 7 БР", 16);
            }
        });

        rele8br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit("Реле 8 БР", 17);
            }
        });

        // Прячем клавиатуру
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //Диалог куда ввод текста инициирует событие обновления конкретного поля
    private void showEdit(String label, final Integer number_rele) {
        //Создаем построитель диалога
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        // сообщение
        builder.setMessage("Введите имя для " + label);

        // The text field is wrapped in a FrameLayout so it can carry FrameLayout margins from
        // R.dimen.dialog_margin on all four sides.
        final EditText edit = new EditText(_context); // создаем EditText
        FrameLayout container = new FrameLayout(_context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        edit.setLayoutParams(params);

        //Добавляем EditText в контейнер
        container.addView(edit);
        //Устанавливаем контейнер в качестве содержимого диалога
        builder.setView(container);
        // Устанавливаем прошлое сохраненное значение
        switch (number_rele) {
            // Prefills the field with the stored name for the code; an unknown code leaves it
            // empty, and on OK changes nothing but still saves.
            case 1:
                edit.setText(device.getRele1());
                break;
            case 2:
                edit.setText(device.getRele2());
                break;
            case 3:
                edit.setText(device.getRele3());
                break;
            case 4:
                edit.setText(device.getRele1br());
                break;
            case 5:
                edit.setText(device.getRele2br());
                break;
            case 6:
                edit.setText(device.getRele3br());
                break;
            case 7:
                edit.setText(device.getRele4br());
                break;
            case 8:
                edit.setText(device.getThermosensor1());
                break;
            case 9:
                edit.setText(device.getThermosensor2());
                break;
            case 10:
                edit.setText(device.getThermosensor3());
                break;
            case 11:
                edit.setText(device.getThermosensor4());
                break;
            case 12:
                edit.setText(device.getThermosensor5());
                break;
            case 13:
                edit.setText(device.getThermosensor6());
                break;
            case 14:
                edit.setText(device.getRele5br());
                break;
            case 15:
                edit.setText(device.getRele6br());
                break;
            case 16:
                edit.setText(device.getRele7br());
                break;
            case 17:
                edit.setText(device.getRele8br());
                break;
            default:
                break;
        }
        // кнопка положительного ответа
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty entry only shows a toast. AlertDialog buttons dismiss the dialog after
                // the click handler, so the dialog closes anyway and the old name stays.
                if (edit.getText().length() > 0) {
                    // Each case updates both the device field and its label, so the screen matches
                    // storage without calling setData again.
                    switch (number_rele) {
                        case 1:
                            device.setRele1(edit.getText().toString());
                            rele1name.setText(device.getRele1());
                            break;
                        case 2:
                            device.setRele2(edit.getText().toString());
                            rele2name.setText(device.getRele2());
                            break;
                        case 3:
                            device.setRele3(edit.getText().toString());
                            rele3name.setText(device.getRele3());
                            break;
                        case 4:
                            device.setRele1br(edit.getText().toString());
                            rele1namebr.setText(device.getRele1br());
                            break;
                        case 5:
                            device.setRele2br(edit.getText().toString());
                            rele2namebr.setText(device.getRele2br());
                            break;
                        case 6:
                            device.setRele3br(edit.getText().toString());
                            rele3namebr.setText(device.getRele3br());
                            break;
                        case 7:
                            device.setRele4br(edit.getText().toString());
                            rele4namebr.setText(device.getRele4br());
                            break;
                        case 8:
                            device.setThermosensor1(edit.getText().toString());
                            thermo1name.setText(device.getThermosensor1());
                            break;
                        case 9:
                            device.setThermosensor2(edit.getText().toString());
                            thermo2name.setText(device.getThermosensor2());
                            break;
                        case 10:
                            device.setThermosensor3(edit.getText().toString());
                            thermo3name.setText(device.getThermosensor3());
                            break;
                        case 11:
                            device.setThermosensor4(edit.getText().toString());
                            thermo4name.setText(device.getThermosensor4());
                            break;
                        case 12:
                            device.setThermosensor5(edit.getText().toString());
                            thermo5name.setText(device.getThermosensor5());
                            break;
                        case 13:
                            device.setThermosensor6(edit.getText().toString());
                            thermo6name.setText(device.getThermosensor6());
                            break;
                        case 14:
                            device.setRele5br(edit.getText().toString());
                            rele5namebr.setText(device.getRele5br());
                            break;
                        case 15:
                            device.setRele6br(edit.getText().toString());
                            rele6namebr.setText(device.getRele6br());
                            break;
                        case 16:
                            device.setRele7br(edit.getText().toString());
                            rele7namebr.setText(device.getRele7br());
                            break;
                        case 17:
                            device.setRele8br(edit.getText().toString());
                            rele8namebr.setText(device.getRele8br());
                            break;
                        default:
                            break;
                    }
                    // Saved once after the switch, whichever field changed.
                    Device.updateDevice(device);
                    dialog.dismiss();
                } else {
                    ShowMessage("Имя не может быть пустым!");
                }
            }
        });
        //Создаем AlertDialog
        AlertDialog alert = builder.create();
        //Отображаем диалог
        alert.show();
    }

    /**
     * Shows a single-choice list with current marked. dialogType 1 routes taps and OK to
     * activeSimClick, any other value to versionClick. There is no Cancel button, and closing the
     * dialog another way leaves select at the last tapped index until the next showDialog resets
     * it.
     */
    private void showDialog(String[] data, String header, Integer current, Integer dialogType) {
        // заголовок
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(header);
        // Clears any index left from a dialog closed without OK, so a tap from that dialog cannot
        // be stored by this one.
        select = -1;

        // Passing current only marks the item and does not set select, so the value changes only
        // after a tap. A current of -1 marks nothing.
        builder.setSingleChoiceItems(data, current, (dialogType == 1) ? activeSimClick : versionClick);

        builder.setPositiveButton("OK", (dialogType == 1) ? activeSimClick : versionClick);
        // создаем диалог
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves the four text fields first, so they are stored even when the check below fails. It
     * then requires a password, a name and at least one SIM number before asking for confirmation;
     * otherwise a toast lists the required fields.
     */
    private void dialogAcceptChangeActiveSIM(String text) {
        // Сохраняем настройки в БД
        device.setName(device_name.getText().toString());
        device.setSim1(device_sim1.getText().toString());
        device.setSim2(device_sim2.getText().toString());
        device.setPass(pass.getText().toString());
        Device.updateDevice(device);
        // Example: a name and a password with only sim2 filled pass the check, since one SIM
        // number is enough.
        if (device.getPass().length() > 0 && device.getName().length() > 0 && (device.getSim1().length() > 0 || device.getSim2().length() > 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // сообщение
            builder.setMessage(text);
            // The same listener handles both buttons and acts only on BUTTON_POSITIVE.
            builder.setPositiveButton("OK", changeActivSIM);
            builder.setNegativeButton("ОТМЕНА", changeActivSIM);
            AlertDialog alert = builder.create();
            alert.show();
        } else
            ShowMessage("Необходимо заполнить следующие поля:\n Имя устройства\n Номер SIM 1 или SIM 2 \n Пароль");
    }

    /**
     * Forwards the request code and results to SettingActivityPermissionsDispatcher, the same
     * class that changeActivSIM calls to start sending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SettingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /*Отправка СМС*/
    public void sendSms(String sim, String text, Device dev) {
        // Delegates to the app's SmsManager util with this activity as context, passing the device
        // along with the number and text.
        SmsManager.sendSMS(this, sim, text, dev);
    }

    /*Вывод простых сообщений*/
    public void ShowMessage(String error) {
        // Uses the application context of _context, which initUI sets, so this must not run before
        // initUI; the long duration leaves time to read multi-line messages such as the list of
        // required fields.
        Toast.makeText(_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }
}
