package se.braretro.mentometer.model;

import org.json.JSONObject;

/**
 * Description:
 *		ACResult: A topic the user has answered, as one element of the server's "results". Its
 *		questions and their alternatives carry the result in their value fields.
 */

public class ACResult extends ACTopic {

	public ACResult(JSONObject object) {
		super(object);
	}
}
