/*
 * Launches VideoActivity with a "url" extra, checks that the VideoView was given that uri and
 * started, then fires the completion listener to see the activity finish.
 */
package dk.tv2.articleengine.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import dk.tv2.articleengine.R;

/** The article engine's VideoActivity plays its "url" extra and closes when playback completes. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsTheUrlAndFinishesAtTheEnd() {
        String url = "http://app-backend.weather-clips.example/vejret/clips/media/vejr-20261216-1930.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", url);
        // setup runs the activity through create, start, resume and visible, so playback has
        // started before the checks.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.surfacevideoview));
        assertEquals(url, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The completion listener is invoked directly with a null player, and the activity is then
        // expected to be finishing.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(true, activity.isFinishing());
    }
}
