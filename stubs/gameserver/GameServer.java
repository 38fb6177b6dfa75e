/* Stand-in for the game's server (not the real one): an in-memory replacement that answers the paths the app calls, for tests and local runs. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Answers from memory the paths the app posts to: accounts (/pulpa), Cuban dominoes (/game, /tile,
 * /score, /chat) and Bones (/muggin, /bone, /bcore, /bhat). Requests arrive through the JVM's HTTP
 * proxy setting, so only the path of the (absolute) request URL matters.
 */
@SuppressWarnings("unchecked")
public class GameServer {

    static class Fail extends RuntimeException {
        final int code;

        Fail(String text, int code) {
            super(text);
            this.code = code;
        }
    }

    static class User {
        int id;
        String name, pass, registration;
    }

    static class Invite {
        int id, gameId, from, to;
        boolean bones;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final List<Invite> invites = new ArrayList<>();
    private final Random rnd = new Random();
    private int nextUser = 1, nextGame = 1, nextInvite = 1;
    private List<int[]> nextDeal;

    private GameServer(int port) throws IOException {
        System.setProperty("sun.net.httpserver.nodelay", "true"); // else small replies wait ~40 ms for delayed ACKs
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in game server: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The next round dealt takes its tiles in this order: seat 1's hand, seat 2's, ..., then the boneyard. */
    public synchronized void setNextDeal(List<int[]> tiles) {
        nextDeal = tiles == null ? null : new ArrayList<>(tiles);
    }

    /** The push registration the user's device sent last (/pulpa/c2dm), or null. */
    public synchronized String registrationOf(String name) {
        for (User x : users.values()) if (x.name.equals(name)) return x.registration;
        return null;
    }

    public static void main(String[] args) {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in game server on port " + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = dispatch(ex.getRequestURI().getPath(), p);
            }
        } catch (Fail f) {
            reply = failure(f.getMessage(), f.code);
        } catch (RuntimeException e) {
            reply = failure("Server error: " + e, 1);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JSONObject failure(String text, int code) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("error", true);
        o.put("errorText", text);
        o.put("errorCode", code);
        return o;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("success", true);
        return o;
    }

    private static Fail fail(String text) {
        return new Fail(text, 1);
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            throw fail("Missing or bad " + key);
        }
    }

    private static int num(Map<String, String> p, String key, int def) {
        return p.get(key) == null || p.get(key).isBlank() ? def : num(p, key);
    }

    private JSONObject dispatch(String path, Map<String, String> p) {
        if (path.equals("/pulpa/register")) return register(p);
        User u = null;
        for (User x : users.values()) if (x.name.equals(p.get("username")) && x.pass.equals(p.get("userpass"))) u = x;
        if (u == null) throw new Fail("Wrong username or password", 2);
        boolean bones = path.startsWith("/muggin") || path.startsWith("/bone/") || path.startsWith("/bcore/") || path.startsWith("/bhat/");
        switch (path) {
            case "/pulpa/login":
                return ok();
            case "/pulpa/search":
                return search(u, p.getOrDefault("name", ""));
            case "/pulpa/c2dm":
                u.registration = p.get("idregistration");
                return ok();
            case "/pulpa/unc2dm":
                u.registration = null;
                return ok();
            case "/pulpa/prejoin":
                return prejoin(u, p);
            case "/pulpa/join":
                return join(u, p);
            case "/game":
                return create(u, p);
            case "/game/gets":
            case "/muggin/get":
                return list(u, bones);
            case "/game/get":
                return openTables(u);
            case "/game/invite":
            case "/muggin/invite":
                return invite(u, num(p, "idplayer"), bones);
            case "/game/respond":
            case "/muggin/respond":
                return respond(u, p, bones);
            case "/game/delete":
                return leave(u, game(p, false));
            case "/muggin/delete":
                return deleteFinished(u, game(p, true));
            case "/muggin/add":
                return addRandom(u);
            case "/muggin/resign":
                return resign(u, game(p, true));
            case "/muggin/finalmsg":
                return finalMsg(u, p);
            case "/game/over":
            case "/muggin/over":
                return roundOver(u, game(p, bones));
            case "/game/resume":
            case "/muggin/resume":
                return resume(u, game(p, bones));
            case "/game/allover":
                return allOver(u, game(p, false));
            case "/tile/get":
            case "/bone/get":
                return view(u, game(p, bones));
            case "/tile/play":
            case "/bone/play": {
                Game g = game(p, bones);
                g.play(seat(g, u), num(p, "idtile"), num(p, "side", 1));
                return view(u, g);
            }
            case "/tile/pass":
            case "/bone/pass": {
                Game g = game(p, bones);
                g.pass(seat(g, u));
                return view(u, g);
            }
            case "/score/get":
            case "/bcore/get":
                return scores(game(p, bones));
            case "/bcore/duel":
                return duel(u, num(p, "idplayer"));
            case "/chat/add":
            case "/bhat/add":
                return chatAdd(u, game(p, bones), p.getOrDefault("text", ""));
            case "/chat/get":
            case "/bhat/get":
                return chatGet(u, game(p, bones));
            default:
                throw fail("Unknown path " + path);
        }
    }

