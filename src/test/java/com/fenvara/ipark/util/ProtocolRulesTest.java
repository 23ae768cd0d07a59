/*
 * Pins the byte-level rules of the device link and the screens with fixed inputs, one test per
 * rule. Frames are written by hand as hex, which fixes their layout: the frequency sits at hex
 * offset 16 of a command and at 26 of a status frame, low byte first. The verification test uses
 * one HeartBeatSignalHelper for both the frame and the beat, so it relies on the helper keeping
 * its token between calls.
 */
package com.fenvara.ipark.util;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.bt.BluetoothLeCommands;
import com.fenvara.ipark.bt.DeviceConfig;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the device link and the screens rest on: hex and frequency codec, frame cipher, China check, durations. */
public class ProtocolRulesTest extends AppTestBase {

    @Test
    public void hexCodecRoundTripsBytesWithLeadingZerosAndHighBits() {
        byte[] bytes = {0x00, 0x0A, (byte) 0xFF, (byte) 0x9A, 0x7F};

        // Every byte becomes two lowercase digits, so 0x00 stays "00" rather than vanishing, and
        // 0x9A, negative as a Java byte, gives "9a" rather than a sign-extended value.
        assertEquals("000aff9a7f", UtilHelper.bytesToHex(bytes));
        assertArrayEquals(bytes, UtilHelper.hexStringToByteArray("000aff9a7f"));
        assertArrayEquals(MAC, UtilHelper.hexStringToByteArray(UtilHelper.bytesToHex(MAC)));
    }

    @Test
    public void frequencyCommandCarriesTheFrequencyLowByteFirstAndIsReadBackFromAStatusFrame() {
        // 88.8 MHz is sent as 888 tenths, 0x0378, written low byte first as "7803" after the
        // eight-byte command header.
        assertEquals("01fe000053810000" + "7803" + "0000000000000000fe00",
                UtilHelper.bytesToHex(BluetoothLeCommands.buildFrequencyCommand("88.8")));
        for (String mhz : new String[]{"88.8", "76.8", "102.4", "108.0"}) {
            String command = UtilHelper.bytesToHex(BluetoothLeCommands.buildFrequencyCommand(mhz));
            // Hex characters 16 to 19 are the frequency's two bytes, copied unchanged into the
            // status frame at offset 26, so parsing them back must give the same MHz; for 108.0
            // that is 1080, 0x0438, "3804".
            String frequencyBytes = command.substring(16, 20);
            String status = "01fe0000538300" + "01" + "0000" + "01" + "0000" + frequencyBytes + "000000fe00";

            assertEquals(mhz, Double.parseDouble(mhz), new DeviceConfig(status).getFrequencyDecimal(), 1e-9);
        }
    }

    @Test
    public void statusFrameTellsAConnectedAudioLinkFromADisconnectedOne() {
        // The new object is dropped because a2dpStatusToString is static and reports on the frame
        // last parsed; the two frames differ only in the byte at hex offset 14, 00 then 01.
        new DeviceConfig("01fe0000538300" + "00" + "0000" + "01" + "0000" + "7803" + "000000fe00");
        assertEquals("Disconnected", DeviceConfig.a2dpStatusToString());
        new DeviceConfig("01fe0000538300" + "01" + "0000" + "01" + "0000" + "7803" + "000000fe00");
        assertEquals("Connected", DeviceConfig.a2dpStatusToString());
    }

    @Test
    public void verificationFrameIsSixteenEncryptedBytesThatDecryptToTheMacAndTheTokenTheHeartBeatNeeds() throws Exception {
        HeartBeatSignalHelper helper = new HeartBeatSignalHelper();
        byte[] frame = helper.createFirstVerification(MAC);

        assertEquals(HeartBeatSignalHelper.BLUETOOTH_DATA_LENGTH, frame.length);
        // The first six bytes differ from the MAC, so the frame left the helper encrypted.
        assertFalse(Arrays.equals(MAC, Arrays.copyOf(frame, 6)));
        byte[] plain = CryptHelper.decrypt(frame);
        assertEquals(HeartBeatSignalHelper.BLUETOOTH_DATA_LENGTH, plain.length);
        assertArrayEquals(MAC, Arrays.copyOf(plain, 6));

        // A heart beat in plain form: header '3', '1', 6 and the token from the verification frame
        // at byte 9, with byte 8 left zero.
        byte[] beat = new byte[16];
        beat[0] = '3';
        beat[1] = '1';
        beat[2] = 6;
        System.arraycopy(plain, 6, beat, 9, HeartBeatSignalHelper.RANDOM_BYTE_LENGTH);
        assertTrue(helper.isHeartBeatData(beat));
        // Changing one token byte must make the same helper reject the beat, so it checks the
        // token it generated and not just the header.
        beat[9]++;
        assertFalse(helper.isHeartBeatData(beat));
    }

    @Test
    public void chinaCheckTellsInsideFromOutside() {
        double[][] inside = {{39.9042, 116.4074} /* Beijing */, {31.2304, 121.4737} /* Shanghai */,
                {23.1291, 113.2644} /* Guangzhou */, {22.5431, 114.0579} /* Shenzhen */, {30.5728, 104.0668} /* Chengdu */,
                {43.8256, 87.6168} /* Urumqi */, {29.6520, 91.1721} /* Lhasa */, {45.8038, 126.5350} /* Harbin */,
                {25.0389, 102.7183} /* Kunming */, {20.0440, 110.1983} /* Haikou */};
        // The last point is Beijing with latitude and longitude swapped, so the check must take
        // latitude first and not accept both orders.
        double[][] outside = {{1.3521, 103.8198} /* Singapore */, {37.5665, 126.9780} /* Seoul */,
                {19.0760, 72.8777} /* Mumbai */, {21.0278, 105.8342} /* Hanoi */, {13.7563, 100.5018} /* Bangkok */,
                {14.5995, 120.9842} /* Manila */, {47.8864, 106.9057} /* Ulaanbaatar */, {27.7172, 85.3240} /* Kathmandu */,
                {23.8103, 90.4125} /* Dhaka */, {35.6762, 139.6503} /* Tokyo */, {43.2220, 76.8512} /* Almaty */,
                {16.8409, 96.1735} /* Yangon */, {-33.8688, 151.2093} /* Sydney */, {48.8584, 2.2945} /* Paris */,
                {116.4074, 39.9042} /* Beijing with lat and lng swapped */};
        for (double[] city : inside) {
            assertTrue(Arrays.toString(city), UtilHelper.isLocationWithinChina(city[0], city[1]));
        }
        for (double[] city : outside) {
            assertFalse(Arrays.toString(city), UtilHelper.isLocationWithinChina(city[0], city[1]));
        }
    }

    @Test
    public void durationIsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", UtilHelper.formatDuration(0));
        // 59999 ms is 59.999 s, truncated to 0:59 rather than rounded up to 1:00.
        assertEquals("0:59", UtilHelper.formatDuration(59999));
        assertEquals("2:05", UtilHelper.formatDuration(125000));
        // 3661000 ms is 61 min 1 s; minutes keep counting past 60 instead of turning into hours.
        assertEquals("61:01", UtilHelper.formatDuration(3661000));
    }
}
