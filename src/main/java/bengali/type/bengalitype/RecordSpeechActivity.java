/*
 * Dictates Bengali speech into an editable text field and lets the user copy, share, clear,
 * hand-edit or save it. A record button toggles the int flag between 1 (idle) and 0 (recording).
 * While flag is 0, the SpeechRecognizer callbacks restart listening after each phrase or
 * recoverable error, a Handler-driven timer shows the elapsed time, the music stream is muted, and
 * most other buttons refuse with a toast. Partial and final results are appended to the text
 * captured in currentText when each phrase begins. Editing uses an in-app KeyboardView whose inner
 * listener writes into the field, and saving writes a title and the text through
 * SpeechDataBaseAdapter before moving to SpeechActivity.
 */
package bengali.type.bengalitype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import bengali.type.bengalitype.Database.SpeechDataBaseAdapter;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.skyfishjy.library.RippleBackground;

@SuppressLint("WrongConstant")
public class RecordSpeechActivity extends Activity implements View.OnClickListener, RecognitionListener,
        View.OnFocusChangeListener, View.OnTouchListener {
    /**
     * Created in onCreate with this activity as its listener, and released in onDestroy.
     */
    private SpeechRecognizer speech;
    private Intent recognizerIntent;
    private ImageView share, copy, edit, delete, recording, save;
    private EditText edit_myspeech;
    /**
     * 1 while idle and 0 while recording; the button handlers, onPause and the recognizer
     * callbacks all branch on it.
     */
    private int flag = 1;
    /**
     * Set when a pause stopped a running recording, so that onResume starts it again.
     */
    private boolean resumeRecording;
    private TextView tv_duration;
    private Handler timerHandler;
    /**
     * Elapsed milliseconds banked when a recording stops; the timer adds it to the running session
     * so the shown duration continues instead of starting again from zero.
     */
    long lastTime = 0;
    private long startTime = 0;
    /**
     * Latest total computed by timerRunnable; it is copied into lastTime at each stop.
     */
    long milliseconds;
    private InterstitialAd iad;
    SpeechDataBaseAdapter speechsqldata;
    KeyboardView keyboardView;
    private Keyboard keyboard;
    RippleBackground rippleBackground;
    private AlertDialog alertDialog;
    RelativeLayout middle_ly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_speech);

        // Loads an interstitial ad up front so it can be shown after a save or the back button;
        // both places show it only if loading has finished.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        getviewidandclick();

        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);
        speechsqldata = new SpeechDataBaseAdapter(this);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Requests Bengali (India) recognition. EXTRA_PARTIAL_RESULTS makes onPartialResults
        // stream text while the user speaks. Up to five candidates may come back, but only the
        // first is used, and dictation mode is requested by its string key.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "bn-IN");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);

        // Ask the user to turn on the internet when no network is active
        if (!isNetworkConnected()) {
            Toast.makeText(RecordSpeechActivity.this, "দয়া করে ইন্টারনেট চালু করুন", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the views and routes every button click to onClick, and the text field's touch and
     * focus events to onTouch and onFocusChange. It then hides the system keyboard and shows a
     * scrollable tutorial overlay anchored on the record button.
     */
    private void getviewidandclick() {
        timerHandler = new Handler();
        keyboardView = findViewById(R.id.keyboardView);
        tv_duration = findViewById(R.id.tv_duration);
        edit_myspeech = findViewById(R.id.maintextview);
        recording = findViewById(R.id.btn_recording);
        share = findViewById(R.id.share_txt);
        copy = findViewById(R.id.copy_txt);
        edit = findViewById(R.id.edit_txt);
        delete = findViewById(R.id.delete_txt);
        save = findViewById(R.id.btn_save);
        rippleBackground = findViewById(R.id.content);
        middle_ly = findViewById(R.id.middle_ly);

        recording.setOnClickListener(this);
        share.setOnClickListener(this);
        copy.setOnClickListener(this);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        save.setOnClickListener(this);
        edit_myspeech.setOnTouchListener(this);
        edit_myspeech.setOnFocusChangeListener(this);

        hideKeyboard();
        edit_myspeech.clearFocus();
        hideDefaultKeyboard();

        // The overlay's dismiss listener does nothing, and the overlay appears after a short
        // delay.
        TutoShowcase.from(this).setListener(new TutoShowcase.Listener() {
            @Override
            public void onDismissed() {
            }
        })
                .setContentView(R.layout.information)
                .setFitsSystemWindows(true)
                .on(R.id.btn_recording)
                .displayScrollable()
                .delayed(399)
                .show();
    }


    /**
     * Redraws the elapsed time as mm:ss and reposts itself every 100 ms until removeCallbacks
     * stops it. Example: a first recording stopped at 5000 ms sets lastTime to 5000, so three
     * seconds into the next one milliseconds is 8000, shown as "00:08". Minutes wrap at 60, so 61
     * minutes shows as "01:00".
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            milliseconds = System.currentTimeMillis() + lastTime - startTime;
            int seconds = (int) (milliseconds / 1000) % 60;
            int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
            tv_duration.setText(String.format("%02d:%02d", minutes, seconds));
            timerHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_recording:
                // Toggles recording. The network check comes first, so without an active network
                // the state never changes.
                if (!isNetworkConnected()) {
                    Toast.makeText(RecordSpeechActivity.this, "দয়া করে ইন্টারনেট চালু করুন", Toast.LENGTH_SHORT).show();
                } else {
                    if (flag == 1) {
                        // Start: flag goes to 0 before startListening so the recognizer callbacks
                        // see a running recording.
                        flag = 0;
                        startTime = System.currentTimeMillis();
                        timerHandler.postDelayed(timerRunnable, 100);
                        recording.setImageResource(R.mipmap.type_speech_stop);
                        rippleBackground.startRippleAnimation();
                        muteSound();
                        recordSpeech();
                    } else if (flag == 0) {

                        // Stop: banks the elapsed time, stops the timer and animation, restores
                        // sound and asks the recognizer to finish the current phrase. The same
                        // steps appear in the edit button's keyboard branch and in onPause.
                        flag = 1;
                        lastTime = milliseconds;
                        timerHandler.removeCallbacks(timerRunnable);
                        unmuteSound();
                        rippleBackground.stopRippleAnimation();
                        speech.stopListening();
                        recording.setImageResource(R.mipmap.type_speech);
                    }
                }
                break;
            case R.id.btn_save:

                // Saving is allowed only while idle and with non-empty text. The custom keyboard
                // is hidden first so it doesn't sit under the title dialog.
                if (flag == 1) {
                    if (TextUtils.isEmpty(edit_myspeech.getText().toString())) {
                        Toast.makeText(RecordSpeechActivity.this, "সংরক্ষণের জন্য রেকর্ড পাঠ্য", Toast.LENGTH_LONG).show();
                    } else {
                        keyboardView.setVisibility(View.GONE);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RecordSpeechActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.enter_title_dialog, null);
                        final EditText et_title = dialogView.findViewById(R.id.et_title);
                        View mdCancel = dialogView.findViewById(R.id.btn_cancel);
                        ImageView mdOk = dialogView.findViewById(R.id.btn_ok);

                        mdCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        mdOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty title keeps the dialog open with a toast. Otherwise the
                                // trimmed title and text are written, along with three fixed
                                // literal values, between openToWrite and close. The activity then
                                // hands over to SpeechActivity and finishes.
                                if (TextUtils.isEmpty(et_title.getText().toString())) {
                                    Toast.makeText(RecordSpeechActivity.this, "শিরোনাম লিখুন", Toast.LENGTH_LONG).show();
                                } else {
                                    speechsqldata.openToWrite();
                                    speechsqldata.insert(et_title.getText().toString().trim(),
                                            edit_myspeech.getText().toString().trim(), "english", "hindi", "0");

                                    Log.e("et tiel", et_title.getText().toString().trim());
                                    Log.e("edit_myspeech", edit_myspeech.getText().toString().trim());
                                    speechsqldata.close();
                                    hideKeyboard();
                                    Toast.makeText(RecordSpeechActivity.this, "পাঠ্য সংরক্ষিত", Toast.LENGTH_LONG).show();
                                    alertDialog.dismiss();
                                    Intent i = new Intent(RecordSpeechActivity.this, SpeechActivity.class);
                                    startActivity(i);
                                    finish();
                                    if (iad.isLoaded()) {
                                        iad.show();
                                    }

                                }
                            }
                        });
                        dialogBuilder.setView(dialogView);
                        // alertDialog is kept in a field so both dialog buttons can dismiss it.
                        alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    }
                } else if (flag == 0) {
                    Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ সংরক্ষণ করুন", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.copy_txt:
                // Copy and share both check for empty text first and for a running recording
                // second, in that order.
                if (edit_myspeech.getText().toString().length() == 0) {
                    Toast.makeText(RecordSpeechActivity.this, "পাঠ্য খালি আছে", Toast.LENGTH_SHORT).show();
                } else {
                    if (flag == 0) {
                        Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                    } else {
                        if (speech != null) {
                            speech.stopListening();
                            rippleBackground.stopRippleAnimation();
                        }
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The field's text serves as both the clip label and its content.
                        clipboard.setPrimaryClip(ClipData.newPlainText(edit_myspeech.getText().toString(), edit_myspeech.getText().toString()));
                        Toast.makeText(RecordSpeechActivity.this, "পাঠ্য কপি", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.edit_txt:
                if (flag == 0) {
                    Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    // Toggles the custom keyboard. Hiding it makes the field unfocusable again and
                    // removes the bottom padding.
                    if (keyboardView.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.GONE);
                        edit_myspeech.setFocusable(false);
                        keyboardhandle = false;
                        middle_ly.setPadding(0, 0, 0, 0);
                    } else {
                        // Opening the keyboard first runs the recording stop steps. It then sets
                        // keyboardhandle so onTouch lets the field scroll, gives the field focus,
                        // and adds bottom padding before showing the keyboard.
                        flag = 1;
                        lastTime = milliseconds;
                        timerHandler.removeCallbacks(timerRunnable);
                        unmuteSound();
                        rippleBackground.stopRippleAnimation();
                        speech.stopListening();
                        recording.setImageResource(R.mipmap.type_speech);

                        keyboardhandle = true;
                        edit_myspeech.setFocusableInTouchMode(true);
                        edit_myspeech.requestFocus();
                        middle_ly.setPadding(0, 0, 0, 80);
                        CustomKeyboardOpen();

                    }
                }
                break;

            case R.id.delete_txt:
                if (flag == 0) {
                    Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    // Clears only the text. lastTime is not reset, so the next recording's timer
                    // continues from the previous total.
                    edit_myspeech.setText("");
                    if (speech != null) {
                        speech.stopListening();
                        rippleBackground.stopRippleAnimation();
                    }
                }
                break;

            case R.id.share_txt:
                if (edit_myspeech.getText().toString().length() == 0) {
                    Toast.makeText(RecordSpeechActivity.this, "পাঠ্য খালি আছে", Toast.LENGTH_SHORT).show();
                } else {
                    if (flag == 0) {
                        Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                    } else {
                        if (speech != null) {
                            speech.stopListening();
                            rippleBackground.stopRippleAnimation();
                        }
                        // Sends the field's text as plain text through the system chooser.
                        String data = edit_myspeech.getText().toString();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                        startActivity(Intent.createChooser(sendIntent, "Share Using.."));

                    }
                }
                break;
        }
    }

    // // Muting the music stream //

    private void muteSound() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Mutes the music stream while recording. unmuteSound restores it when recording stops and
        // when the activity is destroyed.
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void unmuteSound() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    // // Recording the Audio //

    private void recordSpeech() {
        // Results arrive asynchronously through the RecognitionListener methods below.
        speech.startListening(recognizerIntent);
    }


    // // Stop listening if it is paused //

    @Override
    protected void onPause() {
        super.onPause();
        // Recognition stops when the activity is paused. A running recording stops with the same
        // steps as the stop branch of the record button, and onResume starts it again.
        resumeRecording = flag == 0;
        if (resumeRecording) {
            flag = 1;
            lastTime = milliseconds;
            timerHandler.removeCallbacks(timerRunnable);
            unmuteSound();
            rippleBackground.stopRippleAnimation();
            recording.setImageResource(R.mipmap.type_speech);
        }
        if (speech != null) {
            // Runs whether or not a recording was active.
            speech.stopListening();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // performClick goes through the record branch of onClick, because onPause set flag back to
        // 1. That branch rechecks the network and restarts the timer from the banked time.
        if (resumeRecording) {
            resumeRecording = false;
            recording.performClick();
        }
    }

    // // Stop the timer when the activity is destroyed //

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timer callback so it does not keep rescheduling itself after the
        // activity is destroyed, and releases the recognizer.
        timerHandler.removeCallbacks(timerRunnable);
        unmuteSound();
        speech.destroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Shows the stop icon once the recognizer is listening, including after each automatic
        // restart.
        recording.setImageResource(R.mipmap.type_speech_stop);
    }

    @Override
    public void onBeginningOfSpeech() {
        // Snapshots the field at the start of each phrase. Each result then replaces everything
        // after this snapshot, so growing partial results don't repeat. Example: with "abc" saved,
        // the partials "x" and then "x y" give "abc x" and then "abc x y".
        currentText = edit_myspeech.getText().toString();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        // Listens again for the next phrase while recording, so dictation runs until the user
        // stops it.
        if (flag == 0) {
            speech.startListening(recognizerIntent);
        }
    }

    @Override
    public void onError(int error) {
        // No match, a speech timeout, a busy recognizer and a client error (a start while the last
        // phrase is still being recognized) restart listening while recording, so dictation goes
        // on. Other errors, such as a missing permission or no network, don't clear by retrying.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY || error == SpeechRecognizer.ERROR_CLIENT) {
            // Restarts only while recording; once the user has stopped, these errors simply end
            // listening.
            if (flag == 0) {
                speech.startListening(recognizerIntent);
            }
        }
    }

    /**
     * Text of the field when the current phrase began. It is set in onBeginningOfSpeech and
     * prefixed to each result.
     */
    public String currentText;

    @Override
    public void onResults(Bundle results) {
        List<String> resultsList = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // The final result for the phrase replaces the last partial, joined to the snapshot with a
        // single space.
        edit_myspeech.setText(currentText + " " + resultsList.get(0));


    }

    @Override
    public void onPartialResults(Bundle results) {
        List<String> resultsList = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // A partial result may come with no candidate yet.
        if (!resultsList.isEmpty()) {
            edit_myspeech.setText(currentText + " " + resultsList.get(0));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }


    /**
     * Loads the first Bengali layout with key previews off and moves the cursor to the end of the
     * text. It then attaches a new BasicOnKeyboardActionListener that edits the field.
     */
    public void CustomKeyboardOpen() {
        keyboardView.setPreviewEnabled(false);
        keyboard = new Keyboard(this, R.xml.voice_bengali1);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setKeyboard(keyboard);

        edit_myspeech.setSelection(edit_myspeech.getText().length());

        keyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(this, edit_myspeech, keyboardView));
    }

    /**
     * Uses the same handling as the system back key, then shows the interstitial if it has loaded.
     */
    public void back_btn(View v) {
        onBackPressed();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard. Only when the keyboard is hidden does back leave,
        // and only while idle, by starting HomeSpeechActivity and finishing.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardhandle = false;
            edit_myspeech.setFocusable(false);
            keyboardView.setVisibility(View.GONE);
            //for close recording
            speech.stopListening();
            middle_ly.setPadding(0, 0, 0, 0);
        } else {
            if (flag == 0) {
                Toast.makeText(RecordSpeechActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(RecordSpeechActivity.this, HomeSpeechActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Hides the system soft keyboard using the text field's window token.
     */
    private void hideDefaultKeyboard() {
        InputMethodManager inputMethodManager
                = (InputMethodManager) this.getSystemService(
                INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit_myspeech.getWindowToken(), 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    Editable text;
    int selectionEnd;
    /**
     * True while the custom keyboard is open; onTouch and onFocusChange read it.
     */
    Boolean keyboardhandle = false;

    /**
     * Applies custom-keyboard input to the given EditText. Text keys are spliced in at the cursor,
     * two negative codes swap layouts, and delete and enter are turned into key events.
     */
    public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

        EditText editText;
        KeyboardView displayKeyboard;
        private Activity activity;

        public BasicOnKeyboardActionListener(
                Activity activity, EditText edittxt, KeyboardView keyboardView) {
            this.activity = activity;
            editText = edittxt;
            displayKeyboard = keyboardView;
        }

        @Override
        public void onPress(int i) {
        }

        @Override
        public void onText(CharSequence text) {
            // Inserts the key's text at the cursor and then moves the cursor to the end of it.
            int selectionPosition = editText.getSelectionStart();
            String left = editText.getText().toString().substring(0, selectionPosition);
            String right = editText.getText().toString().substring(selectionPosition);
            editText.setText(left + text + right);
            editText.setSelection(selectionPosition + text.length());
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Stores the field's text and selection end in the activity's fields before handling
            // each key.
            text = editText.getText();
            selectionEnd = editText.getSelectionEnd();

            switch (primaryCode) {
                // -107 and -106 switch between the voice_bengali1 and voice_bengali2 layouts,
                // building a fresh Keyboard each time.
                case -107:
                    displayKeyboard.setKeyboard(new Keyboard(activity, R.xml.voice_bengali1));
                    break;

                case -106:
                    displayKeyboard.setKeyboard(new Keyboard(activity, R.xml.voice_bengali2));
                    break;
                // Delete and enter are dispatched to the activity as an ACTION_DOWN event so the
                // focused field applies them.
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_ENTER:
                    // BACKSPACE, ENTER
                    long eventTime = System.currentTimeMillis();
                    KeyEvent event = new KeyEvent(eventTime, eventTime,
                            KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);
                    break;
                // Any other code has no effect here.
                default:
                    break;

            }
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the custom keyboard is open, the field keeps the touch: parents may not intercept
        // it until ACTION_UP, which is consumed. Other events return false, so the EditText still
        // scrolls and moves its cursor. Otherwise every touch is consumed, so the field can't be
        // tapped into. The system keyboard is hidden in both cases.
        if (v == edit_myspeech && keyboardhandle) {
            hideKeyboard();
            edit_myspeech.setVerticalScrollBarEnabled(true);
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
            return false;
        } else
            hideKeyboard();
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == edit_myspeech) {
            // Gaining focus hides the system keyboard whether or not the custom keyboard is open.
            if (hasFocus) {
                if (keyboardhandle)
                    hideKeyboard();
                hideKeyboard();
            }
        }
    }

    /**
     * Checking whether the device has an active network
     */
    private boolean isNetworkConnected() {
        // Any non-null active network counts as connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
