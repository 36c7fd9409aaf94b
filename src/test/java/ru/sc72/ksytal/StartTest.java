/*
 * Checks the launcher screen on a new install. It stores one default device, opens the main screen
 * for that device's id and finishes itself. A second start reuses that device instead of adding
 * another.
 */
package ru.sc72.ksytal;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.activity.StartActivity;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheFirstStoredDeviceAndAddsItOnlyOnce() {
        // A fresh database is used for each test, so this first start is the one that finds no
        // devices.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        List<Device> devices = DataSource.getDevices();
        assertEquals(1, devices.size());
        assertEquals("Устройство № 1", devices.get(0).getName());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(devices.get(0).getId(), next.getIntExtra("id", 0));
        // The start screen finishes itself after forwarding the device id.
        assertTrue(start.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen copies the id it gets into the static MainActivity.id field and shows
        // three tabs.
        assertEquals(Integer.valueOf(devices.get(0).getId()), MainActivity.id);
        assertEquals(3, main.getSupportActionBar().getTabCount());

        // A second start leaves the count at 1 and forwards the same id.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(1, DataSource.getDevices().size());
        assertEquals(devices.get(0).getId(), shadowOf(again).getNextStartedActivity().getIntExtra("id", 0));
    }
}
