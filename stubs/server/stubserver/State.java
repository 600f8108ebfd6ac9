/*
 * Backend stand-in: the state and the REST answers of a small server that stands in for the app's backend (a server
 * that cannot be had here), with a mail-server stand-in (mails are text files in <data dir>/outbox/) and a PayPal
 * billing stand-in (transactions stay unpaid; only a test may set one paid, from the test sources).
 * All state lives in one JSON data file, made from stubs/server/seed.json when missing and rewritten after each call.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class State {
    static final String SEED = "stubs/server/seed.json";

    static class User {
        String id, name, email, password, age, country, countryCode, phone, bio, image, socialId, socialType;
        String isEmailConfirmed, notificationsStatus, deviceToken, deviceType, authorizationKey, confirmToken, createdAt;
        List<String> connections = new ArrayList<>();
    }
    static class Trait { String id, name, isIndividual, ownerId, createdAt; }
    static class Post { String id, userId, traitId, createdAt; }
    static class Review { String id, postId, raterId, rating, createdAt; }
    static class Request { String id, fromId, toId, createdAt; }
    /** A notification, or a home wall entry: ownerId is who sees it (null: the user and the user's connections). */
    static class Entry { String id, ownerId, userId, type, title, text, createdAt; }
    static class Card { String id, userId, cardNumber, cardholdername, cardExpiryMonth, cardExpiryYear, selectedCard; }
    static class Transaction { String id, userId, amount, state, createdAt; boolean used; }
    static class Payment { String id, userId, traitId, amount, trasactionId, createdAt; }
    static class Report { String id, userId, reportedId, reason, createdAt; }
    static class Upload {
        final String filename; final byte[] bytes;
        Upload(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    static class Data {
        int nextId = 1;
        List<Trait> traits = new ArrayList<>();
        List<Map<String, String>> faq = new ArrayList<>();
        Map<String, Map<String, String>> cms = new LinkedHashMap<>();
        List<Map<String, String>> slider = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        List<Request> requests = new ArrayList<>();
        List<Entry> notifications = new ArrayList<>();
        List<Entry> wall = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Transaction> transactions = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final File file, outbox, uploads;
    private final Data data;
    private String host;

    State(File file) throws IOException {
        this.file = file.getAbsoluteFile();
        File dir = this.file.getParentFile();
        outbox = new File(dir, "outbox");
        uploads = new File(dir, "uploads");
        dir.mkdirs();
        File source = this.file.exists() ? this.file : new File(SEED);
        if (!source.exists()) throw new IOException("No " + SEED + " here: start the server in the project's folder");
        data = GSON.fromJson(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8), Data.class);
        save();
    }

    synchronized Map<String, Object> transactionInfo(String id) {
        Transaction tx = transaction(id);
        return tx == null ? null : map("id", tx.id, "state", tx.state, "amount", tx.amount, "createdAt", tx.createdAt);
    }

    synchronized boolean confirm(String token) throws IOException {
        for (User u : data.users) {
            if (token != null && token.equals(u.confirmToken)) {
                u.isEmailConfirmed = "1";
                u.confirmToken = null;
                save();
                return true;
            }
        }
        return false;
    }

    synchronized Map<String, Object> api(String name, Map<String, String> p, Map<String, Upload> files, String key,
                                         String host) throws IOException {
        this.host = host;
        try {
            Map<String, Object> answer = answer(name, p, files, key);
            save();
            return answer;
        } catch (Fail f) {
            return map("code", f.code, "message", f.getMessage());
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> p, Map<String, Upload> files, String key)
            throws IOException {
        switch (name) {
            case "login": return login(p);
            case "signup": return signup(p, files);
            case "socail_login": return socialLogin(p);
            case "forgot_password": return forgotPassword(p);
        }
        User me = null;
        for (User u : data.users) if (key != null && key.equals(u.authorizationKey)) me = u;
        if (me == null) throw new Fail(401, "Invalid auth key");
        switch (name) {
            case "logout":
                me.authorizationKey = null;
                return ok("Logged out successfully", null);
            case "change_password": return changePassword(me, p);
            case "get_profile": return ok("Profile", profile(me));
            case "edit_profile": return editProfile(me, p, files);
            case "notification_on_off":
                need(p(p, "status").equals("1") || p(p, "status").equals("0"), "Status must be 1 or 0");
                me.notificationsStatus = p(p, "status");
                return ok("Notification setting saved",
                        map("authorizationKey", me.authorizationKey, "notificationsStatus", me.notificationsStatus));
            case "home": return home(me, p);
            case "get_traits": {
                List<Object> list = new ArrayList<>();
                for (Trait t : data.traits) if ("0".equals(t.isIndividual)) list.add(traitMap(t));
                return ok("Traits", map("traits", list));
            }
            case "get_my_traits": {
                List<Object> list = new ArrayList<>();
                for (Post post : postsOf(me.id)) list.add(traitMap(trait(post.traitId)));
                return ok("My traits", list);
            }
            case "get_my_trait_posts": return myTraitPosts(me);
            case "add_trait": return addTrait(me, p(p, "trait_id"));
            case "edit_trait": return editTrait(me, p);
            case "delete_trait": {
                Post post = myPost(me, p(p, "trait_id"));
                data.posts.remove(post);
                data.reviews.removeAll(reviewsOf(post));
                return ok("Trait removed", null);
            }
            case "create_custom_trait_check_exist": {
                need(!p(p, "trait_name").isEmpty(), "Trait name is required");
                boolean taken = taken(me, p(p, "trait_name"));
                return ok(taken ? "This trait already exists" : "This trait name is available",
                        map("isExist", taken ? 1 : 0));
            }
            case "get_paypal_webview_link": return paypalLink(me, p);
            case "create_custom_trait": return createCustomTrait(me, p);
            case "trait_review": return review(me, p);
            case "connections": {
                List<Object> list = new ArrayList<>();
                for (String id : me.connections) list.add(person(user(id)));
                return ok("Connections", list);
            }
            case "all_connections": return allConnections(me, p(p, "search").toLowerCase(Locale.ROOT));
            case "connection_details": return connectionDetails(me, p(p, "user_id"));
            case "remove_from_connections": {
                User other = user(p(p, "user_id"));
                need(other != null && me.connections.contains(other.id), "This user is not in your connections");
                me.connections.remove(other.id);
                other.connections.remove(me.id);
                return ok("Connection removed", null);
            }
            case "report_connection": {
                need(user(p(p, "user_id")) != null, "User not found");
                need(!p(p, "reason").isEmpty(), "Please give a reason to report this user");
                Report r = new Report();
                r.id = newId(); r.userId = me.id; r.reportedId = p(p, "user_id"); r.reason = p(p, "reason"); r.createdAt = now();
                data.reports.add(r);
                return ok("User reported", null);
            }
            case "send_connection_request": return sendRequest(me, user(p(p, "user_id")));
            case "get_connection_requests": {
                List<Object> list = new ArrayList<>();
                for (Request r : data.requests) {
                    if (!r.toId.equals(me.id)) continue;
                    Map<String, Object> row = person(user(r.fromId));
                    row.put("userId", r.fromId);
                    row.put("id", r.id);
                    row.put("createdAt", r.createdAt);
                    row.put("isAccepted", 0);
                    list.add(row);
                }
                return ok("Connection requests", list);
            }
            case "accept_connection_request":
            case "reject_connection_request": return answerRequest(me, p(p, "request_id"), name.startsWith("accept"));
            case "notifications_list": {
                List<Object> list = new ArrayList<>();
                for (Entry e : newestFirst(data.notifications)) if (me.id.equals(e.ownerId)) list.add(entry(e));
                return ok("Notifications", list);
            }
            case "remove_push": {
                Entry e = null;
                for (Entry n : data.notifications) if (n.id.equals(p(p, "notification_id")) && me.id.equals(n.ownerId)) e = n;
                need(e != null, "Notification not found");
                data.notifications.remove(e);
                return ok("Notification removed", null);
            }
            case "get_cms_deatils": {
                Map<String, String> page = data.cms.get(p(p, "type"));
                need(page != null, "Page not found");
                return ok(page.get("title"), map("type", p(p, "type"), "title", page.get("title"), "content", page.get("content")));
            }
            case "get_faq_list": return ok("FAQ", data.faq);
            case "get_cards_list": {
                List<Object> list = new ArrayList<>();
                for (Card c : data.cards) if (c.userId.equals(me.id)) list.add(c);
                return ok("Cards", list);
            }
            case "add_card":
            case "edit_card": return saveCard(me, p, name.equals("add_card"));
            case "delete_card": {
                Card card = myCard(me, p(p, "card_id"));
                data.cards.remove(card);
                if ("1".equals(card.selectedCard)) {
                    for (Card c : data.cards) {
                        if (c.userId.equals(me.id)) { c.selectedCard = "1"; break; }
                    }
                }
                return ok("Card removed", null);
            }
            case "set_default_card": {
                Card card = myCard(me, p(p, "card_id"));
                for (Card c : data.cards) if (c.userId.equals(me.id)) c.selectedCard = c == card ? "1" : "0";
                return ok("Default card set", null);
            }
            case "payment_history": {
                List<Object> list = new ArrayList<>();
                for (Payment pay : newestFirst(data.payments)) {
                    if (!pay.userId.equals(me.id)) continue;
                    Trait t = trait(pay.traitId);
                    list.add(map("id", pay.id, "trait", map("id", t.id, "name", t.name), "amount", pay.amount,
                            "createdAt", pay.createdAt, "trasactionId", pay.trasactionId));
                }
                return ok("Payment history", list);
            }
            default: throw new Fail(404, "Unknown endpoint " + name);
        }
    }

    // ---- accounts

    private Map<String, Object> login(Map<String, String> p) {
        User u = userByEmail(p(p, "email"));
        need(u != null && !p(p, "password").isEmpty() && p(p, "password").equals(u.password), "Invalid e-mail or password");
        return ok("Logged in successfully", session(u, p));
    }

    private Map<String, Object> signup(Map<String, String> p, Map<String, Upload> files) throws IOException {
        boolean social = !p(p, "social_id").isEmpty();
        need(!p(p, "name").isEmpty(), "Name is required");
        need(social || p(p, "email").contains("@"), "A valid e-mail is required");
        need(social || p(p, "password").length() >= 6, "The password must have at least 6 characters");
        need(p(p, "email").isEmpty() || userByEmail(p(p, "email")) == null, "This e-mail is already registered");
        need(!social || userBySocial(p(p, "social_id"), p(p, "social_type")) == null, "This account is already registered");
        User u = new User();
        u.id = newId();
        u.createdAt = now();
        u.email = p(p, "email");
        u.password = p(p, "password");
        u.socialId = p(p, "social_id");
        u.socialType = p(p, "social_type");
        u.notificationsStatus = "1";
        setProfile(u, p, files, p(p, "name"));
        u.isEmailConfirmed = social ? "1" : "0";
        if (!social) {
            u.confirmToken = random(32);
            mail(u.email, "Confirm your e-mail address", "Hello " + u.name + ",\n\nopen this link to confirm your e-mail address:\n"
                    + "http://" + host + "/tru_traits/confirm?token=" + u.confirmToken + "\n");
        }
        data.users.add(u);
        return ok(social ? "Account created" : "Account created, please confirm your e-mail address", session(u, p));
    }

    private Map<String, Object> socialLogin(Map<String, String> p) {
        need(!p(p, "social_id").isEmpty(), "Social id is required");
        User u = userBySocial(p(p, "social_id"), p(p, "social_type"));
        if (u == null) return ok("User is not registered", map("isExist", 0));
        Map<String, Object> body = session(u, p);
        body.put("isExist", 1);
        return ok("Logged in successfully", body);
    }

    /** Starts a session: a new auth key per login. */
    private Map<String, Object> session(User u, Map<String, String> p) {
        u.authorizationKey = random(40);
        if (!p(p, "device_token").isEmpty()) u.deviceToken = p(p, "device_token");
        if (!p(p, "device_type").isEmpty()) u.deviceType = p(p, "device_type");
        Map<String, Object> body = profile(u);
        body.put("authorizationKey", u.authorizationKey);
        body.put("deviceToken", u.deviceToken);
        body.put("deviceType", u.deviceType);
        body.put("socialId", u.socialId);
        body.put("socialType", u.socialType);
        return body;
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) throws IOException {
        User u = userByEmail(p(p, "email"));
        need(u != null, "No account is registered with this e-mail");
        u.password = random(8);
        mail(u.email, "Your new password", "Hello " + u.name + ",\n\nyour new temporary password is: " + u.password
                + "\nPlease change it in the settings after logging in.\n");
        return ok("A new password has been sent to your e-mail", null);
    }

    private Map<String, Object> changePassword(User me, Map<String, String> p) {
        need(p(p, "old_password").equals(me.password), "The old password is not correct");
        need(p(p, "new_password").length() >= 6, "The new password must have at least 6 characters");
        me.password = p(p, "new_password");
        return ok("Password changed", null);
    }

    private Map<String, Object> editProfile(User me, Map<String, String> p, Map<String, Upload> files) throws IOException {
        need(!p(p, "first_name").isEmpty(), "Name is required");
        need(p(p, "email").contains("@"), "A valid e-mail is required");
        User other = userByEmail(p(p, "email"));
        need(other == null || other == me, "This e-mail is already registered");
        me.email = p(p, "email");
        setProfile(me, p, files, p(p, "first_name"));
        return ok("Profile updated", profile(me));
    }

    private void setProfile(User u, Map<String, String> p, Map<String, Upload> files, String name) throws IOException {
        u.name = name;
        u.age = p(p, "age");
        u.country = p(p, "country");
        u.countryCode = p(p, "country_code");
        u.phone = p(p, "phone");
        u.bio = p(p, "bio");
        Upload image = files.get("image");
        if (image != null && image.bytes.length > 0) {
            String ext = image.filename.replaceAll("^.*(\\.[A-Za-z0-9]{1,5})$", "$1");
            if (u.image != null) new File(uploads, u.image).delete();
            u.image = u.id + "-" + random(8) + (ext.startsWith(".") ? ext.toLowerCase(Locale.ROOT) : ".jpg");
            uploads.mkdirs();
            Files.write(new File(uploads, u.image).toPath(), image.bytes);
        }
    }

    // ---- traits and ratings

    private Map<String, Object> home(User me, Map<String, String> p) {
        final Map<String, Integer> added = new HashMap<>();
        for (Post post : data.posts) added.merge(post.traitId, 1, Integer::sum);
        Set<String> mine = new HashSet<>();
        for (Post post : postsOf(me.id)) mine.add(post.traitId);
        List<Trait> catalogue = new ArrayList<>();
        for (Trait t : data.traits) if ("0".equals(t.isIndividual)) catalogue.add(t);
        catalogue.sort((a, b) -> added.getOrDefault(b.id, 0) - added.getOrDefault(a.id, 0));

        List<Object> mostChosen = new ArrayList<>();
        for (Trait t : catalogue) if (added.containsKey(t.id)) mostChosen.add(traitMap(t));

        final Map<String, Integer> amongConnections = new HashMap<>();
        for (Post post : data.posts) {
            if (me.connections.contains(post.userId) && !mine.contains(post.traitId)) amongConnections.merge(post.traitId, 1, Integer::sum);
        }
        List<Trait> recommended = new ArrayList<>();
        for (Trait t : catalogue) if (amongConnections.containsKey(t.id)) recommended.add(t);
        recommended.sort((a, b) -> amongConnections.get(b.id) - amongConnections.get(a.id));
        if (recommended.isEmpty()) {
            for (Trait t : catalogue) if (!mine.contains(t.id) && recommended.size() < 10) recommended.add(t);
        }
        List<Object> recommendedList = new ArrayList<>();
        for (Trait t : recommended) recommendedList.add(traitMap(t));

        List<Trait> latest = new ArrayList<>(data.traits);
        latest.sort(Comparator.comparingLong((Trait t) -> number(t.createdAt)).thenComparingLong(t -> number(t.id)).reversed());
        List<Object> newlyAdded = new ArrayList<>();
        for (Trait t : latest.subList(0, Math.min(10, latest.size()))) newlyAdded.add(traitMap(t));

        List<Object> wall = new ArrayList<>();
        for (Entry e : newestFirst(data.wall)) {
            boolean visible = e.ownerId != null ? e.ownerId.equals(me.id) : e.userId.equals(me.id) || me.connections.contains(e.userId);
            if (visible) wall.add(entry(e));
        }
        int limit = number(p(p, "limit")) > 0 ? (int) number(p(p, "limit")) : 50;
        int from = (int) Math.min(wall.size(), (Math.max(1, number(p(p, "offset"))) - 1) * limit);
        int requests = 0, notifications = 0;
        for (Request r : data.requests) if (r.toId.equals(me.id)) requests++;
        for (Entry e : data.notifications) if (me.id.equals(e.ownerId)) notifications++;
        return ok("Home", map("slider", data.slider, "connectionRequestsCount", String.valueOf(requests),
                "notificationsCount", String.valueOf(notifications), "mostChoosen", mostChosen,
                "recomendedTraits", recommendedList, "newlyAdded", newlyAdded,
                "activity", wall.subList(from, Math.min(wall.size(), from + limit))));
    }

    private Map<String, Object> myTraitPosts(User me) {
        List<Object> list = new ArrayList<>();
        for (Post post : newestFirst(postsOf(me.id))) {
            Map<String, Object> row = postStats(post);
            List<Object> reviews = new ArrayList<>();
            for (Review r : reviewsOf(post)) reviews.add(map("id", r.id, "rating", r.rating, "createdAt", r.createdAt));
            row.put("reviews", reviews);
            row.put("connectionsCount", me.connections.size());
            list.add(row);
        }
        return ok("My trait posts", list);
    }

    private Map<String, Object> addTrait(User me, String traitId) {
        Trait t = trait(traitId);
        need(t != null && "0".equals(t.isIndividual), "Trait not found");
        need(post(me, t.id) == null, "You have already added this trait");
        addPost(me, t);
        return ok("Trait added successfully", null);
    }

    private void addPost(User me, Trait t) {
        Post post = new Post();
        post.id = newId(); post.userId = me.id; post.traitId = t.id; post.createdAt = now();
        data.posts.add(post);
        addEntry(data.wall, null, me.id, "trait_added", "Trait added", me.name + " added the trait \"" + t.name + "\"");
    }

    private Map<String, Object> editTrait(User me, Map<String, String> p) {
        Trait t = trait(myPost(me, p(p, "trait_id")).traitId);
        need("1".equals(t.isIndividual), "Only individual traits can be renamed");
        need(!p(p, "trait_name").isEmpty(), "Trait name is required");
        Trait named = traitNamed(p(p, "trait_name"));
        need(named == null || named == t, "This trait already exists");
        t.name = p(p, "trait_name");
        return ok("Trait updated", null);
    }

    private Map<String, Object> paypalLink(User me, Map<String, String> p) {
        need(p(p, "amount").matches("\\d+(\\.\\d{1,2})?"), "A valid amount is required");
        Transaction tx = new Transaction();
        tx.id = "PAYID-" + random(24).toUpperCase(Locale.ROOT);
        tx.userId = me.id; tx.amount = p(p, "amount"); tx.state = "unpaid"; tx.createdAt = now();
        data.transactions.add(tx);
        // Unlike PayPal, whose approval link opens PayPal's own checkout, both links here point
        // back at this server and no request goes to PayPal, so the transaction is recorded only
        // in the local data file.
        String base = "http://" + host + "/tru_traits/paypal/";
        return ok("Payment link created", map("id", tx.id, "intent", "sale", "state", "created", "links", list(
                map("href", base + "payment?tx=" + tx.id, "rel", "self", "method", "GET"),
                map("href", base + "checkout?tx=" + tx.id, "rel", "approval_url", "method", "REDIRECT"))));
    }

    private Map<String, Object> createCustomTrait(User me, Map<String, String> p) {
        Transaction tx = transaction(p(p, "transaction_id"));
        need(tx != null && tx.userId.equals(me.id), "Transaction not found");
        need("paid".equals(tx.state), "The payment has not been completed");
        need(!tx.used, "This payment has already been used");
        need(p(p, "trait_name").length() > 2, "The trait name must have more than 2 characters");
        need(!taken(me, p(p, "trait_name")), "This trait already exists");
        Trait t = new Trait();
        t.id = newId(); t.name = p(p, "trait_name"); t.isIndividual = "1"; t.ownerId = me.id; t.createdAt = now();
        data.traits.add(t);
        addPost(me, t);
        tx.used = true;
        Payment pay = new Payment();
        pay.id = newId(); pay.userId = me.id; pay.traitId = t.id; pay.amount = tx.amount; pay.trasactionId = tx.id; pay.createdAt = now();
        data.payments.add(pay);
        return ok("Custom trait created", null);
    }

    private Map<String, Object> review(User me, Map<String, String> p) {
        Post post = null;
        for (Post x : data.posts) if (x.id.equals(p(p, "trait_post_id"))) post = x;
        need(post != null, "Trait not found");
        need(me.connections.contains(post.userId), "Only connections can rate this trait");
        double rating;
        try { rating = Double.parseDouble(p(p, "rating")); } catch (NumberFormatException e) { rating = -1; }
        need(rating >= 0 && rating <= 5, "The rating must be between 0 and 5");
        Review r = null;
        for (Review x : reviewsOf(post)) if (x.raterId.equals(me.id)) r = x;
        if (r == null) {
            r = new Review();
            r.id = newId(); r.postId = post.id; r.raterId = me.id;
            data.reviews.add(r);
        }
        r.rating = p(p, "rating");
        r.createdAt = now();
        String text = "Your trait \"" + trait(post.traitId).name + "\" got a rating of " + r.rating;
        addEntry(data.notifications, post.userId, null, "Review", "New rating", text);
        addEntry(data.wall, post.userId, null, "Review", "New rating", text);
        return ok("Rating submitted", null);
    }

    private Map<String, Object> postStats(Post post) {
        double sum = 0;
        List<Review> reviews = reviewsOf(post);
        for (Review r : reviews) sum += Double.parseDouble(r.rating);
        double average = reviews.isEmpty() ? 0 : sum / reviews.size();
        return map("id", post.id, "trait", traitMap(trait(post.traitId)), "createdAt", post.createdAt,
                "averageRating", String.format(Locale.ROOT, "%.1f", average), "ratingCount", reviews.size(),
                "percantage", String.valueOf(Math.round(average / 5 * 100)));
    }

    // ---- connections

    private Map<String, Object> allConnections(User me, String search) {
        List<Object> list = new ArrayList<>();
        for (User u : data.users) {
            if (u == me || !(u.name + " " + u.email).toLowerCase(Locale.ROOT).contains(search)) continue;
            Map<String, Object> row = person(u);
            row.put("isFriends", me.connections.contains(u.id) ? 1 : 0);
            row.put("isRequestSent", request(me.id, u.id) != null ? 1 : 0);
            row.put("isRequestRecieved", request(u.id, me.id) != null ? 1 : 0);
            list.add(row);
        }
        return ok("Users", list);
    }

    private Map<String, Object> connectionDetails(User me, String userId) {
        User u = user(userId);
        need(u != null, "User not found");
        List<Object> posts = new ArrayList<>();
        for (Post post : newestFirst(postsOf(u.id))) {
            Map<String, Object> row = postStats(post);
            int rated = 0;
            for (Review r : reviewsOf(post)) if (r.raterId.equals(me.id)) rated = 1;
            row.put("isRated", rated);
            posts.add(row);
        }
        Map<String, Object> body = person(u);
        body.put("posts", posts);
        return ok("Connection details", body);
    }

    private Map<String, Object> sendRequest(User me, User to) {
        need(to != null && to != me, "User not found");
        need(!me.connections.contains(to.id), "This user is already in your connections");
        need(request(me.id, to.id) == null, "You have already sent a request to this user");
        need(request(to.id, me.id) == null, "This user has already sent you a request");
        Request r = new Request();
        r.id = newId(); r.fromId = me.id; r.toId = to.id; r.createdAt = now();
        data.requests.add(r);
        String text = me.name + " sent you a connection request";
        addEntry(data.notifications, to.id, me.id, "connection_request_received", "Connection request", text);
        addEntry(data.wall, to.id, me.id, "connection_request_received", "Connection request", text);
        return ok("Connection request sent", null);
    }

    private Map<String, Object> answerRequest(User me, String requestId, boolean accept) {
        Request r = null;
        for (Request x : data.requests) if (x.id.equals(requestId) && x.toId.equals(me.id)) r = x;
        need(r != null, "Request not found");
        data.requests.remove(r);
        if (!accept) return ok("Connection request declined", null);
        User from = user(r.fromId);
        me.connections.add(from.id);
        from.connections.add(me.id);
        String text = me.name + " accepted your connection request";
        addEntry(data.notifications, from.id, me.id, "connection_request_accepted", "Request accepted", text);
        addEntry(data.wall, from.id, me.id, "connection_request_accepted", "Request accepted", text);
        return ok("Connection request accepted", null);
    }

    // ---- cards

    private Map<String, Object> saveCard(User me, Map<String, String> p, boolean add) {
        need(!p(p, "card_holder_name").isEmpty(), "Card holder name is required");
        need(p(p, "card_number").replace(" ", "").matches("\\d{12,19}"), "A valid card number is required");
        need(p(p, "card_expiry_month").matches("0[1-9]|1[0-2]"), "A valid expiry month is required");
        need(p(p, "card_expiry_year").matches("\\d{4}"), "A valid expiry year is required");
        Card card;
        if (add) {
            card = new Card();
            card.id = newId(); card.userId = me.id;
            boolean first = true;
            for (Card c : data.cards) if (c.userId.equals(me.id)) first = false;
            card.selectedCard = first ? "1" : "0";
            data.cards.add(card);
        } else {
            card = myCard(me, p(p, "card_id"));
        }
        card.cardNumber = p(p, "card_number");
        card.cardholdername = p(p, "card_holder_name");
        card.cardExpiryMonth = p(p, "card_expiry_month");
        card.cardExpiryYear = p(p, "card_expiry_year");
        return ok(add ? "Card added" : "Card updated", null);
    }

    private Card myCard(User me, String id) {
        for (Card c : data.cards) if (c.id.equals(id) && c.userId.equals(me.id)) return c;
        throw new Fail(400, "Card not found");
    }

    // ---- lookups and helpers

    private User user(String id) {
        for (User u : data.users) if (u.id.equals(id)) return u;
        return null;
    }

    private User userByEmail(String email) {
        for (User u : data.users) if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private User userBySocial(String socialId, String socialType) {
        for (User u : data.users) if (socialId.equals(u.socialId) && socialType.equals(u.socialType)) return u;
        return null;
    }

    private Trait trait(String id) {
        for (Trait t : data.traits) if (t.id.equals(id)) return t;
        return null;
    }

    private Trait traitNamed(String name) {
        for (Trait t : data.traits) if (t.name.equalsIgnoreCase(name.trim())) return t;
        return null;
    }

    /** A custom trait's name is taken by a catalogue trait, or by a custom trait the user already has. */
    private boolean taken(User me, String name) {
        for (Trait t : data.traits) {
            if (t.name.equalsIgnoreCase(name.trim()) && ("0".equals(t.isIndividual) || post(me, t.id) != null)) return true;
        }
        return false;
    }

    Transaction transaction(String id) {
        for (Transaction tx : data.transactions) if (tx.id.equals(id)) return tx;
        return null;
    }

    private Request request(String fromId, String toId) {
        for (Request r : data.requests) if (r.fromId.equals(fromId) && r.toId.equals(toId)) return r;
        return null;
    }

    private List<Post> postsOf(String userId) {
        List<Post> list = new ArrayList<>();
        for (Post post : data.posts) if (post.userId.equals(userId)) list.add(post);
        return list;
    }

    private Post post(User me, String traitId) {
        for (Post post : postsOf(me.id)) if (post.traitId.equals(traitId)) return post;
        return null;
    }

    /** The user's post of a trait: trait_id is the catalogue or custom trait's id. */
    private Post myPost(User me, String traitId) {
        Post post = post(me, traitId);
        need(post != null, "Trait not found");
        return post;
    }

    private List<Review> reviewsOf(Post post) {
        List<Review> list = new ArrayList<>();
        for (Review r : data.reviews) if (r.postId.equals(post.id)) list.add(r);
        return list;
    }

    private void addEntry(List<Entry> list, String ownerId, String userId, String type, String title, String text) {
        Entry e = new Entry();
        e.id = newId(); e.ownerId = ownerId; e.userId = userId; e.type = type; e.title = title; e.text = text; e.createdAt = now();
        list.add(e);
    }

    /** A notification or wall entry as the app reads it; ratings stay anonymous. */
    private Map<String, Object> entry(Entry e) {
        User u = e.userId == null ? null : user(e.userId);
        Map<String, Object> who = u == null ? map("id", "", "name", "Anonymous", "imageName", "")
                : map("id", u.id, "name", u.name, "imageName", url(u.image));
        return map("id", e.id, "type", e.type, "title", e.title, "text", e.text, "user", who, "createdAt", e.createdAt);
    }

    private Map<String, Object> person(User u) {
        return map("id", u.id, "name", u.name, "email", u.email, "phone", u.phone, "imageName", url(u.image),
                "age", u.age, "country", u.country, "bio", u.bio);
    }

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = person(u);
        m.put("countryCode", u.countryCode);
        m.put("isEmailConfirmed", u.isEmailConfirmed);
        m.put("notificationsStatus", u.notificationsStatus);
        return m;
    }

    private static Map<String, Object> traitMap(Trait t) {
        return map("id", t.id, "name", t.name, "isIndividual", t.isIndividual);
    }

    private String url(String image) {
        return image == null ? "" : "http://" + host + "/tru_traits/uploads/" + image;
    }

    private void mail(String to, String subject, String text) throws IOException {
        outbox.mkdirs();
        String mail = "To: " + to + "\nSubject: " + subject + "\nDate: " + new java.util.Date() + "\n\n" + text;
        Files.write(new File(outbox, now() + "-" + newId() + ".txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
    }

    void save() throws IOException {
        Files.write(file.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private String newId() { return String.valueOf(data.nextId++); }

    private static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    private static long number(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String random(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static void need(boolean condition, String message) {
        if (!condition) throw new Fail(400, message);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String message, Object body) {
        return map("code", 200, "message", message, "body", body);
    }
}
