package constpool;

/**
 * Common base class for member references.
 */
public abstract class MemberRef extends ConstantPoolEntry {
    /**
     * {@code non-null;} the defining class
     */
    private final HistoryHost owner;

    /**
     * {@code non-null;} the name-and-type
     */
    private final NameAndType nameAndType;

    /**
     * Constructs an instance.
     * @param definingClass {@code non-null;} the defining class
     * @param nat {@code non-null;} the name-and-type
     */
    MemberRef(HistoryHost definingClass, NameAndType nat) {
        // Both fields are checked here so that equals, hashCode and the comparison can use them
        // without null guards.
        if (definingClass == null) {
            throw new NullPointerException("definingClass == null");
        }

        if (nat == null) {
            throw new NullPointerException("nat == null");
        }

        this.owner = definingClass;
        this.nameAndType = nat;
    }

    /** {@inheritDoc} */
    @Override
    public final String toDisplayString() {
        return owner.getName() + "." + nameAndType.getName();
    }

    /** {@inheritDoc} */
    @Override
    protected int compareSameType(PoolEntry entry) {
        MemberRef ref = (MemberRef) entry;
        // Sorts by defining class first and then by the name-and-type sort key, so references from
        // one class end up next to each other.
        int compare = owner.compareTo(ref.owner);
        if (compare != 0) {
            return compare;
        }
        return nameAndType.getSortKey().compareTo(ref.nameAndType.getSortKey());
    }

    @Override
    public final boolean equals(Object other) {
        // Compares exact classes rather than using instanceof, so two different subclasses with
        // the same owner and name-and-type are never equal.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        MemberRef ref = (MemberRef)other;
        return owner.equals(ref.owner)
            && nameAndType.equals(ref.nameAndType);
    }

    /**
     * Gets the defining class.
     * @return {@code non-null;} the defining class
     */
    public final HistoryHost getOwner() {
        return owner;
    }

    /**
     * Gets the name-and-type.
     * @return {@code non-null;} the name-and-type
     */
    public final NameAndType getNameAndType() {
        return nameAndType;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal references hash alike. The * is applied
        // before the ^, giving (owner * 31) XOR nameAndType.
        return owner.hashCode() * 31 ^ nameAndType.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return getKindName() + "{" + toDisplayString() + "}";
    }
}
