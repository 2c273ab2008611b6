package unnamed;

import android.media.MediaPlayer;

/**
 * Plays one music file at a time, as background music for the MV panel.
 */
public class MusicPlayer {
    public MediaPlayer player = null;

    /**
     * Stops what plays and prepares the file; false (and nothing loaded) if it cannot be opened.
     */
    public boolean load(String path) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            return false;
        }
        player = mp;
        return true;
    }

    /**
     * Starts the loaded file; the listener (may be null) hears when it has played to its end.
     */
    public void play(MediaPlayer.OnCompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(listener);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
