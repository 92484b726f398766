/*
 * Full-screen zoomable image viewer started through actionStart with a path and a "from" mode.
 * Mode 0 treats the path as a local URI. Mode 1 loads it with a Volley ImageLoader backed by a
 * BitmapCache in the "download" disk cache directory. Tapping the photo closes the viewer with a
 * zoom animation.
 */
package com.garrenex.erobot.ui.question;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.util.APKUtil;

import libcore.io.BitmapCache;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePreviewActivity extends BasicActivity {

	/**
	 * Created once when the class is loaded, using the application context, and shared by every
	 * instance for network loads.
	 */
	static RequestQueue queue = Volley.newRequestQueue(AppDroid.getInstance().getApplicationContext());

	@ViewInject(R.id.photo_view)
	PhotoView photoView;

	String path;

	int from;

	public static void actionStart(Context context, int from, String path) {
		Intent intent = new Intent(context, PicturePreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		path = getIntent().getStringExtra("path");
		from = getIntent().getIntExtra("from", 0);
		// A "from" value other than 0 or 1 leaves the view empty.
		switch (from) {
		case 0:
			photoView.setImageURI(Uri.parse(path));
			break;
		case 1:
			// Passing 0 for both resource ids means no placeholder and no error image are set.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView, 0, 0);
			ImageLoader imageLoader = new ImageLoader(queue, BitmapCache.getInstance(getApplicationContext(),
					APKUtil.getDiskCacheDir(this, "download").getAbsolutePath()));
			imageLoader.get(path, listener);
			break;
		default:
			break;
		}
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
				// Called right after finish() so the zoom animations replace the default exit
				// transition.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}
}
