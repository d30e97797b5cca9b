// Stand-in for the store's servers: the store's cart API (one GET endpoint, X-OPERATION=...,
// XML replies with a <Result> block followed by the records), worked from data/catalog.json and
// data/buyers.json, with orders, sessions and new buyers kept in memory.
package standin;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

/** Answers the cart API operations the app's fetchers send. */
final class StoreApi {
    private static final Pattern INDEXED_FILTER = Pattern.compile("Filter\\[(\\d+)\\]\\[(\\w+)\\]");

    private final StandInServer server;
    /** Last priced state of each order, by order Id. */
    final Map<String, Map<String, Object>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, Object>> newBuyers = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger(1000);

    StoreApi(StandInServer server) { this.server = server; }

    /** One request: the decoded query pairs in order, and the origin ("http://host:port") for URLs. */
    String handle(List<String[]> q, String origin) throws IOException {
        Map<String, Object> catalog = Json.map(Json.read(new File(server.dataDir, "catalog.json")));
        String op = StandInServer.param(q, "X-OPERATION");
        Reply r = new Reply(origin, catalog, StandInServer.param(q, "X-LANGUAGE"));
        if (op == null) return r.fail("MissingOperation", "No X-OPERATION given", "X-OPERATION");
        switch (op) {
            case "GetCategoryList": return list(q, r, categories(catalog), "Category", true);
            case "GetItemList": return list(q, r, items(catalog), "Item", false);
            case "GetSingleItem": {
                String id = StandInServer.param(q, "Id");
                for (Map<String, Object> item : items(catalog))
                    if (String.valueOf(item.get("Id")).equals(id)) return r.ok("Item", Collections.singletonList(item), null);
                return r.fail("ItemNotFound", "This item is no longer available", "Id");
            }
            case "GetOrderUpdate": return orderUpdate(nest(q, "Order"), q, r, catalog);
            case "GetShippingMethods": {
                Map<String, Object> priced = price(nest(q, "Order"), catalog, new ArrayList<>());
                double subtotal = num(priced.get("SubtotalPrice")) - num(priced.get("DiscountPrice"));
                List<Object> out = new ArrayList<>();
                for (Object o : Json.list(catalog.get("shippingMethods"))) {
                    Map<String, Object> m = new LinkedHashMap<>(Json.map(o));
                    m.put("Price", money(shippingPrice(m, subtotal)));
                    m.remove("FreeAbove");
                    fill(m, priced);
                    out.add(m);
                }
                return r.ok("ShippingMethod", out, null);
            }
            case "GetPaymentMethods": {
                Map<String, Object> priced = price(nest(q, "Order"), catalog, new ArrayList<>());
                List<Object> out = new ArrayList<>();
                for (Object o : Json.list(catalog.get("paymentMethods"))) {
                    Map<String, Object> m = new LinkedHashMap<>(Json.map(o));
                    fill(m, priced);
                    out.add(m);
                }
                return r.ok("PaymentMethod", out, null);
            }
            case "BuyerLogin": {
                String user = StandInServer.param(q, "Username"), pass = StandInServer.param(q, "Password");
                if (user == null || user.isEmpty()) return r.fail("MissingField", "Please enter your user name", "Username");
                Map<String, Object> buyer = findBuyer(user);
                if (buyer == null) return r.fail("UnknownBuyer", "Wrong user name or password", "Username");
                if (!String.valueOf(buyer.get("Password")).equals(pass)) return r.fail("WrongPassword", "Wrong user name or password", "Password");
                return r.ok(null, null, session(String.valueOf(buyer.get("Username"))));
            }
            case "BuyerRegister": {
                Map<String, Object> b = nest(q, "Buyer");
                String user = Json.str(b.get("Username")), pass = Json.str(b.get("Password")), mail = Json.str(b.get("Email"));
                if (user == null || user.trim().isEmpty()) return r.fail("MissingField", "Please choose a user name", "Username");
                if (pass == null || pass.length() < 4) return r.fail("WeakPassword", "The password needs at least 4 characters", "Password");
                if (mail != null && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return r.fail("InvalidEmail", "Please enter a valid e-mail address", "Email");
                synchronized (newBuyers) {
                    if (findBuyer(user) != null) return r.fail("UsernameTaken", "This user name is already taken", "Username");
                    newBuyers.add(b);
                }
                return r.ok(null, null, session(user.trim()));
            }
            default: return r.fail("UnknownOperation", "Unknown operation " + op, "X-OPERATION");
        }
    }

    /** A method's ModuleParameters with {OrderId} and {Total} filled in from the priced order. */
    private static void fill(Map<String, Object> m, Map<String, Object> priced) {
        Map<String, Object> params = new LinkedHashMap<>(Json.map(m.get("ModuleParameters")));
        for (Map.Entry<String, Object> e : params.entrySet())
            if (e.getValue() instanceof String)
                e.setValue(((String) e.getValue()).replace("{OrderId}", priced.get("Id") == null ? "" : priced.get("Id").toString())
                        .replace("{Total}", String.valueOf(priced.get("TotalPrice"))));
        if (!params.isEmpty()) m.put("ModuleParameters", params);
    }

    private String session(String user) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        return "<SessionId>" + id + "</SessionId><Username>" + Reply.esc(user) + "</Username>";
    }

