/*
 * The home screen, which asks for the microphone permission when it is not yet granted and offers
 * two buttons. One opens dictation in RecordSpeechActivity and the other opens the saved texts in
 * SpeechActivity. Both buttons go through open, so leaving this screen always finishes it.
 */
package bengali.type.bengalitype;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

public class HomeSpeechActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_speech);

        // Dictation needs the microphone, and no other screen asks for it.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and this class handles no result for request code 1, so
            // the buttons work whether or not the user has answered.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }

        findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(RecordSpeechActivity.class);
            }
        });
        findViewById(R.id.btn_saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SpeechActivity.class);
            }
        });
    }

    // Opening a screen finishes this one, as the other screens do when they open the next.
    private void open(Class<?> screen) {
        startActivity(new Intent(HomeSpeechActivity.this, screen));
        finish();
    }
}
