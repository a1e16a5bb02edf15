/*
 * Runs iterative-deepening A* with an explicit stack. Each pass of doLimitedSearch pops nodes
 * depth-first, prunes any node whose path cost plus heuristic exceeds currentFLimit, and records
 * the smallest pruned value in cutoffOccurredAt. doSearch then raises the limit to that value and
 * restarts from the initial state, until a goal, the generation limit, an interrupt, or a pass
 * with no pruning. Memory stays proportional to the paths on the stack because repeats are checked
 * only against the current node's ancestors.
 */
package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
  * Iterative-deepening A* searcher.
  * Guarantees to finally find an optimal solution, thus it can be used for non-consistent heuristics.
  **/
public class IDAStarSearcherForIntCostFn<S extends SearchStateForIntCostFn>
                              extends BestFirstSearcherForIntCostFn<S>
{
  /**
   * The list is used as a stack; its end is the top.
   */
  protected List<SearchNodeForIntCostFn<S>> searchStack;
  /**
   * Highest f-value a node may have and still be expanded in the current pass.
   */
  protected int currentFLimit;

  private long nrExplored = 0;
  private long nrGenerated = 0;
  /**
   * Smallest f-value pruned so far in this pass; Integer.MAX_VALUE means nothing was pruned.
   */
  private int cutoffOccurredAt;


  public IDAStarSearcherForIntCostFn (S state,
                      IntCostHeuristic<S> heuristic,
                      long limit,
                      SearchEngine.GraphType structure)
  {
    super(state, heuristic, limit, structure);
    initialize();
    assert inValidState();
  }

  @Override
  public void setBreadthFirstTendency ()
  {
    // Expansion order is fixed by the stack, so only the depth-first tendency is supported.
    throw new UnsupportedOperationException();
  }

  /**
    * Implements ID strategy.
    * Maximum path exploration is performed by <code>doLimitedSearch</code>.
    **/
  @Override
  public void doSearch ()
  {
    searchStarted = true;
    for (;;) {
      doLimitedSearch();
      // On limit, goal or interrupt the stack is left as is, so a later call resumes the same
      // pass.
      if (nrGenerated >= searchLimit) break;
      if (foundGoalState()) break;
      if (doInterrupt) break;

      // A pass with no pruning has covered every reachable node within the limit without a goal,
      // so no larger limit can help.
      if (cutoffOccurredAt == Integer.MAX_VALUE) return;

      // The next limit is the smallest pruned f: with limit 5 and pruned values 7 and 6, the next
      // pass uses 6.
      currentFLimit = cutoffOccurredAt;
      if (traceStream != null) printTrace("increasing f-limit to "+currentFLimit);

      // re-insert initial state:
      SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
      // The finished pass left the stack empty, so the root is pushed again to restart from
      // scratch.
      searchStack.add(snode);
      // Cleared only when a pass starts, so cut-offs made before a goal still count on resuming.
      cutoffOccurredAt = Integer.MAX_VALUE;

    }
    doInterrupt = false;
  }

  /**
    * Checks whether call of <code>doSearch</code> would be useful now.
    **/
  @Override
  public boolean continuable ()
  {
    assert inValidState();
    if (! searchStarted) return true;
    if (! searchStack.isEmpty() && nrGenerated < searchLimit)
       return true;
    // An emptied stack with a recorded cut-off means doSearch can start another pass.
    if (searchStack.isEmpty() && cutoffOccurredAt < Integer.MAX_VALUE)
       return true;
    return false;
  }

  /**
    * Returns number of explored states so far.
    **/
  @Override
  public long getNrOfExploredStates ()
  {
    return nrExplored;
  }
  /**
    * Returns number of generated states so far.
    **/
  @Override
  public long getNrOfGeneratedStates ()
  {
    return nrGenerated;
  }

  private void initialize ()
  {
    searchStack = new ArrayList<SearchNodeForIntCostFn<S>>();
    SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
    searchStack.add(snode);
    // Starting at 0 makes the first pass prune a root with positive h: for h 4, cut-off becomes 4
    // and the next pass runs with limit 4.
    currentFLimit = 0;
    cutoffOccurredAt = Integer.MAX_VALUE;
  }


  /**
    * Implements the core of the iterative-deepening algorithm.
    **/
  private void doLimitedSearch ()
  {
    assert inValidState();
    boolean reversibleActions = IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());

    for (;;) {
      if (0 == (nrExplored % yieldFrequency)) Thread.yield();
      if (searchStack.isEmpty() || nrGenerated >= searchLimit || doInterrupt) break;

      // Popping from the top makes the most recently pushed successor the next one expanded.
      SearchNodeForIntCostFn<S> currentNode = searchStack.remove(searchStack.size()-1);
      S currentState = currentNode.getState();
      nrExplored++;

      // The heuristic is not multiplied by hweight here.
      int fValue = currentNode.getPathCost()+h.goalDistance(currentState);
      if (traceStream != null) printTrace("current state: "+currentNode+" (f="+fValue+')');
      // Pruned nodes are still counted as explored but generate no successors.
      if (fValue > currentFLimit) {
        if (fValue < cutoffOccurredAt) cutoffOccurredAt = fValue;
        continue;
      }
      if (currentState.isGoalState()) {
        foundGoalNode = currentNode;
        assert inValidState();
        return;
      }

      Iterator<Pair<IntCostAction,S>> succi = currentState.successors();
      while (succi.hasNext()) {
        Pair<IntCostAction,S> asPair = succi.next();
        IntCostAction act = asPair.comp1;    assert act != null;
        S newState = asPair.comp2;           assert newState != null;
        // action and state are ready:
        if (reversibleActions) {
          IntCostAction prevAct = currentNode.getAction();
          if (prevAct != null && ((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
            // reverse action
            assert inValidState();
            continue;
          }
        }
        // Only the chain of predecessors is searched, so a state reached earlier on another branch
        // is generated again.
        if (doRepeatTest) {  // starting at parent: no cycles of length 1
          SearchNodeForIntCostFn<S> oldNode = currentNode;
          for (; oldNode!=null; oldNode=oldNode.getPredecessor()) {
            if (newState.equals(oldNode.getState())) {
              break;
            }
          }
          if (oldNode != null) {
            // state already on the current path:
            assert inValidState();
            continue;
          }
        }

        SearchNodeForIntCostFn<S> newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
        // Successors are pushed in iteration order, so the last one produced is expanded first.
        searchStack.add(newNode);
        nrGenerated++;
        if (traceStream != null) printTrace("successor state: "+newNode+" (f="+(newNode.getPathCost()+h.goalDistance(newState))+')');
        assert inValidState();
      }           
    } //for
    foundGoalNode = null;
    assert inValidState();
  }

  /**
    * checks internal consistency.
    **/
  private boolean inValidState()
  {
    assert nrGenerated>=0 && nrExplored>=0;
    int prevDepth = 0;
    // Asserts that node depths never decrease from bottom to top of the stack.
    for (int i=0; i<searchStack.size(); i++) {
      SearchNodeForIntCostFn<S> n = searchStack.get(i);
      assert n.getDepth() >= prevDepth;
      prevDepth = n.getDepth();
    }
    return true;
  }

}
