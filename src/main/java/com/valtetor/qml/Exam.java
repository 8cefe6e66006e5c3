/*
 * Runs a timed-free, 20-question multiple-choice exam for the level returned by
 * SoodexApp.getLevel(), mixing questions from a level bank and a sign bank. onCreate schedules a
 * Timer task that starts QuestionLoadTask on the UI thread. That task either restores an
 * interrupted exam from SoodexApp keys or draws new question ids that avoid the two previous exams
 * of the level, then fills two alternating layers. Answer taps colour buttons, Next swaps the
 * layers and preloads the next question into the hidden one, and after the last question the
 * results layer, an interstitial ad or a rate dialog follow. onPause saves progress under fixed
 * keys, and clearSavedState removes them when the exam is left, ended or restored.
 */
package com.valtetor.qml;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtetor.library.IntArrays;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import java.security.InvalidParameterException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns all exam state; every field below is read and written on the UI thread except
 * during doInBackground, which fills the question arrays and counters before any view is touched.
 */
public class Exam extends FragmentActivity {
    /**
     * Loads or builds the question list off the UI thread, then shows the first two questions and
     * hides the loading screen.
     */
    private class QuestionLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Returns true when an interrupted exam was restored, which tells onPostExecute to rebuild
         * the layer, button colours and Next visibility from the restored fields.
         */
        protected Boolean doInBackground(Void... unused) {
            boolean bSavedStateRestored = restoreSavedState();
            // A fresh exam only needs buf_P and buf_QT filled; the counters keep their field
            // defaults of question 0, LAYER_1 and zero correct answers.
            if (!bSavedStateRestored) {
                generateQuestions();
            }
            return bSavedStateRestored;
        }

        protected void showLoadedQuestions(Boolean bSavedStateRestored) {
            super.onPostExecute(bSavedStateRestored);
            try {
                // A load cancelled in onStop, or an activity already closing, must not touch
                // views; onRestart starts a new task for the cancelled case.
                if (!isCancelled() && !isFinishing()) {
                    // The current question goes into the visible layer and the next into the
                    // hidden one, so advancing only swaps layers. With LAYER_FINAL neither
                    // branch runs and restoreLayout alone shows the results.
                    if (activeLayer == LAYER_1) {
                        // For a restored exam at index 19, loadQuestion ignores index 20, so only
                        // the current question is filled.
                        loadQuestion(LAYER_1, actualQuestion);
                        loadQuestion(LAYER_2, actualQuestion + 1);
                    } else if (activeLayer == LAYER_2) {
                        loadQuestion(LAYER_2, actualQuestion);
                        loadQuestion(LAYER_1, actualQuestion + 1);
                    }
                } else {
                    return;
                }
            } catch (Exception loadException) {
                // Any failure while filling the layers closes the exam; marking it finalized keeps
                // onPause from saving a half-loaded state for the next start.
                Crashlytics.logException(loadException);
                examFinalized = true;
                finish();
                return;
            }
            try {
                ((TextView_Soodex) findViewById(R.id.exam_tvQuestionNumber)).setText(String.valueOf(actualQuestion + 1) + "/" + String.valueOf(QUESTION_COUNT));
            } catch (Exception exam_tvQuestionNumberException) {
                return;
            }
            try {
                // A fresh exam relies on the layout's initial visibilities; a restored one must
                // re-show the saved layer, the Next button and the coloured answers.
                if (bSavedStateRestored) {
                    restoreLayout();
                }
                LinearLayout layExamLoading = findViewById(R.id.exam_layLoading);
                // The loading layout is looked up again because the activity may have been torn
                // down while the task ran.
                if (layExamLoading != null) {
                    layExamLoading.setVisibility(View.GONE);
                    findViewById(R.id.exam_layExam).setVisibility(View.VISIBLE);
                }
            } catch (Exception setVisibilityException) {
                Crashlytics.logException(setVisibilityException);
                finish();
            }
        }

