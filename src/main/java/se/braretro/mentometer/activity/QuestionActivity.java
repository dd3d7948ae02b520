/*
 * Runs one survey topic as a swipeable series of answer pages and sends the collected answers.
 * onCreate takes the topic either from the app's topic list by index or, for a push, from an
 * asynchronous server fetch, and prepareContent then builds one fragment per question into the
 * ViewPager and wires the buttons. The regular mode pages with next and previous, and next turns
 * into send on the last page; the temporary mode sends everything from a single button. Sending
 * checks that every page has a value, posts the answers, and then reacts through the callback
 * methods below, each of which also closes the progress dialog.
 */
package se.braretro.mentometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.callback.AnswerInterface;
import se.braretro.mentometer.callback.TopicFromPushInterface;
import se.braretro.mentometer.connection.ACHandelskammarenConnection;
import se.braretro.mentometer.datastorage.ACHandelskammarenDataStorage;
import se.braretro.mentometer.fragment.QuestionFragment;
import se.braretro.mentometer.fragment.QuestionFreeTextFragment;
import se.braretro.mentometer.fragment.QuestionRadioButtonFragment;
import se.braretro.mentometer.fragment.QuestionSliderFragment;
import se.braretro.mentometer.fragment.QuestionSliderPositioningFragment;
import se.braretro.mentometer.fragment.QuestionThanksFragment;
import se.braretro.mentometer.fragment.QuestionYesNoFragment;
import se.braretro.mentometer.fragment.TopicFragment;
import se.braretro.mentometer.model.ACAnswer;
import se.braretro.mentometer.model.ACQuestions;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.model.ACUserV2;
import se.braretro.mentometer.service.UpdateServiceManager;
import se.braretro.mentometer.utils.ACAlertDialog;

public class QuestionActivity extends ActionBarActivity implements AnswerInterface, TopicFromPushInterface{

    /**
     * The topic being answered. It is set from the app list in onCreate or from
     * loadedTopicSuccess, and every page is built from it.
     */
    ACTopic topic;

    ViewPager questionHolder;
    ArrayList<QuestionFragment> questions;
    /**
     * Answers keyed "q" plus the question id, e.g. id 12 gives "q12". It is rebuilt on each send
     * attempt and stored to disk by sendAnswerFailed.
     */
    HashMap<String, String> questionAndAnswers;
    private PagerAdapter mPagerAdapter;
    Button next, prev, send, done;
    /**
     * True while the pager shows the last question, which makes the next button send instead of
     * advance. It is kept in step by the button handlers and by onPageSelected.
     */
    boolean onLastQuestion = false;
    boolean isClassified = false;
    /**
     * Read from the "temporaryQuestion" extra. It picks the single send-button layout and makes a
     * finished send go back instead of showing the thanks page.
     */
    Boolean onTemporaryQuestion = false;
    private int topicId;
    private int indexOfPager, index;
    /**
     * Answer time in whole seconds, taken when the content is first prepared and sent with the
     * answers or stored with a failed answer.
     */
    private long timeStamp;
    AlertDialog alert;
    private int questionsSize;
    /**
     * Guards the timestamp so that a second prepareContent call keeps the first time.
     */
    private boolean created;
    ProgressDialog progressDialog;
    View loadingLayout;

