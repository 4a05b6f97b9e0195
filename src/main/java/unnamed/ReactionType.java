package unnamed;

/**
 * Three reaction kinds: heart, thumb and star.
 */
public enum ReactionType {
    Heart,
    Thumb,
    Star,
}
