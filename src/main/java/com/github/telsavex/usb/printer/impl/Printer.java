/*
 * Drives a USB printer through Android's USB host API. findPrinters or findPrinterByName picks a
 * device, open claims its printer-class interface and a bulk OUT endpoint, print streams bytes to
 * that endpoint, and close releases them. The usbManager, usbInterface, usbEndpoint and
 * usbDeviceConnection fields are shared by these calls, so open must succeed before print or close
 * can work. print reads a small JSON descriptor of the document kind and paper width and hands the
 * order JSON to static builders. Text builders assemble ticket text mixed with control-byte
 * strings, which print then encodes as GBK. Label documents go through LabelCommand instead, and
 * base64 images are rasterized by draw2PxPoint into 24-row bands.
 */
package com.github.telsavex.usb.printer.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.github.telsavex.usb.printer.base.BasePrinter;
import com.github.telsavex.usb.printer.exceptions.GenericPrinterException;
import com.github.telsavex.usb.printer.interfaces.IGenericPrinter;

import cordova.plugin.bluetooth.printer.*;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static builders and byte helpers below keep no state and need no instance. The instance
 * methods all depend on the connection that open stores in the shared fields.
 */
public class Printer extends BasePrinter implements IGenericPrinter {

    /**
     * Used by every catch block below, each of which logs the exception message and rethrows it
     * wrapped in GenericPrinterException, so callers of the USB methods receive that type.
     */
    private final String TAG = Printer.class.getSimpleName();

    /**
     * Size selectors for getFontSizeCmd. Any other value falls back there to the same byte as
     * FONT_NORMAL.
     */
    public static final int FONT_NORMAL = 0;
    public static final int FONT_MIDDLE = 1;
    public static final int FONT_BIG = 2;

    /**
     * Bold selectors for getFontBoldCmd. FONT_BOLD has the value 0, the same as FONT_NORMAL and
     * ALIGN_LEFT, so passing a constant to the wrong helper still compiles and silently picks a
     * different command.
     */
    public static final int FONT_BOLD = 0;
    public static final int FONT_BOLD_CANCEL = 1;

    /**
     * Alignment selectors for getAlignCmd. An unrecognised value leaves that command's last byte
     * at 0x00, which is the same as ALIGN_LEFT.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * The manager is handed to the base class, and open, findPrinters and findPrinterByName read
     * it back as usbManager.
     */
    public Printer(UsbManager usbManager) {
        super(usbManager);
    }

