/*
 * Fetches one module's HTML payload from a data service URL and turns the JSON reply into an
 * HtmlContents holding its data version and its HTML text.
 */
package com.dravodex.pelbenor.lib.html.network.proxy;

import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHtmlProxy {

    public static HtmlContents download(String dataServiceUrl) throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException {

        Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
        String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, parameters);

        HtmlContents htmlContents = new HtmlContents();

        try {

            // The reply must look like {"data": {"data_version": 3, "contents": "<p>..</p>"}}.
            // Unparsable text, a missing key or a wrong type raises JSONException, which is
            // rethrown as JsonClientException so callers handle a single failure type.
            JSONObject resultJson = new JSONObject(resultString);
            htmlContents.setDataVersion(resultJson.getJSONObject("data").getInt("data_version"));
            htmlContents.setContents(resultJson.getJSONObject("data").getString("contents"));

        } catch (JSONException e) {
            throw new JsonServiceClient.JsonClientException(e);
        }

        return htmlContents;
    }

}
