/*
 * Wraps a shared WebClient instance in static GET and POST helpers that return the raw response
 * stream or read all of it into a string. Both request paths go through get_post, which picks the
 * verb from a flag and rewraps WebClient's exception as WebServiceClientException, so callers
 * handle one checked exception. The string variants read and close the stream themselves, while
 * the stream variants leave it open for the caller.
 */
package com.dravodex.pelbenor.lib.core.network.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceClient {

    // PUBLIC
    // -------------------------------------------------------------------

    public static InputStream get(String url,
            Hashtable<String, String> getParameters)
            throws WebServiceClientException {
        // GET path; postParameters is null because get_post does not use them when isPost is
        // false.
        return get_post(false, url, getParameters, null);
    }

    public static String getResultAsString(String url,
            Hashtable<String, String> getParameters)
            throws WebServiceClientException {
        InputStream inputStream = get(url, getParameters);
        // inputStreamToString reads this stream to the end and closes it, so it cannot be read
        // again afterwards.
        return inputStreamToString(inputStream);
    }

    public static InputStream post(String url,
            Hashtable<String, String> getParameters,
            List<NameValuePair> postParameters) throws WebServiceClientException {
        return get_post(true, url, getParameters, postParameters);
    }

    public static String postResultAsString(String url,
            Hashtable<String, String> getParameters,
            List<NameValuePair> postParameters) throws WebServiceClientException {
        InputStream inputStream = post(url, getParameters, postParameters);
        return inputStreamToString(inputStream);
    }

    /**
     * Reads line by line and appends the platform separator after every line, including the last,
     * so line endings are normalised: "a\r\nb" becomes "a\nb\n" where the separator is "\n". An
     * empty stream gives "". Bytes are decoded with the platform default charset.
     */
    public static String inputStreamToString(InputStream rawInputStream)
            throws WebServiceClientException {
        BufferedReader reader = null;
        String line;

        try {
            reader = new BufferedReader(new InputStreamReader(rawInputStream));
            StringBuffer sb = new StringBuffer("");
            String NL = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            return sb.toString();
        }
        catch (IOException ex) {
            // Read failures surface with causedByExternalException set to true.
            throw new WebServiceClientException(ex);
        }
        finally {
            // Closing the reader also closes the wrapped stream; a failure while closing is
            // ignored so it cannot replace the result or an exception already thrown.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {
                }
            }
        }

    }

    // PRIVATE
    // -------------------------------------------------------------------

    private static InputStream get_post(boolean isPost, String url,
            Hashtable<String, String> getParameters,
            List<NameValuePair> postParameters) throws WebServiceClientException {
        InputStream inputStream;
        try {
            if (!isPost)
                inputStream = WebClient.getInstance().get(url, getParameters);
            else
                inputStream = WebClient.getInstance().post(url, getParameters,
                        postParameters);
            return inputStream;
        }
        catch (WebClient.WebClientException e) {
            throw new WebServiceClientException(e);
        }
    }

    // INNER CLASSES
    // -------------------------------------------------------------------

    public static class WebServiceClientException extends Exception {

        private static final long serialVersionUID = 2888251573061355404L;

        /**
         * Stays 0 unless the int constructor is used. This class builds its exceptions only from a
         * cause, so those exceptions report 0.
         */
        private int httpStatus = 0;

        private boolean causedByExternalException = false;

        public WebServiceClientException(int httpStatus) {
            this.httpStatus = httpStatus;
        }

        public WebServiceClientException(Throwable cause) {
            super(cause);
            // Only this constructor sets the flag, which separates wrapped I/O or client errors
            // from status-only errors.
            causedByExternalException = true;
        }

        public boolean isCausedByExternalException() {
            return causedByExternalException;
        }

        public int getHttpStatus() {
            return httpStatus;
        }

    }

}
