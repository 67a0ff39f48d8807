package com.github.telsavex.usb.printer.impl;

import static cordova.plugin.bluetooth.printer.Orders.IMAGES;
import static cordova.plugin.bluetooth.printer.Orders.ORDER;
import static cordova.plugin.bluetooth.printer.Orders.label40;
import static cordova.plugin.bluetooth.printer.Orders.type;
import static cordova.plugin.bluetooth.printer.Received.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.github.telsavex.usb.printer.exceptions.GenericPrinterException;

import cordova.plugin.bluetooth.printer.Orders;
import cordova.plugin.bluetooth.printer.Received;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private final Printer printer = new Printer(UsbDevices.usbManager());

    /** Opens the attached printer, prints one job and closes, returning what the printer got. */
    private String print(String message, String documentType) throws Exception {
        UsbDevice device = UsbDevices.attach("POS-80", true);
        printer.open(device);
        Received received = UsbDevices.received(printer);
        printer.print(message, documentType);
        String text = new String(received.bytes(), "GBK");
        printer.close();
        return text;
    }

    @Test
    public void findPrintersWithNoDeviceFails() {
        try {
            printer.findPrinters();
            fail();
        } catch (GenericPrinterException e) {
            assertEquals("No connected printers.", e.getMessage());
        }
    }

    @Test
    public void findsOpensPrintsAKeDanAndCloses() throws Exception {
        UsbDevices.attach("Scanner", false);
        UsbDevice device = UsbDevices.attach("POS-80", true);
        assertEquals(2, printer.findPrinters().size());
        assertEquals(device, printer.findPrinterByName("pos-80"));
        assertNull(printer.findPrinterByName("Label"));

        printer.open(device);
        Received received = UsbDevices.received(printer);
        printer.print(ORDER, type("KeDan", "58", "1", "1"));
        String text = new String(received.bytes(), "GBK");
        printer.close();
        assertTrue(text.startsWith("\u001b@\u001d!\u0011\u001ba\u0001堂食\n小面馆\n\u001d!\u0000\u001ba\u0000---"));
        assertTrue(text.contains("NO2026121600001\nA12\nT3\n2\n"));
        assertTrue(text.contains("\u001d!\u0001牛肉面"));
        assertTrue(text.contains("\u001ba\u000241"));
        assertTrue(text.endsWith("\n\n\n\u001dVB\u0015"));
    }

    @Test
    public void printsJieZhangDan() throws Exception {
        String text = print(Orders.bill(), type("JieZhangDan", "80", "1", "1"));
        assertTrue(text.contains("A12\nT3\n2\nNO2026121600001\n"));
        assertTrue(text.contains("茶位"));
        assertTrue(text.contains("微信\n"));
        assertTrue(text.contains("赵\n2026-12-16 13:00\n"));
        assertEquals(1, count(text, "\u001dVB"));
    }

    @Test
    public void printsZhuanZuoDan() throws Exception {
        String text = print(ORDER, type("ZhuanZuoDan", "58", "1", "1"));
        assertTrue(text.contains("T3\nT5\n2\n"));
        assertTrue(text.endsWith("\u001dVB\u0015"));
    }

    @Test
    public void printsGaiCaiDan() throws Exception {
        String text = print(Orders.changes(), type("GaiCaiDan", "58", "1", "1"));
        assertTrue(text.contains("加\u001d!\u0011牛肉面       2\n"));
        assertEquals(1, count(text, "\u001dVB"));
    }

    @Test
    public void printsZhiZuoDanAsOneReceipt() throws Exception {
        String text = print(ORDER, type("ZhiZuoDan", "58", "1", "1"));
        assertTrue(text.contains("牛肉面         2\n"));
        assertEquals(1, count(text, "\u001dVB"));
    }

    @Test
    public void printsZhiZuoDanAs40x30Labels() throws Exception {
        String expected = label40("0001-1", "牛肉面(微辣)", "18") + label40("0001-2", "牛肉面(微辣)", "18")
                + label40("0001-3", "可乐", "5");
        assertEquals(expected, print(ORDER, type("ZhiZuoDan", "40", "1", "1")));
    }

    @Test
    public void opensTheDrawer() throws Exception {
        assertTrue(print("{}", type("OpenDrawer", "58", "1", "1")).startsWith("\u001b@\u001bp\u0000<"));
    }

    @Test
    public void printsQrCodeImagesAsRasterBands() throws Exception {
        String text = print(IMAGES, "{\"documentType\":\"QrCode\"}");
        assertTrue(text.startsWith("\u001b@\u001ba\u0001\u001b3\u0000\u001b*!\u001e\u0000"));
        assertEquals(2, count(text, "\u001b\\*"));
        // a wide image a little over one band high: its last band is rounded up to 24 dots
        assertEquals(2, count(print(Orders.image(576, 25), "{\"documentType\":\"QrCode\"}"), "\u001b\\*"));
    }

    @Test
    public void staticBuildersMakeBoldImageAndScaledBitmap() throws Exception {
        assertEquals("\u001bE\u0001", Printer.getFontBoldCmd(Printer.FONT_BOLD));
        assertEquals("\u001bE\u0000", Printer.getFontBoldCmd(Printer.FONT_BOLD_CANCEL));
        String image = new String(Printer.printImage(IMAGES), "ISO-8859-1");
        assertTrue(image.startsWith("\u001ba\u0001\u001b3\u0000\u001b*!\u001e\u0000"));
        assertTrue(image.endsWith("\n\n\n\n"));
        Bitmap bitmap = Printer.compressBitmap(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        assertEquals(44, bitmap.getWidth());
        assertEquals(44, bitmap.getHeight());
    }

    @Test
    public void qrCodeCommandStoresAndPrintsTheSymbol() throws Exception {
        byte[] expected = Printer.byteMerger(new byte[]{0x1b, 0x40, 0x1b, 0x61, 0x01,
                0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,
                0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06,
                0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x31,
                0x1d, 0x28, 0x6b, 0x08, 0x00, 0x31, 0x50, 0x30, 'T', '0', '1', '2', '3',
                0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30}, "23\n\n\u001dVB\u0000\n\n".getBytes());
        assertArrayEquals(expected, Printer.getQrCodeCmd("{\"QrItem\":[{\"QrCode\":\"T0123\"}]}").getBytes());
    }

    @Test
    public void barcodeCommandSwitchesToCodeSetCForLongDigitRuns() {
        String head = "\u001dH\u0002\u001df\u0000\u001dhd\u001dkI";
        assertEquals(head + "\u0008{BAB-123\n", Printer.getBarcodeCmd("AB-123"));
        // 12 digits go in code set C as 6 pairs; the letters around them stay in code set B
        assertEquals(head + "\u0012{BAB{C\u000c\"8N\u0005\u0017{BXYZW\n",
                Printer.getBarcodeCmd("AB123456780523XYZW"));
    }
}
