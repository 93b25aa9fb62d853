package com.welnelor.mapgame_gameofthrones_westeros.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the score server for a level's toplist and, with a personal best, for its rank.
 */
public class GetScoreAPI {

    private Context ctx;


    public GetScoreAPI(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * @param personalBest - may be null; then the answer holds no rank.
     * @throws IOException - when the server cannot be reached or does not answer 200.
     */
    public PostOut performGetScore(Category category, int level, ToplistEntry personalBest) throws IOException, JSONException {

        String address = ctx.getString(R.string.score_server_url) + "toplist?category=" + category + "&level=" + level;
        if (personalBest != null) {
            address += "&score=" + personalBest.getScore();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("score server answered " + connection.getResponseCode());
            }
            return new ObjectMapper().readValue(connection.getInputStream(), PostOut.class);
        } finally {
            connection.disconnect();
        }
    }


}
