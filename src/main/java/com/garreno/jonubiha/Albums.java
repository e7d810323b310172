package com.garreno.jonubiha;

/**
 * Album tab: the video tab's screen and paging for posts of type "album".
 */
public class Albums extends Videos {

    public Albums() {
        // Only the post type differs from the video tab; screen and paging are inherited.
        type = "album";
    }
}
