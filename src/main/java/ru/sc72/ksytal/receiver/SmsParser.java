/*
 * Turns the text of an SMS from a known device into a readable Russian message, saves it as a
 * Message and passes it to a listener. parseMessage loads the device, normalises dashes, splits
 * the text into lines and space-separated tokens, and for each token either looks it up in the
 * translit table built by initDictionary, decodes relay states, thermometer readings or
 * temperature settings using the device's own labels, stores zone strings, or appends the token
 * unchanged. Relay and thermometer tokens mark the message as a report, which
 * DataSource.getLastReport later searches for. Errors are shown as Toasts through the static
 * context, and the parser is a lazily created singleton whose dictionary is a static field rebuilt
 * by each construction.
 */
package ru.sc72.ksytal.receiver;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.receiveEvent;

public class SmsParser {

    /**
     * Static listener; when it is null, parsed messages are still saved, but no one is notified.
     */
    public static receiveEvent main_interface;
    private volatile static SmsParser instance;
    /**
     * Static context used by ShowMessage; the constructor sets it, and getInstance also sets it
     * only when it creates the instance.
     */
    static Context _context;
    ArrayList <String> warnings;
    Integer id_device;

    //Конструктор
    public SmsParser(Context context) {
        _context = context;
        initDictionary();
    }

    public static SmsParser getInstance(Context context){
        if (instance == null) {
            instance = new SmsParser(context);
            _context = context;
        }
        return instance;
    }

