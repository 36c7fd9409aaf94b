/*
 * Lets the user edit ten auto-call phone numbers of a Device passed in through the intent, and
 * sends each confirmed number to it by SMS. onCreate fills ten EditText fields from the device's
 * call10 to call19 values, then attaches a TelephoneWatcher to each field and tags the fields "20"
 * to "29". When a field's text becomes a complete international number, a confirmation dialog
 * opens. On "ДА" the shared listener writes the number into the matching device slot, saves the
 * device and sends an SMS command built from the tag, the number and the password. Pressing back
 * returns the device, with any saved changes, to the caller.
 */
package ru.sc72.ksytal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.utils.SmsManager;

public class AutoCallNumbersActivity extends AppCompatActivity{

    /**
     * Fields in screen order: num1 to num10 map to device slots call10 to call19 and to tags "20"
     * to "29".
     */
    EditText num1,num2,num3,num4,num5,
             num6,num7,num8,num9,num10;

    SharedPreferences sPref;
    String telephone;
    String tag_num;
    Device device;
    /**
     * Field whose dialog was shown last; ShowAccept sets it and myClickListener reads it when the
     * user confirms.
     */
    EditText pendingField;
    Context con;
    /**
     * Both dialog buttons share this listener, but only the positive button acts, so "НЕТ" just
     * closes the dialog and leaves the typed text in the field unsaved.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // положительная кнопка
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // Saving needs the active SIM's number and the password to be non-empty.
                    if(device.sim() && device.getPass().length() > 0){
                        // The tag values come from InitUI; for example num4 carries "23", which
                        // selects setCall13.
                        int n = Integer.parseInt((String) pendingField.getTag());
                        String number = pendingField.getText().toString();
                        switch (n)
                        {
                            case 20:
                                device.setCall10(number);
                                break;
                            case 21:
                                device.setCall11(number);
                                break;
                            case 22:
                                device.setCall12(number);
                                break;
                            case 23:
                                device.setCall13(number);
                                break;
                            case 24:
                                device.setCall14(number);
                                break;
                            case 25:
                                device.setCall15(number);
                                break;
                            case 26:
                                device.setCall16(number);
                                break;
                            case 27:
                                device.setCall17(number);
                                break;
                            case 28:
                                device.setCall18(number);
                                break;
                            case 29:
                                device.setCall19(number);
                                break;
                        }
                        // The slot is stored before the SMS is built and sent.
                        Device.updateDevice(device);
                        // The SMS goes to sim1 when getActiv() returns 1 and to sim2 for any other
                        // value.
                        SmsManager.sendSMS(AutoCallNumbersActivity.this, device.getActiv() == 1 ? device.getSim1() : device.getSim2(),
                                ConstructorSMS(pendingField.getText().toString(),pendingField), device);
                    } else
                        ShowMessage("Ошибка!" + "Заполните номера SIM-карт и пароль системы 'Кситал'!");
                } catch (Exception ex){
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        con = this;
        // Without a "device" extra, or with a null device, the layout still shows, but the fields
        // are neither filled, watched nor tagged.
        if(getIntent().hasExtra("device")){
            device = (Device)getIntent().getSerializableExtra("device");
            if(device != null) {
                setWhiteBackground();
                InitUI();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and hands back the device held here, including slots
        // changed by confirmed saves.
        Intent data = new Intent();
        data.putExtra("device",device);
        setResult(RESULT_OK, data);
        finish();
    }

    public void setWhiteBackground(){
        // A 50 by 500 bitmap filled with opaque white serves as the action bar background.
        Bitmap bg = Bitmap.createBitmap(50, 500, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bg);
        c.drawColor(Color.parseColor("#ffffffff"));
        BitmapDrawable bgDrawable = new BitmapDrawable(bg);
        getSupportActionBar().setBackgroundDrawable(bgDrawable);
        getSupportActionBar().setIcon(R.drawable.logo2);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
    }

    private void InitUI() {
        getSupportActionBar().setTitle("");

        num1 = findViewById(R.id.num1);
        num2 = findViewById(R.id.num2);
        num3 = findViewById(R.id.num3);
        num4 = findViewById(R.id.num4);
        num5 = findViewById(R.id.num5);
        num6 = findViewById(R.id.num6);
        num7 = findViewById(R.id.num7);
        num8 = findViewById(R.id.num8);
        num9 = findViewById(R.id.num9);
        num10 = findViewById(R.id.num10);
        // Text is loaded before the watchers are attached, so filling the fields from the device
        // opens no confirmation dialogs.
        loadText();

        num1.addTextChangedListener(new TelephoneWatcher(num1));
        num2.addTextChangedListener(new TelephoneWatcher(num2));
        num3.addTextChangedListener(new TelephoneWatcher(num3));
        num4.addTextChangedListener(new TelephoneWatcher(num4));
        num5.addTextChangedListener(new TelephoneWatcher(num5));
        num6.addTextChangedListener(new TelephoneWatcher(num6));
        num7.addTextChangedListener(new TelephoneWatcher(num7));
        num8.addTextChangedListener(new TelephoneWatcher(num8));
        num9.addTextChangedListener(new TelephoneWatcher(num9));
        num10.addTextChangedListener(new TelephoneWatcher(num10));

        // ShowAccept, myClickListener and ConstructorSMS all read these tags, so every field needs
        // one before the user can edit it.
        num1.setTag("20");
        num2.setTag("21");
        num3.setTag("22");
        num4.setTag("23");
        num5.setTag("24");
        num6.setTag("25");
        num7.setTag("26");
        num8.setTag("27");
        num9.setTag("28");
        num10.setTag("29");
    }

    private class TelephoneWatcher implements TextWatcher{
        private EditText mEditText;

        public TelephoneWatcher(EditText mEditText){
            this.mEditText = mEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // международный номер: "+", код страны и до 14 цифр
            if(s.length() > 11 && s.length() < 14 && Pattern.compile("\\+(9[976]\\d|8[987530]\\d|6[987]\\d|5[90]\\d|42\\d|3[875]\\d|2[98654321]\\d|9[8543210]|8[6421]|6[6543210]|5[87654321]|4[987654310]|3[9643210]|2[70]|7|1)\\d{1,14}$")
                    .matcher(mEditText.getText().toString()).matches()) {
                // This runs on every edit that leaves 12 or 13 characters matching the pattern,
                // e.g. "+12345678901" (country code 1, then ten digits); typing one more digit
                // still matches at 13 characters and opens a second dialog.
                ShowAccept(mEditText);
            }
        }
    }

    /**
     * Records the field's text and tag and remembers the field, then shows a dialog that the user
     * must answer, because it cannot be cancelled.
     */
    public void ShowAccept(EditText e){
        telephone = e.getText().toString();
        tag_num = e.getTag().toString();
        // The dialog listener reads the field from pendingField, so only the field of the most
        // recently shown dialog gets saved.
        pendingField = e;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Сохранение");
        builder.setMessage("Вы хотите сохранить этот номер " + telephone + " ?");
        builder.setPositiveButton("ДА", myClickListener);
        builder.setNeutralButton("НЕТ", myClickListener);
        builder.show();
    }

    /**
     * Stores the field's text under its tag in this activity's private preferences; commit writes
     * synchronously.
     */
    void saveText(EditText editText){
        sPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(editText.getTag().toString(), editText.getText().toString());
        ed.commit();
    }

    /**
     * Copies the device's ten stored numbers into the fields in slot order.
     */
    void loadText() {
        num1.setText(device.getCall10());
        num2.setText(device.getCall11());
        num3.setText(device.getCall12());
        num4.setText(device.getCall13());
        num5.setText(device.getCall14());
        num6.setText(device.getCall15());
        num7.setText(device.getCall16());
        num8.setText(device.getCall17());
        num9.setText(device.getCall18());
        num10.setText(device.getCall19());
    }

    /**
     * The toast uses the application context taken from con, which onCreate sets.
     */
    public void ShowMessage(String message){
        Toast.makeText(con.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds "N", the tag, the number in parentheses, then the device password; e.g. tag "23" with
     * "+12345678901" gives "N23(+12345678901)" followed by the password.
     */
    public String ConstructorSMS(String str, EditText editText){
        return "N" + editText.getTag().toString() + "(" + str + ")" + device.getPass();
    }
}
