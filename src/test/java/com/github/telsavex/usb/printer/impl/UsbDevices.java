/*
 * Sets up USB devices on Robolectric's shadow UsbManager and reads back what an opened Printer
 * sent. Devices pile up in the one application-wide manager, so each attach numbers its device
 * from how many are already there. received pulls the connection out of the Printer by field name.
 */
package com.github.telsavex.usb.printer.impl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import cordova.plugin.bluetooth.printer.Received;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Attaches USB devices to Robolectric's UsbManager, the stand-in for the device bus. */
public class UsbDevices {

    public static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A printer has one interface of class 7 with a bulk OUT endpoint; other devices have none. */
    public static UsbDevice attach(String productName, boolean printer) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        if (printer) {
            UsbInterface usbInterface = new UsbInterface(0, 0, null, 7, 1, 2);
            // Address 0x81 has the direction bit set, which makes it the IN endpoint, and 0x02 is
            // the OUT one; both are bulk endpoints with 64-byte packets.
            usbInterface.setEndpoints(new UsbEndpoint[]{
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
            configuration.setInterfaces(new UsbInterface[]{usbInterface});
        } else {
            configuration.setInterfaces(new UsbInterface[0]);
        }
        // The second device attached gets number 2, which gives path /dev/bus/usb/001/002, product
        // id 0x5012 and serial serial2.
        int number = usbManager().getDeviceList().size() + 1;
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + number, 0x0416, 0x5010 + number, 0, 0, 0,
                "maker", productName, "1.0", new UsbConfiguration[]{configuration}, "serial" + number,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The device is registered with permission already granted.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** What the printer that this Printer opened receives from then on; null when none is open. */
    public static Received received(Printer printer) {
        UsbDeviceConnection connection = ReflectionHelpers.getField(printer, "usbDeviceConnection");
        // Wraps the shadow connection's outgoing data stream, which Received then reads.
        return connection == null ? null : new Received(shadowOf(connection).getOutgoingDataStream());
    }
}
