// Stand-in for the chat service behind the SendBird stand-in (the routes it calls), with a route for the other party to open a channel.
package zallelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static zallelia.server.Server.fail;
import static zallelia.server.Server.m;
import static zallelia.server.Store.str;

class Chat {

    static class Channel {
        String url, name, coverUrl, inviterId;
        List<String> members = new ArrayList<>();
        List<Map<String, Object>> messages = new ArrayList<>();
        Map<String, Integer> read = new HashMap<>();
        long created;
    }

    private final Store st;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private long clock;
    private long nextId = 1;

    Chat(Server s) {
        st = s.store;
        for (JsonElement e : st.seed.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject inviter = o.getAsJsonObject("inviter");
            users.put(str(inviter, "userId"), new String[]{str(inviter, "nickname"), str(inviter, "profileUrl")});
            Channel c = open(str(o, "name"), str(o, "coverUrl"), str(inviter, "userId"), Store.list(o, "memberIds"));
            channels.put(str(o, "url"), channels.remove(c.url));
            c.url = str(o, "url");
            for (JsonElement msg : o.getAsJsonArray("messages")) {
                post(c, str(msg.getAsJsonObject(), "userId"), str(msg.getAsJsonObject(), "message"));
            }
        }

        s.on("POST", "chat/connect", r -> {
            String id = r.s("userId");
            if (id.isEmpty()) {
                throw fail(400, "userId is required");
            }
            users.putIfAbsent(id, new String[]{id, ""});
            return user(id);
        });
        s.on("GET", "chat/channels", r -> {
            String u = String.valueOf(r.q("userId"));
            List<Channel> mine = new ArrayList<>();
            channels.values().stream().filter(c -> c.members.contains(u)).forEach(mine::add);
            mine.sort((a, b) -> Long.compare(last(b), last(a)));
            List<Object> out = new ArrayList<>();
            mine.forEach(c -> out.add(channel(c, u)));
            return out;
        });
        s.on("GET", "chat/channels/([^/]+)", r -> channel(channel(r.p(1)), String.valueOf(r.q("userId"))));
        s.on("GET", "chat/channels/([^/]+)/messages", r -> {
            List<Map<String, Object>> all = channel(r.p(1)).messages;
            int limit = r.q("limit") == null ? all.size() : Integer.parseInt(r.q("limit"));
            return new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size()));
        });
        s.on("POST", "chat/channels/([^/]+)/messages", r -> {
            Channel c = channel(r.p(1));
            if (!c.members.contains(r.s("userId"))) {
                throw fail(403, "Not a member of this channel");
            }
            if (r.s("message").isEmpty()) {
                throw fail(400, "Empty message");
            }
            return post(c, r.s("userId"), r.s("message"));
        });
        s.on("POST", "chat/channels/([^/]+)/read", r -> {
            Channel c = channel(r.p(1));
            c.read.put(r.s("userId"), c.messages.size());
            return m();
        });
        s.on("GET", "chat/updates", r -> {
            String u = String.valueOf(r.q("userId"));
            long after = r.q("after") == null ? 0 : Long.parseLong(r.q("after"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Channel c : channels.values()) {
                if (c.members.contains(u)) {
                    c.messages.stream().filter(msg -> (Long) msg.get("createdAt") > after && !u.equals(((Map<?, ?>) msg.get("sender")).get("userId")))
                            .forEach(out::add);
                }
            }
            out.sort((a, b) -> Long.compare((Long) a.get("createdAt"), (Long) b.get("createdAt")));
            return out;
        });
        s.on("POST", "chat/channels", r -> {
            List<String> members = new ArrayList<>();
            if (r.json().has("memberIds")) {
                r.json().getAsJsonArray("memberIds").forEach(e -> members.add(e.getAsString()));
            }
            if (r.s("inviterId").isEmpty() || members.isEmpty()) {
                throw fail(400, "inviterId and memberIds are required");
            }
            users.putIfAbsent(r.s("inviterId"), new String[]{r.s("name"), r.s("coverUrl")});
            return channel(open(r.s("name"), r.s("coverUrl"), r.s("inviterId"), members), r.s("inviterId"));
        });
    }

    private long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private Channel open(String name, String cover, String inviter, List<String> members) {
        Channel c = new Channel();
        c.url = "sendbird_group_channel_" + st.newId();
        c.name = name;
        c.coverUrl = cover;
        c.inviterId = inviter;
        c.members.add(inviter);
        members.stream().filter(id -> !c.members.contains(id)).forEach(c.members::add);
        c.members.forEach(id -> users.putIfAbsent(id, new String[]{id, ""}));
        c.created = now();
        channels.put(c.url, c);
        return c;
    }

    private Map<String, Object> post(Channel c, String userId, String text) {
        Map<String, Object> msg = m("messageId", nextId++, "channelUrl", c.url, "message", text, "createdAt", now(), "sender", user(userId));
        c.messages.add(msg);
        c.read.put(userId, c.messages.size());
        return msg;
    }

    private long last(Channel c) {
        return c.messages.isEmpty() ? c.created : (Long) c.messages.get(c.messages.size() - 1).get("createdAt");
    }

    /** A chat user; "creator__"+email of an app user takes that user's name and picture. */
    private Map<String, Object> user(String id) {
        Store.User app = id.startsWith("creator__") ? st.byEmail(id.substring(9)) : null;
        if (app != null) {
            return m("userId", id, "nickname", app.username.isEmpty() ? app.firstname : app.username, "profileUrl", st.pic(app.profilePic));
        }
        String[] u = users.getOrDefault(id, new String[]{id, ""});
        return m("userId", id, "nickname", u[0], "profileUrl", st.pic(u[1]));
    }

    private Channel channel(String url) {
        Channel c = channels.get(url);
        if (c == null) {
            throw fail(404, "Channel not found");
        }
        return c;
    }

    private Map<String, Object> channel(Channel c, String userId) {
        List<Object> members = new ArrayList<>();
        c.members.forEach(id -> members.add(user(id)));
        int unread = 0;
        for (int i = c.read.getOrDefault(userId, 0); i < c.messages.size(); i++) {
            if (!userId.equals(((Map<?, ?>) c.messages.get(i).get("sender")).get("userId"))) {
                unread++;
            }
        }
        return m("url", c.url, "name", c.name, "coverUrl", st.pic(c.coverUrl), "inviter", user(c.inviterId), "members", members,
                "lastMessage", c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1), "unreadMessageCount", unread);
    }
}
