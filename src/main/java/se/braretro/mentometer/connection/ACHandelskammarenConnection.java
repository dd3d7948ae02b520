/*
 * Runs each of its server calls on its own new background thread, and every call is built the same
 * way: an ACRESTClientAuth gets a method, a resource path, and optional form headers and
 * parameters, and is then called synchronously. A null reply or a non-empty "error" field goes to
 * a per-operation handler, which maps the server's code, ignoring case, to a specific callback or
 * a localized message. On success, most calls first update the stored user, topics or results
 * through ACHandelskammarenDataStorage and only then report. Results reach callers through
 * postRunnableToUiThread, except in postAnswerFromService, which reports through an Android
 * Handler with numeric message codes.
 */
package se.braretro.mentometer.connection;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.bradavo.resources.BuildConfig;
import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.callback.AddToGroupInterface;
import se.braretro.mentometer.callback.AnswerInterface;
import se.braretro.mentometer.callback.CallStateResult;
import se.braretro.mentometer.callback.RegisterInterface;
import se.braretro.mentometer.callback.ResultInterface;
import se.braretro.mentometer.callback.TopicFromPushInterface;
import se.braretro.mentometer.callback.TopicInterface;
import se.braretro.mentometer.callback.UserInterface;
import se.braretro.mentometer.callback.VersionInterface;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACGroup;
import se.braretro.mentometer.model.ACResult;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ACUtils;

/**
 * All members are static, and each public call returns as soon as its worker thread starts.
 * Results therefore arrive later, in no fixed order relative to other calls, and only through the
 * callback or handler passed in.
 */
public class ACHandelskammarenConnection {

	static ReentrantLock citiesHandlerLock= new ReentrantLock();

	/**
	 * Fetches version info for this build's platform by appending BuildConfig.API_PLATFORM to the
	 * version resource. Only success is reported: on a null reply or a non-empty error no callback
	 * is posted at all, so a caller should not wait for one.
	 */
	public static void getVersionNumber(final VersionInterface versionInterFace){
		Thread fetchVersionThread = new Thread(new Runnable() {
			@Override
			public void run(){
				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("GET");
				RESTClient.setResource(Constants.API_VERSION + BuildConfig.API_PLATFORM);
				// Blocks this worker thread until the call finishes; a null result is treated as a
				// failed call everywhere in this class.
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();

				if(response != null) {
					// optString returns an empty string when the key is absent, so a reply with no
					// "error" field counts as success; every call below uses the same test.
					String error = response.optString("error");

					if(error.length() == 0){
						final String version = response.optString("version");
						final String url = response.optString("url");
						// optBoolean gives false when "refer" is missing. The three values are
						// held in finals so the UI runnable can capture them.
						final boolean refer = response.optBoolean("refer");

						// Create runnable to post back to UI thread..
						postRunnableToUiThread(versionInterFace, new Runnable() {
							@Override
							public void run() {
								versionInterFace.loadedSucceeded(version,url, refer);
							}
						});
					}
				}

			}
		});

		fetchVersionThread.start();
	}

