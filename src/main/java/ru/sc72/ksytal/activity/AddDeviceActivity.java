/*
 * Collects settings for a new device on one screen and saves it as a Device record when the add
 * button is pressed. initUI creates new_device with default values and binds the views. setData
 * mirrors those defaults onto the switches. setOnClick attaches listeners that write each switch,
 * radio and dialog choice straight into new_device and pass it to Device.updateDevice. The two
 * list dialogs share the select field to carry the tapped row to the OK press, while the text
 * fields are read only by the add button, which checks them in order before calling
 * Device.newDevice.
 */
package ru.sc72.ksytal.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;

public class AddDeviceActivity extends AppCompatActivity {
	
	/**
	 * Set to this activity in initUI; ShowMessage takes the application context from it.
	 */
	private Context _context;
	private EditText device_name, device_sim1, device_sim2, pass;
	private LinearLayout active_sim, version, br_type_layout;
	private Switch with_block, thermo1, thermo2, thermo3;
	private LinearLayout thermo_layout1, thermo_layout2, thermo_layout3;
	private TextView thermo_text2;
	private Button addDevice;
	private RadioButton br_type1, br_type2;
	
	/**
	 * Rows of the active-SIM dialog; a row index plus one is what setActiv stores, so row 0 gives
	 * 1.
	 */
	private static String[] sim_cards = {"Основная(Сим-карта №1)", "Резервная(Сим-карта №2)"};
	/**
	 * Rows of the version dialog, stored the same way through setVersion; index 0 keeps all three
	 * thermo rows, and higher indexes hide rows 1 and 3.
	 */
	private static String[] versions = {"после 01.11.2012", "до 01.11.2012", "до 01.11.2011"};
	
	/**
	 * Shared by both dialogs. It holds the list index last tapped, and -1 means nothing was tapped
	 * since the dialog opened.
	 */
	private Integer select = -1;
	
