/*
 * Keeps one process-wide list of resources, each identified by the folder it is unpacked to.
 * Downloaded zips go to a named sub folder through addResource, and bundled asset zips go through
 * copyAssetZips. Both paths skip unpacking when the target folder already exists, and both
 * register the item. Registration is deduplicated by unzipFileName, and a failed unpack deletes
 * its partial folder so the next attempt starts clean.
 */
package com.cyranor.filterlibrary.glfilter.resource;

import android.content.Context;
import android.util.Log;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The known resources, each unpacked to a folder of the resource directory. */
public class ResourceManager {
    private static final String TAG = "ResourceManager";
    /** Asset folder whose zips are the bundled filters, unpacked at first start. */
    static final String ASSET_DIR = "resource";
    /**
     * This list is shared by all callers and guarded by the class lock in register and
     * addResource.
     */
    private static final List<ResourceItem> resourceList = new ArrayList<>();

    public static String getResourceDirectory(Context context) {
        return ResourceDir.getDirectory(context);
    }

    public static List<ResourceItem> getResourceList() {
        // The live list itself is returned, not a copy.
        return resourceList;
    }

    /**
     * Unpacks item.path into sub/unzipFileName (unless already there) and lists the item once.
     * An unpack failure is logged and the item is not listed.
     */
    public static synchronized void addResource(Context context, ResourceItem item, String sub) {
        // With sub "mode" and unzipFileName "abc", the target is <resource dir>/mode/abc.
        File dir = new File(ResourceDir.getDir(context, sub), item.unzipFileName);
        // Any existing folder, even one left incomplete, is reused without unpacking; a null or
        // non-file path also skips unpacking, yet the item is still registered.
        if (!dir.exists() && item.path != null && new File(item.path).isFile()) {
            try {
                ZipUtils.unzip(item.path, dir.getAbsolutePath());
                ResourceDir.prepareResourceDirectory(dir.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "unzip failed: " + item.path, e);
                // The half-written folder is removed so the exists check does not later treat it
                // as complete.
                deleteRecursively(dir);
                return;
            }
        }
        register(item);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory.
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static synchronized void register(ResourceItem item) {
        for (ResourceItem known : resourceList) {
            // The first item registered for a folder name wins, and later ones are dropped.
            if (known.unzipFileName.equals(item.unzipFileName)) {
                return;
            }
        }
        resourceList.add(item);
    }

    public static String getResourcePath(Context context, String name) {
        return getResourceDirectory(context) + File.separator + name;
    }

    /** Unpacks each zip of the assets' "resource" folder into the resource directory as a filter. */
    public static void copyResources(Context context) {
        copyAssetZips(context, ASSET_DIR, getResourceDirectory(context), ResourceType.FILTER);
    }

    /**
     * Not synchronized itself; only the register step takes the class lock.
     */
    static void copyAssetZips(Context context, String assetDir, String outDir, ResourceType type) {
        String[] names;
        try {
            names = context.getAssets().list(assetDir);
        } catch (IOException e) {
            // An unreadable asset folder is silently treated as holding no zips.
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.endsWith(".zip")) {
                continue;
            }
            // This strips ".zip" (4 chars): "warm.zip" becomes folder "warm".
            String dirName = name.substring(0, name.length() - 4);
            File dir = new File(outDir, dirName);
            try {
                if (!dir.exists()) {
                    ZipUtils.unzipAsset(context, assetDir + "/" + name, dir.getAbsolutePath());
                }
                // Bundled items have no zip path; name and folder are both the zip's base name,
                // and the item is registered even when its folder already existed.
                register(new ResourceItem(dirName, null, type, dirName, null));
            } catch (IOException e) {
                Log.e(TAG, "unzip failed: " + name, e);
                deleteRecursively(dir);
            }
        }
    }
}
