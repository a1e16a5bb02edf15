package ai.search.uninformed;

import ai.search.DoubleCostAction;
import ai.search.DoubleCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;
import ai.search.SearchStateForDoubleCostFn;

import inf.util.DoublePriorityQueue;
import inf.util.Pair;
import inf.util.TreeOfListsDoublePriorityQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Uniform Cost search over search engine for DoubleCostFns.
 */

public class UniformCostSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn>
	extends SearchEngineForDoubleCostFn<S>
{
    // ======================================================================
    // Data members
    // ======================================================================
    protected DoublePriorityQueue<SearchNodeForDoubleCostFn<S>> searchQueue;
    /**
     * Maps each state to the first node generated for it. It is created only when doRepeatTest is
     * set and is null otherwise.
     */
    protected Map<S,SearchNodeForDoubleCostFn<S>> foundStates;
    private int nrExplored = 0; 
    private long nrGenerated = 0;


    // ======================================================================
    // Constructor
    // ======================================================================
    public UniformCostSearcherForDoubleCostFn(S state, 
					      long limit,
					      SearchEngine.GraphType structure) {
	super(state, limit, structure);
	initialize();
	assert inValidState();
    }


    // ======================================================================
    // Defining the search method
    // ======================================================================
    public void doSearch() {

	assert inValidState();
	searchStarted = true;

	// Some actions are reversible, so that performing them right after 
	//   reversing them leads to a state that has already been visited.  
	//   We can check for that with little overhead, so we do so if the 
	//   actions implement DoubleCostReversibleAction.
	boolean reversibleActions= 
	    DoubleCostReversibleAction.class.isAssignableFrom
	    (getInitialState().getActionClass());
	
	while (true) {
	    // yieldFrequency must be nonzero. nrExplored starts at 0, so the first iteration always
	    // yields.
	    if (nrExplored % yieldFrequency == 0) {
		Thread.yield();
	    }
	    // Running out of the generation budget also ends the loop, and foundGoalNode is then
	    // cleared below.
	    if(searchQueue.isEmpty() || nrGenerated >= searchLimit
	       || doInterrupt) { 
		break; 
	    }
	    
	    // Get a search node from the search queue with min path cost g(n)
	    SearchNodeForDoubleCostFn<S> currentNode = searchQueue.removeLowestFirst();

	    // Get the current state of this node
	    S currentState = currentNode.getState();
	    nrExplored++;
	    if (traceStream != null) {
		printTrace("current state: "+currentNode);
	    }

	    // Check if current state is goal state
	    if (currentState.isGoalState()) {
		// The goal is tested when a node is removed, not when it is generated, so a cheaper queued
		// path is taken first.
		foundGoalNode = currentNode;
		assert inValidState();
		return;
	    }

	    // Get successors from current state
	    Iterator<Pair<DoubleCostAction, S>> succi = 
		currentState.successors();
	    while (succi.hasNext()) {
		Pair<DoubleCostAction, S> asPair = succi.next();
		// Get one action (from pair) that results in successor state
		DoubleCostAction act = asPair.comp1;
		assert (act != null);
		// Get the successor state for the action
		S newState = asPair.comp2;
		assert (newState != null);
		// The casts rely on every action being of the class reported by the initial state.
		if (reversibleActions) {
		    DoubleCostAction prevAct = currentNode.getAction();
		    if (prevAct != null) {
			if ((((DoubleCostReversibleAction) prevAct).
			     reverseAction((DoubleCostReversibleAction) act))) {
			    // Avoids redundant actions which undo previous
			    assert inValidState();
			    continue; 
			}
		    }
		}
		// Construct new search node for successor state
		SearchNodeForDoubleCostFn<S> newNode;

		// Test for repeated states:
		if (doRepeatTest) {
		    // check if the new state was found already
		    if (foundStates.get(newState) != null) {
			// Means we already found that new state. Ignore it. 
			assert inValidState();
			continue;
		    }
		    // States are recorded when generated, not when expanded, so any later path to the same
		    // state is dropped whatever its cost.
		    newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
		    // Record the search node for the current successor state
		    foundStates.put(newState, newNode);
		}		
		else {
		    newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
		}
		// Put successor node into search queue at proper position according to path cost
		searchQueue.addElementLast(newNode, newNode.getPathCost());
		nrGenerated++;
		if (traceStream != null) {
		    printTrace("successor state: "+newNode);
		}
		assert inValidState();
	    } // Loop through all successor states
	} // Loop until break occurred
	// Cleared so a later call can continue. This is reached on an empty queue, an exhausted budget
	// or an interrupt.
	doInterrupt = false;
	foundGoalNode = null;
	assert inValidState();
    }

    // ======================================================================
    // Seeing whether the search is continuable
    // ======================================================================
    public boolean continuable() {
	assert inValidState();
	if (!searchStarted) {
	    return true;
	}
	// doInterrupt is not consulted, so an interrupted search with queued nodes still counts as
	// continuable.
	if (!searchQueue.isEmpty() && nrGenerated < searchLimit) {
	    return true;
	}
	return false;
    }
	    
    // ======================================================================
    // Counting how much work the search did
    // ======================================================================
    /**
     * Returns the number of states explored so far by search engine.
     */
    public long getNrOfExploredStates() {
	return nrExplored;
    }
    
    /**
     * Returns the number of states generated so far by search engine.
     */
    public long getNrOfGeneratedStates() {
	return nrGenerated;
    }


    // ======================================================================
    // Helper methods for the constructor
    // ======================================================================
    @SuppressWarnings("unchecked")
    private void initialize() {
	// Built as a raw type, which is why unchecked warnings are suppressed.
	searchQueue = 
	    new TreeOfListsDoublePriorityQueue();
	SearchNodeForDoubleCostFn<S> snode = 
	    new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
	// The root is queued at cost 0, the lowest cost the validity check accepts.
	searchQueue.addElementFirst(snode, 0.0);
	if (doRepeatTest) {
	    // Capacity is twice the generation budget plus one, capped at 1000001. For example,
	    // searchLimit 1000 gives 2001. The int cast is applied only to limits of at most 500000.
	    foundStates = 
		new HashMap<S,SearchNodeForDoubleCostFn<S>>
		(searchLimit > 500000 ? 1000001 : ((int) searchLimit)*2+1);
	    foundStates.put(getInitialState(), snode);
	}
    }

    // Performs a sanity inspection of the current search object:
    private boolean inValidState() {
	// Always returns true so it can sit inside assert. It assumes the queue iterates in cost order
	// and that no path cost is negative.
	assert nrExplored >= 0 && nrGenerated >= 0;
	// This particular implementation measures costs from the initial
	//   state, so nodes and their successors should have higher costs
	//   than their predecessors.  
	double prevCost = 0.0;
	for (SearchNodeForDoubleCostFn nodeI : searchQueue) {
	    assert(nodeI.getPathCost() >= prevCost);
	    prevCost = nodeI.getPathCost();
	    if (doRepeatTest) {
		// Under doRepeatTest every queued node must be the very node recorded for its state.
		assert(nodeI.equals(foundStates.get(nodeI.getState())));
	    }
	}
	return true;
    }
}
