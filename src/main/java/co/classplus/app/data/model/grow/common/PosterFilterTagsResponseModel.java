/*
 * Response wrapper that holds the list of marketing filter tags for posters.
 */
package co.classplus.app.data.model.grow.common;

import java.util.ArrayList;

public class PosterFilterTagsResponseModel {
    public ArrayList<MarketingFilterTag> marketingFilterTags;
}
