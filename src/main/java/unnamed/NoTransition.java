/*
 * Provides a transition that never animates, shared as one instance, and a factory that always
 * hands out that instance.
 */
package unnamed;

public class NoTransition<R> implements Transition<R> {
    public static final NoTransition<?> EMPTY = new NoTransition<>();

    public static final TransitionFactory<?> EMPTY_FACTORY = new NoTransitionFactory<>();

    public static <R> TransitionFactory<R> getFactory() {
        // One factory serves every type parameter because neither the factory nor the transition
        // reads R.
        return (TransitionFactory<R>) EMPTY_FACTORY;
    }

    @Override
    public boolean handleResult(R current, Transition.TransitionAdapter adapter) {
        // Returning false leaves the result for the adapter to show directly.
        return false;
    }

    public static class NoTransitionFactory<R>
            implements TransitionFactory<R> {
        @Override
        public Transition<R> build(DataSource2 dataSource, boolean isFirstResource) {
            return (Transition<R>) EMPTY;
        }
    }
}
