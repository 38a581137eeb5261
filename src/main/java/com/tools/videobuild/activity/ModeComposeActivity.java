/*
 * Lets the user customise a downloaded MV template by unpacking the template's lottie.zip and
 * listing its timed node groups, plus one group per layer in lottie/custom.json. Tapping a group
 * shows a picker fragment for it. Picks arrive through EventDispatcher as LottieSegment updates
 * and are kept per group in groupEntities. Tapping next downloads each picked entity that has a
 * URL and counts the DownloadTask callbacks; it then writes the downloads into the unpacked lottie
 * folder and custom.json, zips the template folder and asks MvVideoBuilder to render, and
 * renderHandler opens ModePreviewActivity with the picked ids. loadMvConfig must run before
 * extractLottie and setupNodeList, which both read mvConfig.dataList.get(0).
 */
package com.tools.videobuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.export.layer.EffectItem;
import com.cyranor.filterlibrary.export.layer.FilterItem;
import com.cyranor.filterlibrary.export.layer.ShaderEffectConfig;
import com.cyranor.filterlibrary.export.layer.StickerEffectConfig;
import com.cyranor.filterlibrary.lottie.render.EffectConfigParser;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MvItem;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.utilslibrary.utils.TextFileReader;
import com.tools.videobuild.LottieSegment;
import com.tools.videobuild.MvVideoBuilder;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.adapter.SceneryShotAdapter;
import com.tools.videobuild.dialog.LoadingDialog;
import com.tools.videobuild.event.ClickThrottle;
import com.tools.videobuild.event.EventDispatcher;
import com.tools.videobuild.fragment.ComposeFragment;
import com.tools.videobuild.fragment.ComposeTabFragment;
import com.tools.videobuild.json.JsonFileEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.LottieEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an Observer of EventDispatcher in onCreate and removed in onDestroy, and given as
 * the listener of each DownloadTask started by composeEntities.
 */
public class ModeComposeActivity extends AppCompatActivity implements Observer, DownloadTask.DownloadListener {

    RecyclerView recyclerView;
    private TextView durationText;
    private TextView segmentText;
    private LinearLayout nodeTip;
    private TextView nodeTipTitle;
    private TextView nextStepText;
    /**
     * Group last tapped in the node list; it is the key into groupEntities for update and
     * setEntitiesEnabled.
     */
    private MagicNodeGroup currentGroup;
    /**
     * Picker fragment now shown in page_container; null until the first switchFragment.
     */
    private ComposeFragment currentFragment;

    public ComposeFragment filterFragment;
    public ComposeFragment sceneryFragment;
    public ComposeFragment effectFragment;
    public ComposeFragment transitionFragment;
    public ComposeFragment stickerFragment;
    /**
     * Placeholder page shown before any group is tapped; the first showGroupPage removes it and
     * sets this to null.
     */
    private ComposeTabFragment composeTabFragment;

    MVConfig mvConfig;
    String entityPath;
    String musicUrl;
    String entityId;
    private boolean vertical;

    /**
     * Picked ids gathered by prepareComposeFiles and passed to the preview; transition, sticker
     * and scenery ids are comma-joined lists, while effect and filter keep the last one seen.
     */
    private String effectId;
    private String filterId;
    private String transitionId;
    private String sceneryLabels;
    private String stickerIds;
    /**
     * Layers parsed from lottie/custom.json by extractLottie; each becomes a custom group in
     * setupNodeList.
     */
    private EffectConfig lottieData;
    LoadingDialog loadingDialog;

