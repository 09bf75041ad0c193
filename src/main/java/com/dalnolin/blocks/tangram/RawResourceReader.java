package com.dalnolin.blocks.tangram;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {
    /**
     * Reads a raw text file from a raw resource file and returns the lines in
     * the file concatenated into a single string. Newline characters are
     * replaced by '\n' so that line structure is preserved.
     *
     * @param context        used to access application resources
     * @param resourceId the resource ID for the file to read
     * @return the concatenated lines in the file
     */
    public static String readRawResource(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(
                resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String nextLine;
        StringBuilder body = new StringBuilder();

        try (bufferedReader) {
            // A '\n' is appended after every line, so non-empty text always ends with a newline.
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            // A read error returns null rather than the partial text.
            return null;
        }

        return body.toString();
    }
}
