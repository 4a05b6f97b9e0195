/*
 * When the object is collected, reports the held ResourceRef and its current value to the global
 * release handler, unless clear() has already dropped the reference. super.finalize runs even if
 * the handler throws.
 */
package unnamed;

public class ReferenceCleaner {
    public ResourceRef<?> reference;

    public ReferenceCleaner(final ResourceRef<?> reference) {
        this.reference = reference;
    }

    public void clear() {
        reference = null;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            final ResourceRef<?> reference = this.reference;
            if (reference != null) {
                final ResourceRef.ReleaseHandler handler = ResourceRef.getReleaseHandler();
                if (handler != null) {
                    handler.onRelease(reference, new ReleaseEvent(reference.get()));
                }
            }
        } finally {
            super.finalize();
        }
    }
}
