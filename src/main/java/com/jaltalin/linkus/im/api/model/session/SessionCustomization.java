package com.jaltalin.linkus.im.api.model.session;

import java.io.Serializable;

/** How a chat screen looks: its background (an image uri, else a colour; 0 keeps the default). */
public class SessionCustomization implements Serializable {
    public String backgroundUri;
    public int backgroundColor;
}
