// Stand-in for Google Play services' ImageManager: puts a picture given by a Uri into an
// ImageView. Here it sets the Uri on the view directly; a null Uri leaves the view as it is.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {

	private ImageManager() {
	}

	public static ImageManager create(Context context) {
		return new ImageManager();
	}

	public void loadImage(ImageView imageView, Uri uri) {
		if (uri != null) {
			imageView.setImageURI(uri);
		}
	}
}
