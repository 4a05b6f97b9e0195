package unnamed;

/**
 * Marks a view that edits the cover images of a work (TopFrameEditView). It declares no methods:
 * nothing calls a view through this type.
 */
public interface ImageEditListener {
}
