/*
 * Holds a user's profile fields and maps the gender string to an index in a fixed three-entry
 * option list; EditUserProfile adds province and city ids on top of the same fields.
 */
package com.jalmelio.authlib.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserProfile {

    public int uid;
    public String avatar;
    public String nickname;
    public String thumb;
    public String slogan;
    public String gender;
    public String birthday;
    public String address;
    public String province;
    public String city;
    public String phone;

    /**
     * One list shared by all instances; getGenderList returns this same object, so a caller's
     * changes affect every profile.
     */
    private static ArrayList<String> genderList = new ArrayList<String>() {{
        add("保密");
        add("男");
        add("女");
    }};

    public String getGenderText() {
        return TextUtils.isEmpty(gender) ? "" : gender;
    }

    public String getBirthdayText() {
        return TextUtils.isEmpty(birthday) ? "" : birthday;
    }

    /**
     * A null province or city is joined in as the text null.
     */
    public String getRegionText() {
        return province + " " + city;
    }

    public ArrayList<String> getGenderList() {
        return genderList;
    }

    /**
     * Returns the index of the gender text in genderList, or 0 (the first entry) when the text is
     * empty or matches none; e.g. the third entry gives 2.
     */
    public int getGenderPosition() {
        String text = getGenderText();
        for (int i = 0; i < genderList.size(); i ++) {
            if(text.equals(genderList.get(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns a new EditUserProfile with this instance as its enclosing object; none of this
     * profile's fields are copied, so all of them start at their defaults.
     */
    public EditUserProfile getEditUserProfile() {
        return new EditUserProfile();
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "uid=" + uid +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", thumb='" + thumb + '\'' +
                ", slogan='" + slogan + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    public class EditUserProfile extends UserProfile {
        public int pid;
        public int cid;

        @Override
        public String toString() {
            return super.toString() +
                    "\nEditUserProfile{" +
                    "pid=" + pid +
                    ", cid=" + cid +
                    '}';
        }
    }
}
