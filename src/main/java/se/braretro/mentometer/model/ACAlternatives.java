package se.braretro.mentometer.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Description:
 *		ACAlternatives: One alternative of a question, serializable to make it possible to store these objects.
 *		In a result, value is the share of the answers (0..1) that chose this alternative.
 */

public class ACAlternatives implements Serializable {

	private int id;
	private String text;
	private float value;

	/**
	 * Constructor that takes in a JSONObject and creates an ACAlternatives-object with the
	 * information from the JSONObject. A missing "value" becomes Float.NaN, as in ACQuestions.
	 * @param object JSONObject containing information about the alternative
	 */
	public ACAlternatives(JSONObject object) {
		this.id = object.optInt("id");
		this.text = object.optString("text");
		this.value = (float) object.optDouble("value");
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public float getValue() {
		return value;
	}
}
