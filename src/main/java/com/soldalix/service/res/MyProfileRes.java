/*
 * Carries a profile response: a user id, follower and following counts and a followed flag, all as
 * strings, together with a UserInformation object.
 */
package com.soldalix.service.res;

import com.soldalix.bean.UserInformation;

public class MyProfileRes  
{
	/**
	 * The counts and the followed flag are kept as strings, so callers must parse them before
	 * doing arithmetic or boolean checks.
	 */
	String userId,numberFollowers, numberFollowing,isFollowed;
	UserInformation userInformation;
	/**
	 * The bean property derived from this accessor pair is user_id, not the field name userId.
	 */
	public String getUser_id() {
		return userId;
	}
	public void setUser_id(String user_id) {
		this.userId = user_id;
	}
	public String getNumberFollowers() {
		return numberFollowers;
	}
	public void setNumberFollowers(String numberFollowers) {
		this.numberFollowers = numberFollowers;
	}
	public String getNumberFollowing() {
		return numberFollowing;
	}
	public void setNumberFollowing(String numberFollowing) {
		this.numberFollowing = numberFollowing;
	}
	public String getisFollowed() {
		return isFollowed;
	}
	public void setisFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
	public UserInformation getUserInformation() {
		return userInformation;
	}
	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
	}
}
