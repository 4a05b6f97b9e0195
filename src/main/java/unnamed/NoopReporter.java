package unnamed;

/**
 * Reporter hook that reports nothing; AppInitializer registers one through Callbacks.handle.
 */
public class NoopReporter {
}
