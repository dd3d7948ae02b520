/*
 * Uploads saved answers in the background, one at a time. A timer calls postAnswer every interval;
 * it reads the stored answers, takes the first, and hands the user's registration token, the topic
 * id, the timestamp and each question-answer pair to the connection along with the handler. The
 * handler's reply either deletes that answer and posts the next one, or deletes all stored answers
 * and stops. With no user or no stored answers the service stops itself, and isPosting skips timer
 * ticks while a post awaits its reply.
 */
package se.braretro.mentometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import se.braretro.mentometer.App;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACUserV2;

public class UpdateServiceManager extends Service {

	/**
	 * Milliseconds: 30000 is a post attempt every 30 seconds.
	 */
	private final int UPDATE_INTERVAL = 30000;
	private Timer timer = new Timer();
	ACAnswer answer;

	private boolean isRunning = false, canceled = false;
	private boolean isPosting = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			canceled = true;
			timer.cancel();
		}

		isRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {

		// isRunning stops repeated start commands from scheduling a second task, and canceled
		// stops scheduling on a Timer already cancelled, which throws IllegalStateException.
		if (!isRunning && !canceled) {
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					
					// cancel() only stops future runs, so this run still calls postAnswer.
					if (canceled)
						cancel();
					
					postAnswer();
				}

			}, 0, UPDATE_INTERVAL);

			isRunning = true;
		}

		return START_STICKY;
	}

	public void postAnswer() {
		if (!isPosting) {
			isPosting = true;
			ArrayList<ACAnswer> arrayAnswers = ACHandelskammarenDataStorage.getAnswersFromDisk(App.getInstance());
			ACUserV2 user = App.getUser_2();
			
			if (user != null) {

				if (arrayAnswers != null && arrayAnswers.size() > 0) {
					// Kept in a field so the handler deletes exactly this answer once it is
					// posted.
					answer = arrayAnswers.get(0);

					Map<String, Object> parameterValues = new HashMap<String, Object>();

					parameterValues.put("registrationToken", user.getRegistrationToken());
					parameterValues.put("topicId", answer.getTopicId());
					parameterValues.put("timestamp", answer.getTimeStamp());

					HashMap<String, String> questionsAndAnswers = answer.getQuestionsAndAnswers();

					Iterator<String> iterator = questionsAndAnswers.keySet().iterator();

					while (iterator.hasNext()) {
						String questionId = iterator.next();
						String ansewr = questionsAndAnswers.get(questionId);

						parameterValues.put(questionId, ansewr);
					}

					ACHandelskammarenConnection.postAnswerFromService(handler, parameterValues);

					
				} else {
					stopService();
				}
			} else {
				stopService();
			}
		}
	}

	// what 1: answer posted, continue with the next one; what 2: drop all stored answers
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Cleared before the checks, so any reply, whatever its what value, lets the next tick
			// post again.
			isPosting = false;

			if (msg.what == 1) {

				if (answer != null) {
					ACHandelskammarenDataStorage.deleteAnswersFromDisk(App.getInstance(), answer);
				}

				postAnswer();
			} else if (msg.what == 2) {
				ACHandelskammarenDataStorage.deleteAllAnswers(App.getInstance());
				stopService();
			}
		}
	};

	/**
	 * Stops the timer and the service itself, so the next start gets a fresh instance.
	 */
	private void stopService() {
		isRunning = false;
		canceled = true;

		if (timer != null)
			timer.cancel();
		stopSelf();
	}
}
