/*
 * A Fresco SimpleDraweeView that loads an image from a URL or Uri, using options set beforehand
 * through setters: circle or corner rounding, a fixed aspect ratio, a dim overlay color and
 * auto-sizing. setImageUrl reads those fields when it is called, builds a fresh hierarchy and
 * controller, and asks for a static decode, so the setters must run before setImageUrl to take
 * effect. With autoSize on, the controller listener resizes the view from the decoded image size,
 * bounded by the maxWidth and maxHeight read from XML or set through the setters.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class UniversalImageView extends SimpleDraweeView {
    private static final String TAG = "com.jalmelio.authlib.ui.common.UniversalImageView";
    private static final int[] MAX_WIDTH_ATTRS = {android.R.attr.maxWidth};
    private static final int[] MAX_HEIGHT_ATTRS = {android.R.attr.maxHeight};

    private Context context;

    private boolean ratioSet = false;
    private float ratio = 0f;
    private boolean asCircle = false;
    private boolean autoSize = false;
    private int cornersRadius = 0;

    private int maxWidth;
    private int maxHeight;

    public UniversalImageView(Context context) {
        this(context, null);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Each attribute is read from its own TypedArray; an absent maxWidth or maxHeight yields
        // 0, which applyAutoSize treats as no limit.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MAX_WIDTH_ATTRS);
        try {
            this.maxWidth = typedArray.getDimensionPixelSize(0, 0);
        } finally {
            typedArray.recycle();
        }

        typedArray = context.obtainStyledAttributes(attrs, MAX_HEIGHT_ATTRS);
        try {
            this.maxHeight = typedArray.getDimensionPixelSize(0, 0);
        } finally {
            typedArray.recycle();
        }

    }

    /**
     * Only stores the limit for applyAutoSize; the superclass setter is not called.
     */
    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setDimColor(int color){
        this.dimColor = color;
    }

    /**
     * Painted over the image in onDraw; 0 means no overlay.
     */
    int dimColor;

    public void setAsCircle(boolean value) {
        this.asCircle = value;
    }

    public void setCornersRadius(int cornersRadius){
        this.cornersRadius = cornersRadius;
    }

    public void setRatio(float ratio) {
        this.ratioSet = true;
        this.ratio = ratio;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Derives the ratio from the image size and caps width at maxWidth, or at the current view
     * width when no max is set. It then derives height from the ratio, and if that height exceeds
     * maxHeight it clamps it and switches to center crop. Example: a 1000x500 image with maxWidth
     * 400 gives ratio 2, width 400 and height 200; with maxHeight 150, height becomes 150 with
     * CENTER_CROP.
     */
    public void applyAutoSize(int width, int height) {
        Log.d("autoSize" , "autoSize: "+width+"dd"+height);
        this.setRatio((float) width / (float) height);
        setAspectRatio(this.ratio);

        int mw = maxWidth > 0 ? maxWidth : getWidth();
        int mh = maxHeight;
        if ( mw > 0 ) { width = Math.min(width, mw); }
        height = (int) ((float) width / ratio);

        if ( mh > 0 && height > mh ) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            height = mh;
        }

        getLayoutParams().width = width;
        getLayoutParams().height = height;
        invalidate();
    }

    /**
     * Setting this before setImageUrl does not last, because setImageUrl installs a newly built
     * hierarchy.
     */
    public void setPlaceholderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setImageUrl(String url) {
        setImageUrl(Uri.parse( url.startsWith("/") ? "file://" + url : url ));
    }

    /**
     * 给图片加上遮罩
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(dimColor!=0) {
            canvas.drawColor(dimColor);
        }
    }

    public void setImageUrl(Uri uri) {
        if ( this.ratioSet ) {
            setAspectRatio(this.ratio);
        }

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setFadeDuration(300);

        // The 5f radius is overwritten by cornersRadius, and rounding is applied only when
        // asCircle is set or cornersRadius is nonzero.
        RoundingParams params = RoundingParams.fromCornersRadius(5f);
        params.setRoundAsCircle(asCircle);
        params.setCornersRadius(cornersRadius);
        if ( asCircle || cornersRadius != 0) {
            builder.setRoundingParams(params);
        }
        setHierarchy(builder.build());

        // Forces a static decode, so animated images show a single frame.
        ImageDecodeOptions imageDecodeOptions = new ImageDecodeOptionsBuilder()
                .setForceStaticImage(true)
                .build();

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(imageDecodeOptions)
                .build();

        DraweeController controller = ((PipelineDraweeControllerBuilder)
                (((PipelineDraweeControllerBuilder) getControllerBuilder())
                        .setControllerListener(new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                applyFinalImage(id, (ImageInfo) imageInfo, anim);
                            }

                            public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                                super.onFinalImageSet(id, imageInfo, anim);
                                if ( autoSize ) {
                                    applyAutoSize(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }
                        }))
                .setImageRequest(request))
                .build();

        setController(controller);
    }

}
