/*
 * Checked exception that carries only a message string.
 */
package com.velnetro.blecharger;

public class BleControllerException extends Exception {

    public BleControllerException(String message) {
        super(message);
    }
}
