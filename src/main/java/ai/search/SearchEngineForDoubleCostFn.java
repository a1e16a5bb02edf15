package ai.search;

import inf.util.Pair;

import java.util.LinkedList;
import java.util.List;

/** A general base class for search engines operating on a general definition of state spaces
  * having an individual cost value for each action transitioning from a state to a successor
  * state, and optimizing a given cost function.
  *
  * @param <S> must reference a subclass of {@code SearchStateForDoubleCostFn}
  */
public abstract class SearchEngineForDoubleCostFn<S extends SearchStateForDoubleCostFn> extends SearchEngine {
  /** An implementation of a search node in a search graph representing states of type {@code S}.
    * Several search-specific parameters have corresponding data members.
    */
  protected static class SearchNodeForDoubleCostFn<S extends SearchStateForDoubleCostFn> {
    /** Identification of a {@code SearchNodeForDoubleCostFn} instance for {@code toString}.
      * Counter incremented on each instance creation.*/
    private static long instanceCount = 0L;

    /** The state represented by this search node*/
    protected S state;

    /** The predecessor of this node in the search tree/graph, if any. If this node is the initial
      * node, the predecessor is {@code null}.
      */
    protected SearchNodeForDoubleCostFn<S> predecessor;

    /** The action the predecessor of this node is transformed to this node by, if any. If this
      * node is the initial node, the action is {@code null}.
      */
    protected DoubleCostAction action;

    /** The distance of this node to the root node. The root node itself has depth 0.*/
    protected int depth;

    /** The accumulated path cost value to this node, starting from the root node.*/
    protected double pathCost;

    /** The instance number of this node*/
    private long id;

    /** Returns a new {@code SearchNodeForDoubleCostFn} for the specified {@code state}.
      *
      * @param state must not be {@code null}
      * @param predecessor must be {@code null} if and only if {@code action} is {@code null}
      * @param action must be {@code null} if and only if {@code predecessor} is {@code null}
      */
    public SearchNodeForDoubleCostFn(S state, SearchNodeForDoubleCostFn<S> predecessor, DoubleCostAction action) {
      // check arguments
      assert state != null;

      // initialize fields
      id = instanceCount++;
      this.state = state;
      this.predecessor = predecessor;
      this.action = action;
      // set depth and cost
      if (predecessor == null) { // there is no predecessor
        // The root must have no action; it starts at depth 0 and path cost 0.
        assert action == null;
        depth = 0;
        pathCost = 0;
      }
      else { // there is a predecessor
        assert action != null;
        // These checks call apply, so they build a whole successor state and rely on the state's
        // equals. They run only with assertions enabled.
        assert predecessor.state.isApplicable(action);
        assert predecessor.state.apply(action).equals(state);
        depth = predecessor.depth + 1;
        // The cost is taken in the predecessor's state and added to its path cost. A predecessor
        // at cost 2.5 and an action costing 1.0 give 3.5, at depth predecessor.depth + 1.
        pathCost = predecessor.pathCost + action.getCost(predecessor.state);
      }
      // assert
      assert inValidState();
    }

    /** Declared here only for API documentation; {@code SearchNodeForDoubleCostFn} objects hence
      * do not have any type suitable for duplication, i.e., they are non-clonable.
      *
      * @return nothing, because it always throws a {@code CloneNotSupportedException}
      * @throws CloneNotSupportedException always to disable cloning
      */
    protected Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
    }

    /** Returns the state of the current node.
      *
      * @return the node's state
      */
    public S getState() {
      return state;
    }

    /** Returns the predecessor of this node in the search tree or graph. If this node is the root
      * node, the predecessor is {@code null}.
      *
      * @return the node's predecessor
      */
    public SearchNodeForDoubleCostFn<S> getPredecessor() {
      return predecessor;
    }

    /** Returns the action the predecessor of the current node is transformed by to this node. If
      * this node is the root node, {@code null} is returned.
      *
      * @return the node's predecessor-to-current-node action
      */
    public DoubleCostAction getAction() {
      return action;
    }

    /** Returns the depth in the search tree/graph this node is created at. If this node is the root
      * node, depth 0 is returned.
      *
      * @return the depth of the node
      */
    public int getDepth() {
      return depth;
    }

    /** Returns the accumulated cost value at the current node.
      *
      * @return the node's accumulated cost value
      */
    public double getPathCost() {
      return pathCost;
    }

    /** Replaces the predecessor and action of this node and recomputes its depth and path cost.
      * Consistency of the predecessor's state, the action and this node's state is checked only
      * in {@code assert} statements.
      *
      * @param predecessor must not be {@code null}
      * @param action must not be {@code null}
      */
    public void adjustPredecessor(SearchNodeForDoubleCostFn<S> predecessor, DoubleCostAction action) {
      // check arguments
      assert predecessor != null && action != null;
      assert predecessor.state.isApplicable(action);
      assert predecessor.state.apply(action).equals(state);

      // rewire graph
      this.predecessor = predecessor;
      this.action = action;
      depth = predecessor.depth + 1;
      // Only this node is rewired. Nodes that already have this node as predecessor keep their old
      // depth and path cost.
      pathCost = predecessor.pathCost + action.getCost(predecessor.state);
      // assert
      assert inValidState();
    }

