/*
 * A list row that inflates the device cell layout into itself and shows the name of one Device in
 * a single text label.
 */
package ru.sc72.ksytal.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;

public class DeviceListItem extends LinearLayout {

    private Device device;

    private TextView deviceName;

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this row. The
     * device stays null until the two-argument constructor or setDevice(Device) assigns one.
     */
    public DeviceListItem(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.device_cell, this, true);
        initUI();
    }

    public DeviceListItem(Context context, Device dev) {
        this(context);

        device = dev;
        // This reads device.getName() at once, so dev must not be null here.
        setDevice();
    }

    // Находим элементы интерфейса
    private void initUI() {
        deviceName = findViewById(R.id.deviceName);
    }
    // Выставляем заголовок
    private void setDevice() {
        deviceName.setText(device.getName());
    }
    // Обновление данных в интерфейсе
    public void updateLayout() {
        // The label is re-read from the current device. Call this after setDevice(Device), because
        // that setter only stores the reference.
        if (deviceName != null) {
            deviceName.setText(device.getName());
        }
    }

    // GETTERS AND SETTERS

    public TextView getDeviceName() {
        return deviceName;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
