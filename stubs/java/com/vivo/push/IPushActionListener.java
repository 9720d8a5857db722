package com.vivo.push;

/**
 * Stand-in for vivo Push's com.vivo.push.IPushActionListener (not served here): told the outcome
 * of turning push on or off; state 0 means success.
 */
public interface IPushActionListener {

    void onStateChanged(int state);
}
