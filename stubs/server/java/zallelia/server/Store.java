// Stand-in server state: everything in memory, seeded from seed.json (resource, or the file path in -Dzallelia.seed).
package zallelia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static zallelia.server.Server.m;

class Store {

    static class User {
        String id, email, password, username = "", firstname = "", lastname = "", profilePic = "media/avatar-default.png";
        String birthday = "", gender = "", phone = "", customerID = "", interests = "[]";
        String facebookID = "", facebookToken = "", facebook = "", instagram = "", instagramID = "", instagramToken = "";
        String resetToken;
        boolean registerDevice;
        Map<String, String> device = new HashMap<>();
        Set<String> following = new LinkedHashSet<>();
        Set<String> wishlist = new LinkedHashSet<>();
    }

    static class Post {
        String id, userId, image, description = "", category = "", externalUrl = "", collectionTag;
        List<String> tags = new ArrayList<>();
        long created;
        Set<String> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, userId, text;
    }

    static class Collection {
        String id, userId, name, description = "";
        List<String> products = new ArrayList<>();
    }

    static class Address {
        String id, userId;
        JsonObject fields;
        int main;
    }

    static class Campaign {
        JsonObject data;
        Map<String, String> status = new HashMap<>();
        Map<String, String> address = new HashMap<>();
        Map<String, List<String[]>> content = new HashMap<>();
    }

    final Server server;
    final AtomicInteger ids = new AtomicInteger(5000);
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Collection> collections = new LinkedHashMap<>();
    final Map<String, Address> addresses = new LinkedHashMap<>();
    final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();

