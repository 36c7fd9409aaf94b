/*
 * Holds the stored settings of one device as an ORMLite row in the devices table: the two SIM
 * numbers and which one is active, a password, relay and sensor labels, relay on/off flags,
 * temperature thresholds, and stored SMS and call strings. Most setters store their argument
 * unchanged, but the two SIM setters first reduce the number to digits and may add a plus prefix.
 * sim() and getNumber() read the activ field to choose between the two SIM slots. The static
 * helpers fill in default values and write through the device DAO from the DBManager singleton.
 * The create calls pass SQLException on to the caller, while update and delete swallow it.
 */
package ru.sc72.ksytal.models;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

import ru.sc72.ksytal.orm.DBManager;

/**
 * ORMLite maps each instance to one row and builds instances through the implicit no-argument
 * constructor. Each column takes the name of its field, so renaming a field changes which column
 * it reads.
 */
@DatabaseTable (tableName = "devices")
public class Device implements Serializable {

    // Filled in by the database when the DAO creates the row, and 0 until then; updateDevice and
    // deleteDevice find the row by this value.
    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField
    private String name; //Название привязки

    // Holds the normalized form only when the value is set through setSim1. ORMLite fills fields
    // directly when it loads a row, so loaded values do not pass through the setter again.
    @DatabaseField
    private String sim1; //номер сим 1

    @DatabaseField
    private String sim2; //номер сим 2

    @DatabaseField
    private String pass; //Пароль

    // Picks the SIM slot that sim() and getNumber() use: 1 means sim1 and 2 means sim2. Any other
    // value makes sim() false and getNumber() return an empty string.
    @DatabaseField
    private Integer activ; //Активная сим: 1 или 2

    @DatabaseField
    private Integer version; //Версия модуля

    @DatabaseField
    private Integer widthblock; // Ширина блока, внешний вид программы

    @DatabaseField
    private Integer brtype; //Тип БР

    // Set to 0 by createInitialData; together with thermo and thermo3 it gives one setting per
    // relay.
    @DatabaseField
    private Integer thermo1; //Что в качестве Термометра применяем дн или остек у 1 реле

    // Backs the second relay's setting even though its name has no digit; getThermo2 and
    // setThermo2 read and write it, and its column is called thermo.
    @DatabaseField
    private Integer thermo; //Что в качестве Термометра применяем дн или остек у 2 реле

    @DatabaseField
    private Integer thermo3; //Что в качестве Термометра применяем дн или остек у 3 реле

    // Read and written through getThermSingle1 and setThermSingle1; createInitialData sets all
    // three single flags to 0.
    @DatabaseField
    private Integer thermo1single; //Одинарный или двойной термометр у 1 реле

    @DatabaseField
    private Integer thermo2single; //Одинарный или двойной термометр у 2 реле

    @DatabaseField
    private Integer thermo3single; //Одинарный или двойной термометр у 3 реле

    @DatabaseField
    private String rele1; //Реле 1

    @DatabaseField
    private String rele2; //Реле 2

    @DatabaseField
    private String rele3; //Реле 3

    // Kept as an Integer rather than a boolean; both default helpers write 0 to it.
    @DatabaseField
    private Integer rele1_IsEnable; //Реле 1 включено?

    @DatabaseField
    private Integer rele2_IsEnable; //Реле 2 включено?

    @DatabaseField
    private Integer rele3_IsEnable; //Реле 3 включено?

    // There are eight BR relay labels but only four BR enable flags, rele1br_IsEnable to
    // rele4br_IsEnable.
    @DatabaseField
    private String rele1br; //Реле 1 БР

    @DatabaseField
    private String rele2br; //Реле 2 БР

    @DatabaseField
    private String rele3br; //Реле 3 БР

    @DatabaseField
    private String rele4br; //Реле 4 БР

    @DatabaseField
    private String rele5br; //Реле 5 БР

    @DatabaseField
    private String rele6br; //Реле 6 БР

    @DatabaseField
    private String rele7br; //Реле 7 БР

    @DatabaseField
    private String rele8br; //Реле 8 БР

