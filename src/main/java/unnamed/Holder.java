package unnamed;

/**
 * Hook object registered at startup (AppInitializer.noopTracker); it carries no behaviour of its
 * own, subclasses add what they need.
 */
public abstract class Holder {
}
