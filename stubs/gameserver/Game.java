/* Stand-in for the game's server (not the real one): an in-memory replacement that answers the paths the app calls, for tests and local runs. */
package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/** One table, Cuban or Bones: seats, hands, board, scores and the round cycle. Seats are 0-based here. */
@SuppressWarnings("unchecked")
class Game {
    final int id, numPlayers, suite, maxPoints, couple;
    final boolean bones;
    final int[] seats;
    final String[] names;
    final int[] scores;
    final Date created = new Date();
    Date lastMove;
    int over;                 // 0 playing, 1 round over, 2 finished
    boolean random;           // Bones: opened by /muggin/add, waiting for anyone
    List<List<int[]>> hands;  // tiles are {idtile, side_a, side_b}; null until the first deal
    List<int[]> boneyard = new ArrayList<>();
    final List<int[]> board = new ArrayList<>(); // {idtile, side_a, side_b, pos, dir, user id}
    int current, leader, winner = -1;
    int headVal, tailVal, headPos, tailPos;
    final int[] armVal = new int[5], armLen = new int[5];
    final boolean[] armDouble = new boolean[5];
    boolean[] resumed;
    final List<int[]> rounds = new ArrayList<>();
    String roundText;
    final List<Object[]> chat = new ArrayList<>(); // {user name, text, date}
    final Set<Integer> hidden = new HashSet<>(), answered = new HashSet<>();

    Game(int id, boolean bones, int numPlayers, int suite, int maxPoints, int couple) {
        this.id = id;
        this.bones = bones;
        this.numPlayers = numPlayers;
        this.suite = suite;
        this.maxPoints = maxPoints;
        this.couple = numPlayers == 4 && couple == 2 ? 2 : 1;
        seats = new int[numPlayers];
        names = new String[numPlayers];
        scores = new int[numPlayers];
        Arrays.fill(names, "");
    }

