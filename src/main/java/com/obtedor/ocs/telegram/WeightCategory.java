/*
 * Maps integer weight codes 0 to 4 to named categories and back; valueOf(int) returns UNKNOWN for
 * any code outside 1 to 4, including negatives.
 */
package com.obtedor.ocs.telegram;

public enum WeightCategory {
    UNKNOWN(0),
    EMPTY(1),
    LIGHT(2),
    NORMAL(3),
    HEAVY(4);

    int value;

    WeightCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    public static WeightCategory valueOf(int value) {
        switch (value) {
            case 1: return EMPTY;
            case 2: return LIGHT;
            case 3: return NORMAL;
            case 4: return HEAVY;
            default: return UNKNOWN;
        }
    }
}
