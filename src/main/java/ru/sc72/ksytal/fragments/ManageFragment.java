/*
 * Fragment that shows a ListView backed by a ManageAdapter for the device selected by
 * MainActivity.id, and acts as the adapter's delegate for sending SMS. The adapter is built in
 * onActivityCreated and rebuilt on every resume with a freshly loaded device. Sends go through
 * ManageFragmentPermissionsDispatcher and end in sendSmsWithCheck, which hands off to the app's
 * SmsManager.
 */
package ru.sc72.ksytal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.adapters.ManageAdapter;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.utils.SmsManager;

public class ManageFragment extends Fragment implements ManageAdapter.ManageAdapterDelegate {

	ListView lv;
	ManageAdapter adapter;
	public Context myContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		myContext = getActivity();

		lv = this.getView().findViewById(R.id.listView);

		adapter = new ManageAdapter(myContext, DataSource.getDevice(MainActivity.id), this);

		lv.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is built rather than the old one refreshed, so device changes saved while
		// this fragment was paused are shown after it resumes.
		adapter = new ManageAdapter(myContext, DataSource.getDevice(MainActivity.id), this);
		lv.setAdapter(adapter);
	}

	@Override
	public void sendSms(String sim, String text, Device device) {
		// The dispatcher performs the permission check before sendSmsWithCheck is reached.
		ManageFragmentPermissionsDispatcher.sendSmsWithCheckWithPermissionCheck(this, sim, text, device);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ManageFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/** Отправка SMS-запроса.*/
	public void sendSmsWithCheck(String sim, String text, Device device){
		SmsManager.sendSMS(getContext(), sim, text, device);
	}
}
