/*
 * Prepares an MV animation export. load collects the config's nodes that have texture info into a
 * map keyed by node text, then builds a SegmentedExporter from the config version, the data.json
 * inside the given folder and the resource directory. It starts the export with that map. release
 * cancels the exporter and discards the map.
 */
package com.cyranor.video.utils;

import android.content.Context;

import com.cyranor.filterlibrary.export.SegmentEncoder;
import com.cyranor.filterlibrary.export.SegmentedExporter;
import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Mv动画导入器
 */
public class MagicGroupLoader {

  String folderPath;

  String dataJsonPath;

  String resourceDir;

  /**
   * Keyed by node text, so a later node with the same text replaces an earlier one; nodes without
   * textureInfo are left out.
   */
  Map<String, MagicNodeGroup.MagicNode> nodeMap = new HashMap<>();

  SegmentedExporter loader;

  MagicConfigItem magicConfig;

  Context context;

  EffectConfig callback;

  public MagicGroupLoader(Context context,
      MagicConfigItem magicConfig,
      EffectConfig callback) {
    this.magicConfig = magicConfig;
    this.context = context;
    this.callback = callback;
  }

  /**
   * Synchronized so two calls cannot fill the shared map and replace the exporter at once; the map
   * is not cleared first, so repeated loads add to the earlier entries.
   */
  public synchronized void load(String folderPath,
      String resourceDir,
      SegmentEncoder.SegmentListener listener) {

    this.folderPath = folderPath;
    this.resourceDir = resourceDir;
    dataJsonPath = this.folderPath + File.separator + "data.json";


    if (magicConfig.groups != null) {
      for (int i = 0; i < magicConfig.groups.size(); i++) {
        MagicNodeGroup group = magicConfig.groups.get(i);
        for (int j = 0; j < group.nodes.size(); j++) {
          MagicNodeGroup.MagicNode node = group.nodes.get(j);
          if (node.textureInfo != null) {
            nodeMap.put(node.text, node);
          }
        }
      }
    }

    loader = new SegmentedExporter(magicConfig.version,
        context,
        callback,
        dataJsonPath,
        resourceDir,
        listener);

    loader.export(nodeMap);
  }

  public void release() {
    if (loader != null) {
      loader.cancel();
    }
    loader = null;
    nodeMap.clear();
    nodeMap = null;
  }
}
