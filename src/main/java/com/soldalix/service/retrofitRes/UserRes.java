/*
 * Describes one user with their counts, social links, interests, a list of Zallelia and follow
 * lists. String fields are read through getters that turn null into the text "null". Object and
 * list fields are read through getters typed as Object, which return a new plain Object in place
 * of null. Follow lists hold entries of the inner Follow class, each only a picture and a name.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Zallelia;

import java.util.List;

public class UserRes {

    String userId;

    /**
     * Follower, following and notification counts are stored as strings, and nothing here converts
     * them. Arithmetic needs a parse first, and a missing count reads as "null".
     */
    String numberFollowers;

    String numberFollowing;


    String instagramToken;


    String instagram;

    /**
     * userInformation reuses SignUpRes, so the only data it exposes is a user id, alongside this
     * class's own userId.
     */
    SignUpRes userInformation;

    String interests;

    String numberNotifications;

    /**
     * isFollowed is text, not a boolean, and no values are enforced here.
     */
    String isFollowed;

    List<Zallelia> flatlays;

    List<Follow> following;

    List<Follow> follower;

    /**
     * Each Object getter returns a newly made Object when its field is null. Two such calls
     * therefore return different objects, and the result cannot be cast to the expected type
     * without an instanceof check first.
     */
    public Object getUserInformation() {
        return (userInformation == null)? new Object(): userInformation;

    }

    public Object getFlatlays() {
        return (flatlays == null)? new Object(): flatlays;

    }

    public Object getFollowing() {
        return (following == null)? new Object(): following;

    }

    public Object getFollower() {
        return (follower == null)? new Object(): follower;

    }

    public String getUserId() {
        return String.valueOf(userId);

    }

    public String getNumberFollowers() {
        return String.valueOf(numberFollowers);

    }

    public String getNumberFollowing() {
        return String.valueOf(numberFollowing);

    }

    public String getInstagramToken() {
        return String.valueOf(instagramToken);

    }

    public String getInstagram() {
        return String.valueOf(instagram);

    }

    public String getInterests() {
        return String.valueOf(interests);
    }


    public String getNumberNotifications() {
        return String.valueOf(numberNotifications);

    }

    public String getIsFollowed() {
        return String.valueOf(isFollowed);

    }

    /**
     * Takes all twelve fields by position. The three lists and userInformation are stored by
     * reference, so later changes the caller makes to those lists show through here.
     */
    public UserRes(String userId, String numberFollowers, String numberFollowing, String instagramToken, String instagram, SignUpRes userInformation, String interests, String numberNotifications, String isFollowed, List<Zallelia> flatlays, List<Follow> following, List<Follow> follower) {
        this.userId = userId;
        this.numberFollowers = numberFollowers;
        this.numberFollowing = numberFollowing;
        this.instagramToken = instagramToken;
        this.instagram = instagram;
        this.userInformation = userInformation;
        this.interests = interests;
        this.numberNotifications = numberNotifications;
        this.isFollowed = isFollowed;
        this.flatlays = flatlays;
        this.following = following;
        this.follower = follower;
    }

    @Override
    public String toString() {
        return "UserRes{" +
                "userId='" + userId + '\'' +
                ", numberFollowers='" + numberFollowers + '\'' +
                ", numberFollowing='" + numberFollowing + '\'' +
                ", instagramToken='" + instagramToken + '\'' +
                ", instagram='" + instagram + '\'' +
                ", userInformation=" + userInformation +
                ", interests='" + interests + '\'' +
                ", numberNotifications='" + numberNotifications + '\'' +
                ", isFollowed='" + isFollowed + '\'' +
                ", flatlays=" + flatlays +
                ", following=" + following +
                ", follower=" + follower +
                '}';
    }

    /**
     * Follow is an inner, non-static class, so creating one needs an enclosing UserRes, written as
     * userRes.new Follow(pic, name).
     */
    class Follow{


        String profilePic;

        String name;

        public String getProfilePic() {
            return String.valueOf(profilePic);
        }

        public String getName() {
            return String.valueOf(name);
        }

        @Override
        public String toString() {
            // Prints with the prefix following{ whether the entry came from the following list or
            // the follower list.
            return "following{" +
                    "profilePic='" + profilePic + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }

        public Follow(String profilePic, String name) {
            this.profilePic = profilePic;
            this.name = name;
        }
    }


}
