package unnamed;

/**
 * Callbacks for profile changes, item events and refresh state.
 */
public interface ProfileActionListener {
    /**
     * Nothing sends flag changes and the chat screen does not react to them, so by default it
     * does nothing.
     */
    default void onFlagChanged(int flag, boolean enabled) {
    }

    void onItemAdded(ActionInfo item);

    void onItemUpdated(ActionInfo item);

    void onItemRemoved(ActionInfo item);

    void onUserNoteChanged(long uid, String note);

    void onUserNoteSaved(long uid, String note);

    void onRefreshStarted();

    void onRefreshFinished();
}
