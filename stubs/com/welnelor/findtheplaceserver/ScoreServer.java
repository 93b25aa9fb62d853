/*
 * Stand-in for the game's score server: keeps the posted rounds in memory and answers the app's
 * two requests from them.
 *   GET  /toplist?category=C&level=N[&score=S]  the level's toplist, and the rank of score S
 *   POST /score  (a PostIn)                     stores the round, answers its level and total ranks
 * Rank = 1 + the rounds with a higher score; share = the rounds with a lower score / all other
 * rounds (0 when alone); toplist = the level's rounds, best first, at most 10.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.welnelor.findtheplaceserver.ScoreServer
 * (the port is the one in the app's score_server_url string).
 */
package com.welnelor.findtheplaceserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnelor.findtheplaceserver.io.PostIn;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.Toplist;
import com.welnelor.findtheplaceserver.io.ToplistEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreServer {

    public static final int TOPLIST_SIZE = 10;

    private final List<PostIn> rounds = new ArrayList<PostIn>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/toplist", this::getToplist);
        server.createContext("/score", this::postScore);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void getToplist(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue[1]);
        }
        String category = query.get("category");
        int level = Integer.parseInt(query.get("level"));
        PostOut out = new PostOut(0, 0, 0, 0, toplist(category, level));
        if (query.containsKey("score")) {
            int score = Integer.parseInt(query.get("score"));
            List<PostIn> levelRounds = rounds(category, level);
            out.setLevelRankFromScore(rank(score, levelRounds));
            out.setPercentBetterLevel(share(score, levelRounds));
        }
        answer(exchange, out);
    }

    private void postScore(HttpExchange exchange) throws IOException {
        PostIn in = mapper.readValue(exchange.getRequestBody(), PostIn.class);
        PostOut out;
        synchronized (rounds) {
            rounds.add(in);
            List<PostIn> levelRounds = rounds(in.getCategory(), in.getLevel());
            List<PostIn> categoryRounds = rounds(in.getCategory(), 0);
            out = new PostOut(rank(in.getScore(), levelRounds), share(in.getScore(), levelRounds),
                    rank(in.getScore(), categoryRounds), share(in.getScore(), categoryRounds),
                    toplist(in.getCategory(), in.getLevel()));
        }
        answer(exchange, out);
    }

    /** The rounds of a category, of one level, or of all its levels with level 0. */
    private List<PostIn> rounds(String category, int level) {
        List<PostIn> found = new ArrayList<PostIn>();
        synchronized (rounds) {
            for (PostIn round : rounds) {
                if (round.getCategory().equals(category) && (level == 0 || round.getLevel() == level)) {
                    found.add(round);
                }
            }
        }
        return found;
    }

    private static int rank(int score, List<PostIn> among) {
        int rank = 1;
        for (PostIn round : among) {
            if (round.getScore() > score) {
                rank++;
            }
        }
        return rank;
    }

    private static float share(int score, List<PostIn> among) {
        if (among.size() <= 1) {
            return 0;
        }
        int lower = 0;
        for (PostIn round : among) {
            if (round.getScore() < score) {
                lower++;
            }
        }
        return lower / (float) (among.size() - 1);
    }

    private Toplist toplist(String category, int level) {
        List<PostIn> best = rounds(category, level);
        best.sort((a, b) -> b.getScore() - a.getScore());
        Toplist toplist = new Toplist(category, level);
        for (int i = 0; i < best.size() && i < TOPLIST_SIZE; i++) {
            PostIn round = best.get(i);
            toplist.addEntry(new ToplistEntry(i + 1, round.getUsername(), round.getDevId(),
                    round.getScore(), round.getDistance(), round.getTime()));
        }
        return toplist;
    }

    private void answer(HttpExchange exchange, PostOut out) throws IOException {
        byte[] body = mapper.writeValueAsBytes(out);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
        Matcher port = Pattern.compile("name=\"score_server_url\">http://[^:/]+:(\\d+)").matcher(strings);
        if (!port.find()) {
            throw new IllegalStateException("no port in score_server_url");
        }
        new ScoreServer(Integer.parseInt(port.group(1)));
        System.out.println("score server listening on 127.0.0.1:" + port.group(1));
    }
}
