/*
 * Plays the video whose address comes in the launching intent's "url" extra, with standard
 * on-screen media controls, resumes from the saved position when the activity is recreated, and
 * closes itself once playback completes.
 */
package dk.tv2.vejret;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import dk.releaze.android.tv2vejret.R;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private static final String PLAYBACK_POSITION = "playback_position";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Stats.logEvent(Stats.EVENT_SHOW_VIDEO_FORECAST, null);
        setContentView(R.layout.activity_video);

        mVideoView = (VideoView) findViewById(R.id.surfacevideoview);

        // The launching intent must carry extras with a "url" string.
        mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));

        mVideoView.setOnCompletionListener(this);

        mVideoView.setMediaController(new MediaController(this));

        if (savedInstanceState != null) {
            // The position was stored in milliseconds by onSaveInstanceState, and seeking before
            // start makes playback resume there.
            mVideoView.seekTo(savedInstanceState.getInt(PLAYBACK_POSITION));
        }

        mVideoView.start();
        mVideoView.requestFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PLAYBACK_POSITION, mVideoView.getCurrentPosition());
        mVideoView.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playing to the end closes the activity.
        finish();
    }
}