    @DatabaseField
    private Integer rele1br_IsEnable; //Реле 1 БР включено?

    @DatabaseField
    private Integer rele2br_IsEnable; //Реле 2 БР включено?

    @DatabaseField
    private Integer rele3br_IsEnable; //Реле 3 БР включено?

    @DatabaseField
    private Integer rele4br_IsEnable; //Реле 4 БР включено?

    // The nine sms strings and ten call strings run in one numbering, 01 to 09 and then 10 to 19;
    // both default helpers set each of them to the empty string.
    @DatabaseField
    private String sms01; //Пришло смс
    @DatabaseField
    private String sms02; //Пришло смс
    @DatabaseField
    private String sms03; //Пришло смс
    @DatabaseField
    private String sms04; //Пришло смс
    @DatabaseField
    private String sms05; //Пришло смс
    @DatabaseField
    private String sms06; //Пришло смс
    @DatabaseField
    private String sms07; //Пришло смс
    @DatabaseField
    private String sms08; //Пришло смс
    @DatabaseField
    private String sms09; //Пришло смс

    @DatabaseField
    private String call10; //Звонок
    @DatabaseField
    private String call11; //Звонок
    @DatabaseField
    private String call12; //Звонок
    @DatabaseField
    private String call13; //Звонок
    @DatabaseField
    private String call14; //Звонок
    @DatabaseField
    private String call15; //Звонок
    @DatabaseField
    private String call16; //Звонок
    @DatabaseField
    private String call17; //Звонок
    @DatabaseField
    private String call18; //Звонок
    @DatabaseField
    private String call19; //Звонок

    // Thresholds come in pairs: maxtemp1 and mintemp1 for relay 1, maxtemp and mintemp for relay
    // 2, and maxtemp3 and mintemp3 for relay 3. The defaults put the lower value at 22 and the
    // upper at 26.
    @DatabaseField
    private Integer maxtemp1; //Превышена Откл темп дн

    @DatabaseField
    private Integer mintemp1; //Понижена Вкл темп дн

    // Exposed through getMaxtemp2 and setMaxtemp2, and mintemp likewise through getMintemp2 and
    // setMintemp2, while the column names keep the unnumbered form.
    @DatabaseField
    private Integer maxtemp; //Превышена Откл темп

    @DatabaseField
    private Integer mintemp; //Понижена Вкл темп

    @DatabaseField
    private Integer maxtemp3; //Превышена Откл темп

    @DatabaseField
    private Integer mintemp3; //Понижена Вкл темп

    // Six sensor labels, each given a numbered default name, sit alongside only three relay
    // threshold pairs.
    @DatabaseField
    private String thermosensor1; //Название первого термодатчика

    @DatabaseField
    private String thermosensor2; //Название второго термодатчика

    @DatabaseField
    private String thermosensor3; //Название третьего термодатчика

    @DatabaseField
    private String thermosensor4; //Название четвертого термодатчика

    @DatabaseField
    private String thermosensor5; //Название пятого термодатчика

    @DatabaseField
    private String thermosensor6; //Название шестого термодатчика

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public String getThermosensor1() {
        return thermosensor1;
    }

    public void setThermosensor1(String thermosensor1){
        this.thermosensor1 = thermosensor1;
    }

    public String getThermosensor2() {
        return thermosensor2;
    }

    public void setThermosensor2(String thermosensor2){
        this.thermosensor2 = thermosensor2;
    }

    public String getThermosensor3() {
        return thermosensor3;
    }

    public void setThermosensor3(String thermosensor3){
        this.thermosensor3 = thermosensor3;
    }

    public String getThermosensor4() {
        return thermosensor4;
    }

    public void setThermosensor4(String thermosensor4){
        this.thermosensor4 = thermosensor4;
    }

    public String getThermosensor5() {
        return thermosensor5;
    }

    public void setThermosensor5(String thermosensor5){
        this.thermosensor5 = thermosensor5;
    }

    public String getThermosensor6() {
        return thermosensor6;
    }

    public void setThermosensor6(String thermosensor6){
        this.thermosensor6 = thermosensor6;
    }

