/*
 * Holds a customer's profile, interests and linked social account tokens as strings. Interests are
 * stored raw and parsed into a list on demand by getInterests, while the birthday and name getters
 * turn null into an empty string and the profile picture getter substitutes a default image.
 */
package com.soldalix.bean;

import java.util.ArrayList;

public class UserInformation
{
    /**
     * Returns the raw stored text with no parsing; null if never set.
     */
    public String getInterestsAsString()
    {
        return interests;
    }

    /**
     * Parses the stored interests text into a fresh list on each call; a null value yields an
     * empty list.
     */
    public ArrayList<String> getInterests()
    {
        ArrayList<String> templist = new ArrayList<>();
        if(interests != null)
        {

            // Strips spaces, brackets, double quotes and backslashes before splitting, so spaces
            // inside an entry vanish too: ["a", "b c"] becomes a,bc and then the list [a, bc].
            String cleaned = interests.replaceAll(" ","");
            cleaned = cleaned.replaceAll("\\[","");
            cleaned = cleaned.replaceAll("\\]","");
            cleaned = cleaned.replaceAll("\"","");
            // The pattern matches one literal backslash, so escaped quotes such as \" leave no
            // residue.
            cleaned = cleaned.replaceAll("\\\\","");


            String[] temp = cleaned.split(",");
            for (String temp2 : temp)
            {
                temp2 = temp2.replaceAll("\"","");
                // Empty pieces are skipped, so a trailing comma adds nothing and "[]" returns an
                // empty list.
                if(!temp2.equals(""))
                templist.add(temp2);
            }
            // Prints the parsed list to standard output on every call where interests is not null.
            System.out.println(templist);
        }
        return templist;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    String interests,username, firstname, lastname,email, phone_num, birthday, profilePic, gender, customerID,facebookID,instagramToken, snapchatToken, twitterToken, youtubeToken, pinterestToken, twitchToken;

    public void setInterests(String interests)
    {
        this.interests = interests;
    }

    public String getBirthday()
    {

        // Null becomes an empty string so callers can use the value without a null check.
        if(birthday == null)
        {
            return "";
        }
        return birthday;

    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFirstname() {

        if(firstname == null)
            return "";
        else
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile_pic() {

        // Both null and empty count as unset and return the same fixed default image URL.
        if(profilePic == null || profilePic.equals(""))
        {
            return "https://lh3.googleusercontent.com/2wzqif7_8EgQa0iFY01zzYpcEQyYsLz4qBI7Bk2VN3E_Ved1K7AV33t1eB4iPTA4DE-N5A=s85";
        }
        else
        return profilePic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profilePic = profile_pic;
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

    public String getLastname() {

        if(lastname == null)
            return "";
        else
        return lastname;
    }

    /**
     * The social getters and setters use service names but read and write the facebookID field and
     * the matching token fields.
     */
    public String getFacebook() {
        return facebookID;
    }

    public void setFacebook(String facebookID) {
        this.facebookID = facebookID;
    }

    public String getInstagram() {
        return instagramToken;
    }

    public void setInstagram(String instagramToken) {
        this.instagramToken = instagramToken;
    }

    public String getSnapchat() {
        return snapchatToken;
    }

    public void setSnapchat(String snapchatToken) {
        this.snapchatToken = snapchatToken;
    }

    public String getTwitter() {
        return twitterToken;
    }

    public void setTwitter(String twitterToken) {
        this.twitterToken = twitterToken;
    }

    public String getYoutube() {
        return youtubeToken;
    }

    public void setYoutube(String youtubeToken) {
        this.youtubeToken = youtubeToken;
    }

    public String getPinterest() {
        return pinterestToken;
    }

    public void setPinterest(String pinterestToken) {
        this.pinterestToken = pinterestToken;
    }

    public String getTwitch() {
        return twitchToken;
    }

    public void setTwitch(String twitchToken) {
        this.twitchToken = twitchToken;
    }
}
