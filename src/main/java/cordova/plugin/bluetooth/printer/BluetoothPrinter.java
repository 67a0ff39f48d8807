/*
 * Connects a Cordova app to a printer over Bluetooth RFCOMM or a TCP socket, then sends it ESC/POS
 * text, cut, drawer and bit-image commands or LabelCommand label commands. execute dispatches each
 * action. listBT and findBT read the paired devices, and connectBT or connectWF opens a link,
 * stores its streams in the shared mmOutputStream and mmInputStream fields and starts a listener
 * thread. The print methods build a document string from JSON with the static create functions and
 * column helpers, encode it as GBK and write it to that stream. printText and printImage then stop
 * the listener and close the streams and sockets, so a new connect is needed before the next
 * print. printPOSCommand leaves the link open.
 */
package cordova.plugin.bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova keeps one instance of a plugin, so the connection fields below are shared across execute
 * calls: a connect and the prints after it work on the same instance state.
 */
public class BluetoothPrinter extends CordovaPlugin {
    private static final String LOG_TAG = "BluetoothPrinter";
    private static String encoding = null;

    /**
     * Size codes for getFontSizeCmd: 0 normal, 1 double height, 2 double width and height.
     * FONT_BOLD shares 0 with FONT_NORMAL and FONT_BOLD_CANCEL shares 1 with FONT_MIDDLE, so
     * getFontSizeCmd treats them as those two sizes.
     */
    public static final int FONT_NORMAL = 0;
    public static final int FONT_BOLD = 0;
    public static final int FONT_BOLD_CANCEL = 1;
    public static final int FONT_MIDDLE = 1;
    public static final int FONT_BIG = 2;
    /**
     * Alignment codes for getAlignCmd; each one is also the n byte that ESC a n sends.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    Bitmap bitmap;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * mmSocket holds the Bluetooth link and wifisocket the TCP link. connectBT and connectWF each
     * point mmOutputStream and mmInputStream at their own link, so the streams belong to whichever
     * one connected last.
     */
    BluetoothSocket mmSocket = null;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    Socket wifisocket = null;
    /**
     * readBuffer, readBufferPosition and workerThread belong to the listener started by
     * beginListenForData, and they are replaced only after the previous worker has been joined.
     */
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Volatile, so a true written on the calling thread by a print or disconnect is seen by the
     * listener loop, which stops at its next check.
     */
    volatile boolean stopWorker;
    OutputStream socketOut = null;
    OutputStreamWriter writer = null;

    /**
     * Constructor.
     */
    public BluetoothPrinter() {
    }

