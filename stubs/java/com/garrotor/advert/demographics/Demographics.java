// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: the user's
// demographic data that the settings package stores.
package com.garrotor.advert.demographics;

import androidx.core.util.Pair;

import java.util.ArrayList;

/**
 * Age and income are -1 when unknown, the ranges and kinds UNKNOWN, the extras null.
 */
public class Demographics {

    private int age = -1;
    private int income = -1;
    private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
    private VWIncomeRange incomeRange = VWIncomeRange.UNKNOWN;
    private VWGender gender = VWGender.UNKNOWN;
    private VWEducation education = VWEducation.UNKNOWN;
    private VWEthnicity ethnicity = VWEthnicity.UNKNOWN;
    private VWMaritalStatus maritalStatus = VWMaritalStatus.UNKNOWN;
    private ArrayList<Pair<String, String>> extras;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public VWAgeRange getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(VWAgeRange ageRange) {
        this.ageRange = ageRange;
    }

    public VWIncomeRange getIncomeRange() {
        return incomeRange;
    }

    public void setIncomeRange(VWIncomeRange incomeRange) {
        this.incomeRange = incomeRange;
    }

    public VWGender getGender() {
        return gender;
    }

    public void setGender(VWGender gender) {
        this.gender = gender;
    }

    public VWEducation getEducation() {
        return education;
    }

    public void setEducation(VWEducation education) {
        this.education = education;
    }

    public VWEthnicity getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(VWEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public VWMaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(VWMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public ArrayList<Pair<String, String>> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Pair<String, String>> extras) {
        this.extras = extras;
    }
}
