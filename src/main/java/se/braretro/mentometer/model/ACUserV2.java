package se.braretro.mentometer.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACUserV2 implements Serializable {

	/**
	 * Fixed so that users already written to storage still deserialize. Changing it makes those
	 * stored objects unreadable.
	 */
	private static final long serialVersionUID = 631371868372718085L;
	private String surname;
	private boolean active;
	private String lastName;
	private String registrationToken;
	private ArrayList<ACGroup> groups;
	private String latestJoinedGroup;

	private boolean mailNotificationState;
	private boolean mailConfirmationRequired;

	private String company;
	private String email;

	public ACUserV2( JSONObject jobject, String registrationtoken){

		this.active = jobject.optBoolean("active");
		// The JSON key "group" holds the name of the most recently joined group, and is kept apart
		// from the full "groups" list.
		this.latestJoinedGroup = jobject.optString("group");
		// Null, not empty, when "groups" is missing or any entry lacks a required key.
		this.groups = getGroupData(jobject);
		// The "firstName" value is stored in surname. Keep the two in step if either side is
		// renamed.
		this.surname = jobject.optString("firstName");
		this.lastName = jobject.optString("lastName");
		this.company = jobject.optString("company");
		this.email = jobject.optString("email");
		this.mailNotificationState = jobject.optBoolean("mail_notification");
		this.mailConfirmationRequired = jobject.optBoolean("mail_confirmation_required");

		// The token is not part of the JSON. The caller supplies it for this user and device.
		this.registrationToken = registrationtoken;
	}

	public ACUserV2() {
		super();
	}

	/**
	 * Surname for this user.
	 * @return Surname for this user
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * Sets surname for this user.
	 * @param surname Surname which will be this users surname
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Last name for this user.
	 * @return Last name for this user
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets last name for this user.
	 * @param lastName Last name which will be this users last name
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Company which this user is connected to.
	 * @return Company that this users is connected to
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * Sets company that this user is connected to.
	 * @param company Company which this user is connected to
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Email-address for this user.
	 * @return Email-address for this user
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets email-address for this user.
	 * @param email Email address for this user
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns wether this user is active or not.
	 * @return A boolean representing active (true) or non active (false)
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets wether this user is active or not.
	 * @param active as Boolean representing active (true) or non active (false)
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Token for this user and device.
	 * @return Token for this combination of user and device
	 */
	public String getRegistrationToken() {
		return registrationToken;
	}

	/**
	 * Sets token for this user and device.
	 * @param registrationToken which will be this combinations token
	 */
	public void setRegistrationToken(String registrationToken) {
		this.registrationToken = registrationToken;
	}

	/**
	 * All groups that belongs to this user.
	 * @return An array with all groups that belongs to this user
	 */
	public ArrayList<ACGroup> getGroups() {
		return groups;
	}

	/**
	 * Sets the array of groups which the user belongs to.
	 * @param groups Array consisting of all groups that the user belongs to
	 */
	public void setGroups(ArrayList<ACGroup> groups) {
		this.groups = groups;
	}

	/**
	 * The latest group the user joined
	 * @return The latest group that the user joined
	 */
	public String getLatestJoinedGroup(){
		return latestJoinedGroup;
	}

	/**
	 * Sets the latest group the user joined
	 * @param latestGroupJoined String which will be the name of the latest joined group
	 */
	public void setLatestJoinedGroup(String latestGroupJoined){
		this.latestJoinedGroup = latestGroupJoined;
	}

	/**
	 * Clears all Data regarding ACUserV2
	 */
	public void clearData(){

		// Strings are reset to "" rather than null, so getters keep returning non-null text.
		// Groups becomes null. mailConfirmationRequired is not reset.
		this.active = false;
		this.surname = "";
		this.lastName = "";
		this.company = "";
		this.email = "";
		this.latestJoinedGroup = "";
		this.registrationToken = "";
		this.groups = null;
		this.mailNotificationState = false;
	}

	/**
	 * This method parses groups and extracts all necessary data
	 * @param jobject A JSONObject that is parsed and sent to groups parser
	 * @return The parsed groups, or null if they could not be parsed
	 */
	private static ArrayList<ACGroup> getGroupData(JSONObject jobject) {

		// Entries are collected here but returned only if every one parses. A failure on any entry
		// discards the partial list and the method returns null.
		ArrayList<ACGroup> groups = new ArrayList<ACGroup>();
		try {
			JSONArray userGroup = jobject.getJSONArray("groups");
			if (userGroup != null) {
				for (int i = 0; i < userGroup.length(); i++) {

					ACGroup tempGroup = new ACGroup();
					// Each element must be a JSONObject. Any other type throws ClassCastException,
					// which the JSONException handler does not catch.
					JSONObject tempObject = (JSONObject) userGroup.get(i);
					
					// getInt and getString throw when "group_id", "name", "created_by" or "code"
					// is missing. That sends control to the catch and yields null.
					tempGroup.setId(tempObject.getInt("group_id"));
					tempGroup.setName(tempObject.getString("name"));
					tempGroup.setCreated_by(tempObject.getInt("created_by"));
					tempGroup.setCode(tempObject.getString("code"));

					groups.add(tempGroup);
				}
				return groups;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean isMailNotificationState() {
		return mailNotificationState;
	}

	public void setMailNotificationState(boolean mailNotificationState) {
		this.mailNotificationState = mailNotificationState;
	}

	public boolean isMailConfirmationRequired() {
		return mailConfirmationRequired;
	}

	public void setMailConfirmationRequired(boolean emailConfirmationRequired) {
		this.mailConfirmationRequired = emailConfirmationRequired;
	}
}