    private Game game(Map<String, String> p, boolean bones) {
        Game g = games.get(num(p, "idgame"));
        if (g == null || g.bones != bones) throw fail("No such game");
        return g;
    }

    private static int seat(Game g, User u) {
        int s = g.seatOf(u.id);
        if (s < 0) throw fail("You are not at this table");
        return s;
    }

    private Game newGame(User u, boolean bones, int players, int suite, int maxPoints, int couple) {
        if (players < 2 || players > 4) throw fail("Players must be 2 to 4");
        if (suite != 6 && suite != 9) throw fail("Suite must be 6 or 9");
        if (maxPoints < 1) throw fail("Max points must be positive");
        Game g = new Game(nextGame++, bones, players, suite, maxPoints, couple);
        g.sit(0, u.id, u.name);
        games.put(g.id, g);
        return g;
    }

    /** Deals the first round once every seat is taken. */
    private void startIfFull(Game g) {
        if (g.hands == null && g.seated() == g.numPlayers) {
            g.deal(nextDeal, rnd);
            nextDeal = null;
        }
    }

    private JSONObject register(Map<String, String> p) {
        String name = p.getOrDefault("username", "").trim(), pass = p.getOrDefault("userpass", "");
        if (name.isEmpty() || pass.isEmpty()) throw fail("Username and password must not be empty");
        for (User x : users.values()) if (x.name.equals(name)) throw fail("Username is taken");
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        u.pass = pass;
        users.put(u.id, u);
        JSONObject o = ok();
        o.put("iduser", u.id);
        return o;
    }

    private JSONObject search(User u, String name) {
        JSONArray a = new JSONArray();
        for (User x : users.values()) {
            if (x == u || !x.name.toLowerCase().contains(name.trim().toLowerCase())) continue;
            JSONObject o = new JSONObject();
            o.put("iduser", x.id);
            o.put("username", x.name);
            a.add(o);
        }
        JSONObject o = ok();
        o.put("result", a);
        return o;
    }

    private JSONObject create(User u, Map<String, String> p) {
        Game g = newGame(u, false, num(p, "num_players", 2), num(p, "suite", 6), num(p, "max_points", 100), num(p, "couple", 1));
        JSONObject o = ok();
        o.put("idgame", g.id);
        return o;
    }

    private Invite pendingInvite(Game g) {
        for (Invite i : invites) if (i.gameId == g.id) return i;
        return null;
    }

    private JSONObject list(User u, boolean bones) {
        JSONArray a = new JSONArray();
        for (Game g : games.values()) {
            int s = g.seatOf(u.id);
            // a Bones game opened by an invitation is listed once the invitee accepted it
            if (g.bones && pendingInvite(g) != null) continue;
            if (g.bones == bones && s >= 0 && !g.hidden.contains(u.id)) a.add(g.listEntry(s));
        }
        Invite inv = null;
        for (Invite i : invites) if (inv == null && i.to == u.id && i.bones == bones) inv = i;
        JSONObject o = ok();
        o.put("result", a);
        o.put("inviteid", inv == null ? 0 : inv.id);
        o.put("inviteuser", inv == null ? "" : users.get(inv.from).name);
        o.put("datecurrent", Game.fmt(new Date()));
        return o;
    }

