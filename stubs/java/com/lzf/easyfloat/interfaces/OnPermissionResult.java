package com.lzf.easyfloat.interfaces;

/**
 * Stand-in for EasyFloat's OnPermissionResult (com.lzf.easyfloat): whether overlay permission is
 * granted after the request.
 */
public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
