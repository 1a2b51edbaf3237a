package app.settings;

/**
 * Mutable holder for one settings row: index, label and enabled flag. All three are set in the
 * constructor and can be changed afterwards.
 */
public class Setting {
    private int index;

    private String label;

    private boolean enabled;

    public Setting(int index, String label, boolean enabled) {
        this.index = index;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
