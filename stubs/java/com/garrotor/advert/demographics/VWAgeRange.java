// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// age range, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWAgeRange {
    UNKNOWN("unknown"),
    AGE_13_17("13-17"),
    AGE_18_24("18-24"),
    AGE_25_34("25-34"),
    AGE_35_44("35-44"),
    AGE_45_54("45-54"),
    AGE_55_64("55-64"),
    AGE_65_PLUS("65+");

    private final String value;

    VWAgeRange(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else
     */
    public static VWAgeRange getAgeRangeForValue(String value) {
        for (VWAgeRange item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
