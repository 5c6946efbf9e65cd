package cn.com.peltevel.opensource.mpandroidchart.components;

/**
 * A line of text in the chart's bottom right corner (none unless setText is given one).
 */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
