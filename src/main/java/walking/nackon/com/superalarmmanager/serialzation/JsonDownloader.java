/*
 * Downloads a URL's response body as one string. Any IOException, including a malformed URL or an
 * error status that makes getInputStream throw, is printed and turned into "[]".
 */
package walking.nackon.com.superalarmmanager.serialzation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonDownloader {

    public String getJsonStringFromUrl(String urlString) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;
        BufferedReader in = null;

        try {
            URL urlAddress = new URL(urlString);
            connection = (HttpURLConnection) urlAddress.openConnection();
            connection.connect();

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine drops line breaks, so a body of "[1,\n2]" comes back as "[1,2]".
            while ((line = in.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        } finally {
            // Runs on both the success path and the "[]" return: it disconnects first and then
            // closes the reader.
            if (connection != null)
                connection.disconnect();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
