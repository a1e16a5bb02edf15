package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.Iterator;

/**
 * Implementation of Korf's Recursive Best-First Search (RBFS) for action
 * costs by integer numbers. The algorithm stores only the nodes that are
 * necessary to reconstruct the f-values of the successors of the nodes on
 * the current search path.
 * <p>
 * When the actions are reversible, an action that reverses the previous
 * action is not applied. When repetition testing is on, a successor state
 * that already appears on the current path is not generated.
 * <p>
 * This implementation keeps a fixed-size stack of nodes in memory, which
 * is allocated at the beginning of the search.
 */
public class RBFSearcherForIntCostFn<S extends SearchStateForIntCostFn>
extends BestFirstSearcherForIntCostFn<S>
{
  //------------------------------------------------------------------
  // Private constants
  //------------------------------------------------------------------

  /**
   * This is used to encode those nodes that cannot lead to the goal node.
   */
  private static final int FAILURE = Integer.MAX_VALUE;

  //------------------------------------------------------------------
  // Private inner classes
  //------------------------------------------------------------------

  /**
   * This struct-like inner class is used to keep information of the
   * current backtrace state in a stack of such CtrlInfo objects.
   */
  private static class CtrlInfo
  {
    /**
     * Stack indices of the nodes at this level; each level's successors are stored in first..last,
     * starting at the slot right after the parent level's last.
     */
    public int first;
    public int last;
    /**
     * The f-value that nodes at this level may reach before the search backtracks out of the
     * level.
     */
    public int fLimit;
    /**
     * Written by getBestFValue: the lowest f-value among the other nodes of the level, or
     * Integer.MAX_VALUE if the level has one node.
     */
    public int bestLocalAlt;
    /**
     * Written by getBestFValue: the stack index of the node with the lowest f-value.
     */
    public int bestSucc;

    /**
     * Constructor for CtrlInfo objects.
     * @param first the first stack index of the nodes at this level.
     * @param last the last stack index of the nodes at this level.
     * @param limit the f-value limit (alternative).
     */
    CtrlInfo(int first, int last, int limit)
    {
      this.first = first;
      this.last = last;
      this.fLimit = limit;
    }
  }

  //------------------------------------------------------------------
  // Private member fields
  //------------------------------------------------------------------

  /**
   * The search stack where the search nodes are stored.
   */
  protected SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>[] searchStack;

  /**
   * The f-values of the nodes currently on the search stack.
   */
  protected int[] fValues;

  /**
   * The size of the search stack.
   */
  private int stackSize;

  /**
   * The top-most index of the current control stack.
   */
  private int stackIndex;

  /**
   * The control-stack that utilizes the actual search stack.
   */
  private CtrlInfo[] ctrlStack;

  /**
   * The number of nodes explored (expanded) in the search.
   */
  private long nrExplored;

  /**
   * Counts the number of nodes generated in the search.
   */
  private long nrGenerated;

  //------------------------------------------------------------------
  // Public constructors and public methods
  //------------------------------------------------------------------

  /**
   * This constructor can be used to fix the initial state of the search.
   * A search stack of 1024 nodes is used.
   * @param state the start state for the search.
   * @param limit limit of states that are counted up to the goal (at
   *        the worst).
   * @param structure graph structuring model to be used in this search
   *        (acyclic structure assumes non-reversible search actions).
   * @param heuristic a heurstic object that can be utilized in the 
   *        computation of node preferences.
   */
  public RBFSearcherForIntCostFn(S state,
                                 IntCostHeuristic<S> heuristic,
                                 long limit,
                                 SearchEngine.GraphType structure)
  {
    this(state, heuristic, 1024, limit, structure);
  }

  /**
   * This constructor can be used to fix the initial state of the search.
   * @param state the start state for the search.
   * @param stackSize the size of the search stack.
   * @param limit limit of states that are counted up to the goal (at
   *        the worst).
   * @param structure graph structuring model to be used in this search
   *        (acyclic structure assumes non-reversible search actions).
   * @param heuristic a heurstic object that can be utilized in the 
   *        computation of node preferences.
   */
  public RBFSearcherForIntCostFn(S state,
                                 IntCostHeuristic<S> heuristic,
                                 int stackSize,
                                 long limit,
                                 SearchEngine.GraphType structure)
  {
    super(state, heuristic, limit, structure);
    // initialize writes slot 0 of each array, so at least one slot is required.
    assert(stackSize >= 1);
    this.stackSize = stackSize;
    initialize();
    assert(inValidState());
  }

  /**
   * Setting the flag for breadth-first search is not possible in
   * Korf's algorithm.
   */
  public void setBreadthFirstTendency()
  {
    // RBFS always orders by the stored f-values, so no tie-breaking tendency can be chosen.
    throw new UnsupportedOperationException();
  }

  /**
   * Runs the search until a goal is found, the search space is
   * exhausted, the generation limit is reached or the search is
   * interrupted.
   */
  public void doSearch()
  {
    searchStarted = true;
    foundGoalNode = null;

    /* At each iteration of the loop, the current level of the
     * search is described by currentInfo and stackIndex. The best
     * node of the level is expanded if its f-value does not exceed
     * the level's f-limit; otherwise the search backtracks.
     */
    boolean reversibleActions = IntCostReversibleAction.class.
      isAssignableFrom(getInitialState().getActionClass());
    CtrlInfo currentInfo = ctrlStack[stackIndex];

    while (nrGenerated < searchLimit)
    {
      assert(stackIndex >= 0);
      assert(inValidState());

      if (doInterrupt)
      {
        doInterrupt = false;
        return;
      }

      assert(currentInfo != null);
      assert(currentInfo.last >= currentInfo.first);
      // Must run before bestSucc and bestLocalAlt are read, because it rewrites both fields.
      int bestFValue = getBestFValue(currentInfo);
      // The root level's fLimit is Integer.MAX_VALUE, so the first test can never fire there; the
      // second test is what catches a level whose nodes are all FAILURE.
      if (bestFValue > currentInfo.fLimit ||
          bestFValue == Integer.MAX_VALUE)
      {
        // No better solution available or a dead-end,
        // backtrack until there is a chance to find one.
        stackIndex--;
        // stackIndex was already decremented, so the backed-up bestFValue is stored in the parent
        // level's best node.
        currentInfo = backtrack(currentInfo.fLimit, bestFValue);
        // Level 0 holds only the initial state, so coming back to it ends the search.
        if (stackIndex == 0)
        {
          return;
        }
        continue;
      }

      SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> currentNode =
        searchStack[currentInfo.bestSucc];
      // Invariant: every node at level k of ctrlStack has depth k.
      assert(currentNode.getDepth() == stackIndex);
      S currentState = currentNode.getState();
      // Children may run only until they exceed the better of the inherited limit and the best
      // sibling. For example, fLimit 20 and bestLocalAlt 14 give the children a limit of 14.
      int nextFLimit =
        Math.min(currentInfo.fLimit, currentInfo.bestLocalAlt);
      if (traceStream != null)
      {
        printTrace("current state: " + currentNode +
                   " (f=" + fValues[currentInfo.bestSucc] +
                   ", alt=" + nextFLimit + ')');
      }

      // Post-increment yields on the first expansion and then on every yieldFrequency-th one.
      // yieldFrequency must not be zero.
      if (nrExplored++ % yieldFrequency == 0)
      {
        Thread.yield();
      }

      // A potential goal node has been found.
      if (currentState.isGoalState())
      {
        foundGoalNode = currentNode;
        // The goal's entry is backed up as FAILURE so that a later doSearch call does not select
        // the same node again.
        currentInfo = backtrack(currentInfo.fLimit, Integer.MAX_VALUE);
        return;
      }

      // The successors are stored after the nodes of the current level.
      int nextSI = currentInfo.last + 1;
      // Successors go above every live level, so entries of levels already left are overwritten.
      assert(nextSI >= stackIndex);

      // The elements are not checked by type; they must really be action/state
      // pairs.
      Iterator<Pair<IntCostAction, S>> succi =
        currentState.successors();

      while (succi.hasNext())
      {
        Pair<IntCostAction, S> asPair = succi.next();
        IntCostAction act = asPair.comp1;
        assert(act != null);
        S newState = asPair.comp2;
        assert(newState != null);

        if (reversibleActions)
        {
          // An alternative, cheaper test for cycles.
          IntCostAction prevAct = currentNode.getAction(); 
          // The root node has a null action, so its successors are never filtered here.
          if (prevAct != null &&
              ((IntCostReversibleAction)prevAct).
              reverseAction((IntCostReversibleAction)act))
          {
            continue;
          }
        }

        if (doRepeatTest)
        {
          // Skips states that already appear on the current path.
          SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> oldNode;
          // The loop body is empty on purpose. It walks from the current node up to the root, so
          // the cost grows with the depth.
          for (oldNode = currentNode;
               oldNode != null &&
                 !newState.equals(oldNode.getState());
               oldNode = oldNode.getPredecessor());
          if (oldNode != null)
          {
            continue;
          }
        }

        // Create the new state and push it into the stack.
        SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> newNode =
          new SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>
          (newState, currentNode, act);
        // Only an assertion. With assertions off, a path whose summed branching exceeds stackSize
        // throws ArrayIndexOutOfBoundsException.
        assert(nextSI < stackSize);
        searchStack[nextSI] = newNode;

        int newFV = (newNode.getPathCost() +
                     h.goalDistance(newNode.getState()));
        // Children inherit the parent's stored value if it is larger. For example, a parent backed
        // up to 12 and a child with g+h=9 stores 12, so a re-expanded subtree keeps the value
        // learned earlier.
        fValues[nextSI] = Math.max(bestFValue, newFV);

        if (traceStream != null)
        {
          printTrace("successor state: " + newNode +
                     " (f=" + fValues[nextSI] + ')');
        }
        nextSI += 1;
      }

      int nrOfSuccessors = nextSI - currentInfo.last - 1;
      // Every successor was filtered out. The current node is marked FAILURE at its own level, and
      // the search picks another node there.
      if (nrOfSuccessors == 0)
      {
        // No successor states were generated.
        currentInfo = backtrack(currentInfo.fLimit, Integer.MAX_VALUE);
        if (stackIndex == 0)
        {
          return;
        }
        continue;
      }

      // Only successors that passed the reversal and repetition filters are counted.
      nrGenerated += nrOfSuccessors;
      // Push the control information of the new level.
      currentInfo =
        new CtrlInfo(currentInfo.last + 1,
                     currentInfo.last + nrOfSuccessors, nextFLimit);
      ctrlStack[++stackIndex] = currentInfo;
    }
  }

  /**
   * @return <code>true</code> if the search can still be continued.
   */
  public boolean continuable()
  {
    assert(inValidState());
    if (!searchStarted)
    {
      // The object has been constructed, but the search has
      // not yet been started.
      return true;
    }
    return stackIndex > 0 && nrGenerated < searchLimit;
  }

  /**
   * @return the number of states expnded.
   */
  public long getNrOfExploredStates()
  {
    return nrExplored;
  }

  /**
   * @return the number of states generated.
   */
  public long getNrOfGeneratedStates()
  {
    return nrGenerated;
  }

  //------------------------------------------------------------------
  // Private methods
  //------------------------------------------------------------------

  /**
   * Initializes this iterator to explore the graph rooted at the
   * given state.
   */
  private void initialize()
  {
    nrExplored = 0;
    nrGenerated = 0;

    // Java cannot create generic arrays, so a raw array is allocated.
    searchStack =
      new SearchEngineForIntCostFn.SearchNodeForIntCostFn[stackSize];
    SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> snode =
      new SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>
      (getInitialState(), null, null);
    searchStack[0] = snode;

    fValues = new int[stackSize];
    // The initial state's f-value is always 0 + h.
    fValues[0] = h.goalDistance(getInitialState());

    ctrlStack = new CtrlInfo[stackSize];
    // The root level has no limit; only a FAILURE value can end it.
    ctrlStack[0] = new CtrlInfo(0, 0, Integer.MAX_VALUE);
    stackIndex = 0;
  }

  /**
   * Finds the best and the best local alternative f-values of the
   * nodes at the current level and returns the best. The info object
   * will contain the new alternative f-value and the index of the
   * best node.
   * @param current control information about the current level
   *        on the search stack.
   * @return the best f-value in the current f-values.
   */
  private int getBestFValue(CtrlInfo current)
  {
    // Reset first, because the single-node branch below never assigns it.
    current.bestLocalAlt = Integer.MAX_VALUE;

    if (current.first == current.last)
    {
      // There is only one node on the stack at the current depth.
      current.bestSucc = current.first;
      return fValues[current.first];
    }

    // Keeps track of the best and the second best f-value.
    int bestFValue = Integer.MAX_VALUE;
    for (int ni = current.first; ni <= current.last; ni++)
    {
      // Strict comparison keeps the earliest minimum as bestSucc, and a later tie becomes
      // bestLocalAlt. For example, f-values 7,5,5 give bestSucc at the first 5 and alt 5.
      if (fValues[ni] < bestFValue)
      {
        current.bestLocalAlt = bestFValue;
        current.bestSucc = ni;
        bestFValue = fValues[ni];
      }
      else
      {
        // The current value may be either worse or the same as
        // the best found so far.
        if (fValues[ni] < current.bestLocalAlt)
        {
          // The current value is the new second best value.
          current.bestLocalAlt = fValues[ni];
        }
      }
    }
    return bestFValue;
  }

  /**
   * Backtracks <code>stackIndex</code> to point to the first level
   * whose best local alternative f-value is not larger than
   * <code>alt</code>.
   * @param alt current best local alternative value when backtracking
   * @param bestFValue the new best f-value after backtracking.
   * @return the information of the new current node.
   */
  private CtrlInfo backtrack(int alt, int bestFValue)
  {
    // Pops levels whose second-best value is worse than alt. It relies on the bestLocalAlt
    // computed when each level was last visited.
    while (ctrlStack[stackIndex].bestLocalAlt > alt)
    {
      // This method does not affect the number of generated
      // nodes or nodes on the search agenda. Thus there is no
      // need to modify any counter variables here.
      // A level left behind backs up the better of the value brought up and its own second best.
      bestFValue = Math.min(bestFValue, ctrlStack[stackIndex].bestLocalAlt);
      stackIndex -= 1;
    }

    // The f-value of the best node at the level backtracked to
    // is updated to the backed-up value.
    CtrlInfo current = ctrlStack[stackIndex];
    assert(bestFValue > fValues[current.bestSucc]);
    fValues[current.bestSucc] = bestFValue;
    return current;
  }

  /**
   * Checks if the data structure is still in a valid state.
   * @return <code>true</code> if the internal state of the object is
   *         correct, assuming that only the methods in this class
   *         have been used in this object.
   */
  private boolean inValidState()
  {
    assert(nrGenerated >= 0 && nrExplored >= 0);

    // Depths along the stack never decrease, because each level is stacked above its parent's.
    int prevDepth = 0;
    int currentLast = ctrlStack[stackIndex].last;

    for (int i = 0; i <= currentLast; i++)
    {
      SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> n = searchStack[i];
      assert(n.getDepth() >= prevDepth);
      prevDepth = n.getDepth();
    }
    // Always returns true, so the check can be written inside assert.
    return true;
  }
}
