/*
 * Lets the user edit nine SMS phone numbers kept on a Device passed in by intent, and sends each
 * accepted number to the device by SMS. Each field gets a TelephoneWatcher. When a field's text
 * reaches 12 or 13 characters and fits the international pattern, ShowAccept records that field in
 * pendingField and asks for confirmation. Confirming writes the number into the slot chosen by the
 * field's tag, saves the device, and sends a command built by ConstructorSMS to the active SIM
 * number. Pressing back returns the device to the caller as the activity result.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.utils.SmsManager;

public class SMSNumbers extends AppCompatActivity {
    Context con;
    Device device;
    /**
     * pendingField is the field whose number awaits confirmation; the dialog listener reads it, so
     * ShowAccept must set it before the dialog is shown.
     */
    EditText num1,num2,num3,num4,num5,num6,num7,num8,num9,pendingField;
    String tag_num,telephone;
    SharedPreferences sPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms);



        con=this;
        // Without a non-null device extra no fields are set up, the screen stays empty, and
        // pressing back then returns a null device.
        if (getIntent().hasExtra("device")) {
            device = (Device) getIntent().getSerializableExtra("device");
            if (device != null) {
                setWhiteBackground();
                InitUI();
            }
        }
    }

    @Override
    public void onBackPressed(){
        Intent returnIntent = new Intent();
        // Returns the held device whether or not anything changed, so the caller gets RESULT_OK on
        // every back press.
        returnIntent.putExtra("device",device);
        setResult(RESULT_OK,returnIntent);
        finish();
    }



    public void setWhiteBackground() {
        // A 50 by 500 bitmap filled with opaque white serves as a plain white action bar
        // background, and the empty title leaves only the logo visible.
        Bitmap bitmap = Bitmap.createBitmap(50, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffffff"));

        BitmapDrawable background = new BitmapDrawable(bitmap);
        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setIcon(R.drawable.logo2);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");

    }

    private void InitUI() {


        num1 = findViewById(R.id.num1);
        num2 = findViewById(R.id.num2);
        num3 = findViewById(R.id.num3);
        num4 = findViewById(R.id.num4);
        num5 = findViewById(R.id.num5);
        num6 = findViewById(R.id.num6);
        num7 = findViewById(R.id.num7);
        num8 = findViewById(R.id.num8);
        num9 = findViewById(R.id.num9);

        // The fields are filled before the watchers are attached, so loading stored numbers does
        // not open the save dialog.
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

        // Tags 11 to 19 identify the slot: the save step subtracts 10 to pick setSms01 to
        // setSms09, and ConstructorSMS puts the tag itself into the command.
        num1.setTag("11");
        num2.setTag("12");
        num3.setTag("13");
        num4.setTag("14");
        num5.setTag("15");
        num6.setTag("16");
        num7.setTag("17");
        num8.setTag("18");
        num9.setTag("19");

    }

    /**
     * It reacts only after an edit, and it fires again on each further change while the text still
     * matches, which shows a new dialog each time.
     */
    private class TelephoneWatcher implements TextWatcher {
        private EditText mEditText;

        public TelephoneWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable etd) {
            // Only texts of 12 or 13 characters are checked. For example, "+79123456789" has 12: a
            // '+', then the single-digit alternative 7, then eleven digits that fit \d{1,14}, so
            // the dialog appears.
            if (etd.length() > 11 && etd.length() < 14) {

                // The pattern requires a leading '+', one of the listed one- to three-digit
                // prefixes, and then 1 to 14 digits up to the end; matches() also anchors the
                // start.
                String regex  ="\\+(9[976]\\d|8[987530]\\d|6[987]\\d|5[90]\\d|42\\d|3[875]\\d|" +
                        "2[98654321]\\d|9[8543210]|8[6421]|6[6543210]|5[87654321]|" +
                        "4[987654310]|3[9643210]|2[70]|7|1)\\d{1,14}$";
                Pattern pattern = Pattern.compile(regex);

                Matcher matcher = pattern.matcher(mEditText.getText().toString());

                if(matcher.matches()){
                    ShowAccept(mEditText);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    }

    public void ShowAccept(EditText editText){
        telephone = editText.getText().toString();
        // telephone and tag_num hold the values shown in the dialog, but the save step reads the
        // field again through pendingField.
        tag_num = editText.getTag().toString();
        pendingField = editText;
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(this);
        ad.setCancelable(false); // False - закрытие диалога невозможно
        ad.setTitle("Сохранение");
        ad.setMessage("Вы хотите сохранить этот номер "+telephone+" ?");
        ad.setPositiveButton("ДА", myClickListener);
        // The listener has no case for the neutral button, so choosing it closes the dialog and
        // leaves the number unsaved and the text as typed.
        ad.setNeutralButton("НЕТ", myClickListener);
        ad.show();
    }

    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button does anything here; any exception from saving or sending is
            // caught and dropped without a message.
            switch(which){
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // Saving and sending need the active SIM's number and the system password
                        // to be non-empty.
                        if (device.sim() && device.getPass().length() > 0){
                        // Turns the tag into a slot number; for example, "14" gives 4 and selects
                        // setSms04.
                        int num = Integer.parseInt((String) pendingField.getTag()) - 10;
                        String telephone = pendingField.getText().toString(); //Номер телефона
                        switch (num) {
                            case 1:
                                device.setSms01(telephone);
                                break;
                            case 2:
                                device.setSms02(telephone);
                                break;
                            case 3:
                                device.setSms03(telephone);
                                break;
                            case 4:
                                device.setSms04(telephone);
                                break;
                            case 5:
                                device.setSms05(telephone);
                                break;
                            case 6:
                                device.setSms06(telephone);
                                break;
                            case 7:
                                device.setSms07(telephone);
                                break;
                            case 8:
                                device.setSms08(telephone);
                                break;
                            case 9:
                                device.setSms09(telephone);
                                break;
                        }
                        // The device is saved before the send step, so the number stays stored
                        // even if sending throws.
                        Device.updateDevice(device);
                        // The recipient is sim1 when getActiv() is 1 and sim2 otherwise; the
                        // permission answer comes back through onRequestPermissionsResult to the
                        // same dispatcher.
                        SMSNumbersPermissionsDispatcher.sendSmsWithPermissionCheck(SMSNumbers.this, device.getActiv() == 1 ? device.getSim1() : device.getSim2(), ConstructorSMS(pendingField.getText().toString(), pendingField), device);
                    }else ShowMessage("Ошибка!Заполните номера SIM-карт и пароль системы 'Кситал'!");}catch (Exception e){

                    }
                break;
            }
        }
    };

    /**
     * Copies the nine stored numbers into the fields in tag order.
     */
    void loadText() {
        num1.setText(device.getSms01());
        num2.setText(device.getSms02());
        num3.setText(device.getSms03());
        num4.setText(device.getSms04());
        num5.setText(device.getSms05());
        num6.setText(device.getSms06());
        num7.setText(device.getSms07());
        num8.setText(device.getSms08());
        num9.setText(device.getSms09());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SMSNumbersPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void sendSms(String tel,String str,Device device){
        SmsManager.sendSMS(this, tel,str,device);
    }

    public void ShowMessage(String msg){
        // Uses the application context of con, which onCreate sets to this activity.
        Toast toast = Toast.makeText(con.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public String ConstructorSMS(String tel,EditText num){
        // Joins "N", the field's tag, the number in parentheses and then the system password; for
        // example, tag "12" and "+79123456789" give "N12(+79123456789)" followed by the password.
        return "N"+num.getTag().toString()+"("+tel+")"+device.getPass();
    }
}