	/**
	 * Loads the user for a registration token and saves both the user and the topic list from the
	 * same reply before reporting success. The disk writes happen on this worker thread, so the
	 * stored data is already updated by the time loadedUserSucceeded runs on the UI thread.
	 */
	public static void getUser(final UserInterface userInterface,final String registrationToken){
		Thread fetchUserThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("GET");
				RESTClient.setResource(Constants.API_USER+registrationToken);

				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if (response != null) {
					String error = response.optString("error");
					if (error.length() == 0) {
						final ACUserV2 user = new ACUserV2(response,registrationToken);
						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(), user);

						// Replaces the stored topics only if the reply carries a "topics" array;
						// see createTopicsFromJson.
						createTopicsFromJson(response);

						postRunnableToUiThread(userInterface, new Runnable() {
							@Override
							public void run() {
								userInterface.loadedUserSucceeded();
							}
						});
					} else {
						handleErrorFromGetUser(error,userInterface);
					}
				} else {
					// A missing reply is passed on as the literal "null". That matches no known
					// code, so it ends in loadedFailed.
					handleErrorFromGetUser("null",userInterface);
				}
			}
		});

		fetchUserThread.start();
	}

	/**
	 * Maps a getUser error code to one of three callbacks. INVALID_REQUEST and any unrecognized
	 * code both end in loadedFailed; only the token code and the inactive-member code get their
	 * own callbacks. Because the comparison ignores case, "inactive_member" also matches.
	 */
	private static void handleErrorFromGetUser(String error, final UserInterface userInterface){

		if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			postRunnableToUiThread(userInterface, new Runnable() {
				@Override
				public void run() {
					userInterface.loadedFailed();
				}
			});
		}else if (error.equalsIgnoreCase("INVALID_REGISTRATION_TOKEN")) {
			postRunnableToUiThread(userInterface, new Runnable() {
				@Override
				public void run() {
					userInterface.invalidRegistration();
				}
			});
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			postRunnableToUiThread(userInterface, new Runnable() {
				@Override
				public void run() {
					userInterface.inactiveMember();
				}
			});
		} else {
			postRunnableToUiThread(userInterface, new Runnable() {
				@Override
				public void run() {
					userInterface.loadedFailed();
				}
			});
		}
	}

	/**
	 * Registers a member with a POST of parameterValues. Success needs an empty error and a
	 * non-empty registrationToken; an error-free reply without a token goes to
	 * handleErrorFromRegister with an empty code, which shows the default message. The firstName,
	 * lastName and email values are read back from the map with String casts, so they must be
	 * Strings or absent (absent gives null).
	 */
	public static void registerUser(final RegisterInterface registerInterface, final Map<String,Object> parameterValues) {
		Thread registerThread = new Thread(new Runnable() {
			@Override
			public void run(){
				HashMap<String, String> headers = new HashMap<>();
				// Declares the body as form-encoded, matching the parameter map set below.
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_REGISTER);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);

				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if(response != null) {
					String error = response.optString("error");
					String registrationToken = response.optString("registrationToken");

					if(error.length() == 0 && registrationToken.length() > 0) {
						// The group named in the reply is stored as the latest joined group, and
						// only the full success path sets it.
						final String group = response.optString("group");
						ACUserV2 user = new ACUserV2(response,registrationToken);
						user.setLatestJoinedGroup(group);
						String name = (String) parameterValues.get("firstName");
						user.setSurname(name);
						String lastName = (String) parameterValues.get("lastName");
						user.setLastName(lastName);
						String email = (String) parameterValues.get("email");
						user.setEmail(email);
						user.setActive(true);
						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(), user);

						// Create runnable to post back to UI thread..
						postRunnableToUiThread(registerInterface, new Runnable() {
							@Override
							public void run() {
								registerInterface.registerSucceeded();
							}
						});
					}else if (error.equalsIgnoreCase("ERROR_GROUP_FULL")){
						// A full group still returns an account, so the user is saved locally as
						// on success but without a latest group, using the reply's token even if
						// it is empty. The caller is then told about the failure through the
						// normal registerFailed route.
						ACUserV2 user = new ACUserV2(response,registrationToken);
						String name = (String) parameterValues.get("firstName");
						user.setSurname(name);
						String lastName = (String) parameterValues.get("lastName");
						user.setLastName(lastName);
						String email = (String) parameterValues.get("email");
						user.setEmail(email);
						user.setActive(true);
						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(), user);

						handleErrorFromRegister(error,registerInterface);
					}
					else{
						handleErrorFromRegister(error,registerInterface);
					}
				}else{
					handleErrorFromRegister("null",registerInterface);
				}
			}
		});

		registerThread.start();
	}

	/**
	 * Turns a registration error code into a localized string from the app's resources and reports
	 * it through registerFailed, so the UI receives text rather than the raw code. Unknown codes,
	 * the "null" marker for a missing reply and the empty code all map to error_default.
	 */
	private static void handleErrorFromRegister(String error, final RegisterInterface registerInterface){

		String message;
		if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			message = App.getInstance().getString(R.string.error_invalid_request);
		}else if (error.equalsIgnoreCase("ALREADY_REGISTERED")) {
			message = App.getInstance().getString(R.string.error_already_registered);
		}else if (error.equalsIgnoreCase("ERROR_DATABASE_OPERATION_FAILED")) {
			message = App.getInstance().getString(R.string.error_database_operation_failed);
		}else if (error.equalsIgnoreCase("ERROR_INVALID_CODE")) {
			message = App.getInstance().getString(R.string.error_group_code_invalid);
		}else if (error.equalsIgnoreCase("ERROR_GROUP_FULL")) {
			// This is the only code for which registerUser has already written the user to disk
			// before reporting failure.
			message = App.getInstance().getString(R.string.error_group_full_but_user_is_created);
		}else if (error.equalsIgnoreCase("ERROR_ALREADY_IN_GROUP")) {
			message = App.getInstance().getString(R.string.error_already_in_group);
		}else if (error.equalsIgnoreCase("ERROR_EMAIL_NOT_FOUND")) {
			message = App.getInstance().getString(R.string.error_email_not_found);
		}else{
			message = App.getInstance().getString(R.string.error_default);
		}

		// Held in a final local so the anonymous Runnable can capture it; the same pattern appears
		// in the other message-building handlers.
		final String errorMessage = message;
		// Create runnable to post back to UI thread..
		postRunnableToUiThread(registerInterface, new Runnable() {
			@Override
			public void run() {
				registerInterface.registerFailed(errorMessage);
			}
		});
	}

	/**
	 * Fetches one topic by id for the given token, using resource API_TOPIC + topicId + "/" +
	 * token, and merges it into the stored topic list when it is new. The callback receives the
	 * parsed topic even when it was already stored or when no list exists.
	 */
	public  static void getTopicFromPush(final TopicFromPushInterface topicInterface,final int topicId,final String registrationToken){
		Thread fetchTopicThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("GET");
				RESTClient.setResource(Constants.API_TOPIC+topicId+"/"+registrationToken);
				RESTClient.setHeaders(headers);

				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						final ACTopic topic = new ACTopic(response);
						// Called only for its side effect; its return value is discarded, and the
						// list used next comes from App.getTopics().
						ACHandelskammarenDataStorage.getTopicsFromDisk(App.getInstance());

						ArrayList<ACTopic> topics = App.getTopics();

						boolean add = true;

						// If App holds no list, nothing is stored, but success is still reported
						// below.
						if(topics != null){
							// Linear duplicate check by id. Example: with stored ids [7, 3], an
							// incoming id 3 leaves the list unchanged, while an incoming id 9
							// gives [9, 7, 3] and triggers a disk write.
							for(int i = 0; i < topics.size(); i++){
								if(topics.get(i).getId() == topic.getId()){
									add = false;
									break;
								}
							}
							if(add){
								// Inserted at the front so the newest pushed topic comes first;
								// the list is written back only when it changed.
								topics.add(0,topic);
								ACHandelskammarenDataStorage.writeTopicsToDisk(App.getInstance(), topics);

							}
						}

						// Create runnable to post back to UI thread..
						postRunnableToUiThread(topicInterface, new Runnable() {
							@Override
							public void run() {
								topicInterface.loadedTopicSuccess(topic);
							}
						});
					} else {
						handleErrorFromPushTopic(error, topicInterface);
					}
				} else {
					handleErrorFromPushTopic("null",topicInterface);
				}
			}
		});

		fetchTopicThread.start();
	}

	/**
	 * Each of four known codes gets its own TopicFromPushInterface callback. Anything else,
	 * including the "null" marker for a missing reply, becomes loadFailed.
	 */
	private static void handleErrorFromPushTopic(String error, final TopicFromPushInterface topicInterface){

		if (error.equalsIgnoreCase("MEMBER_ALREADY_ANSWERED")) {
			postRunnableToUiThread(topicInterface, new Runnable() {
				@Override
				public void run() {
					topicInterface.alreadyAnswered();
				}
			});
		}else if (error.equalsIgnoreCase("INVALID_REGISTRATION_TOKEN")) {
			postRunnableToUiThread(topicInterface, new Runnable() {
				@Override
				public void run() {
					topicInterface.invalidRegistrationToken();
				}
			});
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			postRunnableToUiThread(topicInterface, new Runnable() {
				@Override
				public void run() {
					topicInterface.inactiveMember();
				}
			});
		}else if (error.equalsIgnoreCase("TOPIC_NOT_FOUND")) {
			postRunnableToUiThread(topicInterface, new Runnable() {
				@Override
				public void run() { topicInterface.topicNotFound();
				}
			});
		} else {
			postRunnableToUiThread(topicInterface, new Runnable() {
				@Override
				public void run() {
					topicInterface.loadFailed();
				}
			});
		}
	}

	/**
	 * Refreshes topics by fetching the whole user record from the same resource getUser uses, then
	 * saves the user and the topics exactly as getUser does. Unlike getUser, it does not tell
	 * error kinds apart: any error code or a missing reply ends in loadedTopicFailed.
	 */
	public static void getTopics(final TopicInterface topicInterface,final String registrationToken){
		Thread fetchUserThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("GET");
				RESTClient.setResource(Constants.API_USER+registrationToken);
				RESTClient.setHeaders(headers);

				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();

				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						ACUserV2 user = new ACUserV2(response,registrationToken);
						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(), user);

						createTopicsFromJson(response);

						postRunnableToUiThread(topicInterface, new Runnable() {
							@Override
							public void run() {
								topicInterface.loadedTopicSucceded();
							}
						});
					} else {
						postRunnableToUiThread(topicInterface, new Runnable() {
							@Override
							public void run() {
								topicInterface.loadedTopicFailed();
							}
						});
					}
				} else {
					postRunnableToUiThread(topicInterface, new Runnable() {
						@Override
						public void run() {
							topicInterface.loadedTopicFailed();
						}
					});
				}
			}
		});

		fetchUserThread.start();
	}

	/**
	 * Rebuilds the full topic list from the reply's "topics" array, in array order, and overwrites
	 * the stored list with it. If the key is missing or is not an array, nothing is written and
	 * the old list stays; an empty array writes an empty list. optJSONObject returns null for
	 * entries that are not objects, and that null is passed straight to the ACTopic constructor.
	 */
	private static void createTopicsFromJson(JSONObject response){
		JSONArray topicArray = response.optJSONArray("topics");

		if(topicArray != null){
			ArrayList<ACTopic> list = new ArrayList<>();

			for(int j = 0; j<topicArray.length(); j++){
				final ACTopic topic = new ACTopic(topicArray.optJSONObject(j));
				list.add(topic);
			}
			ACHandelskammarenDataStorage.writeTopicsToDisk(App.getInstance(), list);
		}
	}

	/**
	 * Same pattern for "results": a present array, even an empty one, replaces the stored results,
	 * while a missing one leaves them untouched.
	 */
	private  static void createResultFromJson(JSONObject response){
		JSONArray resultArray = response.optJSONArray("results");

		if(resultArray != null){
			ArrayList<ACResult> list = new ArrayList<>();
			for(int j = 0; j<resultArray.length(); j++){
				final ACResult result = new ACResult(resultArray.optJSONObject(j));
				list.add(result);
			}
			ACHandelskammarenDataStorage.writeResultsToDisk(App.getInstance(), list);
		}
	}


	/**
	 * Sends an answer form to the answers resource and reports the outcome on AnswerInterface.
	 */
	public static void postAnswer(final AnswerInterface answerInterface, final Map<String,Object> parameterValues) {
		Thread postAnswerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_ANSWERS);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						postRunnableToUiThread(answerInterface, new Runnable() {
							@Override
							public void run() {
								answerInterface.sendAnswerSucceeded();
							}
						});
					} else {
						handleErrorFromPostAnswers(error, answerInterface);
					}
				} else {
					handleErrorFromPostAnswers("null", answerInterface);
				}
			}
		});
		// Runs on the caller's thread before the request starts, so the demo flag is cleared
		// whatever the server replies, including when it fails.
		App.setDemoTopicActive(false);
		postAnswerThread.start();
	}

	/**
	 * Posts the same answer form as postAnswer but reports through a Handler, for callers that
	 * have no Activity or Fragment. Unlike postAnswer, it leaves the demo flag alone. Success
	 * arrives as Message.what 1; errors arrive as 0, 1 or 2 from
	 * handleErrorFromPostAnswersFromService.
	 */
	public static void postAnswerFromService(final Handler handler, final Map<String,Object> parameterValues) {
		Thread postAnswerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_ANSWERS);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						Message msg = new Message();
						msg.what = 1;
						// sendMessage may be called from this worker thread; the message is
						// handled on the thread whose looper the Handler is bound to.
						handler.sendMessage(msg);
					} else {
						handleErrorFromPostAnswersFromService(error, handler);
					}
				} else {
					handleErrorFromPostAnswersFromService("null", handler);
				}
			}
		});
		postAnswerThread.start();
	}

	/**
	 * Collapses error codes into three what values. 1 is shared by success and by the
	 * already-answered, topic-not-found and incomplete-answers codes, so the receiver cannot tell
	 * these apart. 2 covers an invalid token or an inactive member, and 0 is any other code or the
	 * "null" marker. Example: "INACTIVE_MEMBER" gives 2, and an unlisted code such as "TIMEOUT"
	 * gives 0.
	 */
	private static void handleErrorFromPostAnswersFromService(String error, final Handler handler){
		if (error.equalsIgnoreCase("MEMBER_ALREADY_ANSWERED")) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}else if (error.equalsIgnoreCase("INVALID_REGISTRATION_TOKEN")) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}else if (error.equalsIgnoreCase("TOPIC_NOT_FOUND")) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}else if (error.equalsIgnoreCase("INCOMPLETE_ANSWERS")) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Handles the same code set as the service variant, but each known code gets its own
	 * AnswerInterface callback; only unknown codes and a missing reply reach sendAnswerFailed.
	 */
	private static void handleErrorFromPostAnswers(String error, final AnswerInterface answerInterface){
		if (error.equalsIgnoreCase("MEMBER_ALREADY_ANSWERED")) {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() {
					answerInterface.alreadyAnswered();
				}
			});
		}else if (error.equalsIgnoreCase("INVALID_REGISTRATION_TOKEN")) {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() {
					answerInterface.invalidRegistrationToken();
				}
			});
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() {
					answerInterface.inactiveMember();
				}
			});
		}else if (error.equalsIgnoreCase("TOPIC_NOT_FOUND")) {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() { answerInterface.topicNotFound();
				}
			});
		}else if (error.equalsIgnoreCase("INCOMPLETE_ANSWERS")) {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() { answerInterface.incompleteAnswer();
				}
			});
		} else {
			postRunnableToUiThread(answerInterface, new Runnable() {
				@Override
				public void run() {
					answerInterface.sendAnswerFailed();
				}
			});
		}
	}


	/**
	 * Fetches results for a token and, on success, replaces the stored results before calling
	 * loadedTopicSucceded on ResultInterface.
	 */
	public static void getResult(final ResultInterface resultInterface,final String registrationToken){
		Thread fetchUserThread = new Thread(new Runnable() {
			@Override
			public void run() {

				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("GET");
				RESTClient.setResource(Constants.API_RESULT+registrationToken);
				RESTClient.setHeaders(headers);

				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();

				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						// Writes to disk only when the reply has a "results" array, but success is
						// reported either way.
						createResultFromJson(response);

						// Create runnable to post back to UI thread..
						postRunnableToUiThread(resultInterface, new Runnable() {
							@Override
							public void run() {
								resultInterface.loadedTopicSucceded();
							}
						});
					} else {
						handleErrorFromGetResults(error,resultInterface);
					}
				} else {
					handleErrorFromGetResults("null", resultInterface);
				}
			}
		});

		fetchUserThread.start();
	}

	/**
	 * Here INVALID_REQUEST gets its own invalidRequest callback, unlike in getUser, where it
	 * counts as a plain failure. Unknown codes and the "null" marker go to loadedTopicFailed.
	 */
	private static void handleErrorFromGetResults(String error, final ResultInterface resultInterface){

		if (error.equalsIgnoreCase("INVALID_REGISTRATION_TOKEN")) {
			postRunnableToUiThread(resultInterface, new Runnable() {
				@Override
				public void run() {
					resultInterface.invalidRegistrationToken();
				}
			});
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			postRunnableToUiThread(resultInterface, new Runnable() {
				@Override
				public void run() {
					resultInterface.inactiveMember();
				}
			});
		} else if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			postRunnableToUiThread(resultInterface, new Runnable() {
				@Override
				public void run() {
					resultInterface.invalidRequest();
				}
			});
		}else {
			postRunnableToUiThread(resultInterface, new Runnable() {
				@Override
				public void run() {
					resultInterface.loadedTopicFailed();
				}
			});
		}
	}

	/**
	 * Reads a whole stream as text through ACUtils and parses it as one JSON object. It returns
	 * null for a null or empty string and for text that fails to parse as an object, so callers
	 * must check for null. A JSONException is printed and swallowed rather than rethrown.
	 */
	public static JSONObject handleJSONInputStream(InputStream inputStream) {
		JSONObject responseJSON = null;

		try {
			// Read the input stream as a string...
			String inputString = ACUtils.makeStringFromStream(inputStream);

			// We can only create a JSON object if the string is not null or empty...
			if (inputString != null && !inputString.equals("")) {
				// Get the actual root JSON element...
				responseJSON = new JSONObject(inputString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJSON;
	}

	/**
	 * Asks the server to remove the member from a group, then applies the same change to the
	 * stored user. The group id is read back from parameterValues and unboxed with an int cast, so
	 * the map must hold an Integer under "group_id".
	 */
	public static void removeUserFromGroup(final CallStateResult callStateResult, final Map<String,Object> parameterValues) {
		Thread postAnswerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_REMOVE_MEMEBER_FROM_GROUP);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();

				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						int group_id = (int) parameterValues.get("group_id");
						ACUserV2 user = App.getUser_2();
						response.optString("results");

						// Removes only the first group with a matching id. If none matches, the
						// user is still rewritten unchanged and success is reported. Example:
						// groups with ids [4, 8] and group_id 8 leave [4].
						for(int i = 0; i < user.getGroups().size(); i++){

							if(user.getGroups().get(i).getId() == group_id){
								user.getGroups().remove(i);
								break;
							}
						}
						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(),user);

						postRunnableToUiThread(callStateResult, new Runnable() {
							@Override
							public void run() {
								callStateResult.CallSucceeded();
							}
						});
						return;
					} else {
						handleErrorWhenRemovingUserFromGroup(error, callStateResult);
					}
				} else {
					// A missing reply passes an empty code, which matches neither known code, so
					// CallFailed receives an empty message.
					handleErrorWhenRemovingUserFromGroup("", callStateResult);
				}
			}
		});
		postAnswerThread.start();
	}

	/**
	 * Updates the mail-notification flag on the server and, on success, in the stored user. The
	 * new value is taken from the request map rather than the reply, and is cast to boolean, so
	 * "mail_notification" must hold a Boolean.
	 */
	public static void changeMailNotificationState(final CallStateResult callStateResult, final Map<String,Object> parameterValues) {
		Thread postAnswerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_UPDATE_MAIL_NOTIFICATION);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();

				// Logs the raw reply at debug level, printing "null" when there is none.
				Log.d("RESPONSE WAS", "THIS: " + response);

				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						boolean mail_notification = (boolean) parameterValues.get("mail_notification");
						ACUserV2 user = App.getUser_2();
						user.setMailNotificationState(mail_notification);

						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(),user);

						postRunnableToUiThread(callStateResult, new Runnable() {
							@Override
							public void run() {
								callStateResult.CallSucceeded();
							}
						});
					} else {
						handleErrorFromMailNotificationChange(error, callStateResult);
					}
				} else {
					handleErrorFromMailNotificationChange("", callStateResult);
				}
			}
		});
		postAnswerThread.start();
	}

	/**
	 * Maps codes to localized text for CallFailed. INACTIVE_MEMBER reuses the topic
	 * inactive-member string, and unknown or empty codes give error_default.
	 */
	private static void handleErrorFromMailNotificationChange(String error, final CallStateResult callStateResult){

		String message;
		if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			message = App.getInstance().getString(R.string.error_invalid_request);
		}else if (error.equalsIgnoreCase("ERROR_DATABASE_OPERATION_FAILED")) {
			message = App.getInstance().getString(R.string.error_database_operation_failed);
		}else if (error.equalsIgnoreCase("ERROR_INVALID_CODE")) {
			message = App.getInstance().getString(R.string.error_group_code_invalid);
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			message = App.getInstance().getString(R.string.topic_inactive_member_alert);
		}else{
			message = App.getInstance().getString(R.string.error_default);
		}

		final String errorMessage = message;

		postRunnableToUiThread(callStateResult, new Runnable() {
			@Override
			public void run() {
				callStateResult.CallFailed(errorMessage);
			}
		});
	}

	/**
	 * Joins a group through a form POST and records the joined group locally from the reply's
	 * fields. The new ACGroup is appended to the user's groups, and its name becomes the latest
	 * joined group before the user is saved.
	 */
	public static void addUserToGroup(final AddToGroupInterface addToGroupInterface, final Map<String,Object> parameterValues) {
		Thread postAnswerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				ACRESTClientAuth RESTClient = new ACRESTClientAuth();
				RESTClient.setMethod("POST");
				RESTClient.setResource(Constants.API_ADD_TO_GROUP);
				RESTClient.setHeaders(headers);
				RESTClient.setParameters(parameterValues);
				JSONObject response = RESTClient.makeSynchronousRESTCallWithError();
				if (response != null) {
					String error = response.optString("error");

					if (error.length() == 0) {
						// optInt and optString give 0 and an empty string for missing fields, so a
						// reply without them still yields a group with id 0 and an empty name and
						// code.
						int group_id = response.optInt("group_id");
						String name = response.optString("group_name");
						String code = response.optString("code");
						int created_by = response.optInt("created_by");

						ACUserV2 user = App.getUser_2();

						ACGroup joinedGroup = new ACGroup();
						joinedGroup.setId(group_id);
						joinedGroup.setName(name);
						joinedGroup.setCode(code);
						joinedGroup.setCreated_by(created_by);

						user.setLatestJoinedGroup(name);
						user.getGroups().add(joinedGroup);

						ACHandelskammarenDataStorage.writeUserToDisk(App.getInstance(),user);

						// Create runnable to post back to UI thread..
						postRunnableToUiThread(addToGroupInterface, new Runnable() {
							@Override
							public void run() {
								addToGroupInterface.addToGroupSucceeded();
							}
						});
					} else {
						handleErrorFromAddGroup(error, addToGroupInterface);
					}
				} else {
					handleErrorFromAddGroup("", addToGroupInterface);
				}
			}
		});
		postAnswerThread.start();
	}

	/**
	 * ERROR_GROUP_FULL maps to error_group_full here, not to the user-created variant that
	 * handleErrorFromRegister uses. A missing reply arrives as an empty code and gives
	 * error_default.
	 */
	private static void handleErrorFromAddGroup(String error, final AddToGroupInterface addToGroupInterface){

		String message;
		if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			message = App.getInstance().getString(R.string.error_invalid_request);
		}else if (error.equalsIgnoreCase("ERROR_DATABASE_OPERATION_FAILED")) {
			message = App.getInstance().getString(R.string.error_database_operation_failed);
		}else if (error.equalsIgnoreCase("ERROR_INVALID_CODE")) {
			message = App.getInstance().getString(R.string.error_group_code_invalid);
		}else if (error.equalsIgnoreCase("ERROR_ALREADY_IN_GROUP")) {
			message = App.getInstance().getString(R.string.error_already_in_group);
		}else if (error.equalsIgnoreCase("ERROR_GROUP_FULL")) {
			message = App.getInstance().getString(R.string.error_group_full);
		}else if (error.equalsIgnoreCase("INACTIVE_MEMBER")) {
			message = App.getInstance().getString(R.string.topic_inactive_member_alert);
		}else{
			message = App.getInstance().getString(R.string.error_default);
		}

		final String errorMessage = message;

		// Create runnable to post back to UI thread..
		postRunnableToUiThread(addToGroupInterface, new Runnable() {
			@Override
			public void run() {
				addToGroupInterface.addToGroupFailed(errorMessage);
			}
		});
	}

	/**
	 * Only two codes get text. Every other code, including the empty one used for a missing reply,
	 * leaves message as the empty string it starts with, and CallFailed is still called with it.
	 */
	private  static void handleErrorWhenRemovingUserFromGroup(String error, final CallStateResult callStateResult){

		String message = "";

		if (error.equalsIgnoreCase("INVALID_REQUEST")) {
			message = App.getInstance().getString(R.string.error_invalid_request);
		}else if (error.equalsIgnoreCase("ERROR_MEMBER_NOT_DELETED_FROM_GROUP")) {
			message = App.getInstance().getString(R.string.error_memeber_not_deleted_from_group);
		}

		final String errorMessage = message;

		postRunnableToUiThread(callStateResult, new Runnable() {
			@Override
			public void run() {
				callStateResult.CallFailed(errorMessage);
			}
		});
	}

	/**
	 * Delivers a runnable to the main thread of the callback's screen. An Activity is used
	 * directly; for a Fragment, the attached activity is used only if it exists and is not
	 * finishing, and otherwise the runnable is dropped. A null callback, or one that is neither an
	 * Activity nor a Fragment, gets nothing, so callback interfaces must be implemented by one of
	 * those. runOnUiThread runs the runnable at once when already on the UI thread and otherwise
	 * queues it.
	 */
	private static void postRunnableToUiThread(Object callback, Runnable runnable) {
		if (callback != null) {
			// Are we running inside an Activity..?
			if (callback instanceof Activity) {
				Activity callbackContext = (Activity) callback;
				callbackContext.runOnUiThread(runnable);
			} else if (callback instanceof Fragment) {
				// Try to get the activity that the fragment is attached to...
				Activity callbackContext = ((Fragment) callback).getActivity();

				// Check to see if the activity managed to be retrieved and if it is not finishing or is on the way to be destroyed.
				// If not, we are cool and can post a runnable to the callback activity's UI thread...
				if (callbackContext != null && !callbackContext.isFinishing()) {
					((Fragment) callback).getActivity().runOnUiThread(runnable);
				}
			} else if (callback instanceof ListFragment) {

				// Try to get the activity that the list fragment is attached to...
				Activity callbackContext = ((ListFragment) callback).getActivity();

				// Check to see if the activity managed to be retrieved and if it is not finishing or is on the way to be destroyed.
				// If not, we are cool and can post a runnable to the callback activity's UI thread...
				if (callbackContext != null && !callbackContext.isFinishing()) {
					((ListFragment) callback).getActivity().runOnUiThread(runnable);
				}
			} else if (callback instanceof DialogFragment) {

				// Try to get the activity that the dialog fragment is attached to...
				Activity callbackContext = ((DialogFragment) callback).getActivity();

				// Check to see if the activity managed to be retrieved and if it is not finishing or is on the way to be destroyed.
				// If not, we are cool and can post a runnable to the callback activity's UI thread...
				if (callbackContext != null && !callbackContext.isFinishing()) {
					((DialogFragment) callback).getActivity().runOnUiThread(runnable);
				}
			}
		}
	}
}
