/*
 * A study-material folder with its id, name and attached tags.
 */
package co.classplus.app.data.model.freeresources;

import java.util.ArrayList;

import co.classplus.app.data.model.base.NameId;

public class FolderModel {
    public int id;
    public String name;
    public ArrayList<NameId> tags;
}
