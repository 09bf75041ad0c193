package com.dalnolin.blocks.tangram.levels;

import com.obbevel.common.util.Hasher;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class LevelRequest {
    String levelId;
    String gameId;
    String levelNumber;

    public LevelRequest(String levelId, String gameId, String levelNumber) {
        this.gameId = gameId;
        this.levelId = levelId;
        this.levelNumber = levelNumber;

    }

    public String fetch() throws Exception {
        try {
            URL url = new URL("http://games.example/wp-content/levels/index.php?id=" + levelId + "&game="+gameId+"&level="+levelNumber+"&hash=" + Hasher.hash(levelId + gameId + levelNumber));
            System.out.println("response url" + url);
            InputStreamReader in = new InputStreamReader(new BufferedInputStream(url.openStream()));
            char[] buffer = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            try (in) {
                while (true) {
                    int len1 = in.read(buffer);
                    if (len1 <= 0) {
                        break;
                    }
                    stringBuilder.append(buffer, 0, len1);
                }
            }
            System.out.println("response sb" + stringBuilder);
            return stringBuilder.toString();
        } catch (Exception e) {
            throw e;
        }

    }

}
