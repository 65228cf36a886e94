// Stand-in for Flurry's FlurryAdTargeting.
package com.flurry.android.ads;

public class FlurryAdTargeting {
    private int age;

    public void setAge(int age) {
        this.age = age;
    }
}
