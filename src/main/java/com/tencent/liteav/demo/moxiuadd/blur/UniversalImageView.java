/*
 * Loads an image into a Fresco drawee view from a path, URL or data object, rebuilding the view's
 * hierarchy and controller on each load from the styling fields set beforehand (placeholder,
 * rounding, fixed ratio, GIF autoplay). The setters only store values, so they take effect at the
 * next setImageUrl call. When the final image arrives, the controller listener records its size,
 * can resize the view through autoSize, and requests a layout so onMeasure can size the view from
 * the image in auto-cover mode. setImageBlur reloads the last string URL with a blur
 * postprocessor, and onDraw paints an optional dim color over the result.
 */
package com.tencent.liteav.demo.moxiuadd.blur;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jallalix.video.ViewStyleables;
import com.jallalix.video.common.view.image.UniversalImagePOJO;

public class UniversalImageView extends SimpleDraweeView {
    private static final String TAG = UniversalImageView.class.getName();

    /**
     * Each attribute is read through its own one-entry array, so index 0 in the constructor always
     * refers to that attribute.
     */
    private static final int[] LAYOUT_ATTRS_WIDTH = new int[]{android.R.attr.maxWidth};
    private static final int[] LAYOUT_ATTRS_HEIGHT = new int[]{android.R.attr.maxHeight};
    private UniversalImagePOJO mData;
    private boolean mFixRatio = false;
    private float mRatio = 0f;

    //Circle param
    private boolean mIsCircle = false;
    /**
     * When true, each final image resizes the view through autoSize to match the image's aspect
     * ratio.
     */
    private boolean mAutoSize = false;
    private ScalingUtils.ScaleType mPlaceholderImageScaleType = ScalingUtils.ScaleType.FIT_XY;
    private int mPlaceholderImageResId;
    private Drawable mPlaceholderImageDrawable;
    /**
     * Corner radius in pixels; a value of 0 with mIsCircle false leaves the image unrounded.
     */
    private int mCornerRedis = 0;
    private boolean mAutoPlayAnimations = false;
    private Context mContext;
    /**
     * 0 means no width limit, and autoSize then falls back to the view's current width.
     */
    private int mMaxWidth;

    /**
     * 0 means no height limit in autoSize.
     */
    private int mMaxHeight;

    /**
     * Color drawn over the whole view after the image; 0 turns it off.
     */
    int mDimColor;

    /**
     * 暂停或恢复 Fresco 图片加载
     */
    public static void setPauseWork(boolean paused) {
        // The image pipeline is process-wide, so pausing stops loading for every Fresco view, not
        // only this one.
        if (paused) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }

