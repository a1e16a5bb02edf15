/*
 * Runs greedy best-first search: the priority of a node is only hweight times the heuristic of its
 * state, and path cost plays no part in ordering. doSearch removes the lowest-keyed node, returns
 * at the first goal removed, and queues the successors. With repeat testing on, a state is queued
 * at most once, since any state already in foundStates is skipped regardless of cost. Queue, map
 * and counters persist, so doSearch can resume after a limit or interrupt stop.
 */
package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

import inf.util.ArrayOfListsIntPriorityQueue;
import inf.util.IntPriorityQueue;
import inf.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
  * Greedy best-first searcher for integer cost search problems.
  **/
public class GreedySearcherForIntCostFn<S extends SearchStateForIntCostFn>
                           extends BestFirstSearcherForIntCostFn<S>
{
  protected IntPriorityQueue<SearchNodeForIntCostFn<S>> searchQueue;
  /** 'open' list to check if state already present */
  protected Map<S,SearchNodeForIntCostFn<S>> foundStates;

  private int nrExplored = 0;
  private long nrGenerated = 0;
  /**
   * Read once at class load. When assertions are disabled, every check below short-circuits before
   * calling inValidState, so the full queue scan costs nothing.
   */
  private static final boolean assertionsOff = !GreedySearcherForIntCostFn.class.desiredAssertionStatus();


  /**
    * Constructor.
    **/
  public GreedySearcherForIntCostFn (S state,
                       IntCostHeuristic<S> heuristic,
                       long limit,
                       SearchEngine.GraphType structure)
  {
    super(state, heuristic, limit, structure);
    initialize();
    if (!assertionsOff && !inValidState()) throw new AssertionError();
  }

  @Override
  public void doSearch ()
  {
    if (!assertionsOff && !inValidState()) throw new AssertionError();

    searchStarted = true;
    boolean reversibleActions = IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());

    for (;;) {
      if (0 == (nrExplored % yieldFrequency)) Thread.yield();
      if (searchQueue.isEmpty() || nrGenerated >= searchLimit || doInterrupt) break;

      SearchNodeForIntCostFn<S> currentNode = searchQueue.removeLowestFirst();
      S currentState = currentNode.getState();
      nrExplored++;
      // The traced value is the weighted heuristic, which is the node's key here.
      if (traceStream != null) printTrace("current state: "+currentNode+" (h="+(hweight*h.goalDistance(currentState))+')');
      if (currentState.isGoalState()) {
        foundGoalNode = currentNode;
        if (!assertionsOff && !inValidState()) throw new AssertionError();
        return;
      }

      Iterator<Pair<IntCostAction,S>> succi = currentState.successors();
      while (succi.hasNext()) {
        Pair<IntCostAction,S> asPair = succi.next();
        IntCostAction act = asPair.comp1;   if (!assertionsOff && act==null) throw new AssertionError();
        S newState = asPair.comp2;          if (!assertionsOff && newState==null) throw new AssertionError();
        // action and state are ready:
        if (reversibleActions) {
          IntCostAction prevAct = currentNode.getAction();
          if (prevAct != null && ((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
            // reverse action
            if (!assertionsOff && !inValidState()) throw new AssertionError();
            continue;
          }
        }

        SearchNodeForIntCostFn<S> newNode;
        if (doRepeatTest) {
          // Unlike the A* variant, a rediscovered state is skipped even when the new path is
          // cheaper, so the first node stored for a state stays for good.
          if (foundStates.get(newState) != null) {
            // state already known:
            if (traceStream != null) printTrace("repeated state: "+act+' '+newState);
            if (!assertionsOff && !inValidState()) throw new AssertionError();
            continue;
          }
          newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
          foundStates.put(newState, newNode);
        } else {
          newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
        }
        // Only the weighted heuristic sets the key; e.g. h 3 with hweight 2 gives 6 whatever the
        // path cost.
        if (dfTendency) searchQueue.addElementFirst(newNode, hweight*h.goalDistance(newState));
        else            searchQueue.addElementLast(newNode, hweight*h.goalDistance(newState));
        nrGenerated++;
        if (traceStream != null) printTrace("successor state (h="+(hweight*h.goalDistance(newState))+"): "+act+' '+newNode);
        if (!assertionsOff && !inValidState()) throw new AssertionError();
      }           
    } //for
    // Clears the interrupt flag so a later call can resume with the kept queue; a null goal node
    // marks that no goal was found.
    doInterrupt = false;
    foundGoalNode = null;
    if (!assertionsOff && !inValidState()) throw new AssertionError();
  }

  @Override
  public boolean continuable ()
  {
    if (!assertionsOff && !inValidState()) throw new AssertionError();
    // Before the first search this is always true; afterwards, it is true only while nodes remain
    // and the generated limit is not reached.
    if (! searchStarted) return true;
    if (! searchQueue.isEmpty() && nrGenerated < searchLimit)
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
    searchQueue = (IntPriorityQueue<SearchNodeForIntCostFn<S>>)
                                 (IntPriorityQueue) new ArrayOfListsIntPriorityQueue<SearchNodeForIntCostFn>();
    SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
    searchQueue.addElementFirst(snode, hweight*h.goalDistance(getInitialState()));
    if (doRepeatTest) {
      // Sizes the map at twice the limit plus one, capped at 1000001 for limits above 500000.
      foundStates = new HashMap<S,SearchNodeForIntCostFn<S>>(searchLimit > 500000 ? 1000001 : ((int)searchLimit)*2+1);
      foundStates.put(getInitialState(),snode);
    }
  }

  /**
    * checks internal consistency.
    **/
  private boolean inValidState()
  {
    if (!assertionsOff && (nrExplored<0 || nrGenerated<0)) throw new AssertionError();
    int prevDist = 0;
    for (SearchNodeForIntCostFn<S> nodeI : searchQueue) {
      // Compares the unweighted heuristic in queue iteration order.
      int thisDist = h.goalDistance(nodeI.getState());
      if (!assertionsOff && thisDist < prevDist) throw new AssertionError();
      prevDist = thisDist;

      // Since entries are never replaced, every queued node must be exactly the node recorded for
      // its state.
      if (doRepeatTest && !assertionsOff && !nodeI.equals(foundStates.get(nodeI.getState()))) throw new AssertionError();
    }
    return true;
  }

}
