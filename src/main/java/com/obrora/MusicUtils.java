package com.obrora;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicUtils {
    private static MediaPlayer player;

    /**
     * Plays a sound from assets once, cutting off the previous one. Any failure (missing asset,
     * no player) is only logged, so a click handler never fails because of it.
     */
    public static void singlePalyer(Context context, String song) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp == player) {
                            release();
                        }
                    }
                });
            }
            player.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(song);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    private static void release() {
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }
}
