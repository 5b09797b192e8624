// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// marital status, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWMaritalStatus {
    UNKNOWN("unknown"),
    SINGLE("single"),
    MARRIED("married"),
    DIVORCED("divorced"),
    WIDOWED("widowed");

    private final String value;

    VWMaritalStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else
     */
    public static VWMaritalStatus getMaritalStatusForValue(String value) {
        for (VWMaritalStatus item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
