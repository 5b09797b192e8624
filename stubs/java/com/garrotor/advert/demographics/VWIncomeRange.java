// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: a user's
// income range, stored by its toString() value.
package com.garrotor.advert.demographics;

public enum VWIncomeRange {
    UNKNOWN("unknown"),
    INCOME_UNDER_25K("0-25k"),
    INCOME_25K_50K("25k-50k"),
    INCOME_50K_100K("50k-100k"),
    INCOME_OVER_100K("100k+");

    private final String value;

    VWIncomeRange(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @return the constant whose toString() is value; UNKNOWN for null or anything else
     */
    public static VWIncomeRange getIncomeRangeForValue(String value) {
        for (VWIncomeRange item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