    private JSONObject openTables(User u) {
        JSONArray a = new JSONArray();
        for (Game g : games.values()) {
            if (g.bones || g.over == 2 || g.seated() == g.numPlayers || g.seatOf(u.id) >= 0 || pendingInvite(g) != null) continue;
            JSONObject o = new JSONObject();
            o.put("idgame", g.id);
            o.put("ingame", g.seated());
            o.put("num_players", g.numPlayers);
            o.put("max_points", g.maxPoints);
            o.put("suite", g.suite);
            o.put("couple", g.couple);
            a.add(o);
        }
        JSONObject o = ok();
        o.put("result", a);
        return o;
    }

    private Game openTable(User u, Map<String, String> p) {
        Game g = game(p, false);
        if (g.over == 2) throw fail("The game is over");
        if (g.seatOf(u.id) >= 0) throw fail("You are already at this table");
        return g;
    }

    private JSONObject prejoin(User u, Map<String, String> p) {
        Game g = openTable(u, p);
        JSONObject o = ok();
        o.put("num_players", g.numPlayers);
        for (int s = 0; s < 4; s++) {
            o.put("player" + (s + 1), s < g.numPlayers ? g.names[s] : "");
            if (s > 0) o.put("player" + (s + 1) + "_open", s < g.numPlayers && g.seats[s] == 0);
        }
        return o;
    }

    private JSONObject join(User u, Map<String, String> p) {
        Game g = openTable(u, p);
        int seat = num(p, "seat");
        if (seat < 1 || seat > g.numPlayers) throw fail("No such seat");
        if (g.seats[seat - 1] != 0) throw new Fail("That seat is taken", 12);
        g.sit(seat - 1, u.id, u.name);
        startIfFull(g);
        return ok();
    }

    private JSONObject invite(User u, int idplayer, boolean bones) {
        User other = users.get(idplayer);
        if (other == null) throw fail("No such user");
        if (other == u) throw fail("You cannot invite yourself");
        Game g = newGame(u, bones, 2, 6, 100, 1);
        Invite i = new Invite();
        i.id = nextInvite++;
        i.gameId = g.id;
        i.from = u.id;
        i.to = other.id;
        i.bones = bones;
        invites.add(i);
        JSONObject o = ok();
        o.put("idgame", g.id);
        return o;
    }

    private JSONObject respond(User u, Map<String, String> p, boolean bones) {
        int id = num(p, "inviteid"), response = num(p, "response");
        Invite inv = null;
        for (Invite i : invites) if (i.id == id && i.to == u.id && i.bones == bones) inv = i;
        if (inv == null) throw fail("No such invitation");
        if (response != 1 && response != 2) throw fail("Response must be 1 (yes) or 2 (no)");
        invites.remove(inv);
        Game g = games.get(inv.gameId);
        if (response == 2) {
            if (g != null && g.hands == null) games.remove(g.id);
        } else {
            if (g == null || g.seated() == g.numPlayers) throw fail("The game is no longer open");
            g.sit(g.seatOf(0), u.id, u.name);
            startIfFull(g);
        }
        return list(u, bones);
    }

    private JSONObject leave(User u, Game g) {
        int s = seat(g, u);
        if (g.over == 2) {
            g.hidden.add(u.id);
        } else {
            g.sit(s, 0, null);
            if (g.seated() == 0) {
                games.remove(g.id);
                invites.removeIf(i -> i.gameId == g.id);
            }
        }
        return ok();
    }

    private JSONObject deleteFinished(User u, Game g) {
        seat(g, u);
        if (g.over != 2) throw fail("Only finished games can be deleted");
        g.hidden.add(u.id);
        return list(u, true);
    }

