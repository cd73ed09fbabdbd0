/*
 * Filter data for video templates: an optional label, a nullable count of the user's videos, and
 * the template categories as selectable tags.
 */
package co.classplus.app.data.model.grow.videos;

import java.util.ArrayList;

import co.classplus.app.data.model.grow.common.MarketingFilterTag;
import co.classplus.app.data.model.videostore.course.Label;

public class VideoCollateralFiltersResponse {
    public VideoFilters videoFilters;

    public static class VideoFilters {
        public Label emblem;
        public Integer userVideoCount;
        public ArrayList<MarketingFilterTag> templateCategories;
    }
}
