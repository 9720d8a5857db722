package com.lzf.easyfloat.enums;

/**
 * Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat): when a float window is shown.
 * ALL_TIME: in the foreground and the background, except over filtered activities.
 */
public enum ShowPattern {
    ALL_TIME
}
