/*
 * Runs the USB printer code end to end from a JSON file and logs each step to standard output. The
 * devices from the file are attached first; then one Printer lists the printers, picks one by
 * name, opens it, runs every job and closes. One Received is taken right after open and keeps
 * collecting across jobs, so an offset limits each dump to the bytes that job added.
 */
package com.github.telsavex.usb.printer.impl;

import android.hardware.usb.UsbDevice;

import com.github.telsavex.usb.printer.exceptions.GenericPrinterException;

import cordova.plugin.bluetooth.printer.Received;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the USB library as a caller would, with Robolectric's UsbManager standing in for the
 * attached devices: mvn -B test -Dtest=UsbPrinterExample -Djobs=FILE, where FILE is
 * {"devices": [{"productName": …, "printer": true|false}], "printer": "name",
 * "jobs": [{"message": {…}, "documentType": {…}}]}.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPrinterExample {

    @Test
    public void run() throws Exception {
        // A missing jobs property or an unreadable file throws out of the test, since only
        // GenericPrinterException is caught.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("jobs"))), "UTF-8"));
        JSONArray devices = file.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            UsbDevices.attach(devices.getJSONObject(i).getString("productName"), devices.getJSONObject(i).getBoolean("printer"));
        }
        Printer printer = new Printer(UsbDevices.usbManager());
        try {
            for (UsbDevice device : printer.findPrinters()) {
                System.out.println("findPrinters: " + device.getProductName());
            }
            // The lookup may give null, which is logged as none.
            UsbDevice device = printer.findPrinterByName(file.getString("printer"));
            System.out.println("findPrinterByName " + file.getString("printer") + ": "
                    + (device == null ? "none" : device.getDeviceName()));
            printer.open(device);
            Received received = UsbDevices.received(printer);
            // Counts the bytes already dumped; after a first job of 120 bytes it is 120, so the
            // next dump starts at byte 120.
            int shown = 0;
            JSONArray jobs = file.getJSONArray("jobs");
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.getJSONObject(i);
                try {
                    printer.print(job.getJSONObject("message").toString(), job.getJSONObject("documentType").toString());
                    byte[] bytes = received.bytes();
                    System.out.println("print " + job.getJSONObject("documentType") + ": " + (bytes.length - shown) + " bytes");
                    System.out.println(Received.dump(Arrays.copyOfRange(bytes, shown, bytes.length)));
                    // Advanced only on success, so any bytes a failed job sent before throwing
                    // show up in the next successful job's dump.
                    shown = bytes.length;
                } catch (GenericPrinterException e) {
                    System.out.println("print " + job.getJSONObject("documentType") + ": GenericPrinterException " + e.getMessage());
                }
            }
            printer.close();
            System.out.println("close: OK");
        } catch (GenericPrinterException e) {
            // A failure while listing, opening or closing lands here; after a failed open, no job
            // runs and close is skipped.
            System.out.println("GenericPrinterException: " + e.getMessage());
        }
    }
}
