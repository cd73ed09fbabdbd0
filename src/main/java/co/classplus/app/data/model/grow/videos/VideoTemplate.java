/*
 * A video template's id, title, thumbnail and video URL, parceled as JSON so that
 * GrowVideoPlayActivity can receive it.
 */
package co.classplus.app.data.model.grow.videos;

import co.classplus.app.data.model.base.JsonParcelable;

public class VideoTemplate extends JsonParcelable {
    public int id;
    public String title;
    public String thumbnailUrl;
    public String videoUrl;
    public static final JsonCreator<VideoTemplate> CREATOR = new JsonCreator<>(VideoTemplate.class);
}
