/*
 * Kinds of forecast period; fromName maps any unknown or null name to NONE instead of throwing.
 */
package com.branorix.pogoda.model;

public enum PeriodType {
    DAY,
    HOUR,
    NONE;

    public static PeriodType fromName(String name) {
        PeriodType type;
        try {
            type = PeriodType.valueOf(name);
        } catch (Exception e) {
            type = NONE;
        }
        return type;
    }
}
