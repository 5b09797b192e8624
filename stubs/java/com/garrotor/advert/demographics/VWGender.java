// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// gender, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWGender {
    UNKNOWN("unknown"),
    MALE("male"),
    FEMALE("female"),
    OTHER("other");

    private final String value;

    VWGender(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else
     */
    public static VWGender getGenderForValue(String value) {
        for (VWGender item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
