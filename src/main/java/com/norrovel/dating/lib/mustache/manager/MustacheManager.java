/*
 * Holds one eagerly built instance whose Gender helper matches gender codes by exact string
 * comparison.
 */
package com.norrovel.dating.lib.mustache.manager;

/**
 * The app's fixed values; here the gender codes ("1" male, "2" female, "3" couple).
 */
public class MustacheManager {

    private static final MustacheManager instance = new MustacheManager();
    private final Gender gender = new Gender();

    public static MustacheManager getInstance() {
        return instance;
    }

    public Gender getGender() {
        return gender;
    }

    public static class Gender {

        /**
         * The literal is the receiver of equals, so a null gender yields false rather than
         * throwing.
         */
        public boolean isMale(String gender) {
            return "1".equals(gender);
        }

        public boolean isFemale(String gender) {
            return "2".equals(gender);
        }

        public boolean isCouple(String gender) {
            return "3".equals(gender);
        }
    }
}
