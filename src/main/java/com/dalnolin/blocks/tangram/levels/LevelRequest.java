package com.dalnolin.blocks.tangram.levels;

import com.obbevel.common.util.Hasher;

import java.io.BufferedInputStream;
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
            BufferedInputStream in = new BufferedInputStream(url.openStream());
            byte[] buffer = new byte[1024];
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                int len1 = in.read(buffer);
                if (len1 <= 0) {
                    break;
                }
                stringBuilder.append(new String(buffer, 0, len1));
            }
            in.close();
            System.out.println("response sb" + stringBuilder);
            return stringBuilder.toString();
        } catch (Exception e) {
            throw e;
        }

    }

}
