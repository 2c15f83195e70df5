// Stand-in for the product search API, the Stripe-like card API and the Shopify checkout the backend fronts (with order history).
package zallelia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import zallelia.server.Store.User;

import static zallelia.server.Server.fail;
import static zallelia.server.Server.m;
import static zallelia.server.Store.str;

class Shop {

    static class Checkout {
        String token, shop, userId, email, discount, handle = "";
        List<Object[]> lines = new ArrayList<>();
        JsonObject address;
        boolean completed;
    }

    private final Store st;
    private final Map<String, String> customers = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> sources = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, Checkout> checkouts = new HashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();

    Shop(Server s) {
        st = s.store;

        // Product search over the catalog: {keyword, page, subID}; product info by ids in request order
        s.on("POST", "v1/search", r -> {
            String[] words = r.s("keyword").toLowerCase().trim().split("\\s+");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : st.products.values()) {
                String text = (str(p, "name") + " " + str(p, "brand") + " " + str(p, "category") + " " + str(p, "description") + " "
                        + Store.list(p, "tags")).toLowerCase();
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (all) {
                    found.add(p);
                }
            }
            int page;
            try {
                page = Math.max(1, Integer.parseInt(r.s("page")));
            } catch (NumberFormatException e) {
                page = 1;
            }
            List<Object> shopify = new ArrayList<>(), frenzy = new ArrayList<>();
            for (JsonObject p : Store.page(found, page, Backend.PAGE)) {
                ("shopify".equals(network(p)) ? shopify : frenzy).add(affiliate(p));
            }
            Map<String, Object> o = m("shopify", shopify, "frenzy", frenzy);
            if (shopify.isEmpty() && frenzy.isEmpty()) {
                o.put("message", "No result");
            }
            return o;
        });
        s.on("POST", "v1/products", r -> {
            JsonElement ids = r.json().get("ids");
            List<String> list = new ArrayList<>();
            if (ids != null && ids.isJsonArray()) {
                ids.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
            } else if (ids != null) {
                for (String id : ids.getAsString().split(",")) {
                    list.add(id.replace("\"", "").trim());
                }
            }
            List<Object> out = new ArrayList<>();
            list.stream().filter(st.products::containsKey).forEach(id -> out.add(affiliate(st.products.get(id))));
            return m("shopify", out);
        });

