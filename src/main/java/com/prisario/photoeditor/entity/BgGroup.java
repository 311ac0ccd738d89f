package com.prisario.photoeditor.entity;

/**
 * One entry of the background kinds list (BgPanel): a built-in kind, marked by a negative resource
 * index (-5 white, -6 black, -7 colour, -8 gradient, -9 texture), with its label.
 */
public class BgGroup {
    private final int resourcesIndex;
    private final int nameRes;

    public BgGroup(int resourcesIndex, int nameRes) {
        this.resourcesIndex = resourcesIndex;
        this.nameRes = nameRes;
    }

    public int getResourcesIndex() {
        return resourcesIndex;
    }

    public int getNameRes() {
        return nameRes;
    }
}
