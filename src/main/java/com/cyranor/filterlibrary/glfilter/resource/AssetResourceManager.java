package com.cyranor.filterlibrary.glfilter.resource;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;

import java.io.File;

/** Unpacks the MV templates bundled in the assets' "mv" folder into the resource directory's "mv". */
public class AssetResourceManager {

    public static void copyResources(Context context) {
        ResourceManager.copyAssetZips(context, "mv",
                ResourceDir.getDirectory(context) + File.separator + "mv", ResourceType.MV);
    }
}
