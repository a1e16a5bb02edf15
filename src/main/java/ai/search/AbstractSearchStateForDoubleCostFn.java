package ai.search;

import inf.util.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An implementation of {@code SearchStateForDoubleCostFn} that provides a brute-force,
  * generic implementation of the {@code successors} method. If it is possible to implement the
  * {@code getAllPossibleActions} method easily, this class can be used to provide
  * an implementation of the {@code SearchStateForDoubleCostFn} interface with fewer work in some
  * cases.
  */
public abstract class AbstractSearchStateForDoubleCostFn
               implements SearchStateForDoubleCostFn {
  /** An iterator that implements the {@code successors} iterator in a generic way, checking for all
    * possible actions if they are applicable to this state. Requires that this search space
    * implements the {@code getAllPossibleActions} method for which all needed effort has to be made.
    */
  class GenericSuccessorIterator implements Iterator<Pair<DoubleCostAction, SearchStateForDoubleCostFn>> {
    /** All actions that could possibly be relevant for the surrounding
      * {@code AbstractSearchStateForDoubleCostFn} instance.
      */
    private DoubleCostAction[] allPossibleActions;
    /** The current index in 'allPossibleActions'.*/
    private int nextActionIndex;
    /** The next action, or {@code null}, if there is none.*/
    private DoubleCostAction nextAction;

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
    public Pair<DoubleCostAction, SearchStateForDoubleCostFn> next() {
      // check for the end of the iteration
      if (nextActionIndex < 0) {
        // The index only drops below zero when setNextAction has run out of actions, so a negative
        // index marks exhaustion and nextAction is null then.
        throw new NoSuchElementException();
      }
      // prepare the result
      Pair<DoubleCostAction, SearchStateForDoubleCostFn> result =
        new Pair<DoubleCostAction, SearchStateForDoubleCostFn>(nextAction, apply(nextAction));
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
      // Successors are produced from an array of candidate actions, so there is no backing
      // collection to remove from.
      throw new UnsupportedOperationException();
    }

    /** Sets 'nextAction' to the next applicable action in calling order in the current state.
      * Requires that 'allPossibleActions' contains all relevant actions in the surrounding
      * {@code AbstractSearchStateForDoubleCostFn} instance. If there are no more applicable actions,
      * 'nextAction' is set to null; the field 'nextActionIndex' is not reset in this case.
      */
    private void setNextAction() {
      do {
        // Pre-decrement walks the array backwards from length - 1, because the constructor set the
        // index to the length. With 3 actions it tests index 2, 1 and 0, then stops at -1. With an
        // empty array it stops at once.
        if (--nextActionIndex < 0) {
          // This must be cleared because the loop may have stored a non-applicable action last.
          // hasNext relies on nextAction being null exactly when the index is negative.
          nextAction = null;
          return;
        }
      } while (!isApplicable(nextAction = allPossibleActions[nextActionIndex]));
    }
  }

  /** Returns all actions that may be applicable in the current
    * {@code AbstractSearchStateForDoubleCostFn} instance. Implementations must not return
    * {@code null}, but an array of length zero if the current state space has only states without
    * any applicable action, or there are no applicable actions in the current state.
    *
    * @return all possibly applicable actions in the current state space
    */
  public abstract DoubleCostAction[] getAllPossibleActions();

  /** Returns an iterator over all successors of the current state. Iteration order follows
    * {@code getAllPossibleActions} in reverse, starting with the last index. This is a brute-force,
    * generic definition, which requires, however, that all relevant actions can be enumerated by
    * {@code getAllPossibleActions}.
    *
    * @return {@inheritDoc}
    * @see #getAllPossibleActions()
    */
  public Iterator<Pair<DoubleCostAction, SearchStateForDoubleCostFn>> successors() {
    // Each call builds a fresh iterator that calls getAllPossibleActions again and tests
    // applicability anew, so iterators never share a position.
    return new GenericSuccessorIterator();
  }
}
