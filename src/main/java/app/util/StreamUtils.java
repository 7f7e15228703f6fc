/*
 * Reads a whole stream as text, joining its lines without line breaks and trimming the result. It
 * then closes the reader and the stream beneath it, even when reading fails.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {

    public static String readUtf8(InputStream inputStream) throws IOException {
        return readText(inputStream, true);
    }

    public static String readText(InputStream inputStream, boolean utf8) throws IOException {
        InputStreamReader inputStreamReader;
        if (utf8) {
            inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
        } else {
            // Without the utf8 flag the bytes are decoded with the platform default charset.
            inputStreamReader = new InputStreamReader(inputStream);
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder result = new StringBuilder();
        String line;

        try {
            // readLine drops line terminators, so the input "a\nb\n" becomes "ab".
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            reader.close();
        }
        return result.toString().trim();
    }

}
