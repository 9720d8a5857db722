package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt (me.jessyan:autosize,
 * not served here): an Activity that implements it keeps the system's own density instead of the
 * one AutoSize computes from the design width.
 */
public interface CancelAdapt {
}
