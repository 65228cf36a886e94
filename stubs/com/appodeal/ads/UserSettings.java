// Stand-in for Appodeal's UserSettings: nothing is set unless a caller sets it.
package com.appodeal.ads;

public class UserSettings {
    public enum Gender { FEMALE, MALE }

    public enum Occupation { SCHOOL, UNIVERSITY, WORK }

    private Integer age;
    private String interests;
    private Gender gender;
    private Occupation occupation;

    public Integer getAge() {
        return age;
    }

    public String getInterests() {
        return interests;
    }

    public Gender getGender() {
        return gender;
    }

    public Occupation getOccupation() {
        return occupation;
    }
}
