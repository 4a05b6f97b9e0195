package unnamed;

/**
 * Receives the text confirmed in an input dialog.
 */
public interface TextInputCallback {
    void onInput(String text);
}
