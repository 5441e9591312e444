/*
 * Holds a list of playlist items and a head index into it, both fixed in the constructor and read
 * through getters.
 */
package com.alletec.doris.custom.ui.entity.playlist;

import androidx.annotation.NonNull;

import java.util.List;

public class Playlist {
    private final List<PlaylistItem> data;
    private final int headIndex;

    /**
     * Stores the list reference as given and does not check headIndex against its size.
     */
    public Playlist(int headIndex, List<PlaylistItem> data) {
        this.headIndex = headIndex;
        this.data = data;
    }

    @Override
    @NonNull
    public String toString() {
        return "Playlist{" +
                "data=" + data +
                ", headIndex=" + headIndex +
                '}';
    }

    public List<PlaylistItem> getData() {
        return data;
    }

    public int getHeadIndex() {
        return headIndex;
    }
}
