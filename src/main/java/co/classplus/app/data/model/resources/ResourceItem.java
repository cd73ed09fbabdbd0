/*
 * One resource's id, title, key, type and duration, with two integer flags.
 */
package co.classplus.app.data.model.resources;

public class ResourceItem {
    public int id;
    public String title;
    public String key;
    public String type;
    public String duration;
    public int isHidden;
    public int speedControl;
}
