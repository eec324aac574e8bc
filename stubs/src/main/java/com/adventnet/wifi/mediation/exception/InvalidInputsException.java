// Stand-in for the device-configuration (mediation) library's InvalidInputsException: a bean or device handed
// to it lacks what the configuration needs; getErrors() names the missing inputs by number.
package com.adventnet.wifi.mediation.exception;

public class InvalidInputsException extends Exception {

    private final int[] errors;

    public InvalidInputsException(String message, int[] errors) {
        super(message);
        this.errors = errors;
    }

    public int[] getErrors() {
        return errors;
    }
}
