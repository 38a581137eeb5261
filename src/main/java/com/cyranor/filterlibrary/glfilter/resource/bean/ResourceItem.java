package com.cyranor.filterlibrary.glfilter.resource.bean;

/** One resource: its zip (path) and the folder it is unpacked to (unzipFileName). */
public class ResourceItem {
    public String name;
    public String path;
    public ResourceType type;
    public String unzipFileName;
    public String thumb;

    public ResourceItem(String name, String path, ResourceType type, String unzipFileName, String thumb) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.unzipFileName = unzipFileName;
        this.thumb = thumb;
    }
}
