// Stand-in for the InMobi SDK's settings: keeps what it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {
    public enum Gender { FEMALE, MALE }

    public enum Education { HIGH_SCHOOL_OR_LESS, COLLEGE_OR_GRADUATE, POST_GRADUATE_OR_ABOVE }

    private static String accountId;
    private static Location location;
    private static int age;
    private static String interests;
    private static Gender gender;
    private static Education education;

    private InMobiSdk() {
    }

    /**
     * Only keeps the account id; the real SDK initialises its ad services with it.
     */
    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }

    public static void setInterests(String interests) {
        InMobiSdk.interests = interests;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }

    public static void setEducation(Education education) {
        InMobiSdk.education = education;
    }
}
