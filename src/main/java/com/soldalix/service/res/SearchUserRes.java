/*
 * Reply of searchPeople: a message and one results page of User1 entries.
 */
package com.soldalix.service.res;

import com.soldalix.bean.User1;
import java.util.List;

public class SearchUserRes
{
    String message;
    List<User1> results;

    public String getMessage() {
        return message;
    }

    public List<User1> getResults() {
        return results;
    }
}
