/*
 * Feeds a list of Device objects to a list view, drawing each row as a DeviceListItem that shows
 * the device name. The row whose device id equals the selected id is drawn in white on blue, and
 * all other rows in blue on gray. SetArray and setItemSelected only change fields, so they show on
 * the next redraw because neither notifies the view.
 */
package ru.sc72.ksytal.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.items.DeviceListItem;
import ru.sc72.ksytal.models.Device;

public class DeviceAdapter extends BaseAdapter {

    Context adapter_context;
    DeviceListItem listItem;
    List<Device> exist_devices;
    /**
     * -1 means no row is highlighted, as long as no device has id -1.
     */
    private int mItemSelected = -1;

    public DeviceAdapter(Context context,List<Device> devices) {
        adapter_context = context;
        exist_devices = devices;
    }

    public void setItemSelected(int item_id){
        mItemSelected = item_id;
    }

    public void SetArray(List<Device> devices){
        exist_devices = devices;
    }

    @Override
    public int getCount() {
        return exist_devices.size();
    }

    @Override
    public Object getItem(int position) {
        return exist_devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return exist_devices.get(position).getId();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        Device device = exist_devices.get(position);
        // A recycled row is kept and refreshed with updateLayout. The name and both colours are
        // set for every row below, so a reused row never keeps its previous device's highlight.
        listItem = (DeviceListItem) itemView;
        if (listItem == null) {
            listItem = new DeviceListItem(adapter_context, device);
        }else{
            listItem.updateLayout();
        }

        listItem.getDeviceName().setText(device.getName());
        if (device.getId() == mItemSelected) {
            listItem.getDeviceName().setTextColor(adapter_context.getResources().getColor(R.color.white));
            listItem.setBackgroundColor(adapter_context.getResources().getColor(R.color.blue_menu));
        } else {
            listItem.getDeviceName().setTextColor(adapter_context.getResources().getColor(R.color.blue_menu));
            listItem.setBackgroundColor(adapter_context.getResources().getColor(R.color.gray_menu));
        }

        return listItem;
    }
}
