/*
 * Four control states whose text equals their name, so toString and make convert between a state
 * and that uppercase string.
 */
package com.brentvatne.exoplayer;

public enum ControlState {
    HIDDEN ("HIDDEN"),
    INACTIVE("INACTIVE"),
    ACTIVE("ACTIVE"),
    UNKNOWN("UNKNOWN");

    private final String text;

    ControlState(String name) {
        this.text = name;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matching is case-sensitive, so "hidden" yields UNKNOWN, and a null name throws
     * NullPointerException from the string switch.
     */
    public static ControlState make(String name) {
        switch (name) {
            case "HIDDEN":
                return HIDDEN;
            case "INACTIVE":
                return INACTIVE;
            case "ACTIVE":
                return ACTIVE;
            default:
                return UNKNOWN;
        }
    }
}
