/*
 * An id and name pair with a selection flag, used for selectable tags.
 */
package co.classplus.app.data.model.base;

public class NameId extends JsonParcelable {
    public int id;
    public String name;
    public boolean isSelected;
    public static final JsonCreator<NameId> CREATOR = new JsonCreator<>(NameId.class);
}
