/*
 * Reads a classpath resource by name and parses its whole text as a JSON object, turning read and
 * parse failures into unchecked exceptions that name the file.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper
{
    @NonNull
    public static JSONObject getJSONDataFromFile(String fileName)
    {
        try
        {
            String data = readStream(FileHelper.class.getClassLoader().getResourceAsStream(fileName));
            return new JSONObject(data);
        }
        catch (IOException ioEx)
        {
            // Both failures are rethrown as NullPointerException with the file name in the
            // message, so callers need no checked-exception handling.
            throw new NullPointerException("File reading error - " + fileName);
        }
        catch (JSONException jsonEx)
        {
            throw new NullPointerException("JSON parsing error - " + fileName);
        }
    }

    private static String readStream(InputStream is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // The try-with-resources block closes the reader, and with it the resource stream, even
        // when reading throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is)))
        {
            // Re-adds a newline after each line, so every line ending becomes \n and any non-empty
            // result ends with one.
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }
}
