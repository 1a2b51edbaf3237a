/*
 * Reads a raw Android resource as text, decoding it with the platform default charset and
 * appending a newline after every line. A non-empty result therefore always ends with a newline,
 * and an empty resource gives an empty string. Lookup and read failures are rethrown as
 * RuntimeException.
 */
package app.geometry.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

    public static String readRawResource(Context context, int resourceID) {
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceID);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceID);
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException("Resource not found: " + resourceID, nfe);
        } finally {
            // Closing the reader closes the resource stream under it.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // A failure while closing is only printed, and the text already read is still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

}
