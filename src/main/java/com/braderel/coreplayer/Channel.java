/*
 * Describes a playable channel: numeric id, title, Video or File type, and whether it can be
 * replayed.
 */
package com.braderel.coreplayer;

public interface Channel {
    public static enum Type {
        Video, File;
    }

    public int getId();

    public String getTitle();

    public Type getType();

    public boolean canReplay();
}
