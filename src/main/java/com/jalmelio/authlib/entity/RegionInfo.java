package com.jalmelio.authlib.entity;

import java.util.List;

/**
 * A province of the region list with its cities.
 */
public class RegionInfo {
    public int id;
    public String name;
    public List<RegionInfo> children;
}
