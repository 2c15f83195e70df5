/*
 * Holds one login reply as a flat set of string fields: profile details, social links and tokens,
 * notification settings, and a reply message and user id. Values come in only through the
 * constructor, which copies all 32 arguments in order. They go out through the getters and
 * toString. Each getter passes its field through String.valueOf, so a caller never gets null back,
 * and a null field reads as the four-letter text "null". There are no setters, but the fields are
 * package-private, so classes in this package can change them directly.
 */
package com.soldalix.service.retrofitRes;

public class LoginRes {




    /**
     * Every field is kept as text, including dates, settings and ids, and nothing here parses
     * them. A caller that needs a number or a date must convert the string itself.
     */
    String birthday;
    String youtube;
    String firstname;
    /**
     * Starts as the empty string, but the only constructor always assigns it, so after
     * construction it holds whatever argument was passed, null included. The same holds for
     * instagram and datemodified.
     */
    String instagramToken = "";
    String gender;
    String facebookID;
    String pinterestToken;
    String description;
    String instagram= "";
    String twitter;
    String datemodified = "";
    /**
     * Each *_notification_setting field is a raw string taken from the reply; this class sets no
     * default and checks no allowed values.
     */
    String followers_notification_setting;
    String phone_num;
    String snapchatToken;
    /**
     * id and userID are separate fields filled from separate constructor arguments, and nothing
     * here keeps them equal.
     */
    String id;
    String email;
    String background_pic;
    String favourites_notification_setting;
    String facebook;
    String profilePic;
    String purchases_notification_setting;
    String pinterest;
    String current_screen;
    String dateadded;
    String lastname;
    String instagramUsername;
    String comments_notification_setting;
    String customerID;
    String interests;
    String username;


    String message;

    String userID;

    /**
     * Arguments are matched by position, not by name, and all 32 are String, so swapping two of
     * them still compiles and stores values in the wrong fields. When adding a field, put it at
     * the same place in the parameter list and in the body.
     */
    public LoginRes(String birthday, String youtube, String firstname, String instagramToken, String gender, String facebookID, String pinterestToken, String description, String instagram, String twitter, String datemodified, String followers_notification_setting, String phone_num, String snapchatToken, String id, String email, String background_pic, String favourites_notification_setting, String facebook, String profilePic, String purchases_notification_setting, String pinterest, String current_screen, String dateadded, String lastname, String instagramUsername, String comments_notification_setting, String customerID, String interests, String username, String message, String userID) {
        this.birthday = birthday;
        this.youtube = youtube;
        this.firstname = firstname;
        this.instagramToken = instagramToken;
        this.gender = gender;
        this.facebookID = facebookID;
        this.pinterestToken = pinterestToken;
        this.description = description;
        this.instagram = instagram;
        this.twitter = twitter;
        this.datemodified = datemodified;
        this.followers_notification_setting = followers_notification_setting;
        this.phone_num = phone_num;
        this.snapchatToken = snapchatToken;
        this.id = id;
        this.email = email;
        this.background_pic = background_pic;
        this.favourites_notification_setting = favourites_notification_setting;
        this.facebook = facebook;
        this.profilePic = profilePic;
        this.purchases_notification_setting = purchases_notification_setting;
        this.pinterest = pinterest;
        this.current_screen = current_screen;
        this.dateadded = dateadded;
        this.lastname = lastname;
        this.instagramUsername = instagramUsername;
        this.comments_notification_setting = comments_notification_setting;
        this.customerID = customerID;
        this.interests = interests;
        this.username = username;
        this.message = message;
        this.userID = userID;
    }

    /**
     * String.valueOf on a null field returns "null", so a login with no birthday yields the text
     * "null" from this getter, not null and not "". Every getter below works the same way, so a
     * null check on the result never fires; compare with "null" instead.
     */
    public String getBirthday() {
        return String.valueOf(birthday);
    }

    public String getYoutube() {
        return String.valueOf(youtube);
    }

    public String getFirstname() {
        return String.valueOf(firstname);
    }

    public String getInstagramToken() {
        return String.valueOf(instagramToken);
    }