    Store(Server server) {
        this.server = server;
        seed = load();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.username = str(o, "username");
            u.firstname = str(o, "firstname");
            u.lastname = str(o, "lastname");
            u.profilePic = str(o, "profilePic");
            u.interests = o.has("interests") ? str(o, "interests") : "[]";
            u.facebookID = str(o, "facebookID");
            u.following.addAll(list(o, "following"));
            u.wishlist.addAll(list(o, "wishlist"));
            users.put(u.id, u);
        }
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = newPost(str(o, "userId"), str(o, "image"), str(o, "description"), str(o, "category"));
            p.id = str(o, "id");
            p.created = now - (++i) * 3600_000L;
            p.externalUrl = str(o, "externalUrl");
            p.collectionTag = o.has("collection") ? str(o, "collection") : null;
            p.likes.addAll(list(o, "likes"));
            for (JsonElement c : o.has("comments") ? o.getAsJsonArray("comments") : new JsonArray()) {
                addComment(p, str(c.getAsJsonObject(), "userId"), str(c.getAsJsonObject(), "comment"));
            }
            posts.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            JsonObject o = e.getAsJsonObject();
            Collection c = new Collection();
            c.id = str(o, "id");
            c.userId = str(o, "userId");
            c.name = str(o, "name");
            c.products.addAll(list(o, "products"));
            collections.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            addAddress(str(o, "userId"), o);
        }
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            shops.put(str(e.getAsJsonObject(), "domain"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("campaigns")) {
            Campaign c = new Campaign();
            c.data = e.getAsJsonObject();
            campaigns.put(str(c.data, "id"), c);
        }
    }

    private static JsonObject load() {
        try {
            String path = System.getProperty("zallelia.seed");
            InputStream in = path != null ? Files.newInputStream(Paths.get(path)) : Store.class.getResourceAsStream("/seed.json");
            if (in == null) {
                in = Files.newInputStream(Paths.get("stubs/server/data/seed.json"));
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<String> list(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> l.add(e.getAsString()));
        }
        return l;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A stored path as an absolute URL of this server. */
    String pic(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : server.url() + "/" + path;
    }

    String saveFile(String name, byte[] bytes) {
        String path = "uploads/" + newId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(path, bytes);
        return path;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User byUsername(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String email) {
        User u = new User();
        u.id = newId();
        u.email = email;
        users.put(u.id, u);
        return u;
    }

    Post newPost(String userId, String image, String description, String category) {
        Post p = new Post();
        p.id = newId();
        p.userId = userId;
        p.image = image;
        p.created = System.currentTimeMillis();
        setDescription(p, description);
        p.category = category;
        return p;
    }

    /** The description and its #tags. */
    void setDescription(Post p, String description) {
        p.description = description;
        p.tags.clear();
        java.util.regex.Matcher t = java.util.regex.Pattern.compile("#(\\w+)").matcher(description);
        while (t.find()) {
            p.tags.add(t.group(1).toLowerCase());
        }
    }

    Comment addComment(Post p, String userId, String text) {
        Comment c = new Comment();
        c.id = newId();
        c.userId = userId;
        c.text = text;
        p.comments.add(0, c);
        return c;
    }

    Address addAddress(String userId, JsonObject fields) {
        Address a = new Address();
        a.id = fields.has("id") ? str(fields, "id") : newId();
        a.userId = userId;
        a.main = fields.has("main") ? fields.get("main").getAsInt() : 0;
        fields.remove("id");
        fields.remove("userId");
        fields.remove("main");
        a.fields = fields;
        if (a.main == 1 || addressesOf(userId).isEmpty()) {
            addressesOf(userId).forEach(o -> o.main = 0);
            a.main = 1;
        }
        addresses.put(a.id, a);
        return a;
    }

    List<Address> addressesOf(String userId) {
        List<Address> l = new ArrayList<>();
        addresses.values().stream().filter(a -> a.userId.equals(userId)).forEach(l::add);
        return l;
    }

    int followers(String userId) {
        return (int) users.values().stream().filter(u -> u.following.contains(userId)).count();
    }

    List<Post> postsOf(String userId) {
        List<Post> l = new ArrayList<>();
        posts.values().stream().filter(p -> p.userId.equals(userId)).forEach(l::add);
        l.sort((a, b) -> Long.compare(b.created, a.created));
        return l;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // JSON in the shapes of the app's beans

    String isFollowed(User viewer, String userId) {
        return viewer != null && viewer.following.contains(userId) ? "1" : "0";
    }

    Map<String, Object> zallelia(Post p, User viewer) {
        User u = users.get(p.userId);
        List<Object> tags = new ArrayList<>();
        Collection c = p.collectionTag == null ? null : collections.get(p.collectionTag);
        if (c != null) {
            List<Object> items = new ArrayList<>();
            for (String id : c.products) {
                JsonObject pr = products.get(id);
                items.add(m("productID", id, "name", pr == null ? "" : str(pr, "name"),
                        "image", pr == null ? "" : pic(pr.getAsJsonArray("images").get(0).getAsString()), "price", pr == null ? "" : price(pr)));
            }
            tags.add(m("name", c.name, "products", items));
        }
        return m("zalleliaID", p.id, "zalleliaImage", pic(p.image), "description", p.description,
                "likeCount", String.valueOf(p.likes.size()), "isLiked", viewer != null && p.likes.contains(viewer.id) ? "1" : "0",
                "userID", p.userId, "username", u == null ? "" : u.username, "profilePic", u == null ? "" : pic(u.profilePic),
                "categoryName", p.category, "collectionTags", tags, "externalUrl", p.externalUrl == null ? "" : p.externalUrl);
    }

    List<Object> zallelias(List<Post> list, User viewer) {
        List<Object> l = new ArrayList<>();
        list.forEach(p -> l.add(zallelia(p, viewer)));
        return l;
    }

    /** bean.User (trends) */
    Map<String, Object> user(User u, User viewer) {
        return m("userID", u.id, "username", u.username, "profilePic", pic(u.profilePic), "followsCount", String.valueOf(followers(u.id)),
                "isFollowed", isFollowed(viewer, u.id), "flatlays", zallelias(page(postsOf(u.id), 1, 6), viewer));
    }

    /** bean.User1 (people search, followers) */
    Map<String, Object> user1(User u, User viewer) {
        return m("id", u.id, "username", u.username, "profilePic", pic(u.profilePic), "isFollowed", isFollowed(viewer, u.id),
                "flatlays", zallelias(page(postsOf(u.id), 1, 6), viewer));
    }

    /** RegisterUserResponse (LoginRes keys) */
    Map<String, Object> login(User u) {
        return m("id", u.id, "userID", u.id, "email", u.email, "username", u.username, "profilePic", pic(u.profilePic),
                "firstname", u.firstname, "lastname", u.lastname, "birthday", u.birthday, "customerID", u.customerID,
                "interests", u.interests, "facebookID", u.facebookID, "instagramToken", u.instagramToken, "isRegisterDevice", u.registerDevice);
    }

    Map<String, Object> userInformation(User u) {
        return m("interests", u.interests, "username", u.username, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "phone_num", u.phone, "birthday", u.birthday, "profilePic", pic(u.profilePic), "gender", u.gender, "customerID", u.customerID,
                "facebookID", u.facebookID, "instagramToken", u.instagramToken);
    }

    Map<String, Object> address(Address a) {
        JsonObject f = a.fields.deepCopy();
        f.addProperty("main", a.main);
        return m("addressID", a.id, "address", f);
    }

    static String price(JsonObject product) {
        return str(product.getAsJsonArray("variants").get(0).getAsJsonObject(), "price");
    }

    /** bean.Product of a catalog product (collections) */
    Map<String, Object> product(String id) {
        JsonObject p = products.get(id);
        JsonObject shop = p == null ? null : shops.get(str(p, "shop"));
        return m("productId", id, "name", p == null ? "" : str(p, "name"), "image", p == null ? "" : pic(p.getAsJsonArray("images").get(0).getAsString()),
                "price", p == null ? "" : price(p), "shopname", shop == null ? "" : str(shop, "domain"), "shoptoken", shop == null ? "" : str(shop, "token"));
    }

    Map<String, Object> collection1(Collection c) {
        List<Object> items = new ArrayList<>();
        c.products.forEach(id -> items.add(product(id)));
        return m("collectionId", c.id, "collection", m("name", c.name, "description", c.description), "products", items);
    }

    Map<String, Object> campaign(Campaign c, User viewer) {
        Map<String, Object> o = m();
        c.data.entrySet().forEach(e -> o.put(e.getKey(), e.getValue()));
        o.put("merchantProfilePhoto", pic(str(c.data, "merchantProfilePhoto")));
        List<Object> photos = new ArrayList<>();
        list(c.data, "photos").forEach(p -> photos.add(m("image", pic(p))));
        o.put("photos", photos);
        o.put("collaboratingStatus", viewer == null ? null : c.status.get(viewer.id));
        return o;
    }

    Map<String, Object> content(Campaign c, String userId) {
        List<Object> items = new ArrayList<>();
        c.content.getOrDefault(userId, new ArrayList<>()).forEach(x -> items.add(m("campaignContentID", x[0], "image", pic(x[1]))));
        return m("campaignContent", items);
    }
}