    @Override
    public void onBackPressed(){
        TopicFragment.reloadList();
        // When nothing lies beneath this activity in the task (for example after opening from a
        // push), the topic list is started fresh so that back does not leave the app.
        boolean root = isTaskRoot();
        if(root){
            Intent intent = new Intent(QuestionActivity.this, TopicActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            TopicFragment.reloadList = false;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_overview_view);
        loadingLayout = findViewById(R.id.topic_overview_loading);

        // A non-negative "topicId" extra means the topic must be fetched from the server. The
        // default -1 falls through to the local list lookup.
        int topicFromPush = getIntent().getIntExtra("topicId", -1);
        onTemporaryQuestion = getIntent().getBooleanExtra("temporaryQuestion", false);

        // The temporary mode swaps the whole button row: next and previous are hidden and only the
        // send button layout is shown.
        if(onTemporaryQuestion){
            //hides regular buttons
            findViewById(R.id.question_button_layout).setVisibility(View.GONE);
            //shows temporary question buttons
            View temporaryQuestionButtonLayout = findViewById(R.id.temporary_question_button_layout);
            temporaryQuestionButtonLayout.setVisibility(View.VISIBLE);
        }

        // The push path leaves the pages unbuilt until the fetch answers, so the loading layout
        // stays visible meanwhile.
        if(topicFromPush >= 0){
            loadTopicFromPush(topicFromPush);
        }
        else {
            // Position in App.getTopics(). If the list is null or empty, the topic is not found.
            index = getIntent().getIntExtra("topicIndex", -1);
            // A missing index shows the not-found alert, whose dismissal goes back.
            if(index == -1){
                topicNotFound();
            }
            else{
                ArrayList<ACTopic> topicsFromApp = App.getTopics();
                // An empty or missing app list is treated like a missing index.
                if(topicsFromApp != null && topicsFromApp.size() > 0){
                    topic = topicsFromApp.get(index);
                    prepareContent();
                }
                else{
                    topicNotFound();
                }
            }
        }
    }

    /**
     * Fetches a pushed topic for an active user, handing the activity itself over as the receiver
     * of the result. Without a user, or for an inactive one, it simply goes back.
     */
    private void loadTopicFromPush(int topicId){
        // A pushed topic has no list position; the send callbacks remove it from the stored topic
        // list by its id.
        index = 0;
        ACUserV2 user = App.getUser_2();

        if(user != null && user.isActive()){
            String registrationToken = user.getRegistrationToken();
            ACHandelskammarenConnection.getTopicFromPush(this, topicId, registrationToken);
        }
        else{
            onBackPressed();
        }

    }

    /**
     * Builds the pages and buttons for the current mode and then sets the action bar. It needs
     * topic to be set, because questionHolder is only assigned in setUpQuestions.
     */
    private void prepareContent(){
        if(!onTemporaryQuestion) {
            setUpLayout();
        }
        else{
            setUpLayoutOfTemporaryQuestion();
        }
        prepareActionBar();

        // Example: at 12,345,678 ms the integer division stores 12,345 seconds.
        if(!created){
            timeStamp = System.currentTimeMillis()/1000;
            created = true;
        }

        // The listener is attached after setCurrentItem(0) has already run, which is why the first
        // page is reported elsewhere.
        questionHolder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every page shown is reported. The first page does not trigger this, so onResume and
            // loadedTopicSuccess report it separately. A swipe moves the buttons' state along.
            public void onPageSelected(int page) {
                sendTrackerInfo(page);
                if (next != null) {
                    indexOfPager = page;
                    // With 4 questions, page 3 gives 3 >= 3, so next reads send. In temporary mode
                    // next is never assigned, so the null check skips these button updates.
                    onLastQuestion = page >= questions.size() - 1;
                    next.setText(App.getInstance().getString(onLastQuestion ? R.string.question_send : R.string.question_next));
                    prev.setEnabled(page > 0);
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wires the regular mode. Previous starts disabled on page 0, and a single-question topic
     * starts with next already reading send.
     */
    private void setUpLayout(){
        setUpQuestions();
        //buttons
        done = (Button) findViewById(R.id.question_done_button);
        next = (Button) findViewById(R.id.question_next_button);
        prev = (Button) findViewById(R.id.question_previous_button);

        prev.setEnabled(false);

        if (questionsSize == 1) {
            onLastQuestion = true;
            next.setText(App.getInstance().getString(R.string.question_send));
        }

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the last page a press validates and sends. On earlier pages it advances.
                if (onLastQuestion) {
                    Map<String, Object> parameterValues = new HashMap<String, Object>();
                    ACUserV2 user = App.getUser_2();

                    if(user != null){
                        questionAndAnswers = new HashMap<String, String>();

                        parameterValues.put("registrationToken", user.getRegistrationToken());
                        parameterValues.put("topicId", topicId);
                        parameterValues.put("timestamp", timeStamp);

                        for(int i = 0; i < questions.size(); i++){
                            // A null value or "-1" counts as unanswered. The first such page stops
                            // the send with the incomplete-answers alert, and nothing is posted.
                            if(questions.get(i).getValue() == null || questions.get(i).getValue().equalsIgnoreCase("-1")){
                                incompleteAnswer();
                                return;
                            }
                            // Each answer goes both into the map kept for offline storage and into
                            // the request parameters, under the same "q" key.
                            questionAndAnswers.put("q" + questions.get(i).getQuestionId(), questions.get(i).getValue());
                            parameterValues.put("q" + questions.get(i).getQuestionId(), questions.get(i).getValue());
                        }

                        // Demo topics are never posted. The demo flag is cleared and the thanks
                        // page is shown as a success.
                        if(topic.isDemoTopic()){
                            App.setDemoTopicActive(false);
                            goToThanks(true);
                        }
                        else {
                            // The non-cancelable progress dialog stays up until one of the result
                            // callbacks dismisses it.
                            showProgressDialog();
                            ACHandelskammarenConnection.postAnswer(QuestionActivity.this, parameterValues);
                        }
                    }
                    else{
                        loadFailed();
                    }
                }
                else if(questionsSize > 1) {
                    // Advances one page and clamps at the last index. Example: with 3 questions
                    // the last index is 2, so moving from 1 to 2 marks the last page and relabels
                    // next as send.
                    prev.setEnabled(true);
                    int size = questions.size()-1;
                    indexOfPager++;
                    if (indexOfPager >= size){
                        indexOfPager = size;
                        onLastQuestion = true;
                        next.setText(App.getInstance().getString(R.string.question_send));
                    }
                    questionHolder.setCurrentItem(indexOfPager);
                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(questionsSize > 1){
                    // Leaving the last page restores the next label before moving back.
                    if (onLastQuestion){
                        next.setText(App.getInstance().getString(R.string.question_next));
                        onLastQuestion = false;
                    }
                    // Moves back one page, clamped at 0, and previous is disabled once page 0 is
                    // reached.
                    indexOfPager--;
                    if (indexOfPager < 0){
                        indexOfPager = 0;
                    }

                    questionHolder.setCurrentItem(indexOfPager);

                    if (indexOfPager < 1){
                        prev.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Wires the temporary mode. Its one send button runs the same validation and posting as the
     * regular last page, but with no paging.
     */
    private void setUpLayoutOfTemporaryQuestion(){
        setUpQuestions();

        send = (Button) findViewById(R.id.question_send_button);

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> parameterValues = new HashMap<String, Object>();
                ACUserV2 user = App.getUser_2();

                if (user != null) {
                    questionAndAnswers = new HashMap<String, String>();

                    parameterValues.put("registrationToken", user.getRegistrationToken());
                    parameterValues.put("topicId", topicId);
                    parameterValues.put("timestamp", timeStamp);

                    // Same rule as the regular send: the first missing or "-1" value aborts with
                    // the incomplete-answers alert.
                    for (int i = 0; i < questions.size(); i++) {
                        if(questions.get(i).getValue() == null || questions.get(i).getValue().equalsIgnoreCase("-1")){
                            incompleteAnswer();
                            return;
                        }
                        questionAndAnswers.put("q" + questions.get(i).getQuestionId(), questions.get(i).getValue());
                        parameterValues.put("q" + questions.get(i).getQuestionId(), questions.get(i).getValue());
                    }

                    // As after a send, a temporary question has no thanks page and goes back.
                    if(topic.isDemoTopic()){
                        App.setDemoTopicActive(false);
                        TopicFragment.reloadList();
                        onBackPressed();
                    }
                    else {
                        showProgressDialog();
                        ACHandelskammarenConnection.postAnswer(QuestionActivity.this, parameterValues);
                    }
                }
                else{
                    loadFailed();
                }
            }
        });
    }

    /**
     * Creates one fragment per question and attaches them to the pager. It resets the page index
     * and the lists, so calling it again starts over from page 0.
     */
    private void setUpQuestions() { //to not get Null pointer exception
        if (topic != null) {
            loadingLayout.setVisibility(View.GONE);
            indexOfPager = 0;
            questions = new ArrayList<QuestionFragment>();
            questionAndAnswers = new HashMap<String, String>();
            ArrayList<ACQuestions> questionsFromTopic;
            topicId = topic.getId();
            isClassified = topic.isClassified();
            questionsFromTopic = topic.getQuestions();
            questionsSize = questionsFromTopic.size();

            for (int i = 0; i < questionsSize; i++) {
                ACQuestions question = questionsFromTopic.get(i);

                // Type codes 1 to 5 choose the fragment kind. Any other code adds no page, while
                // headlines still count against questionsSize.
                switch (question.getType()) {
                    case 1: // yes/no
                        QuestionYesNoFragment fragment = new QuestionYesNoFragment();
                        fragment.setText(question.getText());
                        // The headline shows position over total, e.g. the third of five questions
                        // shows the question label followed by "3/5".
                        fragment.setHeadline(getString(R.string.question) + " " + (i + 1) + "/" + questionsSize);
                        fragment.setLink(question.getLink());
                        fragment.setLinkTitle(question.getLinkTitle());
                        fragment.setQuestionId(question.getId());
                        fragment.setClassified(isClassified);
                        questions.add(fragment);
                        break;
                    case 2: // radio buttons
                        QuestionRadioButtonFragment fragmentRadio = new QuestionRadioButtonFragment();
                        fragmentRadio.setText(question.getText());
                        fragmentRadio.setHeadline(getString(R.string.question) + " " + (i + 1) + "/" + questionsSize);
                        fragmentRadio.setQuestionId(question.getId());
                        fragmentRadio.setLink(question.getLink());
                        fragmentRadio.setLinkTitle(question.getLinkTitle());
                        fragmentRadio.setAlternatives(question.getAlternatives());
                        fragmentRadio.setClassified(isClassified);
                        questions.add(fragmentRadio);
                        break;
                    case 3: // step slider
                        QuestionSliderPositioningFragment fragmentPositioning = new QuestionSliderPositioningFragment();
                        fragmentPositioning.setText(question.getText());
                        fragmentPositioning.setHeadline(getString(R.string.question) + " " + (i + 1) + "/" + questionsSize);
                        fragmentPositioning.setQuestionId(question.getId());
                        // Slider positions are zero-based, so 5 alternatives give a maximum of 4.
                        fragmentPositioning.setMaxValue(question.getAlternatives().size() - 1);
                        fragmentPositioning.setLink(question.getLink());
                        fragmentPositioning.setLinkTitle(question.getLinkTitle());
                        fragmentPositioning.setAlternatives(question.getAlternatives());
                        fragmentPositioning.setClassified(isClassified);
                        questions.add(fragmentPositioning);
                        break;
                    case 4: // number slider
                        QuestionSliderFragment fragmentSlider = new QuestionSliderFragment();
                        fragmentSlider.setText(question.getText());
                        fragmentSlider.setHeadline(getString(R.string.question) + " " + (i + 1) + "/" + questionsSize);
                        fragmentSlider.setQuestionId(question.getId());
                        fragmentSlider.setLink(question.getLink());
                        fragmentSlider.setLinkTitle(question.getLinkTitle());
                        fragmentSlider.setValueSuffix(question.getValueSuffix());
                        fragmentSlider.setMinValue(question.getMinValue());
                        fragmentSlider.setMaxValue(question.getMaxValue());
                        fragmentSlider.setClassified(isClassified);
                        questions.add(fragmentSlider);
                        break;
                    case 5: // free text
                        QuestionFreeTextFragment fragmentFreeText = new QuestionFreeTextFragment();
                        fragmentFreeText.setText(question.getText());
                        fragmentFreeText.setHeadline(getString(R.string.question) + " " + (i + 1) + "/" + questionsSize);
                        fragmentFreeText.setQuestionId(question.getId());
                        fragmentFreeText.setLink(question.getLink());
                        fragmentFreeText.setLinkTitle(question.getLinkTitle());
                        fragmentFreeText.setClassified(isClassified);
                        questions.add(fragmentFreeText);
                        break;
                }
            }

            questionHolder = (ViewPager) findViewById(R.id.question_holder_pager);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            questionHolder.setAdapter(mPagerAdapter);
            questionHolder.setCurrentItem(indexOfPager);
            // Keeps up to two pages on each side of the current one in memory while swiping.
            questionHolder.setOffscreenPageLimit(2);
        }
    }

    /**
     * Serves the prebuilt fragments from questions. Because the count follows that list, adding
     * the thanks fragment and calling notifyDataSetChanged adds a page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return questions.get(position);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }

    public void prepareActionBar(){
        getSupportActionBar().setTitle(getString(R.string.topic_ab_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * When the post fails, the answer is kept: topic id, timestamp and answer map are written to
     * disk, the topic is removed from the stored list, and UpdateServiceManager is started. The
     * regular mode then shows the thanks page with a done button that only finishes.
     */
    @Override
    public void sendAnswerFailed() {
        ACAnswer answer = new ACAnswer();
        answer.setTopicId(topicId);
        answer.setTimeStamp(timeStamp);
        answer.setQuestionsAndAnswers(questionAndAnswers);
        ACHandelskammarenDataStorage.writeAnswerToDisk(this, answer);
        removeAnsweredTopic();

        // The service is started after the answer has been written to disk.
        startService(new Intent(this, UpdateServiceManager.class));
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        // The temporary mode has no done button to press, so it just finishes.
        if(!onTemporaryQuestion){
            goToThanks(false);
        }
        else{
            finish();
        }
    }

    @Override
    public void sendAnswerSucceeded() {
        // The answered topic is removed by its id, and the shortened list is written to disk.
        removeAnsweredTopic();

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        if(!onTemporaryQuestion){
            goToThanks(true);
        }
        else{
            TopicFragment.reloadList();
            onBackPressed();
        }
    }

    /**
     * Removes the first topic whose id matches topicId and writes the list back to disk. The list
     * is written even when no topic matched.
     */
    private void removeAnsweredTopic() {
        ArrayList<ACTopic> topics = App.getTopics();
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).getId() == topicId) {
                    topics.remove(i);
                    break;
                }
            }
            ACHandelskammarenDataStorage.writeTopicsToDisk(this, topics);
        }
    }

    /**
     * Appends a thanks page after the current one and switches the button row to done. The
     * succeeded flag decides whether done reloads the list and goes back, or only finishes.
     */
    private void goToThanks(final boolean succeeded) {
        QuestionThanksFragment thanksFragment = new QuestionThanksFragment();
        thanksFragment.setHeadline(getResources().getString(R.string.question_thanks_header));
        thanksFragment.setText(getResources().getString(R.string.question_thanks_text));
        thanksFragment.setClassified(false);
        questions.add(thanksFragment);
        mPagerAdapter.notifyDataSetChanged();
        // The thanks page was just appended at the end, so it sits one past the current page,
        // which was the last question.
        questionHolder.setCurrentItem(indexOfPager + 1);
        done.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(succeeded) {
                    TopicFragment.reloadList();
                    onBackPressed();
                }
                else{
                    finish();
                }
            }
        });
    }

    /**
     * Result of the push fetch. A topic builds the pages and reports the first page, since
     * onPageSelected does not fire for it. A null topic goes back.
     */
    @Override
    public void loadedTopicSuccess(ACTopic topic) {
        if(topic != null){
            this.topic = topic;
            prepareContent();
            if(questionHolder != null){
                sendTrackerInfo(questionHolder.getCurrentItem());
            }
        }
        else{
            onBackPressed();
        }
    }

    /**
     * On dismiss, all stored data is cleared, the app is marked inactive and registration is
     * opened on top of a cleared back stack.
     */
    @Override
    public void invalidRegistrationToken() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        AlertDialog alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                getString(R.string.topic_invalid_registration_alert_title),
                getString(R.string.topic_invalid_registration_alert), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ACHandelskammarenDataStorage.clearAllData(QuestionActivity.this);

                Intent intent = new Intent(QuestionActivity.this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                App.active = false;
                startActivity(intent);
                finish();
            }
        });

        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void inactiveMember() {

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        // This alert is kept in a field so that a second call while it is showing does not stack
        // another dialog.
        if(alert == null || !alert.isShowing()){
            alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                    getString(R.string.topic_inactive_member_alert_title),
                    getString(R.string.topic_inactive_member_alert), null);
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(QuestionActivity.this, InactiveActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    App.active = false;
                    startActivity(intent);
                    finish();
                }
            });
            if(!isFinishing()){
                alert.show();
            }
        }
    }

    /**
     * The alert goes back when dismissed, which also covers an index lookup that failed in
     * onCreate.
     */
    @Override
    public void topicNotFound() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        AlertDialog alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                getString(R.string.error_default_title),
                getString(R.string.error_topic_not_found), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });

        if(!isFinishing()){
            alert.show();
        }
    }

    /**
     * Like topicNotFound, but with the already-answered message. Dismissing it goes back.
     */
    @Override
    public void alreadyAnswered() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        AlertDialog alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                getString(R.string.error_default_title),
                getString(R.string.error_topic_already_answered), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });

        if(!isFinishing()){
            alert.show();
        }

    }

    /**
     * Also used when no user is stored at send time. Dismissing it leaves the activity.
     */
    @Override
    public void loadFailed() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        AlertDialog alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                getString(R.string.error_default_title),
                getString(R.string.error_invalid_request), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });

        if(!isFinishing()){
            alert.show();
        }
    }

    /**
     * The dismiss listener is empty, so the user stays on the current page to complete the
     * answers.
     */
    @Override
    public void incompleteAnswer() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        AlertDialog alert = ACAlertDialog.createAlertDialog(QuestionActivity.this,
                getString(R.string.error_default_title),
                getString(R.string.error_incomplete_answers), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        if(!isFinishing()){
            alert.show();
        }
    }

    /**
     * Shows the blocking dialog used while an answer is posted. It is created anew on each send
     * and stored in progressDialog for the callbacks to dismiss.
     */
    private void showProgressDialog(){
        // Returning false from onSearchRequested keeps a search key press from opening search over
        // the dialog.
        progressDialog = new ProgressDialog(QuestionActivity.this) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        progressDialog.setMessage(App.getInstance().getString(R.string.question_progress_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Showing a dialog for an activity that is already finishing can fail with a bad window
        // token, so each dialog here is shown only while the activity is still running.
        if(!isFinishing()){
            progressDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow acts like back, including the topic-list reload and the
        // task-root handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // questionHolder stays null until the pages are built, e.g. while a push fetch is pending,
        // so nothing is reported then.
        if(questionHolder != null){
            sendTrackerInfo(questionHolder.getCurrentItem());
        }

        super.onResume();
    }

    /**
     * Reports the page at position by its fragment kind. Free-text pages match no branch and send
     * nothing, and an empty or unbuilt list is ignored.
     */
    private void sendTrackerInfo(int position){
        if(questions != null && questions.size() > 0){

            QuestionFragment currentFragment = questions.get(position);

            if(currentFragment instanceof QuestionYesNoFragment){
                App.sendTrackerInfo(Constants.QUESTION_YESNO);
            }
            else if(currentFragment instanceof QuestionRadioButtonFragment){
                App.sendTrackerInfo(Constants.QUESTION_RADIOBUTTONS);
            }
            else if(currentFragment instanceof QuestionSliderPositioningFragment){
                App.sendTrackerInfo(Constants.QUESTION_STEP_SLIDER);
            }
            else if(currentFragment instanceof QuestionSliderFragment){
                App.sendTrackerInfo(Constants.QUESTION_NUMBER_SLIDER);
            }
            else if(currentFragment instanceof QuestionThanksFragment){
                App.sendTrackerInfo(Constants.QUESTION_THANKS);
            }
        }
    }
}
