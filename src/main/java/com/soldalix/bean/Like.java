/*
 * Holds a like's time and notification flag as plain strings, set once by the constructor and
 * shown by toString.
 */
package com.soldalix.bean;

public class Like
{

    @Override
    public String toString()
    {
        return "Like{" +
                "time='" + time + '\'' +
                ", isNotified='" + isNotified + '\'' +
                '}';
    }

    String time,isNotified;

    public Like(String time, String isNotified)
    {
        this.time = time;
        this.isNotified = isNotified;
    }
}
