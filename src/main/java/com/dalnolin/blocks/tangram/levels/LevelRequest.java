/*
 * Builds a GET URL from a device id, game id and level number plus a Hasher hash of the three,
 * reads the whole response body as text and returns it. The caller constructs it with the three
 * values and then calls fetch, which blocks on the network; LevelLoader calls it from its own
 * thread.
 */
package com.dalnolin.blocks.tangram.levels;

import com.obbevel.common.util.Hasher;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class LevelRequest {
    String deviceId;
    String gameId;
    String levelNumber;

    public LevelRequest(String deviceId, String gameId, String levelNumber) {
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.levelNumber = levelNumber;

    }

    public String fetch() throws Exception {
        try {
            // The hash input joins the values in the order deviceId, gameId, levelNumber, the same
            // order as in the query.
            URL url = new URL("http://games.example/wp-content/levels/index.php?id=" + deviceId + "&game="+gameId+"&level="+levelNumber+"&hash=" + Hasher.hash(deviceId + gameId + levelNumber));
            System.out.println("response url" + url);
            InputStreamReader in = new InputStreamReader(new BufferedInputStream(url.openStream()));
            char[] buffer = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            try (in) {
                while (true) {
                    int length = in.read(buffer);
                    // read returns -1 at end of stream; a zero-length read also ends the loop.
                    if (length <= 0) {
                        break;
                    }
                    stringBuilder.append(buffer, 0, length);
                }
            }
            System.out.println("response sb" + stringBuilder);
            return stringBuilder.toString();
        } catch (Exception e) {
            throw e;
        }

    }

}
