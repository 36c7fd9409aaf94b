/*
 * Checks how the SMS parser turns a device's incoming text into a stored message. Each test puts
 * names on the shared first device and stores them, sends text through parse, then reads back the
 * stored message's parsed text, report flag and zones. The assertions are the exact strings that
 * the parser must produce.
 */
package ru.sc72.ksytal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DataSource;
import ru.sc72.ksytal.receiver.SmsParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private Device device;

    @Before
    public void setUp() {
        // This is a static field, so its value lasts from one test to the next within the same
        // run; clearing it before each test means no test depends on what an earlier one left
        // there.
        SmsParser.main_interface = null;
        // Makes SIM 1 the active one, with password 1234 and no relay block (widthblock 0).
        device = Support.device(1, "1234", 0);
    }

    private Message parse(String text) {
        // The parser gets only the device id, so any names a test sets on the device must be
        // stored with updateDevice before this call.
        SmsParser.getInstance(RuntimeEnvironment.getApplication()).parseMessage(text, device.getId());
        // Tests that parse twice read index 0 each time and expect the second text, so they rely
        // on the newest message being listed first.
        return DataSource.getMessages(device.getId()).get(0);
    }

    @Test
    public void knownWordsAreTranslatedAndOthersKept() {
        // The expected text has no final full stop, so the parser drops it.
        Message message = parse("Systema na controle.");
        assertEquals("Система на контроле", message.getParse_text());
        assertFalse(message.getisReport());
        // The digit and the exclamation mark come through unchanged.
        assertEquals("Тревога! Нарушена зона 3", parse("Trevoga! Narushena zona 3").getParse_text());
    }

    @Test
    public void relayStatesUseTheDevicesRelayNamesAndTheBlockReadsFour() {
        device.setRele2("Насос");
        device.setRele3br("Свет");
        Device.updateDevice(device);
        // Each digit is one relay, in order, with 1 for on. For 010, relay 1 is off, relay 2 is on
        // under its stored name, and relay 3 is off. The result is flagged as a report.
        Message message = parse("RELE=010");
        assertTrue(message.getisReport());
        assertEquals("Состояние реле:\nРеле № 1: Откл\nНасос: Вкл\nРеле № 3: Откл", message.getParse_text());
        // With a block line first, the digits read the block's relays. For 1001, relays 1 and 4
        // are on, and relay 3 shows its stored name. The translated block line is kept above the
        // states.
        assertEquals("Блок N\nСостояние реле:\nРеле № 1 БР: Вкл\nРеле № 2 БР: Откл\nСвет: Откл\nРеле № 4 БР: Вкл",
                parse("Blok N\nRELE=1001").getParse_text());
        // CRLF line endings and a trailing newline give the same relay lines.
        assertTrue(parse("Blok N\r\nRELE=1001\r\n").getParse_text().endsWith("Свет: Откл\nРеле № 4 БР: Вкл"));
    }

    @Test
    public void readingsUseSensorNamesKeepNegativesAndLinesStaySeparate() {
        device.setThermosensor2("Улица");
        Device.updateDevice(device);
        // A slash and an equals sign both work as separators here. Minus signs are kept, sensor 2
        // shows its stored name, and sensor 6 keeps its default name.
        Message message = parse("T1/-5\nT2=24\nT6=-12");
        assertTrue(message.getisReport());
        assertEquals("Термодатчик № 1 :-5\nУлица :24\nТермодатчик № 6 :-12", message.getParse_text());

        // The Temp lines are not a report, and the 24/20 pair is kept as it was sent.
        message = parse("Temp.R2=24/20\nTemp.H1=30\nTemp.L1=10");
        assertFalse(message.getisReport());
        assertEquals("Температура поддержания Реле 2 = 24/20\nТемпература верхней границы 1 = 30\n"
                + "Температура нижней границы 1 = 10", message.getParse_text());
    }

    @Test
    public void aZoneTokenIsStoredAsTheZones() {
        // The zone token is moved into the zones field and left out of the parsed text.
        Message message = parse("Control nxHL");
        assertEquals("nxHL", message.getZones());
        assertEquals("Контроль", message.getParse_text());
        assertFalse(message.getisReport());
        // A twelve-letter token is kept as zones as well, while the five-letter token below gives
        // null.
        assertEquals("nnnnxxxxHHLL", parse("nnnnxxxxHHLL").getZones());
        assertNull(parse("Control nxHLn").getZones());
    }

    @Test
    public void aMalformedRelayStateShowsAToastAndTheRestIsStored() {
        // The bad digit x shows a toast that names it, and the rest of the text is still parsed
        // into the one message that is stored.
        Message message = parse("RELE=1x1 Propalo 220V");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("x"));
        assertEquals("Пропало 220В", message.getParse_text());
        assertEquals(1, DataSource.getMessages(device.getId()).size());
    }
}
