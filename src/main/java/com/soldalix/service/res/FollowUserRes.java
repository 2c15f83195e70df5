/*
 * Reply shared by getFollowers and getUserFollowing. It has fields for both lists, so the caller
 * reads the one that matches the route it called.
 */
package com.soldalix.service.res;

import com.soldalix.bean.User1;
import java.util.List;

public class FollowUserRes
{
    String message;
    List<User1> followers;
    List<User1> following;

    public String getMessage() {
        return message;
    }

    public List<User1> getFollowers() {
        return followers;
    }

    public List<User1> getFollowing() {
        return following;
    }
}
