/*
 * A mutable record of one placed piece of text: its type (Unknown until set), its font size (12 by
 * default), its text, its position and a header flag.
 */
package app.report.layout;

public class LayoutItem {
    public static enum ItemType {
        New_Page,
        PageHeader,
        PanelHeader,
        CharacterHeader,
        SFXHeader,
        PanelText,
        CharacterText,
        SFXText,
        Unknown,
        DarkHorsePanelText
    }
    private ItemType type = ItemType.Unknown;
    private float fontSize = 12.0f;
    private String text;
    private Point position;
    private boolean header = false;

    public ItemType getType (){return type;}
    public float getFontSize (){return fontSize;}
    public Point getPosition (){return position;}
    public String getText (){return text;}
    public boolean isHeader(){return header;}

    public void setHeader (boolean isHeader) {header = isHeader;}
    public void setType (ItemType type) {this.type = type;}
    public void setFontSize (float fontSize) {this.fontSize = fontSize;}
    /**
     * Keeps the Point object itself, so moving that point later moves the item too.
     */
    public void setPosition (Point position) {this.position = position;}
    public void setText (String text) {this.text = text;}
}
