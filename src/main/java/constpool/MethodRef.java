package constpool;

/**
 * A method reference constant pool element.
 */
public final class MethodRef extends LongClickHandler {
    /**
     * Constructs an instance.
     * @param definingClass {@code non-null;} the defining class
     * @param nat {@code non-null;} the name-and-type
     */
    public MethodRef(HistoryHost definingClass, NameAndType nat) {
        // Only forwards both arguments; the kind name below is all this class adds.
        super(definingClass, nat);
    }

    /** {@inheritDoc} */
    @Override
    public String getKindName() {
        return "method";
    }
}
