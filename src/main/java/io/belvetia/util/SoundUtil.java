/*
 * Plays short MP3 sounds stored in the app's assets, each through a new MediaPlayer that releases
 * itself when playback ends. Each method opens the asset as a descriptor with offset and length,
 * gives it to the player, closes it, then prepares synchronously and starts at full volume. An
 * IOException is printed, not thrown, so callers are not told when nothing played.
 */
package io.belvetia.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import io.belvetia.App;

import java.io.IOException;

public class SoundUtil {
    private static String OPEN_NOTIFICATION = "open_close.mp3";
    private static String CLOSE_NOTIFICATION = "open_close.mp3";
    /** Each player is released once its sound has played. */
    private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    public static void playOpenNotification(){
        Log.i("SoundUtil", "Playing open notification");
        AssetFileDescriptor descriptor;
        try {
            descriptor = App.getContext().getAssets().openFd(OPEN_NOTIFICATION);
            final MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),descriptor.getLength());
            // MediaPlayer no longer needs the caller's descriptor once setDataSource returns, so
            // it can be closed before preparing.
            descriptor.close();
            mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
            // prepare() blocks the calling thread until the player is ready to start.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static  void  playCloseNotification(){
        Log.i("SoundUtil", "Playing close notification");
        AssetFileDescriptor descriptor;
        try {
            descriptor = App.getContext().getAssets().openFd(CLOSE_NOTIFICATION);
            final MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),descriptor.getLength());
            descriptor.close();
            mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ".mp3" is appended here, so pass the asset name without an extension: "chime" opens
     * chime.mp3.
     */
    public static  void  playSoundWithFilename(String fileName){
        Log.i("SoundUtil", "Playing open notification");
        AssetFileDescriptor descriptor;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnCompletionListener(RELEASE_ON_COMPLETION);
            descriptor = App.getContext().getAssets().openFd(fileName + ".mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
        } catch (IOException e) {
            // The player is created before the try, so a failed open or prepare releases it here.
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

}
