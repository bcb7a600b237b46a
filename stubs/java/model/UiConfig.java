package model;

/**
 * Stand-in for UpdateAppUtils 2.3 (teprinciple): the look of the update dialog.
 */
public class UiConfig {

    private String uiType = "SIMPLE";

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
