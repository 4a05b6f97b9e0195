/*
 * Declares callbacks for playback state changes, play toggles, play progress updates and seek
 * state changes. Each callback exists in two forms: one taking a FlagListener and an Alt form
 * taking a Component.
 */
package unnamed;

public interface PlaybackListener extends CombinedCallback, StateListener {
    void onPlaybackState(FlagListener listener, int oldState, int newState);

    void onPlaybackStateAlt(Component component, int oldState, int newState);

    void onPlayToggled(FlagListener listener, boolean flag);

    void onPlayToggledAlt(Component component, boolean flag);

    void onPlayUpdate(FlagListener listener, boolean flag, float ratio, int offset, int size, int limit);

    void onPlayUpdateAlt(Component component, boolean flag, float ratio, int offset, int size, int limit);

    void onSeekState(FlagListener listener, int oldState, int newState);

    void onSeekStateAlt(Component component, int oldState, int newState);
}
