package se.braretro.mentometer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:
 *		ACTopic: Class used to create topic objects, serializable to make it possible to store these objects
 * 
 */

public class ACTopic implements Serializable {
	
	private int id;
	private String name;
	private Date startDate;
	private Date endDate;
	private boolean isClassified;
	private boolean isPublic;
	private boolean isRepeatable;
	private boolean isTemporary;
	private boolean isDemoTopic;
	private ArrayList<ACQuestions> questions;
	
	/**
	 * Constructor that takes in a JSONObject and creates an ACTopic-object with the
	 * information from the JSONObject.
	 * @param object JSONObject containing information about ACTopic
	 */
	public ACTopic(JSONObject object){
		this.id = object.optInt("id");
		this.name = object.optString("name");
		// dates are sent in seconds
		Date tempDate = new Date(object.optLong("startDate")*1000);
		if (tempDate != null)
			this.startDate = tempDate;
		tempDate = new Date(object.optLong("endDate")*1000);
		if (tempDate != null)
			this.endDate = tempDate;
		// JSON keys drop the "is" prefix: "classified", "public", "repeatable", "temporary" and
		// "demoTopic". Any of them that is missing reads as false.
		this.setClassified(object.optBoolean("classified"));
		this.setPublic(object.optBoolean("public"));
		this.setRepeatable(object.optBoolean("repeatable"));
		this.setTemporary(object.optBoolean("temporary"));
		this.setDemoTopic(object.optBoolean("demoTopic"));
		// Questions stays null when "questions" is absent or not an array. An empty array gives an
		// empty list.
		JSONArray questionsJSON = object.optJSONArray("questions");
		
		if(questionsJSON != null){
			
			ArrayList<ACQuestions> tempArrayList = new ArrayList<ACQuestions>();
			for (int j = 0; j < questionsJSON.length(); j++) {
				// Each element is parsed with the same lenient rules as ACQuestions(JSONObject). A
				// non-object element is passed in as null.
				ACQuestions tempQuestionToAdd = new ACQuestions(questionsJSON.optJSONObject(j));
				tempArrayList.add(tempQuestionToAdd);
			}

			this.questions = tempArrayList;
		}
		
	}
	
	
	/**
	 * Leaves name, both dates and questions null and every flag false.
	 */
	public ACTopic() {
		super();
	}


	/**
	 * Name of this topic
	 * @return This topics name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets name of this topic
	 * @param name which will be the topics name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Start date of this topic
	 * @return This topics start date
	 */
	public Date getStartDate() {
		return startDate;
	}


	/**
	 * Sets start date of this topic
	 * @param startDate which will be the topics start date
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * End date of this topic
	 * 
	 * @return This topics end date
	 */
	public Date getEndDate() {
		return endDate;
	}


	/**
	 * Sets end date of this topic
	 * @param endDate which will be the topics end date
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}


	/**
	 * Returns whether this topic is classified or not.
	 * @return This topics classification value
	 */
	public boolean isClassified() {
		return isClassified;
	}


	/**
	 * Sets classification value of this topic.
	 * @param isClassified which will be the topics classification values
	 */
	public void setClassified(boolean isClassified) {
		this.isClassified = isClassified;
	}


	/**
	 * This topic can be either private or public.
	 * 
	 * @return A boolean value showing if this topic is public (true) or private (false)
	 */
	public boolean isPublic() {
		return isPublic;
	}


	/**
	 * Makes it possible to set this topic as public or private.
	 * 
	 * @param isPublic Boolean value that will set the topic to public (true) or private (false)
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}


	/**
	 * Array including all questions of this topic
	 * @return Array including all question belonging to this topic
	 */
	public ArrayList<ACQuestions> getQuestions() {
		// Returns the internal list itself, so changes to it change this topic.
		return questions;
	}


	/**
	 * Sets the array of questions belonging to this topic
	 * @param questions which will be the array of questions belonging to this topic
	 */
	public void setQuestions(ArrayList<ACQuestions> questions) {
		this.questions = questions;
	}

	/**
	 * Topic id of this topic
	 * @return Id of this topic
	 */
	public int getId() {
		return id;
	}


	/**
	 * Sets id of topic.
	 * @param id which will be the id of this topic
	 */
	public void setId(int id) {
		this.id = id;
	}


	/**
	 * Whether this topic is temporary.
	 * @return A boolean value showing if this topic is temporary (true) or not (false)
	 */
	public boolean isTemporary() {
		return isTemporary;
	}


	/**
	 * Sets whether this topic is temporary.
	 * 
	 * @param temporary which will be the topics temporary value
	 */
	public void setTemporary(boolean temporary) {
		this.isTemporary = temporary;
	}


	/**
	 * Decides if user should be able to answer a topic more than once.
	 * 
	 * @return A boolean value that is either true or false depending on if the topic is repeatable or not.
	 */
	public boolean isRepeatable() {
		return isRepeatable;
	}


	/**
	 * Decides if user should be able to answer a topic more than once.
	 * 
	 * @param isRepeatable which will be the topics repeatable value
	 */
	public void setRepeatable(boolean isRepeatable) {
		this.isRepeatable = isRepeatable;
	}
	
	/**
	 * This topic can be either demo topic or normal.
	 * @return A boolean value showing if this topic is demo (true) or normal (false)
	 */
	public boolean isDemoTopic() {
		return isDemoTopic;
	}

	/**
	 * Makes it possible to set this topic as demo or normal.
	 * @param isDemoTopic Boolean value that will set the topic to demo (true) or normal (false)
	 */
	public void setDemoTopic(boolean isDemoTopic) {
		this.isDemoTopic = isDemoTopic;
	}	
}
