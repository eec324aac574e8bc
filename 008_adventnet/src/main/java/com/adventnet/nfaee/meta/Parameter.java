package com.adventnet.nfaee.meta;

/**
 * One setting of the enterprise edition: its name and value.
 */
public class Parameter {

    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
