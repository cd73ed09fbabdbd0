/*
 * A batch's identifiers and owner, parceled as JSON through its own CREATOR.
 */
package co.classplus.app.data.model.base;

public class BatchBaseModel extends JsonParcelable {
    public int batchId;
    public String batchCode;
    public String name;
    public int ownerId;
    public static final JsonCreator<BatchBaseModel> CREATOR = new JsonCreator<>(BatchBaseModel.class);
}
