/*
 * Response that lists free-resource folders and videos, with a separate count field for each.
 */
package co.classplus.app.data.model.resources;

import java.util.ArrayList;

import co.classplus.app.data.model.freeresources.FolderModel;

public class FreeResourceV2ApiModel {
    public Data data;

    public static class Data {
        public ArrayList<FolderModel> folders;
        public ArrayList<ResourceItem> videos;
        public int foldersCount;
        public int videoCount;
    }
}
