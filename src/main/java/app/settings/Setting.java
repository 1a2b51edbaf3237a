package app.settings;

/**
 * Mutable holder for one settings row: icon, label and enabled flag. All three are set in the
 * constructor and can be changed afterwards.
 */
public class Setting {
    private int iconRes;

    private String label;

    private boolean enabled;

    public Setting(int iconRes, String label, boolean enabled) {
        this.iconRes = iconRes;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
