// Stand-in for the SendBird v3 chat SDK entry point: talks the chat protocol to the stand-in server.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendBird {

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface ChannelHandler {
        void onMessageReceived(BaseChannel channel, BaseMessage message);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public enum PushTokenRegistrationStatus { SUCCESS }

    interface Result<T> {
        void done(T value, SendBirdException e);
    }

    static final Gson GSON = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService IO = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "sendbird");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, ChannelHandler> HANDLERS = new ConcurrentHashMap<>();
    static volatile String userId;
    private static volatile long lastSeen;
    private static boolean polling;

    public static void connect(String id, ConnectHandler handler) {
        call("POST", url("chat", "connect"), map("userId", id), User.class, (User user, SendBirdException e) -> {
            if (e == null) {
                if (userId == null || !userId.equals(id)) {
                    lastSeen = System.currentTimeMillis();
                }
                userId = id;
                startPolling();
            }
            handler.onConnected(user, e);
        });
    }

    public static void addChannelHandler(String id, ChannelHandler handler) {
        HANDLERS.put(id, handler);
        startPolling();
    }

    public static ChannelHandler removeChannelHandler(String id) {
        return HANDLERS.remove(id);
    }

    public static void unregisterPushTokenAllForCurrentUser(UnregisterPushTokenHandler handler) {
        // Reports success without contacting any server, whereas SendBird removes the user's push
        // tokens there.
        MAIN.post(() -> handler.onUnregistered(null));
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        // Always reports SUCCESS without sending the token, whereas SendBird registers it with its
        // server.
        MAIN.post(() -> handler.onRegistered(PushTokenRegistrationStatus.SUCCESS, null));
    }

    // Polls for messages others sent while a user is connected and a handler listens.
    private static synchronized void startPolling() {
        if (polling || userId == null || HANDLERS.isEmpty()) {
            return;
        }
        polling = true;
        Type type = new TypeToken<List<UserMessage>>() { }.getType();
        // SendBird pushes messages over its live connection; this asks the server every two
        // seconds instead.
        IO.scheduleWithFixedDelay(() -> {
            try {
                HttpUrl u = url("chat", "updates").addQueryParameter("userId", userId)
                        .addQueryParameter("after", String.valueOf(lastSeen)).build();
                List<UserMessage> list = fetch("GET", u, null, type);
                for (UserMessage m : list) {
                    lastSeen = Math.max(lastSeen, m.getCreatedAt());
                    // Only the url is set, so handlers get a channel whose name, cover and last
                    // message are null, unlike the full channel SendBird passes.
                    GroupChannel channel = new GroupChannel();
                    channel.url = m.channelUrl;
                    MAIN.post(() -> {
                        for (ChannelHandler h : HANDLERS.values()) {
                            h.onMessageReceived(channel, m);
                        }
                    });
                }
            } catch (Exception ignored) {
                // the next poll tries again
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    static HttpUrl.Builder url(String... segments) {
        HttpUrl.Builder b = HttpUrl.get(System.getProperty("zallelia.server", "https://api.sendbird.example")).newBuilder();
        for (String s : segments) {
            b.addPathSegment(s);
        }
        return b;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new java.util.HashMap<>();
        m.put(key, value);
        return m;
    }

    // Runs the request on a background thread and hands the parsed answer to the main thread.
    static <T> void call(String method, HttpUrl.Builder u, Object body, Type type, Result<T> result) {
        IO.execute(() -> {
            T value = null;
            SendBirdException error = null;
            try {
                value = fetch(method, u.build(), body, type);
            } catch (SendBirdException e) {
                error = e;
            } catch (Exception e) {
                error = new SendBirdException(String.valueOf(e.getMessage()));
            }
            T v = value;
            SendBirdException err = error;
            MAIN.post(() -> result.done(v, err));
        });
    }

    private static <T> T fetch(String method, HttpUrl u, Object body, Type type) throws Exception {
        RequestBody rb = body == null ? null : RequestBody.create(GSON.toJson(body), MediaType.get("application/json; charset=utf-8"));
        try (Response res = HTTP.newCall(new Request.Builder().url(u).method(method, rb).build()).execute()) {
            String text = res.body().string();
            if (!res.isSuccessful()) {
                Map<?, ?> m = text.startsWith("{") ? GSON.fromJson(text, Map.class) : null;
                throw new SendBirdException(m != null && m.get("message") != null ? String.valueOf(m.get("message")) : res.message() + " " + res.code());
            }
            return GSON.fromJson(text, type);
        }
    }
}
