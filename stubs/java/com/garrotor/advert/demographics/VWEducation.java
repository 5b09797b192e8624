// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// education, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWEducation {
    UNKNOWN("unknown"),
    HIGH_SCHOOL("high_school"),
    COLLEGE("college"),
    GRADUATE("graduate");

    private final String value;

    VWEducation(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else.
     * Named like the gender parser because that is the name the settings package calls.
     */
    public static VWEducation getGenderForValue(String value) {
        for (VWEducation item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
