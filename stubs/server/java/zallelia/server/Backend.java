// Stand-in for the app's backend routes (the paths AllApi declares), with the Instagram/TikTok media lists and test-only routes.
package zallelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import zallelia.server.Store.Address;
import zallelia.server.Store.Campaign;
import zallelia.server.Store.Collection;
import zallelia.server.Store.Comment;
import zallelia.server.Store.Post;
import zallelia.server.Store.User;

import static zallelia.server.Server.fail;
import static zallelia.server.Server.m;

class Backend {

    static final int PAGE = 10;
    private final Store st;

    Backend(Server s) {
        st = s.store;

        // Sign-up, login, password reset (no auth)
        s.on("POST", "noauth/user/signup", r -> {
            String email = r.s("email").trim(), password = r.s("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6) {
                throw fail(400, "Please enter a valid email and a password of at least 6 characters");
            }
            if (st.byEmail(email) != null) {
                throw fail(400, "This Email is registered!");
            }
            User u = st.newUser(email);
            u.password = password;
            return st.login(u);
        });
        s.on("POST", "noauth/user/login", r -> {
            String[] cred = basic(r.auth);
            User u = cred == null ? null : st.byEmail(cred[0]);
            if (u == null || u.password == null || !u.password.equals(cred[1])) {
                throw fail(401, "Invalid Email or Password");
            }
            return st.login(u);
        });
        s.on("POST", "noauth/user/social", r -> {
            String fbId = r.s("facebookid");
            if (fbId.isEmpty()) {
                throw fail(400, "facebookid is required");
            }
            if (byFacebook(fbId) != null || (!r.s("email").isEmpty() && st.byEmail(r.s("email")) != null)) {
                throw fail(400, "User already registered");
            }
            User u = st.newUser(r.s("email"));
            u.facebookID = fbId;
            u.firstname = r.s("firstname");
            u.lastname = r.s("lastname");
            u.birthday = r.s("birthday");
            if (!r.s("profile_pic").isEmpty()) {
                u.profilePic = r.s("profile_pic");
            }
            return st.login(u);
        });
        s.on("POST", "noauth/user/fblogin", r -> {
            String[] cred = basic(r.auth);
            User u = cred == null ? null : byFacebook(cred[0]);
            if (u == null || cred[1].isEmpty()) {
                throw fail(401, "Facebook login failed");
            }
            u.facebookToken = cred[1];
            return st.login(u);
        });
        s.on("POST", "noauth/user/forgotpassword", r -> {
            User u = st.byEmail(r.s("email").trim());
            if (u == null) {
                throw fail(404, "There is no user with this email");
            }
            u.resetToken = UUID.randomUUID().toString().replace("-", "");
            String base = r.s("baseUrl").isEmpty() ? st.server.url() + "/reset" : r.s("baseUrl");
            resetLinks.put(u.id, base + "?id=" + u.id + "&token=" + u.resetToken);
            return m("message", "Reset link sent");
        });
        s.on("POST", "noauth/user/resetpassword/([^/]+)", r -> {
            User u = st.users.get(r.p(1));
            if (u == null || u.resetToken == null || !u.resetToken.equals(r.q("token"))) {
                throw fail(400, "The reset link is invalid or has expired");
            }
            if (r.s("newPassword").length() < 6 || !r.s("newPassword").equals(r.s("newPasswordConfirm"))) {
                throw fail(400, "Passwords must match and have at least 6 characters");
            }
            u.password = r.s("newPassword");
            u.resetToken = null;
            resetLinks.remove(u.id);
            return m("message", "Password changed", "id", u.id, "userID", u.id, "email", u.email);
        });

        // Profile
        s.on("GET", "user/checkusername/([^/]+)", r -> {
            User me = r.user();
            User other = st.byUsername(r.p(1));
            return m("exist", other != null && other != me ? "yes" : "no");
        });
        s.on("POST", "user/username", r -> setUsername(r.user(), r.s("username"), null));
        s.on("POST", "user/nameprofile", r -> setUsername(r.user(), r.s("username"), r.s("profilePic")));
        s.on("POST", "user/profileimage", r -> {
            Object[] part = r.parts().get("image");
            if (part == null || ((byte[]) part[1]).length == 0) {
                throw fail(400, "No image");
            }
            User u = r.user();
            u.profilePic = st.saveFile(part[0] == null ? "image" : (String) part[0], (byte[]) part[1]);
            return m("ID", u.profilePic);
        });
        s.on("POST", "user/device", r -> {
            User u = r.user();
            r.json().entrySet().forEach(e -> u.device.put(e.getKey(), r.s(e.getKey())));
            u.registerDevice = true;
            if (!r.s("firstname").isEmpty()) {
                u.firstname = r.s("firstname");
            }
            if (!r.s("lastname").isEmpty()) {
                u.lastname = r.s("lastname");
            }
            return m("message", "Device registered");
        });
        s.on("POST", "user/facebook", r -> {
            User u = r.user();
            User other = byFacebook(r.s("facebookID"));
            if (other != null && other != u) {
                throw fail(400, "This Facebook account is linked to another user");
            }
            u.facebook = r.s("facebook");
            u.facebookID = r.s("facebookID");
            u.facebookToken = r.s("facebookToken");
            return m("message", "Facebook linked");
        });
        s.on("POST", "user/instagram", r -> {
            User u = r.user();
            u.instagram = r.s("instagram");
            u.instagramID = r.s("instagramID");
            u.instagramToken = r.s("instagramToken");
            return m("message", "Instagram linked");
        });
        s.on("POST", "user/customer", r -> {
            r.user().customerID = r.s("customerID");
            return m("message", "Customer saved");
        });
        s.on("GET", "user/profile/([^/]+)", r -> {
            User me = r.user();
            User u = user(r.p(1));
            return m("userId", u.id, "numberFollowers", String.valueOf(st.followers(u.id)), "numberFollowing", String.valueOf(u.following.size()),
                    "isFollowed", st.isFollowed(me, u.id), "userInformation", st.userInformation(u));
        });
        s.on("POST", "user/interest", r -> {
            r.user().interests = r.s("interests");
            return m("message", "Interests updated");
        });

        // People
        s.on("GET", "user/trends", r -> {
            User me = r.user();
            List<User> all = new ArrayList<>(st.users.values());
            all.removeIf(u -> u == me || u.username.isEmpty());
            all.sort((a, b) -> st.followers(b.id) - st.followers(a.id));
            return m("users", Store.page(all, r.page(), PAGE).stream().map(u -> st.user(u, me)).collect(Collectors.toList()));
        });
        s.on("GET", "user/search", r -> {
            User me = r.user();
            String q = String.valueOf(r.q("q")).trim().toLowerCase();
            List<User> found = st.users.values().stream().filter(u -> u != me && !u.username.isEmpty()
                    && (u.username.toLowerCase().contains(q) || (u.firstname + " " + u.lastname).toLowerCase().contains(q))).collect(Collectors.toList());
            List<User> page = Store.page(found, r.page(), PAGE);
            if (page.isEmpty()) {
                return m("message", "Not Found");
            }
            return m("results", page.stream().map(u -> st.user1(u, me)).collect(Collectors.toList()));
        });
        s.on("POST", "user/follow", r -> {
            User me = r.user();
            User u = user(r.s("user_id"));
            if (u == me) {
                throw fail(400, "You can't follow yourself");
            }
            me.following.add(u.id);
            return m("message", "Followed");
        });
        s.on("POST", "user/unfollow", r -> {
            User me = r.user();
            me.following.remove(user(r.s("user_id")).id);
            return m("message", "Unfollowed");
        });
        s.on("GET", "user/followers", r -> {
            User me = r.user();
            List<User> l = st.users.values().stream().filter(u -> u.following.contains(me.id)).collect(Collectors.toList());
            return follows("followers", l, me, r.page());
        });
        s.on("GET", "user/following", r -> {
            User me = r.user();
            List<User> l = me.following.stream().map(st.users::get).filter(u -> u != null).collect(Collectors.toList());
            return follows("following", l, me, r.page());
        });

        // Interests and categories
        s.on("GET", "interest", r -> {
            r.user();
            List<Object> l = new ArrayList<>();
            st.seed.getAsJsonArray("categories").forEach(e -> l.add(m("id", Store.str(e.getAsJsonObject(), "id"),
                    "name", Store.str(e.getAsJsonObject(), "name"), "image_url", st.pic("media/interest-" + Store.str(e.getAsJsonObject(), "id") + ".png"))));
            return l;
        });
        s.on("GET", "category", r -> {
            r.user();
            return st.seed.getAsJsonArray("categories");
        });

        // Posts
        s.on("GET", "zallelia/list", r -> feed("flatlays", sorted(st.posts.values(), false), r));
        s.on("GET", "zallelia/trends", r -> feed("flatlays", sorted(st.posts.values(), true), r));
        s.on("GET", "zallelia/detail/([^/]+)", r -> m("flatlays", List.of(st.zallelia(post(r.p(1)), r.user()))));
        s.on("GET", "zallelia/user/([^/]+)", r -> feed("flatlays", st.postsOf(user(r.p(1)).id), r));
        s.on("GET", "zallelia/category", r -> {
            String c = String.valueOf(r.q("category")).trim().toLowerCase();
            boolean byTag = "true".equals(r.q("tag"));
            List<Post> l = sorted(st.posts.values(), c.equals("trending"));
            if (!c.isEmpty() && !c.equals("latest") && !c.equals("trending") && !c.equals("all")) {
                l.removeIf(p -> !(p.category.toLowerCase().startsWith(c) || p.tags.contains(c.replace("#", ""))
                        || (byTag && p.description.toLowerCase().contains(c))));
            }
            return feed("results", l, r);
        });
        s.on("POST", "zallelia/add", r -> {
            User me = r.user();
            Map<String, Object[]> parts = r.parts();
            Object[] image = parts.get("image");
            if (image == null || ((byte[]) image[1]).length == 0) {
                throw fail(400, "No image");
            }
            String desc = parts.containsKey("description") ? new String((byte[]) parts.get("description")[1], StandardCharsets.UTF_8) : "";
            Post p = st.newPost(me.id, st.saveFile(image[0] == null ? "image" : (String) image[0], (byte[]) image[1]), desc, "");
            for (JsonElement c : st.seed.getAsJsonArray("categories")) {
                String name = Store.str(c.getAsJsonObject(), "name");
                if (p.tags.contains(name.toLowerCase())) {
                    p.category = name;
                }
            }
            st.posts.put(p.id, p);
            return m("id", p.id, "zallelia", st.zallelia(p, me));
        });
        s.on("POST", "zallelia/description", r -> {
            Post p = own(r.user(), r.s("zallelia_Id"));
            st.setDescription(p, r.s("description"));
            return m("message", "Description updated");
        });
        s.on("POST", "zallelia/tag", r -> {
            Post p = own(r.user(), r.s("zallelia_Id"));
            // The app sends "-1" for a cleared collection chip.
            if (r.s("item_id").isEmpty() || r.s("item_id").equals("-1")) {
                return m("message", "No tag");
            }
            Collection c = st.collections.get(r.s("item_id"));
            if (c == null || !"collection".equals(r.s("item_type"))) {
                throw fail(404, "Not Found");
            }
            p.collectionTag = c.id;
            return m("message", "Tag created");
        });
        s.on("POST", "zallelia/delete", r -> {
            Post p = own(r.user(), r.s("zallelia_Id"));
            st.posts.remove(p.id);
            return m("message", "zallelia Successfully Deleted");
        });
        s.on("POST", "zallelia/like", r -> {
            Post p = post(r.s("zalleliaId"));
            p.likes.add(r.user().id);
            return m("message", "Liked", "likeCount", String.valueOf(p.likes.size()));
        });
        s.on("POST", "zallelia/unlike", r -> {
            Post p = post(r.s("zallelia_Id"));
            p.likes.remove(r.user().id);
            return m("message", "Unliked", "likeCount", String.valueOf(p.likes.size()));
        });
        s.on("GET", "zallelia/comments/([^/]+)", r -> {
            r.user();
            List<Object> l = new ArrayList<>();
            for (Comment c : Store.page(post(r.p(1)).comments, r.page(), 50)) {
                User u = st.users.get(c.userId);
                l.add(m("commentID", c.id, "comment", c.text, "userID", c.userId, "username", u == null ? "" : u.username,
                        "profilePic", u == null ? "" : st.pic(u.profilePic)));
            }
            return m("comments", l);
        });
        s.on("POST", "zallelia/comment", r -> {
            User me = r.user();
            if (r.s("comment").trim().isEmpty()) {
                throw fail(400, "Empty comment");
            }
            Comment c = st.addComment(post(r.s("zalleliaId")), me.id, r.s("comment"));
            return m("commentId", c.id, "comments", m("commentID", c.id, "comment", c.text, "userID", me.id, "username", me.username,
                    "profilePic", st.pic(me.profilePic)));
        });
        s.on("POST", "zallelia/comment/delete", r -> {
            User me = r.user();
            for (Post p : st.posts.values()) {
                for (Comment c : p.comments) {
                    if (c.id.equals(r.s("commentId"))) {
                        if (!c.userId.equals(me.id) && !p.userId.equals(me.id)) {
                            throw fail(403, "Not your comment");
                        }
                        p.comments.remove(c);
                        return m("message", "Comment deleted");
                    }
                }
            }
            throw fail(404, "Not Found");
        });

        // Collections
        s.on("GET", "collection/user/([^/]+)", r -> {
            r.user();
            String uid = user(r.p(1)).id;
            List<Collection> l = st.collections.values().stream().filter(c -> c.userId.equals(uid)).collect(Collectors.toList());
            return m("collections", Store.page(l, r.page(), PAGE).stream().map(st::collection1).collect(Collectors.toList()));
        });
        s.on("POST", "collection/add", r -> {
            User me = r.user();
            if (r.s("collection_name").trim().isEmpty()) {
                throw fail(400, "Collection name is required");
            }
            Collection c = new Collection();
            c.id = st.newId();
            c.userId = me.id;
            c.name = r.s("collection_name").trim();
            c.description = r.s("description");
            st.collections.put(c.id, c);
            return m("collection_id", c.id);
        });
        s.on("POST", "collection/rename/([^/]+)", r -> {
            Collection c = collection(r.user(), r.p(1));
            if (r.s("collection_name").trim().isEmpty()) {
                throw fail(400, "Collection name is required");
            }
            c.name = r.s("collection_name").trim();
            c.description = r.s("description");
            return m("message", "Collection renamed");
        });
        s.on("POST", "collection/delete", r -> {
            st.collections.remove(collection(r.user(), r.s("collection_id")).id);
            return m("message", "Collection deleted");
        });
        s.on("POST", "collection/product/([^/]+)", r -> {
            Collection c = collection(r.user(), r.p(1));
            String id = catalog(r.s("product_id"));
            if (!c.products.contains(id)) {
                c.products.add(id);
            }
            return m("product_id", id, "product", st.product(id));
        });
        s.on("POST", "collection/product/delete/([^/]+)", r -> {
            collection(r.user(), r.p(1)).products.remove(r.s("product_id"));
            return m("message", "Product removed");
        });

        // Wishlist ("cart")
        s.on("GET", "cart", r -> cart(r.user(), r.page()));
        s.on("POST", "cart/add", r -> {
            r.user().wishlist.add(catalog(r.s("productID")));
            return m("message", "Added to Wishlist");
        });
        s.on("POST", "cart/remove", r -> {
            User me = r.user();
            if (!me.wishlist.remove(r.s("productID"))) {
                throw fail(404, "Not Found");
            }
            return cart(me, 1);
        });

        // Addresses
        s.on("GET", "address", r -> {
            List<Address> l = st.addressesOf(r.user().id);
            if (l.isEmpty()) {
                return m("message", "there is no Address list");
            }
            return m("address", l.stream().map(st::address).collect(Collectors.toList()));
        });
        s.on("POST", "address/add", r -> {
            User me = r.user();
            for (String k : new String[]{"first_name", "last_name", "line1", "city", "zip", "country"}) {
                if (r.s(k).trim().isEmpty()) {
                    throw fail(400, k + " is required");
                }
            }
            st.addAddress(me.id, r.json().deepCopy());
            return m("address", st.addressesOf(me.id).stream().map(st::address).collect(Collectors.toList()));
        });
        s.on("POST", "address/remove", r -> {
            Address a = address(r.user(), r.s("address_id"));
            st.addresses.remove(a.id);
            List<Address> rest = st.addressesOf(a.userId);
            if (a.main == 1 && !rest.isEmpty()) {
                rest.get(0).main = 1;
            }
            return m("message", "Address removed");
        });
        s.on("POST", "address/main", r -> {
            Address a = address(r.user(), r.s("address_id"));
            st.addressesOf(a.userId).forEach(o -> o.main = 0);
            a.main = 1;
            return m("message", "Default address set");
        });

        // Campaigns
        s.on("GET", "campaign", r -> {
            User me = r.user();
            return Store.page(new ArrayList<>(st.campaigns.values()), r.page(), PAGE).stream().map(c -> st.campaign(c, me)).collect(Collectors.toList());
        });
        s.on("GET", "campaign/detail/([^/]+)", r -> m("campaigns", List.of(st.campaign(campaign(r.p(1)), r.user()))));
        s.on("POST", "campaign/apply", r -> {
            User me = r.user();
            Campaign c = campaign(r.s("campaignID"));
            address(me, r.s("addressID"));
            if (c.status.containsKey(me.id)) {
                throw fail(400, "Already applied");
            }
            c.status.put(me.id, "pending");
            c.address.put(me.id, r.s("addressID"));
            return m("message", "Applied Successfully");
        });
        s.on("GET", "campaign/content/([^/]+)/([^/]+)", r -> {
            r.user();
            Campaign c = campaign(r.p(1));
            return m("campaigns", List.of(st.campaign(c, st.users.get(r.p(2)))), "contents", List.of(st.content(c, r.p(2))));
        });
        s.on("POST", "campaign/content/remove", r -> {
            User me = r.user();
            for (Campaign c : st.campaigns.values()) {
                if (c.content.getOrDefault(me.id, new ArrayList<>()).removeIf(x -> x[0].equals(r.s("campaignContentID")))) {
                    return m("message", "Content Deleted");
                }
            }
            throw fail(404, "Not Found");
        });
        s.on("POST", "campaign/content/([^/]+)", r -> {
            User me = r.user();
            Campaign c = campaign(r.p(1));
            if (!"approve".equals(c.status.get(me.id))) {
                throw fail(403, "Your application is not approved");
            }
            Object[] image = r.parts().get("image");
            if (image == null || ((byte[]) image[1]).length == 0) {
                throw fail(400, "No image");
            }
            String path = st.saveFile(image[0] == null ? "image" : (String) image[0], (byte[]) image[1]);
            c.content.computeIfAbsent(me.id, k -> new ArrayList<>()).add(new String[]{st.newId(), path, String.valueOf(r.q("description"))});
            return st.content(c, me.id);
        });

        // Instagram Graph v1 / TikTok OAuth stand-ins (the app's requests keep their paths) and imported media lists
        s.on("GET", "v1/users/self", r -> {
            for (JsonElement e : st.seed.getAsJsonArray("instagramAccounts")) {
                JsonObject a = e.getAsJsonObject();
                if (Store.str(a, "access_token").equals(r.q("access_token"))) {
                    // Only id, username, full_name and profile_picture are returned, while the
                    // legacy Instagram user object also carried bio, website and counts.
                    return m("data", m("id", Store.str(a, "id"), "username", Store.str(a, "username"), "full_name", Store.str(a, "full_name"),
                            "profile_picture", st.pic(Store.str(a, "profile_picture"))));
                }
            }
            throw new Server.Fail(400, m("meta", m("code", 400, "error_type", "OAuthAccessTokenException", "error_message", "The access_token provided is invalid.")));
        });
        s.on("POST", "oauth/refresh_token/?", r -> {
            for (JsonElement e : st.seed.getAsJsonArray("tiktokAccounts")) {
                JsonObject a = e.getAsJsonObject();
                if (Store.str(a, "refresh_token").equals(r.q("refresh_token"))) {
                    a.addProperty("access_token", "act." + UUID.randomUUID());
                    a.addProperty("refresh_token", "rft." + UUID.randomUUID());
                    // TikTok's refresh reply also carries expires_in, refresh_expires_in and scope
                    // in data, which this reply leaves out.
                    return m("message", "success", "data", m("open_id", Store.str(a, "open_id"), "access_token", Store.str(a, "access_token"),
                            "refresh_token", Store.str(a, "refresh_token")));
                }
            }
            return m("message", "error", "data", m("description", "Refresh token is invalid or expired", "error_code", 10010));
        });
        s.on("GET", "social/(instagram|tiktok)/media", r -> {
            User u = r.auth != null && st.users.containsKey(r.auth) ? st.users.get(r.auth) : user(String.valueOf(r.q("userId")));
            List<Object> l = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray(r.p(1) + "Media")) {
                JsonObject o = e.getAsJsonObject();
                l.add(m("id", Store.str(o, "id"), "caption", Store.str(o, "caption"), "media_type", Store.str(o, "media_type"),
                        "media_url", st.pic(Store.str(o, "media_url")), "timestamp", Store.str(o, "timestamp"),
                        "username", r.p(1).equals("instagram") && !u.instagram.isEmpty() ? u.instagram : u.username));
            }
            return m("data", l);
        });

