package ai.search;

/** This interface abstracts from the concept of an action in a state-space search problem.
  * It matches with the interface {@code SearchStateForIntCostFn}.
  */
public interface IntCostAction {
  /** Returns the class object of the states this type of action may be applied in.
    *
    * @return the class object of the states action is applicable to
    */
  public Class<? extends SearchStateForIntCostFn> getStateClass();

  /** Returns the cost of applying the action to a specific state.
    *
    * @param state the state the action is applied to
    * @return the cost of applying the action to a specific state
    */
  public int getCost(SearchStateForIntCostFn state);
}
