package cordova.plugin.bluetooth.printer;

import static cordova.plugin.bluetooth.printer.Orders.IMAGES;
import static cordova.plugin.bluetooth.printer.Orders.ORDER;
import static cordova.plugin.bluetooth.printer.Orders.label40;
import static cordova.plugin.bluetooth.printer.Orders.type;
import static cordova.plugin.bluetooth.printer.Received.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
    private static final String PRINTER = "Printer58(00:11:22:33:44:55)";

    private final BluetoothPrinter plugin = new BluetoothPrinter();
    private final Set<BluetoothDevice> paired = new HashSet<BluetoothDevice>();

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(paired);
    }

    private void pair(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        paired.add(device);
    }

    /** A network printer on a free loopback port. */
    private static ServerSocket networkPrinter() throws Exception {
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    private RecordingCallbackContext call(String action, Object... args) throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        assertTrue(plugin.execute(action, new JSONArray(Arrays.asList(args)), callback));
        return callback;
    }

    /** Connects to a paired Bluetooth printer and returns what it receives from then on. */
    private Received connect() throws Exception {
        if (paired.isEmpty()) {
            pair("Printer58", "00:11:22:33:44:55");
        }
        // the stand-in hands out one socket until reset; a printer takes a new connection
        ShadowBluetoothDevice.reset();
        RecordingCallbackContext callback = call("connect", PRINTER);
        assertTrue(callback.getMessage(), callback.isOk());
        return new Received(shadowOf(plugin.mmSocket).getOutputStreamSink());
    }

    private String printText(String message, String type) throws Exception {
        Received printer = connect();
        RecordingCallbackContext callback = call("printText", message, type);
        assertEquals("完成打印", callback.getMessage());
        assertTrue(callback.isOk());
        return printer.text();
    }

    @Test
    public void listGivesEachPairedDeviceOrAnError() throws Exception {
        assertEquals("No Bluetooth Device Found", call("list").getMessage());

        pair("Printer58", "00:11:22:33:44:55");
        pair("Kitchen", "66:77:88:99:AA:BB");
        RecordingCallbackContext callback = call("list");
        assertTrue(callback.isOk());
        JSONArray printers = new JSONArray(callback.getMessage());
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < printers.length(); i++) {
            names.add(printers.getJSONObject(i).getString("name"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(PRINTER, "Kitchen(66:77:88:99:AA:BB)")), names);

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        callback = call("list");
        assertFalse(callback.isOk());
        assertEquals("No bluetooth adapter available", callback.getMessage());
    }

    @Test
    public void connectFindsThePairedNameInAnyCase() throws Exception {
        pair("Printer58", "00:11:22:33:44:55");
        RecordingCallbackContext callback = call("connect", PRINTER.toLowerCase());
        assertTrue(callback.isOk());
        assertTrue(callback.getMessage().endsWith("Printer58"));

        callback = call("connect", "Other(00:00:00:00:00:00)");
        assertFalse(callback.isOk());
        assertEquals("Bluetooth Device Not Found: Other(00:00:00:00:00:00)", callback.getMessage());
    }

    @Test
    public void connectWFPrintsAReceiptOnTheNetworkPrinterAndCloses() throws Exception {
        try (ServerSocket server = networkPrinter()) {
            assertTrue(call("connectWF", "127.0.0.1", String.valueOf(server.getLocalPort())).isOk());
            try (Socket socket = server.accept()) {
                // status bytes with no newline, more than a line of the listener holds
                socket.getOutputStream().write(new byte[1100]);
                plugin.workerThread.join(1000);
                assertTrue("the listener still runs", plugin.workerThread.isAlive());
                Received printer = new Received(socket.getInputStream());
                RecordingCallbackContext callback = call("printText", ORDER, type("KeDan", "58", "1", "1"));
                assertTrue(callback.isOk());
                assertEquals("完成打印", callback.getMessage());
                printer.join(10000);
                assertFalse("the connection is closed", printer.isAlive());
                String text = printer.text();
                assertTrue(text.startsWith("\u001b@\u001d!\u0011\u001ba\u0001堂食\n小面馆\n"));
                assertTrue(text.contains("单号:NO2026121600001\n取餐号:A12\n桌号:T3\n人数:2\n"));
                assertTrue(text.contains("牛肉面"));
                assertTrue(text.contains("可乐"));
                assertTrue(text.contains("\u001ba\u0002合计:41"));
                assertTrue(text.endsWith("\n\n\n\u001dVB\u0015"));
            }
        }
    }

    @Test
    public void connectWFToARefusedPortFails() throws Exception {
        ServerSocket server = networkPrinter();
        int port = server.getLocalPort();
        server.close();
        assertFalse(call("connectWF", "127.0.0.1", String.valueOf(port)).isOk());
    }

    @Test
    public void printTextJieZhangDan() throws Exception {
        String text = printText(Orders.bill(), type("JieZhangDan", "80", "1", "1"));
        assertTrue(text.contains("取餐号:A12\n桌号:T3\n"));
        assertTrue(text.contains("茶位"));
        assertTrue(text.contains("应收:41元"));
        assertTrue(text.contains("微信\n"));
        assertTrue(text.contains("实收:40元"));
        assertTrue(text.contains("收银员:赵\n结账时间:2026-12-16 13:00\n"));
        assertEquals(1, count(text, "\u001dVB"));
    }

    @Test
    public void printTextOpenDrawerPulsesTheDrawer() throws Exception {
        assertTrue(printText(ORDER, type("OpenDrawer", "58", "1", "1")).startsWith("\u001b@\u001bp\u0000<"));
    }

    @Test
    public void printTextZhuanZuoDan() throws Exception {
        String text = printText(ORDER, type("ZhuanZuoDan", "58", "1", "1"));
        assertTrue(text.contains("原桌位:T3\n转桌位:T5\n人数:2\n"));
        assertTrue(text.contains("操作人:李\n操作时间:2026-12-16 12:05\n"));
    }

    @Test
    public void printTextGaiCaiDanPrintsEachChangedOrder() throws Exception {
        String text = printText(Orders.changes(), type("GaiCaiDan", "58", "1", "1"));
        assertTrue(text.contains("加\u001d!\u0011牛肉面       2\n"));
        assertTrue(text.contains("大碗  加蛋  微辣    快\n"));
        assertEquals(1, count(text, "\u001dVB"));
    }

    @Test
    public void printTextZhiZuoDanCutsOnceOrOncePerItem() throws Exception {
        String one = printText(ORDER, type("ZhiZuoDan", "58", "1", "1"));
        assertTrue(one.contains("堂食"));
        assertTrue(one.contains("牛肉面         2\n"));
        assertEquals(1, count(one, "\u001dVB"));

        String each = printText(ORDER, type("ZhiZuoDan", "58", "0", "2"));
        assertFalse(each.contains("堂食"));
        assertTrue(each.contains("单价"));
        assertEquals(2, count(each, "\u001dVB"));
        assertEquals(2, count(each, "取餐号:A12"));
    }

    @Test
    public void printTextZhiZuoDanPrintsA40x30LabelPerUnit() throws Exception {
        Received printer = connect();
        assertTrue(call("printText", ORDER, type("ZhiZuoDan", "40", "1", "1")).isOk());
        String expected = label40("单号:0001-1", "品名:牛肉面(微辣)", "价格:18元")
                + label40("单号:0001-2", "品名:牛肉面(微辣)", "价格:18元")
                + label40("单号:0001-3", "品名:可乐", "价格:5元");
        assertArrayEquals(expected.getBytes("GBK"), printer.bytes());
    }

    @Test
    public void printImageSendsTheImageAsRasterBands() throws Exception {
        Received printer = connect();
        RecordingCallbackContext callback = call("printImage", IMAGES);
        assertTrue(callback.getMessage(), callback.isOk());
        byte[] bytes = printer.bytes();
        String text = new String(bytes, "ISO-8859-1");
        assertTrue(text.startsWith("\u001b@\u001ba\u0001\u001b3\u0000\u001b*\u0021\u001e\u0000"));
        // 30 rows are two bands of 24 dots: full columns, then 6 dots at the top of each column
        assertTrue(text.contains(new String(new char[]{0xff, 0xff, 0xff, '\n', 0x1b, '*', 0x21, 0x1e, 0, 0xfc, 0, 0})));
        assertEquals(2, count(text, "\u001b\\*"));
        assertTrue(text.contains("\n\u001b2"));

        // a wide image a little over one band high: its last band is rounded up to 24 dots
        printer = connect();
        callback = call("printImage", Orders.image(576, 25));
        assertTrue(callback.getMessage(), callback.isOk());
        assertEquals(2, count(new String(printer.bytes(), "ISO-8859-1"), "\u001b\\*"));
    }

    @Test
    public void printPOSCommandSendsTheBytesAndStaysConnected() throws Exception {
        Received printer = connect();
        assertTrue(call("printPOSCommand", "1b 40 0a").isOk());
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x0a}, printer.bytes());
        assertTrue(call("printPOSCommand", "1D 56 42 00").isOk());
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x0a, 0x1d, 0x56, 0x42, 0x00}, printer.bytes());
    }

    @Test
    public void disconnectClosesAnOpenConnectionOnly() throws Exception {
        assertFalse(call("disconnect").isOk());
        assertFalse(call("disconnectWF").isOk());

        connect();
        RecordingCallbackContext callback = call("disconnect");
        assertTrue(callback.isOk());
        assertEquals("Bluetooth Disconnect", callback.getMessage());

        try (ServerSocket server = networkPrinter()) {
            assertTrue(call("connectWF", "127.0.0.1", String.valueOf(server.getLocalPort())).isOk());
            assertTrue(call("disconnectWF").isOk());
        }
    }

    @Test
    public void anUnknownActionIsInvalid() throws Exception {
        assertFalse(plugin.execute("scan", new JSONArray(), new RecordingCallbackContext()));
    }

    @Test
    public void rowsFitThePaperWidth() {
        assertEquals("牛肉面         2", BluetoothPrinter.printTwoData("牛肉面", "2", "58"));
        assertEquals("牛肉面" + " ".repeat(10) + "       2", BluetoothPrinter.printTwoData("牛肉面", "2", "80"));
        assertEquals("一二三四五     2", BluetoothPrinter.printTwoData("一二三四五六", "2", "58"));
        assertEquals("可乐" + " ".repeat(16) + "   1     5.5", BluetoothPrinter.printThreeData("可乐", "1", "5.5", "58"));
        assertEquals("可乐" + " ".repeat(28) + "     1       5.5", BluetoothPrinter.printThreeData("可乐", "1", "5.5", "80"));
        assertEquals("一二三四五六七八九十  12     345", BluetoothPrinter.printThreeData("一二三四五六七八九十十一", "12", "345", "58"));
    }
}
