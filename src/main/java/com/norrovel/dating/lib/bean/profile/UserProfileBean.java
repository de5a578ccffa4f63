/*
 * Groups a member's profile: account details, guest and gold status, main photo, public, private
 * and named extra picture lists, verification state, latest activity and pictures, and the chosen
 * question. Getters hand back the stored lists and map themselves, so changes made through them
 * change the profile. The picture list is created on first add, and the extra picture map is
 * replaced by an empty one when it is set to null.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A member's whole profile.
 */
public class UserProfileBean {

    private Account account;
    private Status status;
    private Photo photo;
    /**
     * Null until it is set or until the first add; addPicturesStackFromMain treats element 0 as
     * the main photo.
     */
    private List<PictureBean> pictures;
    private List<PictureBean> private_pictures;
    /**
     * Keyed by a string name; the map is null until setExtra_pictures is called, and never null
     * after that.
     */
    private Map<String, List<PictureBean>> extra_pictures;
    private VerifyStatus verify_status;
    private ActivityBean latest_activity;
    /**
     * Declared as LinkedList, so the setter only accepts that type and callers get its list and
     * deque operations.
     */
    private LinkedList<PictureBean> latest_pictures;
    /**
     * A count kept as a string, not a number.
     */
    private String answer_question_cnt;
    public QuestionResBean question;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public void addPictures(int index, PictureBean picture) {
        // Creates the list on first use, so adding needs no prior setPictures. The index must lie
        // between 0 and the current size or ArrayList throws IndexOutOfBoundsException, so on a
        // new list only index 0 works.
        if (pictures == null) pictures = new ArrayList<>();
        pictures.add(index, picture);
    }

    /** Adds a photo after the main one, or as the main one when there is none. */
    public void addPicturesStackFromMain(PictureBean picture) {
        if (pictures == null) pictures = new ArrayList<>();
        // Index 1 keeps the main photo first: with [A, B], adding P gives [A, P, B]. With an empty
        // list, P goes to index 0 and becomes the main photo.
        pictures.add(pictures.isEmpty() ? 0 : 1, picture);
    }

    public List<PictureBean> getPrivate_pictures() {
        return private_pictures;
    }

    public void setPrivate_pictures(List<PictureBean> private_pictures) {
        this.private_pictures = private_pictures;
    }

    public Map<String, List<PictureBean>> getExtra_pictures() {
        return extra_pictures;
    }

    public void setExtra_pictures(Map<String, List<PictureBean>> extra_pictures) {
        // A null argument becomes an empty HashMap, so after any set, readers can iterate the map
        // without a null check.
        this.extra_pictures = extra_pictures == null ? new HashMap<String, List<PictureBean>>() : extra_pictures;
    }

    public VerifyStatus getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(VerifyStatus verify_status) {
        this.verify_status = verify_status;
    }

    public ActivityBean getLatest_activity() {
        return latest_activity;
    }

    public void setLatest_activity(ActivityBean latest_activity) {
        this.latest_activity = latest_activity;
    }

    public LinkedList<PictureBean> getLatest_pictures() {
        return latest_pictures;
    }

    public void setLatest_pictures(LinkedList<PictureBean> latest_pictures) {
        this.latest_pictures = latest_pictures;
    }

    public String getAnswer_question_cnt() {
        return answer_question_cnt;
    }

    public void setAnswer_question_cnt(String answer_question_cnt) {
        this.answer_question_cnt = answer_question_cnt;
    }

    public static class Account {
        private String usr_id;
        private String username;
        private String gender;
        private String age;
        private String country_name;
        private String state_name;
        private String city;

        public String getUsr_id() {
            return usr_id;
        }

        public void setUsr_id(String usr_id) {
            this.usr_id = usr_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getState_name() {
            return state_name;
        }

        public void setState_name(String state_name) {
            this.state_name = state_name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /** A guest ("1") is a member that is not gold. */
    public static class Status {
        /**
         * is_guest and golden are separate fields, and neither setter updates the other, so they
         * can disagree unless both are set.
         */
        private String is_guest;
        private boolean golden;

        public String getIsGuest() {
            return is_guest;
        }

        public void setIs_guest(String is_guest) {
            this.is_guest = is_guest;
        }

        public boolean isGolden() {
            return golden;
        }

        public void setGolden(boolean golden) {
            this.golden = golden;
        }
    }

    public static class Photo {
        private String picture;

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
