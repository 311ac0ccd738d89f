/*
 * Picks which child drawable to show from the current state flags, storing each child together
 * with the state set it matches in a shared StateListState. On every state change, onStateChange
 * scans the stored sets in insertion order, selects the first match and falls back to the wildcard
 * entry. extractStateSet turns XML attributes into a state set, using negative ids for states that
 * must be off. mutate clones the state-set arrays so edits no longer reach other drawables that
 * share the same constant state.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/**
 * A DrawableContainer that selects a drawable based on the drawable's
 * current state.
 */
public class StateListDrawable2 extends DrawableContainer {
    /**
     * Typed view of the container's constant state, kept in step by setConstantState.
     */
    private StateListState state;
    private boolean mutated;

    StateListDrawable2(StateListState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    StateListDrawable2(StateListState state, Resources res) {
        setConstantState(new StateListState(state, this, res));
        // Selects the initial child at once, so the right image shows before any state change
        // arrives.
        onStateChange(getState());
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);
        // A theme can change the children, so the selection is recomputed for the current state.
        onStateChange(getState());
    }

    @Override
    void setConstantState(DrawableContainerState state) {
        super.setConstantState(state);
        if (state instanceof StateListState) {
            this.state = (StateListState) state;
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        int idx = state.findStateIndex(stateSet);
        // The wildcard matches any state set, so an entry with an empty state set acts as the
        // default; if there is no such entry, idx stays -1.
        if (idx < 0) {
            idx = state.findStateIndex(StateSet.WILD_CARD);
        }
        // selectDrawable is called first so that it still runs when the superclass has already
        // reported a change.
        return selectDrawable(idx) || changed;
    }

    @Override
    StateListState createConstantState() {
        return new StateListState(state, this, null);
    }

    /**
     * Helper to extract a stateset from an XML attribute set.
     */
    int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
        final int numAttrs = attrs.getAttributeCount();

        // Enumerate attributes from the XML tag and extract stateset.
        int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; ++i) {
            final int attrId = attrs.getAttributeNameResource(i);

            // Every attribute other than id and drawable is treated as a state.
            if (attrId != 0 && attrId != android.R.attr.id && attrId != android.R.attr.drawable) {
                // For example, state_pressed="false" is stored as -attrId, meaning that the state
                // must be absent.
                states[j++] = attrs.getAttributeBooleanValue(i, false) ? attrId : -attrId;
            }
        }
        // Drops the unused tail left by skipped attributes: three attributes, one of which is
        // drawable, give an array of length 2.
        states = StateSet.trimStateSet(states, j);
        return states;
    }

    @Override
    public Drawable mutate() {
        // super.mutate() returning this means the container took its own constant state; only
        // then, and only once, are the state sets cloned.
        if (!mutated && super.mutate() == this) {
            state.cloneStateSets();
            mutated = true;
        }
        return this;
    }

    static class StateListState extends DrawableContainerState {
        int[][] stateSets;

        StateListState(StateListState orig, StateListDrawable2 owner, Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                // Shares the original array; cloneStateSets later gives a mutated drawable its own
                // copy.
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }

        // overrides from DrawableContainerState
        @Override
        public void growArray(int oldSize, int newSize) {
            super.growArray(oldSize, newSize);
            final int[][] newStateSets = new int[newSize][];
            // Keeps stateSets as long as the children array, so addStateSet can index it by child
            // position.
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
            stateSets = newStateSets;
        }

        int addStateSet(int[] stateSet, Drawable drawable) {
            final int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

        int findStateIndex(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();
            // The first match wins, so more specific sets have to be added before general ones.
            for (int i = 0; i < count; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateListDrawable2(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new StateListDrawable2(this, res);
        }

        @Override
        void cloneStateSets() {
            final int[][] stateSets = this.stateSets;
            final int[][] newStateSets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--) {
                // Copies each inner array as well, so later edits to one state set do not reach
                // the shared original.
                newStateSets[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            this.stateSets = newStateSets;
        }
    }
}