    static String fmt(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static GameServer.Fail fail(String text) {
        return new GameServer.Fail(text, 1);
    }

    void sit(int seat, int userId, String name) {
        seats[seat] = userId;
        names[seat] = userId == 0 ? "" : name;
        if (resumed != null) resumed[seat] = false;
    }

    int seatOf(int userId) {
        for (int s = 0; s < numPlayers; s++) if (seats[s] == userId) return s;
        return -1;
    }

    int seated() {
        int n = 0;
        for (int u : seats) if (u != 0) n++;
        return n;
    }

    boolean teams() {
        return couple == 2;
    }

    boolean won(int seat) {
        return over == 2 && (seat == winner || teams() && seat % 2 == winner % 2);
    }

    /** Deals a round: preset tiles first (in order), then the rest of the set shuffled. */
    void deal(List<int[]> preset, Random rnd) {
        List<int[]> all = new ArrayList<>(), order = new ArrayList<>();
        int id = 1;
        for (int a = 0; a <= suite; a++) for (int b = a; b <= suite; b++) all.add(new int[] {id++, a, b});
        if (preset != null) {
            for (int[] p : preset) {
                for (Iterator<int[]> it = all.iterator(); it.hasNext();) {
                    int[] t = it.next();
                    if (t[1] == Math.min(p[0], p[1]) && t[2] == Math.max(p[0], p[1])) {
                        order.add(t);
                        it.remove();
                        break;
                    }
                }
            }
        }
        Collections.shuffle(all, rnd);
        order.addAll(all);
        int per = suite == 9 ? 10 : 7;
        hands = new ArrayList<>();
        for (int s = 0; s < numPlayers; s++) hands.add(new ArrayList<>(order.subList(s * per, (s + 1) * per)));
        boneyard = new ArrayList<>(order.subList(numPlayers * per, order.size()));
        board.clear();
        headPos = tailPos = 0;
        Arrays.fill(armLen, 0);
        Arrays.fill(armDouble, false);
        over = 0;
        current = leader;
        resumed = new boolean[numPlayers];
    }

    boolean armOpen(int dir) {
        return dir == 1 || dir == 3 || armLen[1] > 0 && armLen[3] > 0;
    }

    boolean fits(int[] t, int side) {
        if (board.isEmpty()) return !bones || t[1] == t[2];
        int open = bones ? armVal[side] : side == 1 ? headVal : tailVal;
        return (!bones || armOpen(side)) && (t[1] == open || t[2] == open);
    }

    boolean canPlay(int seat) {
        for (int[] t : hands.get(seat)) {
            for (int side = 1; side <= (bones ? 4 : 2); side++) if (fits(t, side)) return true;
        }
        return false;
    }

    /** Throws the failure a poll gets for this seat right now, if any. */
    void checkPlaying(int seat) {
        if (over == 2) throw new GameServer.Fail("The game is over", 25);
        if (hands == null || seated() < numPlayers) throw new GameServer.Fail("Waiting for players to join", 24);
        if (over == 1 && !resumed[seat]) throw new GameServer.Fail("The round is over", 23);
        if (over == 1) throw new GameServer.Fail("Waiting for the other players to start the next round", 24);
    }

    void play(int seat, int idtile, int side) {
        checkPlaying(seat);
        if (current != seat) throw fail("It is not your turn");
        int[] t = null;
        for (int[] h : hands.get(seat)) if (h[0] == idtile) t = h;
        if (t == null) throw fail("You do not have that tile");
        int user = seats[seat];
        if (board.isEmpty()) {
            if (bones && t[1] != t[2]) throw fail("The first tile must be a double");
            board.add(new int[] {t[0], t[1], t[2], 0, 0, user});
            headVal = t[1];
            tailVal = t[2];
            for (int d = 1; d <= 4; d++) armVal[d] = t[1];
        } else {
            if (side < 1 || side > (bones ? 4 : 2)) throw fail(bones ? "Side must be 1 to 4" : "Side must be 1 (head) or 2 (tail)");
            if (bones && !armOpen(side)) throw fail("North and south open once east and west each hold a tile");
            if (!fits(t, side)) throw fail("Tile does not match");
            int open = bones ? armVal[side] : side == 1 ? headVal : tailVal;
            int other = t[1] == open ? t[2] : t[1];
            if (bones) {
                armVal[side] = other;
                armDouble[side] = t[1] == t[2];
                board.add(new int[] {t[0], t[1], t[2], ++armLen[side], side, user});
            } else if (side == 1) {
                headVal = other;
                board.add(new int[] {t[0], t[1], t[2], --headPos, 0, user});
            } else {
                tailVal = other;
                board.add(new int[] {t[0], t[1], t[2], ++tailPos, 0, user});
            }
        }
        hands.get(seat).remove(t);
        lastMove = new Date();
        if (hands.get(seat).isEmpty()) endRound(seat, false);
        else next((seat + 1) % numPlayers);
    }

    /** Cuban: passes. Bones: draws one tile, or passes once the boneyard is empty. */
    void pass(int seat) {
        checkPlaying(seat);
        if (current != seat) throw fail("It is not your turn");
        lastMove = new Date();
        if (bones && !boneyard.isEmpty()) {
            hands.get(seat).add(boneyard.remove(boneyard.size() - 1));
            next(seat);
        } else {
            next((seat + 1) % numPlayers);
        }
    }

    /** Hands the turn to 'seat', or ends the round when nobody can play. */
    private void next(int seat) {
        current = seat;
        if (bones && !boneyard.isEmpty()) return;
        for (int s = 0; s < numPlayers; s++) if (canPlay(s)) return;
        int low = 0;
        for (int s = 1; s < numPlayers; s++) if (pips(s) < pips(low)) low = s;
        endRound(low, true);
    }

    int pips(int seat) {
        int n = 0;
        for (int[] t : hands.get(seat)) n += t[1] + t[2];
        return n;
    }

    private void endRound(int w, boolean blocked) {
        int pts = 0;
        for (int s = 0; s < numPlayers; s++) if (s != w) pts += pips(s);
        int[] row = new int[4];
        for (int s = 0; s < numPlayers; s++) {
            if (s == w || teams() && s % 2 == w % 2) {
                scores[s] += pts;
                row[s] = pts;
            }
        }
        rounds.add(row);
        String who = teams() ? names[w] + " and " + names[(w + 2) % 4] + " win" : names[w] + " wins";
        roundText = (blocked ? "The game is blocked: " + names[w] + " has the fewest pips. " : names[w] + " played all tiles. ")
            + who + " the round and " + pts + " points.";
        leader = w;
        over = 1;
        resumed = new boolean[numPlayers];
        if (scores[w] >= maxPoints) {
            finish(w);
            roundText += " " + who + " the game.";
        }
    }

    void finish(int w) {
        winner = w;
        over = 2;
        lastMove = new Date();
    }

    /** Marks the seat resumed; true when every seat has resumed and a new round is due. */
    boolean resume(int seat) {
        if (over != 1) return false;
        resumed[seat] = true;
        for (boolean r : resumed) if (!r) return false;
        return seated() == numPlayers;
    }

    private static JSONObject tile(int[] t) {
        JSONObject o = new JSONObject();
        o.put("idtile", t[0]);
        o.put("side_a", t[1]);
        o.put("side_b", t[2]);
        return o;
    }

    /** The table as seen from 'seat' (seats counted from the caller: 1 the caller, 2 right, 3 top, 4 left). */
    JSONObject state(int seat) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("num_players", numPlayers);
        o.put("current", over == 2 ? 0 : (current - seat + numPlayers) % numPlayers + 1);
        o.put("player1", names[seat]);
        o.put("points", scores[seat]);
        for (int k = 1; k < numPlayers; k++) {
            int s = (seat + k) % numPlayers;
            o.put("player" + (k + 1), names[s]);
            o.put("player" + (k + 1) + "_tiles", hands.get(s).size());
            o.put("player" + (k + 1) + "_points", scores[s]);
            o.put("player" + (k + 1) + "_id", seats[s]);
        }
        JSONArray hand = new JSONArray(), onBoard = new JSONArray();
        for (int[] t : hands.get(seat)) hand.add(tile(t));
        for (int[] b : board) {
            JSONObject t = tile(b);
            t.put("pos", b[3]);
            if (bones) t.put("dir", b[4]);
            t.put("player", b[5]);
            onBoard.add(t);
        }
        o.put("result", hand);
        o.put("on_board", onBoard);
        o.put("dateended", fmt(lastMove));
        boolean stuck = over == 0 && current == seat && !canPlay(seat) && (bones || !board.isEmpty());
        o.put("statusCode", over == 2 ? "4" : stuck ? "3" : "0");
        String status = current == seat ? "Your turn" : "Waiting for " + names[current];
        if (stuck) status = bones && !boneyard.isEmpty() ? "No tile fits: draw from the boneyard" : "No tile fits: pass";
        if (over == 2) status = won(seat) ? "You won the game" : "You lost the game";
        o.put("status", status);
        if (!bones) {
            o.put("headval", board.isEmpty() ? -1 : headVal);
            o.put("tailval", board.isEmpty() ? -1 : tailVal);
            return o;
        }
        o.put("boneyard", boneyard.size());
        String[] arms = {null, "east", "north", "west", "south"};
        for (int d = 1; d <= 4; d++) {
            o.put(arms[d] + "val", board.isEmpty() ? -1 : armVal[d]);
            o.put(arms[d], 1 + armLen[d]);
            o.put(arms[d] + "double", armLen[d] > 0 && armDouble[d] ? 1 : 0);
        }
        if (over == 2) {
            o.put("win", won(seat) ? 1 : 0);
            o.put("final_msg", answered.contains(seats[seat]) ? 1 : 0);
            o.put("opponentid", seats[(seat + 1) % numPlayers]);
        }
        return o;
    }

    /** One row of /game/gets or /muggin/get for the player in 'seat'. */
    JSONObject listEntry(int seat) {
        JSONObject o = new JSONObject();
        o.put("idgame", id);
        o.put("ingame", seated());
        o.put("num_players", numPlayers);
        o.put("over", over);
        o.put("current", over == 0 && hands != null ? (current - seat + numPlayers) % numPlayers + 1 : 0);
        o.put("next", over == 1 && !resumed[seat] ? 0 : 1);
        o.put("win", won(seat) ? 1 : 0);
        o.put("points", scores[seat]);
        o.put("max_points", maxPoints);
        o.put("suite", suite);
        o.put("couple", couple);
        o.put("chat", chat.isEmpty() ? 0 : 1);
        String others = "";
        int otherId = 0;
        for (int k = 1; k < numPlayers; k++) {
            int s = (seat + k) % numPlayers;
            if (seats[s] == 0) continue;
            others += (others.isEmpty() ? "" : ", ") + names[s];
            if (otherId == 0) otherId = seats[s];
        }
        o.put("opponentusername", others);
        o.put("opponentid", otherId);
        o.put("datecreated", fmt(created));
        o.put("dateended", fmt(lastMove));
        return o;
    }
}
