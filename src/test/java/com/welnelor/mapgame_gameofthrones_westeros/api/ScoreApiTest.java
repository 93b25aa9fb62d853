/*
 * Runs GetScoreAPI and PostScoreAPI against an in-memory ScoreServer on PORT and checks ranks,
 * shares and toplists traced from three posted rounds. It then checks that both calls throw
 * IOException when nothing listens. round builds the PostIn that ShowResultActivityTest posts too.
 */
package com.welnelor.mapgame_gameofthrones_westeros.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.welnelor.findtheplaceserver.ScoreServer;
import com.welnelor.findtheplaceserver.io.LevelStats;
import com.welnelor.findtheplaceserver.io.PostIn;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreApiTest {

    /**
     * The API classes receive only the application, so this must be the port they connect to; each
     * test stops its server in finally to free the port.
     */
    public static final int PORT = 8089;

    private final Application app = RuntimeEnvironment.getApplication();

    public static PostIn round(String name, int level, int score) {
        List<LevelStats> stats = new ArrayList<LevelStats>();
        stats.add(new LevelStats("dev-" + name, "CITIES", level, 1, "Winterfell", 1.5, 2.5, 3.5, 4.5, 10, 3, score, 1L));
        return new PostIn(score, 10, 3, level, "dev-" + name, name, 1L, "CITIES", stats, 1);
    }

    @Test
    public void postedRoundsAreRankedAndListed() throws Exception {
        ScoreServer server = new ScoreServer(PORT);
        try {
            PostScoreAPI post = new PostScoreAPI(app);
            post.performPostScore(round("Ann", 1, 5000));
            post.performPostScore(round("Cid", 2, 9000));
            PostOut bob = post.performPostScore(round("Bob", 1, 7000));

            // On level 1, only Ann's 5000 stands beside Bob's 7000, so Bob has rank 1, and the one
            // other round is lower, a share of 1/1. Across the category, Cid's 9000 is higher,
            // giving rank 2, and one of the two other rounds is lower, a share of 0.5.
            assertEquals(1, bob.getLevelRankFromScore());
            assertEquals(1f, bob.getPercentBetterLevel(), 0f);
            assertEquals(2, bob.getTotalRankFromScore());
            assertEquals(0.5f, bob.getPercentBetterTotal(), 0f);
            List<ToplistEntry> entries = bob.getToplist().getEntries();
            assertEquals(2, entries.size());
            assertEquals("Bob", entries.get(0).getName());
            assertEquals("Ann", entries.get(1).getName());
            assertEquals(5000, entries.get(1).getScore());

            PostOut level1 = new GetScoreAPI(app).performGetScore(Category.CITIES, 1, new ToplistEntry(0, "", "", 5000, 10, 3));
            // A best of 5000 has Bob's 7000 above it, giving rank 2, and no lower round, a share
            // of 0/1.
            assertEquals(2, level1.getLevelRankFromScore());
            assertEquals(0f, level1.getPercentBetterLevel(), 0f);
            assertEquals("Bob", level1.getToplist().getEntries().get(0).getName());

            PostOut noBest = new GetScoreAPI(app).performGetScore(Category.QUESTIONS, 1, null);
            // Nothing was posted for QUESTIONS and no best is given, so the rank stays 0 and the
            // toplist is empty.
            assertEquals(0, noBest.getLevelRankFromScore());
            assertEquals(0, noBest.getToplist().getEntries().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void requestWithoutServerThrowsIOException() throws Exception {
        // No server is started here, so each call must throw IOException rather than return.
        try {
            new GetScoreAPI(app).performGetScore(Category.CITIES, 1, null);
            fail("no server runs");
        } catch (IOException expected) {
        }
        try {
            new PostScoreAPI(app).performPostScore(round("Ann", 1, 5000));
            fail("no server runs");
        } catch (IOException expected) {
        }
    }
}
