/*
 * Tests the list of saved texts and the editor that a row opens, on rows seeded in setUp through
 * SpeechDataBaseAdapter. Each test reaches the editor as a user would: it builds the list, clicks
 * a row and feeds the intent the list started into a new SpeechEditActivity. After a save or
 * delete, the list is rebuilt from the editor's next intent to check what it shows. Stored values
 * are read straight from the table with storedText, and key presses, recognition triggers, icons
 * and shared text use RecordSpeechActivityTest's helpers.
 */
package bengali.type.bengalitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import bengali.type.bengalitype.Database.SpeechDataBaseAdapter;

/** The list of saved texts (SpeechActivity) and their editor (SpeechEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class SavedTextsTest {
    /**
     * Stays open for writing for the whole test; storedText and the extra deletes go through it.
     */
    private SpeechDataBaseAdapter data;

    @Before
    public void setUp() {
        // This is the same database file the activities open, so rows inserted here appear on
        // their screens.
        data = new SpeechDataBaseAdapter(RuntimeEnvironment.getApplication());
        data.openToWrite();
        // The first row is deleted, so that _id and list position differ.
        data.insert("x", "x", "english", "hindi", "0");
        data.insert("গান", "আমার সোনার বাংলা", "english", "hindi", "0");
        data.insert("চিঠি", "প্রিয় বন্ধু", "english", "hindi", "0");
        // Afterwards list position 0 holds _id 2 and position 1 holds _id 3, and autoincrement
        // never hands out 1 again.
        data.delete_ID(1);
    }

    @Test
    public void listShowsEachSavedTextTitleOverText() {
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        // With rows present, the empty-history text is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tvHistory).getVisibility());
        assertEquals(2, rows(list).getAdapter().getCount());
        // Each row shows its title, a newline, then its text, in the order the rows were inserted.
        assertEquals("গান\nআমার সোনার বাংলা", row(list, 0).getText().toString());
        assertEquals("চিঠি\nপ্রিয় বন্ধু", row(list, 1).getText().toString());
    }

    @Test
    public void listWithoutSavedTextsShowsTheEmptyHistoryText() {
        // Deleting both seeded rows leaves the table empty.
        data.delete_ID(2);
        data.delete_ID(3);
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvHistory).getVisibility());
        assertEquals(0, rows(list).getAdapter().getCount());
    }

    @Test
    public void tapOnARowOpensItInTheEditor() {
        SpeechEditActivity editor = open(1);
        // Position 1 opens the row with _id 3, and the extra named position carries 3, the _id,
        // not the list position 1.
        assertEquals("চিঠি", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals("প্রিয় বন্ধু", description(editor));
        assertEquals(3, editor.getIntent().getIntExtra("position", 0));
    }

    @Test
    public void keyboardEditIsStoredUnderTheRowIdAndListed() {
        SpeechEditActivity editor = open(0);
        // Saving before choosing an edit mode only toasts and leaves row _id 2 unchanged.
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("পাঠ্য আপডেট করতে সম্পাদনা করুন", ShadowToast.getTextOfLatestToast());
        assertEquals("আমার সোনার বাংলা", storedText(2));

        // Choosing keyboard editing in the edit dialog shows the keyboard.
        chooseEditOption(editor, R.id.btn_keyboard);
        KeyboardView keyboardView = editor.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // The caret starts at the end, so the space and the letters typed next are appended.
        RecordSpeechActivityTest.press(keyboardView, "স্পেস");
        // A key that types more than one letter leaves the caret after all of them.
        editor.new BasicOnKeyboardActionListener(editor, editor.findViewById(R.id.description), keyboardView).onText("ক্ষ");
        RecordSpeechActivityTest.press(keyboardView, "ক");
        // This save writes the edited text to row _id 2.
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("পাঠ্য আপডেট হয়েছে", ShadowToast.getTextOfLatestToast());
        assertEquals("আমার সোনার বাংলা ক্ষক", storedText(2));

        // Back opens the list, which shows the edited text in row 0.
        editor.onBackPressed();
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals("গান\nআমার সোনার বাংলা ক্ষক", row(list, 0).getText().toString());
    }

    @Test
    public void voiceEditIsStoredAfterRecordingStops() {
        SpeechEditActivity editor = open(0);
        // The dialog option with id btn_save starts voice editing: the bottom bar appears and
        // listening starts in Bengali.
        chooseEditOption(editor, R.id.btn_save);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottom).getVisibility());
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("bn-IN", shadowOf(speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // An empty partial result changes nothing; the final result is appended after a space.
        editor.onBeginningOfSpeech();
        shadowOf(speech).triggerOnPartialResults(RecordSpeechActivityTest.results());
        shadowOf(speech).triggerOnResults(RecordSpeechActivityTest.results("সোনা"));
        assertEquals("আমার সোনার বাংলা সোনা", description(editor));

        // An error that retrying can't clear ends the listening. Leaving the screen stops the
        // recording, and coming back starts it again.
        RecordSpeechActivityTest.assertListensAgain(speech, false, () -> shadowOf(speech).triggerOnError(SpeechRecognizer.ERROR_NETWORK));
        // Pause and resume go straight through instrumentation because the editor was built
        // without a kept controller.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        RecordSpeechActivityTest.assertListensAgain(speech, false, () -> shadowOf(speech).triggerOnEndOfSpeech());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
        assertEquals(R.mipmap.type_speech_stop, RecordSpeechActivityTest.icon(editor));

        // While recording, copy refuses and save leaves the stored text as it was.
        editor.findViewById(R.id.copy_txt).performClick();
        assertEquals("রেকর্ডিং বন্ধ করুন", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("আমার সোনার বাংলা", storedText(2));

        // Stopping restores the idle icon and unmutes music; only then does save store the
        // dictated text.
        editor.findViewById(R.id.btn_recording).performClick();
        assertEquals(R.mipmap.type_speech, RecordSpeechActivityTest.icon(editor));
        assertFalse(RecordSpeechActivityTest.musicMuted(editor));
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("আমার সোনার বাংলা সোনা", storedText(2));
    }

    @Test
    public void voiceEditWithoutNetworkStartsNoDictation() {
        SpeechEditActivity editor = open(0);
        // With no network, choosing voice editing toasts, keeps the bottom bar hidden and never
        // calls startListening.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseEditOption(editor, R.id.btn_save);
        assertEquals("দয়া করে ইন্টারনেট চালু করুন", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_bottom).getVisibility());
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void deleteRemovesTheRowAndOpensTheListWithoutIt() {
        SpeechEditActivity editor = open(0);
        // Delete removes row _id 2, toasts, finishes the editor and opens the list, which now
        // holds only the row with _id 3.
        editor.findViewById(R.id.delete_txt).performClick();
        assertEquals("মুছে ফেলা", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(1, rows(list).getAdapter().getCount());
        assertEquals("চিঠি\nপ্রিয় বন্ধু", row(list, 0).getText().toString());
    }

    @Test
    public void editorCopiesAndSharesTheText() {
        SpeechEditActivity editor = open(0);
        // Copy and share act on the editor's text with no edit mode chosen.
        editor.findViewById(R.id.copy_txt).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("আমার সোনার বাংলা", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("পাঠ্য কপি", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.share_txt).performClick();
        assertEquals("আমার সোনার বাংলা", RecordSpeechActivityTest.sharedText(editor));
    }

    @Test
    public void backClosesTheKeyboardThenOpensTheListAndTheListGoesHome() {
        SpeechEditActivity editor = open(0);
        chooseEditOption(editor, R.id.btn_keyboard);
        // The header's back control first closes the keyboard; the system back then finishes the
        // editor and opens the list.
        RecordSpeechActivityTest.backControl(editor).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.keyboardView).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(SpeechActivity.class.getName(), nextScreen(editor));

        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        // The list's Back_Iv control finishes the list and goes to the home screen.
        list.findViewById(R.id.Back_Iv).performClick();
        assertTrue(list.isFinishing());
        assertEquals(HomeSpeechActivity.class.getName(), nextScreen(list));
    }

    // Opens the list and taps the row at that position, as a user would.
    private static SpeechEditActivity open(int position) {
        SpeechActivity list = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        ((View) row(list, position).getParent()).performClick();
        assertTrue(list.isFinishing());
        // The list finishes, and the intent it started, carrying the row's extras, builds the
        // editor, made visible so dialogs and the keyboard work.
        return Robolectric.buildActivity(SpeechEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
    }

    private static void chooseEditOption(SpeechEditActivity editor, int option) {
        // Tapping the edit control opens a dialog, and the option is clicked in the most recent
        // one.
        editor.findViewById(R.id.edit_txt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
    }

    private static ListView rows(SpeechActivity list) {
        return list.findViewById(R.id.list);
    }

    private static TextView row(SpeechActivity list, int position) {
        // Built with no view to reuse, so the text is what getView produces for that position.
        View row = rows(list).getAdapter().getView(position, null, rows(list));
        return row.findViewById(R.id.tvHistoryName);
    }

    private static String description(SpeechEditActivity editor) {
        return ((TextView) editor.findViewById(R.id.description)).getText().toString();
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Scans every row because Speechlist has no filter; index 0 is _id and index 2 the text, and
     * null means no row has that id.
     */
    private String storedText(int id) {
        Cursor c = data.Speechlist();
        while (c.moveToNext()) {
            if (c.getInt(0) == id) {
                return c.getString(2);
            }
        }
        return null;
    }
}
