/*
 * Reply of getUserTrends: one page of User entries.
 */
package com.soldalix.service.res;

import com.soldalix.bean.User;
import java.util.List;

public class FeaturedTabApiRes
{
    List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
