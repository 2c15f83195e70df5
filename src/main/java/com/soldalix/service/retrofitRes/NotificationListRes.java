/*
 * Wraps a list of Notifications from a reply. getNotification returns that list typed as Object,
 * or a fresh plain Object when it is null, so callers must check the type before casting.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Notifications;

import java.util.List;

public class NotificationListRes {



    List<Notifications> notifications;

    public Object getNotification() {

        return (notifications == null)? new Object(): notifications;

    }

    @Override
    public String toString() {
        return "NotificationListRes{" +
                "notifications=" + notifications +
                '}';
    }

    public NotificationListRes(List<Notifications> notifications) {
        this.notifications = notifications;
    }
}