    /**
     * Per group, the picked entity; update keeps at most one entry in each list.
     */
    Map<MagicNodeGroup, List<LottieEntity>> groupEntities = new HashMap<>();
    /**
     * Adapter position of the tapped group, -1 until the first tap; update and setEntitiesEnabled
     * do nothing while it is -1.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mode_lottie_compose);
        initViews();
        entityPath = getIntent().getStringExtra("lottie_entity_path");
        musicUrl = getIntent().getStringExtra("lottie_music_url");
        entityId = getIntent().getStringExtra("lottie_entity_id");
        vertical = getIntent().getBooleanExtra("lottie_entity_ori", false);
        // Finishes the activity when the config can't be read, and the isFinishing check below
        // then stops before anything indexes dataList.
        loadMvConfig();
        if (isFinishing()) {
            return;
        }
        // extractLottie fills lottieData, which setupNodeList needs to add the custom groups, so
        // this order matters.
        extractLottie();
        setupNodeList();
        initFragments();
        EventDispatcher.getInstance().addObserver(this);
    }
    private void initViews() {
        recyclerView = findViewById(ResourceIds.ViewIds.mode_compose_recycler);
        durationText = findViewById(ResourceIds.ViewIds.mode_duration_text);
        segmentText = findViewById(ResourceIds.ViewIds.mode_segment_text);
        nodeTip = findViewById(ResourceIds.ViewIds.node_tip);
        nodeTipTitle = findViewById(ResourceIds.ViewIds.node_tip_title);
        nextStepText = findViewById(ResourceIds.ViewIds.title_next_step);
        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle rejects are dropped, so quick repeats don't start
                // compose twice.
                if (!ClickThrottle.isClickAllowed()) return;
                startCompose();
            }
        });
        findViewById(ResourceIds.ViewIds.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupNodeList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Uses the first item of dataList as a MagicConfigItem; this is the config's own group
        // list, so custom groups added below are appended to it.
        List<MagicNodeGroup> groups = ((MagicConfigItem) mvConfig.dataList.get(0)).groups;
        float dur = 0f;
        for (int i = 0; i < groups.size(); i++) {
            MagicNodeGroup group = groups.get(i);
            // Each template group's length is the duration string of its first node, and scaleX
            // and scaleY become its start and end on a running total. Example: durations 2.5 and 3
            // give group 0 from 0 to 2.5 and group 1 from 2.5 to 5.5.
            float gDur = Float.parseFloat(group.nodes.get(0).duration);
            group.scaleX = dur;
            dur += gDur;
            group.scaleY = dur;
            // width holds the group's index, later used as addPos in custom.json.
            group.width = i;
        }
        // Counts template groups only, before custom layer groups are appended.
        int count = groups.size();
        if (lottieData != null && lottieData.layers != null && lottieData.layers.size() > 0) {
            for (EffectItem item : lottieData.layers) {
                MagicNodeGroup g = new MagicNodeGroup();
                g.markAsCustom();
                groups.add(g);
                // For a custom group, width is the layer's index in lottieData.layers;
                // prepareComposeFiles uses it to edit that entry of the effects array.
                g.width = lottieData.layers.indexOf(item);
                g.filterType = item.name;

                // scaleX, scaleY and filterPath come from whichever of the three layer types the
                // item is; filterPath names the file in lottie/images that effect and sticker
                // picks replace.
                if (item instanceof FilterItem) {
                    FilterItem filterItem = (FilterItem) item;
                    g.scaleX = filterItem.paramX;
                    g.scaleY = filterItem.paramY;
                    g.filterPath = filterItem.filterName;
                }
                if (item instanceof ShaderEffectConfig) {
                    ShaderEffectConfig shaderItem = (ShaderEffectConfig) item;
                    g.scaleX = shaderItem.offsetX;
                    g.scaleY = shaderItem.offsetY;
                    g.filterPath = shaderItem.animationPath;
                }
                if (item instanceof StickerEffectConfig) {
                    StickerEffectConfig shaderItem = (StickerEffectConfig) item;
                    g.scaleX = shaderItem.paramX;
                    g.scaleY = shaderItem.paramY;
                    g.filterPath = shaderItem.zipName;
                }
            }
            // Orders all groups by scaleY ascending; Collections.sort is stable, so equal values
            // keep insertion order and template groups stay ahead of custom ones.
            Collections.sort(groups, new Comparator<MagicNodeGroup>() {
                @Override
                public int compare(MagicNodeGroup o1, MagicNodeGroup o2) {
                    if (o1.scaleY < o2.scaleY) {
                        return -1;
                    } else {
                        if (o1.scaleY > o2.scaleY) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
        }

        // The adapter gets groupEntities itself, so entries written by update show once the row is
        // notified.
        SceneryShotAdapter adapter = new SceneryShotAdapter(this, groups, groupEntities, entityPath + File.separator + mvConfig.dataList.get(0).dirName + File.separator, vertical);
        adapter.setListener(new SceneryShotAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(MagicNodeGroup group, int position) {
                // On moving to another group, the old row is redrawn and its entities disabled;
                // this runs before currentGroup changes because setEntitiesEnabled reads
                // currentGroup.
                if (selectedIndex != -1 && selectedIndex != position) {
                    adapter.notifyItemChanged(selectedIndex);
                    setEntitiesEnabled(false);
                }
                currentGroup = group;
                // Enables the new group's entities 50 ms later; by then selectedIndex holds the
                // new position, so the -1 guard in setEntitiesEnabled passes even on the first
                // tap.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEntitiesEnabled(true);
                    }
                }, 50);
                // Tapping the already selected group keeps the current page.
                if (selectedIndex != position) {
                    showGroupPage();
                }
                selectedIndex = position;
            }
        });
        recyclerView.setAdapter(adapter);
        // Total template length cut to whole seconds, so 5.5 shows as 5s.
        durationText.setText((int)dur + "s");
        segmentText.setText(String.valueOf(count));
    }

    /**
     * Posts the current group's picks with the enabled flag through EventDispatcher; nothing is
     * posted when no group is selected or the group has no picks.
     */
    private void setEntitiesEnabled(boolean enabled) {
        if (selectedIndex == -1) return;
        List<LottieEntity> entities = groupEntities.get(currentGroup);
        if (entities != null && entities.size() > 0) {
            EventDispatcher.getInstance().postEntityListEvent(entities, enabled);
        }
    }

