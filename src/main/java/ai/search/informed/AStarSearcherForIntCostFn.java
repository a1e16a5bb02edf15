/*
 * Runs weighted A* over integer-cost states. Nodes sit in an integer priority queue keyed by path
 * cost plus hweight times the heuristic. doSearch repeatedly removes the lowest-keyed node, stops
 * at the first goal it removes, and queues that node's successors. With repeat testing on,
 * foundStates maps each state to the cheapest node generated for it so far and is checked before
 * each successor is queued. The constructor seeds the queue and the map with the initial state;
 * queue and counters survive between calls, so doSearch can resume after a limit or interrupt
 * stop, and continuable reports whether that would still make progress.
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
  * A* searcher for integer-cost search problems.<br>
  * If the used heuristic is consistent, the algorithm is efficient,
  * i.e. expands each state at most once.
  **/
public class AStarSearcherForIntCostFn<S extends SearchStateForIntCostFn>
                           extends BestFirstSearcherForIntCostFn<S>
{
  /**
   * Priority of each node is g plus hweight times h, computed when the node is added and not
   * updated afterwards.
   */
  protected IntPriorityQueue<SearchNodeForIntCostFn<S>> searchQueue;
  /** 'open' list to check if state already present */
  protected Map<S,SearchNodeForIntCostFn<S>> foundStates;

  /**
   * Both counters accumulate across repeated doSearch calls; the generated count is the one
   * compared against searchLimit.
   */
  private int nrExplored = 0;
  private long nrGenerated = 0;

  /**
    * Constructor.
    **/
  public AStarSearcherForIntCostFn (S state,
                                    IntCostHeuristic<S> heuristic,
                                    long limit,
                                    SearchEngine.GraphType structure)
  {
    super(state, heuristic, limit, structure);
    // Seeding happens here, after the superclass constructor, so the initial node's priority uses
    // the hweight in force at construction (1 unless a subclass changes it), not a weight set
    // later.
    initialize();
    assert inValidState();
  }

  @Override
  public void doSearch ()
  {
    assert inValidState();
    searchStarted = true;
    boolean reversibleActions = IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());

    for (;;) {
      // Yields whenever the explored count is a multiple of yieldFrequency, including before the
      // very first expansion.
      if (0 == (nrExplored % yieldFrequency)) Thread.yield();
      // The limit counts generated nodes, not expanded ones, so a single expansion may push
      // nrGenerated past searchLimit before the check runs again.
      if (searchQueue.isEmpty() || nrGenerated >= searchLimit || doInterrupt) break;

      SearchNodeForIntCostFn<S> currentNode = searchQueue.removeLowestFirst();
      S currentState = currentNode.getState();
      nrExplored++;
      if (traceStream != null)
        printTrace("current state: "+currentNode+" (f="+(hweight*h.goalDistance(currentState)+currentNode.getPathCost())+')');
      // The goal test happens on removal, not on generation, so a cheaper goal path still in the
      // queue with a lower key is taken first.
      if (currentState.isGoalState()) {
        foundGoalNode = currentNode;
        assert inValidState();
        return;
      }

      Iterator<Pair<IntCostAction,S>> succi = currentState.successors();
      while (succi.hasNext()) {
        Pair<IntCostAction,S> asPair = succi.next();
        IntCostAction act = asPair.comp1;   assert act!=null;
        S newState = asPair.comp2;          assert newState!=null;
        // action and state are ready:
        if (reversibleActions) {
          IntCostAction prevAct = currentNode.getAction();
          // Skips a successor that undoes the action which produced the current node; the root has
          // no action, so nothing is skipped there.
          if (prevAct != null && ((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
            // reverse action
            assert inValidState();
            continue;
          }
        }

        SearchNodeForIntCostFn<S> newNode;
        if (doRepeatTest) {
          SearchNodeForIntCostFn<S> rpt = foundStates.get(newState);
          // not in found states OR better policy found
          if (rpt == null || currentNode.getPathCost()+act.getCost(currentNode.getState())<rpt.getPathCost()) {
            newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
            foundStates.put(newState, newNode);
          } else {
            // state already known:
            if (traceStream != null) printTrace("repeated state: "+act+' '+newState);
            assert inValidState();
            continue;
          }
        } else {
          newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
        }
        // Example: g 4, h 3, hweight 2 gives key 10; with hweight 1 this is the usual A* f-value.
        int fValue = newNode.getPathCost()+hweight*h.goalDistance(newState);
        // The tendency only decides at which end of the nodes sharing this key the new node is
        // placed.
        if (dfTendency) searchQueue.addElementFirst(newNode, fValue);
        else            searchQueue.addElementLast(newNode, fValue);
        nrGenerated++;
        if (traceStream != null) printTrace("successor state (f="+fValue+"): "+act+' '+newNode);
        assert inValidState();
      }           
    } //for
    // Reached when the queue runs empty, the limit is hit or an interrupt arrives; the flag is
    // cleared so a later doSearch can resume from the kept queue, and a null goal node marks no
    // result.
    doInterrupt = false;
    foundGoalNode = null;
    assert inValidState();
  }

  @Override
  public boolean continuable ()
  {
    assert inValidState();
    // After a goal is found the queue may still hold nodes, so this can still return true.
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
    // The queue is created with a raw element type, so it is cast through the raw interface to the
    // generic one.
    searchQueue = (IntPriorityQueue<SearchNodeForIntCostFn<S>>)
                                 (IntPriorityQueue) new ArrayOfListsIntPriorityQueue<SearchNodeForIntCostFn>();
    SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
    searchQueue.addElementFirst(snode, hweight*h.goalDistance(getInitialState()));
    if (doRepeatTest) {
      // Capacity is twice the limit plus one, e.g. limit 1000 gives 2001; limits above 500000 are
      // capped at 1000001.
      foundStates = new HashMap<S,SearchNodeForIntCostFn<S>>(searchLimit > 500000 ? 1000001 : ((int)searchLimit)*2+1);
      foundStates.put(getInitialState(),snode);
    }
  }

  /**
    * checks internal consistency.
    **/
  private boolean inValidState()
  {
    assert nrExplored>=0 && nrGenerated>=0;
    // Walks the queue in its iteration order and asserts the recomputed keys never decrease; it
    // always returns true so it can sit inside an assert.
    int prevFVal = 0;
    for (SearchNodeForIntCostFn<S> nodeI : searchQueue) {
      int thisFVal = nodeI.getPathCost()+hweight*h.goalDistance(nodeI.getState());
      assert thisFVal >= prevFVal;
      prevFVal = thisFVal;
    }
    return true;
  }

}
