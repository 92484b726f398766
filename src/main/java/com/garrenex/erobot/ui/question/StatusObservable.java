/*
 * Keeps a status for each voice path and tells observers when one changes, allowing at most one
 * path to be in DOWNLOADING or PLAYING at a time. Observers are notified with no argument, so they
 * read the new state back through getStatus and getLastDownloadingOrPlayingPath.
 */
package com.garrenex.erobot.ui.question;

import android.text.TextUtils;

import com.garrenex.erobot.ui.question.view.VoiceView.MediaStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class StatusObservable extends Observable {
	/**
	 * A path with no key has never been given a status, and getStatus returns null for it.
	 */
	private Map<String, MediaStatus> voiceStatusMap = new HashMap<String, MediaStatus>();
	/**
	 * The path most recently moved into DOWNLOADING or PLAYING. It is set back to null when
	 * updateStatus gives that same path any other status.
	 */
	private String lastDownloadingOrPlayingPath;

    /**
     * 修改音频状态，同时仅允许一个音频处于DOWNLOADING和PLAYING状态，当一个音频
     * 处于这两个状态时会将其它处于这两个状态的音频变成INIT
     */
    public void updateStatus(String voicePath, MediaStatus status) {
    	if(voicePath != null) {
    		if(status == MediaStatus.DOWNLOADING || status == MediaStatus.PLAYING) {
    			// Demotes the previous active path to INIT, with its own notification, before the
    			// new path takes over. If both are the same path, as in DOWNLOADING then PLAYING,
    			// observers see INIT first and then PLAYING.
    			if(!TextUtils.isEmpty(lastDownloadingOrPlayingPath)) {
    				voiceStatusMap.put(lastDownloadingOrPlayingPath, MediaStatus.INIT);
    				setChanged();
					notifyObservers();
    			}
    			lastDownloadingOrPlayingPath = voicePath;
    		} else {
    			if(voicePath.equals(lastDownloadingOrPlayingPath))
    				lastDownloadingOrPlayingPath = null;
    		}
			// Notifies only when the stored value actually changes, so setting the same status
			// again sends nothing.
			if (!voiceStatusMap.containsKey(voicePath)
					|| voiceStatusMap.get(voicePath) != status) {
				voiceStatusMap.put(voicePath, status);
				setChanged();
				notifyObservers();
			}
    	}
    }
    
    public void reset() {
    	// Demotes the tracked path only while it is still active, and leaves
    	// lastDownloadingOrPlayingPath set afterwards.
    	if(!TextUtils.isEmpty(lastDownloadingOrPlayingPath) && (
    			getStatus(lastDownloadingOrPlayingPath) == MediaStatus.DOWNLOADING
					|| getStatus(lastDownloadingOrPlayingPath) == MediaStatus.PLAYING)) {
    		voiceStatusMap.put(lastDownloadingOrPlayingPath, MediaStatus.INIT);
			setChanged();
			notifyObservers();
    	}
    }
    
    public MediaStatus getStatus(String voicePath) {
        return voiceStatusMap.get(voicePath);
    }

	public String getLastDownloadingOrPlayingPath() {
		return lastDownloadingOrPlayingPath;
	}
}
