/*
 * Maps integer thickness codes 0 to 3 to named categories and back; valueOf(int) turns any code
 * outside 1 to 3 into UNKNOWN.
 */
package com.obtedor.ocs.telegram;

public enum ThicknessCategory {
    UNKNOWN(0),
    THIN(1),
    NORMAL(2),
    BULKY(3);

    /**
     * FAT refers to the same constant as BULKY, so it compares equal to BULKY.
     */
    @Deprecated(since = "4.0.2", forRemoval = false)
    public static final ThicknessCategory FAT = BULKY;

    int value;

    ThicknessCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    public static ThicknessCategory valueOf(int value) {
        switch (value) {
            case 1: return THIN;
            case 2: return NORMAL;
            case 3: return BULKY;
            default: return UNKNOWN;
        }
    }
}
