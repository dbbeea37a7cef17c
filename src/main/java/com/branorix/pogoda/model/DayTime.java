/*
 * Lists the parts of a day, NIGHT through EVENING, plus DAY.
 */
package com.branorix.pogoda.model;

public enum DayTime {
    NIGHT,
    MORNING,
    MIDDAY,
    EVENING,
    DAY
}
