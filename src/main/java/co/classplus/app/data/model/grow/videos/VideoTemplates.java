/*
 * A list of video templates with a private toClear flag, reached only through its getter and
 * setter.
 */
package co.classplus.app.data.model.grow.videos;

import java.util.ArrayList;

public class VideoTemplates {
    public ArrayList<VideoTemplate> videoTemplates;
    private boolean toClear;

    public boolean getToClear() {
        return toClear;
    }

    public void setToClear(boolean toClear) {
        this.toClear = toClear;
    }
}