    public String getSim1() {
        return sim1;
    }

    // Normalizes a phone number before storing it. setSim2 repeats the same steps for sim2, so a
    // change here needs the same change there.
    public void setSim1(String sim1) {
        // Strips every non-digit, so spaces, brackets, dashes and any existing plus sign are gone
        // before the length check. A null argument fails here with NullPointerException.
        sim1 = sim1.replaceAll("\\D+","");
        // Only strings of 11 to 13 digits get a prefix. Shorter or longer strings, including the
        // empty string the defaults use, are stored as bare digits; for example, a 10-digit input
        // stays 10 digits with no plus.
        if (sim1.length() >= 11 && sim1.length() <= 13){
            // A leading 8 is replaced by +7. For example, 8 followed by ten digits becomes +7
            // followed by the same ten digits, 12 characters in all. This check also applies to
            // 12- and 13-digit strings.
            if(sim1.substring(0, 1).equals("8")){
                sim1 = "+7"+sim1.substring(1);
            }else{
                // Any other digit string in that length range only gets a plus in front; for
                // example, 7 followed by ten digits becomes +7 followed by those ten digits.
                sim1 = "+"+sim1;
            }
        }
        this.sim1 = sim1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSim2() {
        return sim2;
    }

    // Applies the same normalization as setSim1, so an 11-digit input starting with 8 is stored
    // with +7 in place of the 8.
    public void setSim2(String sim2) {
        sim2 = sim2.replaceAll("\\D+","");
        if (sim2.length() >= 11 && sim2.length() <= 13){
            if(sim2.substring(0, 1).equals("8")){
                sim2 = "+7"+sim2.substring(1);
            }else{
                sim2 = "+"+sim2;
            }
        }
        this.sim2 = sim2;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public Integer getActiv() {
        return activ;
    }

    public void setActiv(Integer activ) {
        this.activ = activ;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getWidthblock() {
        return widthblock;
    }

    public void setWidthblock(Integer widthblock) {
        this.widthblock = widthblock;
    }

    public Integer getBrType() {
        return brtype;
    }

    // Writes the brtype column; the accessor pair spells it BrType.
    public void setBrType(Integer br_type) {
        this.brtype = br_type;
    }

    public Integer getThermo1() {
        return thermo1;
    }

    public Integer getThermo2() {
        return thermo;
    }

    public Integer getThermo3() {
        return thermo3;
    }

    public void setThermo1(Integer ind) {
        this.thermo1 = ind;
    }

    public void setThermo2(Integer ind) {
        this.thermo = ind;
    }

    public void setThermo3(Integer ind) {
        this.thermo3 = ind;
    }

    public Integer getThermSingle1() {
        return thermo1single;
    }

    public Integer getThermSingle2() {
        return thermo2single;
    }

    public Integer getThermSingle3() {
        return thermo3single;
    }

    public void setThermSingle1(Integer ind) {
        this.thermo1single = ind;
    }

    public void setThermSingle2(Integer ind) {
        this.thermo2single = ind;
    }

    public void setThermSingle3(Integer ind) {
        this.thermo3single = ind;
    }

    public String getRele1() {
        return rele1;
    }

    public void setRele1(String rele1) {
        this.rele1 = rele1;
    }

    public String getRele2() {
        return rele2;
    }

    public void setRele2(String rele2) {
        this.rele2 = rele2;
    }

    public String getRele3() {
        return rele3;
    }

    public void setRele3(String rele3) {
        this.rele3 = rele3;
    }

    public String getRele1br() {
        return rele1br;
    }

    public void setRele1br(String rele1br) {
        this.rele1br = rele1br;
    }

    public String getRele2br() {
        return rele2br;
    }

    public void setRele2br(String rele2br) {
        this.rele2br = rele2br;
    }

    public String getRele3br() {
        return rele3br;
    }

    public void setRele3br(String rele3br) {
        this.rele3br = rele3br;
    }

    public String getRele4br() {
        return rele4br;
    }

    public void setRele4br(String rele4br) {
        this.rele4br = rele4br;
    }

    public String getRele5br() {
        return rele5br;
    }

    public void setRele5br(String rele5br) {
        this.rele5br = rele5br;
    }

    public String getRele6br() {
        return rele6br;
    }

    public void setRele6br(String rele6br) {
        this.rele6br = rele6br;
    }

    public String getRele7br() {
        return rele7br;
    }

    public void setRele7br(String rele7br) {
        this.rele7br = rele7br;
    }

    public String getRele8br() {
        return rele8br;
    }

    public void setRele8br(String rele8br) {
        this.rele8br = rele8br;
    }

    public String getSms01() {
        return sms01;
    }

    public void setSms01(String sms01) {
        this.sms01 = sms01;
    }

    public String getSms02() {
        return sms02;
    }

    public void setSms02(String sms02) {
        this.sms02 = sms02;
    }

    public String getSms03() {
        return sms03;
    }

    public void setSms03(String sms03) {
        this.sms03 = sms03;
    }

    public String getSms04() {
        return sms04;
    }

    public void setSms04(String sms04) {
        this.sms04 = sms04;
    }

    public String getSms05() {
        return sms05;
    }

    public void setSms05(String sms05) {
        this.sms05 = sms05;
    }

    public String getSms06() {
        return sms06;
    }

    public void setSms06(String sms06) {
        this.sms06 = sms06;
    }

    public String getSms07() {
        return sms07;
    }

    public void setSms07(String sms07) {
        this.sms07 = sms07;
    }

    public String getSms08() {
        return sms08;
    }

    public void setSms08(String sms08) {
        this.sms08 = sms08;
    }

    public String getSms09() {
        return sms09;
    }

    public void setSms09(String sms09) {
        this.sms09 = sms09;
    }

    public String getCall10() {
        return call10;
    }

    public void setCall10(String call10) {
        this.call10 = call10;
    }

    public String getCall11() {
        return call11;
    }

    public void setCall11(String call11) {
        this.call11 = call11;
    }

    public String getCall12() {
        return call12;
    }

    public void setCall12(String call12) {
        this.call12 = call12;
    }

    public String getCall13() {
        return call13;
    }

    public void setCall13(String call13) {
        this.call13 = call13;
    }

    public String getCall14() {
        return call14;
    }

    public void setCall14(String call14) {
        this.call14 = call14;
    }

    public String getCall15() {
        return call15;
    }

    public void setCall15(String call15) {
        this.call15 = call15;
    }

    public String getCall16() {
        return call16;
    }

    public void setCall16(String call16) {
        this.call16 = call16;
    }

    public String getCall17() {
        return call17;
    }

    public void setCall17(String call17) {
        this.call17 = call17;
    }

    public String getCall18() {
        return call18;
    }

    public void setCall18(String call18) {
        this.call18 = call18;
    }

    public String getCall19() {
        return call19;
    }

    public void setCall19(String call19) {
        this.call19 = call19;
    }

    public Integer getEnabledRele1() {
        return rele1_IsEnable;
    }

    public void setEnabledRele1(Integer rele1_IsEnable) {
        this.rele1_IsEnable = rele1_IsEnable;
    }

    public Integer getEnabledRele2() {
        return rele2_IsEnable;
    }

    public void setEnabledRele2(Integer rele2_IsEnable) {
        this.rele2_IsEnable = rele2_IsEnable;
    }

    public Integer getEnabledRele3() {
        return rele3_IsEnable;
    }

    public void setEnabledRele3(Integer rele3_IsEnable) {
        this.rele3_IsEnable = rele3_IsEnable;
    }

    public Integer getEnabledRele1br() {
        return rele1br_IsEnable;
    }

    public void setEnabledRele1br(Integer rele1br_IsEnable) {
        this.rele1br_IsEnable = rele1br_IsEnable;
    }

    public Integer getEnabledRele2br() {
        return rele2br_IsEnable;
    }

    public void setEnabledRele2br(Integer rele2br_IsEnable) {
        this.rele2br_IsEnable = rele2br_IsEnable;
    }

    public Integer getEnabledRele3br() {
        return rele3br_IsEnable;
    }

    public void setEnabledRele3br(Integer rele3br_IsEnable) {
        this.rele3br_IsEnable = rele3br_IsEnable;
    }

    public Integer getEnabledRele4br() {
        return rele4br_IsEnable;
    }

    public void setEnabledRele4br(Integer rele4br_IsEnable) {
        this.rele4br_IsEnable = rele4br_IsEnable;
    }

    public Integer getMintemp1() {
        return mintemp1;
    }

    public void setMintemp1(Integer tmin) {
        this.mintemp1 = tmin;
    }

    public Integer getMaxtemp1() {
        return maxtemp1;
    }

    public void setMaxtemp1(Integer tmax) {
        this.maxtemp1 = tmax;
    }

    public Integer getMintemp2() {
        return mintemp;
    }

    public void setMintemp2(Integer tmin) {
        this.mintemp = tmin;
    }

    public Integer getMaxtemp2() {
        return maxtemp;
    }

    public void setMaxtemp2(Integer tmax) {
        this.maxtemp = tmax;
    }

    public Integer getMintemp3() {
        return mintemp3;
    }

    public void setMintemp3(Integer tmin) {
        this.mintemp3 = tmin;
    }

    public Integer getMaxtemp3() {
        return maxtemp3;
    }

    public void setMaxtemp3(Integer tmax) {
        this.maxtemp3 = tmax;
    }

    // Because && binds tighter than ||, this reads as (activ is 1 and sim1 is non-empty) or (activ
    // is 2 and sim2 is non-empty). Only the chosen slot's string is read. For example, activ 2
    // with sim2 empty gives false even when sim1 holds a number. activ must be non-null, because
    // the comparison unboxes it.
    public boolean sim() {
        return (getActiv() == 1 && getSim1().length() > 0 || getActiv() == 2 && getSim2().length() > 0);
    }

    // Returns the active slot's number as stored, or an empty string when activ is neither 1 nor
    // 2. activ must be non-null, because both comparisons unbox it.
    public String getNumber(Context context){
        String number = "";
        if(getActiv() == 1){ number += getSim1(); }
        if(getActiv() == 2){ number += getSim2(); }
        return number;
    }

    // Builds a device with a value for every column and inserts it as a new row, and any
    // SQLException from the insert reaches the caller. Nothing here checks for an existing row, so
    // each call adds another device with the same defaults.
    public static void createInitialData() throws SQLException {
        Device device = new Device();
            device.setName("Устройство № "+ 1);
            // Both SIMs start empty. The empty string passes through the normalizer unchanged
            // because its length of 0 is outside 11 to 13, so sim() reports false until a number
            // is set.
            device.setSim1("");
            device.setSim2("");
            device.setPass("00000");
            // Selects slot 1, so sim() and getNumber() look at sim1.
            device.setActiv(1);
            device.setWidthblock(0);
            device.setBrType(1);
            device.setThermo1(0);
            device.setThermo2(0);
            device.setThermo3(0);
            device.setThermSingle1(0);
            device.setThermSingle2(0);
            device.setThermSingle3(0);
            device.setVersion(1);
            // Each relay starts with an upper value of 26 and a lower value of 22; newDevice
            // writes the same six values.
            device.setMaxtemp1(26);
            device.setMintemp1(22);
            device.setMaxtemp2(26);
            device.setMintemp2(22);
            device.setMaxtemp3(26);
            device.setMintemp3(22);
            device.setRele1("Реле № 1");
            device.setRele2("Реле № 2");
            device.setRele3("Реле № 3");
            device.setThermosensor1("Термодатчик № 1");
            device.setThermosensor2("Термодатчик № 2");
            device.setThermosensor3("Термодатчик № 3");
            device.setThermosensor4("Термодатчик № 4");
            device.setThermosensor5("Термодатчик № 5");
            device.setThermosensor6("Термодатчик № 6");
            device.setRele1br("Реле № 1 БР");
            device.setRele2br("Реле № 2 БР");
            device.setRele3br("Реле № 3 БР");
            device.setRele4br("Реле № 4 БР");
            device.setRele5br("Реле № 5 БР");
            device.setRele6br("Реле № 6 БР");
            device.setRele7br("Реле № 7 БР");
            device.setRele8br("Реле № 8 БР");
            device.setEnabledRele1(0);
            device.setEnabledRele2(0);
            device.setEnabledRele3(0);
            device.setEnabledRele1br(0);
            device.setEnabledRele2br(0);
            device.setEnabledRele3br(0);
            device.setEnabledRele4br(0);
            device.setSms01("");
            device.setSms02("");
            device.setSms03("");
            device.setSms04("");
            device.setSms05("");
            device.setSms06("");
            device.setSms07("");
            device.setSms08("");
            device.setSms09("");
            device.setCall10("");
            device.setCall11("");
            device.setCall12("");
            device.setCall13("");
            device.setCall14("");
            device.setCall15("");
            device.setCall16("");
            device.setCall17("");
            device.setCall18("");
            device.setCall19("");
            DBManager.getInstance().getHelper().getDeviceDao().create(device);
    }

    // Fills in the relay labels, sensor labels, thresholds, enable flags, and sms and call strings
    // of a device the caller has built, then inserts it. It leaves name, SIMs, password, activ,
    // version, widthblock, brtype and the thermo settings alone, so they are stored as the caller
    // left them, or null if never set. Any label or threshold the caller had set is overwritten.
    public static void newDevice(Device device) throws SQLException {
        device.setRele1("Реле № 1");
        device.setRele2("Реле № 2");
        device.setRele3("Реле № 3");
        device.setRele1br("Реле № 1 БР");
        device.setRele2br("Реле № 2 БР");
        device.setRele3br("Реле № 3 БР");
        device.setRele4br("Реле № 4 БР");
        device.setRele5br("Реле № 5 БР");
        device.setRele6br("Реле № 6 БР");
        device.setRele7br("Реле № 7 БР");
        device.setRele8br("Реле № 8 БР");
        device.setMaxtemp1(26);
        device.setMintemp1(22);
        device.setMaxtemp2(26);
        device.setMintemp2(22);
        device.setMaxtemp3(26);
        device.setMintemp3(22);
        device.setThermosensor1("Термодатчик № 1");
        device.setThermosensor2("Термодатчик № 2");
        device.setThermosensor3("Термодатчик № 3");
        device.setThermosensor4("Термодатчик № 4");
        device.setThermosensor5("Термодатчик № 5");
        device.setThermosensor6("Термодатчик № 6");
        device.setEnabledRele1(0);
        device.setEnabledRele2(0);
        device.setEnabledRele3(0);
        device.setEnabledRele1br(0);
        device.setEnabledRele2br(0);
        device.setEnabledRele3br(0);
        device.setEnabledRele4br(0);
        device.setSms01("");
        device.setSms02("");
        device.setSms03("");
        device.setSms04("");
        device.setSms05("");
        device.setSms06("");
        device.setSms07("");
        device.setSms08("");
        device.setSms09("");
        device.setCall10("");
        device.setCall11("");
        device.setCall12("");
        device.setCall13("");
        device.setCall14("");
        device.setCall15("");
        device.setCall16("");
        device.setCall17("");
        device.setCall18("");
        device.setCall19("");
        // An SQLException from this insert goes to the caller, unlike in updateDevice and
        // deleteDevice.
        DBManager.getInstance().getHelper().getDeviceDao().create(device);
    }

    // Writes every column of the row whose id matches the device's id. A database failure is
    // swallowed, so the caller cannot tell whether the row changed.
    public static void updateDevice(Device device){
        try {
            DBManager.getInstance().getHelper().getDeviceDao().update(device);
        } catch (SQLException ignored) {
        }
    }

    // Removes the row with the device's id, and failures are swallowed as in updateDevice. Message
    // rows that point to this device are left as they are.
    public static void deleteDevice(Device device){
        try {
            DBManager.getInstance().getHelper().getDeviceDao().delete(device);
        } catch (SQLException ignored) {
        }
    }

}
