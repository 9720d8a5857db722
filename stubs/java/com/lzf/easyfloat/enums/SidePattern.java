package com.lzf.easyfloat.enums;

/**
 * Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat): where a dragged float window settles.
 * RESULT_SIDE: free while dragging; on release it moves to the nearest screen edge.
 */
public enum SidePattern {
    RESULT_SIDE
}