        // Test-only routes
        s.on("GET", "test/resetLink", r -> {
            User u = st.byEmail(String.valueOf(r.q("email")));
            if (u == null || !resetLinks.containsKey(u.id)) {
                throw fail(404, "Not Found");
            }
            return m("link", resetLinks.get(u.id), "id", u.id, "token", u.resetToken);
        });
        s.on("GET", "test/user", r -> {
            User u = st.byEmail(String.valueOf(r.q("email")));
            if (u == null) {
                throw fail(404, "Not Found");
            }
            Map<String, Object> o = st.login(u);
            o.put("followers", st.followers(u.id));
            o.put("following", u.following);
            o.put("wishlist", u.wishlist);
            o.put("device", u.device);
            return o;
        });
        s.on("POST", "test/campaign/approve", r -> {
            Campaign c = campaign(String.valueOf(r.q("campaignID")));
            User u = user(String.valueOf(r.q("userID")));
            c.status.put(u.id, r.q("status") == null ? "approve" : r.q("status"));
            return m("message", c.status.get(u.id));
        });
    }

    private final Map<String, String> resetLinks = new java.util.HashMap<>();

    private static String[] basic(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        try {
            String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private User byFacebook(String id) {
        return id.isEmpty() ? null : st.users.values().stream().filter(u -> id.equals(u.facebookID)).findFirst().orElse(null);
    }

    private Object setUsername(User u, String name, String pic) {
        name = name.trim().toLowerCase();
        User other = st.byUsername(name);
        if (name.isEmpty() || (other != null && other != u)) {
            throw fail(400, "Username Already Exists!");
        }
        u.username = name;
        if (pic != null && !pic.isEmpty()) {
            u.profilePic = pic;
        }
        return m("message", "Username saved");
    }

    private User user(String id) {
        User u = st.users.get(id);
        if (u == null) {
            throw fail(404, "User not found");
        }
        return u;
    }

    private Post post(String id) {
        Post p = st.posts.get(id);
        if (p == null) {
            throw fail(404, "Not Found");
        }
        return p;
    }

    private Post own(User me, String id) {
        Post p = post(id);
        if (!p.userId.equals(me.id)) {
            throw fail(403, "Not your post");
        }
        return p;
    }

    private Collection collection(User me, String id) {
        Collection c = st.collections.get(id);
        if (c == null || !c.userId.equals(me.id)) {
            throw fail(404, "Not Found");
        }
        return c;
    }

    private Address address(User me, String id) {
        Address a = st.addresses.get(id);
        if (a == null || !a.userId.equals(me.id)) {
            throw fail(404, "Address not found");
        }
        return a;
    }

    private Campaign campaign(String id) {
        Campaign c = st.campaigns.get(id);
        if (c == null) {
            throw fail(404, "Not Found");
        }
        return c;
    }

    private String catalog(String id) {
        if (!st.products.containsKey(id)) {
            throw fail(404, "Product not found");
        }
        return id;
    }

    private List<Post> sorted(java.util.Collection<Post> all, boolean byLikes) {
        List<Post> l = new ArrayList<>(all);
        l.sort(byLikes ? (a, b) -> b.likes.size() - a.likes.size() : (a, b) -> Long.compare(b.created, a.created));
        return l;
    }

    /** A page of posts under key; an empty page after the first says "there is no Zallelia list". */
    private Object feed(String key, List<Post> all, Server.Req r) {
        User me = r.user();
        List<Post> page = Store.page(all, r.page(), PAGE);
        Map<String, Object> o = m(key, st.zallelias(page, me));
        if (page.isEmpty() && r.page() > 1) {
            o.put("message", "there is no Zallelia list");
        }
        return o;
    }

    private Object follows(String key, List<User> all, User me, int page) {
        List<User> l = Store.page(all, page, PAGE);
        if (l.isEmpty() && page > 1) {
            return m("message", "Not Found");
        }
        return m(key, l.stream().map(u -> st.user1(u, me)).collect(Collectors.toList()));
    }

    private Object cart(User me, int page) {
        List<String> l = Store.page(new ArrayList<>(me.wishlist), page, PAGE);
        if (l.isEmpty()) {
            return m("message", "No result");
        }
        List<Object> items = new ArrayList<>();
        for (String id : l) {
            Map<String, Object> p = st.product(id);
            items.add(m("productID", id, "name", p.get("name"), "image", p.get("image"), "price", p.get("price")));
        }
        return m("products", items);
    }
}
