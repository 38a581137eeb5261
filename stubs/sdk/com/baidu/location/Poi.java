/*
 * Stand-in for the Baidu location SDK's point of interest (com.baidu.location.Poi).
 */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
