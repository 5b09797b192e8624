// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// ethnicity, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWEthnicity {
    UNKNOWN("unknown"),
    ASIAN("asian"),
    BLACK("black"),
    HISPANIC("hispanic"),
    WHITE("white"),
    OTHER("other");

    private final String value;

    VWEthnicity(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else
     */
    public static VWEthnicity getEthnicityForValue(String value) {
        for (VWEthnicity item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
