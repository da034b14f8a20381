/*
 * Lets the user view, dictate into, retype, copy, share, delete or save one stored speech note,
 * passed in through the intent extras "message", "title" and "position". The keyboardhandle flag
 * marks a running recording and is the shared state the buttons, touch handlers and lifecycle
 * methods check: while it is set, share, copy, delete, edit and save only show a warning toast.
 * The edit dialog chooses a mode: the custom keyboard from selectKeyboard, or Bengali speech
 * recognition, whose callbacks restart listening for continuous dictation and write results into
 * the description field. The save button stores the text through the database adapter under rowId
 * only after one of those modes was chosen, and back navigation returns to SpeechActivity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import bengali.type.bengalitype.Database.SpeechDataBaseAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.skyfishjy.library.RippleBackground;

@SuppressLint("WrongConstant")
public class SpeechEditActivity extends Activity implements View.OnFocusChangeListener, View.OnTouchListener, RecognitionListener {

    EditText description;
    KeyboardView keyboardView;
    ImageView delete_txt, copy_txt, share_txt, recording, btn_ok, edit_txt;
    TextView title_tv;
    RelativeLayout ll_bottom, middle_ly;
    /**
     * True while a recording is running; set by the record button and recordSpeech, cleared by the
     * stop click, the keyboard option, and the branch of onBackPressed that leaves the screen.
     */
    Boolean keyboardhandle = false;
    private InterstitialAd iad;

    String message, title;
    Editable text;
    /**
     * Written by onKey together with text on every key press; nothing in this class reads either
     * value back.
     */
    int selectionEnd;

    private SpeechRecognizer speech;
    private Intent recognizerIntent;
    SpeechDataBaseAdapter sqldata;
    int rowId;
    private AlertDialog alertDialog;

    private Keyboard keyboard;
    RippleBackground rippleBackground;
    /**
     * Milliseconds already recorded before the last stop, so a restarted timer continues from
     * there instead of from zero.
     */
    long lastTime=0;
    private Handler timerHandler;
    private TextView tv_duration;
    private long startTime = 0L;
    String currentText;
    /**
     * Latest total elapsed time from timerRunnable; the stop click copies it into lastTime.
     */
    long milliseconds;

    /**
     * Updates the mm:ss duration label about every 100 ms while a recording runs; it reposts
     * itself until removeCallbacks is called.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: lastTime 65000 and 5500 ms since startTime gives 70500 ms, so seconds = 70
            // % 60 = 10 and minutes = 1, shown as "01:10".
            milliseconds = System.currentTimeMillis() + lastTime - startTime;
            int seconds = (int) (milliseconds / 1000) % 60;
            int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
            tv_duration.setText(String.format("%02d:%02d", minutes, seconds));
            timerHandler.postDelayed(this, 100);
        }
    };
    /**
     * Set once the user picks either option in the edit dialog; the save button only writes to the
     * database when it is true.
     */
    Boolean donespeech = false;
    /**
     * Set when a pause stopped a running recording, so that onResume starts it again.
     */
    boolean resumeRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_edit);

        // The interstitial is loaded here so back_btn can show it later, but only if loading has
        // finished by then.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest request = new AdRequest.Builder().build();
        iad.loadAd(request);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest mRequest = new AdRequest.Builder().build();
        mAdView.loadAd(mRequest);

        // Keeps the system soft keyboard hidden, because text is entered through the custom
        // KeyboardView instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        description = findViewById(R.id.description);
        title_tv = findViewById(R.id.title);

        share_txt = findViewById(R.id.share_txt);
        tv_duration = findViewById(R.id.tv_duration);
        copy_txt = findViewById(R.id.copy_txt);
        delete_txt = findViewById(R.id.delete_txt);
        edit_txt = findViewById(R.id.edit_txt);
        btn_ok = findViewById(R.id.btn_save);

        ll_bottom = findViewById(R.id.ll_bottom);
        recording = findViewById(R.id.btn_recording);
        rippleBackground = findViewById(R.id.content);
        middle_ly = findViewById(R.id.middle_ly);

        // Requires extras. "position" becomes rowId and is the key for both delete_ID and
        // update_ID.
        Bundle extras = getIntent().getExtras();
        message = extras.getString("message");
        title = extras.getString("title");
        rowId = extras.getInt("position");

        description.setText(message);
        title_tv.setText(title);

        timerHandler = new Handler();

        // One recognizer for the whole activity; onDestroy releases it. This activity gets all its
        // callbacks.
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "bn-IN");
        // Partial results drive onPartialResults, so the text grows live while the user speaks.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000);
        // Up to five candidates are requested, but onResults and onPartialResults use only the
        // first.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE",true);

        keyboardView = findViewById(R.id.keyboardView);
        sqldata = new SpeechDataBaseAdapter(this);
        // The adapter stays open for the whole screen, used by delete and save, and is closed in
        // onDestroy.
        sqldata.openToRead();

        share_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other action buttons, sharing is refused while a recording runs.
                if (keyboardhandle) {
                    Toast.makeText(SpeechEditActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    String message = description.getText().toString();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    share.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(share, "Share Using.."));
                }
            }
        });

        copy_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardhandle) {
                    Toast.makeText(SpeechEditActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The full text serves as both the clip label and its content.
                    ClipData clip = ClipData.newPlainText(description.getText().toString(), description.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(SpeechEditActivity.this, "পাঠ্য কপি", Toast.LENGTH_SHORT).show();
                }
            }
        });

        delete_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardhandle) {
                    Toast.makeText(SpeechEditActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    // Deletes the row keyed by the "position" extra, hides the custom keyboard and
                    // leaves through onBackPressed.
                    sqldata.delete_ID(rowId);
                    Toast.makeText(SpeechEditActivity.this, "মুছে ফেলা", Toast.LENGTH_SHORT).show();
                    keyboardView.setVisibility(View.GONE);
                    onBackPressed();
                }
            }
        });

        edit_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardhandle) {
                    Toast.makeText(SpeechEditActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    // Builds a dialog with two choices: the custom keyboard or voice input;
                    // alertDialog is kept in a field so each choice can dismiss it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpeechEditActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialog_layout = inflater.inflate(R.layout.choose_option_dialog, null);
                    ImageView btn_voice = dialog_layout.findViewById(R.id.btn_save);
                    View btn_keyboard = dialog_layout.findViewById(R.id.btn_keyboard);
                    btn_keyboard.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keyboard mode leaves 80 px of bottom padding, hides the recording
                            // bar and stops any recognition before showing the custom keyboard.
                            middle_ly.setPadding(0,0,0,80);
                            ll_bottom.setVisibility(View.GONE);
                            donespeech = true;
                            keyboardhandle = false;
                            speech.stopListening();
                            description.setFocusableInTouchMode(true);
                            description.requestFocus();
                            selectKeyboard();
                            alertDialog.dismiss();
                        }
                    });
                    btn_voice.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Voice mode is refused without an active network, and the dialog
                            // stays open in that case.
                            if (!isNetworkConnected()) {
                                Toast.makeText(SpeechEditActivity.this, "\u09a6\u09af\u09bc\u09be \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                            } else {
                                middle_ly.setPadding(0,0,0,0);
                                donespeech = true;
                                keyboardView.setVisibility(View.GONE);
                                description.setFocusable(false);
                                ll_bottom.setVisibility(View.VISIBLE);
                                startTime = System.currentTimeMillis();
                                // The timer starts from the current startTime plus any lastTime
                                // kept from earlier recordings; recordSpeech sets keyboardhandle.
                                timerHandler.postDelayed(timerRunnable, 100);
                                muteSound();
                                recordSpeech();
                                alertDialog.dismiss();
                            }
                        }
                    });
                    builder.setView(dialog_layout);
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        recording.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both starts and stops recording depending on keyboardhandle.
                if (!keyboardhandle) {
                    keyboardhandle = true;
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 100);
                    recording.setImageResource(R.mipmap.type_speech_stop);
                    muteSound();
                    rippleBackground.startRippleAnimation();
                    recordSpeech();
                } else if (keyboardhandle) {
                    keyboardhandle = false;
                    // Saving the elapsed total lets the next start continue the duration label
                    // from this value.
                    lastTime = milliseconds;
                    timerHandler.removeCallbacks(timerRunnable);
                    unmuteSound();
                    rippleBackground.stopRippleAnimation();
                    speech.stopListening();
                    recording.setImageResource(R.mipmap.type_speech);
                }
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardhandle) {
                    Toast.makeText(SpeechEditActivity.this, "রেকর্ডিং বন্ধ করুন", Toast.LENGTH_LONG).show();
                } else {
                    // Saving first stops the timer, ripple and recognizer, and hides the recording
                    // bar.
                    startTime = System.currentTimeMillis();
                    timerHandler.removeCallbacks(timerRunnable);
                    rippleBackground.stopRippleAnimation();
                    speech.stopListening();
                    ll_bottom.setVisibility(View.GONE);
                    // Without an edit mode chosen, nothing is saved and only a hint toast appears.
                    if (donespeech == false) {
                        Toast.makeText(SpeechEditActivity.this, "পাঠ্য আপডেট করতে সম্পাদনা করুন", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = description.getText().toString().trim();
                        // Stores the trimmed text under the row from the "position" extra, then
                        // locks the field against editing again.
                        sqldata.update_ID(rowId, message);
                        keyboardView.setVisibility(View.GONE);
                        description.setFocusable(false);
                        Toast.makeText(SpeechEditActivity.this, "\u09aa\u09be\u09a0\u09cd\u09af \u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        description.setOnTouchListener(this);
        description.setOnFocusChangeListener(this);
        // Starts with no system keyboard and no focus, so the text is only shown until the user
        // picks an edit mode.
        hideKeyboard();
        description.clearFocus();
    }

    /**
     * Shows the first custom layout and attaches a fresh listener that types into description; the
     * caret is moved to the end first so new input is appended.
     */
    public void selectKeyboard() {
        keyboardView.setPreviewEnabled(false);
        keyboard = new Keyboard(this, R.xml.voice_bengali1);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setKeyboard(keyboard);
        description.setSelection(description.getText().length());
        keyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(this, description, keyboardView));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording stops through the record button, and onResume starts it again.
        resumeRecording = keyboardhandle;
        // performClick goes through the record button's stop branch, so the timer, ripple and
        // sound are reset the same way as a manual stop.
        if (keyboardhandle)
            recording.performClick();
        if (speech != null)
            speech.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRecording) {
            resumeRecording = false;
            recording.performClick();
        }
    }

    /**
     * Stops the timer so it does not keep reposting after destroy, restores the music stream and
     * releases the recognizer and the database.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        unmuteSound();
        speech.destroy();
        sqldata.close();
    }

    /**
     * Mutes the music stream while recording. unmuteSound restores it.
     */
    private void muteSound() {
        // Mutes STREAM_MUSIC, which also silences tones played on that stream while the recognizer
        // starts and restarts.
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void unmuteSound() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Sets the recording flag before starting, so onEndOfSpeech and onError keep restarting
     * listening.
     */
    private void recordSpeech() {
        keyboardhandle = true;
        speech.startListening(recognizerIntent);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The stop icon and ripple are set here too, because the voice option of the dialog starts
        // recording without touching them.
        recording.setImageResource(R.mipmap.type_speech_stop);
        rippleBackground.startRippleAnimation();
    }

    @Override
    public void onBeginningOfSpeech() {
        // Snapshot of the text before this utterance; every result is appended to it rather than
        // to the live text. Example: snapshot "ami", partial "tumi" gives "ami tumi", next partial
        // "tumi ki" gives "ami tumi ki" without repeating "tumi".
        currentText = description.getText().toString();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        // Restarting after each utterance keeps dictation going until the user stops recording.
        if (keyboardhandle)
            speech.startListening(recognizerIntent);
    }

    /**
     * No match, a timeout, a busy recognizer and a client error (a start while the last utterance
     * is still being recognized) restart listening while recording is on. Other errors, such as a
     * missing permission or no network, don't clear by retrying.
     */
    @Override
    public void onError(int error) {
        if (keyboardhandle && (error == SpeechRecognizer.ERROR_NO_MATCH
                || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY || error == SpeechRecognizer.ERROR_CLIENT))
            speech.startListening(recognizerIntent);
    }

    @Override
    public void onResults(Bundle results) {
        // The final result replaces the last partial text by rebuilding from the same snapshot.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        description.setText(currentText + " " + matches.get(0));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A partial result may come with no candidate yet.
        if (!matches.isEmpty())
            description.setText(currentText + " " + matches.get(0));
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    /**
     * Routes key presses from the custom KeyboardView into the target EditText: text is spliced in
     * at the caret, enter and delete are sent as key events, and two codes switch layouts.
     */
    public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
        KeyboardView displayKeyboardView;
        EditText editText;
        private Activity mTargetActivity;

        public BasicOnKeyboardActionListener(Activity targetActivity, EditText edt, KeyboardView displayKbd) {
            mTargetActivity = targetActivity;
            editText = edt;
            displayKeyboardView = displayKbd;
        }

        public void swipeDown() {

        }

        public void swipeLeft() {

        }

        public void swipeRight() {

        }

        public void swipeUp() {

        }

        @Override
        public void onPress(int arg0) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        /**
         * Inserts s at the caret. The caret then moves to the end of s.
         */
        @Override
        public void onText(CharSequence s) {
            int pos = editText.getSelectionStart();
            String head = editText.getText().toString().substring(0, pos);
            String tail = editText.getText().toString().substring(pos);
            // Example: text "ab" with the caret at 1 and s = "x" gives "axb" with the caret at 2.
            editText.setText(head + s + tail);
            editText.setSelection(pos + s.length());
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Stores the current text and selection end in the activity's fields before handling
            // the key.
            text = editText.getText();
            selectionEnd = editText.getSelectionEnd();
            switch (primaryCode) {
                // Enter and delete are sent as soft-keyboard key events to the activity, so the
                // focused field handles newline and delete.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DEL:
                    long eventTime = System.currentTimeMillis();
                    // Down and up time are both now; the flags mark the event as coming from a
                    // soft keyboard and keep touch mode.
                    KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    mTargetActivity.dispatchKeyEvent(keyEvent);
                    break;
                // -107 switches the view to the voice_bengali1 layout and -106 to voice_bengali2;
                // a new Keyboard is built on every switch.
                case -107:
                    displayKeyboardView.setKeyboard(new Keyboard(mTargetActivity, R.xml.voice_bengali1));
                    break;
                case -106:
                    displayKeyboardView.setKeyboard(new Keyboard(mTargetActivity, R.xml.voice_bengali2));
                default:
                    break;

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While recording, touching the text shows the custom keyboard and keeps the parent from
        // intercepting the gesture.
        if (v == description && keyboardhandle) {
            selectKeyboard();
            hideKeyboard();
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Events other than ACTION_UP return false so the EditText still handles them;
            // ACTION_UP releases the parent and is consumed.
            if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
                return false;
            }
            v.getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        } else {
            // When not recording, every touch on the field or any other view using this listener
            // is consumed after hiding the system keyboard.
            hideKeyboard();
            return true;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the text shows the custom keyboard only while recording; the system keyboard is
        // hidden in both cases.
        if (v == description && hasFocus) {
            if (keyboardhandle) {
                hideKeyboard();
                selectKeyboard();
            }
            hideKeyboard();
        }
    }

    /**
     * Hides the system soft keyboard using the focused view's window token.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        // With nothing focused, a new unattached View is used so the call still has a view to take
        // a token from.
        if (v == null) {
            v = new View(this);
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Back navigation runs first; the interstitial is shown afterward only if it has finished
     * loading, even when back only closed the keyboard.
     */
    public void back_btn(View view) {
        onBackPressed();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    /**
     * The first back press only closes the custom keyboard, and stops a running recording through
     * the record button. A press with it hidden opens SpeechActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            if (keyboardhandle)
                recording.performClick();
            description.setFocusable(false);
            keyboardView.setVisibility(View.GONE);
            middle_ly.setPadding(0,0,0,0);
        } else {
            // Clearing the flag before leaving means onPause does not click the record button
            // again.
            keyboardhandle = false;
            startActivity(new Intent(SpeechEditActivity.this, SpeechActivity.class));
            finish();
        }
    }

    /**
     * Only checks that an active network exists, not that it can reach the recognizer.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo() != null;
    }
}
