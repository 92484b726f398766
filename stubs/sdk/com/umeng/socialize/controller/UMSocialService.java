/*
 * Stand-in for the Umeng social SDK's UMSocialService (not the vendor's code). It has only the
 * members the app calls. Posting hands the title, url, text and image to the platform's own
 * share sheet (an ACTION_SEND chooser), whatever SHARE_MEDIA is asked for.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;

public class UMSocialService {
    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();

    /** imagePath may be null, or name a file that does not exist: then only text is shared. */
    public UMSocialService(String title, String url, String text, String imagePath) {
        entity = new SocializeEntity(title, url, text, imagePath);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Reports 200 to the listener once the chooser is started, 404 when nothing can take it.
     * platform may be null.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        File image = entity.imagePath == null ? null : new File(entity.imagePath);
        int stCode = send(context, image != null && image.isFile() ? Uri.fromFile(image) : null);
        if (listener != null) {
            listener.onComplete(platform, stCode, entity);
        }
    }

    private int send(Context context, Uri image) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{entity.title, entity.url, entity.text}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        intent.setType(image != null ? "image/jpeg" : "text/plain");
        Intent chooser = Intent.createChooser(intent, entity.title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            // The 200 here only means the chooser opened: the user has not yet picked a target or
            // shared anything. In the Umeng SDK, a 200 in onComplete reports a share that finished
            // on the chosen platform.
            return 200;
        } catch (FileUriExposedException e) {
            // Apps targeting API 24+ may not hand out file:// URIs, so share the text alone.
            return send(context, null);
        } catch (ActivityNotFoundException e) {
            return 404;
        }
    }
}