    private Map<String, Object> findBuyer(String user) throws IOException {
        List<Object> all = new ArrayList<>(Json.list(Json.map(Json.read(new File(server.dataDir, "buyers.json"))).get("buyers")));
        synchronized (newBuyers) { all.addAll(newBuyers); }
        for (Object o : all)
            if (user.trim().equalsIgnoreCase(String.valueOf(Json.map(o).get("Username")))) return Json.map(o);
        return null;
    }

    /** Categories with ContainsCategories worked out from the tree. */
    private static List<Map<String, Object>> categories(Map<String, Object> catalog) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> all = Json.list(catalog.get("categories"));
        for (Object o : all) {
            Map<String, Object> c = new LinkedHashMap<>(Json.map(o));
            boolean parent = false;
            for (Object other : all) parent |= String.valueOf(c.get("Id")).equals(Json.str(Json.map(other).get("ParentId")));
            c.put("ContainsCategories", parent);
            lowRes(c);
            out.add(c);
        }
        return out;
    }

    /** ThumbnailLowResUrl, when missing: the thumbnail asked for at 128 pixels. */
    private static void lowRes(Map<String, Object> rec) {
        String thumb = Json.str(rec.get("ThumbnailUrl"));
        if (!rec.containsKey("ThumbnailLowResUrl") && thumb != null)
            rec.put("ThumbnailLowResUrl", thumb + (thumb.contains("?") ? "&" : "?") + "size=128");
    }

    /** Items with ThumbnailUrl (first image) and Available (from Stock) filled in when missing. */
    private static List<Map<String, Object>> items(Map<String, Object> catalog) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(catalog.get("items"))) {
            Map<String, Object> item = new LinkedHashMap<>(Json.map(o));
            List<Object> images = Json.list(item.get("ImageUrl"));
            if (!item.containsKey("ThumbnailUrl") && !images.isEmpty()) item.put("ThumbnailUrl", images.get(0));
            lowRes(item);
            if (!item.containsKey("Available")) item.put("Available", !item.containsKey("Stock") || num(item.get("Stock")) > 0);
            out.add(item);
        }
        return out;
    }

    /** Filters and pages records; a category list without a ParentId filter gives the top level. */
    private String list(List<String[]> q, Reply r, List<Map<String, Object>> records, String name, boolean categories) {
        List<Map<String, String>> filters = filters(q);
        if (categories && filters.stream().noneMatch(f -> "ParentId".equals(f.get("Field")))) {
            filters.add(Map.of("Field", "ParentId", "Relation", "Equal", "Value", ""));
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> rec : records) {
            boolean ok = true;
            for (Map<String, String> f : filters) {
                Boolean m = matches(rec, f);
                if (m == null) return r.fail("InvalidFilter", "Unknown filter relation " + f.get("Relation"), "Filter");
                ok &= m;
            }
            if (ok) hits.add(rec);
        }
        int per = (int) num(StandInServer.param(q, "Paging[ElementsPerPage]"));
        int page = Math.max(1, (int) num(StandInServer.param(q, "Paging[PageNumber]")));
        if (per <= 0) per = Math.max(1, hits.size());
        int pages = Math.max(1, (hits.size() + per - 1) / per);
        List<Map<String, Object>> slice = hits.subList(Math.min(hits.size(), (page - 1) * per), Math.min(hits.size(), page * per));
        String paging = "<PageNumber>" + page + "</PageNumber><ElementsPerPage>" + per + "</ElementsPerPage><TotalPages>" + pages
                + "</TotalPages><TotalElements>" + hits.size() + "</TotalElements>";
        return r.ok(name, slice, paging);
    }

    /** Filter[Field|Relation|Value] groups in order, then the indexed Filter[i][...] ones. */
    private static List<Map<String, String>> filters(List<String[]> q) {
        List<Map<String, String>> plain = new ArrayList<>();
        TreeMap<Integer, Map<String, String>> indexed = new TreeMap<>();
        for (String[] kv : q) {
            Matcher m = INDEXED_FILTER.matcher(kv[0]);
            if (m.matches()) {
                indexed.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new LinkedHashMap<>()).put(m.group(2), kv[1]);
            } else if (kv[0].startsWith("Filter[") && kv[0].endsWith("]")) {
                String part = kv[0].substring(7, kv[0].length() - 1);
                if (part.equals("Field") || plain.isEmpty() || plain.get(plain.size() - 1).containsKey(part)) plain.add(new LinkedHashMap<>());
                plain.get(plain.size() - 1).put(part, kv[1]);
            }
        }
        plain.addAll(indexed.values());
        plain.removeIf(f -> f.get("Field") == null || f.get("Field").isEmpty());
        return plain;
    }

    /** True/false, or null for an unknown relation. */
    private static Boolean matches(Map<String, Object> rec, Map<String, String> f) {
        String have = Json.str(rec.get(f.get("Field")));
        have = have == null ? "" : have;
        String want = f.get("Value") == null ? "" : f.get("Value");
        String rel = f.get("Relation") == null ? "Equal" : f.get("Relation");
        switch (rel) {
            case "Equal": return have.equals(want);
            case "NotEqual": return !have.equals(want);
            case "Contains": return have.toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
            case "BeginsWith": return have.toLowerCase(Locale.ROOT).startsWith(want.toLowerCase(Locale.ROOT));
            case "In": case "InGroup": return List.of(want.split(",")).contains(have);
            case "InRange": {
                String[] range = want.split(",", 2);
                return range.length == 2 && num(have) >= num(range[0]) && num(have) <= num(range[1]);
            }
            case "GreaterThan": return num(have) > num(want);
            case "GreaterThanOrEqual": return num(have) >= num(want);
            case "LessThan": return num(have) < num(want);
            case "LessThanOrEqual": return num(have) <= num(want);
            default: return null;
        }
    }

    private String orderUpdate(Map<String, Object> order, List<String[]> q, Reply r, Map<String, Object> catalog) throws IOException {
        List<String> messages = new ArrayList<>();
        Map<String, Object> value = price(order, catalog, messages);
        if (value.get("Id") == null || value.get("Id").toString().isEmpty()) value.put("Id", "ORD-" + orderSeq.incrementAndGet());
        String status = Json.str(value.get("Status"));
        boolean placing = Json.list(catalog.get("placedStatuses")).contains(status);
        if (placing) {
            String[] vacation = server.vacation();
            if (vacation != null) return r.fail("VacationMode", vacation[1].isEmpty() ? "The store is closed at the moment" : vacation[1], "Status");
            if (num(value.get("TotalQuantity")) <= 0) return r.fail("EmptyOrder", "Your cart is empty", "OrderItem");
        }
        Map<String, Object> stored = new LinkedHashMap<>(value);
        String session = StandInServer.param(q, "X-SESSION");
        if (session != null && sessions.containsKey(session)) stored.put("Buyer", sessions.get(session));
        if (order.get("ShippingAddress") != null) stored.put("ShippingAddress", order.get("ShippingAddress"));
        if (order.get("PaymentMethod") != null) stored.put("PaymentMethod", order.get("PaymentMethod"));
        Map<String, Object> before = orders.get(String.valueOf(value.get("Id")));
        if (order.get("ShippingDetails") != null) stored.put("ShippingDetails", order.get("ShippingDetails"));
        for (String k : new String[]{"PaymentStatus", "Transaction"}) if (before != null && before.get(k) != null) stored.put(k, before.get(k));
        orders.put(String.valueOf(value.get("Id")), stored);
        return r.ok("Update", Collections.singletonList(Json.obj("Type", "Update", "Value", value, "Message", messages)), null);
    }

    /**
     * Prices an order: each line at its item price (or the matching combination's override price),
     * a coupon from the catalog, the chosen shipping method and the catalog's tax rate. Lines or
     * choices the catalog can't honour are dropped or cleared, with a message each.
     */
    Map<String, Object> price(Map<String, Object> order, Map<String, Object> catalog, List<String> messages) {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> item : items(catalog)) byId.put(String.valueOf(item.get("Id")), item);
        List<Object> lines = new ArrayList<>();
        double subtotal = 0;
        long quantity = 0;
        // a one-line order comes back from the app as Order[OrderItem][ItemId]=… (one element, one map)
        for (Object o : asList(order.get("OrderItem"))) {
            Map<String, Object> line = Json.map(o);
            Map<String, Object> item = byId.get(Json.str(line.get("ItemId")));
            if (item == null) { messages.add("An item in your cart is no longer sold and was removed."); continue; }
            String title = String.valueOf(item.get("Title"));
            if (Boolean.FALSE.equals(item.get("Available")) || "false".equals(item.get("Available"))) {
                messages.add(title + " is sold out and was removed from your cart.");
                continue;
            }
            long q = (long) num(line.get("Quantity"));
            if (q <= 0) continue;
            if (item.containsKey("Stock") && q > (long) num(item.get("Stock"))) {
                q = (long) num(item.get("Stock"));
                messages.add("Only " + q + " of " + title + " left; the quantity was changed.");
            }
            double unit = unitPrice(item, Json.map(line.get("Combination")));
            lines.add(Json.obj("Id", line.get("Id"), "ItemId", line.get("ItemId"), "Quantity", q, "Combination", line.get("Combination"),
                    "Title", title, "Price", money(unit), "TotalPrice", money(unit * q)));
            subtotal += unit * q;
            quantity += q;
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("Id", Json.str(order.get("Id")));
        String status = Json.str(order.get("Status"));
        value.put("Status", status == null || status.isEmpty() ? Json.str(catalog.getOrDefault("defaultStatus", "Open")) : status);
        value.put("OrderItem", lines.isEmpty() ? "" : lines);

        double discount = 0;
        Object couponOut = "";
        for (Object o : asList(order.get("Coupon"))) {
            String code = Json.str(Json.map(o).get("Code"));
            if (code == null || code.trim().isEmpty()) continue;
            Map<String, Object> coupon = null;
            for (Object c : Json.list(catalog.get("coupons")))
                if (code.trim().equalsIgnoreCase(Json.str(Json.map(c).get("Code")))) coupon = Json.map(c);
            if (coupon == null) {
                messages.add("Coupon code \"" + code + "\" is not valid.");
            } else if (subtotal < num(coupon.get("MinimumSubtotal"))) {
                messages.add("Coupon " + coupon.get("Code") + " needs a subtotal of at least " + money(num(coupon.get("MinimumSubtotal"))) + ".");
            } else {
                discount = coupon.containsKey("Percent") ? subtotal * num(coupon.get("Percent")) / 100 : Math.min(subtotal, num(coupon.get("Amount")));
                couponOut = Collections.singletonList(Json.obj("Code", coupon.get("Code"), "Name", coupon.get("Name")));
            }
            break;
        }
        value.put("Coupon", couponOut);
        discount = Math.round(discount * 100) / 100.0;

        double shipping = 0;
        String methodId = Json.str(Json.map(order.get("ShippingMethod")).get("Id"));
        if (methodId != null && !methodId.isEmpty()) {
            Map<String, Object> method = null;
            for (Object m : Json.list(catalog.get("shippingMethods")))
                if (methodId.equals(Json.str(Json.map(m).get("Id")))) method = Json.map(m);
            if (method == null) {
                messages.add("The chosen shipping method is no longer offered; please choose another.");
                value.put("ShippingMethod", "");
            } else {
                shipping = shippingPrice(method, subtotal - discount);
                Map<String, Object> chosen = Json.obj("Id", method.get("Id"), "Title", method.get("Title"), "Price", money(shipping));
                // a method with its own step (a web page) keeps naming it, so the app opens that step
                if (method.get("Module") != null) {
                    chosen.put("Module", method.get("Module"));
                    chosen.put("ModuleParameters", method.get("ModuleParameters"));
                    fill(chosen, value);
                }
                value.put("ShippingMethod", chosen);
            }
        }
        double tax = Math.round((subtotal - discount) * num(catalog.get("taxRate"))) / 100.0;
        value.put("TotalQuantity", quantity);
        value.put("SubtotalPrice", money(subtotal));
        value.put("DiscountPrice", money(discount));
        value.put("ShippingPrice", money(shipping));
        value.put("TaxPrice", money(tax));
        value.put("TotalPrice", money(subtotal - discount + shipping + tax));
        return value;
    }

    /** Item price, or the override price of the first combination whose variations all match the line's choices. */
    private static double unitPrice(Map<String, Object> item, Map<String, Object> lineCombination) {
        Map<String, String> chosen = new LinkedHashMap<>();
        for (Object v : Json.list(asList(lineCombination.get("Variation"))))
            chosen.put(Json.str(Json.map(v).get("Id")), Json.str(Json.map(v).get("ValueId")));
        if (!chosen.isEmpty()) {
            for (Object c : Json.list(item.get("Combination"))) {
                boolean match = true;
                for (Object v : Json.list(asList(Json.map(c).get("Variation")))) {
                    Map<String, Object> variation = Json.map(v);
                    match &= asList(variation.get("ValueId")).contains(chosen.get(Json.str(variation.get("Id"))));
                }
                if (match && Json.map(c).get("Override") != null) {
                    Object p = Json.map(Json.map(c).get("Override")).get("Price");
                    if (p != null) return num(p);
                }
            }
        }
        return num(item.get("Price"));
    }

    private static double shippingPrice(Map<String, Object> method, double goods) {
        return method.containsKey("FreeAbove") && goods >= num(method.get("FreeAbove")) ? 0 : num(method.get("Price"));
    }

    private static List<Object> asList(Object o) {
        return o instanceof List ? Json.list(o) : o == null || "".equals(o) ? new ArrayList<>() : new ArrayList<>(List.of(o));
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return o == null ? 0 : Double.parseDouble(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    /**
     * Rebuilds a bracketed query (Order[OrderItem][0][Quantity]=2) into maps, and maps keyed 0..n
     * into lists.
     */
    static Map<String, Object> nest(List<String[]> q, String root) {
        Map<String, Object> top = new LinkedHashMap<>();
        for (String[] kv : q) {
            if (!kv[0].startsWith(root + "[")) continue;
            String[] path = kv[0].substring(root.length() + 1, kv[0].length() - (kv[0].endsWith("]") ? 1 : 0)).split("\\]\\[");
            Map<String, Object> at = top;
            for (int k = 0; k < path.length - 1; k++) {
                Object next = at.get(path[k]);
                if (!(next instanceof Map)) at.put(path[k], next = new LinkedHashMap<String, Object>());
                at = Json.map(next);
            }
            at.put(path[path.length - 1], kv[1]);
        }
        return Json.map(listify(top));
    }

    private static Object listify(Object o) {
        if (!(o instanceof Map)) return o;
        Map<String, Object> m = Json.map(o);
        boolean numeric = !m.isEmpty();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            e.setValue(listify(e.getValue()));
            numeric &= e.getKey().matches("\\d+");
        }
        if (!numeric) return m;
        TreeMap<Integer, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) sorted.put(Integer.valueOf(e.getKey()), e.getValue());
        return new ArrayList<>(sorted.values());
    }

    /** Builds the XML reply: <Response><Result>…</Result> records… paging</Response>. */
    private static final class Reply {
        final String origin, currency, language;

        Reply(String origin, Map<String, Object> catalog, String language) {
            this.origin = origin;
            this.currency = Json.str(catalog.getOrDefault("currency", "USD"));
            this.language = language != null ? language : Json.str(catalog.getOrDefault("language", "en"));
        }

        String ok(String name, List<?> records, String tail) {
            StringBuilder b = head(true);
            b.append("</Result>");
            if (records != null) for (Object rec : records) xml(b, name, rec);
            if (tail != null) b.append(tail);
            return b.append("</Response>\n").toString();
        }

        String fail(String code, String message, String parameter) {
            return head(false).append("<Detail><Error>").append(esc(code)).append("</Error><Message>").append(esc(message))
                    .append("</Message><Parameter>").append(esc(parameter)).append("</Parameter></Detail></Result></Response>\n").toString();
        }

        private StringBuilder head(boolean success) {
            return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><Result><Success>").append(success)
                    .append("</Success><Locale><Currency>").append(esc(currency)).append("</Currency><Language>").append(esc(language))
                    .append("</Language></Locale>");
        }

        /** Maps become child elements, lists repeat the element, scalars become text. */
        private void xml(StringBuilder b, String name, Object v) {
            if (v == null) return;
            if (v instanceof List) {
                for (Object e : (List<?>) v) xml(b, name, e);
                return;
            }
            b.append('<').append(name).append('>');
            if (v instanceof Map) for (Map.Entry<String, Object> e : Json.map(v).entrySet()) xml(b, e.getKey(), e.getValue());
            else b.append(esc(StandInServer.local(Json.str(v), origin)));
            b.append("</").append(name).append('>');
        }

        static String esc(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