        // Stripe-like customers, tokens, sources
        s.on("POST", "v1/customers", r -> {
            // Unlike Stripe, which authenticates requests with the account's secret key, this stub
            // requires the Authorization header to name an app user and ties the new customer to
            // that user. The reply also carries a customerID field that Stripe's customer object
            // does not have.
            User me = r.user();
            String id = "cus_" + st.newId();
            customers.put(id, me.id);
            sources.put(id, new ArrayList<>());
            return m("id", id, "object", "customer", "customerID", id);
        });
        // Stripe list objects also carry has_more and url, but this stub returns only object and
        // data, with every card the customer holds and no paging.
        s.on("GET", "v1/customers/([^/]+)/sources", r -> m("object", "list", "data", customer(r.p(1))));
        s.on("POST", "v1/tokens", r -> {
            Map<String, String> f = r.form();
            String number = f.getOrDefault("card[number]", "").replaceAll("[\\s-]", "");
            if (!luhn(number)) {
                throw cardError("incorrect_number", "Your card number is incorrect.");
            }
            int month = num(f.get("card[exp_month]")), year = num(f.get("card[exp_year]"));
            year = year < 100 ? year + 2000 : year;
            Calendar now = Calendar.getInstance();
            if (month < 1 || month > 12) {
                throw cardError("invalid_expiry_month", "Your card's expiration month is invalid.");
            }
            if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                throw cardError("expired_card", "Your card has expired.");
            }
            if (!f.getOrDefault("card[cvc]", "").matches("\\d{3,4}")) {
                throw cardError("invalid_cvc", "Your card's security code is invalid.");
            }
            Map<String, Object> card = m("id", "card_" + st.newId(), "object", "card", "brand", brand(number), "last4", number.substring(number.length() - 4),
                    "exp_month", month, "exp_year", year, "name", f.get("card[name]"));
            String id = "tok_" + st.newId();
            tokens.put(id, card);
            return m("id", id, "object", "token", "card", card);
        });
        s.on("POST", "v1/customers/([^/]+)/sources", r -> {
            List<Map<String, Object>> cards = customer(r.p(1));
            Map<String, Object> card = tokens.remove(r.form().getOrDefault("source", ""));
            if (card == null) {
                throw new Server.Fail(400, m("error", m("type", "invalid_request_error", "message", "No such token: '" + r.form().get("source") + "'")));
            }
            cards.add(card);
            return card;
        });

        // Checkout: the Authorization header carries the user id
        s.on("POST", "checkout/create", r -> {
            User me = r.user();
            JsonObject shop = shop(r.s("shopName"));
            JsonObject in = r.json().getAsJsonObject("checkoutItem").getAsJsonObject("checkout");
            Checkout c = new Checkout();
            c.token = UUID.randomUUID().toString().replace("-", "");
            c.shop = str(shop, "domain");
            c.userId = me.id;
            c.email = in.has("email") ? str(in, "email") : me.email;
            c.address = in.getAsJsonObject("shipping_address");
            if (c.address == null || str(c.address, "address1").isEmpty() || str(c.address, "city").isEmpty()) {
                throw fail(422, "A shipping address is required");
            }
            JsonArray items = in.getAsJsonArray("line_items");
            for (JsonElement e : items == null ? new JsonArray() : items) {
                String variant = str(e.getAsJsonObject(), "variant_id");
                int qty = e.getAsJsonObject().has("quantity") ? e.getAsJsonObject().get("quantity").getAsInt() : 1;
                c.lines.add(new Object[]{variant(c.shop, variant), variant, qty});
            }
            if (c.lines.isEmpty()) {
                throw fail(422, "The checkout has no line items");
            }
            checkouts.put(c.token, c);
            return m("checkout", json(c));
        });
        s.on("POST", "checkout/shippingrates", r -> {
            Checkout c = checkout(r.user(), r.s("checkoutId"));
            return m("shipping_rates", shop(c.shop).getAsJsonArray("shippingRates"));
        });
        s.on("POST", "checkout/update", r -> {
            User me = r.user();
            JsonObject in = r.json().getAsJsonObject("checkoutItem").getAsJsonObject("checkout");
            Checkout c = checkout(me, r.s("checkoutId").isEmpty() ? str(in, "token") : r.s("checkoutId"));
            String code = str(in, "discount_code").trim();
            if (!code.isEmpty() && discount(c, code) == null) {
                return m("checkout", null);
            }
            JsonObject line = in.getAsJsonObject("shipping_line");
            String handle = line == null ? "" : str(line, "handle");
            if (!handle.isEmpty() && rate(c, handle) == null) {
                throw fail(422, "Unknown shipping rate");
            }
            c.handle = handle;
            c.discount = code.isEmpty() ? null : code;
            return m("checkout", json(c));
        });
        s.on("POST", "checkout/payment", r -> {
            User me = r.user();
            Checkout c = checkout(me, r.s("checkoutId"));
            if (c.completed) {
                throw fail(422, "This checkout is already paid");
            }
            if (!me.id.equals(customers.get(r.s("customerId")))) {
                throw fail(402, "No such customer");
            }
            if (customer(r.s("customerId")).stream().noneMatch(card -> card.get("id").equals(r.s("cardId")))) {
                throw fail(402, "No such card");
            }
            c.completed = true;
            List<String> items = new ArrayList<>();
            c.lines.forEach(l -> items.add(str((JsonObject) l[0], "name")));
            String id = String.valueOf(1001 + orders.size());
            Map<String, Object> checkout = json(c);
            orders.add(m("orderid", id, "date", new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date()), "items", items,
                    "userId", me.id, "total", checkout.get("total_price"), "shop", c.shop, "cardId", r.s("cardId")));
            checkout.put("order_id", id);
            return m("checkout", checkout, "token", c.token, "data", List.of(m("token", id, "type", "order")));
        });
        s.on("GET", "user/orders", r -> {
            User me = r.user();
            List<Object> mine = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).get("userId").equals(me.id)) {
                    mine.add(orders.get(i));
                }
            }
            return m("orders", mine);
        });
    }

    private static String network(JsonObject p) {
        return str(p, "network").isEmpty() ? "shopify" : str(p, "network");
    }

    /** bean.AffiliateProduct */
    private Map<String, Object> affiliate(JsonObject p) {
        JsonObject shop = st.shops.get(str(p, "shop"));
        List<Object> images = new ArrayList<>();
        Store.list(p, "images").forEach(i -> images.add(m("src", st.pic(i))));
        return m("name", str(p, "name"), "brand", str(p, "brand"), "price", Store.price(p), "url", str(p, "url"), "network", network(p),
                "description", str(p, "description"), "image", images, "meta", m("hash", str(p, "id")), "variants", p.getAsJsonArray("variants"),
                "shopHeaders", m("x-shopify-access-token", shop == null ? "" : str(shop, "token"), "x-shopify-shop-domain", str(p, "shop")));
    }

    private static Server.Fail cardError(String code, String message) {
        return new Server.Fail(402, m("error", m("type", "card_error", "code", code, "message", message)));
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String brand(String n) {
        return n.startsWith("4") ? "Visa" : n.matches("^(5[1-5]|2[2-7]).*") ? "MasterCard" : n.matches("^3[47].*") ? "American Express"
                : n.matches("^(6011|65).*") ? "Discover" : "Unknown";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private List<Map<String, Object>> customer(String id) {
        List<Map<String, Object>> cards = sources.get(id);
        if (cards == null) {
            // Stripe's missing-resource error also carries the code resource_missing; this stub
            // leaves that code out and sends only type and message.
            throw new Server.Fail(404, m("error", m("type", "invalid_request_error", "message", "No such customer: '" + id + "'")));
        }
        return cards;
    }

    private JsonObject shop(String domain) {
        JsonObject shop = st.shops.get(domain);
        if (shop == null || !"shopify".equals(str(shop, "network"))) {
            throw fail(404, "Shop not found");
        }
        return shop;
    }

    /** The catalog product of the shop that has this variant. */
    private JsonObject variant(String shop, String variant) {
        for (JsonObject p : st.products.values()) {
            for (JsonElement v : p.getAsJsonArray("variants")) {
                if (str(p, "shop").equals(shop) && str(v.getAsJsonObject(), "id").equals(variant)) {
                    return p;
                }
            }
        }
        throw fail(422, "Variant " + variant + " not found");
    }

    private Checkout checkout(User me, String token) {
        Checkout c = checkouts.get(token);
        if (c == null || !c.userId.equals(me.id)) {
            throw fail(404, "Checkout not found");
        }
        return c;
    }

    private JsonObject rate(Checkout c, String handle) {
        for (JsonElement e : shop(c.shop).getAsJsonArray("shippingRates")) {
            if (str(e.getAsJsonObject(), "handle").equals(handle)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject discount(Checkout c, String code) {
        for (JsonElement e : st.seed.getAsJsonArray("discounts")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "code").equalsIgnoreCase(code) && (str(d, "shop").isEmpty() || str(d, "shop").equals(c.shop))) {
                return d;
            }
        }
        return null;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Checkout with totals from the catalog prices, the shipping line and the discount code. */
    private Map<String, Object> json(Checkout c) {
        double subtotal = 0;
        List<Object> lines = new ArrayList<>();
        for (Object[] l : c.lines) {
            JsonObject p = (JsonObject) l[0];
            double price = 0;
            for (JsonElement v : p.getAsJsonArray("variants")) {
                if (str(v.getAsJsonObject(), "id").equals(l[1])) {
                    price = Double.parseDouble(str(v.getAsJsonObject(), "price").replace("$", ""));
                }
            }
            subtotal += price * (Integer) l[2];
            lines.add(m("variant_id", l[1], "title", str(p, "name"), "quantity", l[2], "price", money(price)));
        }
        JsonObject d = c.discount == null ? null : discount(c, c.discount);
        double off = d == null ? 0 : d.has("percent") ? subtotal * d.get("percent").getAsDouble() / 100 : Math.min(subtotal, d.get("amount").getAsDouble());
        JsonObject rate = c.handle.isEmpty() ? null : rate(c, c.handle);
        double shipping = rate == null ? 0 : Double.parseDouble(str(rate, "price"));
        return m("token", c.token, "email", c.email, "line_items", lines, "subtotal_price", money(subtotal), "total_discounts", money(off),
                "discount_code", c.discount, "shipping_line", rate, "total_price", money(subtotal - off + shipping),
                "shopify_payments_account_id", str(shop(c.shop), "paymentsAccount"), "completed", c.completed);
    }
}
