/*
 * Replays a list of Cordova actions against BluetoothPrinter on Robolectric's Bluetooth shadows
 * and logs each result. The default adapter is enabled and given the paired devices from the file;
 * then every call goes through execute with a fresh recording callback. A successful connect taps
 * the output of the plug-in's socket, and after each call only the bytes received since the last
 * dump are printed.
 */
package cordova.plugin.bluetooth.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Runs the plug-in as Cordova does, with Robolectric's Bluetooth shadows standing in for the
 * adapter and the printers: mvn -B test -Dtest=BluetoothPrinterExample -Dcalls=FILE, where FILE is
 * {"paired": [{"name": …, "address": …}], "calls": [{"action": …, "args": […]}]}.
 * Network calls reach stubs/NetworkPrinter through the ip and port in their args.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterExample {

    @Test
    public void run() throws Exception {
        // Throws if the calls property is missing or the file is not valid JSON.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<BluetoothDevice>();
        JSONArray devices = file.optJSONArray("paired");
        // The paired list is optional; without it the bonded set is empty.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(devices.getJSONObject(i).getString("address"));
            shadowOf(device).setName(devices.getJSONObject(i).getString("name"));
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);

        BluetoothPrinter plugin = new BluetoothPrinter();
        // Stays null until a connect succeeds, so earlier calls log no bytes; a later failed
        // connect keeps the previous sink.
        Received printer = null;
        int shown = 0;
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String action = call.getString("action");
            if (action.equals("connect")) {
                // the stand-in hands out one socket until reset; each connect opens a new one
                ShadowBluetoothDevice.reset();
            }
            // An action without args gets an empty array.
            JSONArray args = call.has("args") ? call.getJSONArray("args") : new JSONArray();
            RecordingCallbackContext callback = new RecordingCallbackContext();
            // A false result means execute did not know the action, and the callback is then not
            // read.
            boolean valid = plugin.execute(action, args, callback);
            System.out.println(action + ": " + (!valid ? "invalid action"
                    : (callback.isOk() ? "OK " : "ERROR ") + callback.getMessage()));
            if (action.equals("connect") && callback.isOk()) {
                // mmSocket is the plug-in's socket from the connect just made; shown restarts at 0
                // since counting begins again with this sink.
                printer = new Received(shadowOf(plugin.mmSocket).getOutputStreamSink());
                shown = 0;
            }
            byte[] bytes = printer == null ? new byte[0] : printer.bytes();
            // Dumps only when the call added bytes; for example, 0 before and 50 now gives a
            // 50-byte dump.
            if (bytes.length > shown) {
                System.out.println("Bluetooth printer received " + (bytes.length - shown) + " bytes:");
                System.out.println(Received.dump(Arrays.copyOfRange(bytes, shown, bytes.length)));
                shown = bytes.length;
            }
        }
    }
}
