/*
 * State and rules of the event's stand-in server (see EventServer). Everything lives in memory,
 * seeded from seed.json; points, ranking, favourites, likes and counts are computed from state.
 * Points of a participant = points of each QR code read + the quiz's points for each right answer.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.EventServer.Fail;
import server.EventServer.Raw;
import server.EventServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Holds all the server's state and rules; each handler takes a Req and gives an object that
 * EventServer writes out as JSON, a Raw it sends as is, or throws Fail for an error answer.
 * EventServer calls handlers while holding this object's lock, so these lists, sets and maps have
 * no other guard.
 */
class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Day/month/year, used for agenda days and their grouping keys; STAMP adds hours and minutes
     * for created_at values.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /**
     * Page size for users and posts: page 1 takes the first 10 rows, page 3 skips 20 and takes the
     * next 10.
     */
    static final int PAGE = 10;

    // ---- seed shapes (field names are the seed's and, where sent as is, the app's JSON keys)
    static class User {
        /**
         * Gson skips the transient token, so the seed never sets it and answers never show it; the
         * constructor or newUser fills it.
         */
        int id; String email, password, name, company, role, cellphone, city, state, site, avatar, firebase_uid;
        /**
         * completed stays false for sign-ups and Facebook accounts until saveProfile sets it.
         */
        boolean completed; transient String token;
    }
    static class Speaker { int id; String name, bio, photo, photo_thumb, company, position; }
    static class Exhibitor {
        int id; String name, category, description, mini_description, photo, photo_thumb,
                facebook, instagram, twitter, linkedin, site, email, phone;
    }
    static class Item {
        /**
         * day is an offset in days from the current date, turned into a date by itemJson; start
         * and end are strings that schedule sorts as text.
         */
        int id, day, user_id; String title, type, description, start, end, place, category, attachment;
        List<Integer> speakers;
    }
    static class Choice { int id; String sentence; boolean correct; }
    static class Question { int id; String question; List<Choice> choices; }
    /**
     * exhibitor_id may be absent, and exhibitorById then gives null for the "exhibitor" key.
     */
    static class Quiz { int id, points; String title; Integer exhibitor_id; List<Question> questions; }
    static class Code { int id, points; String name, code, link, message; Integer exhibitor_id; }
    static class EntranceType { int id; String name; }
    /**
     * hours_ago exists only in the seed; the constructor turns it into at, which is transient and
     * so never written out.
     */
    static class Post { int id, user_id, hours_ago; String message, photo; transient LocalDateTime at; }
    static class Seed {
        JsonObject event; Map<String, String> places; List<EntranceType> entrance_types;
        List<Speaker> speakers; List<Exhibitor> exhibitors; List<Item> schedule; List<Quiz> quizzes;
        List<Code> qrcodes; List<User> users; List<Post> posts;
    }
    // ---- state made while running
    static class Comment { int id, post, user; String message; LocalDateTime at = LocalDateTime.now(); }
    static class Like { int id, post, user; LocalDateTime at = LocalDateTime.now(); }
    static class Match { int id, from, to; boolean accepted; LocalDateTime at = LocalDateTime.now(); }
    /**
     * One record per question a participant answered, with right copied from the chosen choice.
     */
    static class Answer { int user, quiz, question; boolean right; }

    /**
     * These fields hold the very objects parsed from the seed; signUp, newPost and deletePost
     * change userList and postList in place.
     */
    final JsonObject event;
    final Map<String, String> places;
    final List<EntranceType> entranceTypes;
    final List<Speaker> speakers;
    final List<Exhibitor> exhibitorList;
    final List<Item> schedule;
    final List<Quiz> quizList;
    final List<Code> codes;
    final List<User> userList;
    final List<Post> postList;
    final List<Comment> commentList = new ArrayList<>();
    final List<Like> likeList = new ArrayList<>();
    final List<Match> matchList = new ArrayList<>();
    final List<Answer> answers = new ArrayList<>();
    /**
     * Keys are "<user id>:<item id>", so user 3 reading code 7 stores "3:7"; set membership keeps
     * each pair at most once.
     */
    final Set<String> scans = new HashSet<>(), favorites = new HashSet<>();
    /**
     * Each entrance and report is kept as the JSON object built when it was recorded.
     */
    final List<JsonObject> entrances = new ArrayList<>(), reports = new ArrayList<>();
    /**
     * Picture bytes keyed by file name such as "1001.jpg", the name keepPicture puts in the stored
     * path.
     */
    final Map<String, byte[]> uploads = new HashMap<>();
    final byte[] map;
    /**
     * newId increments before returning, so the first id given out is 1001; users, posts, likes,
     * comments, matches, uploads, entrances and reports all draw from this one counter, so their
     * new ids never repeat.
     */
    int nextId = 1000;
    /**
     * dispatch overwrites this with the request's Host header before each handler runs, so URLs
     * point at the host the app actually used.
     */
    String base = "http://localhost:8089";

    Store(String seedJson) {
        Seed s = GSON.fromJson(seedJson, Seed.class);
        event = s.event; places = s.places; entranceTypes = s.entrance_types; speakers = s.speakers;
        exhibitorList = s.exhibitors; schedule = s.schedule; quizList = s.quizzes; codes = s.qrcodes;
        userList = s.users; postList = s.posts;
        // Tokens are made fresh at each start, so a token kept by the app from an earlier run
        // fails auth with 401.
        for (User u : userList) u.token = UUID.randomUUID().toString();
        // A seed post with hours_ago 3 read at 14:25:40 gets 11:25:00; seconds are zeroed so the
        // time matches the STAMP text.
        for (Post p : postList) p.at = LocalDateTime.now().minusHours(p.hours_ago).withSecond(0);
        // Must come after places is set, as drawMap reads it.
        map = drawMap();
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject obj(Object... kv) {
        // Arguments alternate key and value, keys being Strings; each value goes through Gson's
        // tree conversion, so lists and seed objects nest as JSON.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static int toInt(String s) {
        // Any unparsable or null text gives -1 instead of throwing; callers use String.valueOf on
        // a missing value, whose text "null" also gives -1, and then the lookup answers 404.
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // getAsString gives a number's text too, so "post_id": 5 and "post_id": "5" read the same;
        // an object or array value throws, which EventServer answers with 500.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static <T> T find(List<T> list, java.util.function.Predicate<T> p, String notFound) {
        // First element the predicate accepts; none gives a 404 Fail carrying notFound.
        for (T t : list) if (p.test(t)) return t;
        throw new Fail(404, notFound);
    }

    int newId() { return ++nextId; }

    /** A stored path ("/uploads/1.jpg") as a URL on this server. */
    String url(String path) { return path == null || !path.startsWith("/") ? path : base + path; }

    /** Keeps a base64 picture and gives its path; "data:...," prefixes and line breaks are allowed. */
    String keepPicture(String b64) {
        byte[] bytes;
        try {
            // Decoding starts after the first comma, so "data:image/png;base64,AAAA" keeps "AAAA";
            // with no comma indexOf gives -1 and the whole string is decoded. The MIME decoder
            // skips line breaks.
            bytes = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail(422, "Imagem inválida");
        }
        // Text that decodes to nothing is refused like bad base64.
        if (bytes.length == 0) throw new Fail(422, "Imagem inválida");
        // A first byte of 0x89 names the file .png and any other .jpg; upload later picks the
        // content type from this extension.
        String name = newId() + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return "/uploads/" + name;
    }

    Object upload(Req r) {
        // args[0] is the file name captured from uploads/#, for example "1001.jpg".
        byte[] b = uploads.get(r.args[0]);
        if (b == null) throw new Fail(404, "Imagem não encontrada");
        return new Raw(200, r.args[0].endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private byte[] drawMap() {
        System.setProperty("java.awt.headless", "true");
        // The map is 640 by 400 pixels on a light grey background, with one coloured box per
        // place.
        BufferedImage img = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 640, 400);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        int i = 0;
        for (Map.Entry<String, String> p : places.entrySet()) {
            // Boxes run two per row, 310 pixels apart across and 125 down: place index 3 gets x =
            // 20 + 310 = 330 and y = 20 + 125 = 145.
            int x = 20 + (i % 2) * 310, y = 20 + (i / 2) * 125;
            // The place's value is read as a colour such as "#3366CC"; text that Color.decode
            // can't read throws and so stops the constructor.
            g.setColor(Color.decode(p.getValue()));
            g.fillRect(x, y, 290, 110);
            g.setColor(Color.WHITE);
            g.drawString(p.getKey(), x + 12, y + 60);
            i++;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG is encoded once into memory; the images/map.png route then sends these bytes on
        // each request.
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- accounts

    User auth(String email, String token) {
        for (User u : userList)
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim()) && u.token.equals(token)) return u;
        throw new Fail(401, "Acesso não autorizado: faça login novamente");
    }

    User user(int id) { return find(userList, u -> u.id == id, "Participante não encontrado"); }

    User byEmail(String email) {
        // Case-insensitive; no match, or a null e-mail, gives null.
        for (User u : userList) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    JsonObject authentication(User u) {
        // The answer of signIn, signUp and facebook; the app sends back email and
        // authentication_token as X-User-Email and X-User-Token.
        return obj("authentication_token", u.token, "email", u.email, "avatar_url", url(u.avatar),
                "name", u.name, "completed", u.completed);
    }

    /** Body {"user": {"email": "<event id>#<e-mail>", "password": ...}}. */
    Object signIn(Req r) {
        JsonObject b = r.body("user");
        String login = str(b, "email"), password = str(b, "password");
        login = login == null ? "" : login.trim();
        int hash = login.indexOf('#');
        User u = hash < 0 ? null : byEmail(login.substring(hash + 1));
        // A login without '#' leaves u null and fails before substring runs, so substring(0, hash)
        // only sees hash >= 0; accounts with no password, such as Facebook ones, never pass here.
        if (u == null || u.password == null || !u.password.equals(password)
                || !login.substring(0, hash).equals(event.get("id").getAsString()))
            throw new Fail(401, "E-mail ou senha inválidos");
        return authentication(u);
    }

    /** Body {"user": {"email", "name", "password", "event_id"}}. */
    Object signUp(Req r) {
        JsonObject b = r.body("user");
        String email = str(b, "email"), name = str(b, "name"), password = str(b, "password");
        List<String> errors = new ArrayList<>();
        // Every missing field is collected so the app can show them together; the first becomes
        // "error" and the whole list "errors".
        if (blank(name)) errors.add("Informe seu nome");
        if (blank(email)) errors.add("Informe seu e-mail");
        if (blank(password)) errors.add("Informe uma senha");
        if (!blank(email)) {
            // Stored trimmed and in lower case, the same form used for the duplicate check.
            email = email.trim().toLowerCase();
            if (byEmail(email) != null) errors.add("Este e-mail já está em uso");
        }
        if (!errors.isEmpty()) throw new Fail(422, errors.get(0), errors);
        // name.trim() can't meet null here, as a blank name already failed above.
        return authentication(newUser(email, name.trim(), password));
    }

    User newUser(String email, String name, String password) {
        User u = new User();
        u.id = newId(); u.email = email; u.name = name; u.password = password;
        u.token = UUID.randomUUID().toString();
        userList.add(u);
        return u;
    }

    Object facebook(Req r) {
        String token = r.q("token");
        if (blank(token)) throw new Fail(401, "Token do Facebook inválido");
        String name = token.trim().replaceFirst("^fb-", "").toLowerCase().replaceAll("[^a-z0-9._-]", "");
        if (name.isEmpty()) throw new Fail(401, "Token do Facebook inválido");
        User u = byEmail(name + "@facebook.test");
        // New accounts have no password and an incomplete profile, so only this exchange can sign
        // them in.
        if (u == null) u = newUser(name + "@facebook.test", name, null);
        return authentication(u);
    }

    // ---------------------------------------------------------------- profiles

    int points(User u) {
        int p = 0;
        // Reading codes worth 5 and 8 and answering two questions right in a quiz worth 10 gives 5
        // + 8 + 10 + 10 = 33; each right answer earns the quiz's full points.
        for (Code c : codes) if (scans.contains(u.id + ":" + c.id)) p += c.points;
        for (Answer a : answers) if (a.user == u.id && a.right) p += find(quizList, q -> q.id == a.quiz, "").points;
        return p;
    }

    int rank(User u) {
        int mine = points(u), above = 0;
        // Rank is one more than the number of users with strictly more points, so points 50, 30,
        // 30, 10 give ranks 1, 2, 2, 4; each call recomputes everyone's points.
        for (User o : userList) if (points(o) > mine) above++;
        return above + 1;
    }

    Match matchBetween(int a, int b) {
        // Looks in both directions; sendMatch refuses a second request while one exists, so a pair
        // has at most one match.
        for (Match m : matchList) if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) return m;
        return null;
    }

    JsonObject userJson(User u, User me, boolean withPosts) {
        Match m = matchBetween(me.id, u.id);
        JsonObject o = obj("id", u.id, "event_id", event.get("id").getAsInt(), "email", u.email, "name", u.name,
                "company", u.company, "role", u.role, "cellphone", u.cellphone, "city", u.city, "state", u.state,
                "site", u.site, "avatar", url(u.avatar), "avatar_thumb", url(u.avatar), "firebase_uid", u.firebase_uid,
                "matched", m != null && m.accepted, "requested", m != null && !m.accepted && m.from == me.id,
                "points", points(u), "rank", rank(u));
        // postJson and the other listings pass false here; with true, each post's author would
        // list posts again without end.
        if (withPosts) {
            JsonArray posts = new JsonArray();
            for (Post p : newestPosts()) if (p.user_id == u.id) posts.add(postJson(p, me));
            o.add("posts", posts);
        }
        return o;
    }

    /** PUT users/profiles/0: body {"user": {name, company, role, cellphone, city, state, site, avatar, firebase_uid}}. */
    Object saveProfile(Req r) {
        JsonObject b = r.body("user");
        User u = r.me;
        // A missing or null field keeps its value, while an empty string overwrites it, since str
        // gives "" and not null.
        if (str(b, "name") != null) u.name = str(b, "name");
        if (str(b, "company") != null) u.company = str(b, "company");
        if (str(b, "role") != null) u.role = str(b, "role");
        if (str(b, "cellphone") != null) u.cellphone = str(b, "cellphone");
        if (str(b, "city") != null) u.city = str(b, "city");
        if (str(b, "state") != null) u.state = str(b, "state");
        if (str(b, "site") != null) u.site = str(b, "site");
        if (str(b, "firebase_uid") != null) u.firebase_uid = str(b, "firebase_uid");
        // Only a non-blank avatar is decoded and stored; its /uploads path replaces the old one.
        if (!blank(str(b, "avatar"))) u.avatar = keepPicture(str(b, "avatar"));
        // Any save, even with an empty body, marks the profile complete, which verify then
        // reports.
        u.completed = true;
        return userJson(u, u, true);
    }

    Object verify(Req r) { return obj("registration_completed", r.me.completed); }

    Object profile(Req r) {
        int id = r.arg(0);
        // Id 0 means the caller; a non-numeric id becomes -1 and answers 404.
        return userJson(id == 0 ? r.me : user(id), r.me, true);
    }

    /** Everyone but the caller, by name, 10 a page (page 1 first), optionally filtered by name. */
    Object users(Req r) {
        String name = r.q("name") == null ? "" : r.q("name").trim().toLowerCase();
        // A missing, non-numeric or less than 1 page becomes 1.
        int page = Math.max(1, r.q("page") == null ? 1 : toInt(r.q("page")));
        // The caller is left out by identity; the name filter is a case-insensitive substring
        // match, and users without a name sort as empty.
        return userList.stream().filter(u -> u != r.me && (u.name == null ? "" : u.name).toLowerCase().contains(name))
                .sorted(Comparator.comparing(u -> u.name == null ? "" : u.name.toLowerCase()))
                .skip((long) (page - 1) * PAGE).limit(PAGE).map(u -> userJson(u, r.me, true)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- event, entrances

    Object event(Req r) {
        JsonObject o = new JsonObject();
        // Copies the seed event so adding "map" leaves the stored object untouched; the map URL
        // follows the current base.
        for (Map.Entry<String, JsonElement> e : event.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("map", base + "/images/map.png");
        return o;
    }

    /** Body {"user_entrance": {"user_id": "3", "entrance_type_id": 1}}. */
    Object entrance(Req r) {
        JsonObject b = r.body("user_entrance");
        // Ids may come as strings or numbers, since str gives a number's text.
        String uid = str(b, "user_id"), tid = str(b, "entrance_type_id");
        User u = null;
        for (User o : userList) if (uid != null && o.id == toInt(uid)) u = o;
        if (u == null) throw new Fail(404, "Participante não encontrado: esta credencial não é do evento");
        EntranceType t = null;
        for (EntranceType o : entranceTypes) if (tid != null && o.id == toInt(tid)) t = o;
        if (t == null) throw new Fail(422, "Tipo de entrada inválido");
        // registered_by keeps the signed-in user who recorded the entrance, which may differ from
        // user_id.
        JsonObject e = obj("id", newId(), "user_id", u.id, "entrance_type_id", t.id, "registered_by", r.me.id,
                "created_at", LocalDateTime.now().format(STAMP));
        entrances.add(e);
        return e;
    }

    // ---------------------------------------------------------------- agenda, speakers, exhibitors

    JsonObject itemJson(Item i, User me) {
        List<Speaker> sp = new ArrayList<>();
        // Speakers are sent as whole seed objects, in the seed's speaker order rather than the
        // item's list order.
        for (Speaker s : speakers) if (i.speakers != null && i.speakers.contains(s.id)) sp.add(s);
        return obj("id", i.id, "title", i.title, "schedule_type", i.type, "description", i.description,
                "date", LocalDate.now().plusDays(i.day).format(DAY), "start_time", i.start, "end_time", i.end,
                "place_name", i.place, "place_color_hex", i.place == null ? null : places.get(i.place),
                "attachment", url(i.attachment), "favorite", favorites.contains(me.id + ":" + i.id),
                "user_id", i.user_id, "speakers", sp, "category", i.category);
    }

    private Map<String, List<JsonObject>> byDay(List<Item> items, User me) {
        // Insertion order keeps the days in the order of the items given, which schedule sorts
        // beforehand.
        Map<String, List<JsonObject>> days = new LinkedHashMap<>();
        for (Item i : items)
            days.computeIfAbsent(LocalDate.now().plusDays(i.day).format(DAY), k -> new ArrayList<>()).add(itemJson(i, me));
        return days;
    }

    /** Days ("dd/MM/yyyy") to items; favorite=true: only mine; category=true: category to days; search: filter. */
    Object schedule(Req r) {
        String q = r.q("search") == null ? "" : r.q("search").trim().toLowerCase();
        List<Item> items = schedule.stream()
                .filter(i -> !r.flag("favorite") || favorites.contains(r.me.id + ":" + i.id))
                .filter(i -> q.isEmpty() || matches(i, q))
                .sorted(Comparator.comparingInt((Item i) -> i.day).thenComparing(i -> i.start))
                .collect(Collectors.toList());
        if (!r.flag("category")) return byDay(items, r.me);
        Map<String, Object> out = new LinkedHashMap<>();
        // Categories keep their first-seen seed order; a category with no item left after
        // filtering is omitted.
        for (String c : schedule.stream().map(i -> i.category).distinct().collect(Collectors.toList())) {
            List<Item> in = items.stream().filter(i -> c.equals(i.category)).collect(Collectors.toList());
            if (!in.isEmpty()) out.put(c, byDay(in, r.me));
        }
        return out;
    }

    private boolean matches(Item i, String q) {
        StringBuilder text = new StringBuilder();
        // The query is already lower case; title, description, place, type and speaker names are
        // joined with spaces and searched as one text.
        for (String t : new String[]{i.title, i.description, i.place, i.type}) if (t != null) text.append(' ').append(t);
        for (Speaker s : speakers) if (i.speakers != null && i.speakers.contains(s.id)) text.append(' ').append(s.name);
        return text.toString().toLowerCase().contains(q);
    }

    Object favorite(Req r, boolean add) {
        Item i = find(schedule, x -> x.id == r.arg(0), "Atividade não encontrada");
        // Adding or removing twice changes nothing; the returned item shows the new favourite
        // state.
        if (add) favorites.add(r.me.id + ":" + i.id);
        else favorites.remove(r.me.id + ":" + i.id);
        return itemJson(i, r.me);
    }

    /** Group name to exhibitors (by name): orderby=category/categoria groups by category, otherwise by initial. */
    Object exhibitors(Req r) {
        // "category" and "categoria" both start with "categ".
        boolean byCategory = r.q("orderby") != null && r.q("orderby").startsWith("categ");
        List<Exhibitor> all = new ArrayList<>(exhibitorList);
        all.sort(Comparator.comparing(e -> e.name));
        Map<String, List<Exhibitor>> out = new LinkedHashMap<>();
        // Empty lists are put first in seed order, so group order follows the seed while the
        // name-sorted loop below fills them.
        if (byCategory) for (Exhibitor e : exhibitorList) out.put(e.category, new ArrayList<>()); // seed order
        for (Exhibitor e : all)
            out.computeIfAbsent(byCategory ? e.category : e.name.substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(e);
        return out;
    }

    Exhibitor exhibitorById(Integer id) {
        for (Exhibitor e : exhibitorList) if (id != null && e.id == id) return e;
        return null;
    }

    Object exhibitor(Req r) { return find(exhibitorList, e -> e.id == r.arg(0), "Expositor não encontrado"); }

    /** POST users/qrcodes?id=N: each code counts once per participant. */
    Object readCode(Req r) {
        Code c = find(codes, x -> r.q("id") != null && x.id == toInt(r.q("id")), "QR Code não encontrado");
        // scans.add is false when the pair is already present, so a code adds its points once per
        // participant.
        if (!scans.add(r.me.id + ":" + c.id)) throw new Fail(422, "Você já leu este QR Code");
        return obj("id", c.id, "name", c.name, "code", c.code, "link", c.link, "points", c.points,
                "message", c.message, "exhibitor", exhibitorById(c.exhibitor_id));
    }

    // ---------------------------------------------------------------- posts

    List<Post> newestPosts() {
        List<Post> l = new ArrayList<>(postList);
        // reversed turns the whole comparator round: newest first, and among equal times the
        // higher id first. Sorting a copy keeps postList in its own order.
        l.sort(Comparator.comparing((Post p) -> p.at).thenComparingInt(p -> p.id).reversed());
        return l;
    }

    JsonObject postJson(Post p, User me) {
        int likes = 0, comments = 0;
        boolean liked = false;
        // Counts come from the like and comment lists on every call; liked is true when any like
        // is the caller's.
        for (Like l : likeList) if (l.post == p.id) { likes++; liked |= l.user == me.id; }
        for (Comment c : commentList) if (c.post == p.id) comments++;
        return obj("id", p.id, "user", userJson(user(p.user_id), me, false), "message", p.message,
                "created_at", p.at.format(STAMP), "photo", url(p.photo), "liked", liked,
                "likes_count", likes, "comments_count", comments);
    }

    Post post(int id) { return find(postList, p -> p.id == id, "Publicação não encontrada"); }

    Object posts(Req r) {
        int page = Math.max(1, r.q("page") == null ? 1 : toInt(r.q("page")));
        return newestPosts().stream().skip((long) (page - 1) * PAGE).limit(PAGE)
                .map(p -> postJson(p, r.me)).collect(Collectors.toList());
    }

    /** Body {"post": {"message": ..., "photo": base64}}. */
    Object newPost(Req r) {
        JsonObject b = r.body("post");
        String message = str(b, "message"), photo = str(b, "photo");
        // Either part alone is enough; a photo is stored as an upload and kept by path.
        if (blank(message) && blank(photo)) throw new Fail(422, "Escreva uma mensagem ou envie uma foto",
                Collections.singletonList("Escreva uma mensagem ou envie uma foto"));
        Post p = new Post();
        p.id = newId(); p.user_id = r.me.id; p.message = message; p.at = LocalDateTime.now();
        if (!blank(photo)) p.photo = keepPicture(photo);
        postList.add(p);
        return postJson(p, r.me);
    }

    Object deletePost(Req r) {
        Post p = post(r.arg(0));
        // Only the author may delete; the post's likes and comments go with it.
        if (p.user_id != r.me.id) throw new Fail(403, "Você só pode excluir as suas publicações");
        postList.remove(p);
        likeList.removeIf(l -> l.post == p.id);
        commentList.removeIf(c -> c.post == p.id);
        // An empty body makes serve send no content length with the 204 status.
        return new Raw(204, "application/json", new byte[0]);
    }

    JsonObject likeJson(Like l) {
        User u = user(l.user);
        return obj("id", l.id, "post_id", l.post, "user_name", u.name, "created_at", l.at.format(STAMP),
                "user_photo", url(u.avatar));
    }

    Object likes(Req r) {
        // The post comes from the post_id query; a missing or bad value ends as -1 and answers
        // 404.
        Post p = post(toInt(String.valueOf(r.q("post_id"))));
        return likeList.stream().filter(l -> l.post == p.id).map(this::likeJson).collect(Collectors.toList());
    }

    /** Body {"like": {"post_id": N}}; liking again keeps the one like. */
    Object like(Req r) {
        Post p = post(toInt(String.valueOf(str(r.body("like"), "post_id"))));
        // Returns the caller's existing like instead of adding a second one.
        for (Like l : likeList) if (l.post == p.id && l.user == r.me.id) return likeJson(l);
        Like l = new Like();
        l.id = newId(); l.post = p.id; l.user = r.me.id;
        likeList.add(l);
        return likeJson(l);
    }

    /** DELETE users/likes/0?post_id=N. */
    Object unlike(Req r) {
        // The id in the path is not read; the like is found by post_id and the caller, and
        // removing none still answers 204.
        Post p = post(toInt(String.valueOf(r.q("post_id"))));
        likeList.removeIf(l -> l.post == p.id && l.user == r.me.id);
        return new Raw(204, "application/json", new byte[0]);
    }

    JsonObject commentJson(Comment c, User me) {
        return obj("id", c.id, "post_id", c.post, "user", userJson(user(c.user), me, false),
                "created_at", c.at.format(STAMP), "message", c.message);
    }

    Object comments(Req r) {
        Post p = post(toInt(String.valueOf(r.q("post_id"))));
        // Comments come in the order they were made.
        return commentList.stream().filter(c -> c.post == p.id).map(c -> commentJson(c, r.me)).collect(Collectors.toList());
    }

    /** Body {"comment": {"post_id": N, "message": ...}}. */
    Object newComment(Req r) {
        JsonObject b = r.body("comment");
        // The post is checked first, so an unknown post gives 404 even when the message is blank.
        Post p = post(toInt(String.valueOf(str(b, "post_id"))));
        if (blank(str(b, "message"))) throw new Fail(422, "Escreva um comentário",
                Collections.singletonList("Escreva um comentário"));
        Comment c = new Comment();
        c.id = newId(); c.post = p.id; c.user = r.me.id; c.message = str(b, "message");
        commentList.add(c);
        return commentJson(c, r.me);
    }

    /** Body {"report": {"reportable_id": N, "reportable_type": "Post"}}. */
    Object report(Req r) {
        JsonObject b = r.body("report");
        String type = str(b, "reportable_type");
        // Only "Post" reports are accepted; the stored record adds the reporter, while the answer
        // omits it.
        if (!"Post".equals(type)) throw new Fail(422, "Tipo de denúncia inválido");
        Post p = post(toInt(String.valueOf(str(b, "reportable_id"))));
        JsonObject d = obj("id", newId(), "reportable_id", p.id, "reportable_type", type);
        reports.add(obj("report", d, "user_id", r.me.id));
        return d;
    }

    // ---------------------------------------------------------------- quizzes, ranking

    /** answered: every question answered by the caller; correct: and all of them right. */
    JsonObject quizJson(Quiz q, User me) {
        int done = 0;
        boolean right = true;
        for (Answer a : answers) if (a.user == me.id && a.quiz == q.id) { done++; right &= a.right; }
        // A quiz with 3 questions and 2 answered gives answered false and correct false; all 3
        // answered, with one wrong, gives answered true and correct false.
        boolean answered = done > 0 && done >= q.questions.size();
        return obj("id", q.id, "title", q.title, "points", q.points, "answered", answered,
                "correct", answered && right, "exhibitor", exhibitorById(q.exhibitor_id), "questions", q.questions);
    }

    Object quizzes(Req r) { return quizList.stream().map(q -> quizJson(q, r.me)).collect(Collectors.toList()); }

    Object quiz(Req r) { return quizJson(find(quizList, q -> q.id == r.arg(0), "Quiz não encontrado"), r.me); }

    /** Body {"answer": {"choice_id": "N"}}: one answer per question; a right one earns the quiz's points. */
    Object answer(Req r) {
        int choiceId = toInt(String.valueOf(str(r.body("answer"), "choice_id")));
        // The choice id alone finds its quiz and question, across every quiz; the first matching
        // choice wins.
        for (Quiz q : quizList) for (Question qu : q.questions) for (Choice c : qu.choices) {
            if (c.id != choiceId) continue;
            // One answer per question per participant, even a wrong one, so a question can't be
            // retried.
            for (Answer a : answers)
                if (a.user == r.me.id && a.question == qu.id) throw new Fail(422, "Você já respondeu esta pergunta");
            Answer a = new Answer();
            a.user = r.me.id; a.quiz = q.id; a.question = qu.id; a.right = c.correct;
            answers.add(a);
            // Points shown are the quiz's points for a right choice and 0 otherwise, the same
            // amount points() counts.
            return obj("choice_id", c.id, "correct", c.correct, "points", c.correct ? q.points : 0);
        }
        throw new Fail(404, "Resposta não encontrada");
    }

    JsonObject rankingJson(User u, User me) {
        return obj("id", u.id, "current_user", u == me, "name", u.name, "points", points(u),
                "avatar", url(u.avatar), "avatar_thumb", url(u.avatar), "rank", rank(u));
    }

    Object ranking(Req r) {
        // Highest points first, ties ordered by name; rank in each row still counts only users
        // with strictly more points.
        return userList.stream().sorted(Comparator.comparingInt((User u) -> -points(u)).thenComparing(u -> u.name))
                .map(u -> rankingJson(u, r.me)).collect(Collectors.toList());
    }

    Object myRanking(Req r) { return rankingJson(r.me, r.me); }

    // ---------------------------------------------------------------- contact requests

    /** "user" is always the other person; status 0 = pending, 1 = accepted. */
    JsonObject matchJson(Match m, User me) {
        // The "user" object is whichever side isn't me, so both parties see the other person.
        return obj("id", m.id, "user", userJson(user(m.from == me.id ? m.to : m.from), me, false),
                "created_at", m.at.format(STAMP), "status", m.accepted ? 1 : 0);
    }

    /** accepted=true: my contacts; otherwise the pending requests sent to me. */
    Object matches(Req r) {
        boolean accepted = r.flag("accepted");
        return matchList.stream().filter(m -> accepted ? m.accepted && (m.from == r.me.id || m.to == r.me.id)
                : !m.accepted && m.to == r.me.id).map(m -> matchJson(m, r.me)).collect(Collectors.toList());
    }

    Object sendMatch(Req r) {
        User to = user(toInt(String.valueOf(r.q("matched_user_id"))));
        // The recipient comes from the matched_user_id query; an unknown id gives 404 before this
        // check.
        if (to == r.me) throw new Fail(422, "Você não pode enviar uma solicitação para si mesmo");
        Match m = matchBetween(r.me.id, to.id);
        // Any existing match between the two blocks a new one, with its message chosen by state
        // and direction.
        if (m != null) throw new Fail(422, m.accepted ? "Vocês já são contatos"
                : m.from == r.me.id ? "Solicitação já enviada" : "Essa pessoa já enviou uma solicitação para você");
        m = new Match();
        m.id = newId(); m.from = r.me.id; m.to = to.id;
        matchList.add(m);
        return matchJson(m, r.me);
    }

    Object acceptMatch(Req r) {
        // Only the recipient can accept; for anyone else the match is not found and the answer is
        // 404.
        Match m = find(matchList, x -> x.id == r.arg(0) && x.to == r.me.id, "Solicitação não encontrada");
        m.accepted = true;
        return matchJson(m, r.me);
    }

    /** Refuses a request to me, withdraws mine, or removes a contact. */
    Object rejectMatch(Req r) {
        // Either party may remove it; the answer shows the match as it was just before removal.
        Match m = find(matchList, x -> x.id == r.arg(0) && (x.to == r.me.id || x.from == r.me.id), "Solicitação não encontrada");
        matchList.remove(m);
        return matchJson(m, r.me);
    }
}
