/*
 * The immutable result of a rename: the new name, the list position of the renamed item and a
 * response message.
 */
package co.classplus.app.data.model.resources;

public class ResourceRenameModel {
    public final String updatedName;
    public final int renamedItemPosition;
    public final String responseMessage;

    public ResourceRenameModel(String updatedName, int renamedItemPosition, String responseMessage) {
        this.updatedName = updatedName;
        this.renamedItemPosition = renamedItemPosition;
        this.responseMessage = responseMessage;
    }
}
