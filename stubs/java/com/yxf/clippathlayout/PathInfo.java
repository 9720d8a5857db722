package com.yxf.clippathlayout;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.yxf.clippathlayout.pathgenerator.PathGenerator;

/**
 * Stand-in for ClipPathLayout's PathInfo (com.yxf.clippathlayout): clips a view to the path its
 * generator makes. apply() makes the view's outline that path, regenerated at the view's current
 * size whenever the outline is asked for, and clips the view to it.
 */
public class PathInfo {
    private final PathGenerator generator;
    private final View view;
    private Path path;

    private PathInfo(PathGenerator generator, View view) {
        this.generator = generator;
        this.view = view;
    }

    /** Clips the view to the generated path from now on. */
    public void apply() {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                    return;
                }
                path = generator.generatePath(path, v, v.getWidth(), v.getHeight());
                outline.setPath(path);
            }
        });
        view.setClipToOutline(true);
        view.invalidateOutline();
    }

    public static class Builder {
        private final PathGenerator generator;
        private final View view;

        public Builder(PathGenerator generator, View view) {
            this.generator = generator;
            this.view = view;
        }

        public PathInfo create() {
            return new PathInfo(generator, view);
        }
    }
}
