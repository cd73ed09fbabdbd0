/*
 * A filter tag with an id, a name and a category, all read-only to callers; only the selection
 * flag can be changed.
 */
package co.classplus.app.data.model.grow.common;

public class MarketingFilterTag {
    private int id;
    private String name;
    private String category;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
