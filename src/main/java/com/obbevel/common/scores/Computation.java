/*
 * Sends one score to the game's server in a single blocking request and checks the reply. compute
 * puts all fields into the query string and adds a hash of session, board, device id and score,
 * then requires the server's reply to trim to OK. encode and read are package-level so that
 * ScoreListView can reuse them for its own requests.
 */
package com.obbevel.common.scores;

import com.obbevel.common.util.Hasher;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one score of a board to the game's server.
 */
public class Computation {

    static final String SERVER = "http://games.example/wp-content/scores/";

    String session;
    String board;
    String deviceId;
    String name;
    int score;
    String extra;

    public Computation(String session, String board, String deviceId, String name, int score, String extra) {
        this.session = session;
        this.board = board;
        this.deviceId = deviceId;
        this.name = name;
        this.score = score;
        this.extra = extra;
    }

    /**
     * Returns the server's answer; throws when the server cannot be reached or did not store the
     * score.
     */
    public Object compute() throws Exception {
        // The name and extra fields are not part of the hash, and the score goes in unencoded as a
        // plain int.
        String answer = read(new URL(SERVER + "submit.php?game=" + encode(session) + "&board=" + encode(board)
                + "&id=" + encode(deviceId) + "&name=" + encode(name) + "&score=" + score
                + "&extra=" + encode(extra) + "&hash=" + Hasher.hash(session + board + deviceId + score)));
        // Surrounding whitespace is ignored; any other reply is a failure, and its text goes into
        // the exception message.
        if (!"OK".equals(answer.trim())) {
            throw new IOException("Score not stored: " + answer);
        }
        return answer;
    }

    static String encode(String value) throws IOException {
        // A null value becomes an empty parameter instead of failing.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Blocks on the network, so it has to run off Android's main thread.
     */
    static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Decodes the whole body only after all bytes are in, so a multi-byte character split
            // across two buffers stays intact.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails.
            in.close();
        }
    }
}