    /**
     * Scans the interfaces in order for the first one of the USB printer class that also has a
     * bulk endpoint pointing out of the host. Both picks are left in the shared fields that print
     * and close use.
     */
    @SuppressLint("NewApi")
    @Override
    public void open(UsbDevice printerDevice) throws GenericPrinterException {
        try {
            int interfaceCount = printerDevice.getInterfaceCount();
            // j is declared outside the loop so its value survives it. After the loop, j ==
            // interfaceCount means no suitable interface was found, while a break leaves j at the
            // matching index.
            int j = 0;
            for (j = 0; j < interfaceCount; j++) {
                usbInterface = printerDevice.getInterface(j);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    int endpointCount = usbInterface.getEndpointCount();
                    int i;
                    for (i = 0; i < endpointCount; i++) {
                        // usbEndpoint is overwritten on every step. When no bulk OUT endpoint
                        // exists it still ends up holding the last endpoint inspected, and
                        // usbInterface likewise keeps the last interface scanned.
                        usbEndpoint = usbInterface.getEndpoint(i);
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT
                                && usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            break;
                        }
                    }
                    // i equals endpointCount only when the inner loop ran to the end without a
                    // break. This stops the interface scan exactly when a bulk OUT endpoint was
                    // found; a printer-class interface without one lets the scan move on to later
                    // interfaces.
                    if (i != endpointCount)
                        break;
                }
            }
            // When no interface matched, nothing is opened and no exception is raised, so open
            // alone does not tell the caller. The connection field then keeps whatever it held
            // before. A null device never gets this far, because getInterfaceCount already throws
            // into the catch below.
            if (j != interfaceCount) {
                if (printerDevice != null) {
                    // 打开设备，获取 UsbDeviceConnection 对象，连接设备，用于后面的通讯
                    usbDeviceConnection = usbManager.openDevice(printerDevice);
                    // Android's openDevice returns null when the device cannot be opened, for
                    // example without user permission. In that case the interface is not claimed,
                    // and later bulkTransfer or releaseInterface calls fail inside their own catch
                    // blocks.
                    if (usbDeviceConnection != null) {
                        // Passing true forces any kernel driver off the interface before claiming
                        // it. The boolean result of claimInterface is not checked.
                        usbDeviceConnection.claimInterface(usbInterface, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new GenericPrinterException(e.getMessage());
        }
    }

    /**
     * Dispatches on the documentType field of the second argument, compared case-insensitively. A
     * value matching none of the seven names sends nothing and returns normally. Malformed JSON,
     * missing keys, bad numbers and undecodable images all surface as GenericPrinterException
     * through the final catch. The bulkTransfer return values, which report bytes written or a
     * negative error, are never examined, so a short or failed transfer passes silently.
     */
    @SuppressLint("NewApi")
    @Override
    public void print(String message, String documentType) throws GenericPrinterException {
        try {
            byte[] byteArray = null;
            // typeObj comes from the documentType argument, not from message. It carries
            // documentType, papertype and, for ZhiZuoDan, cuttype and modeltype. The message
            // argument carries the order data, which each builder parses itself.
            JSONObject typeObj = new JSONObject(documentType);
            if (typeObj.getString("documentType").equalsIgnoreCase("KeDan")){
                byteArray = init_printer();
                // The reset bytes go out first with a 2000 ms timeout, then the document with a
                // 100000 ms timeout so a long ticket has time to drain. The same pair of transfers
                // opens most branches.
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                // GBK turns the Chinese text into the printer's byte stream. The control strings
                // embedded by the builders pass through unchanged, because every byte they contain
                // is below 0x80 and so encodes to itself.
                byteArray = createKeDan(message, typeObj.getString("papertype")).getBytes("GBK");
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
            }else if(typeObj.getString("documentType").equalsIgnoreCase("JieZhangDan")) {

                byteArray = init_printer();
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                byteArray = createJieZhangDan(message, typeObj.getString("papertype")).getBytes("GBK");
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
            }else if(typeObj.getString("documentType").equalsIgnoreCase("OpenDrawer")) {

                byteArray = init_printer();
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                // ISO-8859-1 maps each char below 256 to exactly one byte. This is what keeps the
                // 0xf0 char of the drawer command as the single byte 0xf0.
                byteArray = getOpenDrawerCmd().getBytes("ISO-8859-1");
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
            }else if (typeObj.getString("documentType").equalsIgnoreCase("ZhuanZuoDan")){

                byteArray = init_printer();
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                byteArray = createZhuanZuoDan(message, typeObj.getString("papertype")).getBytes("GBK");
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
            }else if (typeObj.getString("documentType").equalsIgnoreCase("ZhiZuoDan")){
                // cuttype "1" selects the 01 family of text builders, and any other value the 02
                // family. For 40 and 50 paper both sides run identical label code, so cuttype only
                // changes text tickets.
                if(typeObj.getString("cuttype").equalsIgnoreCase("1")){
                    // Papertype 40 and 50 mean label stock printed through LabelCommand. No init
                    // bytes are sent on this path; each label is sent as its own command block.
                    if(typeObj.getString("papertype").equals("40")||typeObj.getString("papertype").equals("50")){
                        JSONObject printmsgObj = new JSONObject(message);
                        JSONArray itemMsg = printmsgObj.getJSONArray("Item");

                        // j numbers labels across the whole order, not per item. Items with
                        // quantities 2 and 1 produce labels suffixed -1, -2 and -3.
                        int j = 1;
                        if(typeObj.getString("papertype").equals("40")){
                            int len = itemMsg.length();
                            for (int i = 0; i < len; i++ ) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);

                                // Quantity arrives as a string. A non-numeric value throws
                                // NumberFormatException into the catch after earlier labels have
                                // already printed. Zero or a negative count prints no label for
                                // that item.
                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for(int z =0;z<qty;z++){
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(40, 30); // set label size; 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // set label gap, height is gap height plus base material height; 设置标签间隙，高度为标签纸的间隙加基材的厚度总和
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL); // Set the printing direction, whether the content rotates 180 degrees for printing
                                    // 设置打印方向，内容是否旋转180度打印
                                    tsc.addReference(0, 0); // set reference point
                                    tsc.addTear(LabelUtils.ENABLE.ON); // open tearing function; 开启撕离功能

                                    tsc.addCls(); // clear image buffer;清除打印缓冲区

                                    StringBuilder b = new StringBuilder();
                                    String s1 = printmsgObj.getString("CompanyName");
                                    // CompanyName is cut to its first 5 chars and padded on the
                                    // left with spaces to exactly 5, so "AB" becomes three spaces
                                    // then "AB". After the cut, 5 - s1Length is never negative.
                                    int s1Length = s1.length();
                                    if(s1Length>5){
                                        s1 = s1.substring(0,5);
                                        s1Length = 5;
                                    }
                                    addIdenticalStrToStringBuilder(
                                            b,
                                            5 - s1Length, " ");
                                    b.append(s1);

                                    tsc.addText(20,20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                                            b.toString());

                                    // substring(11) drops the first 11 chars of OrderNo. An
                                    // OrderNo shorter than 11 chars throws
                                    // StringIndexOutOfBoundsException, which stops all remaining
                                    // labels.
                                    tsc.addText(20, 100, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+printmsgObj.getString("OrderNo").substring(11)+"-"+ j);

                                    String cuisinetaste = "";
                                    // A taste of exactly one space is treated as absent. Any other
                                    // value, including an empty string, is shown in parentheses
                                    // after the dish name, so "" gives "()".
                                    if(!jsRow.getString("CuisineTaste").equals(" ")){
                                        cuisinetaste = "("+jsRow.getString("CuisineTaste")+")";
                                    }

                                    tsc.addText(20,130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("CuisineName")+cuisinetaste);

                                    tsc.addText(20,160, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("fPrice")+"");

                                    tsc.addText(20,190, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            printmsgObj.getString("OrderTime"));

                                    tsc.addPrint(1, 1);
                                    // Each label is built on a fresh LabelCommand. Its accumulated
                                    // Vector<Byte> is turned into an array by LabelUtils and sent
                                    // as a separate bulk transfer, so a failure midway leaves
                                    // earlier labels printed.
                                    Vector<Byte> datas = tsc.getCommand();

                                    j = j+1;


                                    byteArray = LabelUtils.ByteTo_byte(datas);
                                    usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                                }
                            }
                        }else if(typeObj.getString("papertype").equals("50")) {
                            int len = itemMsg.length();
                            for (int i = 0; i < len; i++ ) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);

                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for(int z =0;z<qty;z++){
                                    // The 50 variant uses 50 by 40 stock and allows 7 chars of
                                    // CompanyName. Its rows sit at 30, 110, 140, 170 and 200
                                    // instead of 20, 100, 130, 160 and 190.
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(50, 40); // set label size; 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // set label gap, height is gap height plus base material height; 设置标签间隙，高度为标签纸的间隙加基材的厚度总和
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL); // Set the printing direction, whether the content rotates 180 degrees for printing
                                    // 设置打印方向，内容是否旋转180度打印
                                    tsc.addReference(0, 0); // set reference point
                                    tsc.addTear(LabelUtils.ENABLE.ON); // open tearing function; 开启撕离功能

                                    tsc.addCls(); // clear image buffer;清除打印缓冲区

                                    StringBuilder b = new StringBuilder();
                                    String s1 = printmsgObj.getString("CompanyName");
                                    int s1Length = s1.length();
                                    // Same truncate-then-left-pad rule as the 40 branch with a
                                    // width of 7, so "HelloWorld" becomes "HelloWo" and "Shop"
                                    // gets three leading spaces.
                                    if(s1Length>7){
                                        s1 = s1.substring(0,7);
                                        s1Length = 7;
                                    }
                                    addIdenticalStrToStringBuilder(
                                            b,
                                            7 - s1Length, " ");
                                    b.append(s1);

                                    tsc.addText(20, 30, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                                            b.toString());

                                    tsc.addText(20, 110, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+printmsgObj.getString("OrderNo").substring(11)+"-"+ j);

                                    String cuisinetaste = "";
                                    if(!jsRow.getString("CuisineTaste").equals(" ")){
                                        cuisinetaste = "("+jsRow.getString("CuisineTaste")+")";
                                    }

                                    tsc.addText(20, 140, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("CuisineName")+cuisinetaste);

                                    tsc.addText(20, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("fPrice")+"");

                                    tsc.addText(20, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            printmsgObj.getString("OrderTime"));

                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();

                                    j = j+1;


                                    byteArray = LabelUtils.ByteTo_byte(datas);
                                    usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                                }
                            }
                        }
                    }else {
                        // Any other paper type prints a text ticket. modeltype "1" uses the
                        // two-column name and quantity layout; any other value uses the
                        // three-column layout with fPrice.
                        byteArray = init_printer();
                        usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);
                        if(typeObj.getString("modeltype").equals("1")){
                            byteArray = createZhiZuoDan0101(message, typeObj.getString("papertype")).getBytes("GBK");
                        }else{
                            byteArray = createZhiZuoDan0102(message, typeObj.getString("papertype")).getBytes("GBK");
                        }
                        usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                    }
                }else{
                    // This block repeats the cuttype-1 label code unchanged: same sizes,
                    // truncation, positions and numbering. A change to label layout has to be made
                    // in both places to keep them in step.
                    if(typeObj.getString("papertype").equals("40")||typeObj.getString("papertype").equals("50")){
                        JSONObject printmsgObj = new JSONObject(message);
                        JSONArray itemMsg = printmsgObj.getJSONArray("Item");

                        int j = 1;
                        if(typeObj.getString("papertype").equals("40")){
                            int len = itemMsg.length();
                            for (int i = 0; i < len; i++ ) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);

                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for(int z =0;z<qty;z++){
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(40, 30); // set label size; 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // set label gap, height is gap height plus base material height; 设置标签间隙，高度为标签纸的间隙加基材的厚度总和
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL); // Set the printing direction, whether the content rotates 180 degrees for printing
                                    // 设置打印方向，内容是否旋转180度打印
                                    tsc.addReference(0, 0); // set reference point
                                    tsc.addTear(LabelUtils.ENABLE.ON); // open tearing function; 开启撕离功能

                                    tsc.addCls(); // clear image buffer;清除打印缓冲区

                                    StringBuilder b = new StringBuilder();
                                    String s1 = printmsgObj.getString("CompanyName");
                                    int s1Length = s1.length();
                                    if(s1Length>5){
                                        s1 = s1.substring(0,5);
                                        s1Length = 5;
                                    }
                                    addIdenticalStrToStringBuilder(
                                            b,
                                            5 - s1Length, " ");
                                    b.append(s1);

                                    tsc.addText(20,20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                                            b.toString());

                                    tsc.addText(20, 100, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+printmsgObj.getString("OrderNo").substring(11)+"-"+ j);

                                    String cuisinetaste = "";
                                    if(!jsRow.getString("CuisineTaste").equals(" ")){
                                        cuisinetaste = "("+jsRow.getString("CuisineTaste")+")";
                                    }

                                    tsc.addText(20,130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("CuisineName")+cuisinetaste);

                                    tsc.addText(20,160, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("fPrice")+"");

                                    tsc.addText(20,190, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            printmsgObj.getString("OrderTime"));

                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();

                                    j = j+1;


                                    byteArray = LabelUtils.ByteTo_byte(datas);
                                    usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                                }
                            }
                        }else if(typeObj.getString("papertype").equals("50")) {
                            int len = itemMsg.length();
                            for (int i = 0; i < len; i++ ) {
                                JSONObject jsRow = itemMsg.getJSONObject(i);

                                int qty = Integer.valueOf(jsRow.getString("Quantity"));
                                for(int z =0;z<qty;z++){
                                    LabelCommand tsc = new LabelCommand();
                                    tsc.addSize(50, 40); // set label size; 设置标签尺寸，按照实际尺寸设置
                                    tsc.addGap(2); // set label gap, height is gap height plus base material height; 设置标签间隙，高度为标签纸的间隙加基材的厚度总和
                                    tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL); // Set the printing direction, whether the content rotates 180 degrees for printing
                                    // 设置打印方向，内容是否旋转180度打印
                                    tsc.addReference(0, 0); // set reference point
                                    tsc.addTear(LabelUtils.ENABLE.ON); // open tearing function; 开启撕离功能

                                    tsc.addCls(); // clear image buffer;清除打印缓冲区

                                    StringBuilder b = new StringBuilder();
                                    String s1 = printmsgObj.getString("CompanyName");
                                    int s1Length = s1.length();
                                    if(s1Length>7){
                                        s1 = s1.substring(0,7);
                                        s1Length = 7;
                                    }
                                    addIdenticalStrToStringBuilder(
                                            b,
                                            7 - s1Length, " ");
                                    b.append(s1);

                                    tsc.addText(20, 30, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                                            b.toString());

                                    tsc.addText(20, 110, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+printmsgObj.getString("OrderNo").substring(11)+"-"+ j);

                                    String cuisinetaste = "";
                                    if(!jsRow.getString("CuisineTaste").equals(" ")){
                                        cuisinetaste = "("+jsRow.getString("CuisineTaste")+")";
                                    }

                                    tsc.addText(20, 140, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("CuisineName")+cuisinetaste);

                                    tsc.addText(20, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            ""+jsRow.getString("fPrice")+"");

                                    tsc.addText(20, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                                            printmsgObj.getString("OrderTime"));

                                    tsc.addPrint(1, 1);
                                    Vector<Byte> datas = tsc.getCommand();

                                    j = j+1;


                                    byteArray = LabelUtils.ByteTo_byte(datas);
                                    usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                                }
                            }
                        }
                    }else {
                        // Same as the cuttype-1 text path, except the 02 builders repeat the
                        // header for each item and append a cut after each. The result is one slip
                        // per dish instead of one per order.
                        byteArray = init_printer();
                        usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);
                        if(typeObj.getString("modeltype").equals("1")){
                            byteArray = createZhiZuoDan0201(message, typeObj.getString("papertype")).getBytes("GBK");
                        }else{
                            byteArray = createZhiZuoDan0202(message, typeObj.getString("papertype")).getBytes("GBK");
                        }
                        usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                    }
                }
            }else if (typeObj.getString("documentType").equalsIgnoreCase("GaiCaiDan")){
                byteArray = init_printer();
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                JSONObject printmsgObj = new JSONObject(message);
                // printstr_all holds whole sub-documents. Each element is re-serialised to text
                // and fed to createGaiCaiDan, so every element prints as its own ticket ending in
                // a cut. An empty array sends only the init bytes.
                JSONArray corditemMsg = printmsgObj.getJSONArray("printstr_all");
                if (corditemMsg.length() > 0) {
                    int len = corditemMsg.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject corditems = corditemMsg.getJSONObject(i);

                        String msg = corditems.toString();

                        byteArray = createGaiCaiDan(msg, typeObj.getString("papertype")).getBytes("GBK");
                        usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 100000);
                    }
                }
            }else if (typeObj.getString("documentType").equalsIgnoreCase("QrCode")){
                byteArray = init_printer();
                usbDeviceConnection.bulkTransfer(usbEndpoint, byteArray, byteArray.length, 2000);

                JSONObject printmsgObj = new JSONObject(message);
                // QrItem entries carry images as base64 text. Each decoded image is sent as one
                // bulk transfer: centering bytes, raster bands, then two newline bytes.
                JSONArray corditemMsg = printmsgObj.getJSONArray("QrItem");

                if (corditemMsg.length() > 0) {
                    int len = corditemMsg.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsRow = corditemMsg.getJSONObject(i);
                        String msg = jsRow.getString("QrCode");

                        // Everything up to and including the first comma is dropped, which removes
                        // a data-URI style prefix. With no comma, indexOf gives -1, so
                        // substring(0) keeps the whole string.
                        String pureBase64Encoded = msg.substring(msg.indexOf(",")  + 1);
                        byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
                        // decodeByteArray returns null for bytes it cannot decode as an image.
                        // draw2PxPoint then throws on the null bitmap, ending the loop through the
                        // catch after earlier images were sent.
                        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                        byte[] data = alignCenter();

                        byte[] imageData = draw2PxPoint(decodedBitmap);
                        data = byteMerger(data, imageData);

                        data = byteMerger(data, nextLine(2));

                        usbDeviceConnection.bulkTransfer(usbEndpoint, data, data.length, 100000);
                    }
                }
            }



        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new GenericPrinterException(e.getMessage());
        }
    }

    /**
     * Releases the claimed interface before closing the connection. If usbDeviceConnection is
     * null, for example after an open that found nothing, the call throws into the catch and is
     * rethrown.
     */
    @SuppressLint("NewApi")
    @Override
    public void close() throws GenericPrinterException {
        try {
            usbDeviceConnection.releaseInterface(usbInterface);
            usbDeviceConnection.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new GenericPrinterException(e.getMessage());
        }
    }

    /**
     * Returns every attached USB device, not only printers; filtering by interface class happens
     * later in open. An empty device map is reported as an exception with the message "No
     * connected printers." rather than as an empty list.
     */
    @SuppressLint("NewApi")
    @Override
    public List<UsbDevice> findPrinters() throws GenericPrinterException {
        try {
            if (usbManager.getDeviceList().size() <= 0) {
                throw new Exception("No connected printers.");
            }
            // A fresh ArrayList is built from the map values, so callers may modify the returned
            // list.
            return new ArrayList<UsbDevice>(usbManager.getDeviceList().values());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new GenericPrinterException(e.getMessage());
        }
    }

    /**
     * Matches product names case-insensitively and returns the first hit in the map's iteration
     * order, or null when none matches. Devices reporting a null product name never match, since
     * equalsIgnoreCase(null) is false. A null name argument throws into the catch.
     */
    @SuppressLint("NewApi")
    @Override
    public UsbDevice findPrinterByName(String name) throws GenericPrinterException {
        UsbDevice printerDevice = null;
        try {
            for (UsbDevice printer : usbManager.getDeviceList().values()) {
                // Find printer for name
                if (name.equalsIgnoreCase(printer.getProductName())) {
                    printerDevice = printer;
                    break;
                }
            }
            return printerDevice;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new GenericPrinterException(e.getMessage());
        }
    }

    /**
     * Builds a full bill ticket. It starts with OrderType and CompanyName big and centered, then
     * the order fields, item rows in middle size via printThreeData, the right-aligned TotalMount,
     * account and order time, the current device time, three blank lines and the cut command.
     * Papertype "58" gives 32-char dividers and narrow columns; any other value gives the 48-char
     * layout. Every key read must exist, else getString throws JSONException.
     */
    public static String createKeDan(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");
        builder.append(printmsgObj.getString("CompanyName")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("OrderNo")+"\n");
        builder.append(""+printmsgObj.getString("fClearStatus") + "\n");
        builder.append(""+printmsgObj.getString("TableName")+"\n");
        builder.append(""+printmsgObj.getString("Peoples")+"\n");
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append("");
        // This row holds only spaces between empty strings: 16 + 4 on 58 paper, or 30 + 6
        // otherwise. It prints as a blank line of that width before the item rows.
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?16:30, " ");
        builder.append("");
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?4:6, " ");
        builder.append("");
        builder.append("\n");
        builder.append(getFontSizeCmd(FONT_MIDDLE));
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");
            String mount =jsRow.getString("Mount");
            builder.append(printThreeData(cuisinename,quantity,mount,papertype));
            builder.append("\n");
        }
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(getFontSizeCmd(FONT_MIDDLE));
        String totalmount = printmsgObj.getString("TotalMount");
        // Right alignment is selected here and not switched back. The Account and time lines that
        // follow are therefore sent with right alignment still the last alignment command.
        builder.append(getAlignCmd(ALIGN_RIGHT));
        builder.append(""+totalmount);
        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append("\n");
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("Account")+"\n");
        builder.append(""+printmsgObj.getString("OrderTime")+"\n");
        // SimpleDateFormat uses the device's default time zone. This stamp records when the ticket
        // was built, separately from the OrderTime supplied in the JSON.
        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }
    /**
     * Prints one slip for the whole order. It shows the OrderType title, then status, table and
     * guests in big type and OrderNo in middle size. Each item gets a big two-column name and
     * quantity line, followed by a middle-size line of mode, ingredients, taste, diet and note.
     * Example row on 58 paper: "Rice" with quantity "2" gives "Rice", 2 spaces, 5 spaces, then
     * "2".
     */
    public static String createZhiZuoDan0101(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");

        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(""+printmsgObj.getString("fClearStatus") + "\n");
        builder.append(""+printmsgObj.getString("TableName")+"\n");
        builder.append(""+printmsgObj.getString("Peoples")+"\n");
        builder.append(getFontSizeCmd(FONT_MIDDLE));
        builder.append(""+printmsgObj.getString("OrderNo")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append("");
        // The spacer row here is a single run of 24 spaces on 58 paper, or 40 otherwise.
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?24:40, " ");
        builder.append("");
        builder.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            builder.append(getFontSizeCmd(FONT_BIG));
            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");
            builder.append(printTwoData(cuisinename,quantity,papertype));
            builder.append("\n");
            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinemode =jsRow.getString("CuisineMode");
            builder.append(cuisinemode);
            // The five detail fields are always written, even when empty, so blank fields still
            // leave their two-space separators in the line.
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisineingre =jsRow.getString("CuisineIngre");
            builder.append(cuisineingre);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinetaste =jsRow.getString("CuisineTaste");
            builder.append(cuisinetaste);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinediet =jsRow.getString("CuisineDiet");
            builder.append(cuisinediet);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinenote =jsRow.getString("CuisineNote");
            builder.append(cuisinenote);
            builder.append("\n");
        }
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("Account")+"\n");
        builder.append(""+printmsgObj.getString("OrderTime")+"\n");
        builder.append(""+printmsgObj.getString("ModifyAccount") + "\n");
        builder.append(""+printmsgObj.getString("ModifyTime") + "\n");

        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }

    /**
     * Same frame and footer as createZhiZuoDan0101. The difference is that rows use printThreeData
     * with fPrice as the third column in middle size, and the detail line is printed in normal
     * size.
     */
    public static String createZhiZuoDan0102(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");

        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(""+printmsgObj.getString("fClearStatus") + "\n");
        builder.append(""+printmsgObj.getString("TableName")+"\n");
        builder.append(""+printmsgObj.getString("Peoples")+"\n");
        builder.append(getFontSizeCmd(FONT_MIDDLE));
        builder.append(""+printmsgObj.getString("OrderNo")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append("");
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?16:30, " ");
        builder.append("");
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?4:6, " ");
        builder.append("");
        builder.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");
            String dissmount =jsRow.getString("fPrice");
            builder.append(printThreeData(cuisinename,quantity,dissmount,papertype));
            builder.append("\n");
            builder.append(getFontSizeCmd(FONT_NORMAL));
            String cuisinemode =jsRow.getString("CuisineMode");
            builder.append(cuisinemode);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisineingre =jsRow.getString("CuisineIngre");
            builder.append(cuisineingre);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinetaste =jsRow.getString("CuisineTaste");
            builder.append(cuisinetaste);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinediet =jsRow.getString("CuisineDiet");
            builder.append(cuisinediet);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinenote =jsRow.getString("CuisineNote");
            builder.append(cuisinenote);
            builder.append("\n");
        }
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("Account")+"\n");
        builder.append(""+printmsgObj.getString("OrderTime")+"\n");
        builder.append(""+printmsgObj.getString("ModifyAccount") + "\n");
        builder.append(""+printmsgObj.getString("ModifyTime") + "\n");

        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }

    /**
     * Repeats the table header for every item and appends the cut command after each, producing
     * one slip per item. Unlike 0101 there is no OrderType title and no account or time footer. An
     * empty Item array yields an empty string, so print then sends only the init bytes.
     */
    public static String createZhiZuoDan0201(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();

        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            builder.append(getFontSizeCmd(FONT_BIG));
            builder.append(""+printmsgObj.getString("fClearStatus") + "\n");
            builder.append(""+printmsgObj.getString("TableName")+"\n");
            builder.append(""+printmsgObj.getString("Peoples")+"\n");
            builder.append(getFontSizeCmd(FONT_MIDDLE));
            builder.append(""+printmsgObj.getString("OrderNo")+"\n");
            builder.append(getFontSizeCmd(FONT_NORMAL));
            addIdenticalStrToStringBuilder(
                    builder,
                    papertype.equals("58")?32:48,
                    "-");
            builder.append("\n");
            builder.append("");
            addIdenticalStrToStringBuilder(builder, papertype.equals("58")?24:40, " ");
            builder.append("");
            builder.append("\n");
            JSONObject jsRow = itemMsg.getJSONObject(i);

            builder.append(getFontSizeCmd(FONT_BIG));
            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");
            builder.append(printTwoData(cuisinename,quantity,papertype));
            builder.append("\n");
            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinemode =jsRow.getString("CuisineMode");
            builder.append(cuisinemode);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisineingre =jsRow.getString("CuisineIngre");
            builder.append(cuisineingre);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinetaste =jsRow.getString("CuisineTaste");
            builder.append(cuisinetaste);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinediet =jsRow.getString("CuisineDiet");
            builder.append(cuisinediet);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinenote =jsRow.getString("CuisineNote");
            builder.append(cuisinenote);
            builder.append("\n");
            builder.append("\n");
            builder.append("\n");
            builder.append(getCutPaperCmd());
        }
        return builder.toString();
    }

    /**
     * Per-item slips like createZhiZuoDan0201, but with the three-column row that includes fPrice
     * and the matching 16 + 4 or 30 + 6 spacer.
     */
    public static String createZhiZuoDan0202(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();

        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            builder.append(getFontSizeCmd(FONT_BIG));
            builder.append(""+printmsgObj.getString("fClearStatus") + "\n");
            builder.append(""+printmsgObj.getString("TableName")+"\n");
            builder.append(""+printmsgObj.getString("Peoples")+"\n");
            builder.append(getFontSizeCmd(FONT_MIDDLE));
            builder.append(""+printmsgObj.getString("OrderNo")+"\n");
            builder.append(getFontSizeCmd(FONT_NORMAL));
            addIdenticalStrToStringBuilder(
                    builder,
                    papertype.equals("58")?32:48,
                    "-");
            builder.append("\n");
            builder.append("");
            addIdenticalStrToStringBuilder(builder, papertype.equals("58")?16:30, " ");
            builder.append("");
            addIdenticalStrToStringBuilder(builder, papertype.equals("58")?4:6, " ");
            builder.append("");
            builder.append("\n");
            JSONObject jsRow = itemMsg.getJSONObject(i);

            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");
            String dissmount =jsRow.getString("fPrice");
            builder.append(printThreeData(cuisinename,quantity,dissmount,papertype));
            builder.append("\n");
            builder.append(getFontSizeCmd(FONT_NORMAL));
            String cuisinemode =jsRow.getString("CuisineMode");
            builder.append(cuisinemode);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisineingre =jsRow.getString("CuisineIngre");
            builder.append(cuisineingre);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinetaste =jsRow.getString("CuisineTaste");
            builder.append(cuisinetaste);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinediet =jsRow.getString("CuisineDiet");
            builder.append(cuisinediet);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinenote =jsRow.getString("CuisineNote");
            builder.append(cuisinenote);
            builder.append("\n");
            builder.append("\n");
            builder.append("\n");
            builder.append(getCutPaperCmd());
        }
        return builder.toString();
    }

    /**
     * Lays out one change ticket: OrderType title, table and guests big, OrderNo in middle size.
     * Each item gets its OrderNote, its big name and quantity, and a detail line. The footer has
     * ModifyAccount, ModifyTime and the current time, then the cut.
     */
    public static String createGaiCaiDan(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");

        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(""+printmsgObj.getString("TableName") + "\n");
        builder.append(""+printmsgObj.getString("Peoples")+"\n");
        builder.append(getFontSizeCmd(FONT_MIDDLE));
        builder.append(""+printmsgObj.getString("OrderNo")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append("");
        addIdenticalStrToStringBuilder(builder, papertype.equals("58")?24:40, " ");
        builder.append("");
        builder.append("\n");
        JSONArray itemMsg = printmsgObj.getJSONArray("Item");
        int len = itemMsg.length();
        for (int i = 0; i < len; i++ ) {
            JSONObject jsRow = itemMsg.getJSONObject(i);

            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String ordernote =jsRow.getString("OrderNote");
            // No newline follows OrderNote, so the note and the dish name share one printed line,
            // with the font size switching between them.
            builder.append(ordernote);
            builder.append(getFontSizeCmd(FONT_BIG));
            String cuisinename =jsRow.getString("CuisineName");
            String quantity =jsRow.getString("Quantity");


            // An inline form of printTwoData with narrower quantity columns: 4 on 58 paper and 6
            // otherwise. Example on 58 paper: "Tofu" with quantity "12" gives (5-4)*2 = 2 spaces,
            // then 4-2 = 2 spaces, before "12".
            if(cuisinename.length()>(papertype.equals("58")?5:8)){
                cuisinename = cuisinename.substring(0,papertype.equals("58")?5:8);
            }

            int leftTextLength = cuisinename.length();
            int rightTextLength = quantity.length();

            builder.append(cuisinename);
            if(papertype.equals("58")){
                addIdenticalStrToStringBuilder(builder, (5-leftTextLength)*2, " ");
                addIdenticalStrToStringBuilder(builder, 4-rightTextLength, " ");
            }else{
                addIdenticalStrToStringBuilder(builder, (8-leftTextLength)*2, " ");
                addIdenticalStrToStringBuilder(builder, 6-rightTextLength, " ");
            }
            builder.append(quantity);
            builder.append("\n");
            builder.append(getFontSizeCmd(FONT_MIDDLE));
            String cuisinemode =jsRow.getString("CuisineMode");
            builder.append(cuisinemode);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisineingre =jsRow.getString("CuisineIngre");
            builder.append(cuisineingre);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinetaste =jsRow.getString("CuisineTaste");
            builder.append(cuisinetaste);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinediet =jsRow.getString("CuisineDiet");
            builder.append(cuisinediet);
            addIdenticalStrToStringBuilder(builder, 2, " ");
            String cuisinenote =jsRow.getString("CuisineNote");
            builder.append(cuisinenote);
            builder.append("\n");
        }
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("ModifyAccount") + "\n");
        builder.append(""+printmsgObj.getString("ModifyTime") + "\n");

        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }
    /**
     * Settlement ticket for several merged orders. For each MergeOrder entry it prints the order
     * header, the Item rows with DissMount, any CordItem rows, and Account and OrderTime, closing
     * each section with a divider. After the loop it prints TotalMount and DissTotalMount big and
     * right-aligned with PayMethod between them, then BillAccount, BillTime, the current time and
     * the cut. An empty MergeOrder array still prints the totals.
     */
    public static String createJieZhangDan(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");
        builder.append(printmsgObj.getString("CompanyName")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");

        JSONArray orderMsg = printmsgObj.getJSONArray("MergeOrder");
        int alllen = orderMsg.length();
        for (int c = 0; c < alllen; c++ ) {
            JSONObject orders = orderMsg.getJSONObject(c);
            builder.append(""+orders.getString("fClearStatus")+"\n");
            builder.append(""+orders.getString("TableName")+"\n");
            builder.append(""+orders.getString("Peoples")+"\n");
            builder.append(""+orders.getString("OrderNo")+"\n");
            addIdenticalStrToStringBuilder(
                    builder,
                    papertype.equals("58")?32:48,
                    "-");
            builder.append("\n");
            builder.append("");
            addIdenticalStrToStringBuilder(builder, papertype.equals("58")?16:30, " ");
            builder.append("");
            addIdenticalStrToStringBuilder(builder, papertype.equals("58")?4:6, " ");
            builder.append("");
            builder.append("\n");
            JSONArray itemMsg = orders.getJSONArray("Item");
            int itemlen = itemMsg.length();
            for (int i = 0; i < itemlen; i++ ) {
                JSONObject jsRow = itemMsg.getJSONObject(i);

                String cuisinename =jsRow.getString("CuisineName");
                String quantity =jsRow.getString("Quantity");
                String dissmount =jsRow.getString("DissMount");
                builder.append(printThreeData(cuisinename,quantity,dissmount,papertype));
                builder.append("\n");
            }
            addIdenticalStrToStringBuilder(
                    builder,
                    papertype.equals("58")?32:48,
                    "-");
            builder.append("\n");

            // Every order must carry a CordItem array, even an empty one, or getJSONArray throws.
            // The extra divider is added only when the array has rows.
            JSONArray corditemMsg = orders.getJSONArray("CordItem");

            if (corditemMsg.length() > 0) {
                int cordlen = corditemMsg.length();
                for (int k = 0; k < cordlen; k++) {
                    JSONObject jsRow = corditemMsg.getJSONObject(k);

                    String cordname =jsRow.getString("CordName");
                    String quantity =jsRow.getString("Quantity");
                    String dissmount =jsRow.getString("DissMount");
                    builder.append(printThreeData(cordname,quantity,dissmount,papertype));
                    builder.append("\n");
                }
                addIdenticalStrToStringBuilder(
                        builder,
                        papertype.equals("58") ? 32 : 48,
                        "-");
                builder.append("\n");
            }

            builder.append(""+orders.getString("Account")+"\n");
            builder.append(""+orders.getString("OrderTime")+"\n");
            addIdenticalStrToStringBuilder(
                    builder,
                    papertype.equals("58")?32:48,
                    "-");
            builder.append("\n");
        }

        builder.append(getFontSizeCmd(FONT_BIG));
        String totalmount = printmsgObj.getString("TotalMount");
        builder.append(getAlignCmd(ALIGN_RIGHT));
        builder.append(""+totalmount+"");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append("\n");
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        // Alignment is set back to left after each right-aligned total, so PayMethod and the
        // footer start at the left margin.
        builder.append(getAlignCmd(ALIGN_LEFT));
        String paymethod = printmsgObj.getString("PayMethod");
        builder.append(paymethod);

        builder.append("\n");

        builder.append(getFontSizeCmd(FONT_BIG));
        String disstotalmount = printmsgObj.getString("DissTotalMount");
        builder.append(getAlignCmd(ALIGN_RIGHT));
        builder.append(""+disstotalmount+"");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append("\n");
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(getAlignCmd(ALIGN_LEFT));
        builder.append(""+printmsgObj.getString("BillAccount")+"\n");
        builder.append(""+printmsgObj.getString("BillTime")+"\n");
        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }
    /**
     * Table-move ticket with no item rows. It prints TableName, ShiftTable and Peoples in big
     * type, then OrderNo, ModifyAccount, ModifyTime and the current time, then the cut.
     */
    public static String createZhuanZuoDan(String printmsg,String papertype) throws JSONException {
        JSONObject printmsgObj = new JSONObject(printmsg);
        StringBuilder builder = new StringBuilder();
        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(getAlignCmd(ALIGN_CENTER));
        builder.append(printmsgObj.getString("OrderType")+"\n");

        builder.append(getFontSizeCmd(FONT_NORMAL));
        builder.append(getAlignCmd(ALIGN_LEFT));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");

        builder.append(getFontSizeCmd(FONT_BIG));
        builder.append(""+printmsgObj.getString("TableName")+"\n");
        builder.append(""+printmsgObj.getString("ShiftTable")+"\n");
        builder.append(""+printmsgObj.getString("Peoples")+"\n");

        builder.append(getFontSizeCmd(FONT_MIDDLE));
        builder.append(""+printmsgObj.getString("OrderNo")+"\n");
        builder.append(getFontSizeCmd(FONT_NORMAL));
        addIdenticalStrToStringBuilder(
                builder,
                papertype.equals("58")?32:48,
                "-");
        builder.append("\n");
        builder.append(""+printmsgObj.getString("ModifyAccount")+"\n");
        builder.append(""+printmsgObj.getString("ModifyTime")+"\n");

        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        builder.append(""+ft.format(dNow)+"\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("\n");
        builder.append(getCutPaperCmd());
        return builder.toString();
    }

    /**
     * Appends identicalStr printCount times. A zero or negative count appends nothing, which is
     * how the column helpers absorb texts longer than their column.
     */
    private static void addIdenticalStrToStringBuilder(StringBuilder builder,
                                                       int printCount, String identicalStr) {
        for (int i = 0; i < printCount; i++) {
            builder.append(identicalStr);
        }
    }

    /*图片按比例缩放*/
    public static Bitmap compressBitmap(Bitmap bitmapOrg) {
        // Stretches any bitmap to 44 by 44 regardless of aspect ratio, with filtering on. An 88 by
        // 44 source gets scaleWidth 0.5 and scaleHeight 1.0.
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = 44;
        int newHeight = 44;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }

    /**
     * Returns 1 for a dark pixel and 0 for a light one. Coordinates past the right or bottom edge
     * return 0, which pads the last band of draw2PxPoint with blank dots. Alpha is ignored, so a
     * fully transparent pixel stored as black counts as dark.
     */
    public static byte px2Byte(int x,int y,Bitmap bit){
        int pixel;
        int colorBit = 0;
        if(x<bit.getWidth()&&y<bit.getHeight()){
            pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            // Threshold examples: red 200,0,0 gives gray 59, below 128, so it prints dark. Pure
            // green 0,255,0 gives 149, so it stays blank.
            if(gray<128){
                colorBit = 1;
            }
        }
        return (byte) colorBit;
    }

    private static int RGB2Gray(int r, int g, int b) {
        // A weighted sum whose weights total 1. The int cast truncates toward zero.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
    }

    /**
     * Converts a bitmap into raster bands 24 pixel rows tall. Each band has a 5-byte header, with
     * the width split into a low byte width % 256 and a high byte width / 256, then 3 bytes per
     * column, then one newline byte. A 3-byte prefix comes before the bands and 2 bytes after
     * them.
     */
    public static byte[] draw2PxPoint(Bitmap bmp) throws IOException{
        // Each band needs width*3 + 6 bytes: 5 for the header, 3 per column and 1 newline. The
        // band count (height + 23) / 24 rounds up, and the extra 1000 covers the prefix and
        // suffix. Example for 100 by 50: (300 + 6) * 3 + 1000 = 1918 bytes. The whole array is
        // returned, so bytes after the suffix remain zero and are sent as well.
        byte[] data = new byte[(bmp.getWidth() * 3 + 6) * ((bmp.getHeight() + 23) / 24) + 1000];

        int pos = 0;
        data[pos++] = 0x1B;
        data[pos++] = 0x33;
        data[pos++] = 0x00;

        // j < height/24f runs ceil(height/24) times, matching the buffer size. For height 50,
        // 50/24f is about 2.08, so j takes 0, 1 and 2.
        for(int j = 0; j < bmp.getHeight()/24f; j++){
            data[pos++] = 0x1B;
            data[pos++] = 0x2A;
            data[pos++] = 33;
            // Example: a width of 300 gives a low byte of 44 and a high byte of 1.
            data[pos++] = (byte) (bmp.getWidth() % 256) ;
            data[pos++] = (byte) (bmp.getWidth() / 256);


            for(int i = 0; i < bmp.getWidth(); i++){
                // m picks one of three 8-row slices of the band, so each column contributes 3
                // bytes covering rows j*24 to j*24+23 from top to bottom.
                for(int m = 0; m < 3; m++){
                    for(int n = 0; n < 8; n++){
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // Each step doubles the byte and adds the bit, which is a left shift by
                        // one, so after eight steps the first row sits in the top bit. Pixels dark
                        // then seven light give 0x80, stored as the negative byte -128.
                        data[pos] += data[pos] + b;
                    }
                    pos++;
                }
            }

            // A newline byte ends each band, so the next band starts on the next row.
            data[pos++] = 10;
        }

        data[pos++] = 0x1B;
        data[pos++] = 0x32;
        return data;
    }



    /**
     * Builds, without sending, a centered stream of all QrItem images, each followed by two
     * newlines, with two more newlines at the end. Prefix stripping and decoding match the QrCode
     * branch of print. With an empty QrItem array the result is just the centering bytes plus two
     * newlines.
     */
    public static byte[] printImage(String printmsg) throws JSONException, UnsupportedCharsetException, IOException {
        byte[] data = alignCenter();
        JSONObject printmsgObj = new JSONObject(printmsg);
        JSONArray corditemMsg = printmsgObj.getJSONArray("QrItem");
        if (corditemMsg.length() > 0) {
            int len = corditemMsg.length();
            for (int i = 0; i < len; i++) {
                JSONObject corditems = corditemMsg.getJSONObject(i);

                String msg = corditems.getString("QrCode");

                String pureBase64Encoded = msg.substring(msg.indexOf(",")  + 1);
                byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);


                byte[] imageData = draw2PxPoint(decodedBitmap);
                data = byteMerger(data, imageData);

                data = byteMerger(data, nextLine(2));
            }
        }
        data = byteMerger(data, nextLine(2));
        return data;
    }

    /**
     * For each QrItem text, appends four fixed command groups around the text itself, then a
     * shortened copy of the text, two newlines and the partial-cut bytes. The init and centering
     * bytes are added once at the start. The result is returned as a String decoded with the
     * platform default charset, not as bytes.
     */
    public static String getQrCodeCmd(String printmsg) throws JSONException,UnsupportedCharsetException {
        byte[] data;
        JSONObject printmsgObj = new JSONObject(printmsg);
        JSONArray corditemMsg = printmsgObj.getJSONArray("QrItem");
        data = init_printer();
        data = byteMerger(data, alignCenter());
        if (corditemMsg.length() > 0) {
            int len = corditemMsg.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsRow = corditemMsg.getJSONObject(i);
                String qrCode = jsRow.getString("QrCode");

                // store_len is the text length plus 3, split into a low and a high byte: 20 chars
                // give 23 and 0, and 300 chars give 47 and 1. It counts chars while the payload is
                // qrCode.getBytes(), so the two agree only when each char encodes to a single
                // byte.
                int store_len = qrCode.length() + 3;
                byte store_pL = (byte) (store_len % 256);
                byte store_pH = (byte) (store_len / 256);
                byte[] storeQR = {0x1D, 0x28, 0x6B, store_pL, store_pH, 0x31, 0x50, 0x30};
                data = byteMerger(data, new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
                data = byteMerger(data, new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06});
                data = byteMerger(data, new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31});
                data = byteMerger(data, storeQR);
                data = byteMerger(data, qrCode.getBytes());
                data = byteMerger(data, new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});



                // indexOf("") is always 0, so this keeps the text from its fourth char onward. A
                // text shorter than 3 chars throws StringIndexOutOfBoundsException.
                String zuohao = new String(""+qrCode.substring(qrCode.indexOf("") + 3, qrCode.length()));
                byte[] strBytes = zuohao.getBytes();
                data = byteMerger(data, strBytes);

                data = byteMerger(data, nextLine(2));
                data = byteMerger(data, feedPaperCutPartial());
            }
        }

        data = byteMerger(data, nextLine(2));
        // new String(data) decodes with the default charset. Payload bytes that are invalid in
        // that charset may not come back unchanged if the String is encoded again.
        String p = new String(data);
        return p;
    }

    // 初始化打印机
    public static byte[] init_printer() {
        // These two fixed bytes are sent ahead of every text document in print, in their own
        // transfer with a short timeout.
        byte[] result = new byte[] { 0x1B, 0x40 };
        return result;
    }

    /**
     * Barcodes under 18 chars become "{B" followed by the text. Longer ones are split so that runs
     * of 10 or more digits are packed two digits per char after a "{C" marker, while everything
     * else stays as plain chars after "{B". Three fixed command groups and a length byte precede
     * the data, and a newline byte ends it.
     */
    public static String getBarcodeCmd(String barcode) {
        byte[] data;
        String btEncode = "{B";
        if (barcode.length() < 18) {
            btEncode += barcode;
        } else {
            int startPos = 0;
            boolean isFirst;
            // Digits are skipped until a non-digit or the last char closes the run, which then
            // spans startPos up to but not including i. Example "AB1234567890123456": A and B are
            // copied one at a time. At the final '6', the 15-digit run from index 2 packs into the
            // chars 12, 34, 56, 78, 90, 12 and 34. The odd leftover '5' joins the final '6' in the
            // plain part, giving "{BAB{C", the seven chars, then "{B56".
            for (int i = 0; i < barcode.length(); i++) {
                char curChar = barcode.charAt(i);

                /* 扫描条形码编码 */
                if ((curChar >= '0') && (curChar <= '9')
                        && (i != barcode.length() - 1)) {
                    continue;
                } else {
                    // 将前面连续的数字进行混合编码
                    if (((i - startPos) >= 10)) {
                        if (startPos == 0) {
                            btEncode = "{C";
                        }

                        btEncode += "{C";

                        isFirst = true;
                        int numCode = 0;

                        // 每两位数字合并为一个字符
                        for (int j = startPos; j < i; j++) {
                            if (isFirst) {
                                // Subtracting 48 turns '0'..'9' into 0..9. The first digit times
                                // ten plus the second gives a value from 0 to 99, appended as one
                                // char.
                                numCode = (barcode.charAt(j) - 48) * 10;
                                isFirst = false;
                            } else {
                                numCode += barcode.charAt(j) - 48;
                                btEncode += (char) numCode;
                                isFirst = true;
                            }
                        }

                        btEncode += "{B";

                        // 是否为单数
                        if (!isFirst) {
                            startPos = i - 1;
                        } else {
                            startPos = i;
                        }
                    }
                    for (int k = startPos; k <= i; k++) {
                        btEncode += barcode.charAt(k);
                    }
                    startPos = i + 1;
                }
            }
        }

        byte[] hriPosition = { 0x1D, 0x48, 0x02 };

        // The cast holds the length only up to 255. Packed values 0..99 and ASCII chars each
        // become one byte under getBytes, so for ASCII barcodes the count matches the bytes sent.
        byte[] barcodeType = { 0x1D, 0x6B, 0x49, (byte) btEncode.length() };

        data = byteMerger(hriPosition, new byte[] { 0x1D, 0x66, 0x00 });
        data = byteMerger(data, new byte[] { 0x1D, 0x68, 0x64 });
        data = byteMerger(data, barcodeType);
        // 然后是条码上显示的文字
        data = byteMerger(data, btEncode.getBytes());
        data = byteMerger(data, new byte[] { 0x0A });

        String p = new String(data);
        return p;
    }

    /**
     * 切纸指令
     */
    public static String getCutPaperCmd() {
        // Four fixed bytes returned as a String so the text builders can append them. Each byte is
        // below 0x80, so the GBK encoding in print passes them through unchanged.
        byte[] feedAndCut = { 0x1D, 'V', 'B', 0x15 };

        return new String(feedAndCut);
    }

    /**
     * 设置对齐方式
     */
    public static String getAlignCmd(int alignMode) {
        // Only the third byte varies: 0x00, 0x01 or 0x02 for left, center or right. An unknown
        // mode keeps 0x00.
        byte[] data = { 0x1B, 'a', 0x00 };

        if (alignMode == ALIGN_LEFT) {// 设置左对齐
            data[2] = 0x00;
        } else if (alignMode == ALIGN_CENTER) {// 设置居中对齐
            data[2] = 0x01;
        } else if (alignMode == ALIGN_RIGHT) {// 设置右对齐
            data[2] = 0x02;
        }

        return new String(data);
    }

    // 居左
    public static byte[] alignLeft() {
        // The byte[] form of getAlignCmd(ALIGN_LEFT), for callers that merge byte arrays with
        // byteMerger.
        byte[] result = new byte[] { 0x1B, 0x61, 0x00 };
        return result;
    }

    // 居中
    public static byte[] alignCenter() {
        // Byte for byte the same as getAlignCmd(ALIGN_CENTER), since 0x61 is 'a'. It is used
        // before images and QR data.
        byte[] result = new byte[] { 0x1B, 0x61, 0x01 };
        return result;
    }

    /**
     * 设置字体大小
     */
    public static String getFontSizeCmd(int fontSize) {
        // Only the third byte varies: FONT_MIDDLE writes 0x01 and FONT_BIG writes 0x11. Any other
        // value keeps 0x00, the same as FONT_NORMAL.
        byte[] data = { 0x1D, '!', 0x00 };

        if (fontSize == FONT_NORMAL) {// 设置正常字体大小
            data[2] = 0x00;
        } else if (fontSize == FONT_MIDDLE) {// 设置中等字体大小
            data[2] = 0x01;
        } else if (fontSize == FONT_BIG) {// 设置大字体大小
            data[2] = 0x11;
        }

        return new String(data);
    }

    /**
     * 设置是否粗体
     */
    public static String getFontBoldCmd(int fontBold) {
        // FONT_BOLD (0) writes 0x01 and FONT_BOLD_CANCEL (1) writes 0x00, so the constant values
        // are the reverse of the bytes sent. Any other value keeps 0x00.
        byte[] data = { 0x1B, 'E', 0x00 };

        if (fontBold == FONT_BOLD) {// 设置加粗
            data[2] = 0x01;
        } else if (fontBold == FONT_BOLD_CANCEL) {// 取消加粗
            data[2] = 0x00;
        }

        return new String(data);
    }

    /**
     * 打开钱箱
     */
    public static String getOpenDrawerCmd() {
        // Built from chars rather than bytes, so 0xf0 becomes the char U+00F0. It reaches the
        // printer as one byte only because print encodes this string with ISO-8859-1.
        char[] data = { 0x1B, 'p', 0x00, '<', 0xf0 };

        return new String(data);
    }

    public static byte[] stringToBytes(String str) {
        byte[] data = null;
        try {
            // For ordinary text the UTF-8 round trip returns the same string, so the result equals
            // str.getBytes("GBK"). Any exception, including one from a null str, is printed and
            // null is returned, so callers must check for null.
            byte[] strBytes = str.getBytes("utf-8");
            data = new String(strBytes, "utf-8").getBytes("GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /*
     * 数组合并
     */
    public static byte[] byteMerger(byte[] bytesA, byte[] bytesB) {
        // Always allocates a new array holding bytesA followed by bytesB, leaving both inputs
        // unmodified; both must be non-null. Growing a buffer in a loop with this copies all
        // accumulated data on every call.
        byte[] bytes = new byte[bytesA.length + bytesB.length];
        System.arraycopy(bytesA, 0, bytes, 0, bytesA.length);
        System.arraycopy(bytesB, 0, bytes, bytesA.length, bytesB.length);
        return bytes;
    }

    /**
     * 切纸
     */
    public static byte[] feedPaperCutPartial() {
        // Shares its first three bytes with getCutPaperCmd but ends in 0x00 and is returned as
        // bytes. getQrCodeCmd appends it after each QR entry.
        byte[] data = new byte[] { 0x1D, 0x56, 0x42, 0x00 };
        return data;
    }

    /**
     * 换行
     */
    public static byte[] nextLine(int lineNum) {
        // Returns lineNum newline bytes. Zero gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++) {
            result[i] = 0x0A;
        }
        return result;
    }

    /**
     * Formats a name and quantity row. The left text is cut to 5 chars on 58 paper or 8 otherwise
     * and followed by twice its unused width in spaces; the right text is then right-aligned in 6
     * or 8 columns. Example on 58 paper: "Fried rice" is cut to "Fried" with no spaces, and "3"
     * gets 5 spaces. A right text longer than its column gets no padding, so the line just grows.
     */
    public static String printTwoData(String leftText, String rightText,String papertype) {
        StringBuilder sb = new StringBuilder();
        if(leftText.length()>(papertype.equals("58")?5:8)){
            leftText = leftText.substring(0,papertype.equals("58")?5:8);
        }
        int leftTextLength = leftText.length();
        int rightTextLength = rightText.length();
        sb.append(leftText);
        // 计算两个字符串之间的空格

        if(papertype.equals("58")){
            addIdenticalStrToStringBuilder(sb, (5-leftTextLength)*2, " ");
            addIdenticalStrToStringBuilder(sb, 6 - rightTextLength, " ");
        }else{
            addIdenticalStrToStringBuilder(sb, (8-leftTextLength)*2, " ");
            addIdenticalStrToStringBuilder(sb, 8 - rightTextLength, " ");
        }

        sb.append(rightText);
        return sb.toString();
    }

    /**
     * Formats three columns. The left text is cut to 10 or 16 chars and followed by twice its
     * unused width in spaces. The middle is right-aligned in 4 or 6 columns and the right in 8 or
     * 10. Example on 58 paper: "ABC", "2", "12.50" gives "ABC", 14 spaces, 3 spaces, "2", 3
     * spaces, "12.50", 29 chars in all.
     */
    public static String printThreeData(String leftText, String middleText, String rightText,String papertype) {
        StringBuilder sb = new StringBuilder();
        if(leftText.length()>(papertype.equals("58")?10:16)){
            leftText = leftText.substring(0,papertype.equals("58")?10:16);
        }

        int leftTextLength = leftText.length();
        int middleTextLength = middleText.length();
        int rightTextLength = rightText.length();
        sb.append(leftText);
        // 计算两个字符串之间的空格
        if(papertype.equals("58")){
            addIdenticalStrToStringBuilder(sb, (10-leftTextLength)*2, " ");
            addIdenticalStrToStringBuilder(sb, 4 - middleTextLength, " ");
        }else{
            addIdenticalStrToStringBuilder(sb, (16-leftTextLength)*2, " ");
            addIdenticalStrToStringBuilder(sb, 6 - middleTextLength, " ");
        }

        sb.append(middleText);
        if(papertype.equals("58")){
            addIdenticalStrToStringBuilder(sb, 8 - rightTextLength, " ");
        }else{
            addIdenticalStrToStringBuilder(sb, 10 - rightTextLength, " ");
        }
        sb.append(rightText);
        return sb.toString();
    }
}
