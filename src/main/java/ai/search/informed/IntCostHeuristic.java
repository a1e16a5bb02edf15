package ai.search.informed;

import ai.search.SearchStateForIntCostFn;

/**
  * Base class of search heuristics.
  **/
public abstract class IntCostHeuristic<S extends SearchStateForIntCostFn>
{
  @Override
  protected Object clone ()
   throws CloneNotSupportedException
  {
    // Cloning is always refused with CloneNotSupportedException.
    throw new CloneNotSupportedException();
  }

  /**
   * The A* searcher expands each state at most once only when this holds.
   */
  public abstract boolean isConsistent ();
  /**
    * Returns value of heuristic for this state, i.e. estimated distance to a goal state.
    **/
  public abstract int goalDistance (S st);

}
