/*
 * Backs a list of device controls that send SMS commands. The constructor copies names and flags
 * from the Device into fields, and these fields fix how many rows getCount reports (4, 8 or 12)
 * and what each row shows. Row 0 holds on/off buttons, and rows 1 to 3 show thermostat rows for
 * the enabled thermo flags, then relay rows. Rows 4 to 11 are relay rows built with isBR set.
 * Every send button first checks that the device has a SIM and a non-empty password; if not, it
 * offers to open SettingActivity, and otherwise it builds the text and hands it to the delegate.
 */
package ru.sc72.ksytal.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.activity.SettingActivity;
import ru.sc72.ksytal.models.Device;

public class ManageAdapter extends BaseAdapter {

	/**
	 * Set once in GetPrefs and never recomputed, so later changes to the Device do not change the
	 * row count until a new adapter is built.
	 */
	private Integer count;
	private Context mContext;
	final int DIALOG_EXIT = 1;
	/**
	 * Receives every outgoing SMS; when it is null, SendSMS silently does nothing.
	 */
	private ManageAdapterDelegate mDelegate;
	/**
	 * Snapshots of the device's names taken in the constructor; rows show these values, while the
	 * thermostat dialog titles read the Device directly.
	 */
	private String rele1_name, rele2_name, rele3_name, 
	relebr1_name, relebr2_name, relebr3_name,
	relebr4_name, relebr5_name, relebr6_name, 
	relebr7_name, relebr8_name, version;
	/**
	 * Each flag is true only where the matching Device integer equals 1.
	 */
	private Boolean br_enabled, thermo1_enabled, thermo2_enabled, thermo3_enabled;
	private Integer br_type;
	private Device device;

	public ManageAdapter(Context context, Device dev, ManageAdapterDelegate delegate) {
		this.mContext = context;		
		this.mDelegate = delegate;
		this.device = dev;
		GetPrefs();
	}

	/**
	 * Copies Device values into fields and derives count: widthblock 1 with br type 1 gives 12
	 * rows (top, three base rows, eight more), widthblock 1 with any other type gives 8, and
	 * anything else gives 4. getVersion, getWidthblock and getThermo1 to 3 are dereferenced here,
	 * so each must be non-null; br_type is unboxed only when widthblock is 1.
	 */
	private void GetPrefs(){
		rele1_name = device.getRele1();
		rele2_name = device.getRele2();
		rele3_name = device.getRele3();

		relebr1_name = device.getRele1br();
		relebr2_name = device.getRele2br();
		relebr3_name = device.getRele3br();
		relebr4_name = device.getRele4br();
		relebr5_name = device.getRele5br();
		relebr6_name = device.getRele6br();
		relebr7_name = device.getRele7br();
		relebr8_name = device.getRele8br();

		version = device.getVersion().toString();	
		br_enabled = device.getWidthblock().intValue() == 1 ? true : false;
		br_type = device.getBrType();
		
		thermo1_enabled = device.getThermo1().intValue() == 1 ? true : false;
		thermo2_enabled = device.getThermo2().intValue() == 1 ? true : false;
		thermo3_enabled = device.getThermo3().intValue() == 1 ? true : false;

		if(br_enabled){
			if (br_type == 1) {
				count = 12;
			}else{
				count = 8;
			}
		}else{
			count = 4;
		}
	}

	private void SendSMS(String message){
		if (mDelegate != null) {
			// Uses sim1 when getActiv() equals 1 and sim2 for any other value.
			String sim = device.getActiv() == 1 ? device.getSim1() : device.getSim2();
			mDelegate.sendSms(sim, message, device);
		}
	}

