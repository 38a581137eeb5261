/*
 * Turns one filter entry of an effect file into a GL filter and appends it to the render view's
 * render list. Names starting with "GLImage" pick a built-in shader filter from a fixed table; any
 * other name is taken as a resource folder or zip in the view's image folder, whose animation
 * resource feeds a LutFilter. Both paths copy the item's offset, flip and transform fields onto
 * the filter and size it to the Lottie canvas before adding it. Nothing is added when a GLImage
 * name is unknown or when the resource cannot be found, unpacked or loaded.
 */
package com.cyranor.filterlibrary.export.layer;

import android.app.Activity;
import android.widget.Toast;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.lottie.render.LottieRenderView;
import com.cyranor.filterlibrary.glfilter.base.GaussianBlurFilter;
import com.cyranor.filterlibrary.glfilter.base.GaussianBlurRectFilter;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.color.LutFilter;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.effect.BlurSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.DanceFilter;
import com.cyranor.filterlibrary.glfilter.effect.FourSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.GlitterFilter;
import com.cyranor.filterlibrary.glfilter.effect.IllusionEffectFilter;
import com.cyranor.filterlibrary.glfilter.effect.IllusionFilter;
import com.cyranor.filterlibrary.glfilter.effect.JitterFilter;
import com.cyranor.filterlibrary.glfilter.effect.NineSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.PulseFilter;
import com.cyranor.filterlibrary.glfilter.effect.RotateFilter;
import com.cyranor.filterlibrary.glfilter.effect.RotateFilter2;
import com.cyranor.filterlibrary.glfilter.effect.ScaleFilter;
import com.cyranor.filterlibrary.glfilter.effect.ShakeFilter;
import com.cyranor.filterlibrary.glfilter.effect.ShakeScaleFilter;
import com.cyranor.filterlibrary.glfilter.effect.SixSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.SoulStuffFilter;
import com.cyranor.filterlibrary.glfilter.effect.ThreeSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.TwoSplitFilter;
import com.cyranor.filterlibrary.glfilter.frame.FrameEdgeBlurFilter;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;

import java.io.File;

public class FilterItem extends EffectItem {
    /**
     * Either a built-in filter name or a resource name such as "warm.zip"; it must not be null,
     * because render calls startsWith on it.
     */
    public String filterName;
    /**
     * Offset passed to setOffset on whichever filter is built, together with paramY.
     */
    public float paramX;
    public float paramY;
    public boolean flipped = false;