    /**
     * Returns true for every recognised action, even one that then fails, because failures go to
     * callbackContext.error. Only an unknown action returns false, which tells Cordova the action
     * is not handled. A missing argument makes args.getString throw a JSONException, and that
     * exception leaves execute.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;

        if (action.equals("list")) {
            this.listBT(callbackContext);
        } else if (action.equals("connect")) {
            // The name must use the Name(address) form built by listBT. findBT compares it
            // ignoring case.
            String name = args.getString(0);
            // connectBT runs only after findBT has set mmDevice. If findBT hit an exception, its
            // own catch has already sent an error before this else branch reports the device as
            // not found.
            if (this.findBT(callbackContext, name)) {
                try {
                    this.connectBT(callbackContext);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                }
            } else {
                callbackContext.error("Bluetooth Device Not Found: " + name);
            }
        } else if (action.equals("connectWF")) {
            try {
                String ipAddress = args.getString(0);
                // The port arrives as a string and is parsed, so "9100" becomes the int 9100.
                int port = Integer.valueOf(args.getString(1));
                this.connectWF(callbackContext, ipAddress, port);
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("disconnect")) {
            try {
                this.disconnectBT(callbackContext);
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("disconnectWF")) {
            try {
                this.disconnectWF(callbackContext);
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("print") || (action.equals("printImage"))) {
            try {
                String msg = args.getString(0);
                this.printImage(callbackContext, msg);
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("printText")) {
            try {
                String msg = args.getString(0);
                // type is itself a JSON string that holds documentType and papertype, plus cuttype
                // and modeltype for the ZhiZuoDan documents.
                String type = args.getString(1);
                this.printText(callbackContext, msg, type);
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("printPOSCommand")) {
            try {
                String msg = args.getString(0);
                // The command arrives as space-separated hex pairs, so "1B 40" sends the same two
                // bytes as init_printer.
                this.printPOSCommand(callbackContext, hexStringToBytes(msg));
            } catch (IOException e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reports each paired device as an object whose name is "Name(address)", the same string
     * findBT matches against. An empty bond set reports an error rather than an empty array.
     */
    void listBT(CallbackContext callbackContext) {
        // A local adapter is used here. The mBluetoothAdapter field is set only by findBT.
        BluetoothAdapter mBluetoothAdapter = null;
        String errMsg = null;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                errMsg = "No bluetooth adapter available";
                Log.e(LOG_TAG, errMsg);
                callbackContext.error(errMsg);
                return;
            }
            // The enable request is only launched, not awaited, so listing goes on at once with
            // the adapter in its current state.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                cordova.getActivity().startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                JSONArray json = new JSONArray();
                for (BluetoothDevice device : pairedDevices) {
                    // mmDevice is overwritten for each device and ends up holding the last one
                    // iterated. The connect action replaces it through findBT before connecting.
                    mmDevice = device;
                    JSONObject printerObj = new JSONObject();
                    printerObj.put("name", device.getName() + "(" + device.getAddress() + ")");
                    json.put(printerObj);
                }
                callbackContext.success(json);
            } else {
                callbackContext.error("No Bluetooth Device Found");
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            callbackContext.error(errMsg);
        }
    }

    /**
     * Stores the first paired device whose Name(address) string equals name, ignoring case, in
     * mmDevice and returns true. If no device matches or there is no adapter, mmDevice is left as
     * it was and false is returned. An error callback is sent only when an exception is raised.
     */
    boolean findBT(CallbackContext callbackContext, String name) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Log.e(LOG_TAG, "No bluetooth adapter available");
                return false;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                cordova.getActivity().startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    String btprinter = device.getName() + "(" + device.getAddress() + ")";
                    if (btprinter.equalsIgnoreCase(name)) {
                        mmDevice = device;
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Opens a blocking TCP connection. Its streams replace mmOutputStream and mmInputStream, so
     * later prints go to this socket even if a Bluetooth link is still open. On failure the
     * exception message goes to the error callback and false is returned; nothing is thrown.
     */
    boolean connectWF(CallbackContext callbackContext, String ip, int port) throws IOException {
        try {
            // A link left open by an earlier connectWF is closed first, as a new one replaces it.
            if (wifisocket != null) wifisocket.close();
            // The Socket constructor connects at once and blocks until it is connected or refused.
            // An unknown host or a refused port lands in the catch below.
            wifisocket = new Socket(ip, port);
            // 得到socket读写流
            mmOutputStream = new DataOutputStream(wifisocket.getOutputStream());
            mmInputStream = new DataInputStream(wifisocket.getInputStream());

            // The listener reads from mmInputStream, so it is started only after the stream fields
            // point at the new socket.
            beginListenForData();
            callbackContext.success("已成功连接Wifi打印机: " + ip);
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Opens an RFCOMM link to mmDevice with the serial port UUID. A failure, including a null
     * mmDevice, reports the message and returns false.
     */
    boolean connectBT(CallbackContext callbackContext) throws IOException {
        try {
            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // Requires findBT to have set mmDevice first. A link left open by an earlier connect is
            // closed first, as a new one replaces it.
            if (mmSocket != null) mmSocket.close();
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is up or fails. On failure mmSocket still holds the
            // unconnected socket, and the next connect closes it first.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();
            callbackContext.success("已成功连接蓝牙打印机: " + mmDevice.getName());
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Sets stopWorker before closing so the listener loop ends, then closes both streams and the
     * socket. If no link was ever opened, a null field throws and that exception's message goes to
     * the error callback.
     */
    boolean disconnectBT(CallbackContext callbackContext) throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            callbackContext.success("Bluetooth Disconnect");
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Same order as disconnectBT but ends with the TCP socket. The streams closed are those of
     * whichever link connected last.
     */
    boolean disconnectWF(CallbackContext callbackContext) throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            wifisocket.close();
            callbackContext.success("已断开Wifi打印机");
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Starts one background thread that polls mmInputStream and splits the received bytes into
     * newline-terminated lines. If anything throws while the previous thread is replaced, the
     * trace is printed and no new thread starts, because start comes last.
     */
    void beginListenForData() {
        try {
            new Handler();
            final byte delimiter = 10; // This is the ASCII code for a newline character

            // The listener of an earlier connection ends first. The flag is reset before the new
            // thread starts, so a flag left true by an earlier disconnect or print does not end the
            // new loop at once.
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread.join();
            }
            stopWorker = false;
            // These are reset only after the join, so the previous loop can no longer write into
            // the buffer or move the position.
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads only what available() reports, so read does not sit blocked, and each
                    // pass rechecks both interruption and stopWorker.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Bytes gather in readBuffer until a newline (10); those past
                                    // its 1024 bytes are dropped. The newline resets the position,
                                    // so each line starts again at index 0.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                    } else if (readBufferPosition < readBuffer.length) {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read failure, such as a stream closed by a print or disconnect,
                            // sets the flag so this loop ends.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one document chosen by documentType, then closes the link and reports 完成打印. Any
     * exception goes to the error callback instead, such as a missing JSON key, a short OrderNo,
     * or a write to streams closed by an earlier print. A documentType that matches no branch
     * sends nothing but still closes the link and reports success.
     */
    boolean printText(CallbackContext callbackContext, String msg, String type) throws IOException {
         String statemsg = "完成打印";
         boolean tfstate = false;
         try {
             // A type string that is not valid JSON, or that lacks documentType, throws
             // JSONException, which the catch below reports.
             JSONObject typeObj = new JSONObject(type);
             if (typeObj.getString("documentType").equalsIgnoreCase("KeDan")) {
                 // ESC @ resets the printer before each document, so a size or alignment left over
                 // from an earlier job does not carry over.
                 mmOutputStream.write(init_printer());
                 mmOutputStream.flush();
                 // GBK turns each Chinese character into two bytes. The ESC/POS command strings
                 // mixed into the text are all below 0x80, so they come out as the same bytes.
                 byte[] sendData_GBK = createKeDan(msg, typeObj.getString("papertype")).getBytes("GBK");
                 mmOutputStream.write(sendData_GBK);
                 mmOutputStream.flush();
             } else if (typeObj.getString("documentType").equalsIgnoreCase("JieZhangDan")) {
                 mmOutputStream.write(init_printer());
                 mmOutputStream.flush();
                 byte[] sendData_GBK = createJieZhangDan(msg, typeObj.getString("papertype")).getBytes("GBK");
                 mmOutputStream.write(sendData_GBK);
                 mmOutputStream.flush();
             } else if (typeObj.getString("documentType").equalsIgnoreCase("OpenDrawer")) {
                 mmOutputStream.write(init_printer());
                 mmOutputStream.flush();
                 // ISO-8859-1 sends each char as its own byte; GBK has no form for the 0xF0.
                 byte[] sendData = getOpenDrawerCmd().getBytes("ISO-8859-1");
                 mmOutputStream.write(sendData);
                 mmOutputStream.flush();
             } else if (typeObj.getString("documentType").equalsIgnoreCase("ZhuanZuoDan")) {
                 mmOutputStream.write(init_printer());
                 mmOutputStream.flush();
                 byte[] sendData_GBK = createZhuanZuoDan(msg, typeObj.getString("papertype")).getBytes("GBK");
                 mmOutputStream.write(sendData_GBK);
                 mmOutputStream.flush();
             } else if (typeObj.getString("documentType").equalsIgnoreCase("ZhiZuoDan")) {
                // With cuttype "1" the receipt layouts 0101 and 0102 print the whole order with
                // one cut at the end. Any other value uses 0201 or 0202, which cut after every
                // item. Label paper prints the same either way.
                if (typeObj.getString("cuttype").equalsIgnoreCase("1")) {
                    // papertype "40" or "50" selects label paper. These branches send label
                    // commands and skip both init_printer and GBK text.
                    if (typeObj.getString("papertype").equals("40") || typeObj.getString("papertype").equals("50")) {
                        JSONObject printmsgObj = new JSONObject(msg);
                        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
                        int i;
                        int j = 1;
                        if (typeObj.getString("papertype").equals("40")) { // 标签规格 40x30
                            for (i = 0; i < itemMsg.length(); i++) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);
                                // One label is printed per unit of Quantity: a Quantity of 3 gives
                                // three labels and 0 gives none. Quantity must parse as an
                                // integer, or the whole print fails.
                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for (int y = 0; y < qty; y++) {
                                    // Each label gets its own LabelCommand, and that label's
                                    // commands are written and flushed on their own.
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(40, 30); // 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // 标签纸之间留白
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向&镜像打印
                                    tsc.addReference(0, 0);// 设置原点坐标
                                    tsc.addTear(LabelUtils.ENABLE.ON); // 撕纸模式开启
                                    tsc.addCls();// 清除打印缓冲区
                                    StringBuilder namestr = new StringBuilder();
                                    String comname = printmsgObj.getString("CompanyName");
                                    int texlength = comname.length();
                                    // The company name is cut to 5 characters and left-padded to
                                    // 5, so "ABC" prints as two spaces followed by ABC.
                                    if (texlength > 5) {
                                        comname = comname.substring(0, 5);
                                        texlength = 5;
                                    }
                                    addIdenticalStrToStringBuilder(namestr, 5 - texlength, " ");
                                    namestr.append(comname);
                                    tsc.addText(20, 20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, namestr.toString()); // 绘制简体中文
                                    // substring(11) drops the first 11 characters of OrderNo, so a
                                    // 15-character number prints its last 4, and one shorter than
                                    // 11 throws and fails the print. j counts labels across all
                                    // items, so Quantity 2 then 1 gives suffixes -1, -2 and -3.
                                    tsc.addText(20, 100, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "单号:" + printmsgObj.getString("OrderNo").substring(11) + "-" + j);
                                    String cuisinetaste = "";
                                    // A CuisineTaste of exactly one space means none is shown. Any
                                    // other value, even an empty string, is shown in parentheses.
                                    if (!jsRow.getString("CuisineTaste").equals(" ")) {
                                        cuisinetaste = "(" + jsRow.getString("CuisineTaste") + ")";
                                    }
                                    tsc.addText(20, 130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "品名:" + jsRow.getString("CuisineName") + cuisinetaste);
                                    tsc.addText(20, 160, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "价格:" + jsRow.getString("fPrice") + "元");
                                    tsc.addText(20, 190, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printmsgObj.getString("OrderTime"));
                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();
                                    j = j + 1;
                                    // The Vector<Byte> from getCommand is turned into a plain byte
                                    // array for the stream.
                                    byte[] send_Data = LabelUtils.ByteTo_byte(datas);
                                    mmOutputStream.write(send_Data);
                                    mmOutputStream.flush();
                                }
                            }
                        } else {
                            // Same as the 40 branch but with size 50x40, a 7-character name field,
                            // and every text row placed 10 further down.
                            for (i = 0; i < itemMsg.length(); i++) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);
                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for (int y = 0; y < qty; y++) {
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(50, 40); // 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // 标签纸之间留白
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向&镜像打印
                                    tsc.addReference(0, 0);// 设置原点坐标
                                    tsc.addTear(LabelUtils.ENABLE.ON); // 撕纸模式开启
                                    tsc.addCls();// 清除打印缓冲区
                                    StringBuilder namestr = new StringBuilder();
                                    String comname = printmsgObj.getString("CompanyName");
                                    int texlength = comname.length();
                                    if (texlength > 7) {
                                        comname = comname.substring(0, 7);
                                        texlength = 7;
                                    }
                                    // Left-pads to 7 characters, so a 3-character name gets 4
                                    // spaces.
                                    addIdenticalStrToStringBuilder(namestr, 7 - texlength, " ");
                                    namestr.append(comname);
                                    tsc.addText(20, 30, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, namestr.toString()); // 绘制简体中文
                                    tsc.addText(20, 110, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "单号:" + printmsgObj.getString("OrderNo").substring(11) + "-" + j);
                                    String cuisinetaste = "";
                                    if (!jsRow.getString("CuisineTaste").equals(" ")) {
                                        cuisinetaste = "(" + jsRow.getString("CuisineTaste") + ")";
                                    }
                                    tsc.addText(20, 140, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "品名:" + jsRow.getString("CuisineName") + cuisinetaste);
                                    tsc.addText(20, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "价格:" + jsRow.getString("fPrice") + "元");
                                    tsc.addText(20, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printmsgObj.getString("OrderTime"));
                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();
                                    j = j + 1;
                                    byte[] send_Data = LabelUtils.ByteTo_byte(datas);
                                    mmOutputStream.write(send_Data);
                                    mmOutputStream.flush();
                                }
                            }
                        }
                    } else {
                        // Receipt paper: the whole order on one slip with a single cut.
                        mmOutputStream.write(init_printer());
                        mmOutputStream.flush();
                        byte[] sendData_GBK;
                        // modeltype "1" picks the two-column layout with name and Quantity at
                        // double size. Any other value picks the three-column layout that adds
                        // fPrice.
                        if (typeObj.getString("modeltype").equals("1")) {
                            sendData_GBK = createZhiZuoDan0101(msg, typeObj.getString("papertype")).getBytes("GBK");
                        } else {
                            sendData_GBK = createZhiZuoDan0102(msg, typeObj.getString("papertype")).getBytes("GBK");
                        }

                        mmOutputStream.write(sendData_GBK);
                        mmOutputStream.flush();
                    }
                } else {
                    // These label branches match those under cuttype "1" exactly.
                    if (typeObj.getString("papertype").equals("40") || typeObj.getString("papertype").equals("50")) {
                        JSONObject printmsgObj = new JSONObject(msg);
                        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
                        int i;
                        int j = 1;
                        if (typeObj.getString("papertype").equals("40")) { // 标签规格 40x30
                            for (i = 0; i < itemMsg.length(); i++) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);
                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for (int y = 0; y < qty; y++) {
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(40, 30); // 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // 标签纸之间留白
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向&镜像打印
                                    tsc.addReference(0, 0);// 设置原点坐标
                                    tsc.addTear(LabelUtils.ENABLE.ON); // 撕纸模式开启
                                    tsc.addCls();// 清除打印缓冲区
                                    StringBuilder namestr = new StringBuilder();
                                    String comname = printmsgObj.getString("CompanyName");
                                    int texlength = comname.length();
                                    if (texlength > 5) {
                                        comname = comname.substring(0, 5);
                                        texlength = 5;
                                    }
                                    addIdenticalStrToStringBuilder(namestr, 5 - texlength, " ");
                                    namestr.append(comname);
                                    tsc.addText(20, 20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, namestr.toString()); // 绘制简体中文
                                    tsc.addText(20, 100, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "单号:" + printmsgObj.getString("OrderNo").substring(11) + "-" + j);
                                    String cuisinetaste = "";
                                    if (!jsRow.getString("CuisineTaste").equals(" ")) {
                                        cuisinetaste = "(" + jsRow.getString("CuisineTaste") + ")";
                                    }
                                    tsc.addText(20, 130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "品名:" + jsRow.getString("CuisineName") + cuisinetaste);
                                    tsc.addText(20, 160, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "价格:" + jsRow.getString("fPrice") + "元");
                                    tsc.addText(20, 190, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printmsgObj.getString("OrderTime"));
                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();
                                    j = j + 1;
                                    byte[] send_Data = LabelUtils.ByteTo_byte(datas);
                                    mmOutputStream.write(send_Data);
                                    mmOutputStream.flush();
                                }
                            }
                        } else {
                            for (i = 0; i < itemMsg.length(); i++) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);
                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for (int y = 0; y < qty; y++) {
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(50, 40); // 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // 标签纸之间留白
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向&镜像打印
                                    tsc.addReference(0, 0);// 设置原点坐标
                                    tsc.addTear(LabelUtils.ENABLE.ON); // 撕纸模式开启
                                    tsc.addCls();// 清除打印缓冲区
                                    StringBuilder namestr = new StringBuilder();
                                    String comname = printmsgObj.getString("CompanyName");
                                    int texlength = comname.length();
                                    if (texlength > 7) {
                                        comname = comname.substring(0, 7);
                                        texlength = 7;
                                    }
                                    addIdenticalStrToStringBuilder(namestr, 7 - texlength, " ");
                                    namestr.append(comname);
                                    tsc.addText(20, 30, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, namestr.toString()); // 绘制简体中文
                                    tsc.addText(20, 110, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "单号:" + printmsgObj.getString("OrderNo").substring(11) + "-" + j);
                                    String cuisinetaste = "";
                                    if (!jsRow.getString("CuisineTaste").equals(" ")) {
                                        cuisinetaste = "(" + jsRow.getString("CuisineTaste") + ")";
                                    }
                                    tsc.addText(20, 140, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "品名:" + jsRow.getString("CuisineName") + cuisinetaste);
                                    tsc.addText(20, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "价格:" + jsRow.getString("fPrice") + "元");
                                    tsc.addText(20, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printmsgObj.getString("OrderTime"));
                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();
                                    j = j + 1;
                                    byte[] send_Data = LabelUtils.ByteTo_byte(datas);
                                    mmOutputStream.write(send_Data);
                                    mmOutputStream.flush();
                                }
                            }
                        }
                    } else {
                        // Receipt paper again, but each chosen layout prints every item as its own
                        // slip.
                        mmOutputStream.write(init_printer());
                        mmOutputStream.flush();
                        byte[] sendData_GBK;
                        if (typeObj.getString("modeltype").equals("1")) {
                            sendData_GBK = createZhiZuoDan0201(msg, typeObj.getString("papertype")).getBytes("GBK");
                        } else {
                            sendData_GBK = createZhiZuoDan0202(msg, typeObj.getString("papertype")).getBytes("GBK");
                        }
                        mmOutputStream.write(sendData_GBK);
                        mmOutputStream.flush();
                    }
                }
             } else if (typeObj.getString("documentType").equalsIgnoreCase("GaiCaiDan")) {
                 // msg holds a printstr_all array. Each element is turned back into a JSON string
                 // and rendered by createGaiCaiDan as its own slip ending in a cut. An empty array
                 // sends only the reset.
                 mmOutputStream.write(init_printer());
                 mmOutputStream.flush();
                 JSONObject printmsgObj = new JSONObject(msg);
                 JSONArray corditemMsg = printmsgObj.getJSONArray("printstr_all");
                 if (corditemMsg.length() > 0) {
                     int j;
                     for (j = 0; j < corditemMsg.length(); j++) {
                         JSONObject jsRow = corditemMsg.getJSONObject(j);
                         String items = jsRow.toString();
                         byte[] sendData_GBK = createGaiCaiDan(items, typeObj.getString("papertype")).getBytes("GBK");
                         mmOutputStream.write(sendData_GBK);
                         mmOutputStream.flush();
                     }
                 }
             }
             // After every document the listener is stopped and both streams and any sockets are
             // closed, so the next print needs a new connect. mmSocket is closed whenever it is
             // set, even when the document went over TCP.
             stopWorker = true;
             mmOutputStream.close();
             mmInputStream.close();
             if (mmSocket != null) {
                 mmSocket.close();
             }
             if (wifisocket != null && wifisocket.isConnected()) {
                 wifisocket.close();
             }
             callbackContext.success(statemsg);
             tfstate = true;
         } catch (Exception e) {
             callbackContext.error(e.getMessage());
         }
         return tfstate;
    }

    /**
     * Decodes each QrItem's QrCode image, converts it to an ESC * bit image with draw2PxPoint, and
     * writes it after ESC a 1 with two line feeds after each image and two more at the end. It
     * then closes the link just as printText does.
     */
    boolean printImage(CallbackContext callbackContext, String printmsg) throws IOException {
        try {
            mmOutputStream.write(init_printer());
            mmOutputStream.flush();

            mmOutputStream.write(alignCenter());
            JSONObject printmsgObj = new JSONObject(printmsg);
            JSONArray corditemMsg = printmsgObj.getJSONArray("QrItem");
            if (corditemMsg.length() > 0) {
                int j;
                for (j = 0; j < corditemMsg.length(); j++) {
                    JSONObject jsRow = corditemMsg.getJSONObject(j);
                    String image = jsRow.getString("QrCode");
                    // 去掉 data URI 前缀后按 Base64 解码
                    byte[] bytes = Base64.decode(image.substring(image.indexOf(",") + 1), Base64.DEFAULT);
                    // decodeByteArray returns null for bytes it cannot read as an image.
                    // draw2PxPoint then throws, and the catch sends that message to the error
                    // callback.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    byte[] command = draw2PxPoint(bitmap);
                    mmOutputStream.write(command, 0, command.length);
                    mmOutputStream.write(nextLine(2));

                }
            }

            mmOutputStream.write(nextLine(2));
            mmOutputStream.flush();
            // Same teardown as in printText: the link is closed after every image print.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            if( mmSocket !=null) mmSocket.close();
            if(wifisocket != null && wifisocket.isConnected()) wifisocket.close();  

            callbackContext.success("完成打印");
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Writes the bytes exactly as given, with no reset and no flush, and leaves the link and
     * listener running, so several commands can follow one connect.
     */
    boolean printPOSCommand(CallbackContext callbackContext, byte[] buffer) throws IOException {
        try {
            mmOutputStream.write(buffer);
            // tell the user data were sent
            Log.d(LOG_TAG, "Data Sent");
            callbackContext.success("Data Sent");
            return true;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            Log.e(LOG_TAG, errMsg);
            e.printStackTrace();
            callbackContext.error(errMsg);
            return false;
        }
    }

    /**
     * Returns the GBK bytes of str. If GBK is unsupported, the platform default charset is used
     * instead.
     */
    public byte[] getText(String str) {
        byte[] data;
        try {
            data = str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            data = str.getBytes();
        }
        return data;
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hexString 十六进制字符串（字符之间以空格隔开，大小写字母均可）
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Lower-casing lets charToByte find A to F. Each space-separated token gives one byte from
        // its first two characters, high nibble first, so "1B 40" gives 0x1B 0x40 and "ff" gives
        // 0xFF. A token shorter than two characters throws.
        String[] hexStrings = hexString.toLowerCase().split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }

    /**
     * Returns the digit's position in the lower-case digit string, 0 to 15. Characters outside
     * that string give -1.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * Builds one receipt in this order: big centred OrderType and CompanyName, order details, an
     * item table of name, Quantity and Mount at double height, TotalMount on the right, Account,
     * OrderTime, the current time, three blank lines and a cut. papertype "58" gives 32-column
     * rules; any other value gives 48.
     */
    public static String createKeDan(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();

        //标题
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");
        sb.append(printmsgObj.getString("CompanyName"));
        sb.append("\n");

        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        //卡台信息
        sb.append("单号:" + printmsgObj.getString("OrderNo"));
        sb.append("\n");
        sb.append("取餐号:" + printmsgObj.getString("fClearStatus"));
        sb.append("\n");
        sb.append("桌号:" + printmsgObj.getString("TableName"));
        sb.append("\n");
        sb.append("人数:" + printmsgObj.getString("Peoples"));
        sb.append("\n");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append("菜品");
        // Counting each Chinese label as two columns, the header fills the line exactly:
        // 4+16+4+4+4 = 32 on 58 paper and 4+30+4+6+4 = 48 otherwise. These match printThreeData's
        // field widths.
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 16 : 30, " ");
        sb.append("数量");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 4 : 6, " ");
        sb.append("金额");
        sb.append("\n");
        // FONT_MIDDLE only doubles the height, so item rows keep the normal-width columns the
        // header uses.
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            JSONObject jsRow = itemMsg.getJSONObject(i);
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            String Mount = jsRow.getString("Mount");
            sb.append(printThreeData(cuisinename, Quantity, Mount, papertype));
            sb.append("\n");
        }
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        //合计
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        String TotalMount = printmsgObj.getString("TotalMount");
        sb.append(getAlignCmd(ALIGN_RIGHT));
        sb.append("合计:" + TotalMount);
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append("\n");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append("开单人:" + printmsgObj.getString("Account"));
        sb.append("\n");
        sb.append("开单时间:" + printmsgObj.getString("OrderTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        // The print time comes from the device clock in its default time zone, in year/month/day
        // hour:minute:second form.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());

        return sb.toString();
    }


    /**
     * Single-slip layout: the OrderType title, then fClearStatus, TableName and Peoples at double
     * size and OrderNo at double height. Each item follows as name and Quantity at double size,
     * with a second row of CuisineMode, CuisineIngre, CuisineTaste, CuisineDiet and CuisineNote.
     * It ends with Account and modifier details, the print time and one cut.
     */
    public static String createZhiZuoDan0101(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();

        //标题
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        //卡台信息
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append("取餐号:" + printmsgObj.getString("fClearStatus"));
        sb.append("\n");
        sb.append("桌号:" + printmsgObj.getString("TableName"));
        sb.append("\n");
        sb.append("人数:" + printmsgObj.getString("Peoples"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        sb.append("单号:" + printmsgObj.getString("OrderNo"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append("菜品");
        // Two-column header widths: 4+24+4 = 32 columns, or 4+40+4 = 48.
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 24 : 40, " ");
        sb.append("数量");
        sb.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            // Item rows are double width, so printTwoData's 16 or 24 normal-width cells fill the
            // 32 or 48 column line. On 58 paper a 5-character name takes 10 cells and the quantity
            // field 6.
            sb.append(getFontSizeCmd(FONT_BIG));
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            sb.append(printTwoData(cuisinename, Quantity, papertype));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_MIDDLE));
            // The five detail fields share one row, each followed by two spaces. Empty fields
            // still leave their spaces, and every field must exist or getString throws.
            String cuisinemode = jsRow.getString("CuisineMode");
            sb.append(cuisinemode);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisineingre = jsRow.getString("CuisineIngre");
            sb.append(cuisineingre);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinetaste = jsRow.getString("CuisineTaste");
            sb.append(cuisinetaste);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinediet = jsRow.getString("CuisineDiet");
            sb.append(cuisinediet);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinenote = jsRow.getString("CuisineNote");
            sb.append(cuisinenote);
            sb.append("\n");
        }
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append("开单人:" + printmsgObj.getString("Account"));
        sb.append("\n");
        sb.append("开单时间:" + printmsgObj.getString("OrderTime"));
        sb.append("\n");
        sb.append("操作人:" + printmsgObj.getString("ModifyAccount"));
        sb.append("\n");
        sb.append("操作时间:" + printmsgObj.getString("ModifyTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());

        return sb.toString();
    }


    /**
     * Same slip as createZhiZuoDan0101 except the item table has three columns, Quantity and
     * fPrice, with rows at double height and the detail row at normal size.
     */
    public static String createZhiZuoDan0102(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();
        //标题
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        //卡台信息
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append("取餐号:" + printmsgObj.getString("fClearStatus"));
        sb.append("\n");
        sb.append("桌号:" + printmsgObj.getString("TableName"));
        sb.append("\n");
        sb.append("人数:" + printmsgObj.getString("Peoples"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        sb.append("单号:" + printmsgObj.getString("OrderNo"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");


        sb.append("菜品");
        // Header widths match printThreeData: 32 columns on 58 paper and 48 otherwise.
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 16 : 30, " ");
        sb.append("数量");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 4 : 6, " ");
        sb.append("单价");
        sb.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            sb.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            String dissmount = jsRow.getString("fPrice");
            sb.append(printThreeData(cuisinename, Quantity, dissmount, papertype));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_NORMAL));
            String cuisinemode = jsRow.getString("CuisineMode");
            sb.append(cuisinemode);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisineingre = jsRow.getString("CuisineIngre");
            sb.append(cuisineingre);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinetaste = jsRow.getString("CuisineTaste");
            sb.append(cuisinetaste);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinediet = jsRow.getString("CuisineDiet");
            sb.append(cuisinediet);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinenote = jsRow.getString("CuisineNote");
            sb.append(cuisinenote);
            sb.append("\n");

        }
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");
        sb.append("开单人:" + printmsgObj.getString("Account"));
        sb.append("\n");
        sb.append("开单时间:" + printmsgObj.getString("OrderTime"));
        sb.append("\n");
        sb.append("操作人:" + printmsgObj.getString("ModifyAccount"));
        sb.append("\n");
        sb.append("操作时间:" + printmsgObj.getString("ModifyTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());

        return sb.toString();
    }

    /**
     * Repeats the order details and table header for every item and ends each item with a cut, so
     * an Item array of three entries gives three slips and an empty one gives an empty string. No
     * title, opener or print time is printed.
     */
    public static String createZhiZuoDan0201(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            //卡台信息
            sb.append(getFontSizeCmd(FONT_BIG));
            sb.append("取餐号:" + printmsgObj.getString("fClearStatus"));
            sb.append("\n");
            sb.append("桌号:" + printmsgObj.getString("TableName"));
            sb.append("\n");
            sb.append("人数:" + printmsgObj.getString("Peoples"));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_MIDDLE));
            sb.append("单号:" + printmsgObj.getString("OrderNo"));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_NORMAL));
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
            sb.append("\n");


            sb.append("菜品");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 24 : 40, " ");
            sb.append("数量");
            sb.append("\n");
            JSONObject jsRow = itemMsg.getJSONObject(i);

            sb.append(getFontSizeCmd(FONT_BIG));
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            sb.append(printTwoData(cuisinename, Quantity, papertype));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinemode = jsRow.getString("CuisineMode");
            sb.append(cuisinemode);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisineingre = jsRow.getString("CuisineIngre");
            sb.append(cuisineingre);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinetaste = jsRow.getString("CuisineTaste");
            sb.append(cuisinetaste);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinediet = jsRow.getString("CuisineDiet");
            sb.append(cuisinediet);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinenote = jsRow.getString("CuisineNote");
            sb.append(cuisinenote);
            sb.append("\n");

            // Two blank lines, then the cut that ends this item's slip.
            sb.append("\n");
            sb.append("\n");
            sb.append(getCutPaperCmd());
        }

        return sb.toString();
    }

    /**
     * Per-item slips like createZhiZuoDan0201, but each row has three columns with fPrice at
     * double height.
     */
    public static String createZhiZuoDan0202(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            //卡台信息
            sb.append(getFontSizeCmd(FONT_BIG));
            sb.append("取餐号:" + printmsgObj.getString("fClearStatus"));
            sb.append("\n");
            sb.append("桌号:" + printmsgObj.getString("TableName"));
            sb.append("\n");
            sb.append("人数:" + printmsgObj.getString("Peoples"));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_MIDDLE));
            sb.append("单号:" + printmsgObj.getString("OrderNo"));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_NORMAL));
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
            sb.append("\n");

            sb.append("菜品");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 16 : 30, " ");
            sb.append("数量");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 4 : 6, " ");
            sb.append("单价");
            sb.append("\n");
            JSONObject jsRow = itemMsg.getJSONObject(i);

            sb.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            String dissmount = jsRow.getString("fPrice");
            sb.append(printThreeData(cuisinename, Quantity, dissmount, papertype));
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_NORMAL));
            String cuisinemode = jsRow.getString("CuisineMode");
            sb.append(cuisinemode);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisineingre = jsRow.getString("CuisineIngre");
            sb.append(cuisineingre);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinetaste = jsRow.getString("CuisineTaste");
            sb.append(cuisinetaste);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinediet = jsRow.getString("CuisineDiet");
            sb.append(cuisinediet);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinenote = jsRow.getString("CuisineNote");
            sb.append(cuisinenote);
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append(getCutPaperCmd());
        }

        return sb.toString();
    }

    /**
     * Renders one element of printstr_all: OrderType, TableName, Peoples and OrderNo, then each
     * item's OrderNote followed on the same row by name and Quantity at double size, then the
     * detail row. It ends with the modifier details, the print time and a cut.
     */
    public static String createGaiCaiDan(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();

        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");

        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append("桌号:" + printmsgObj.getString("TableName"));
        sb.append("\n");
        sb.append("人数:" + printmsgObj.getString("Peoples"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        sb.append("单号:" + printmsgObj.getString("OrderNo"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");


        sb.append("菜品");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 24 : 40, " ");
        sb.append("数量");
        sb.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        for (int i = 0; i < itemMsg.length(); i++) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            sb.append(getFontSizeCmd(FONT_MIDDLE));
            String ordernote = jsRow.getString("OrderNote");
            // OrderNote is appended with no newline, so it sits at double height just before the
            // double-size name.
            sb.append(ordernote);

            sb.append(getFontSizeCmd(FONT_BIG));
            String cuisinename = jsRow.getString("CuisineName");
            String Quantity = jsRow.getString("Quantity");
            // Name and quantity are laid out inline with narrower quantity fields than
            // printTwoData: 10+4 = 14 cells on 58 paper and 16+6 = 22 otherwise, against 16 and
            // 24. A quantity longer than its field gets no padding.
            if (cuisinename.length() > (papertype.equals("58") ? 5 : 8)) {
                cuisinename = cuisinename.substring(0, papertype.equals("58") ? 5 : 8);
            }
            int leftTextLength = cuisinename.length();
            int rightTextLength = Quantity.length();
            sb.append(cuisinename);
            if (papertype.equals("58")) {
                addIdenticalStrToStringBuilder(sb, (5 - leftTextLength) * 2, " ");
                addIdenticalStrToStringBuilder(sb, 4 - rightTextLength, " ");
            } else {
                addIdenticalStrToStringBuilder(sb, (8 - leftTextLength) * 2, " ");
                addIdenticalStrToStringBuilder(sb, 6 - rightTextLength, " ");
            }
            sb.append(Quantity);
            sb.append("\n");
            sb.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinemode = jsRow.getString("CuisineMode");
            sb.append(cuisinemode);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisineingre = jsRow.getString("CuisineIngre");
            sb.append(cuisineingre);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinetaste = jsRow.getString("CuisineTaste");
            sb.append(cuisinetaste);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinediet = jsRow.getString("CuisineDiet");
            sb.append(cuisinediet);
            addIdenticalStrToStringBuilder(sb, 2, " ");
            String cuisinenote = jsRow.getString("CuisineNote");
            sb.append(cuisinenote);
            sb.append("\n");
        }
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");
        sb.append("操作人:" + printmsgObj.getString("ModifyAccount"));
        sb.append("\n");
        sb.append("操作时间:" + printmsgObj.getString("ModifyTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());

        return sb.toString();
    }


    /**
     * Builds one bill covering every entry of MergeOrder. Each order prints its details, items
     * with DissMount, any CordItem rows, and its Account and OrderTime. Shared TotalMount,
     * PayMethod, DissTotalMount, BillAccount and BillTime follow, then the print time and one cut.
     */
    public static String createJieZhangDan(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();

        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");
        sb.append(printmsgObj.getString("CompanyName"));
        sb.append("\n");

        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");
        JSONArray orderMsg = printmsgObj.getJSONArray("MergeOrder");
        // Each merged order has its own Item and CordItem arrays. The rule at the end of each pass
        // separates one order from the next.
        for (int t = 0; t < orderMsg.length(); t++) {
            JSONObject orders = orderMsg.getJSONObject(t);
            sb.append("取餐号:" + orders.getString("fClearStatus"));
            sb.append("\n");
            sb.append("桌号:" + orders.getString("TableName"));
            sb.append("\n");
            sb.append("人数:" + orders.getString("Peoples"));
            sb.append("\n");
            sb.append("单号:" + orders.getString("OrderNo"));
            sb.append("\n");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
            sb.append("\n");

            sb.append("菜品");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 16 : 30, " ");
            sb.append("数量");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 4 : 6, " ");
            sb.append("金额");
            sb.append("\n");
            JSONArray itemMsg = orders.getJSONArray("Item");
            for (int i = 0; i < itemMsg.length(); i++) {
                JSONObject jsRow = itemMsg.getJSONObject(i);
                String cuisinename = jsRow.getString("CuisineName");
                String Quantity = jsRow.getString("Quantity");
                String dissmount = jsRow.getString("DissMount");
                // 总的字节数不够,需要进行截取
                sb.append(printThreeData(cuisinename, Quantity, dissmount, papertype));
                sb.append("\n");
            }
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
            sb.append("\n");

            JSONArray corditemMsg = orders.getJSONArray("CordItem");
            // The CordItem rows and their rule appear only when the array has entries. The array
            // itself must be present, or getJSONArray throws.
            if (corditemMsg.length() > 0) {
                for (int j = 0; j < corditemMsg.length(); j++) {
                    JSONObject jsRow = corditemMsg.getJSONObject(j);
                    String cordname = jsRow.getString("CordName");
                    String Quantity = jsRow.getString("Quantity");
                    String dissmount = jsRow.getString("DissMount");
                    sb.append(printThreeData(cordname, Quantity, dissmount, papertype));
                    sb.append("\n");
                }
                addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
                sb.append("\n");
            }
            sb.append("开单人:" + orders.getString("Account"));
            sb.append("\n");
            sb.append("开单时间:" + orders.getString("OrderTime"));
            sb.append("\n");
            addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
            sb.append("\n");
        }

        sb.append(getFontSizeCmd(FONT_BIG));
        String TotalMount = printmsgObj.getString("TotalMount");
        // Right alignment stays in effect until the ALIGN_LEFT below, so the rule after the total
        // is sent while right alignment is still set.
        sb.append(getAlignCmd(ALIGN_RIGHT));
        sb.append("应收:" + TotalMount + "元");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append("\n");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append(getAlignCmd(ALIGN_LEFT));
        String PayMethod = printmsgObj.getString("PayMethod");
        sb.append("" + PayMethod);
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_BIG));
        String DissTotalMount = printmsgObj.getString("DissTotalMount");
        sb.append(getAlignCmd(ALIGN_RIGHT));
        sb.append("实收:" + DissTotalMount + "元");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append("\n");
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        sb.append(getAlignCmd(ALIGN_LEFT));
        sb.append("收银员:" + printmsgObj.getString("BillAccount"));
        sb.append("\n");
        sb.append("结账时间:" + printmsgObj.getString("BillTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());
        return sb.toString();
    }


    /**
     * Prints a single slip with no item list: OrderType, then TableName and ShiftTable at double
     * size, Peoples, OrderNo, the modifier details, the print time and a cut.
     */
    public static String createZhuanZuoDan(String msg, String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(msg);
        StringBuilder sb = new StringBuilder();

        //标题
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append(getAlignCmd(ALIGN_CENTER));
        sb.append(printmsgObj.getString("OrderType"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        sb.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");

        //卡台信息
        sb.append(getFontSizeCmd(FONT_BIG));
        sb.append("原桌位:" + printmsgObj.getString("TableName"));
        sb.append("\n");
        sb.append("转桌位:" + printmsgObj.getString("ShiftTable"));
        sb.append("\n");
        sb.append("人数:" + printmsgObj.getString("Peoples"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_MIDDLE));
        sb.append("单号:" + printmsgObj.getString("OrderNo"));
        sb.append("\n");
        sb.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(sb, papertype.equals("58") ? 32 : 48, "-");
        sb.append("\n");
        sb.append("操作人:" + printmsgObj.getString("ModifyAccount"));
        sb.append("\n");
        sb.append("操作时间:" + printmsgObj.getString("ModifyTime"));
        sb.append("\n");

        //打印时间
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("打印时间:" + ft.format(dNow));
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(getCutPaperCmd());

        return sb.toString();
    }


    /**
     * Appends identicalStr printCount times. A zero or negative count appends nothing, so a field
     * longer than its width simply gets no padding.
     */
    private static void addIdenticalStrToStringBuilder(StringBuilder builder, int printCount, String identicalStr) {
        for (int i = 0; i < printCount; ++i) {
            builder.append(identicalStr);
        }
    }

    /**
     * 打开钱箱
     */
    public static String getOpenDrawerCmd() {
        // ESC p with pin byte 0 and two pulse-time bytes. The last byte is above 0x7F and is kept
        // as the char U+00F0, so ISO-8859-1 encoding gives it back as one byte.
        char[] data = {0x1B, 'p', 0x00, '<', 0xf0};
        return new String(data);
    }

    /**
     * 切纸指令
     */
    public static String getCutPaperCmd() {
        // GS V with function 'B' and a feed byte. Every byte is below 0x80, so the String built
        // through the default charset holds the same values, and GBK encodes them back unchanged.
        byte[] data = {0x1D, 'V', 'B', 0x15};
        return new String(data);
    }


    /**
     * 设置对齐方式：0 左对齐；1 居中；2 居右
     */
    public static String getAlignCmd(int alignMode) {
        // ESC a n. A mode other than the three constants leaves n at 0, which is left alignment.
        byte[] data = {0x1B, 'a', 0x0};
        if (alignMode == ALIGN_LEFT) {
            data[2] = 0x00;
        } else if (alignMode == ALIGN_CENTER) {
            data[2] = 0x01;
        } else if (alignMode == ALIGN_RIGHT) {
            data[2] = 0x02;
        }
        return new String(data);
    }

    /**
     * 设置字体大小：0 正常大小，1 为 1D 21 01，2 为 1D 21 11
     */
    public static String getFontSizeCmd(int fontSize) {
        // GS ! n: the high nibble sets the width multiplier and the low nibble the height, so 0x01
        // doubles height and 0x11 doubles both. Any other value gives normal size.
        byte[] data = {0x1D, '!', 0x00};
        if (fontSize == FONT_NORMAL) {
            data[2] = 0x00;
        } else if (fontSize == FONT_MIDDLE) {
            data[2] = 0x01;
        } else if (fontSize == FONT_BIG) {
            data[2] = 0x11;// 0001 0001
        }
        return new String(data);
    }

    /**
     * Scales to exactly 44 by 44 pixels. Width and height scale separately, so an 88x132 image is
     * scaled by 0.5 and about 0.333 and its aspect ratio changes. The filter flag smooths while
     * scaling.
     */
    public static Bitmap compressBitmap(Bitmap bitmapOrg) {
        int newWidth = 44;
        int newHeight = 44;
        // 获得图片的宽高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;
    }


    /**
     * Returns 1 for a dark pixel (gray below 128) and 0 for a light one. Coordinates outside the
     * bitmap also return 0, which blanks the rest of the last band when the height is not a
     * multiple of 24. The alpha channel is not read.
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            // Pure red (255,0,0) gives gray 76 and prints; pure green gives 149 and does not.
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    /**
     * Weighted sum of the three channels. The weights add up to 1, so the result stays within 0 to
     * 255.
     */
    private static int RGB2Gray(int r, int g, int b) {
        // 灰度转化公式
        return (int) (r * 0.29900 + g * 0.58700 + b * 0.11400);
    }

    /**
     * 提取bitmap每个二维点
     */
    public static byte[] draw2PxPoint(Bitmap bmp) throws IOException {
        // Sized for every 24-dot band, the last one rounded up: 3 bytes a column plus the 5-byte
        // ESC * header and the line feed. The 1000-byte margin holds ESC 3 and ESC 2; what is
        // left of it goes out as NUL bytes after the image.
        byte[] data = new byte[(bmp.getWidth() * 3 + 6) * ((bmp.getHeight() + 23) / 24) + 1000];
        int k = 0;
        // 设置行距为24的倍数 生成打印图片的指令
        data[k++] = 0x1B;
        // ESC 3 with n = 0 sets the line spacing used by the line feed that ends each band.
        data[k++] = 0x33;
        data[k++] = 0x00;// 0

        // Comparing against a float division runs ceil(height / 24) bands: a 50-pixel image gives
        // about 2.08, so bands 0, 1 and 2 run.
        for (int j = 0; j < bmp.getHeight() / 24f; j++) {
            data[k++] = 0x1B;
            data[k++] = 0x2A;// 0x2A 42
            // m = 33 selects 24-dot double density, which takes three bytes per column. nL and nH
            // give the column count, so a width of 300 sends 44 and 1.
            data[k++] = 33;// m
            data[k++] = (byte) (bmp.getWidth() % 256); // nL
            data[k++] = (byte) (bmp.getWidth() / 256); // nH
            for (int i = 0; i < bmp.getWidth(); i++) {
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        // Byte m of band j covers rows j*24 + 8m to j*24 + 8m + 7 of column i,
                        // read top to bottom.
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // data[k] starts at 0 and each step stores 2*data[k] + b, which shifts the
                        // earlier bits left, so the topmost pixel of the eight ends in the high
                        // bit. Dark, light, dark, dark and then four light pixels give 0xB0. The
                        // cast back to byte keeps the low 8 bits.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            data[k++] = 10;//换行
        }
        data[k++] = 0x1B;
        data[k++] = 0x32;// restore default line spacing
        return data;
    }

    /**
     * ESC @ resets the printer to its power-on settings and clears its buffer.
     */
    public static byte[] init_printer() {
        byte[] result = new byte[2];
        result[0] = 0x1B;
        result[1] = 0x40;
        return result;
    }

    //获取文本数据
    public static byte[] stringToBytes(String str) {
        // The UTF-8 round trip gives back an equal string for well-formed text, so the result is
        // str encoded as GBK. If encoding throws, null is returned.
        byte[] data = null;
        try {
            byte[] mbStr = str.getBytes("utf-8");
            String temp = new String(mbStr, "utf-8");
            data = temp.getBytes("gbk");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    //合并byte数组
    public static byte[] byteMerger(byte[] bytes_1, byte[] bytes_2) {
        // Concatenates the two arrays in order: {1,2} and {3} give {1,2,3}.
        byte[] bytes_3 = new byte[bytes_1.length + bytes_2.length];
        System.arraycopy(bytes_1, 0, bytes_3, 0, bytes_1.length);
        System.arraycopy(bytes_2, 0, bytes_3, bytes_1.length, bytes_2.length);
        return bytes_3;
    }

    //靠左指令
    public static byte[] alignLeft() {
        // Byte-array form of getAlignCmd(ALIGN_LEFT), written straight to the stream without a
        // String.
        byte[] result = new byte[3];
        result[0] = 0x1B;
        result[1] = 0x61;
        result[2] = 0x00;
        return result;
    }

    //局中指令
    public static byte[] alignCenter() {
        // Byte-array form of getAlignCmd(ALIGN_CENTER). printImage sends it before the images.
        byte[] result = new byte[3];
        result[0] = 0x1B;
        result[1] = 0x61;
        result[2] = 0x01;
        return result;
    }

    //切纸命令
    public static byte[] feedPaperCutPartial() {
        // The same GS V 'B' command as getCutPaperCmd, but with feed byte 0 and returned as bytes.
        byte[] result = new byte[4];
        result[0] = 0x1D;
        result[1] = 0x56;
        result[2] = 0x42;
        result[3] = 0x00;
        return result;
    }


    //换行指令
    public static byte[] nextLine(int lineNum) {
        // Returns lineNum line-feed bytes (0x0A). Zero gives an empty array; a negative count
        // throws.
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++) {
            result[i] = 0x0A;
        }
        return result;
    }

    // '''居右打印两组数据，如：菜品和价格在一行显示'''
    public static String printTwoData(String leftText, String rightText, String papertype) {
        // Builds a fixed-width row with the value right-aligned. The name is cut to 5 characters
        // on 58 paper or 8 otherwise, and each missing character adds two spaces, as a GBK Chinese
        // character takes two columns. The value is right-aligned in 6 or 8 columns. On 58 paper
        // "鱼香肉丝" and "2" give the name, 2 spaces, 5 spaces, then 2: 16 cells in all.
        StringBuilder sb = new StringBuilder();
        if (leftText.length() > (papertype.equals("58") ? 5 : 8)) {
            leftText = leftText.substring(0, papertype.equals("58") ? 5 : 8);
        }
        int leftTextLength = leftText.length();
        int rightTextLength = rightText.length();
        sb.append(leftText);
        if (papertype.equals("58")) {
            addIdenticalStrToStringBuilder(sb, (5 - leftTextLength) * 2, " ");
            addIdenticalStrToStringBuilder(sb, 6 - rightTextLength, " ");
        } else {
            addIdenticalStrToStringBuilder(sb, (8 - leftTextLength) * 2, " ");
            addIdenticalStrToStringBuilder(sb, 8 - rightTextLength, " ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    // '''居右打印3组数据，如：菜品，数量和价格在一行显示'''
    public static String printThreeData(String leftText, String middleText, String rightText, String papertype) {
        // The name is cut to 10 characters on 58 paper or 16 otherwise and padded two spaces per
        // missing character. Quantity is right-aligned in 4 or 6 columns and the amount in 8 or
        // 10, for 32 or 48 in all. On non-58 paper, a 4-character name with "2" and "38.00" gets
        // 24, 5 and 5 spaces of padding.
        StringBuilder sb = new StringBuilder();
        if (leftText.length() > (papertype.equals("58") ? 10 : 16)) {
            leftText = leftText.substring(0, papertype.equals("58") ? 10 : 16);
        }
        int leftTextLength = leftText.length();
        int middleTextLength = middleText.length();
        int rightTextLength = rightText.length();
        sb.append(leftText);
        if (papertype.equals("58")) {
            addIdenticalStrToStringBuilder(sb, (10 - leftTextLength) * 2, " ");
            addIdenticalStrToStringBuilder(sb, 4 - middleTextLength, " ");
        } else {
            addIdenticalStrToStringBuilder(sb, (16 - leftTextLength) * 2, " ");
            addIdenticalStrToStringBuilder(sb, 6 - middleTextLength, " ");
        }
        sb.append(middleText);
        if (papertype.equals("58")) {
            addIdenticalStrToStringBuilder(sb, 8 - rightTextLength, " ");
        } else {
            addIdenticalStrToStringBuilder(sb, 10 - rightTextLength, " ");
        }
        sb.append(rightText);
        return sb.toString();
    }
}
