/*
 * Share data for a resource: a template with title, key and organization, two link fields, and
 * analytics to log on share.
 */
package co.classplus.app.ui.common.appSharability.data;

import co.classplus.app.data.model.base.JsonParcelable;

public class AppSharingData extends JsonParcelable {
    public Template template;
    public String link;
    private String shareLink;
    /**
     * transient keeps analytics out of the JSON parcel, so any screen that receives this object
     * sees it as null.
     */
    private transient CleverTapEventData analytics;
    public static final JsonCreator<AppSharingData> CREATOR = new JsonCreator<>(AppSharingData.class);

    /**
     * This private field, not the public link, is what ShareDialogHelper shows and shares.
     */
    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public CleverTapEventData getAnalytics() {
        return analytics;
    }

    public void setAnalytics(CleverTapEventData analytics) {
        this.analytics = analytics;
    }

    public static class Template {
        public String title;
        public String key;
        public String appIconUrl;
        public String orgName;
    }
}