    @Override
    public void render(final LottieRenderView renderView, float x, float y, int index) {
        int lottieWidth = renderView.getLottieWidth();
        int lottieHeight = renderView.getLottieHeight();
        // 创建对应的滤镜并添加到渲染列表
        GlFilter filter = null;
        // Decides the failure path below: only GLImage names that match no case abort render,
        // while other names go on to the file lookup.
        boolean innerFilter = filterName.startsWith("GLImage");
        // The switch compares the whole name exactly, and a matched case builds a new filter
        // object on each call.
        switch (filterName) {
            case "GLImageEffectRotateFilter":
                filter = new RotateFilter(renderView.context);
                break;

            case "GLImageEffectRotateFilter2":
                filter = new RotateFilter2(renderView.context);
                break;

            case "GLImageSoulStuffFilter":
                filter = new SoulStuffFilter(renderView.context);
                break;

            case "GLImageShiftRGBFilter":
                filter = new IllusionFilter(renderView.context);
                break;
            case "GLImageScaleFilter":
                filter = new ScaleFilter(renderView.context);
                break;
            case "GLImageEffectIllusionFilter":
                filter = new IllusionEffectFilter(renderView.context);
                break;
            case "GLImageEffectShakeFilter":
                filter = new ShakeFilter(renderView.context);
                break;
            case "GLImageEffectShakeScaleFilter":
                filter = new ShakeScaleFilter(renderView.context);
                break;
            case "GLImageEffectMultiTwoFilter":
                filter = new TwoSplitFilter(renderView.context);
                break;
            case "GLImageEffectMultiThreeFilter":
                filter = new ThreeSplitFilter(renderView.context);
                break;
            case "GLImageEffectMultiSixFilter":
                filter = new SixSplitFilter(renderView.context);
                break;
            case "GLImageEffectMultiNineFilter":
                filter = new NineSplitFilter(renderView.context);
                break;
            case "GLImageEffectMultiFourFilter":
                filter = new FourSplitFilter(renderView.context);
                break;
            case "GLImageEffectMultiBlurFilter":
                filter = new BlurSplitFilter(renderView.context);
                break;
            case "GLImageEffectGlitterWhiteFilter":
                filter = new GlitterFilter(renderView.context);
                break;
            case "GLImageGaussianBlurFilter":
                filter = new GaussianBlurFilter(renderView.context);
                break;
            case "GLImageGaussianBlurRectFilter":
                filter = new GaussianBlurRectFilter(renderView.context);
                break;
            case "GLImageEffectDouDongFilter":
                filter = new JitterFilter(renderView.context);
                break;
            case "GLImageEffect70sFilter":
                filter = new PulseFilter(renderView.context);
                break;
            case "GLImageFrameEdgeBlurFilter":
                filter = new FrameEdgeBlurFilter(renderView.context);
                break;
            case "GLImageDanceFilter":
                // Unlike the other filters, this one also receives the render view itself.
                filter = new DanceFilter(renderView.context, renderView);
            default:
                break;
        }
        // 新增的GLImage系列滤镜如果为空，提示升级版本
        if (innerFilter && filter == null) {
            // The toast is posted through runOnUiThread so it shows on the main thread; with a
            // context that is not an Activity the missing filter is dropped without any message.
            if (renderView.context != null && renderView.context instanceof Activity) {
                ((Activity) renderView.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(renderView.context, "视频特效缺失，请升级最新版本", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Returning here keeps an unknown GLImage name from being looked up as a file.
            return;
        }
        AnimationResource resource = null;
        File file = null;
        if (filter != null) {
            // Input, output and crop sizes all equal the Lottie canvas size, so the filter works
            // at the animation's resolution.
            filter.setOutputSize(lottieWidth, lottieHeight);
            filter.setInputSize(lottieWidth, lottieHeight);
            filter.setCropSize(lottieWidth, lottieHeight);
            filter.startX = startX;
            filter.startY = startY;
            filter.scaleX = scaleX;
            filter.scaleY = scaleY;
            filter.rotation = rotation;
            filter.visible = visible;
            filter.path = path;
            // 夹层参数
            filter.setOffset(paramX, paramY);
            filter.setFlipped(flipped);
            // Items append in the order EffectConfig.apply visits them.
            renderView.getRenders().add(filter);
            // Return so a built-in filter never also triggers the resource lookup.
            return;
        }
        // Reached only for names that do not start with GLImage.
        file = resolveFile(renderView);
        if (file != null) {
            try {
                // The resource is read from the folder holding the json file, not from the json
                // itself; a load failure is printed and leaves resource null, so no filter is
                // added.
                resource = ResourceLoader.loadAnimationResource(file.getParent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resource != null) {
                // Gets the same size, offset, flip and transform setup as a built-in filter.
                LutFilter lutFilter = new LutFilter(renderView.getContext(), resource);
                lutFilter.setInputSize(lottieWidth, lottieHeight);
                lutFilter.setOutputSize(lottieWidth, lottieHeight);
                lutFilter.setCropSize(lottieWidth, lottieHeight);
                // 夹层参数
                lutFilter.setOffset(paramX, paramY);
                lutFilter.setFlipped(flipped);
                lutFilter.startY = startY;
                lutFilter.scaleX = scaleX;
                lutFilter.scaleY = scaleY;
                lutFilter.rotation = rotation;
                lutFilter.startX = startX;
                lutFilter.visible = visible;
                lutFilter.path = path;
                renderView.getRenders().add(lutFilter);
            }
        }
    }

    /**
     * Returns the "json" file inside the folder named by filterName without a trailing ".zip",
     * unpacking the zip first when that file is missing. Example: "warm.zip" checks imageFolder +
     * "warm/json"; if it is absent and imageFolder + "warm.zip" exists, the archive is unzipped
     * and the json is checked again. Paths are joined to getImageFolder() without adding a
     * separator. Returns null when the json still does not exist, including when unzipping throws.
     */
    private File resolveFile(LottieRenderView renderView) {
        String fileName = filterName;
        if (fileName.endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        File file = new File(renderView.getImageFolder() + fileName + File.separator + "json");
        if (!file.exists()) {
            File srcFile = new File(renderView.getImageFolder() + filterName);
            if (srcFile.exists()) {
                try {
                    // Unzips into the image folder itself, so the archive must contain the named
                    // folder for the recheck to find its json.
                    ZipUtils.unzip(srcFile.getAbsolutePath(), renderView.getImageFolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (file.exists()) {
            return file;
        }
        return null;
    }
}