        /**
         * Delegates to showLoadedQuestions, which runs on the UI thread like every onPostExecute.
         */
        protected void onPostExecute(Boolean bSavedStateRestored) {
            showLoadedQuestions(bSavedStateRestored);
        }
    }
    /**
     * Runs on the Timer's own thread, so the AsyncTask is created and started through
     * runOnUiThread as AsyncTask requires.
     */
    class StartLoadTask extends TimerTask {
        public void run() {
            // The timer's thread ends with this, its only task.
            loadTimer.cancel();
            Exam.this.runOnUiThread(new Runnable() {
                public void run() {
                    Exam.this.loadTask = new QuestionLoadTask();
                    Exam.this.loadTask.execute();
                }
            });
        }
    }

    /**
     * Shown after an answer is chosen; its visibility is also the flag that blocks a second answer
     * to the same question.
     */
    private Button_Soodex btnNext;
    /**
     * lay1 and lay2 are the two question layers that swap on each Next; layFinal holds the score.
     */
    private LinearLayout lay1;
    private LinearLayout lay2;
    private LinearLayout layFinal;
    /**
     * Created once by loadInterstitial near the end of the exam and shown, if loaded, by
     * showAdOrRating.
     */
    private InterstitialAd interstitialAd;
    private final int QUESTION_COUNT = 20;
    /**
     * Used by randomQuestionType as the cut-off below which a question is drawn from signBank.
     */
    private final int PERCENT_THRESHOLD = 40;
    /**
     * These three values name the visible layer in activeLayer; saveQuestions also reuses LAYER_1
     * and LAYER_2 as its A/B slot marker.
     */
    private final int LAYER_1 = 1;
    private final int LAYER_2 = 2;
    private final int LAYER_FINAL = 3;
    /**
     * Gets the level appended in onCreate, for example "Examen(2)", and is the screen and event
     * name for tracking.
     */
    private String screenName = "Examen";
    /**
     * buf_P holds the chosen id and buf_QT its type (0 from bank, 1 from signBank) for each of
     * the 20 slots. The A and B pairs hold the two previous exams of this level.
     */
    private int[] buf_P = new int[QUESTION_COUNT];
    private int[] buf_QT = new int[QUESTION_COUNT];
    private int[] buf_PA = new int[QUESTION_COUNT];
    private int[] buf_QTA = new int[QUESTION_COUNT];
    private int[] buf_PB = new int[QUESTION_COUNT];
    private int[] buf_QTB = new int[QUESTION_COUNT];
    /**
     * View ids of the wrong button pressed and of the correct button highlighted for the current
     * question; 0 means none, and restoreLayout recolours only non-zero ids.
     */
    private int btnErrorPressed_ID = 0;
    private int btnCorrectPressed_ID = 0;
    /**
     * Zero-based index of the shown question, so 0 to 19; the on-screen counter displays it plus
     * one.
     */
    private int actualQuestion = 0;
    /**
     * Index of the last question written into a layer; advanceQuestion stops preloading once it
     * reaches 19.
     */
    private int loadedQuestion;
    private int correctAnswers = 0;
    private int activeLayer = LAYER_1;
    /**
     * Only used to carry the saved Next visibility from restoreSavedState into restoreLayout.
     */
    private int btnNextVisibility;
    /**
     * Correct-answer button of lay1 and of lay2, set by loadQuestion and highlighted by the answer
     * listener for the active layer.
     */
    private TextView_Soodex correctButton1;
    private TextView_Soodex correctButton2;
    /**
     * Once true, onPause stops saving progress, so an ended or abandoned exam is not restored on
     * the next start.
     */
    private boolean examFinalized = false;
    /**
     * bank serves type 0 questions for the current level and signBank, built with 99, serves type
     * 1 questions.
     */
    private Question bank;
    private Question signBank;

    /**
     * Checked by onPause, onStop and onRestart; its status decides whether progress is saved, the
     * load is cancelled or started again.
     */
    QuestionLoadTask loadTask;
    private Timer loadTimer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        int tempNivel = SoodexApp.getLevel();
        // Only levels 1 to 4 are accepted; finish() does not return, so the rest of onCreate still
        // runs for an invalid level.
        if (tempNivel != 1 && tempNivel != 2 && tempNivel != 3 && tempNivel != 4) {
            Crashlytics.logException(new InvalidParameterException("Category:" + String.valueOf(tempNivel)));
            finish();
        }
        screenName+="("+String.valueOf(SoodexApp.getLevel())+")";

        ((SoodexApp) getApplication()).trackScreen(screenName);

        // Both banks are built here, before the load task can use them from its background thread.
        bank = new Question(SoodexApp.getLevel());
        signBank = new Question(99);
        // Binds the Next button and layer fields that every later step reads, so this must run
        // before the load task starts.
        initButtons();
        bindAnswerListeners();
        LinearLayout layExam = findViewById(R.id.exam_layExam);
        // The exam stays hidden behind the loading layout until showLoadedQuestions makes it
        // visible.
        layExam.setVisibility(View.GONE);
        loadTimer = new Timer();
        // The 10 ms delay lets onCreate return before the load task is started.
        loadTimer.schedule(new StartLoadTask(), 10L);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the views under the exam root through SoodexApp.recycleView.
        SoodexApp.recycleView(findViewById(R.id.ExamRoot));
        try {
            // Removes the ad fragment from the activity; any exception here is ignored since the
            // activity is already being destroyed.
            AdsManager adsManager = (AdsManager) getSupportFragmentManager().findFragmentById(R.id.exam_adsManager);
            if (adsManager != null) {
                getSupportFragmentManager().beginTransaction().remove(adsManager).commit();
            }
        } catch (Exception adsManagerException) {
        }
    }

    protected void onPause() {
        super.onPause();
        // Only an exam still in progress is saved, once its load has filled the fields;
        // restoreSavedState reads these keys on the next start.
        if (!examFinalized && loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            SoodexApp.putBoolean("ExamStarted", true);
            SoodexApp.putSecureString("QuestionsArray", IntArrays.serialize(buf_P));
            SoodexApp.putSecureString("QuestionsTypeArray", IntArrays.serialize(buf_QT));
            SoodexApp.putInt("actualQuestion", actualQuestion);
            SoodexApp.putInt("loadedQuestion", loadedQuestion);
            SoodexApp.putInt("correctAnswers", correctAnswers);
            SoodexApp.putInt("activeLayer", activeLayer);
            // Stores the View visibility constant itself, which restoreSavedState later hands back
            // to restoreLayout unchanged.
            SoodexApp.putInt("btnNextVisibility", btnNext.getVisibility());
            SoodexApp.putInt("btnErrorPressed_ID", btnErrorPressed_ID);
            SoodexApp.putInt("btnCorrectPressed_ID", btnCorrectPressed_ID);
        }
    }

    protected void onStop() {
        super.onStop();
        // cancel(true) may interrupt the background load; onRestart then starts a new task.
        if (loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
    }

    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop starts again, so the exam does not stay behind the loading
        // screen.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new QuestionLoadTask();
            loadTask.execute();
        }
    }

    protected void onResume() {
    	super.onResume();
    	((SoodexApp) getApplication()).ensureSettingsLoaded();
    }

    /**
     * Removes the same ten keys onPause writes; after this restoreSavedState returns false and a
     * new exam is generated.
     */
    private void clearSavedState() {
        SoodexApp.removeKey("ExamStarted");
        SoodexApp.removeKey("QuestionsArray");
        SoodexApp.removeKey("QuestionsTypeArray");
        SoodexApp.removeKey("actualQuestion");
        SoodexApp.removeKey("loadedQuestion");
        SoodexApp.removeKey("correctAnswers");
        SoodexApp.removeKey("activeLayer");
        SoodexApp.removeKey("btnNextVisibility");
        SoodexApp.removeKey("btnErrorPressed_ID");
        SoodexApp.removeKey("btnCorrectPressed_ID");
    }

    /**
     * Ends a finished exam: saved progress is dropped and the finalized flag stops onPause from
     * writing it again.
     */
    public void examOk_onClick(View view) {
        clearSavedState();
        examFinalized = true;
        finish();
    }

    private void initButtons() {
        lay1 = findViewById(R.id.exam_lay1);
        lay2 = findViewById(R.id.exam_lay2);
        layFinal = findViewById(R.id.exam_layFinal);
        btnNext = findViewById(R.id.exam_btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding Next reopens the answer buttons, since the answer listener only reacts
                // while Next is not visible.
                v.setVisibility(View.GONE);
                // The pressed ids belong to the question just left; clearing them keeps a later
                // save and restore from recolouring the next question.
                btnErrorPressed_ID = 0;
                btnCorrectPressed_ID = 0;
                advanceQuestion();
            }
        });
    }

    /**
     * Fills the score layer; for example 13 correct gives "13/20" and 13 / 20 = 0.65, times 100
     * and cast to int, "65%".
     */
    private void showResults() {
        try {
            ((TextView_Soodex) findViewById(R.id.examFinal_tvScore)).setText(String.valueOf(correctAnswers) + "/" + String.valueOf(QUESTION_COUNT));
            ((TextView_Soodex) findViewById(R.id.examFinal_tvPercent)).setText(String.valueOf((int) (((float) correctAnswers / (float) QUESTION_COUNT) * 100.0f)) + "%");
            ((SoodexApp) getApplication()).trackEvent(screenName, "Completo", "Correctas", correctAnswers);
            // The interstitial started in advanceQuestion is shown here if it has finished
            // loading; otherwise the rate dialog may appear.
            showAdOrRating();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void advanceQuestion() {
        Animation animSlideRightIn = AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_right_in);
        // From index 17 on, the ad request starts early so it has time to load before the results;
        // loadInterstitial creates it only once.
        if (actualQuestion >= 17) {
            maybeLoadInterstitial();
        }
        // Index 19 is the last of 20 questions. restoreLayout maps LAYER_FINAL to the results
        // screen.
        if (actualQuestion == QUESTION_COUNT - 1) {
            lay1.setVisibility(View.GONE);
            lay2.setVisibility(View.GONE);
            showResults();
            activeLayer = LAYER_FINAL;
            layFinal.startAnimation(animSlideRightIn);
            layFinal.setVisibility(View.VISIBLE);
            return;
        }
        // isShown also checks the parent views; the layer currently shown is hidden and the other,
        // already preloaded, slides in.
        if (lay1.isShown()) {
            lay1.setVisibility(View.GONE);
            lay2.startAnimation(animSlideRightIn);
            lay2.setVisibility(View.VISIBLE);
            activeLayer = LAYER_2;
        } else {
            lay2.setVisibility(View.GONE);
            lay1.startAnimation(animSlideRightIn);
            lay1.setVisibility(View.VISIBLE);
            activeLayer = LAYER_1;
        }
        // The index grows only after the swap, so the layer now visible holds question
        // actualQuestion, loaded earlier as the next question.
        actualQuestion++;
        ((TextView_Soodex) findViewById(R.id.exam_tvQuestionNumber)).setText(String.valueOf(actualQuestion + 1) + "/" + String.valueOf(QUESTION_COUNT));
        // Preload the next question into the layer that is now hidden
        if (loadedQuestion < QUESTION_COUNT - 1) {
            // After the swap a visible lay1 means lay2 is the hidden layer that receives the next
            // question.
            if (lay1.isShown()) {
                loadQuestion(LAYER_2, actualQuestion + 1);
            } else {
                loadQuestion(LAYER_1, actualQuestion + 1);
            }
        }
    }

    /**
     * All six answer buttons, three per layer, share one listener that tells right from wrong by
     * the button's tag.
     */
    private void bindAnswerListeners() {
        findViewById(R.id.exam_btnAnswer1).setOnClickListener(answerClickListener);
        findViewById(R.id.exam_btnAnswer2).setOnClickListener(answerClickListener);
        findViewById(R.id.exam_btnAnswer3).setOnClickListener(answerClickListener);
        findViewById(R.id.exam_btnAnswer4).setOnClickListener(answerClickListener);
        findViewById(R.id.exam_btnAnswer5).setOnClickListener(answerClickListener);
        findViewById(R.id.exam_btnAnswer6).setOnClickListener(answerClickListener);
    }

    /**
     * Scores the first tap on a question: a wrong button turns red and is remembered, a right one
     * adds to correctAnswers, and the active layer's correct button always turns green.
     */
    View.OnClickListener answerClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // A visible Next button means this question is already answered, so further taps
            // change nothing.
            if (btnNext.getVisibility() != View.VISIBLE) {
                // loadQuestion tags only the correct button, so a null tag means a wrong answer.
                if (view.getTag() == null) {
                    view.setBackgroundResource(R.drawable.btn_error);
                    btnErrorPressed_ID = view.getId();
                } else {
                    correctAnswers++;
                }
                if (activeLayer == LAYER_1) {
                    correctButton1.setBackgroundResource(R.drawable.btn_correct);
                    // btnCorrectPressed_ID holds the correct button's id even when a wrong one was
                    // tapped, so a restore shows both colours.
                    btnCorrectPressed_ID = correctButton1.getId();
                } else {
                    correctButton2.setBackgroundResource(R.drawable.btn_correct);
                    btnCorrectPressed_ID = correctButton2.getId();
                }
                Animation animSlideRightIn = AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_right_in);
                btnNext.startAnimation(animSlideRightIn);
                btnNext.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Fills buf_QT with random types and buf_P with ids for all 20 slots, then stores the list as
     * the newest of the level's two previous exams.
     */
    private void generateQuestions() {
        // Fills the A and B buffers used for exclusion; without saved exams they stay all zero.
        loadSavedQuestions();
        try {
            boolean bExisteEnAnterior = false;
            int iPregunta = 0;
            int iTipoPregunta = 0;
            Random rnd = new Random();
            int totalPreguntas = bank.getTotalQuestions();
            int totalSignQuestions = signBank.getTotalQuestions();
            for (int idx = 0; idx < QUESTION_COUNT; idx++) {
                buf_QT[idx] = randomQuestionType();
                iTipoPregunta = buf_QT[idx];
                // Pick again while the question is already in this exam or in one of the two previous exams
                do {
                    if (iTipoPregunta == 0) {
                        // nextInt(total - 1) + 1 yields 1 to total - 1, for example 1 to 299 for a
                        // total of 300; a total of 1 or less makes nextInt throw, which the catch
                        // logs.
                        iPregunta = rnd.nextInt(totalPreguntas - 1) + 1;
                    } else {
                        iPregunta = rnd.nextInt(totalSignQuestions - 1) + 1;
                    }
                    bExisteEnAnterior = false;
                    // Every slot is checked, including ones not filled yet; those hold id 0, which
                    // the draw never returns, so they never match.
                    for (int idx2 = 0; idx2 < buf_P.length; idx2++) {
                        // A match needs both type and id equal, so the same id may appear once
                        // from each bank.
                        if ((buf_QT[idx2] == iTipoPregunta && buf_P[idx2] == iPregunta) || ((buf_QTA[idx2] == iTipoPregunta && buf_PA[idx2] == iPregunta) || (buf_QTB[idx2] == iTipoPregunta && buf_PB[idx2] == iPregunta))) {
                            bExisteEnAnterior = true;
                        }
                    }
                } while (bExisteEnAnterior);
                buf_P[idx] = iPregunta;
            }
        } catch (Exception generateQuestionsException) {
            Crashlytics.logException(generateQuestionsException);
        }
        // Runs even after a logged exception, so whatever buf_P and buf_QT hold is stored as an
        // exam.
        saveQuestions();
    }

    /**
     * Reads the ids and types of the two previous exams of this level from keys such as
     * "buf_Q_2_A" and "buf_QT_2_A".
     */
    private void loadSavedQuestions() {
        try {
            String bufPA = SoodexApp.getSecureString("buf_Q_" + String.valueOf(SoodexApp.getLevel()) + "_A", null);
            String bufQTA = SoodexApp.getSecureString("buf_QT_" + String.valueOf(SoodexApp.getLevel()) + "_A", null);
            String bufPB = SoodexApp.getSecureString("buf_Q_" + String.valueOf(SoodexApp.getLevel()) + "_B", null);
            String bufQTB = SoodexApp.getSecureString("buf_QT_" + String.valueOf(SoodexApp.getLevel()) + "_B", null);
            // Each pair is read only when both its id and type strings exist, so ids and types of
            // one exam stay together.
            if (bufPA != null && bufQTA != null) {
                IntArrays.deserialize(bufPA, buf_PA);
                IntArrays.deserialize(bufQTA, buf_QTA);
            }
            if (bufPB != null && bufQTB != null) {
                IntArrays.deserialize(bufPB, buf_PB);
                IntArrays.deserialize(bufQTB, buf_QTB);
            }
        } catch (Exception loadSavedQuestionsException) {
            Crashlytics.logException(loadSavedQuestionsException);
        }
    }

    private void saveQuestions() {
        try {
            // "buf_P_<level>" records which slot was written last; the ids and types themselves go
            // under the "buf_Q_" and "buf_QT_" keys that loadSavedQuestions reads.
            String nombrePreferencia = "buf_P_" + String.valueOf(SoodexApp.getLevel());
            String nombreNivel = "buf_Q_" + String.valueOf(SoodexApp.getLevel());
            String nombreNivelTipo = "buf_QT_" + String.valueOf(SoodexApp.getLevel());
            // Alternate between the A and B slots so the last two exams are kept
            int actual = SoodexApp.getInt(nombrePreferencia, LAYER_2);
            if (actual == LAYER_2) {
                actual = LAYER_1;
                nombreNivel += "_A";
                nombreNivelTipo += "_A";
            } else {
                actual = LAYER_2;
                nombreNivel += "_B";
                nombreNivelTipo += "_B";
            }
            SoodexApp.putInt(nombrePreferencia, actual);
            SoodexApp.putSecureString(nombreNivel, IntArrays.serialize(buf_P));
            SoodexApp.putSecureString(nombreNivelTipo, IntArrays.serialize(buf_QT));
        } catch (Exception saveQuestionsException) {
            Crashlytics.logException(saveQuestionsException);
        }
    }

    private int randomQuestionType() {
        Random rnd = new Random();
        // Draws 1 to 99. Values 1 to 39 pick type 1, so about 39 in 99 questions come from
        // signBank and the rest from bank.
        int iRandomNumber = rnd.nextInt(99) + 1;
        if (iRandomNumber < PERCENT_THRESHOLD) {
            return 1;
        }
        return 0;
    }

    /**
     * All three layers are hidden first so exactly one is shown, whatever the saved layer value.
     */
    private void restoreLayout() {
        lay1.setVisibility(View.GONE);
        lay2.setVisibility(View.GONE);
        layFinal.setVisibility(View.GONE);
        switch (activeLayer) {
            // Also covers LAYER_1 and any unexpected stored value.
            default:
                lay1.setVisibility(View.VISIBLE);
                break;
            case LAYER_2:
                lay2.setVisibility(View.VISIBLE);
                break;
            case LAYER_FINAL:
                showResults();
                layFinal.setVisibility(View.VISIBLE);
                break;
        }
        // Reapplies the saved Next visibility, which also restores whether the current question
        // still accepts an answer.
        btnNext.setVisibility(btnNextVisibility);
        // The saved ids come from the answer buttons of the active layer, so the colours land on
        // the question that was on screen.
        if (btnCorrectPressed_ID != 0) {
            findViewById(btnCorrectPressed_ID).setBackgroundResource(R.drawable.btn_correct);
        }
        if (btnErrorPressed_ID != 0) {
            findViewById(btnErrorPressed_ID).setBackgroundResource(R.drawable.btn_error);
        }
    }

    /**
     * Runs on the load task's background thread, so it only sets fields; views are updated later
     * in restoreLayout.
     */
    private boolean restoreSavedState() {
        if (SoodexApp.getBoolean("ExamStarted", false)) {
            // Missing keys fall back to a fresh exam's starting values.
            actualQuestion = SoodexApp.getInt("actualQuestion", 0);
            loadedQuestion = SoodexApp.getInt("loadedQuestion", 0);
            correctAnswers = SoodexApp.getInt("correctAnswers", 0);
            activeLayer = SoodexApp.getInt("activeLayer", LAYER_1);
            btnErrorPressed_ID = SoodexApp.getInt("btnErrorPressed_ID", 0);
            btnCorrectPressed_ID = SoodexApp.getInt("btnCorrectPressed_ID", 0);
            // Reads the ids and types into the existing arrays rather than replacing them.
            IntArrays.deserialize(SoodexApp.getSecureString("QuestionsArray", null), buf_P);
            IntArrays.deserialize(SoodexApp.getSecureString("QuestionsTypeArray", null), buf_QT);
            // A missing value shows the Next button.
            btnNextVisibility = SoodexApp.getInt("btnNextVisibility", View.VISIBLE);
            // The saved keys are consumed once; onPause writes them again if the exam is still
            // open when the activity pauses.
            clearSavedState();
            return true;
        }
        return false;
    }

    /**
     * Fills the given layer with the question in slot qIdx and records which of its buttons is
     * correct; an index of 20 or more is ignored.
     */
    private void loadQuestion(int layerId, int qIdx) {
        if (qIdx < buf_P.length) {
            boolean bLoadQuestionSuccess;
            // buf_QT picks the bank: 0 reads bank, 1 reads signBank, both with the same string
            // resource passed along.
            if (buf_QT[qIdx] == 0) {
                bLoadQuestionSuccess = bank.loadQuestion(buf_P[qIdx], getString(R.string.MY_APP_HASH));
            } else {
                bLoadQuestionSuccess = signBank.loadQuestion(buf_P[qIdx], getString(R.string.MY_APP_HASH));
            }
            if (bLoadQuestionSuccess) {
                String questionText;
                String answer1;
                String answer2;
                String answer3;
                int imageResourceId;
                int iCorrectPos;
                // The loaded bank is read through its getters for text, three answers, image id
                // and correct index.
                switch (buf_QT[qIdx]) {
                    case 0:
                        questionText = bank.getText();
                        answer1 = bank.getAnswer(0);
                        answer2 = bank.getAnswer(1);
                        answer3 = bank.getAnswer(2);
                        imageResourceId = bank.getImageId();
                        iCorrectPos = bank.getCorrectIndex();
                        break;
                    case 1:
                        questionText = signBank.getText();
                        answer1 = signBank.getAnswer(0);
                        answer2 = signBank.getAnswer(1);
                        answer3 = signBank.getAnswer(2);
                        imageResourceId = signBank.getImageId();
                        iCorrectPos = signBank.getCorrectIndex();
                        break;
                    default:
                        questionText = null;
                        answer1 = null;
                        answer2 = null;
                        answer3 = null;
                        imageResourceId = 0;
                        iCorrectPos = 0;
                        break;
                }
                TextView_Soodex question;
                TextView_Soodex btnAnswer1;
                TextView_Soodex btnAnswer2;
                TextView_Soodex btnAnswer3;
                ImageView ivSign;
                LinearLayout layButtons;
                // Layer 1 uses answer buttons 1 to 3 and layer 2 buttons 4 to 6, matching the ids
                // the answer listener receives.
                switch (layerId) {
                    case LAYER_1:
                        question = findViewById(R.id.exam_tvQuestion);
                        btnAnswer1 = findViewById(R.id.exam_btnAnswer1);
                        btnAnswer2 = findViewById(R.id.exam_btnAnswer2);
                        btnAnswer3 = findViewById(R.id.exam_btnAnswer3);
                        ivSign = findViewById(R.id.exam_ivSign);
                        layButtons = findViewById(R.id.exam_lay1Buttons);
                        break;
                    case LAYER_2:
                        question = findViewById(R.id.exam_tvQuestion2);
                        btnAnswer1 = findViewById(R.id.exam_btnAnswer4);
                        btnAnswer2 = findViewById(R.id.exam_btnAnswer5);
                        btnAnswer3 = findViewById(R.id.exam_btnAnswer6);
                        ivSign = findViewById(R.id.exam_ivSign2);
                        layButtons = findViewById(R.id.exam_lay2Buttons);
                        break;
                    default:
                        question = null;
                        btnAnswer1 = null;
                        btnAnswer2 = null;
                        btnAnswer3 = null;
                        ivSign = null;
                        layButtons = null;
                        break;
                }
                // An image id of 0 clears the image, and the view is then hidden so the buttons
                // can take its space.
                ivSign.setImageResource(imageResourceId);
                if (imageResourceId == 0) {
                    ivSign.setVisibility(View.GONE);
                    // Without an image the buttons get weight 1.5 instead of 1.0.
                    layButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
                } else {
                    ivSign.setVisibility(View.VISIBLE);
                    layButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
                // Turns the two-character sequence backslash-n from the stored text into a real
                // line break.
                question.setText(questionText.replace("\\n", "\n"));
                // Layers are reused, so colours left by the previous question are reset to the
                // default background.
                btnAnswer1.setBackgroundResource(R.drawable.btn_default);
                btnAnswer2.setBackgroundResource(R.drawable.btn_default);
                btnAnswer3.setBackgroundResource(R.drawable.btn_default);
                btnAnswer1.setText(answer1.replace("\\n", "\n"));
                btnAnswer2.setText(answer2.replace("\\n", "\n"));
                btnAnswer3.setText(answer3.replace("\\n", "\n"));
                // Tags are cleared first because a reused button may still carry the correct
                // marker of an earlier question.
                btnAnswer1.setTag(null);
                btnAnswer2.setTag(null);
                btnAnswer3.setTag(null);
                // The correct answer button is marked by a non-null tag
                switch (iCorrectPos) {
                    case 0:
                        btnAnswer1.setTag(1);
                        if (layerId == LAYER_1) {
                            correctButton1 = btnAnswer1;
                            break;
                        }
                        correctButton2 = btnAnswer1;
                        break;
                    case 1:
                        btnAnswer2.setTag(1);
                        if (layerId == LAYER_1) {
                            correctButton1 = btnAnswer2;
                            break;
                        }
                        correctButton2 = btnAnswer2;
                        break;
                    default:
                        btnAnswer3.setTag(1);
                        if (layerId == LAYER_1) {
                            correctButton1 = btnAnswer3;
                            break;
                        }
                        correctButton2 = btnAnswer3;
                        break;
                }
                // Set only after a successful fill; advanceQuestion reads it to stop preloading
                // after slot 19.
                loadedQuestion = qIdx;
            } else {
                // A failed load ends the activity instead of showing an empty layer. The exam is
                // finalized so onPause does not save it back for the next start.
                Crashlytics.log("LoadQuestion dio False. QuestionID:" + String.valueOf(buf_P[qIdx]) + " QuestionType:" + String.valueOf(buf_QT[qIdx]));
                examFinalized = true;
                finish();
            }
        }
    }

    /**
     * Back does not leave directly; it asks first, and returning true stops the default close.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to leave the exam; yes tracks the current index, drops saved progress and
     * closes, no only dismisses.
     */
    protected void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView, as Android requires for
        // window features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
        dialog.setContentView(R.layout.dialog_si_no);
        ((TextView_Soodex) dialog.findViewById(R.id.dialog_tv_descripcion)).setText(getString(R.string.msg_SalirExamen));
        dialog.findViewById(R.id.dialog_btnSi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((SoodexApp) getApplication()).trackEvent(screenName, "Incompleto", "Pregunta Actual", actualQuestion);
                dialog.dismiss();
                // Leaving this way abandons the exam, so it is not restored on the next start.
                clearSavedState();
                examFinalized = true;
                finish();
            }
        });
        dialog.findViewById(R.id.dialog_btnNo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The interstitial is requested only when "eleccionVoto" holds 0 or more; an absent value
     * reads as -1 and skips it.
     */
    private void maybeLoadInterstitial() {
        if (SoodexApp.getInt("eleccionVoto", -1) >= 0) {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Only one ad object is created per activity, even though advanceQuestion calls this on
        // every step from index 17.
        if (interstitialAd == null) {
            try {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_UNIT_ID));
                AdRequest adRequest;
                // "sp_cg015" holds a ConsentStatus ordinal; with no stored value the request is
                // treated as personalized.
                int adConsentStatus = SoodexApp.getInt("sp_cg015", ConsentStatus.PERSONALIZED.ordinal());
                if (adConsentStatus != ConsentStatus.PERSONALIZED.ordinal()) {
                    // Request non-personalized ads when the user has not consented to personalized ones
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                }
                interstitialAd.loadAd(adRequest);
            } catch (Exception adException) {
                Crashlytics.logException(adException);
            }
        }
    }

    /**
     * An ad that has finished loading wins; otherwise the rate dialog is considered, so both never
     * show together.
     */
    private void showAdOrRating() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            // The rate dialog shows once per run, and only while the stored value is 0 or absent (-1).
            if (!SoodexApp.isRateDialogShown() && SoodexApp.getInt("eleccionVoto", -1) <= 0) {
                RateAppDialog.showRateDialog(this);
            }
        } else {
            interstitialAd.show();
        }
    }
}
