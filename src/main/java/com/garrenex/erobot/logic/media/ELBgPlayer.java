/*
 * Wraps a single lazily created MediaPlayer on the music stream behind a process-wide singleton.
 * play() resets the player, loads a URL or asset descriptor and prepares synchronously without
 * starting, so callers must then call start(). One EPlayerListener at a time receives events: each
 * play() replaces it, completions are forwarded to it and stop() clears it. After stop() releases
 * the player, the next play() recreates it through init().
 */
package com.garrenex.erobot.logic.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garrenex.erobot.AppDroid;

/**
 * E-Robot项目，音乐播放工具类
 */
public class ELBgPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener{

    private static ELBgPlayer ePlayer;

    private MediaPlayer mediaPlayer;
    private EPlayerListener playerListener;

    private ELBgPlayer() {
        init();
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized ELBgPlayer getInstance() {
        if (ePlayer == null) {
            ePlayer = new ELBgPlayer();
        }
        return ePlayer;
    }

    /**
     * Registers this object for the player's callbacks; onPrepared does nothing because play()
     * prepares synchronously.
     */
    private void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void play(String url) {
        play(url, null);
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public void play(String url, EPlayerListener playerListener) {
        this.playerListener = playerListener;
        try {
            if (mediaPlayer == null) {
                init();
            }
            // reset() returns the player to idle from whatever state the last track left it in,
            // since setDataSource is only accepted when idle.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AppDroid.getInstance().getApplicationContext(), Uri.parse(url));
            mediaPlayer.prepare();
        } catch (Exception  e) {
            e.printStackTrace();
            if (playerListener != null) {
                playerListener.onError();
            }
        }
    }

    public void play(AssetFileDescriptor descriptor, EPlayerListener playerListener) {
        this.playerListener = playerListener;
        try {
            if (mediaPlayer == null) {
                init();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            // The player keeps its own copy, so the caller's descriptor is closed here.
            descriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (playerListener != null) {
                playerListener.onError();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // The listener hears onPause even when no player exists.
        if (playerListener != null) {
            playerListener.onPause();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (playerListener != null) {
                playerListener.onPlaying();
            }
        }
    }

    public void stop() {
        // The player is released only while playing; a paused one is kept, but the listener is
        // cleared in every case.
        if(mediaPlayer != null && isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerListener != null) {
            playerListener.onStop();
        }
        playerListener = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerListener != null) {
            playerListener.onCompleted();
        }
    }

    public interface EPlayerListener {
        void onPlaying();
        void onStop();
        void onPause();
        void onCompleted();
        void onError();
    }
}
