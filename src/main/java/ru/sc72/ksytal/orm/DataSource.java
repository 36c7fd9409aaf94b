/*
 * Static read helpers over the shared DBHelper obtained from DBManager, returning devices and
 * messages for screens and the SMS receiver. Each method catches SQLException, prints the stack
 * trace and returns a fallback value instead: null for a single device, an empty list for a list,
 * and a blank Message for a missing report.
 */
package ru.sc72.ksytal.orm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;

public class DataSource {

    public static void clearData() {
        try {
            DBHelper helper = DBManager.getInstance().getHelper();

            helper.clearTables();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // устройства ----------------------------------

    public static Device getDevice(int id) {
        Device device = null;

        // An id of 0 means no device, so null is returned without a query; an id with no matching
        // row also yields null.
        if(id != 0) {
            try {
                DBHelper helper = DBManager.getInstance().getHelper();
                device = helper.getDeviceDao().queryForId(id);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return device;
    }

    // список устройств
    public static List<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>();

        try {
            DBHelper helper = DBManager.getInstance().getHelper();
            devices = helper.getDeviceDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return devices;
    }

//тревоги

    // список тревог
    public static List<Message> getMessages(Integer id_device) {
        List<Message> messages = new ArrayList<Message>();
        try {
            DBHelper helper = DBManager.getInstance().getHelper();
            // Messages are filtered by the device_id column, and the list is then reversed so the
            // last rows returned by the query come first.
            messages = helper.getMessageDao().queryForEq("device_id", id_device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Collections.reverse(messages);
        return messages;
    }

    //получить последний отчет
    public static Message getLastReport(Integer id_device) {
        List<Message> messages = new ArrayList<Message>();
        try {
            DBHelper helper = DBManager.getInstance().getHelper();
            messages = helper.getMessageDao().queryForEq("device_id", id_device);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A new empty Message is the fallback, so callers receive a non-null object even when the
        // device has no report.
        Message lastReport = new Message();

        // Scanning from the end returns the last report in query order; with five messages where
        // entries 1 and 4 are reports, index 4 is returned.
        for (int i = messages.size()-1; i >-1 ; i--) {
            if(messages.get(i).getisReport())
            {
                lastReport = messages.get(i);
                return lastReport;
            }
        }
        return lastReport;
    }

}