    private JSONObject addRandom(User u) {
        for (Game g : games.values()) {
            if (g.bones && g.random && g.seatOf(u.id) >= 0 && g.hands == null) return idgame(g);
        }
        for (Game g : games.values()) {
            if (g.bones && g.random && g.hands == null && g.seated() == 1) {
                g.sit(g.seatOf(0), u.id, u.name);
                g.random = false;
                startIfFull(g);
                return idgame(g);
            }
        }
        Game g = newGame(u, true, 2, 6, 100, 1);
        g.random = true;
        return idgame(g);
    }

    private static JSONObject idgame(Game g) {
        JSONObject o = ok();
        o.put("idgame", g.id);
        return o;
    }

    private JSONObject resign(User u, Game g) {
        int s = seat(g, u);
        if (g.over == 2) throw fail("The game is over");
        if (g.hands == null) throw fail("The game has not started");
        int w = (s + 1) % 2;
        g.finish(w);
        g.roundText = g.names[s] + " resigned. " + g.names[w] + " wins the game.";
        return ok();
    }

    private JSONObject finalMsg(User u, Map<String, String> p) {
        Game g = game(p, true);
        seat(g, u);
        if (g.over != 2) throw fail("The game is not over");
        g.answered.add(u.id);
        if (num(p, "rematch", 0) == 1) invite(u, num(p, "idplayer"), true);
        return ok();
    }

    private JSONObject roundOver(User u, Game g) {
        seat(g, u);
        if (g.roundText == null) throw fail("No round is over yet");
        JSONObject o = ok();
        o.put("text", g.roundText);
        return o;
    }

    private JSONObject resume(User u, Game g) {
        if (g.resume(seat(g, u))) {
            g.deal(nextDeal, rnd);
            nextDeal = null;
        }
        return ok();
    }

    private JSONObject allOver(User u, Game g) {
        int s = seat(g, u);
        if (g.over != 2) throw fail("The game is not over");
        JSONObject o = ok();
        o.put("win", g.won(s) ? 1 : 0);
        o.put("idgame", g.id);
        return o;
    }

    /** The table state, or the failure a poll gets (24 seats open, 23 round over, 25 Cuban game over). */
    private JSONObject view(User u, Game g) {
        int s = seat(g, u);
        if (g.over != 2 || !g.bones) g.checkPlaying(s);
        return g.state(s);
    }

    private JSONObject scores(Game g) {
        JSONObject o = ok();
        o.put("num_players", g.numPlayers);
        o.put("couple", g.couple);
        for (int s = 0; s < 4; s++) o.put("player" + (s + 1), s < g.numPlayers ? g.names[s] : "");
        JSONArray a = new JSONArray();
        for (int[] row : g.rounds) {
            JSONObject r = new JSONObject();
            for (int s = 0; s < 4; s++) r.put("player" + (s + 1), row[s]);
            a.add(r);
        }
        o.put("result", a);
        return o;
    }

    private JSONObject duel(User u, int idplayer) {
        int userWon = 0, playerWon = 0;
        for (Game g : games.values()) {
            if (!g.bones || g.over != 2 || g.seatOf(u.id) < 0 || g.seatOf(idplayer) < 0) continue;
            if (g.seats[g.winner] == u.id) userWon++;
            else if (g.seats[g.winner] == idplayer) playerWon++;
        }
        JSONObject o = ok();
        o.put("user_won", userWon);
        o.put("player_won", playerWon);
        return o;
    }

    private JSONObject chatAdd(User u, Game g, String text) {
        seat(g, u);
        if (text.isBlank()) throw fail("Empty message");
        g.chat.add(new Object[] {u.name, text, new Date()});
        return chatGet(u, g);
    }

    private JSONObject chatGet(User u, Game g) {
        seat(g, u);
        JSONArray a = new JSONArray();
        for (Object[] m : g.chat) {
            JSONObject o = new JSONObject();
            o.put("username", m[0]);
            o.put("text", m[1]);
            o.put("datecreated", Game.fmt((Date) m[2]));
            a.add(o);
        }
        JSONObject o = ok();
        o.put("result", a);
        return o;
    }
}
