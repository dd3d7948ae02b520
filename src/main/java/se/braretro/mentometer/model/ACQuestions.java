package se.braretro.mentometer.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:
 *		ACQuestions: Class used to create question-objects, serializable to make it possible to store these objects
 * 
 */

public class ACQuestions implements Serializable {
	
	int type;
	String text;
	int id;
	private String link;
	private String linkTitle;	
	private ArrayList<ACAlternatives> alternatives;
	private String valueSuffix;
	private int maxValue;
	private int minValue;
	private float value;
	
	/**
	 * Constructor that takes in a JSONObject and creates an ACQuestions-object with the
	 * information from the JSONObject.
	 * @param object JSONObject containing information about Question
	 */
	public ACQuestions(JSONObject object){
		// Missing keys fall back to org.json defaults: 0 for ints, "" for strings and NaN for
		// "value". A question parsed from sparse JSON is never missing a field because of null,
		// except for alternatives.
		this.type = object.optInt("type");
		this.text = object.optString("text");
		id = object.optInt("id");
		link = object.optString("link");
		linkTitle = object.optString("linkTitle");
		// Alternatives stays null when "alternatives" is absent or not an array, so callers of
		// getAlternatives must check for null. An empty array gives an empty list.
		JSONArray alternativesJSON = object.optJSONArray("alternatives");

		if (alternativesJSON != null) {

			ArrayList<ACAlternatives> tempArrayList = new ArrayList<ACAlternatives>();
			for (int j = 0; j < alternativesJSON.length(); j++) {
				// optJSONObject yields null for an element that is not an object, and that null is
				// passed on to ACAlternatives as it is.
				ACAlternatives tempAlternativeToAdd = new ACAlternatives(alternativesJSON.optJSONObject(j));
				tempArrayList.add(tempAlternativeToAdd);
			}

			this.alternatives = tempArrayList;
		}
		this.valueSuffix = object.optString("valueSuffix");
		this.maxValue = object.optInt("maxValue");
		this.minValue = object.optInt("minValue");
		// A missing "value" becomes Float.NaN, not 0. Compare with Float.isNaN, because NaN never
		// equals anything.
		this.value = (float) object.optDouble("value");
	}

	private void obtainInfoToYesNo(JSONObject object){
		this.text = object.optString("text");
		id = object.optInt("id");
	}
	
	private void obtainInfoToManyChoicesQuestion(JSONObject object){
		this.text = object.optString("text");
		id = object.optInt("id");
		link = object.optString("link");
		linkTitle = object.optString("linkTitle");
		JSONArray alternativesJSON = object.optJSONArray("alternatives");

		if (alternativesJSON != null) {

			ArrayList<ACAlternatives> tempArrayList = new ArrayList<ACAlternatives>();
			for (int j = 0; j < alternativesJSON.length(); j++) {
				ACAlternatives tempAlternativeToAdd = new ACAlternatives(alternativesJSON.optJSONObject(j));
				tempArrayList.add(tempAlternativeToAdd);
			}

			this.alternatives = tempArrayList;
		}
	}
	
	private void obtainInfoPositioning(JSONObject object){
		this.text = object.optString("text");
		id = object.optInt("id");
		JSONArray alternativesJSON = object.optJSONArray("alternatives");

		if (alternativesJSON != null) {

			ArrayList<ACAlternatives> tempArrayList = new ArrayList<ACAlternatives>();
			for (int j = 0; j < alternativesJSON.length(); j++) {
				ACAlternatives tempAlternativeToAdd = new ACAlternatives(alternativesJSON.optJSONObject(j));
				tempArrayList.add(tempAlternativeToAdd);
			}

			this.alternatives = tempArrayList;
		}
	}
	
	private void obtainInfoToSlider(JSONObject object){
		this.text = object.optString("text");
		id = object.optInt("id");
		link = object.optString("link");
		linkTitle = object.optString("linkTitle");
		this.valueSuffix = object.optString("valueSuffix");
		this.maxValue = object.optInt("maxValue");
		this.minValue = object.optInt("minValue");	
	}
	
	/**
	 * Used for deserialization or manual building. Every field stays at its Java default (null, 0
	 * or 0f) until a setter is called.
	 */
	public ACQuestions() {
		super();
	}
	
	/**
	 * Sets this questions text
	 * @param text which will be the questions text
	 */
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * 
	 * @return questions text
	 */
	public String getText(){
		return text;
	}
	
	/**
	 * Sets this questions id
	 * @param id which will be the questions id
	 */
	public void setId(int id){
		this.id = id;
	}
	
	/**
	 * 
	 * @return questions id
	 */
	public int getId(){
		return id;
	}
	
	/**
	 * type that tells which of the questiontypes the question is.
	 * @param type which will be the questions type
	 */
	public void setType(int type){
		this.type = type;
	}
	
	/**
	 * type that tells which of the questiontypes the question is.
	 * @return type which tells which of the questiontypes the question is.
	 */
	public int getType(){
		return type;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}
	
	public String getValueSuffix() {
		return valueSuffix;
	}

	public void setValueSuffix(String valueSuffix) {
		this.valueSuffix = valueSuffix;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	/**
	 * Returns the internal list itself, so changes to it change this question.
	 */
	public ArrayList<ACAlternatives> getAlternatives() {
		return alternatives;
	}

	public void setAlternatives(ArrayList<ACAlternatives> arrayList) {
		this.alternatives = arrayList;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
