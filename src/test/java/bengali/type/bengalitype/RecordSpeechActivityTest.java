/*
 * Drives RecordSpeechActivity under Robolectric and checks what each action leaves behind: toasts,
 * clipboard, intents, a database row and the next screen. Speech arrives through
 * ShadowSpeechRecognizer, the Bengali KeyboardView gets synthetic touches, and the other controls
 * get performClick. setUp builds a fresh, visible activity for every test. The static helpers at
 * the end are also used by SavedTextsTest, so changing them changes both classes.
 */
package bengali.type.bengalitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import bengali.type.bengalitype.Database.SpeechDataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
// The app's own classes read Robolectric's clock, so the timer can be driven.
@Config(instrumentedPackages = "bengali.type.bengalitype")
public class RecordSpeechActivityTest {
    /**
     * Kept so that tests can pause, resume and destroy the activity.
     */
    private ActivityController<RecordSpeechActivity> controller;
    private RecordSpeechActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(RecordSpeechActivity.class);
        activity = controller.setup().visible().get();
    }

    @Test
    public void dictationAppendsResultsAndListensUntilStopped() {
        // Animations off, as on a test device, so that the ripple does not move the clock.
        ValueAnimator.setDurationScale(0f);
        // Text is already present, so the test shows that results are added after it, separated by
        // a space, rather than replacing it.
        text().setText("আমি");
        click(R.id.btn_recording);
        // The recognizer created most recently, the one whose listener all later triggers reach.
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent intent = shadowOf(speech).getLastRecognizerIntent();
        // Recognition is asked for in Bengali (India) with partial results on.
        assertEquals("bn-IN", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        // Recording shows in three ways at once: the stop icon, a running ripple and a muted music
        // stream.
        assertEquals(R.mipmap.type_speech_stop, icon(activity));
        assertTrue(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
        assertTrue(musicMuted(activity));

        activity.onBeginningOfSpeech();
        // An empty partial result leaves the text alone; the next partial result is appended after
        // the existing word and a space.
        shadowOf(speech).triggerOnPartialResults(results());
        shadowOf(speech).triggerOnPartialResults(results("ভাত"));
        assertEquals("আমি ভাত", text().getText().toString());
        // The final result takes the place of the partial word rather than following it, so the
        // partial word appears only once, inside the final phrase.
        shadowOf(speech).triggerOnResults(results("ভাত খাই"));
        assertEquals("আমি ভাত খাই", text().getText().toString());

        // While recording, the end of an utterance and a no-match error both start listening again.
        assertListensAgain(speech, true, () -> shadowOf(speech).triggerOnEndOfSpeech());
        // In both cases the activity restarts listening, so its Bengali request is the last intent
        // again.
        assertListensAgain(speech, true, () -> shadowOf(speech).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH));
        // An error that retrying can't clear ends the listening.
        assertListensAgain(speech, false, () -> shadowOf(speech).triggerOnError(SpeechRecognizer.ERROR_NETWORK));

        // After 5.5 seconds of looper time the display reads 00:05, so the half second is dropped,
        // not rounded up.
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        assertEquals("00:05", duration(activity));
        // Stopping restores the idle icon, stops the ripple and unmutes music, and after that an
        // end of speech no longer restarts listening.
        click(R.id.btn_recording);
        assertEquals(R.mipmap.type_speech, icon(activity));
        assertFalse(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
        assertFalse(musicMuted(activity));
        assertListensAgain(speech, false, () -> shadowOf(speech).triggerOnEndOfSpeech());

        // The timer goes on from the earlier total.
        click(R.id.btn_recording);
        // Two more seconds after restarting gives 00:07, the earlier 5 plus 2, so stopping does
        // not reset the total.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:07", duration(activity));

        // Leaving the screen stops the recording, and coming back starts it again.
        controller.pause();
        // While paused, an end of speech does not restart listening.
        assertListensAgain(speech, false, () -> shadowOf(speech).triggerOnEndOfSpeech());
        controller.resume();
        // Resuming restarts recording and sends a new Bengali request.
        assertEquals(R.mipmap.type_speech_stop, icon(activity));
        assertEquals("bn-IN", shadowOf(speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void noNetworkStartsNoDictation() {
        // No active network: the tap toasts, never calls startListening and leaves the idle icon.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.btn_recording);
        assertEquals("দয়া করে ইন্টারনেট চালু করুন", ShadowToast.getTextOfLatestToast());
        // The last intent stays null only if startListening was never called on this recognizer.
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertEquals(R.mipmap.type_speech, icon(activity));
    }

    @Test
    public void bengaliKeyboardTypesAtTheCaret() {
        text().setText("কর");
        click(R.id.edit_txt);
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // The keyboard opens with the caret after the two existing characters, at index 2.
        assertEquals(2, text().getSelectionStart());

        // Keys insert at the caret, here the end of the text.
        press(keyboardView, "ম");
        assertEquals("করম", text().getText().toString());
        // With the caret at index 1, the first key adds no text and only the second inserts its
        // sign after the first letter.
        text().setSelection(1);
        press(keyboardView, "অআ");
        press(keyboardView, "া");
        assertEquals("কারম", text().getText().toString());
        // The delete key removes the character before the caret, the sign just typed, and leaves
        // the caret at index 1.
        press(keyboardView, "মুছুন");
        assertEquals("করম", text().getText().toString());
        // Enter inserts a newline at index 1.
        press(keyboardView, "এন্টার");
        assertEquals("ক\nরম", text().getText().toString());
        // This key adds no text; the space then goes in right after the newline, at index 2.
        press(keyboardView, "কখ");
        press(keyboardView, "স্পেস");
        assertEquals("ক\n রম", text().getText().toString());
        // A key that types more than one letter leaves the caret after all of them.
        activity.new BasicOnKeyboardActionListener(activity, text(), keyboardView).onText("ক্ষ");
        press(keyboardView, "ম");
        // The letter typed after onText lands after the whole inserted string, not inside it.
        assertEquals("ক\n ক্ষমরম", text().getText().toString());

        // A second tap on the edit control hides the keyboard.
        click(R.id.edit_txt);
        assertEquals(View.GONE, keyboardView.getVisibility());
    }

    @Test
    public void copyNeedsTextAndNoRecording() {
        // Empty text: copy only toasts.
        click(R.id.copy_txt);
        assertEquals("পাঠ্য খালি আছে", ShadowToast.getTextOfLatestToast());
        text().setText("নমস্কার");
        click(R.id.btn_recording);
        // While recording, copy refuses with a different toast and the clipboard is not touched.
        click(R.id.copy_txt);
        assertEquals("রেকর্ডিং বন্ধ করুন", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_recording);

        click(R.id.copy_txt);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item holds the whole text.
        assertEquals("নমস্কার", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("পাঠ্য কপি", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNeedsTextAndNoRecording() {
        click(R.id.share_txt);
        assertEquals("পাঠ্য খালি আছে", ShadowToast.getTextOfLatestToast());
        text().setText("নমস্কার");
        click(R.id.btn_recording);
        click(R.id.share_txt);
        assertEquals("রেকর্ডিং বন্ধ করুন", ShadowToast.getTextOfLatestToast());
        // While recording, no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.btn_recording);

        click(R.id.share_txt);
        // Sharing starts a chooser around an ACTION_SEND whose EXTRA_TEXT is the text, which
        // sharedText checks.
        assertEquals("নমস্কার", sharedText(activity));
    }

    @Test
    public void clearEmptiesTheTextOnlyWhenIdle() {
        text().setText("নমস্কার");
        click(R.id.btn_recording);
        // While recording, the clear control leaves the text as it is.
        click(R.id.delete_txt);
        assertEquals("নমস্কার", text().getText().toString());
        click(R.id.btn_recording);
        click(R.id.delete_txt);
        // When idle, clearing sets the text to the empty string.
        assertEquals("", text().getText().toString());
    }

    @Test
    public void saveStoresTheTextUnderItsTitleAndOpensTheList() {
        // Empty text: save only toasts and opens no dialog.
        click(R.id.btn_save);
        assertEquals("সংরক্ষণের জন্য রেকর্ড পাঠ্য", ShadowToast.getTextOfLatestToast());
        // Spaces at both ends are trimmed before saving, as the stored row shows.
        text().setText(" আমার গান ");
        click(R.id.btn_recording);
        // While recording, save refuses with its own toast.
        click(R.id.btn_save);
        assertEquals("রেকর্ডিং বন্ধ সংরক্ষণ করুন", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_recording);

        click(R.id.btn_save);
        // The dialog's views are reached through the root of its title field, so its OK button can
        // be clicked.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_title).getRootView();
        // An empty title is refused with a toast and no row is saved; the first row read later
        // carries the title typed next.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("শিরোনাম লিখুন", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("গান");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("পাঠ্য সংরক্ষিত", ShadowToast.getTextOfLatestToast());

        SpeechDataBaseAdapter data = new SpeechDataBaseAdapter(activity).openToRead();
        Cursor c = data.Speechlist();
        assertTrue(c.moveToFirst());
        // The columns follow the table: title, trimmed text, two fixed tag values and fav set to
        // 0.
        assertEquals(Arrays.asList("গান", "আমার গান", "english", "hindi", "0"), Arrays.asList(
                c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        data.close();
        // Saving finishes the screen and opens the list, which is built from that intent and shows
        // the one saved row.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class, next).setup().get();
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void backClosesTheKeyboardThenRefusesWhileRecordingThenGoesHome() {
        // Back first closes an open keyboard and stays on the screen.
        click(R.id.edit_txt);
        View back = backControl(activity);
        back.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardView).getVisibility());
        assertFalse(activity.isFinishing());

        click(R.id.btn_recording);
        // While recording, back only toasts.
        activity.onBackPressed();
        assertEquals("রেকর্ডিং বন্ধ করুন", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(R.id.btn_recording);

        // Idle with the keyboard closed, back finishes the screen and starts HomeSpeechActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(HomeSpeechActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The finished screen releases its recognizer.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void tutorialShowsOverTheScreenAfterTheDelayAndTapRemovesIt() {
        // The tutorial text is absent right after setup and appears within 399 ms of looper time.
        View decor = activity.getWindow().getDecorView();
        assertNull(information(decor));
        ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS);
        ((View) information(decor).getParent()).performClick();
        assertNull(information(decor));
    }

    /**
     * Depth-first search for the TextView whose text contains the tutorial phrase; returns null
     * when no such view is attached.
     */
    private static TextView information(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("রেকর্ড বোতামে")) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = information(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private EditText text() {
        return activity.findViewById(R.id.maintextview);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Starts listening with a blank intent, runs the event, then reads the last intent. If the
     * activity restarted listening, its Bengali request is the last intent; if not, the blank one
     * is, and its language is null. So again=true means the event restarted recognition.
     */
    static void assertListensAgain(SpeechRecognizer speech, boolean again, Runnable event) {
        speech.startListening(new Intent());
        event.run();
        Intent last = shadowOf(speech).getLastRecognizerIntent();
        assertEquals(again ? "bn-IN" : null, last.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    /**
     * Builds a recognizer results bundle; with no arguments the list is empty, which the activity
     * must ignore.
     */
    static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    /**
     * The mute state of the music stream, which starting to record turns on and stopping turns
     * off.
     */
    static boolean musicMuted(Activity activity) {
        return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /**
     * The resource the record button's drawable was created from, for comparison with the R.mipmap
     * ids.
     */
    static int icon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_recording)).getDrawable()).getCreatedFromResId();
    }

    static String duration(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString();
    }

    /**
     * Fails unless the next started intent is a chooser wrapping an ACTION_SEND, then returns that
     * intent's text.
     */
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    // The header's back control, the one that calls back_btn.
    static View backControl(Activity activity) {
        // Found by position: the content view's first child, then the first child three levels
        // down. Any change to the header layout's nesting changes which view this returns.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    // Taps the key with that label as a finger would.
    static void press(KeyboardView keyboardView, String label) {
        // Searches only the keyboard currently set on the view.
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                // Key coordinates are relative to the keyboard's content, so the view's left and
                // top padding is added to hit the key's centre.
                float x = key.x + key.width / 2f + keyboardView.getPaddingLeft();
                float y = key.y + key.height / 2f + keyboardView.getPaddingTop();
                long now = SystemClock.uptimeMillis();
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 10 ms after the down at the same point, which makes a short
                // tap rather than a slide.
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // No key with that label exists, so the test fails and names the label.
        throw new AssertionError("no key " + label);
    }
}
