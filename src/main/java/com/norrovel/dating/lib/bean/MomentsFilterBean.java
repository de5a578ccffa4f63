package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * Which moments a list asks for: the authors' gender ("" for any) and age range (0 for no bound).
 */
public class MomentsFilterBean implements Serializable {

    private String gender = "";
    private int age_min;
    private int age_max;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge_min() {
        return age_min;
    }

    public void setAge_min(int age_min) {
        this.age_min = age_min;
    }

    public int getAge_max() {
        return age_max;
    }

    public void setAge_max(int age_max) {
        this.age_max = age_max;
    }
}
