package com.soldalix.service.retrofitRes;

import android.app.Notification;

import java.util.List;

public class NotificationListRes {



    List<Notification> notifications;

    /**
     * Never returns null. A missing list comes back as a bare Object, so check instanceof List
     * before casting.
     */
    public Object getNotification() {

        return (notifications == null)? new Object(): notifications;

    }

    @Override
    public String toString() {
        return "NotificationListRes{" +
                "notifications=" + notifications +
                '}';
    }

    public NotificationListRes(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
