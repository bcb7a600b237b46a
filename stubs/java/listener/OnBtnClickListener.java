package listener;

/**
 * Stand-in for UpdateAppUtils 2.3 (teprinciple): a button click on the update dialog.
 * Returning true means the click is handled by the app and the library does nothing more.
 */
public interface OnBtnClickListener {
    boolean onClick();
}
