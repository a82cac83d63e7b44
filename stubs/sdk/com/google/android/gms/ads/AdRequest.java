// Stand-in for the AdMob SDK ad request: carries the gender and birthday targeting.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final int gender;
    private final Date birthday;

    private AdRequest(Builder b) {
        gender = b.gender;
        birthday = b.birthday;
    }

    public String toString() {
        return "gender=" + gender + " birthday=" + birthday;
    }

    public static class Builder {
        private int gender = 0;
        private Date birthday;

        public Builder setGender(int g) {
            gender = g;
            return this;
        }

        public Builder setBirthday(Date d) {
            birthday = d;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
