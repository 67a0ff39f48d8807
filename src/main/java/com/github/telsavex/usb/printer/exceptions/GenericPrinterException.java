/*
 * Checked exception with only a message, declared by every IGenericPrinter operation.
 */
package com.github.telsavex.usb.printer.exceptions;

public class GenericPrinterException extends Exception {

    public GenericPrinterException(String message) {
        super(message);
    }
}
