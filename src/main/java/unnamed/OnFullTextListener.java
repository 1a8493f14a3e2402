package unnamed;

/**
 * Told by a card field when it is complete, so the form can move to the next field.
 */
public interface OnFullTextListener {
    void onFullTextChange(int fieldIndex);
}
