/*
 * Fragment with control buttons for the device selected by MainActivity.id. Four buttons send SMS
 * commands built from a keyword plus the device password. A fifth places a phone call to the
 * device number through a CALL_PHONE check. Every button first checks device.sim() and a non-empty
 * password; otherwise it shows a dialog that can open SettingActivity. On each resume the device
 * is reloaded from DataSource, the last report panel is refreshed, and the report button is shown
 * or hidden from the device's widthblock value.
 */
package ru.sc72.ksytal.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.activity.SettingActivity;
import ru.sc72.ksytal.items.MessageItem;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.utils.SmsManager;

/**
 * This annotation is tied to ControlFragmentPermissionsDispatcher, which wraps phoneCall in a
 * CALL_PHONE check.
 */
@RuntimePermissions
public class ControlFragment extends Fragment {

	public static Context self;
	public LinearLayout l1, l2, reportLay;
	public ImageButton reportbr;
	ImageButton kakdela, balans, mikrofon, call;
    private FrameLayout lastreport;
	/**
	 * This is a boxed Boolean and stays null until GetPrefs runs, so Resize must not be called
	 * before it.
	 */
	Boolean widthblock;
	Context myContext;
	Device device;

	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button opens settings, and only when a device id is selected. The
			// neutral button just closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE && MainActivity.id != null) {
				Intent intent = new Intent(myContext, SettingActivity.class);
				intent.putExtra("id", MainActivity.id);
				ControlFragment.this.startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.managment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		myContext = getActivity();
		self = myContext;
		// Order matters here. Init loads device and the views, GetPrefs reads device, Resize reads
		// widthblock and reportbr, and setOnClick needs all of them.
		Init();
		GetPrefs();
		Resize();
		setOnClick();
        // Although assigned last here, this runs before onResume. renewData then clears this
        // container and adds to it.
        lastreport = getView().findViewById(R.id.lastreport);
    }

	/** Установка обработчиков событий.*/
	private void setOnClick() {
		kakdela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button uses this same guard. When device.sim() is false or the password is
				// empty, the settings prompt is shown instead of sending.
				if (!device.sim() || device.getPass().length() == 0) {
					ShowAccept();
				} else {
					ControlFragment.this.sendSMS(ConstructorSMS(1));
				}
			}
		});

		balans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!device.sim() || device.getPass().length() == 0) {
					ShowAccept();
				} else {
					ControlFragment.this.sendSMS(ConstructorSMS(2));
				}
			}
		});

		mikrofon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!device.sim() || device.getPass().length() == 0) {
					ShowAccept();
				} else {
					ControlFragment.this.sendSMS(ConstructorSMS(3));
				}
			}
		});

		reportbr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!device.sim() || device.getPass().length() == 0) {
					ShowAccept();
				} else {
					ControlFragment.this.sendSMS(ConstructorSMS(4));
				}
			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!device.sim() || device.getPass().length() == 0) {
					ShowAccept();
				} else {
					// The dispatcher calls phoneCall at once if CALL_PHONE is already held.
					// Otherwise it stores the number and asks for the permission.
					ControlFragmentPermissionsDispatcher.phoneCallWithPermissionCheck(ControlFragment.this, device.getNumber(getActivity()));
				}
			}
		});
	}

	/** Инициализация необходимых переменных, ссылок на UI-элементы.*/
	public void Init() {
		device = DataSource.getDevice(MainActivity.id);


		l1 = this.getView().findViewById(R.id.l1);
		l2 = this.getView().findViewById(R.id.l2);

		reportbr = this.getView().findViewById(R.id.reportbr);

		kakdela = this.getView().findViewById(R.id.kakdela);
		balans = this.getView().findViewById(R.id.balans);
		mikrofon = this.getView().findViewById(R.id.mikrofon);
		call = this.getView().findViewById(R.id.call);

		reportLay = getView().findViewById(R.id.reportLay);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Passing null loads the device's last stored report. It also reloads device before
        // GetPrefs reads it.
        renewData(null);
		GetPrefs();
		Resize();
	}

    private void renewData(Message newReport) {
        device = DataSource.getDevice(MainActivity.id);
        if (newReport == null) {
            newReport = DataSource.getLastReport(device.getId());
        }
        // The panel is shown only for a report that has text and belongs to the current device;
        // otherwise it is hidden. The old content is removed first, so lastreport holds a single
        // MessageItem.
        if (newReport.getText() != null && device.getId() == newReport.getDevice().getId()) {
            reportLay.setVisibility(View.VISIBLE);
            lastreport.removeAllViews();
            lastreport.addView(new MessageItem(getActivity(), newReport));
        } else {
            reportLay.setVisibility(View.GONE);
        }
    }

	/** Получение настроечных параметров и установка необходимых значений, флагов.*/
	public void GetPrefs() {

		// A widthblock value of 1 turns the report button on. Any other value, 0 included, turns
		// it off.
		widthblock = (device.getWidthblock() == 1) ? true : false;
	}

	/** Показ или скрытие кнопки отчёта в зависимости от настройки устройства.*/
	public void Resize() {
		
		// Next, the button's parent gets the same visibility, so its container collapses together
		// with it.
		if (widthblock) {
			reportbr.setVisibility(View.VISIBLE);
		} else {
			reportbr.setVisibility(View.GONE);
		}
		((View) reportbr.getParent()).setVisibility(reportbr.getVisibility());
		this.getView().invalidate();
	}

	/** Отправка запроса в виде СМС.
	 * @param s - текст СМС-запроса.*/
	public void sendSMS(String s) {
        // getActiv equal to 1 sends to getSim1; any other value sends to getSim2. SmsManager here
        // is the app's own utils class.
        SmsManager.sendSMS(getContext(), device.getActiv() == 1 ? device.getSim1() : device.getSim2(), s, device);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded to the dispatcher. It runs a pending call only when
		// PermissionUtils.verifyPermissions accepts the grant results.
		ControlFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@NeedsPermission({Manifest.permission.CALL_PHONE})
	public void phoneCall(String number) {
		// The number goes into a tel: URI as given. ACTION_CALL dials directly, which is why
		// CALL_PHONE is required.
		String tel = "tel:" + number;
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(tel));
		startActivity(intent);
	}

	/** Конструктор SMS-запросов.
	 * @param j - номер типа СМС-запроса.
	 * @return - текст СМС-запроса.*/
	public String ConstructorSMS(Integer j) {
		// Example with password 1234: code 2 gives "Balans 1234" and code 4 gives "Kak dela1?
		// 1234". A code outside 1..4 gives an empty string, and a null j throws on unboxing.
		switch (j) {
			case 1: 
				return "Kak dela? " + device.getPass();
			case 2: 
				return "Balans " + device.getPass();
			case 3: 
				return "Mikrofon " + device.getPass();
			case 4: 
				return "Kak dela1? " + device.getPass();
			default: 
				return "";
		}
	}

	/** Отображение неотменяемого диалога с предложением указать номер SIM-карты и пароль в настройках.*/
	public void ShowAccept() {
        // This uses myContext, so onActivityCreated must have run first. Because the dialog is not
        // cancelable, only its two buttons close it.
        AlertDialog.Builder ad = new AlertDialog.Builder(myContext);
        ad.setCancelable(false);
        ad.setTitle("Внимание");
        ad.setMessage("Для работы программы требуется указать номер SIM-карты и пароль системы 'Кситал' в разделе 'Настройки'.\r\n\r\nЖелаете произвести это прямо сейчас?");
        ad.setPositiveButton("ДА", myClickListener);
        ad.setNeutralButton("НЕТ", myClickListener);
        ad.show();
	}

    /**
     * Lets a caller push a newly received message into the last report panel. The device record is
     * reloaded in the same step.
     */
    public void newReport(Message message) {
        renewData(message);
    }
}
