package com.photoselector.model;

import java.io.Serializable;

/**
 * A photo on the device, by its file path; two models of the same path are equal.
 */
public class PhotoModel implements Serializable {
    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoModel && (originalPath == null ? ((PhotoModel) o).originalPath == null
                : originalPath.equals(((PhotoModel) o).originalPath));
    }

    @Override
    public int hashCode() {
        return originalPath == null ? 0 : originalPath.hashCode();
    }
}
