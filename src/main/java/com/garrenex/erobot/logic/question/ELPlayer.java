/*
 * Wraps one shared MediaPlayer in a lazily created singleton that plays audio from URIs, local
 * files and raw resources. Every play path resets the player, sets a data source and calls
 * prepare. No play method calls start; onPrepared starts playback and reports onPlaying, and
 * onCompletion reports onCompleted. stop may release the player and set it to null, so each play
 * path runs init again when the player is missing. Only the URI play methods replace the listener;
 * raw-resource and file playback keep whichever listener was set last.
 */
package com.garrenex.erobot.logic.question;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garrenex.erobot.AppDroid;

import java.io.FileInputStream;
import java.io.IOException;

public class ELPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{

    public interface EPlayerListener {
        void onPlaying();
        void onCompleted();
        void onError();
        void onPause();
        void onStop();
    }
	
	private MediaPlayer mediaPlayer;
	
	private EPlayerListener playerListener;
	private static ELPlayer ePlayer;
	
	private ELPlayer() {
		init();
	}
	
	/**
	 * Synchronized, so two first calls made at the same time cannot build two players.
	 */
	public synchronized static ELPlayer getInstance(){
		if (ePlayer == null) {
			ePlayer = new ELPlayer();
		}
		return ePlayer;
	}
	
	/**
	 * Registers this object for prepared and completion events, so a player rebuilt after stop
	 * gets the same callbacks.
	 */
	private void init() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}
	
	public void play(String uri){
		play(uri, null);
	}
	
	public void play(int rawId) {
		AssetFileDescriptor afd = AppDroid.getInstance().getApplicationContext().getResources().openRawResourceFd(rawId);
		if (afd != null) {
			if (mediaPlayer == null) {
				init();
			}
			// reset puts the player back to idle, which setDataSource requires even if it was
			// playing or prepared.
			mediaPlayer.reset();
			try {
				// Offset and length are needed because the descriptor covers the whole package
				// file, not just this resource.
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The descriptor is closed whether or not prepare succeeded; a failure here is only
			// printed and no listener is told.
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isPlaying(){
		return mediaPlayer != null ? mediaPlayer.isPlaying():false;
	}
	
	public void play(String uri, EPlayerListener listener){
		Uri parsedUri=Uri.parse((uri));
		play(parsedUri, listener);
	}
	
	public void play(Uri uri,EPlayerListener listener){
		// The listener is stored before anything can fail, so onError and later callbacks reach
		// it.
		this.playerListener = listener;
		try {
			if (mediaPlayer == null) {
				init();
			}
              mediaPlayer.reset();
			mediaPlayer.setDataSource(AppDroid.getInstance().getApplicationContext(), uri);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError();
			}
		}
	}
	
	public void playFile(String filePath){
		try {
			if (mediaPlayer == null) {
				init();
			}
              mediaPlayer.reset();
			  // The player keeps its own copy of the descriptor, so the stream is closed here.
			  try (FileInputStream fis=new FileInputStream(filePath)) {
				  mediaPlayer.setDataSource(fis.getFD());
			  }
			  mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			if (playerListener != null) {
				playerListener.onError();
			}
		}
	}
	
	public void pause(){
		if (mediaPlayer != null) {
			// The listener hears onPause even when no player exists.
			mediaPlayer.pause();
		}
		if (playerListener != null) {
			playerListener.onPause();
		}
	}
	
	/**
	 * Resumes after pause without telling the listener.
	 */
	public void start(){
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	public void stop(){
		// Only a player that is playing is stopped and released; a paused one is kept, but the
		// listener still gets onStop and is then dropped.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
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
		// Playback begins here, so a prepare failure means nothing plays.
		mp.start();
		if (playerListener != null) {
			  playerListener.onPlaying();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playerListener != null) {
			playerListener.onCompleted();
		}
	}
	
}
