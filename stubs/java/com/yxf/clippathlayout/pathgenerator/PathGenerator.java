package com.yxf.clippathlayout.pathgenerator;

import android.graphics.Path;
import android.view.View;

/**
 * Stand-in for ClipPathLayout's PathGenerator (com.yxf.clippathlayout): makes the clip path of a
 * view at a given size, reusing the path passed in when there is one.
 */
public interface PathGenerator {
    Path generatePath(Path old, View view, int width, int height);
}
