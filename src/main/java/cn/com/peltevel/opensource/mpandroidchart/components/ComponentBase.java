package cn.com.peltevel.opensource.mpandroidchart.components;

/**
 * A part of a chart drawn beside the data (legend, description) that can be switched off.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
