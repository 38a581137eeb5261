/*
 * An ImageView that loads its image through the shared ImageLoader, using a stored url, load type
 * and show type. A load requested before the first onLayout is held back, and that layout then
 * starts it; later requests load at once. The notifyLoad methods keep three status flags and tell
 * the optional listener, and showBitmap applies the round shape and the optional fade-in.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.LogUtils;

public class RecyclingImageView extends ImageView {

	private String url;
	private CacheConfig.LoadType loadType;
	private CacheConfig.ShowType showType;
	
	private boolean loading = false;
	private boolean loaded = false;
	private boolean loadFailed = false;
	
	private int defaultImageResId;
	/**
	 * Corner radius used only for ROUND_CORNER.
	 */
	private int roundPixels = 5;
	private boolean fadeIn = false;
	/**
	 * While true, loadImageNow returns early unless it is called from onLayout; it is cleared on
	 * the first layout pass.
	 */
	private boolean needLayout = true;
	
	private ImageLoader imageLoader;
	private ImageLoadListener imageLoadListener;

	public interface ImageLoadListener {
		void onLoadSuccess();
		void onLoadFail();
	}

	public RecyclingImageView(Context context) {
		super(context);
		initLoader(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoader(context);
	}

	private void initLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
	}

	public void setImageLoadListener(ImageLoadListener listener) {
    	this.imageLoadListener = listener;
	}
	
	public void setDefaultImageResId(int resId) {
		defaultImageResId = resId;
	}

	public void setRoundPixels(int roundPixels) {
		this.roundPixels = roundPixels;
	}
	
	public void setFadeInBitmap(boolean bFadeIn) {
		this.fadeIn = bFadeIn;
	}
	
	void setDefaultImage() {
		LogUtils.d("setDefaultImageOrNull");
		try {
			// Resource id 0 means no default image, so the image is cleared instead.
			if (defaultImageResId != 0) {
				setImageResource(defaultImageResId);
			} else {
				setImageBitmap(null);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	protected void showBitmap(Bitmap bitmap, CacheConfig.ShowType showType) {
		if (showType == CacheConfig.ShowType.ROUND) {
			bitmap = BitmapUtils.toRoundBitmap(bitmap);
		} else if (showType == CacheConfig.ShowType.ROUND_CORNER) {
			bitmap = BitmapUtils.toRoundCornerBitmap(bitmap, roundPixels);
		}

		if (fadeIn) {
			final BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
			// Fades from a transparent ColorDrawable to the bitmap over 400 ms.
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(0), bd });
			setImageDrawable(td);
			td.startTransition(400);
		} else {
			setImageBitmap(bitmap);
		}
	}

	public void setImageUrl(String url) {
		loadImage(url, CacheConfig.LoadType.NET);
	}

	public void loadImage(final String url, final CacheConfig.LoadType loadType) {
		loadImage(url, loadType, CacheConfig.ShowType.NORMAL);
	}

	public void loadImage(final String url, final CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
		LogUtils.d("setImageUrl url = " + url + " loadType = " + loadType + " showType = " + showType);

		// A repeat of the current non-empty url is ignored even if the load or show type differs.
		// An empty or null url always goes ahead and clears this.url.
		if (!TextUtils.isEmpty(url)) {
			if (url.equals(this.url)) return;
		}

		this.url = url;
		this.loadType = loadType;
		this.showType = showType;
		
		loadImageNow(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Only the first layout pass starts a load, using whatever url was set before it, if any.
		if (needLayout) {
			needLayout = false;
			loadImageNow(true);
		}
	}

	private void loadImageNow(boolean fromOnLayout) {
		// Defer loading until the first layout pass has run
		if (!fromOnLayout && needLayout) {
			LogUtils.d("loadImageForMe isNeedLayout return");
			return;
		}

		// No url: show the default image
		if (TextUtils.isEmpty(url)) {
			// Called from onLayout with no url, the view is left as it is; a direct call shows the
			// default image.
			if (!fromOnLayout)
				setDefaultImage();
			return;
		}
		
		try {
			imageLoader.load(this, url, loadType, showType);
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	public boolean getIsLoading() {
		return loading;
	}

	public boolean getIsLoad() {
		return loaded;
	}

	public boolean getIsLoadFail() {
		return loadFailed;
	}

	/**
	 * After any notify call exactly one of loading, loaded and loadFailed is true; all three start
	 * false.
	 */
	protected void notifyLoadStart() {
		loading = true;
		loaded = false;
		loadFailed = false;
	}

	protected void notifyLoadSuccess() {
		loading = false;
		loaded = true;
		loadFailed = false;

		if (imageLoadListener != null) {
			imageLoadListener.onLoadSuccess();
		}
	}

	/**
	 * The listener runs on whichever thread calls this method.
	 */
	protected void notifyLoadFail() {
		loading = false;
		loaded = false;
		loadFailed = true;

		if (imageLoadListener != null) {
			imageLoadListener.onLoadFail();
		}
	}
}
