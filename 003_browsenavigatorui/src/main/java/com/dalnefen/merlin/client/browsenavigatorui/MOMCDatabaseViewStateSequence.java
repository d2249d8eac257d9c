/*
 * Back and forward history kept as two stacks whose combined size is capped at MAX_SEQUENCE_SIZE.
 * The activate methods push the given current state onto the opposite stack, then pop and activate
 * the target. addPrevious records a new state and clears forward history.
 */
package com.dalnefen.merlin.client.browsenavigatorui;

import java.util.Stack;

public class MOMCDatabaseViewStateSequence {
    private Stack _nextStack = new Stack();
    private Stack _prevStack = new Stack();
    
    public static final int MAX_SEQUENCE_SIZE = 8;
    
    
    public MOMCDatabaseViewStateSequence() {
        _init();
    }


    /**
     * Returns the activated state, or null with both stacks unchanged when there is nothing to
     * move to.
     */
    public MOMCDatabaseViewState activateNext(MOMCDatabaseViewState currentState) {
        MOMCDatabaseViewState state = null;
        if (!_nextStack.empty()) {
            _prevStack.push(currentState);
            state = (MOMCDatabaseViewState)_nextStack.pop();
            activate(state);
        }
        return state;
    }

    public MOMCDatabaseViewState activatePrevious(MOMCDatabaseViewState currentState) {
        MOMCDatabaseViewState state = null;
        if (!_prevStack.empty()) {
            _nextStack.push(currentState);
            state = (MOMCDatabaseViewState)_prevStack.pop();
            activate(state);
        }
        return state;
    }

    public void addPrevious(MOMCDatabaseViewState state) {
        _nextStack.clear();
        _prevStack.push(state);
        // Only this method grows the total, since the activate methods move one entry each way.
        // For example, with the limit of 8, a ninth previous entry removes the bottom, oldest,
        // entry.
        _enforceSequenceLimit(getMaxStateCount());
    }

    public MOMCDatabaseViewState getNext() {
        if (_nextStack.empty()) {
            return null;
        } else {
            return (MOMCDatabaseViewState)_nextStack.peek();
        }
    }

    public MOMCDatabaseViewState getPrevious() {
        if (_prevStack.empty()) {
            return null;
        } else {
            return (MOMCDatabaseViewState)_prevStack.peek();
        }
    }

//////// INTERNAL METHODS //////////
    protected void activate(MOMCDatabaseViewState state) {
        state.activate();
    }
    
    /**
     * Overriding this changes the cap that addPrevious enforces.
     */
    protected int getMaxStateCount() {
        return MAX_SEQUENCE_SIZE;
    }
    
    private void _init() {
    }
    

    // Drops the oldest entries from the larger stack until the total fits the limit.
    private void _enforceSequenceLimit(int limit) {
        // Ties are taken from the next stack. For example, with 5 previous, 5 next and a limit of
        // 8, next drops to 4, then previous drops to 4.
        int total = 0;
        do {
            int prevSize = _prevStack.size();
            int nextSize = _nextStack.size();
            total = prevSize+nextSize;
            if (total > limit) {
                if ((prevSize > nextSize)&&(prevSize > 0)) {
                    _prevStack.removeElementAt(0);
                } else {
                    _nextStack.removeElementAt(0);
                }
            }
        } while (total > limit);
    }

}
