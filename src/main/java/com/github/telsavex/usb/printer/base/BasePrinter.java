/*
 * Abstract holder of USB printer state: only the UsbManager is set here, and the other three
 * fields start null.
 */
package com.github.telsavex.usb.printer.base;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public abstract class BasePrinter {

    protected UsbManager usbManager;
    protected UsbInterface usbInterface;
    protected UsbEndpoint usbEndpoint;
    /**
     * UsbDevices.received reads this field by its exact name through reflection.
     */
    protected UsbDeviceConnection usbDeviceConnection;

    public BasePrinter(UsbManager usbManager) {
        this.usbManager = usbManager;
    }
}
