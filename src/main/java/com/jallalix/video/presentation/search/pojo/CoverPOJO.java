/*
 * Plain data for a cover image: a url, a color string, and a width and height stored as longs.
 */
package com.jallalix.video.presentation.search.pojo;

public class CoverPOJO {
    public String url;
    public String color;
    public long width;
    public long height;
}