    /** Checks if the current node is in a valid state according to its data members; returns
      * {@code true} if the data are valid.
      *
      * @return {@code true} if the data are in a valid state, or {@code false} otherwise
      */
    private boolean inValidState() {
      if (predecessor != null) { // there is a predecessor
        // The state's action class must accept the action's runtime class, and the action's state
        // class must accept the state's runtime class.
        assert state.getActionClass().isAssignableFrom(action.getClass());
        assert action.getStateClass().isAssignableFrom(state.getClass());
        assert predecessor.state.isApplicable(action);
        assert predecessor.state.apply(action).equals(state);
        assert depth == predecessor.depth + 1;
        // Exact double equality holds because the same expression is recomputed. It fails if the
        // predecessor's path cost changed after this node was wired.
        assert pathCost == predecessor.pathCost + action.getCost(predecessor.state);
      }
      // return
      return true;
    }

    /** Returns {@code true} if both refer to the same {@code SearchNodeForDoubleCostFn}.
      *
      * @param obj the reference object with which to compare.
      * @return {@code true} if {@code this} is the same as the {@code obj} argument;
      *   {@code false} otherwise.
      */
    public boolean equals(Object obj) {
      // Equality is by identity while hashCode follows the state. Two nodes holding equal states
      // hash alike but are never equal, so hash sets keep both.
      if (this == obj) {
	return true;
      }
      return false;
    }

    /** Returns a hash code for the current node. The hash code is based on the state contained by
      * that node.
      *
      * @return a hash code value for the current node
      */
    public int hashCode() {
      // The state's hash must not change while the node sits in a hash-based collection.
      return state.hashCode();
    }

    /** Returns a string describing the identification of the current {@code SearchNodeForDoubleCostFn}
      * instance. This includes an identifier, which distinguishes this instance of
      * {@code SearchNodeForDoubleCostFn} from other instances, as well as the string representation of
      * the contained state.
      */
    public String toString() {
      // The id comes from a static counter shared by all nodes of this class. It starts at 0 and
      // is incremented in the constructor.
      return Long.toString(id) + ": " + state.toString();
    }

    /** Returns the number of {@code SearchNodeForDoubleCostFn} instances created via constructor.*/
    public static long getInstanceCount() {
      return instanceCount;
    }
  }

  /** The state the search starts in.*/
  protected S initialState;
  /** The search node that represents the found goal state. This field value remains
    * {@code null} until a goal state was found.
    */
  protected SearchNodeForDoubleCostFn<S> foundGoalNode = null;

  /** Constructs a new instance of {@code SearchEngineForDoubleCostFn} with the specified search
    * limit, search space classification, and initial state.
    *
    * @param limit the new search limit
    * @param structure the type of graph (tree vs. GRAPH) for the state space to search.
    * @param state the initial state, must not be null
    * @throws IllegalArgumentException if specified search limit is negative or initial state is
    *   {@code null}
    */
  public SearchEngineForDoubleCostFn(S state, long limit, GraphType structure) {
    // The limit is checked in super first, so a negative limit with a null state reports the limit
    // error.
    super(limit, structure);
    // check arguments
    if (state == null) {
      throw new IllegalArgumentException("Initial state must not be null!");
    }

    // initialize fields
    initialState = state;
    foundGoalNode = null;
  }

  /** {@inheritDoc}
    *
    * <p>The result depends on whether a goal node has been set.
    */
  public boolean foundGoalState() {
    // A goal counts as found exactly when a subclass has set foundGoalNode.
    if (foundGoalNode != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /** {@inheritDoc}*/
  public int getSolutionDepth() {
    // Only an assertion guards this. With assertions off and no goal, the next line throws
    // NullPointerException.
    assert foundGoalState();
    return foundGoalNode.getDepth();
  }

  /** Returns the state contained by the node the search process starts at.
    *
    * @return the initial state, never {@code null}
    */
  public S getInitialState() {
    return initialState;
  }

  /** Returns the goal state, or {@code null}, if no goal state was found. Subclasses that offer
    * the ability to reset via public methods and allow method invocations other than
    * {@code setSearchLimit} and {@code doSearch} on the same search engine instance must ensure
    * that the goal state is in a valid state when this functions is called.
    *
    * @return the goal state, or {@code null}, if no goal state was found
    */
  public S getGoalState() {
    // Unlike the other solution getters, this one needs no goal and returns null instead.
    return (foundGoalNode == null) ? null : foundGoalNode.getState();
  }

  /** Returns the sequence of action-state pairs from the initial state to the goal state. The
    * first pair holds the initial state with a {@code null} action. Requires that a goal state
    * was found.
    *
    * @return the action-state sequence from the initial state to the goal state
    */
  @SuppressWarnings("unchecked")
  public List<Pair<DoubleCostAction, S>> getSolutionPath() {
    assert foundGoalState();
    // prepare result; concentrate on the path of nodes
    LinkedList<Pair<DoubleCostAction, S>> path = new LinkedList<Pair<DoubleCostAction, S>>();
    // This walks predecessor links from the goal to the root. addFirst puts the root first, and
    // its action is null. A goal at depth 2 yields 3 pairs.
    SearchNodeForDoubleCostFn<S> sn = foundGoalNode;
    // add nodes to search path from goal to start node
    while (sn != null) {
      path.addFirst(new Pair<DoubleCostAction, S>(sn.getAction(), sn.getState()));
      sn = sn.getPredecessor();
    }
    // return result
    return path;
  }

  /** Returns the accumulated path cost value from the initial state to the goal state. Requires
    * that a goal state was found.
    *
    * @return the path cost value from the start state to the goal state
    */
  public double getSolutionPathCost() {
    assert foundGoalState();
    // As in getSolutionDepth, only an assertion guards the null case.
    return foundGoalNode.getPathCost();
  }
}
