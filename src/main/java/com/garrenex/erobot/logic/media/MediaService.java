/*
 * Runs as a started service that loops background music from bundled assets through the shared
 * ELBgPlayer. The static helpers send a "tag" extra that onStartCommand switches on: 0 starts the
 * waiting or the question set of three tracks, 1 stops, 2 pauses and 3 resumes. Starting and
 * resuming are skipped when the "musicOpened" preference read through SPDBHelper is false, its
 * default being true. Each completed track makes the listener play the next path in the same
 * array, so playback cycles until stop.
 */
package com.garrenex.erobot.logic.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garrenex.erobot.util.SPDBHelper;

import java.io.IOException;
import java.util.Random;

public class MediaService extends Service {

    ELBgPlayer elPlayer;

    boolean start4Waiting;

    @Override
    public void onCreate() {
        super.onCreate();
        elPlayer = ELBgPlayer.getInstance();
    }

    public static void actionStart4Wait(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("tag", 0);
        intent.putExtra("start4Waiting", true);
        context.startService(intent);
    }

    /**
     * Omits "start4Waiting", so that extra reads as false and the question set is chosen.
     */
    public static void actionStart4Question(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("tag", 0);
        context.startService(intent);
    }

    public static void actionStop(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("tag", 1);
        context.startService(intent);
    }

    public static void actionPause(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("tag", 2);
        context.startService(intent);
    }

    public static void actionResume(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("tag", 3);
        context.startService(intent);
    }

    private boolean lastStart4Waiting;
    /**
     * Index into the shuffled paths; it is never reset, so a new start begins wherever the
     * previous cycle stopped.
     */
    int currentPlaying = 0;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; nothing is played then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            // A missing "tag" defaults to 0, so such an intent starts music.
            int tag = intent.getIntExtra("tag", 0);
            switch (tag) {
                case 0:
                    //start
                    start4Waiting = intent.getBooleanExtra("start4Waiting", false);
                    // Two wait requests in a row while music plays return early; a question
                    // request after a wait request, or any request when nothing plays, rebuilds
                    // and replays.
                    if (lastStart4Waiting == start4Waiting && elPlayer.isPlaying()) {
                        //上次和这次相同，说明不用重新播放
                        return START_STICKY_COMPATIBILITY;
                    }
                    lastStart4Waiting = start4Waiting;
                    Random random = new Random();
                    int index = random.nextInt(3);
                    final AssetManager assetManager = getAssets();
                    AssetFileDescriptor fileDescriptor = null;
                    String[] paths;
                    if (start4Waiting) {
                        paths = new String[]{"music/waiting1.mp3", "music/waiting2.mp3",
                                "music/waiting3.mp3"};
                    } else {
                        paths = new String[]{"music/question1.mp3", "music/question2.mp3",
                                "music/question3.mp3"};
                    }

                    try {
                        // Swaps a random path into slot 0: with index 2, waiting1, waiting2,
                        // waiting3 becomes waiting3, waiting2, waiting1, and with currentPlaying
                        // at 0 waiting3 plays first.
                        String path = paths[0];
                        paths[0] = paths[index];
                        paths[index] = path;

                        fileDescriptor = assetManager.openFd(paths[currentPlaying]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final String[] finalPaths = paths;
                    elPlayer.play(fileDescriptor, new ELBgPlayer.EPlayerListener() {
                        @Override
                        public void onPlaying() {

                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onCompleted() {
                            // Wraps from 2 back to 0 and passes this same listener on, so the
                            // chain continues; with music turned off the next track is prepared
                            // but unstarted, which ends the chain.
                            currentPlaying++;
                            if (currentPlaying >= finalPaths.length) {
                                currentPlaying = 0;
                            }
                            try {
                                AssetFileDescriptor fileDescriptor = assetManager
                                        .openFd(finalPaths[currentPlaying]);
                                elPlayer.play(fileDescriptor, this);
                                boolean musicOpened = new SPDBHelper()
                                        .getBoolean("musicOpened", true);
                                if (musicOpened) {
                                    elPlayer.start();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });

                    // With music off the track stays prepared but unstarted until a resume finds
                    // the preference on.
                    boolean musicOpened = new SPDBHelper()
                            .getBoolean("musicOpened", true);
                    if(!musicOpened) {
                        return super.onStartCommand(intent, flags, startId);
                    }

                    elPlayer.start();

                    break;
                case 1:
                    //stop
                    elPlayer.stop();
                    break;
                case 2:
                    //pause
                    elPlayer.pause();
                    break;
                case 3:
                    //resume
                    musicOpened = new SPDBHelper()
                            .getBoolean("musicOpened", true);
                    if(!musicOpened) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                    elPlayer.start();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        elPlayer.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
