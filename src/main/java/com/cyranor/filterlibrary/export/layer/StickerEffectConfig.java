/*
 * Turns a sticker entry into a ViewFilter on the render view. It locates the sticker's json inside
 * the image folder, unzipping zipName when that json is missing, loads the image asset config from
 * the json's folder, and appends a filter sized to the Lottie canvas. A missing file or a failed
 * load adds nothing.
 */
package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.lottie.render.LottieRenderView;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.glfilter.sticker.ViewFilter;
import com.cyranor.filterlibrary.glfilter.sticker.bean.ImageAssetConfig;

import java.io.File;

public class StickerEffectConfig extends EffectItem {
    /**
     * Zip or folder name under the image folder; a trailing ".zip" is stripped to find the folder.
     */
    public String zipName;

    public float paramX;
    public float paramY;
    public boolean flipped = false;

    @Override
    public void render(LottieRenderView renderView, float x, float y, int index) {
        int lottieWidth = renderView.getLottieWidth();
        int lottieHeight = renderView.getLottieHeight();
        ImageAssetConfig assetConfig = null;
        File file = resolveFile(renderView);
        if (file != null) {
            try {
                // Load errors are printed and leave assetConfig null, so the sticker is skipped.
                assetConfig = ResourceLoader.loadImageAssetConfig(file.getParent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 贴纸图层
            if (assetConfig != null) {
                ViewFilter viewFilter = new ViewFilter(renderView.getContext(), assetConfig);
                viewFilter.setInputSize(lottieWidth, lottieHeight);
                viewFilter.setOutputSize(lottieWidth, lottieHeight);
                viewFilter.setCropSize(lottieWidth, lottieHeight);
                // 夹层参数
                viewFilter.setOffset(paramX, paramY);
                viewFilter.setFlipped(flipped);
                viewFilter.startX = startX;
                renderView.getRenders().add(viewFilter);
            }
        }
    }

    /**
     * Same lookup as FilterItem.resolveFile, keyed by zipName: "sticker.zip" looks for imageFolder
     * + "sticker/json" and unzips imageFolder + "sticker.zip" into the image folder when that json
     * is missing.
     */
    private File resolveFile(LottieRenderView renderView) {
        String fileName = zipName;
        if (fileName.endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        File file = new File(renderView.getImageFolder() + fileName + File.separator + "json");
        if (!file.exists()) {
            File srcFile = new File(renderView.getImageFolder() + zipName);
            if (srcFile.exists()) {
                try {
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
