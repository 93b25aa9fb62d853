/*
 * Sends one round as JSON to the score endpoint and reads the reply into a PostOut. Each call uses
 * a fresh connection, which the finally block always disconnects.
 */
package com.welnelor.mapgame_gameofthrones_westeros.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.findtheplaceserver.io.PostIn;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.mapgame_gameofthrones_westeros.R;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a finished round to the score server, which answers its ranks and the level's toplist.
 */
public class PostScoreAPI {

    private Context ctx;


    public PostScoreAPI(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * @throws IOException - when the server cannot be reached or does not answer 200.
     */
    public PostOut performPostScore(PostIn in) throws IOException, JSONException {

        ObjectMapper mapper = new ObjectMapper();
        HttpURLConnection connection = (HttpURLConnection) new URL(ctx.getString(R.string.score_server_url) + "score").openConnection();
        try {
            // Output and the method must be set before getOutputStream opens the connection;
            // setting them afterwards throws.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            // The body is written before getResponseCode, which sends the request and waits for
            // the answer.
            mapper.writeValue(out, in);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("score server answered " + connection.getResponseCode());
            }
            // A reply that does not map onto PostOut makes Jackson throw, and its exceptions are
            // IOException subtypes, so they reach the caller like network failures.
            return mapper.readValue(connection.getInputStream(), PostOut.class);
        } finally {
            connection.disconnect();
        }
    }


}