    public UniversalImageView(Context context) {
        this(context, null);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // A missing attribute gives 0, which means no limit.
        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS_WIDTH);
        mMaxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS_HEIGHT);
        mMaxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();

        // The placeholder is only stored here and is applied when genSetting builds the hierarchy
        // for the first load.
        a = context.obtainStyledAttributes(attrs, ViewStyleables.Styleable.tm_universalimageview);
        Drawable drawable = a.getDrawable(0);
        if (drawable != null) {
            setPlaceholderImage(drawable);
        }
        a.recycle();
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setDimColor(int dimColor) {
        mDimColor = dimColor;
    }

    public void setAsCircle(boolean asCircle) {
        mIsCircle = asCircle;
    }

    public void setCornersRadius(int radius) {
        mCornerRedis = radius;
    }

    public void setPlaceholderImage(Drawable placeholderImageDrawable) {
        this.setPlaceholderImage(placeholderImageDrawable, ScalingUtils.ScaleType.FIT_XY);
    }

    public void setPlaceholderImage(Drawable placeholderImageDrawable, ScalingUtils.ScaleType placeholderImageScaleType) {
        mPlaceholderImageDrawable = placeholderImageDrawable;
        mPlaceholderImageScaleType = placeholderImageScaleType;
    }

    public void setPlaceholderImage(int placeholderImageResId) {
        this.setPlaceholderImage(placeholderImageResId, ScalingUtils.ScaleType.FIT_XY);
    }

    public void setPlaceholderImage(int placeholderImageResId, ScalingUtils.ScaleType placeholderImageScaleType) {
        mPlaceholderImageResId = placeholderImageResId;
        mPlaceholderImageScaleType = placeholderImageScaleType;
    }

    /**
     * Marks the ratio as fixed, so every later load applies it through setAspectRatio in
     * genSetting.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        mFixRatio = true;
    }

    public void setAutoSize(boolean autoSize) {
        mAutoSize = autoSize;
    }

    public void setGifAutoPlay(boolean autoPlay) {
        mAutoPlayAnimations = autoPlay;
    }

    /**
     * If width or height is not positive, any ratio set earlier stays in force. data and data.url
     * must be non-null.
     */
    public void setData(UniversalImagePOJO data) {
        this.mData = data;
        if (mData.width > 0 && mData.height > 0) {
            setRatio((float) mData.width / mData.height);
        }
        setImageUrl(data.url);
    }

    /**
     * 把图片放大缩小
     */
    public void autoSize(int w, int h) {
        // Example: an 800x400 image with no max width and a view 600 wide gives ratio 2, targetW
        // 600 and targetH 300; with a max height of 200 the height is clamped to 200 and the image
        // is center-cropped to fill it. The view must already have layout params.
        setRatio((float) w / (float) h);
        setAspectRatio(mRatio);
        int maxW = (mMaxWidth > 0) ? mMaxWidth : getWidth();
        int maxH = mMaxHeight;
        int targetW = w;
        int targetH;
        if (maxW > 0) {
            targetW = Math.min(w, maxW);
        }
        targetH = (int) ((float) targetW / mRatio);
        if (maxH > 0 && targetH > maxH) {
            targetH = maxH;
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        getLayoutParams().width = targetW;
        getLayoutParams().height = targetH;
        invalidate();
    }

    /**
     * When true and a drawable exists, a landscape image sets the view's height from the measured
     * width.
     */
    private boolean autoCover = false;
    /**
     * Pixel size of the last final image, 0 until one has loaded; written by the controller
     * listener in genSetting.
     */
    private int imageWidth, imageHeight;

    public void setAutoCover(boolean autoCover) {
        this.autoCover = autoCover;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without auto-cover or a drawable, the layout params simply take the sizes given by the
        // parent's spec.
        if (!autoCover || getDrawable() == null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = width;
            params.height = height;
        } else {
            if (imageWidth > 0 && imageHeight > 0) {
                // Portrait or square images leave the layout params as they were. Example: spec
                // width 1080 and a 1920x1080 image give height 1080*0.5625 = 607.5, truncated to
                // 607.
                if (imageWidth > imageHeight) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = width;
                    int height = (int) (width * ((float) imageHeight / imageWidth));
                    params.height = height;
                }
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = width;
                params.height = height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Last string URL, read by setImageBlur; setImageUrl(Uri) does not update it.
     */
    private String url;

    public void setImageUrl(String url) {
        if (url.startsWith("/")) {
            url = "file://" + url;
        }
        this.url = url;
        setImageUrl(Uri.parse(url));

    }
    public void setImageUrl(Uri uri) {
        // The hierarchy and controller are rebuilt before setImageURI so the load uses the current
        // settings and listener. The touch listener and color filter are cleared here, and the
        // listener in genSetting calls ViewPressUtils.addTouchDark again once the final image is
        // set.
        genSetting();
        setOnTouchListener(null);
        clearColorFilter();
        super.setImageURI(uri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDimColor != 0) {
            canvas.drawColor(mDimColor);
        }
    }

    /**
     * Called on every load. Rounding is applied only for a circle or a non-zero radius; the
     * drawable placeholder is set after the resource one, so it takes precedence when both exist.
     */
    private void genSetting() {
        if (mFixRatio) {
            setAspectRatio(mRatio);
        }
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        builder.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setFadeDuration(300);

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setRoundAsCircle(mIsCircle);
        roundingParams.setCornersRadius(mCornerRedis);
        if (mIsCircle || mCornerRedis != 0) {
            builder.setRoundingParams(roundingParams);
        }
        if (mPlaceholderImageResId != 0) {
            builder.setPlaceholderImage(mPlaceholderImageResId, mPlaceholderImageScaleType);
        }
        if (mPlaceholderImageDrawable != null) {
            builder.setPlaceholderImage(mPlaceholderImageDrawable, mPlaceholderImageScaleType);
        }
        setHierarchy(builder.build());

        // The listener is set on the view's own controller builder, which setImageURI then reuses,
        // so it fires for the load that follows.
        DraweeController controller = ((PipelineDraweeControllerBuilder) getControllerBuilder()).setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (mAutoSize) {
                    autoSize(imageInfo.getWidth(), imageInfo.getHeight());
                }
                ViewPressUtils.addTouchDark(UniversalImageView.this);

                // Stored before requestLayout so the next onMeasure can use the new size in
                // auto-cover mode.
                imageWidth = imageInfo.getWidth();
                imageHeight = imageInfo.getHeight();
                requestLayout();
            }
        }).setAutoPlayAnimations(mAutoPlayAnimations).build();
        setController(controller);
    }

    public void setImageBlur() {
        int blur;
        // Blur strength passed to BlurPostprocessor: 24 on the mx4pro device, 100 everywhere else.
        if ("mx4pro".equals(Build.DEVICE)) {
            blur = 24;
        } else {
            blur = 100;
        }
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new BlurPostprocessor(getContext(), blur))
                        .build();
        // The new controller carries no listener, so this load neither runs autoSize nor updates
        // the stored image size.
        PipelineDraweeController controller =
                (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(getController())
                        .build();
        setController(controller);
    }
}
