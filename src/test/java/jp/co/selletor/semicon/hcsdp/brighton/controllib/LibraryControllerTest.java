/*
 * Checks the session lifecycle against SensorStandIn sensors: initialise, scanning with name and
 * address filters, the scan timeout, firmware type lookup, connect and disconnect. Each test
 * builds a SensorSession whose constructor argument is the sensor's advertised function bits, then
 * reads the callbacks collected in its event list. Detection events are the string "detected "
 * followed by the address.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static jp.co.selletor.semicon.hcsdp.brighton.controllib.SensorSession.ADDRESS;
import static jp.co.selletor.semicon.hcsdp.brighton.controllib.SensorSession.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Initialise, scan, firmware type, connect and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class LibraryControllerTest {
    /**
     * The address of a second sensor, different from the session sensor's, so the filters can tell
     * the two apart.
     */
    private static final String OTHER_ADDRESS = "66:77:88:99:AA:BB";

    @Test
    public void initLibraryTakesTheDefaultAdapter() {
        SensorSession session = new SensorSession(0x01);
        assertEquals("1.4.0", session.library.getLibVersion());
        assertSame(BluetoothAdapter.getDefaultAdapter(), session.library.getBluetoothAdapter());
    }

    @Test
    public void scanReportsOnlyDevicesMatchingTheFilter() {
        SensorSession session = new SensorSession(0x01);
        // Creating the sensor is enough for the scan to find it, so the object is not kept.
        new SensorStandIn("OTHER", OTHER_ADDRESS, 0x01);

        assertEquals(Set.of(ADDRESS), detected(session, NAME, null));
        assertEquals(Set.of(OTHER_ADDRESS), detected(session, null, OTHER_ADDRESS));
        // With both filters set, a device must match the name and the address, and no device
        // matches this pair.
        assertEquals(Set.of(), detected(session, NAME, OTHER_ADDRESS));
        assertEquals(Set.of(ADDRESS, OTHER_ADDRESS), detected(session, null, null));
    }

    /**
     * Clears earlier events, scans, and strips the prefix from each event. This only works if the
     * scan records nothing but detection strings; any other event would fail the cast.
     */
    private static Set<String> detected(SensorSession session, String name, String address) {
        session.events.clear();
        session.library.scanSensorDevice(name, address);
        Set<String> addresses = new HashSet<String>();
        for (Object event : session.events) {
            addresses.add(((String) event).substring("detected ".length()));
        }
        return addresses;
    }

    @Test
    public void scanStopsAfterFiveSecondsOrOnSelect() {
        SensorSession session = new SensorSession(0x01);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());

        // Only the timer stops this scan. One millisecond short of five seconds the scan callback
        // is still registered, and the last millisecond removes it.
        session.library.scanSensorDevice(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(1, scanner.getScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(scanner.getScanCallbacks().isEmpty());

        session.library.scanSensorDevice(null, null);
        // Selecting a device stops a running scan at once, without waiting for the timer.
        session.library.selectSensorDevice(session.sensor.getDevice());
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void firmwareTypeFollowsTheAdvertisedFunctionBits() {
        SensorSession session = new SensorSession(0x08);
        SensorStandIn plain = new SensorStandIn("OTHER", OTHER_ADDRESS, 0x00);
        // getFWType is asked only after this scan has detected both devices.
        session.library.scanSensorDevice(null, null);

        // Function bits 0x08 give the monitor type, and no bits at all give unknown.
        assertEquals(BleConstants.FWType.FW_TYPE_MONITOR, session.library.getFWType(session.sensor.getDevice()));
        assertEquals(BleConstants.FWType.FW_TYPE_UNKNOWN, session.library.getFWType(plain.getDevice()));
    }

    @Test
    public void connectReportsAfterDiscoveryAndDisconnectReportsBack() {
        SensorSession session = new SensorSession(0x1F);
        session.library.scanSensorDevice(NAME, ADDRESS);
        session.library.selectSensorDevice(session.sensor.getDevice());
        session.library.connectSensorDevice();
        // Right after connecting, only the detection is recorded, because the connected callback
        // waits for the main looper.
        assertEquals(1, session.events.size());
        SensorSession.idle();
        assertEquals(Arrays.asList("detected " + ADDRESS, "connected " + ADDRESS), session.events);

        session.library.disconnectSensorDevice();
        assertEquals("disconnected " + ADDRESS, session.events.get(2));
        // Disconnect reports back at once and leaves no GATT object behind.
        assertNull(session.library.getGatt());
    }
}