	/**
	 * The single record this screen edits: built in initUI, written by every listener, then
	 * inserted by the add button.
	 */
	private Device new_device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place when the layout is inflated.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_device);
		// initUI must run first because setData and setOnClick use the views and new_device it
		// assigns; setData runs before setOnClick, so its setChecked calls reach no listener and
		// cause no update.
		initUI();
		setData();
		setOnClick();
		setWhiteBackground();

	}
	
	public void setWhiteBackground(){
		// A 50 by 500 bitmap filled with opaque white becomes the action bar background.
		Bitmap bitmap = Bitmap.createBitmap(50, 500, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffffff"));
    	BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
    	getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
		// The bar shows only the logo icon, with an empty title.
		getSupportActionBar().setIcon(R.drawable.logo2);
		getSupportActionBar().setTitle("");
	}
	
	private void initUI(){
		new_device = new Device();
		// Defaults are no block and all thermo flags off, with brType 1 and with activ and version
		// 1, meaning the first row of each dialog.
		new_device.setWidthblock(0);
		new_device.setThermo1(0);
		new_device.setThermo2(0);
		new_device.setThermo3(0);
		new_device.setThermSingle1(0);
		new_device.setThermSingle2(0);
		new_device.setThermSingle3(0);
		new_device.setBrType(1);
		new_device.setActiv(1);
		new_device.setVersion(1);
		TextView warn = findViewById(R.id.warningTextView);
		// LinkMovementMethod makes links inside the warning text clickable; devices below Android
		// M get a separate warning string.
		warn.setMovementMethod(LinkMovementMethod.getInstance());
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) warn.setText(R.string.warning_new_application_old_sdk);
		else warn.setText(R.string.warning_new_application);

		_context = this;
		
		device_name = findViewById(R.id.device_name);
		device_sim1 = findViewById(R.id.device_sim1);
		device_sim2 = findViewById(R.id.device_sim2);
		pass = findViewById(R.id.pass);
		
		active_sim = findViewById(R.id.activ_sim);
		version = findViewById(R.id.version);
		
		with_block = findViewById(R.id.withBlock_switch);
		
		thermo1 = findViewById(R.id.thermo_switch1);
		thermo2 = findViewById(R.id.thermo_switch2);
		thermo3 = findViewById(R.id.thermo_switch3);

        thermo_layout1 = findViewById(R.id.thermo_layout1);
        thermo_layout2 = findViewById(R.id.thermo_layout2);
        thermo_layout3 = findViewById(R.id.thermo_layout3);

        thermo_text2 = findViewById(R.id.textTherm2);

        br_type_layout = findViewById(R.id.br_type_layout);
		br_type1 = findViewById(R.id.brType1);
		br_type2 = findViewById(R.id.brType2);
		
		addDevice = findViewById(R.id.addDevice);
	}
	
	private void setData(){
		// Each switch is checked only for a flag equal to 1; any other value shows unchecked.
		with_block.setChecked((new_device.getWidthblock() == 1));
		
		thermo1.setChecked((new_device.getThermo1() == 1));
		thermo2.setChecked((new_device.getThermo2() == 1));
		thermo3.setChecked((new_device.getThermo3() == 1));
		
		// A side switch (1 or 3) stays enabled only while it is on or thermo2 is on. With all
		// flags off by default, thermo1 and thermo3 start disabled, so thermo2 must be turned on
		// first; a side switch left on after thermo2 goes off stays usable until it is turned off.
		thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
		thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
	}
	
	private void setOnClick(){
		
		with_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Showing the row before animating scaleY and alpha to 1 lets it grow in visibly;
				// hiding sets GONE only when the shrink ends, so the row stays on screen while it
				// fades.
				if (isChecked){
					new_device.setWidthblock(1);
					Device.updateDevice(new_device);
                    br_type_layout.setVisibility(View.VISIBLE);
                    br_type_layout.animate().scaleY(1.0f).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationEnd(animation);
                            br_type_layout.setVisibility(View.VISIBLE);
                        }
                    });
				} else {
					new_device.setWidthblock(0);
					Device.updateDevice(new_device);
                    br_type_layout.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            br_type_layout.setVisibility(View.GONE);
                        }
                    });
				}
			}
		});
		
		// Each radio writes its own value when checked and the other's when unchecked, so moving
		// from br_type1 to br_type2 yields 2 from both listeners, with two updateDevice calls.
		br_type1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					new_device.setBrType(1);
					Device.updateDevice(new_device);
				} else{
					new_device.setBrType(2);
					Device.updateDevice(new_device);
				}
			}
		});
		
		br_type2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					new_device.setBrType(2);
					Device.updateDevice(new_device);
				} else{
					new_device.setBrType(1);
					Device.updateDevice(new_device);
				}
			}
		});
		
		// Each thermo listener stores 1 or 0 and then recomputes the enabled rule from setData,
		// since any change can lock or unlock switches 1 and 3.
		thermo1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked){
					new_device.setThermo1(1);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				} else {
					new_device.setThermo1(0);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				}
			}
		});
		
		thermo2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					new_device.setThermo2(1);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				} else {
					new_device.setThermo2(0);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				}
			}
		});
		
		thermo3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					new_device.setThermo3(1);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				} else {
					new_device.setThermo3(0);
					Device.updateDevice(new_device);
					thermo1.setEnabled(thermo1.isChecked() || thermo2.isChecked());
					thermo3.setEnabled(thermo3.isChecked() || thermo2.isChecked());
				}
			}
		});
		
        active_sim.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The stored value is 1-based and the dialog index 0-based, so activ 1 preselects
				// row 0; type 1 selects activSimClick.
				showDialog(sim_cards, "Выберите активную сим карту:", new_device.getActiv()-1, 1);
			}
		});
        
        version.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same conversion for version; type 2 selects versionClick.
				showDialog(versions, "Выберите дату производства устройства:", new_device.getVersion()-1, 2);
			}
		});
       
        addDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: name, at least one SIM number, then password, and only the
				// first failure is shown as a toast.
				if (device_name.getText().length()>0){
					if (device_sim1.getText().length()>0 || device_sim2.getText().length()>0){
						if (pass.getText().length()>0){
							new_device.setName(device_name.getText().toString());
							new_device.setSim2(device_sim2.getText().toString());
							new_device.setSim1(device_sim1.getText().toString());
							new_device.setPass(pass.getText().toString());
							try {
								// finish closes the screen only after newDevice returns; on
								// SQLException the trace is printed and the screen stays open with
								// the entered data.
								Device.newDevice(new_device);
								finish();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else ShowMessage("Пароль не может быть пустым");
					} else {
						ShowMessage("Введите номер SIM карты устройства");
					}
				} else {
					ShowMessage("Введите имя для нового устройства");
				}
			}
		});
	}
	
	/**
	 * One listener serves both the row list and the OK button; select is reset to -1 so a row
	 * tapped in an earlier dialog closed without OK is not applied.
	 */
	private void showDialog(String[] mDialogItems, String title, Integer select_item, Integer type){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		select = -1;
		// select_item only marks the preselected row; it does not set select, so pressing OK
		// without a tap changes nothing.
		builder.setSingleChoiceItems(mDialogItems, select_item, (type == 1)?activSimClick: versionClick);
		builder.setPositiveButton("OK", (type == 1)?activSimClick: versionClick);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Row taps arrive with their index, 0 or more, while OK arrives as
     * AlertDialog.BUTTON_POSITIVE, a negative constant, so the two cannot be confused. Example:
     * tapping row 1 then OK stores activ 2.
     */
    DialogInterface.OnClickListener activSimClick = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int item) {
    		if (item == AlertDialog.BUTTON_POSITIVE) {
    			if (select != -1){
    				new_device.setActiv(select+1);
    				Device.updateDevice(new_device);
    			}
				select = -1;
    		} else {
    			select = item;
    		}
    	}
  	  };
  	  
    /**
     * Same protocol as activSimClick, applied to the version field.
     */
    DialogInterface.OnClickListener versionClick = new DialogInterface.OnClickListener() {
      	public void onClick(DialogInterface dialog, int item) {
      		if (item == AlertDialog.BUTTON_POSITIVE) {
      			if (select != -1){
      				new_device.setVersion(select+1);
      				Device.updateDevice(new_device);
					// Any row after the first hides thermo rows 1 and 3 and unchecks their
					// switches when the fade ends; that setChecked runs thermo1's and thermo3's
					// listeners, which store 0 and recompute enabled states. Row 0 fades both rows
					// back in and relabels the middle row.
					if (select > 0) {
						thermo_layout1.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								thermo_layout1.setVisibility(View.GONE);
								thermo1.setChecked(false);
							}
						});
						thermo_layout3.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								thermo_layout3.setVisibility(View.GONE);
								thermo3.setChecked(false);
							}
						});
						thermo_text2.setText("Термостабилизатор");
					} else {
						thermo_layout1.animate().scaleY(1.0f).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationEnd(animation);
								thermo_layout1.setVisibility(View.VISIBLE);
							}
						});
						thermo_layout3.animate().scaleY(1.0f).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationEnd(animation);
								thermo_layout3.setVisibility(View.VISIBLE);
							}
						});
						thermo_text2.setText("Термостабилизатор 2");
					}
      			}
      			select = -1;
      		} else {
      			select = item;
      		}
    	}
  	  };
    
    /**
     * Shows msg as a long toast through the application context.
     */
    public void ShowMessage(String msg){
    	Toast.makeText(_context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
