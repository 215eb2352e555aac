/*
 * Activity that plays a video from the url passed in its launching intent, with standard playback
 * controls, and closes itself when playback reaches the end.
 */
package dk.tv2.articleengine.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import dk.tv2.articleengine.R;

public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener{
    private VideoView mVideoView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mVideoView = (VideoView)findViewById(R.id.surfacevideoview);
        // The launching intent must carry extras with a string under the key url; getExtras
        // returns null when there are none, and this line then throws.
        mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));
        mVideoView.setOnCompletionListener(this);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Finishing on completion returns the user to the previous screen instead of leaving a
        // stopped player.
        finish();
    }
}
