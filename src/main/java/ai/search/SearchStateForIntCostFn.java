package ai.search;

import inf.util.Pair;

import java.util.Iterator;

/** Interface for the projection component of a search problem, a specification of a state space.
  * Using this interface, the search engine does not need to handle the generation of successor
  * states itself; the method {@code successors} is implemented by the state space. Abstract
  * implementations of {@code SearchStateForIntCostFn} are available that provide a generic
  * implementation of the {@code successors} method.
  *
  * @see #isGoalState
  * @see SearchStateForDoubleCostFn
  */
public interface SearchStateForIntCostFn {
  /** The class object for the actions applicable to states of this type.
    */
  public Class<? extends IntCostAction> getActionClass();

  /** An indicator for an implemented goal test. If there are multiple goal states implementations
    * should return {@code true} if and only if an arbitrary one of the goal states is currently
    * represented.
    *
    * @return {@code true} if the current state is a goal state, or {@code false} otherwise
    */
  public boolean isGoalState();

  /** Determines whether an action is applicable in the current state.
    *
    * @param action the action, not {@code null}
    * @return {@code true} if the action is applicable in the current state, or {@code false} otherwise
    */
  public boolean isApplicable(IntCostAction action);

  /** Applies the specified action at the current state, and returns the resulting state.
    *
    * @param a the action, not {@code null}
    * @return the state the action transforms the current state to
    */
  public SearchStateForIntCostFn apply(IntCostAction a);

  /** Returns an iterator over all successors of the current state as action-state pairs. The
    * successor enumeration order is implementation dependent.
    *
    * @return the iterator; {@code hasNext} is {@code false} if and only if the current
    *   state has no successors
    */
  public <S extends SearchStateForIntCostFn> Iterator<Pair<IntCostAction, S>> successors();
}
