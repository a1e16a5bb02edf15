package ai.search;

import inf.util.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An implementation of {@code SearchStateForIntCostFn} that provides a brute-force,
  * generic implementation of the {@code successors} method. If it is possible to implement the
  * {@code getAllPossibleActions} method easily, this class can be used to provide
  * an implementation of the {@code SearchStateForIntCostFn} interface with fewer work in some
  * cases.
  */
public abstract class AbstractSearchStateForIntCostFn
               implements SearchStateForIntCostFn {
  /** An iterator that implements the {@code successors} iterator in a generic way, checking for all
    * possible actions if they are applicable to this state. Requires that this search space
    * implements the {@code getAllPossibleActions} method for which all needed effort has to be made.
    */
  class GenericSuccessorIterator implements Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> {
    /** All actions that could possibly be relevant for the surrounding
      * {@code AbstractSearchStateForIntCostFn} instance.
      */
    private IntCostAction[] allPossibleActions;
    /** The current index in 'allPossibleActions'.*/
    private int nextActionIndex;
    /** The next action, or {@code null}, if there is none.*/
    private IntCostAction nextAction;

    /** Constructs a new {@code GenericSuccessorIterator} for the current state.*/
    GenericSuccessorIterator() {
      // get all possible actions
      allPossibleActions = getAllPossibleActions();
      // position past end of 'allPossibleActions'
      nextActionIndex = allPossibleActions.length;
      // find first applicable action
      setNextAction();
      // assert
      assert (nextActionIndex >=0) == (nextAction != null);
    }

    /** Returns {@code true} if there is a next action; returns {@code false} otherwise.
      *
      * @return {@code true} if there is a next action; {@code false} otherwise
      */
    public boolean hasNext() {
      // assert
      assert (nextActionIndex >=0) == (nextAction != null);
      // return result
      return (nextActionIndex >= 0);
    }

    /** Returns the next action (action-state pair) in the iteration, i.e. an action applicable in
      * the current state and the result of applying that action to the current state.
      *
      * @return the next action-state pair in the iteration
      * @throws NoSuchElementException if there is no next existing action
      */
    public Pair<IntCostAction, SearchStateForIntCostFn> next() {
      // check for the end of the iteration
      if (nextActionIndex < 0) {
        // The index only goes negative once setNextAction finds no further applicable action, so a
        // negative index means exhaustion and nextAction is null.
        throw new NoSuchElementException();
      }
      // prepare the result
      Pair<IntCostAction, SearchStateForIntCostFn> result =
        new Pair<IntCostAction, SearchStateForIntCostFn>(nextAction, apply(nextAction));
      // find the next action in calling order
      setNextAction();
      // assert
      assert (nextActionIndex >=0) == (nextAction != null);
      // return result
      return result;
    }

    /** Always throws a {@code UnsupportedOperationException}.
      */
    public void remove() {
      // Successors are generated from a candidate array, so there is no underlying collection an
      // element could be removed from.
      throw new UnsupportedOperationException();
    }

    /** Sets 'nextAction' to the next applicable action in calling order in the current state.
      * Requires that 'allPossibleActions' contains all relevant actions in the surrounding
      * {@code AbstractSearchStateForIntCostFn} instance. If there are no more applicable actions,
      * 'nextAction' is set to null; the field 'nextActionIndex' is not reset in this case.
      */
    private void setNextAction() {
      do {
        // Pre-decrement scans backwards from length - 1, since the constructor put the index at
        // the length. For 3 actions it tries 2, 1 and 0, then ends at -1. An empty array ends
        // immediately.
        if (--nextActionIndex < 0) {
          // Clearing is needed because the loop may have left a non-applicable action here.
          // hasNext depends on nextAction being null exactly when the index is negative.
          nextAction = null;
          return;
        }
      } while (!isApplicable(nextAction = allPossibleActions[nextActionIndex]));
    }
  }

  /** Returns all actions that may be applicable in the current
    * {@code AbstractSearchStateForIntCostFn} instance. Implementations must not return
    * {@code null}, but an array of length zero if the current state space has only states without
    * any applicable action, or there are no applicable actions in the current state.
    *
    * @return all possibly applicable actions in the current state space
    */
  public abstract IntCostAction[] getAllPossibleActions();

  /** Returns an iterator over all successors of the current state. Iteration order follows
    * {@code getAllPossibleActions} in reverse, starting with the last index. This is a brute-force,
    * generic definition, which requires, however, that all relevant actions can be enumerated by
    * {@code getAllPossibleActions}.
    *
    * @return {@inheritDoc}
    * @see #getAllPossibleActions()
    */
  public Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> successors() {
    // Every call makes a new iterator that fetches getAllPossibleActions again and rechecks
    // applicability, so iterators never share a position.
    return new GenericSuccessorIterator();
  }
}
