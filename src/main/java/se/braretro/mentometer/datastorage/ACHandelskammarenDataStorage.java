/*
 * Persists the signed-in user, the topic list, the result list and per-topic answers as
 * Java-serialized objects in app-private files, and mirrors loaded or written values into App's
 * static state. Each write replaces its whole file, and only the user, topic and result writers
 * update App, and only after serialization completed. Each reader leaves App untouched when its
 * file is missing or holds an unexpected type. Answer updates are read-modify-write: the stored
 * list is read, edited and rewritten while lockWriteAnswers is held, and the read itself takes
 * lockReadAnswers. A bundled JSON asset supplies a demo topic, and one shared-preferences flag
 * records whether that topic is active.
 */
package se.braretro.mentometer.datastorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.ListFragment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import se.braretro.mentometer.App;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACResult;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.model.ACUser;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.utils.ForcePackageNameReWriteObjectInputStream;

public class ACHandelskammarenDataStorage {

    /**
     * Name of the SharedPreferences file that holds the demo-topic flag; clearAllData does not
     * touch it, so the flag survives a data wipe.
     */
    private static final String PREFERENCE_FILE_KEY = "se.bradavo.mentometer";

    private static final String PREFERENCE_IS_DEMO_TOPIC_ACTIVE_KEY = "isDemoTopicActive";

    /**
     * Names of the private files under the context's files directory; the four must stay in step
     * with clearAllData, which deletes each by name.
     */
    private static final String FILENAME_USER = "user";
    private static final String FILENAME_TOPICS = "topics";
    private static final String FILENAME_RESULTS = "results";
    private static final String FILENAME_ANSWER = "answer";

    /**
     * Static locks shared by every caller in the process: the write lock serializes the
     * read-modify-write of the answers file in writeAnswerToDisk and deleteAnswersFromDisk, and
     * the read lock is held by getAnswersFromDisk while it deserializes.
     */
    private static ReentrantLock lockWriteAnswers = new ReentrantLock();
    private static ReentrantLock lockReadAnswers = new ReentrantLock();
    //demo topic
    private static final String FILENAME_DEMO_TOPIC = "data/demotopic.json";

    /**
     * Lazily created by getInstance; every storage method is static, so the instance carries no
     * state of its own.
     */
    public static ACHandelskammarenDataStorage coopDataStorage;

