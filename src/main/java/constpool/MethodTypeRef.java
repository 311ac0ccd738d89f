package constpool;

import descriptor.ConstantType;
import descriptor.Descriptor;

/**
 * A method type constant pool element.
 */
public final class MethodTypeRef extends ConstantPoolEntry {
    /** {@code non-null;} the type descriptor */
    private Descriptor descriptor;

    /**
     * Constructs an instance.
     *
     * @param descriptor {@code non-null;} the type descriptor
     */
    public MethodTypeRef(Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** {@inheritDoc} */
    @Override
    public String toDisplayString() {
        return descriptor.getText();
    }

    /** {@inheritDoc} */
    @Override
    protected int compareSameType(PoolEntry other) {
        MethodTypeRef mtRef = (MethodTypeRef)other;
        // Orders by descriptor alone, which matches equals and hashCode, since they also look only
        // at the descriptor.
        return descriptor.compareTo(mtRef.getDescriptor());
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also returns false for null, so no separate null check is needed. The class
        // is final, so this is an exact type match.
        if (!(other instanceof MethodTypeRef)) {
            return false;
        }
        MethodTypeRef mtRef = (MethodTypeRef)other;
        return getDescriptor().equals(mtRef.getDescriptor());
    }

    /** {@inheritDoc} */
    @Override
    public String getKindName() {
        return "proto";
    }

    /**
     * Gets the type descriptor.
     * @return the type descriptor
     */
    public Descriptor getDescriptor() {
        return this.descriptor;
    }

    /** {@inheritDoc} */
    @Override
    public ConstantType getType() {
        return ConstantType.METHOD_TYPE;
    }

    @Override
    public int hashCode() {
        // Built from the descriptor alone, consistent with equals.
        return descriptor.hashCode();
    }

    @Override
    public final String toString() {
        return getKindName() + "{" + toDisplayString() + '}';
    }
}
