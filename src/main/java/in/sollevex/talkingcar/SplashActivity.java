/*
 * Plays a bundled video as a splash screen, then opens MainActivity and finishes itself once
 * playback completes. The layout is set once in onCreate, while the video is bound and started
 * again in onStart each time the activity becomes visible.
 */
package in.sollevex.talkingcar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.VideoView;

public class SplashActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_video);
        setStatusBarTranslucent(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView = findViewById(R.id.splashvideo);
        // This builds an android.resource URI from the package name and the raw resource id.
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video);

        videoView.setVideoURI(path);

        // Draws the video surface above the window so it is not hidden behind it.
        videoView.setZOrderOnTop(true);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                goToMainActivity();
            }
        });

        videoView.start();
    }
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void goToMainActivity(){
        // This skips the launch if the splash is already finishing, for example after Back was
        // pressed.
        if(!isFinishing()){
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash, so Back from MainActivity does not return to it.
            finish();
        }

    }
}
