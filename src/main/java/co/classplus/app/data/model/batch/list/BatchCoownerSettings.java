/*
 * A co-owner's settings for a batch, passed between screens through the JSON-based parcel.
 */
package co.classplus.app.data.model.batch.list;

import co.classplus.app.data.model.base.JsonParcelable;

public class BatchCoownerSettings extends JsonParcelable {
    public int resourceManagementPermission;
    public static final JsonCreator<BatchCoownerSettings> CREATOR = new JsonCreator<>(BatchCoownerSettings.class);
}
