/*
 * Operations of a USB printer: list the attached printers or look one up by name, open a device,
 * print a message for a document type, and close; every one may throw GenericPrinterException.
 */
package com.github.telsavex.usb.printer.interfaces;

import android.hardware.usb.UsbDevice;

import com.github.telsavex.usb.printer.exceptions.GenericPrinterException;

import java.util.List;

public interface IGenericPrinter {

    void open(UsbDevice printerDevice) throws GenericPrinterException;

    void print(String message, String documentType) throws GenericPrinterException;

    void close() throws GenericPrinterException;

    List<UsbDevice> findPrinters() throws GenericPrinterException;

    UsbDevice findPrinterByName(String name) throws GenericPrinterException;
}