    public String getGender() {
        return String.valueOf(gender);
    }

    public String getFacebookID() {
        return String.valueOf(facebookID);
    }

    public String getPinterestToken() {
        return String.valueOf(pinterestToken);
    }

    public String getDescription() {
        return String.valueOf(description);
    }

    /**
     * Although instagram starts as "", this still returns "null" when the constructor received
     * null, because the argument replaces the starting value.
     */
    public String getInstagram() {
        return String.valueOf(instagram);
    }

    public String getTwitter() {
        return String.valueOf(twitter);
    }

    public String getDatemodified() {
        return String.valueOf(datemodified);
    }

    public String getFollowers_notification_setting() {
        return String.valueOf(followers_notification_setting);
    }

    public String getPhone_num() {
        return String.valueOf(phone_num);
    }

    public String getSnapchatToken() {
        return String.valueOf(snapchatToken);
    }

    /**
     * Reads id, which is distinct from userID returned by getUserID.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getEmail() {
        return String.valueOf(email);
    }

    public String getBackground_pic() {
        return String.valueOf(background_pic);
    }

    public String getFavourites_notification_setting() {
        return String.valueOf(favourites_notification_setting);
    }

    public String getFacebook() {
        return String.valueOf(facebook);
    }

    public String getProfilePic() {
        return String.valueOf(profilePic);
    }

    public String getPurchases_notification_setting() {
        return String.valueOf(purchases_notification_setting);
    }

    public String getPinterest() {
        return String.valueOf(pinterest);
    }

    public String getCurrent_screen() {
        return String.valueOf(current_screen);
    }

    public String getDateadded() {
        return String.valueOf(dateadded);
    }

    public String getLastname() {
        return String.valueOf(lastname);
    }

    public String getInstagramUsername() {
        return String.valueOf(instagramUsername);
    }

    public String getComments_notification_setting() {
        return String.valueOf(comments_notification_setting);
    }

    public String getCustomerID() {
        return String.valueOf(customerID);
    }

    public String getInterests() {
        return String.valueOf(interests);
    }

    public String getUsername() {
        return String.valueOf(username);
    }

    public String getMessage() {
        return String.valueOf(message);
    }

    public String getUserID() {
        return String.valueOf(userID);
    }

    @Override
    public String toString() {
        // Builds one line listing every field in declaration order, each value in single quotes.
        // String concatenation prints a null field as null, so the text matches what the getters
        // return, and a missing value looks the same as the literal text "null".
        return "LoginRes{" +
                "birthday='" + birthday + '\'' +
                ", youtube='" + youtube + '\'' +
                ", firstname='" + firstname + '\'' +
                ", instagramToken='" + instagramToken + '\'' +
                ", gender='" + gender + '\'' +
                ", facebookID='" + facebookID + '\'' +
                ", pinterestToken='" + pinterestToken + '\'' +
                ", description='" + description + '\'' +
                ", instagram='" + instagram + '\'' +
                ", twitter='" + twitter + '\'' +
                ", datemodified='" + datemodified + '\'' +
                ", followers_notification_setting='" + followers_notification_setting + '\'' +
                ", phone_num='" + phone_num + '\'' +
                ", snapchatToken='" + snapchatToken + '\'' +
                ", id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", background_pic='" + background_pic + '\'' +
                ", favourites_notification_setting='" + favourites_notification_setting + '\'' +
                ", facebook='" + facebook + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", purchases_notification_setting='" + purchases_notification_setting + '\'' +
                ", pinterest='" + pinterest + '\'' +
                ", current_screen='" + current_screen + '\'' +
                ", dateadded='" + dateadded + '\'' +
                ", lastname='" + lastname + '\'' +
                ", instagramUsername='" + instagramUsername + '\'' +
                ", comments_notification_setting='" + comments_notification_setting + '\'' +
                ", customerID='" + customerID + '\'' +
                ", interests='" + interests + '\'' +
                ", username='" + username + '\'' +
                ", message='" + message + '\'' +
                ", userID='" + userID + '\'' +
                '}';
    }
}
