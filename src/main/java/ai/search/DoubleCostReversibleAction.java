package ai.search;

/** An interface that abstracts from an action in a state-space search problem if there is always
  * a single reverse action. The interface {@code DoubleCostAction} is extended
  * by making it possible to return a reverse action. It should be remarked that there may or may
  * not exist a reverse action in a given instance of a problem.
  *
  * @see DoubleCostAction
  */
public interface DoubleCostReversibleAction extends DoubleCostAction {
  /** Returns the corresponding reverse action for this action, if existing. If there isn't a
    * reverse action in a given instance of a problem, returns {@code null}.
    *
    * <p>Applying the reverse action to the state that results from applying this action yields the
    * original state again. It should be remarked that, although a reverse action may be returned,
    * it may not be applicable in some states.
    *
    * @return the reverse action of the current action
    */
  public DoubleCostReversibleAction getReverseAction();

  /** Returns if a instance of {@code DoubleCostReversibleAction} that is meant to be the reverse
    * action of the current one is the correct reverse action in the current instance of the
    * problem.
    *
    * @param reverseAction the potential reverse action, not {@code null}
    * @return {@code true} if {@code reverseAction} is the reverse action of the current one, and
    *   {@code false} otherwise
    */
  public boolean reverseAction(DoubleCostReversibleAction reverseAction);
}