	private void ShowMessage(String message){
		Toast toast = Toast.makeText(mContext.getApplicationContext(), 
				message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Maps a command index to SMS text with the password appended; i is used only by indexes 3 to
	 * 6. Cases 5 and 6 put a literal 1 before i, so i = 3 gives "Vkl 13 " followed by the
	 * password. Unknown indexes yield an empty string.
	 */
	private String ConstructorSMS(Integer index, int i){
		switch (index) {
		case 1:
			return "Ust control " + device.getPass();

		case 2:
			return "Otkl control " + device.getPass();

		case 3:
			return "Vkl " + i + " " + device.getPass();

		case 4:
			return "Otkl " + i + " " + device.getPass();

		case 5:
			return "Vkl 1" + i + " " + device.getPass();

		case 6:
			return "Otkl 1" + i + " " + device.getPass();

		default:
			return "";            
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {	
		return count;
	}    

	@Override
	public Object getItem(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (position) {
		case 0: {
			View topView = inflater.inflate(R.layout.top_cell, parent,false);
            Button enableBtn = topView.findViewById(R.id.top_en);
            Button disableBtn = topView.findViewById(R.id.top_dis);

			enableBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same precondition as every send button: if device.sim() is false or the
					// password is empty, the settings prompt is shown instead of sending.
					if (!device.sim()||device.getPass().length() <= 0) {
						ShowAccept();
					}else{			

						// Index 1 ignores the number argument, so 0 is passed.
						String s = ConstructorSMS(1, 0);
						SendSMS(s);
					}
				}
			});

			disableBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!device.sim()||device.getPass().length() <= 0) {
						ShowAccept();
					}else{
						String s = ConstructorSMS(2, 0);
						SendSMS(s);
					}
				}});
			return topView;
		}
		case 1: {
			// Read thermo
			if (thermo1_enabled) {
				return getThermView(1,convertView, parent);
			}else if(thermo2_enabled){
				return getThermView(2,convertView, parent);
			} else if(thermo3_enabled) {
				return getThermView(3,convertView, parent);
			} else {
				return getReleView(1,rele1_name,false,convertView, parent);
			}
		}
		// Across rows 1 to 3, each enabled thermostat N takes the place of relay N, and thermostat
		// rows come first. For example, with only thermo2 enabled, the rows are thermostat 2,
		// relay 1 and relay 3; with thermo1 and thermo3 enabled, they are thermostat 1, thermostat
		// 3 and relay 2.
		case 2: {
			if (thermo1_enabled && thermo2_enabled) {
				return getThermView(2,convertView, parent);
			}
			if (thermo3_enabled && (thermo1_enabled||thermo2_enabled)) {
				return getThermView(3,convertView, parent);
			}
			if (!thermo1_enabled && (thermo2_enabled||thermo3_enabled)) {
				return getReleView(1,rele1_name,false,convertView, parent);
			}
			return getReleView(2,rele2_name,false,convertView, parent);
		}
		case 3: {
			if (thermo1_enabled && thermo2_enabled && thermo3_enabled) {
				return getThermView(3,convertView, parent);
			}
			if (!thermo1_enabled && thermo2_enabled && thermo3_enabled) {
				return getReleView(1,rele1_name,false,convertView, parent);
			}
			if (!thermo2_enabled && thermo3_enabled) {
				return getReleView(2,rele2_name,false,convertView, parent);
			}
			return getReleView(3,rele3_name,false,convertView, parent);
		}
		case 4: 
			// Positions 4 to 11 map to numbers 1 to 8 with isBR true, which selects command
			// indexes 5 and 6.
			return getReleView(1,relebr1_name,true,convertView, parent);
		case 5:
			return getReleView(2,relebr2_name,true,convertView, parent);
		case 6:
			return getReleView(3,relebr3_name,true,convertView, parent);
		case 7:
			return getReleView(4,relebr4_name,true,convertView, parent);
		case 8:
			return getReleView(5,relebr5_name,true,convertView, parent);
		case 9:
			return getReleView(6,relebr6_name,true,convertView, parent);
		case 10:
			return getReleView(7,relebr7_name,true,convertView, parent);
		case 11:
			return getReleView(8,relebr8_name,true,convertView, parent);
		default:
			return convertView;
		}
	}

	/**
	 * Builds a row with one button labelled by the thermoSettings string with num; a click opens
	 * ShowThermo with the version read in GetPrefs.
	 */
	private View getThermView(final int num, View convertView,ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View theView = inflater.inflate(R.layout.thermo,
				parent, false);
		Button therm_btn = theView.findViewById(R.id.thermo_button);
		therm_btn.setText(mContext.getResources().getString(R.string.thermoSettings,num));
		therm_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ShowThermo(version,num);
			}
		});

		return theView;
	}

	/**
	 * num and isBR are final because the click listeners capture them. isBR chooses indexes 5/6
	 * over 3/4, so base relay 2 sends "Vkl 2 ..." while the other block's relay 2 sends "Vkl 12
	 * ...".
	 */
	private View getReleView(final int num, String name,final boolean isBR, View convertView,ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View theView = inflater.inflate(R.layout.rele_cell,
				parent, false);
		TextView rele_name = theView.findViewById(R.id.rele_name);
		Button enable_btn = theView.findViewById(R.id.rele_enable);
		Button disable_btn = theView.findViewById(R.id.rele_disable);

		rele_name.setText(name);

		enable_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!device.sim()||device.getPass().length() <= 0) {
					ShowAccept();
				}else{
					String s;
					if (isBR) {
						s = ConstructorSMS(5, num);
					}else{
						s = ConstructorSMS(3, num);
					}
					SendSMS(s);
				}
			}
		});

		disable_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!device.sim()||device.getPass().length() <= 0) {
					ShowAccept();
				}else{
					String s;
					if (isBR) {
						s = ConstructorSMS( 6, num);
					}else{
						s = ConstructorSMS( 4, num);
					}
					SendSMS(s);
				}
			}
		});
		return theView;
	}

	private void ShowThermo(final String ver,final Integer relayNum){
		// Builds 155 labels where index i shows i - 55 degrees Celsius, so the pickers cover -55
		// to +99 and a temperature t sits at index t + 55; the default 22 is index 77.
		String[] values = new String[155];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(i - 55) + " \u2103";
		}

		// Versions "1" and "2" get the day/night dialog for the clicked relay; any other version
		// gets the single-picker dialog.
		if (ver.equals("1") || ver.equals("2")) {
			final Dialog thermo_dlg = new Dialog(mContext, R.style.cust_dialog);
			thermo_dlg.setContentView(R.layout.thermo_dialog);

			LinearLayout linearLayout = thermo_dlg.findViewById(R.id.day_layout);
			final LinearLayout nightLayout = thermo_dlg.findViewById(R.id.night_layout);

			final Switch thermoSingleSwitch = thermo_dlg.findViewById(R.id.thermo_single_switch);
			final TextView textViewDay = thermo_dlg.findViewById(R.id.textViewDay);
			TextView textView2 = thermo_dlg.findViewById(R.id.textView2);
			textView2.setText(mContext.getResources().getString(R.string.thermoDialogText,relayNum));

			// When the switch is checked, the night picker and the day label are shown. The same
			// rule is applied once below for the opening state.
			thermoSingleSwitch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (thermoSingleSwitch.isChecked()) {
						nightLayout.setVisibility(LinearLayout.VISIBLE);
						textViewDay.setVisibility(LinearLayout.VISIBLE);
					}else{
						nightLayout.setVisibility(LinearLayout.GONE);
						textViewDay.setVisibility(LinearLayout.GONE);
					}
				}
			});

			// Defaults used when the Device has no stored temperature for this relay.
			Integer min_temp = 22,max_temp = 26;
			switch (relayNum) {
			case 1:
				// ThermSingle 0 makes the switch start checked (two temperatures); the OK handler
				// writes the inverse back, 1 when unchecked.
				thermoSingleSwitch.setChecked(device.getThermSingle1().intValue() == 0 ? true : false);
				thermo_dlg.setTitle(device.getRele1());
				if (device.getMintemp1() != null) { 
					min_temp = device.getMintemp1();
				}
				if (device.getMaxtemp1() != null) {
					max_temp = device.getMaxtemp1();
				}
				break;
			case 2:
				thermoSingleSwitch.setChecked(device.getThermSingle2().intValue() == 0 ? true : false);
				thermo_dlg.setTitle(device.getRele2());
				if (device.getMintemp2() != null) {
					min_temp = device.getMintemp2();
				}
				if (device.getMaxtemp2() != null) {
					max_temp = device.getMaxtemp2();
				}			
				break;
			case 3:
				thermoSingleSwitch.setChecked(device.getThermSingle3().intValue() == 0 ? true : false);
				thermo_dlg.setTitle(device.getRele3());
				if (device.getMintemp3() != null) {
					min_temp = device.getMintemp3();	
				}
				if (device.getMaxtemp3() != null) {
					max_temp = device.getMaxtemp3();
				}
				break;
			default:
				break;
			}

			// setChecked does not fire an OnClickListener, so visibility for the opening state has
			// to be set here.
			if (thermoSingleSwitch.isChecked()) {
				nightLayout.setVisibility(LinearLayout.VISIBLE);
				textViewDay.setVisibility(LinearLayout.VISIBLE);
			}else{
				nightLayout.setVisibility(LinearLayout.GONE);
				textViewDay.setVisibility(LinearLayout.GONE);
			}

			final NumberPicker pickerDay = thermo_dlg.findViewById(R.id.pickerDay);
			final NumberPicker pickerNight = thermo_dlg.findViewById(R.id.pickerNight);

			pickerDay.setWrapSelectorWheel(false);
			pickerDay.setMaxValue(values.length-1);
			pickerDay.setDisplayedValues(values);
			pickerDay.setValue(min_temp+55);

			pickerNight.setWrapSelectorWheel(false);
			pickerNight.setMaxValue(values.length-1);
			pickerNight.setDisplayedValues(values);
			pickerNight.setValue(max_temp+55);

			Button okButton = thermo_dlg.findViewById(R.id.okk);
			Button cancelButton = thermo_dlg.findViewById(R.id.cancell);

			okButton.setOnClickListener(new View.OnClickListener() {     	  
				@Override
				public void onClick(View v) {
					// Without a SIM or password, the dialog closes without sending or saving.
					if (!device.sim()||device.getPass().length() <= 0) {
						ShowAccept();
						thermo_dlg.dismiss();
					}else{	
						Integer day_temp,night_temp;
						try {
							day_temp = pickerDay.getValue()-55;
							night_temp = pickerNight.getValue()-55;
						} catch (Exception e) {
							ShowMessage("Введены неправильные значения");
							return;
						}
						// Out-of-range values only show a message and leave the dialog open.
						if (day_temp < -56 || day_temp > 100 ||
								night_temp < -56 || night_temp > 100) {
							ShowMessage("Значения температур должны быть от -56 до +100");
						}else {
							// Version "1" names the relay, so relay 2 at 20/18 sends
							// "Temp.R2=20/18 " plus the password. Version "2" omits the number and
							// sends "Temp.R=20/18 ...". With the switch off, only the day value is
							// sent.
							if (ver.equals("1")) {
								if (thermoSingleSwitch.isChecked()) {
									SendSMS("Temp.R" + relayNum.toString() + "=" + day_temp.toString() + 
											"/" + night_temp.toString() + " " + device.getPass());
								}else{
									SendSMS("Temp.R" + relayNum.toString() + "=" + day_temp.toString() + 
											" " + device.getPass());
								}
							}	
							if (ver.equals("2")) {
								if (thermoSingleSwitch.isChecked()) {
									SendSMS("Temp.R=" + day_temp.toString() + 
											"/" + night_temp.toString() + " " + device.getPass());
								}else{
									SendSMS("Temp.R=" + day_temp.toString() + 
											" " + device.getPass());
								}
							}
							// Stores the values after sending; the night value is stored even when
							// the switch is off and it was not sent.
							switch (relayNum) {
							case 1:
								device.setThermSingle1(!thermoSingleSwitch.isChecked() ? 1 : 0);
								device.setMintemp1(day_temp);
								device.setMaxtemp1(night_temp);
								break;
							case 2:
								device.setThermSingle2(!thermoSingleSwitch.isChecked() ? 1 : 0);
								device.setMintemp2(day_temp);
								device.setMaxtemp2(night_temp);
								break;
							case 3:
								device.setThermSingle3(!thermoSingleSwitch.isChecked() ? 1 : 0);
								device.setMintemp3(day_temp);
								device.setMaxtemp3(night_temp);
								break;
							default:
								break;
							}
							// Persists the changed Device; the adapter's cached fields are not
							// refreshed.
							Device.updateDevice(device);
							thermo_dlg.dismiss();
						}

					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					thermo_dlg.dismiss();
				}
			});

			thermo_dlg.show();
		}else{
			// This branch reads and writes only the second stored minimum and uses relay 2's name
			// as the title, whatever relayNum was clicked.
			final Integer min_temp = device.getMintemp2() != null ? device.getMintemp2() : 22;

			final Dialog thermo_dlg_system2 = new Dialog(mContext, R.style.cust_dialog);
			thermo_dlg_system2.setContentView(R.layout.thermo_dialog_second);
			thermo_dlg_system2.setTitle(device.getRele2());

			final NumberPicker pickerDay = thermo_dlg_system2.findViewById(R.id.pickerDay);

			pickerDay.setWrapSelectorWheel(false);
			pickerDay.setMaxValue(values.length-1);
			pickerDay.setDisplayedValues(values);
			pickerDay.setValue(min_temp+55);

			Button okButton = thermo_dlg_system2.findViewById(R.id.okk);
			Button cancelButton = thermo_dlg_system2.findViewById(R.id.cancell);

			okButton.setOnClickListener(new View.OnClickListener() {     	  
				@Override
				public void onClick(View v) {
					if (!device.sim()||device.getPass().length() <= 0) {
						ShowAccept();
						thermo_dlg_system2.dismiss();
					}else{

						// Index 77 sends "Temp.R=22 " plus the password, then stores the same
						// value as the second minimum.
						SendSMS("Temp.R=" + (pickerDay.getValue()-55) + " " + device.getPass());
						device.setMintemp2(pickerDay.getValue()-55);
						Device.updateDevice(device);
						thermo_dlg_system2.dismiss();
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					thermo_dlg_system2.dismiss();
				}
			});

			thermo_dlg_system2.show();
		}
	}

	/**
	 * Performs the actual sending; SendSMS passes it the chosen SIM number, the command text and
	 * the device.
	 */
	public interface ManageAdapterDelegate{
		public void sendSms(String number, String text, Device dev);
	}

	/**
	 * Non-cancelable prompt; only the positive button acts, through myClickListener.
	 */
	private void ShowAccept(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("Внимание");
		builder.setMessage("Для работы программы требуется указать номер SIM-карты и пароль системы 'Кситал' в разделе 'Настройки'.\r\n\r\nЖелаете произвести это прямо сейчас?");

		builder.setPositiveButton("ДА", myClickListener);
		builder.setNeutralButton("НЕТ", myClickListener);

		builder.show();
	}

	/**
	 * The positive button opens SettingActivity with MainActivity.id as the "id" extra, and does
	 * nothing when that static id is null. The neutral button just closes the dialog.
	 */
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if (MainActivity.id != null) {
					Intent setting = new Intent(mContext, SettingActivity.class);
					setting.putExtra("id", MainActivity.id);
					mContext.startActivity(setting);
				}
				break;
			case Dialog.BUTTON_NEUTRAL:
				break;
			default:
				break;
			}

		}
	};
}