    /**
     * Stores picks from EventDispatcher under the current group; arguments that aren't a
     * LottieSegment are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (selectedIndex == -1) {
            return;
        }
        if (arg != null && arg instanceof LottieSegment) {
            LottieSegment segment = (LottieSegment) arg;
            LottieEntity data = segment.entity;
            // mFrom takes the segment's endFrame, and prepareComposeFiles switches on it; its
            // cases use the same numbers as the compose_type each picker fragment gets (2 filter,
            // 3 effect, 5 transition, 6 scenery, 7 sticker).
            data.mFrom = segment.endFrame;
            List<LottieEntity> entities = groupEntities.get(currentGroup);
            if (entities == null) {
                entities = new ArrayList<>();
            }
            LottieEntity old = null;
            if (entities.size() > 0) {
                // 移除第一个
                old = entities.remove(0);
            }
            // The old pick is always removed, and the new one is added unless it has the same id,
            // so picking the same item twice clears the group. Example: [A] then A gives [], and
            // [A] then B gives [B].
            if (old == null || !data.id.equals(old.id)) {
                entities.add(data);
            }
            groupEntities.put(currentGroup, entities);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Resets the completion count, shows the loading dialog and runs composeEntities 100 ms later
     * on this thread's looper.
     */
    private void startCompose() {
        completedCount = 0;
        // The picked ids are collected again on each run.
        effectId = filterId = transitionId = stickerIds = sceneryLabels = null;
        toggleLoading(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                composeEntities();
            }
        }, 100);
    }

    /**
     * pendingCount is the number of downloads composeEntities starts; completedCount counts onDone
     * and onFailed calls, and finishCompose(false) runs once it reaches pendingCount.
     */
    int pendingCount = 0, completedCount = 0;
    private void composeEntities() {
        // With no picks the render starts at once, passing true so prepareComposeFiles is skipped.
        if (groupEntities.isEmpty()) {
            finishCompose(true);
            return;
        }
        List<LottieEntity> entities = new ArrayList<>();
        for (Map.Entry<MagicNodeGroup, List<LottieEntity>> entry : groupEntities.entrySet()) {
            List<LottieEntity> value = entry.getValue();
            if (value != null && value.size() > 0) {
                for (LottieEntity entity : value) {
                    // Only entities with a URL are downloaded and counted.
                    if (!TextUtils.isEmpty(entity.url)) {
                        entities.add(entity);
                    }
                }
            }
        }
        pendingCount = entities.size();
        if (pendingCount > 0) {
            for (LottieEntity entity : entities) {
                // Each task gets this activity as its listener, so onDone and onFailed drive the
                // count.
                new DownloadTask(this, entity, AppPaths.TRANSITION_DIR, this);
            }
        } else {
            // No pick has a URL, so the render runs on the files as they are, skipping
            // prepareComposeFiles.
            finishCompose(true);
        }
    }

    /**
     * Only messages with what of 100 or more end the render: they hide the dialog, then open the
     * preview with the mp4 path in obj, or show a toast when obj is null.
     */
    final Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what >= 100) {
                toggleLoading(false);
                String path = (String) msg.obj;
                if (path != null) {
                    startPreview(path);
                } else {
                    Toast.makeText(ModeComposeActivity.this, "渲染失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Ids left null mean nothing of that kind was picked; the music id comes from the launching
     * intent.
     */
    private void startPreview(String path) {
        Intent intent = new Intent(this, ModePreviewActivity.class);
        intent.putExtra("base", entityId);
        intent.putExtra("effect", effectId);
        intent.putExtra("filter", filterId);
        intent.putExtra("sticker_ids", stickerIds);
        intent.putExtra("music", getIntent().getStringExtra("lottie_music_id"));
        intent.putExtra("transition_id", transitionId);
        intent.putExtra("mp4_path", path);
        intent.putExtra("scenery_shot_labels", sceneryLabels);
        intent.putExtra("isvertical", vertical);
        startActivity(intent);
    }

    /**
     * Parse errors are only logged, and the null check then finishes the activity.
     */
    private void loadMvConfig() {
        try {
            mvConfig = ResourceLoader.parseMvConfig(entityPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mvConfig == null || mvConfig.dataList == null || mvConfig.dataList.isEmpty()) {
            finish();
        }
    }



    /**
     * With need true the picks are not written into custom.json; either way the template folder is
     * zipped and the render started, with its result going to renderHandler.
     */
    private void finishCompose(boolean need) {
        if (!need) {
            prepareComposeFiles();
        }
        copyResources();
        new MvVideoBuilder().buildVideo(ModeComposeActivity.this, renderHandler, entityPath);
    }

    /**
     * Replaces any earlier temp zip with a fresh zip of the whole entityPath folder; failures are
     * only logged, and the render still starts.
     */
    private void copyResources() {
        try {
            FileUtils.deleteFile(AppPaths.TEMP_ZIP_PATH);
            zipFolder(new File(entityPath), AppPaths.TEMP_ZIP_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Packs the template folder, as the publish screen uploads it as a zip. */
    private static void zipFolder(File dir, String zipPath) throws IOException {
        // Makes the zip's parent folders first so FileOutputStream can open the path.
        new File(zipPath).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Walks the tree breadth-first with a queue; folders add their children and get no
            // entry of their own, so empty folders are left out.
            LinkedList<File> files = new LinkedList<>(Arrays.asList(dir.listFiles()));
            while (!files.isEmpty()) {
                File f = files.removeFirst();
                if (f.isDirectory()) {
                    files.addAll(Arrays.asList(f.listFiles()));
                    continue;
                }
                // Entry names are paths relative to dir, so dir/a/b.json is stored as a/b.json.
                zip.putNextEntry(new ZipEntry(dir.toURI().relativize(f.toURI()).getPath()));
                // Each file is read fully into memory before it is written.
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * Applies each downloaded pick by copying its file into lottie/images, editing
     * lottie/custom.json for custom groups and recording ids for the preview. Any exception ends
     * the whole pass, leaving later picks unapplied.
     */
    private void prepareComposeFiles() {
        try {
            String jsonPath = entityPath + File.separator + mvConfig.dataList.get(0).dirName + File.separator + "lottie" + File.separator + "custom.json";
            String imgDir = entityPath + File.separator + mvConfig.dataList.get(0).dirName + File.separator + "lottie" + File.separator + "images" + File.separator;

            for (Map.Entry<MagicNodeGroup, List<LottieEntity>> entry : groupEntities.entrySet()) {
                List<LottieEntity> value = entry.getValue();
                MagicNodeGroup group = entry.getKey();
                if (value != null && value.size() > 0) {
                    for (LottieEntity entity : value) {
                        // Picks whose download didn't succeed are skipped, and their ids are not
                        // recorded.
                        if (entity.downloadSuccess) {
                            switch (entity.mFrom) {
                                case 2: {
                                    // For a custom layer, the effects entry at index width gets
                                    // the new resource name: the copied file's name or, with no
                                    // file, the entity tag.
                                    if (group.isCustom()) {
                                        Map<String, Object> objectMap = new HashMap<>();
                                        if (entity.absFilePath != null) {
                                            String resName = new File(entity.absFilePath).getName();
                                            objectMap.put("resource", resName);
                                            FileUtils.copyFile(entity.absFilePath, imgDir + resName);
                                        } else {
                                            objectMap.put("resource", entity.tag);
                                            // A null tag leaves the switch, so neither the JSON
                                            // nor filterId changes.
                                            if (entity.tag == null) {
                                                break;
                                            }
                                        }
                                        JsonFileEditor.updateJsonArrayItem(jsonPath, group.width, "effects", objectMap);
                                    } else {
                                        // For a template group, a color_filter effect keyed by
                                        // addPos is added or replaced, spanning the group's start
                                        // and end.
                                        Map<String, Object> objectMap = new HashMap<>();
                                        objectMap.put("effectType", "color_filter");
                                        objectMap.put("start", group.scaleX);
                                        objectMap.put("end", group.scaleY);
                                        objectMap.put("addPos", group.width);
                                        if (entity.absFilePath != null) {
                                            String resName = new File(entity.absFilePath).getName();
                                            objectMap.put("resource", resName);
                                            FileUtils.copyFile(entity.absFilePath, imgDir + resName);
                                        }
                                        JsonFileEditor.upsertByAddPos(jsonPath, group.width, "effects", objectMap);
                                    }

                                    // Only the last filter handled is kept.
                                    filterId = entity.id;
                                    break;
                                }
                                case 5: {
                                    if (group.isCustom()) {
                                        Map<String, Object> objectMap = new HashMap<>();
                                        if (entity.absFilePath != null) {
                                            String resName = new File(entity.absFilePath).getName();
                                            objectMap.put("resource", resName);
                                            FileUtils.copyFile(entity.absFilePath, imgDir + resName);
                                        } else {
                                            objectMap.put("resource", entity.tag);
                                            if (entity.tag == null) {
                                                break;
                                            }
                                        }
                                        JsonFileEditor.updateJsonArrayItem(jsonPath, group.width, "effects", objectMap);
                                    }
                                    // Transition ids are joined with commas, e.g. t1,t2.
                                    if (TextUtils.isEmpty(transitionId)) {
                                        transitionId = entity.id;
                                    } else {
                                        transitionId += "," + entity.id;
                                    }
                                    break;
                                }
                                case 3: {
                                    // For a custom layer the download is a zip: it is unpacked,
                                    // and its custom.json names a resource file. That file
                                    // replaces lottie/images/filterPath, the name the layer
                                    // already uses, so the JSON is not touched.
                                    if (group.isCustom() && entity.absFilePath != null) {
                                        String unzipDir = unzipEntityFolder(entity);
                                        try {
                                            String configPath = findFileByName(unzipDir, "custom.json");
                                            JSONObject fileConfig = new JSONObject(TextFileReader.readFile(configPath));
                                            String resName = fileConfig.getString("resource");
                                            File resFile = new File(findFileByName(unzipDir, resName));
                                            File target = new File(imgDir, group.filterPath);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                            FileUtils.copyFile(resFile.getAbsolutePath(), target.getAbsolutePath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Leaves the switch so effectId isn't set for a pick
                                            // that couldn't be applied.
                                            break;
                                        }
                                    }
                                    effectId = entity.id;
                                    break;
                                }
                                case 7: {
                                    // The sticker file replaces lottie/images/filterPath, and the
                                    // layer's resource is set to that same name.
                                    if (group.isCustom() && entity.absFilePath != null) {
                                        Map<String, Object> objectMap = new HashMap<>();
                                        String target = imgDir + group.filterPath;
                                        File file = new File(target);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        objectMap.put("resource", group.filterPath);
                                        FileUtils.copyFile(entity.absFilePath, target);

                                        JsonFileEditor.updateJsonArrayItem(jsonPath, group.width, "effects", objectMap);
                                    }
                                    if (TextUtils.isEmpty(stickerIds)) {
                                        stickerIds = entity.id;
                                    } else {
                                        stickerIds += "," + entity.id;
                                    }
                                    break;
                                }
                                case 6: {
                                    // Scenery picks only add their id to the list; no file is
                                    // copied here.
                                    if (TextUtils.isEmpty(sceneryLabels)) {
                                        sceneryLabels = entity.id;
                                    } else {
                                        sceneryLabels += "," + entity.id;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unpacks the download into a sibling folder named after it without .zip, e.g. /d/x.zip into
     * /d/x, and returns that path, or null when the folder can't be made.
     */
    private String unzipEntityFolder(LottieEntity entity) {
        String folder = new File(entity.absFilePath).getName();
        if (folder.endsWith(".zip")) {
            folder = folder.substring(0, folder.length() - 4);
        }
        String folderDir = new File(entity.absFilePath).getParent();
        // An existing folder is reused without unzipping again.
        if (new File(folderDir + File.separator + folder).exists()) {
            return folderDir + File.separator + folder;
        }
        File file = new File(entity.absFilePath);
        if (file.exists()) {
            try {
                ZipUtils.unzip(file.getAbsolutePath(), folderDir + File.separator + folder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (new File(folderDir + File.separator + folder).exists()) {
            return folderDir + File.separator + folder;
        }
        return null;
    }
    /**
     * Searches breadth-first below rootPath and returns the first file whose name contains
     * fileName, so a longer name such as a_custom.json also matches. Files directly in rootPath
     * are not checked, only those in its subfolders. Returns null when nothing matches or rootPath
     * doesn't exist.
     */
    public String findFileByName(String rootPath, String fileName) {
        File rootFile = new File(rootPath);
        if (rootFile.exists()) {
            LinkedList<File> list = new LinkedList<File>();
            for(File file : rootFile.listFiles()) {
                if(file.isDirectory()) {
                    list.add(file);
                }
            }
            while(!list.isEmpty()) {
                for(File file : list.removeFirst().listFiles()) {
                    if (file.isDirectory()) {
                        list.add(file);
                    } else if (file.getName().contains(fileName)) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes any earlier lottie folder and unzips lottie.zip afresh, so custom.json edits from an
     * earlier compose are dropped, then parses custom.json into lottieData.
     */
    private void extractLottie() {
        String dir = entityPath + File.separator + mvConfig.dataList.get(0).dirName;
        File fileDir = new File(dir + File.separator + "lottie");
        if (fileDir.exists()) {
            FileUtils.deleteFile(fileDir.getAbsolutePath());
        }
        File file = new File(dir + File.separator + "lottie.zip");
        if (file.exists()) {
            try {
                ZipUtils.unzip(file.getAbsolutePath(), dir + File.separator + "lottie");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String configPath = entityPath + File.separator + mvConfig.dataList.get(0).dirName + File.separator + "lottie" + File.separator + "custom.json";
        lottieData = EffectConfigParser.loadEffectConfig(this, configPath);
    }

    /**
     * Creates the dialog on first use and reuses it after that.
     */
    private void toggleLoading(boolean loading) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("正在合成中...");
        }
        if (loading) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
    /**
     * True when any group in any MagicConfigItem is an empty-video group; only then does
     * initFragments create the scenery picker.
     */
    private boolean hasLottieGroup() {
        if (mvConfig == null || mvConfig.dataList == null) {
            return false;
        }
        for (MvItem item : mvConfig.dataList) {
            if (item instanceof MagicConfigItem) {
                MagicConfigItem configItem = (MagicConfigItem) item;
                List<MagicNodeGroup> groups = configItem.groups;
                if (groups != null && groups.size() > 0) {
                    for (MagicNodeGroup group : groups) {
                        if (group.isEmptyVideo()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * On the first tap the placeholder tab fragment is removed and the tip bar is shown. An
     * empty-video group gets the scenery picker, a custom layer gets the picker for its kind, and
     * anything else gets the filter picker.
     */
    private void showGroupPage() {
        if (composeTabFragment != null) {
            composeTabFragment.resetFragments(this);
            getSupportFragmentManager().beginTransaction().remove(composeTabFragment).commit();
            composeTabFragment = null;
            nodeTip.setVisibility(View.VISIBLE);
        }
        if (currentGroup.isEmptyVideo()) {
            switchFragment(sceneryFragment, AppPaths.SCENESHOT_LIST_URL + entityId, "空镜头", 6);
            return;
        }
        if (currentGroup.isCustom()) {
            if (currentGroup.isZipColorFilter()) {
                // 滤镜
                switchFragment(filterFragment, AppPaths.UTOOLS_LIST_TYPE2_URL, "滤镜", 2);
                return;
            }
            if (currentGroup.isOverlayMp4Add()) {
                // 特效
                switchFragment(effectFragment, AppPaths.UTOOLS_LIST_TYPE3_URL, "特效", 3);
                return;
            }
            if (currentGroup.isDynamicStickerFilter()) {
                // 贴纸
                switchFragment(stickerFragment, AppPaths.UTOOLS_LIST_TYPE6_URL, "贴纸", 7);
                return;
            }
            if (currentGroup.isPlainColorFilter()) {
                // 转场
                switchFragment(transitionFragment, AppPaths.UTOOLS_LIST_TYPE5_URL, "转场", 5);
                return;
            }
        }
        switchFragment(filterFragment, AppPaths.UTOOLS_LIST_TYPE2_URL, "滤镜", 2);
    }
    /**
     * Hides the current picker and adds or shows the target in page_container; the tip title is
     * set even when the target is already shown.
     */
    private void switchFragment(ComposeFragment target, String url, String tip, int type) {
        ComposeFragment fragment = createFragment(target, url, type);
        nodeTipTitle.setText(tip);
        // createFragment returns the same instance for a non-null target, so this compares the
        // shown picker with the requested one.
        if (currentFragment == fragment) {
            return;
        }
        if (!fragment.isAdded()) {
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(ResourceIds.ViewIds.page_container, fragment)
                        .show(fragment)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(currentFragment)
                        .add(ResourceIds.ViewIds.page_container, fragment)
                        .show(fragment)
                        .commit();
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .show(fragment)
                    .commit();
        }
        currentFragment = fragment;
    }
    /**
     * All pickers are built up front with their arguments, and the placeholder tab fragment fills
     * page_container until a group is tapped.
     */
    private void initFragments() {
        if (hasLottieGroup()) {
            sceneryFragment = createFragment(sceneryFragment, AppPaths.SCENESHOT_LIST_URL + entityId, 6);
        }
        filterFragment = createFragment(filterFragment, AppPaths.UTOOLS_LIST_TYPE2_URL, 2);
        effectFragment = createFragment(effectFragment, AppPaths.UTOOLS_LIST_TYPE3_URL, 3);
        transitionFragment = createFragment(transitionFragment, AppPaths.UTOOLS_LIST_TYPE5_URL, 5);
        stickerFragment = createFragment(stickerFragment, AppPaths.UTOOLS_LIST_TYPE6_URL, 7);
        composeTabFragment = new ComposeTabFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.ViewIds.page_container, composeTabFragment)
                .commit();
    }
    /**
     * Sets compose_url, compose_type and orientation arguments on the given fragment, or on a new
     * one when it is null.
     */
    private ComposeFragment createFragment(ComposeFragment target, String url, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("compose_url", url);
        bundle.putInt("compose_type", type);
        bundle.putBoolean("lottie_entity_ori", vertical);
        if (target != null) {
            target.setArguments(bundle);
            return target;
        }
        target = new ComposeFragment();
        target.setArguments(bundle);
        return target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventDispatcher from calling update after the activity is gone.
        EventDispatcher.getInstance().unsubscribe(this);
    }

    @Override
    public void onDone(BaseEntity entity) {
        // Only LottieEntity results count toward completion.
        if (entity instanceof LottieEntity) {
            completedCount += 1;
            if (completedCount >= pendingCount) {
                finishCompose(false);
            }
        }
    }
    @Override
    public void onFailed() {
        // Failures count as completions too, so one failed download doesn't stall the render.
        completedCount += 1;
        if (completedCount >= pendingCount) {
            finishCompose(false);
        }
    }

    @Override
    public void onReady(BaseEntity entity) {

    }

    @Override
    public void onProgress(int progress) {

    }
}
