/*
 * Maps a country name to a constant: only the exact, case-sensitive name held by POLAND matches,
 * any other non-null name yields OTHER, and null throws IllegalArgumentException.
 */
package com.branorix.pogoda.model;

public enum Country {
    POLAND("Polska"),
    OTHER();

    private final String name;

    private Country(String name) {
        this.name = name;
    }

    private Country() {
        this.name = null;
    }

    public static Country fromName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be empty");
        }
        for (Country country : values()) {
            if (name.equals(country.name)) {
                return country;
            }
        }
        return OTHER;
    }
}
