/*
 * Stores one event text received for a device as a row of the message table, with a timestamp
 * string, a copy of the text for parsing, extra zone information and a report flag. setDatetime
 * stamps the current time, and getTime and getDate cut pieces out of that string by position. Rows
 * are created, deleted one at a time or cleared through the message DAO from DBManager.
 */
package ru.sc72.ksytal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.sc72.ksytal.orm.DBManager;

@DatabaseTable (tableName = "message")
public class Message {

    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField
    private String datetime; //Время события

    // Stored as the device's id; with foreignAutoRefresh, ORMLite loads the full Device when the
    // message is read.
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Device device;

    @DatabaseField
    private String text; //Текст от модуля

    @DatabaseField
    private String parse_text; //Текст от модуля для парсинга

    @DatabaseField
    private String zones; //Доп инфо от модуля

    @DatabaseField
    private Integer isReport; //Является отчетом

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getText(){
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParse_text() {
        return parse_text;
    }

    public void setParse_text(String parse_text) {
        this.parse_text = parse_text;
    }

    public String getZones(){
        return this.zones;
    }

    public void setZones(String zones) {
        this.zones = zones;
    }

    // Unboxes isReport, so the flag must be non-null here; 1 gives true and anything else gives
    // false.
    public boolean getisReport(){
        return (isReport == 1);
    }

    public void setIsReport(boolean isReport) {
        this.isReport = isReport ? 1 : 0;
    }

    public String getDatetime() {
        return this.datetime;
    }

    // Takes no argument and formats the moment of the call with this pattern, which gives 20
    // characters.
    public void setDatetime() {
        Date realDate = Calendar.getInstance().getTime();
        DateFormat dfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        this.datetime = dfSource.format(realDate);
    }

    // Parses the argument, not the stored field, and returns null when it does not match the
    // pattern.
    public Date getDateTime(String datetime) {
        DateFormat dfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            Date result = dfSource.parse(datetime);
            System.out.println(result);
            return result;
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    // Characters 11 to 15 of the stored string are HH:mm.
    public String getTime() {
        return this.datetime.substring(11, 16);
    }
    // Rearranges positions 8-9, 5-6 and 0-3 into dd.MM.yyyy.
    public String getDate() {
        return this.datetime.substring(8, 10)+"."+this.datetime.substring(5, 7)+"."+this.datetime.substring(0, 4);
    }

    public static void newMessage(Message message) throws SQLException {
        DBManager.getInstance().getHelper().getMessageDao().create(message);
    }

    // Deletes this message's row by id and ignores database errors.
    public void deleteMessage() {
        try {
            DBManager.getInstance().getHelper().getMessageDao().delete(this);
        } catch (SQLException ignored) {
        }
    }

    public static void deleteAllMessages() {
        try {
            // Deletes every row in one statement. A failure leaves the table as it was, and no
            // error reaches the caller.
            DBManager.getInstance().getHelper().getMessageDao().deleteBuilder().delete();
        } catch (SQLException ignored) {
        }
    }
}