    public ACHandelskammarenDataStorage() {

    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ACHandelskammarenDataStorage getInstance() {
        if (coopDataStorage == null) {
            coopDataStorage = new ACHandelskammarenDataStorage();
        }
        return coopDataStorage;
    }

    /**
     * Deletes the four data files and clears App's in-memory copies; deleteFile just returns false
     * for a file that does not exist, so calling this twice is harmless.
     */
    public static void clearAllData(Context context) {
        context.deleteFile(FILENAME_USER);
        context.deleteFile(FILENAME_TOPICS);
        context.deleteFile(FILENAME_RESULTS);
        context.deleteFile(FILENAME_ANSWER);
        App.clearData();
        Log.d("DataStorage", "Cleared all data");
    }

    // USER
    public static boolean writeUserToDisk(Context context, ACUserV2 user) {
        // Returns true only when the user was fully serialized; on an IOException the file may be
        // partial or empty and App keeps its previous user.
        boolean ok = false;

        FileOutputStream outputStream;

        try {
            // MODE_PRIVATE truncates an existing file, so the previous user is replaced, not
            // appended to.
            outputStream = context.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(user);
            out.close();
            // App is updated only after close succeeded, so a failed write never leaves App
            // holding a user that did not reach the file.
            App.setUser(user);
            Log.d("DataStorage", "Wrote User To Disk");

            ok = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ok;
    }

    public static void getUserFromDisk(Context context) {

        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(FILENAME_USER);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            try {
                // The user is read through ForcePackageNameReWriteObjectInputStream, given the
                // package names "se.braretro.mentometer" and "se.bradavo.mentometer", while
                // topics, results and answers use a plain ObjectInputStream.
                ObjectInputStream in = new ForcePackageNameReWriteObjectInputStream(inputStream, "se.braretro.mentometer", "se.bradavo.mentometer");
                if (in != null) {
                    Object object = in.readObject();
                    // The exact-class checks below accept only ACUser or ACUserV2; any other
                    // object, including a subclass of either, is read and ignored, leaving App's
                    // user as it was.
                    if (object != null){
                        // äldre filer innehåller ACUser med bara en grupp
                        if (object.getClass() == ACUser.class) {
                            ACUser user = (ACUser) object;
                            if (user != null) {
                                // Migration from the older format: its single group becomes the
                                // latest joined group, the group list starts empty and mail
                                // notifications start off. Fields not copied here keep whatever
                                // ACUserV2 gives a new instance. The migrated user is only set on
                                // App and is not written back to the file.
                                ACUserV2 newUser = new ACUserV2();
                                // kopiera infot som behövs
                                newUser.setRegistrationToken(user.getRegistrationToken());
                                newUser.setLatestJoinedGroup(user.getGroup());
                                newUser.setActive(user.isActive());
                                newUser.setCompany(user.getCompany());
                                newUser.setEmail(user.getEmail());
                                newUser.setSurname(user.getSurname());
                                newUser.setLastName(user.getLastName());
                                newUser.setGroups(new ArrayList<>());
                                newUser.setMailNotificationState(false);

                                // sätt new user på App
                                App.setUser(newUser);
                            }
                        }
                        if (object.getClass() == ACUserV2.class) {
                            ACUserV2 user = (ACUserV2) object;
                            // sätt user på App
                            App.setUser(user);
                        }
                    }
                }
                in.close();
                Log.d("DataStorage", "Loaded User from Disk");

            } catch (Exception e) {
                Log.d("Exception", "ERROR:"+e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including when the ObjectInputStream constructor or
                // readObject throws, so the file handle is released; after in.close() succeeded
                // this is a second close of the same stream.
                closeQuietly(inputStream);
            }
        }
    }


    // TOPICS

    public static boolean writeTopicsToDisk(Context context, ArrayList<ACTopic> topics) {
        boolean ok = false;

        FileOutputStream outputStream;

        try {
            // Same contract as the user write: whole-file replace, App updated only after a
            // complete write, false on IOException.
            outputStream = context.openFileOutput(FILENAME_TOPICS, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(topics);
            out.close();
            App.setTopics(topics);
            Log.d("DataStorage", "Wrote topics To Disk");

            ok = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ok;

    }

    public static void getTopicsFromDisk(Context context) {

        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(FILENAME_TOPICS);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Any failure from here on leaves App's topics as they were; it is logged and the file is
        // closed.
        if (inputStream != null) {
            try {

                ObjectInputStream in = new ObjectInputStream(inputStream);
                if (in != null) {
                    Object object = in.readObject();
                    if (object != null) {
                        // Only an exact ArrayList is accepted; the element type is not checked, so
                        // the unchecked cast relies on the file having been written by
                        // writeTopicsToDisk.
                        if (object.getClass() == ArrayList.class) {
                            ArrayList<ACTopic> topics = (ArrayList<ACTopic>) object;
                            if (topics != null) {
                                App.setTopics(topics);
                            }
                        }
                    }
                }
                in.close();
                Log.d("DataStorage", "Loaded Topics from Disk");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
            }
        }
    }


    // Results

    public static boolean writeResultsToDisk(Context context, ArrayList<ACResult> results) {
        boolean ok = false;

        FileOutputStream outputStream;

        try {
            outputStream = context.openFileOutput(FILENAME_RESULTS, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(results);
            out.close();
            App.setResults(results);
            Log.d("DataStorage", "Wrote results To Disk");

            ok = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ok;

    }

    public static void getResultsFromDisk(Context context) {

        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(FILENAME_RESULTS);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Same contract as topics: any failure leaves App's results unchanged and is logged.
        if (inputStream != null) {
            try {

                ObjectInputStream in = new ObjectInputStream(inputStream);
                if (in != null) {
                    Object object = in.readObject();
                    if (object != null) {
                        // As with topics, only an exact ArrayList is accepted and its elements are
                        // assumed to be ACResult.
                        if (object.getClass() == ArrayList.class) {
                            ArrayList<ACResult> results = (ArrayList<ACResult>) object;
                            if (results != null) {
                                App.setResults(results);
                            }
                        }
                    }
                }
                in.close();
                Log.d("DataStorage", "Loaded results from Disk");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
            }
        }
    }

    /**
     * Returns true when the updated list was written, false on an IOException; the write lock is
     * released on both paths.
     */
    public static boolean writeAnswerToDisk(Context context, ACAnswer answer) {
        lockWriteAnswers.lock();
        // The stored list has to be read before openFileOutput below, because opening with
        // MODE_PRIVATE truncates the file and a later read would find nothing.
        ArrayList<ACAnswer> answers = getAnswersFromDisk(context);
        FileOutputStream outputStream;
        try {
            outputStream = context.openFileOutput(FILENAME_ANSWER, Context.MODE_PRIVATE);
            // Check if answers has topic
            if (answers != null && answers.size() > 0 ) {
                // A stored answer for the same topic is replaced, so each topic keeps one answer:
                // the latest.
                for (int i = 0; i < answers.size(); i++) {
                    ACAnswer acAnswer = answers.get(i);
                    if (acAnswer.getTopicId() == answer.getTopicId()) {
                        answers.remove(i);
                        break;
                    }
                }
                // Example: stored answers for topics 3 and 7 plus a new answer for topic 7 give
                // [topic 3, new topic 7]; the replacement goes to the end, so the list is ordered
                // by last write.
                answers.add(answer);
            } else {
                // A missing, unreadable or empty answers file starts a fresh one-element list.
                answers = new ArrayList<ACAnswer>();
                answers.add(answer);
            }
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(answers);
            out.close();
            Log.d("DataStorage", "Wrote Answers To Disk");
            lockWriteAnswers.unlock();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lockWriteAnswers.unlock();
        return false;
    }

    public static void deleteAllAnswers(Context context) {
        context.deleteFile(FILENAME_ANSWER);
    }

    /**
     * Removes only the first stored answer with a matching topic id. If the file could not be
     * read, answers is null and a null object is serialized, which getAnswersFromDisk later
     * returns as null. Like writeAnswerToDisk, this read-modify-write holds lockWriteAnswers.
     */
    public static boolean deleteAnswersFromDisk(Context context, ACAnswer answer) {
        lockWriteAnswers.lock();
        ArrayList<ACAnswer> answers = getAnswersFromDisk(context);
        FileOutputStream outputStream;
        try {
            outputStream = context.openFileOutput(FILENAME_ANSWER, Context.MODE_PRIVATE);
            // Check if answers has topic
            if (answers != null && answers.size() > 0) {
                // Example: stored answers for topics 3, 7 and 9 and an answer for topic 7 rewrite
                // the file as [3, 9]; with no match the list is rewritten unchanged.
                for (int i = 0; i < answers.size(); i++) {
                    ACAnswer acAnswer = answers.get(i);
                    if (acAnswer.getTopicId() == answer.getTopicId()) {
                        answers.remove(i);
                        break;
                    }
                }
            }
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(answers);
            out.close();
            Log.d("DataStorage", "Removed Answer From Disk");
            lockWriteAnswers.unlock();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lockWriteAnswers.unlock();
        return false;
    }

    /**
     * Returns the stored list, or null when the file is missing, cannot be deserialized, or holds
     * something other than an ArrayList, so callers must handle null. The read lock is released on
     * each of the three return paths.
     */
    public static ArrayList<ACAnswer> getAnswersFromDisk(Context context) {
        ArrayList<ACAnswer> answer = null;
        lockReadAnswers.lock();

        FileInputStream inputStream = null;
        boolean ok = false;

        try {
            inputStream = context.openFileInput(FILENAME_ANSWER);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file was only logged above, so inputStream stays null and the method falls
        // through to the final return with a null list.
        if (inputStream != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(inputStream);
                if (in != null) {
                    Object object = in.readObject();
                    if (object != null) {
                        if (object.getClass() == ArrayList.class) {
                            answer = (ArrayList<ACAnswer>) object;
                            if(answer != null) {
                                ok = true;
                            }
                        }
                    }
                }
                in.close();
                if(ok) {
                    Log.d("DataStorage","Loaded Answers from Disk");
                    lockReadAnswers.unlock();
                    return answer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lockReadAnswers.unlock();
                return null;
            }
        }
        lockReadAnswers.unlock();
        return answer;
    }

    // Demo Topic
    public static void getDemoTopicFromDisk(Context context) {
        // Loads the demo topic from the app's assets and appends it to App's topic list unless a
        // topic flagged as demo is already there; IO or JSON errors are logged and leave the list
        // unchanged.
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(FILENAME_DEMO_TOPIC);
            // available() is taken as the asset length and one read fills the buffer; the bytes
            // are then decoded as UTF-8 and parsed as a single JSON object.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String jsonTopic = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonTopic);
            ACTopic topic = new ACTopic(jsonObject);
            // When App has no list yet, a new empty list is created and passed to App.setTopics
            // before the demo topic is appended to it.
            ArrayList<ACTopic> topics = App.getTopics();
            if (topics == null) {
                topics = new ArrayList<ACTopic>();
                App.setTopics(topics);
            }
            // App keeps its list when there is no topics file, so the demo topic may be in it
            // already.
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).isDemoTopic()) {
                    return;
                }
            }
            // Nothing here writes the topics file, so the demo topic is only in memory until
            // writeTopicsToDisk is called with a list that contains it.
            topics.add(topic);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // SHARED PREFERENCES

    public static void getKeysFromSharedPreferences(Context context) {
        // Loads the demo-topic flag into App; a key that was never written defaults to true, so a
        // fresh install starts with the demo topic active.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACHandelskammarenDataStorage.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        boolean usesTestTopic = sharedPreferences.getBoolean(ACHandelskammarenDataStorage.PREFERENCE_IS_DEMO_TOPIC_ACTIVE_KEY, true);
        App.setDemoTopicActive(usesTestTopic);
    }

    public static void writeKeysToSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACHandelskammarenDataStorage.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        boolean usesTestTopic = sharedPreferences.getBoolean(ACHandelskammarenDataStorage.PREFERENCE_IS_DEMO_TOPIC_ACTIVE_KEY, true);

        // Writes only when App's flag differs from the stored one, an absent key counting as true,
        // which avoids a disk commit when nothing changed.
        if (usesTestTopic != App.isDemoTopicActive()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean(ACHandelskammarenDataStorage.PREFERENCE_IS_DEMO_TOPIC_ACTIVE_KEY, App.isDemoTopicActive());

            // commit() writes synchronously and reports success; a failure is only logged, so the
            // stored flag and App's can differ until the next call.
            boolean didCommit = editor.commit();
            if (!didCommit) {
                Log.d("DataStorage", "Could not commit changes to Shared Preferences");
            }
        }
    }




    // Misc functionality
    private static void closeQuietly(InputStream inputStream) {
        // Logs and swallows an IOException from close; expects a non-null stream, which each
        // caller checks first.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the runnable on the UI thread of an Activity, or of a ListFragment's host activity; any
     * other callback type, including null, is ignored.
     */
    private static void postRunnableToUiThread(Object callback, Runnable runnable) {
        if (callback instanceof Activity) {
            Activity callbackContext = (Activity) callback;
            callbackContext.runOnUiThread(runnable);
        } else if (callback instanceof ListFragment) {
            ListFragment callbackContext = (ListFragment) callback;
            callbackContext.getActivity().runOnUiThread(runnable);
        }
    }
}