    public void parseMessage(String theMessage, Integer idDevice) {
        String parsed_message="";
        try {
            // The message starts as a non-report; only relay and thermometer tokens below switch
            // it to a report.
            id_device = idDevice;
            Device _device = DataSource.getDevice(id_device);
            Message _message = new Message();
            _message.setDevice(_device);
            _message.setText(theMessage);
            _message.setDatetime();
            _message.setIsReport(false);

            String original = theMessage;
            // Dashes act as word separators except after '=', where they are minus signs: "=-" is
            // protected with the "=&" placeholder, "/-" is turned into that placeholder too, every
            // other '-' becomes a space, and the placeholder is restored. For example, "T1=-5"
            // stays "T1=-5", "Blok-N" becomes "Blok N" and "x/-3" becomes "x=-3".
            theMessage = theMessage.replace("=-", "=&");
            theMessage = theMessage.replace("/-", "=&");
            theMessage = theMessage.replace('-', ' ');
            theMessage = theMessage.replace("=&", "=-");

            // Each line is processed separately, and when there is more than one line, each line's
            // output is followed by a newline.
            String[] lineMessage = theMessage.split("\\n");
            for (int l = 0; l < lineMessage.length; l++) {
                String[] preParse = lineMessage[l].split(" ");
                for (int p = 0; p < preParse.length; p++) {
                    // Dictionary lookup uses the trimmed token and matches exactly and
                    // case-sensitively; most values start with a space so that consecutive words
                    // join into a sentence.
                    String t = translit.get(preParse[p].trim());
                    if (t != null)
                        parsed_message += t;
                    else {
                        // Relay digits start at index 5, right after "RELE=". The Blok N check
                        // looks at the whole original text, not at the token. With "RELE=1011" in
                        // a Blok N message, relays 1 to 4 read 1, 0, 1, 1 and use the rele1br to
                        // rele4br labels. Otherwise, the token carries three digits, as in
                        // "RELE=101", and uses the rele1 to rele3 labels.
                        if (preParse[p].contains("RELE=")) {
                            try {
                                if (original.contains("Blok N")) {
                                    _message.setIsReport(true);
                                    int rele1 = Integer.parseInt(preParse[p].substring(5, 6));
                                    int rele2 = Integer.parseInt(preParse[p].substring(6, 7));
                                    int rele3 = Integer.parseInt(preParse[p].substring(7, 8));
                                    int rele4 = Integer.parseInt(preParse[p].substring(8).trim());

                                    parsed_message += "Состояние реле:\n";
                                    String rele1b = _device.getRele1br();
                                    String rele2b = _device.getRele2br();
                                    String rele3b = _device.getRele3br();
                                    String rele4b = _device.getRele4br();

                                    parsed_message += rele1b + ": " + (rele1 == 1 ? "Вкл\n" : "Откл\n");
                                    parsed_message += rele2b + ": " + (rele2 == 1 ? "Вкл\n" : "Откл\n");
                                    parsed_message += rele3b + ": " + (rele3 == 1 ? "Вкл\n" : "Откл\n");
                                    parsed_message += rele4b + ": " + (rele4 == 1 ? "Вкл" : "Откл");

                                } else {
                                    _message.setIsReport(true);
                                    int rele1 = Integer.parseInt(preParse[p].substring(5, 6));
                                    int rele2 = Integer.parseInt(preParse[p].substring(6, 7));
                                    int rele3 = Integer.parseInt(preParse[p].substring(7).trim());
                                    parsed_message += "Состояние реле:\n";

                                    String rele1b = _device.getRele1();
                                    String rele2b = _device.getRele2();
                                    String rele3b = _device.getRele3();

                                    parsed_message += rele1b + ": " + (rele1 == 1 ? "Вкл\n" : "Откл\n");
                                    parsed_message += rele2b + ": " + (rele2 == 1 ? "Вкл\n" : "Откл\n");
                                    parsed_message += rele3b + ": " + (rele3 == 1 ? "Вкл" : "Откл");
                                }
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T1=")) // термометр1
                        {
                            try {
                                _message.setIsReport(true);
                                // The device's label for sensor 1 is followed by everything after
                                // the first '='; "T1=-5" gives the label, " :" and "-5". Sensors 2
                                // to 6 below work the same way.
                                int indexOf = preParse[p].indexOf("=");
                                String t1b = _device.getThermosensor1();
                                parsed_message += t1b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T2=")) // термометр2
                        {
                            try {
                                _message.setIsReport(true);
                                int indexOf = preParse[p].indexOf("=");
                                String t2b = _device.getThermosensor2();
                                parsed_message += t2b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T3=")) // термометр3
                        {
                            try {
                                _message.setIsReport(true);
                                int indexOf = preParse[p].indexOf("=");
                                String t3b = _device.getThermosensor3();
                                parsed_message += t3b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T4=")) // термометр4
                        {
                            try {
                                _message.setIsReport(true);
                                int indexOf = preParse[p].indexOf("=");
                                String t4b = _device.getThermosensor4();
                                parsed_message += t4b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T5=")) // термометр5
                        {
                            try {
                                _message.setIsReport(true);
                                int indexOf = preParse[p].indexOf("=");
                                String t5b = _device.getThermosensor5();
                                parsed_message += t5b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("T6=")) // термометр6
                        {
                            try {
                                _message.setIsReport(true);
                                int indexOf = preParse[p].indexOf("=");
                                String t6b = _device.getThermosensor6();
                                parsed_message += t6b + " :" + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("Temp.R")) // Температура поддержания
                        {
                            try {
                                // Index 6 holds the relay number; "Temp.R2=24" becomes the
                                // hold-temperature text for relay 2 followed by "= 24". These
                                // setting tokens do not mark the message as a report.
                                int indexOf = preParse[p].indexOf("=");
                                parsed_message += "Температура поддержания Реле " + preParse[p].substring(6, 7) + " = " + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("Temp.H")) // Температурные границы
                        {
                            try {
                                // Same layout as Temp.R, giving the upper bound; "Temp.H1=30"
                                // reports bound 1 as 30.
                                int indexOf = preParse[p].indexOf("=");
                                parsed_message += "Температура верхней границы " + preParse[p].substring(6, 7) + " = " + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if (preParse[p].contains("Temp.L")) // Температурные границы
                        {
                            try {
                                // Same layout again, giving the lower bound for the number at
                                // index 6.
                                int indexOf = preParse[p].indexOf("=");
                                parsed_message += "Температура нижней границы " + preParse[p].substring(6, 7) + " = " + preParse[p].substring(indexOf + 1);
                            } catch (Exception e) {
                                ShowMessage(e.getMessage());
                            }
                        } else if ((preParse[p].length() == 12 || preParse[p].length() == 8 || preParse[p].length() == 4) && (preParse[p].contains("n") || preParse[p].contains("x") || preParse[p].contains("H") || preParse[p].contains("L"))) {
                            _message.setZones(preParse[p]);
                        } else {
                            // Unrecognised tokens are kept as they are, each preceded by a space.
                            parsed_message += " " + preParse[p];
                        }
                    }
                }
                if (lineMessage.length > 1)
                    parsed_message += "\n";
            }
            //Удаление лишнего
            parsed_message = parsed_message.trim();
            // Trimming removes the leading space that dictionary values add and the trailing
            // newline from the last line before the text is stored.
            _message.setParse_text(parsed_message);

            //Запись в БД
            Message.newMessage(_message);

            // The listener is called after Message.newMessage, so it receives the message that has
            // just been saved.
            if (main_interface != null)
                main_interface.receiveMessage(_message);
        }
        catch (Exception e)
        {ShowMessage(e.getMessage());
        }

    }

    /**
     * Builds a new Hashtable each time and replaces the static table shared by all instances; both
     * capitalised and lowercase forms are listed where the device sends both.
     */
    public void initDictionary() {

        translit = new Hashtable<String, String>();
        translit.put("systema", "Система");
        translit.put("KSYTAL", " Кситал -");
        translit.put("Systema", "Система");
        translit.put("na", " на");
        translit.put("controle.", " контроле");
        translit.put("Control", "Контроль");
        translit.put("snjat.", " снят");
        translit.put("Naprjagenie", "Напряжение");
        translit.put("naprjagenie", " напряжение");
        translit.put("norma.", " в норме");
        translit.put("Net", "Нет");
        translit.put("norma.", " в норме");
        translit.put("Vnimanie!", "Внимание!");
        translit.put("Nedopustimoe", " Нарушено");
        translit.put("soprotivlenie", " сопротивление");
        translit.put("Shleifa", " шлейфа");
        translit.put("220V.", " 220В");
        translit.put("220V", " 220В");
        translit.put("220V!", " 220В");
        translit.put("Propalo", " Пропало");
        translit.put("Vosstanovleno", " Восстановлено напряжение");
        translit.put("Temperatura", " Температура");
        translit.put("nije", " ниже");
        translit.put("vyshe", " выше");
        translit.put("normy", " нормы");
        translit.put("Kluch", " Ключ");
        translit.put("Po", " По");
        translit.put("SMS", " СМС");
        translit.put("ot", " от");
        translit.put("Ustanovlen", " Установлен");
        translit.put("ustanovlen", " установлен");
        translit.put("termo", " термо");
        translit.put("Termo", " Термо");
        translit.put("datchik", " датчик");
        translit.put("Trevoga!", "Тревога!");
        translit.put("Narushena", " Нарушена");
        translit.put("zona", " зона");
        translit.put("datchiki", " датчики");
        translit.put("udaleny", " удалены");
        translit.put("Narushen", " Нарушен");
        translit.put("kontakt", " контакт");
        translit.put("v", " в");
        translit.put("datchike", " датчике");
        translit.put("Balans", " Balans");
        translit.put("Akkumulator", " Аккумулятор");
        translit.put("razrjagen", " разряжен");
        translit.put("modul", "-модуль");
        translit.put("otkluchen", " отключен,");
        translit.put("tak", " т.");
        translit.put("kak", " к.");
        translit.put("net", " отсутствует напряжение");
        translit.put("I", " и");
        translit.put("akkumulator", " аккумулятор");
        translit.put("Vklucheno", " Включено");
        translit.put("Otklucheno", " Отключено");
        translit.put("Poterjan", " Потерян");
        translit.put("PARTNER!", " партнер");
        translit.put("rele", " реле");
        translit.put("svjazi", " связи");
        translit.put("Blok", " Блок");
    }
    /**
     * Null until the first SmsParser is constructed, because it is filled only by initDictionary.
     */
    public static Dictionary<String, String> translit;

    public void ShowMessage (String text)
    {
        // Requires _context to be set, and shows a long toast using the application context.
        Toast.makeText(_context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
}
