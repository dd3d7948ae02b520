package se.braretro.mentometer.connection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import se.bradavo.resources.BuildConfig;

/**
 * ACRESTClient pointed at the app's API. The Java system property "api.url", when set, replaces
 * BuildConfig.API_URL as the base URL, so the app can be pointed at another server.
 */
public class ACRESTClientAuth extends ACRESTClient {

	public ACRESTClientAuth() {
		super();
		setBaseUrl(System.getProperty("api.url", BuildConfig.API_URL));
	}

	/**
	 * Sends the request and returns the response body as a JSON object whatever the HTTP status,
	 * since an error answer carries {"error": CODE}. Returns null when nothing came back.
	 */
	public JSONObject makeSynchronousRESTCallWithError() {
		try {
			HttpResponse response = httpRequest();
			if (response != null && response.getEntity() != null) {
				return ACHandelskammarenConnection.handleJSONInputStream(response.getEntity().getContent());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
