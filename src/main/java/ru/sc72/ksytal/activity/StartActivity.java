/*
 * Routes app launch to MainActivity with the id of the first stored device, and creates initial
 * data first when no devices exist. It shows no layout and finishes after starting MainActivity.
 * If creating the data throws SQLException, it only logs the message and does not navigate.
 */
package ru.sc72.ksytal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        List<Device> devices = DataSource.getDevices();
        if (devices.size() > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("id", devices.get(0).getId());
            startActivity(intent);
            finish();
        } else {
            try {
                Device.createInitialData();
                // The list is read again because createInitialData writes to storage; get(0) needs
                // that call to have produced at least one device.
                devices = DataSource.getDevices();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("id", devices.get(0).getId());
                startActivity(intent);
                finish();
            } catch (SQLException e) {
                Log.e("test", e.getMessage());
            }
        }
    }
}
