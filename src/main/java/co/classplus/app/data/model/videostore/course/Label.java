/*
 * Display texts, colors and an icon URL for a label.
 */
package co.classplus.app.data.model.videostore.course;

public class Label {
    public String header;
    public String subHeader;
    public String color;
    public String bgColor;
    public String iconUrl;
}
