package com.vivo.push;

/**
 * Stand-in for vivo Push's com.vivo.push.IPushActionListener (not served here): the result of a
 * push client action, 0 on success.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
