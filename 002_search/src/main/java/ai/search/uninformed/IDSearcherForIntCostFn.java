package ai.search.uninformed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Iterated deepening over search engine for IntCostFns.
 * Note that costs are ignored during search;  it is really depth-limited search.
 */

public class IDSearcherForIntCostFn<S extends SearchStateForIntCostFn>
	extends SearchEngineForIntCostFn<S>
{

    // ======================================================================
    // Data members
    // ======================================================================
    protected List<SearchNodeForIntCostFn<S>> searchStack;
    /**
     * Depth limit of the current pass. Nodes at this depth are goal-tested but never expanded.
     */
    protected int currentDepthLimit;
    private long nrExplored = 0;
    private long nrGenerated = 0;
    /**
     * Read only by initialize, which runs in the constructor, so setInitialDepthLimit also writes
     * currentDepthLimit directly.
     */
    private int absMinDepth = 0;
    private int absMaxDepth = Integer.MAX_VALUE;
    private int stepSize = 1;
    /**
     * Set when any node of the current pass reached the limit, meaning a deeper pass could reach
     * states this pass did not.
     */
    private boolean cutoffOccurred = false;


    // ======================================================================
    // Constructor
    // ======================================================================
    public IDSearcherForIntCostFn(S state, long limit,
				     SearchEngine.GraphType structure) {
	// The base constructor must run first because initialize reads the initial state through
	// getInitialState.
	super(state, limit, structure);
	initialize();
	assert inValidState();
    }

    // ======================================================================
    // Set depth limit
    // ======================================================================

    /**
     * Set the initial depth limit (default is 0).
     * If you were so inclined, you could simulate uninformed depth-first
     *    search by setting the initialDepthLimit to a number that is higher
     *    than maxDepth.
     * This function needs to be called *before* doSearch is called!
     */
    public void setInitialDepthLimit(int depth) {
	if (depth < 0) {
	    throw new IllegalArgumentException("Depth limit must not be "+
					       "negative!");
	}
	absMinDepth = depth;
	// initialize has already run in the constructor, so the limit of the first pass is updated
	// here too.
	currentDepthLimit = depth;
    }

    /**
     * Set the maximum depth limit.
     * Maximum depth is "Integer.MAX_VALUE" by default.
     * This function needs to be called *before* doSearch is called!
     */
    public void setDepthLimit(int limit) {
	if (limit < 0) {
	    throw new IllegalArgumentException("Depth limit must not be "+
					       "negative!");
	}
	absMaxDepth = limit;
    }


    // ======================================================================
    // Defining the search method
    // ======================================================================
    public void doSearch() {
	searchStarted = true;

	// With the defaults the passes use limits 0, 1, 2, ... up to absMaxDepth. The counters add up
	// over all passes, so searchLimit bounds the total work, not each pass.
	while (currentDepthLimit <= absMaxDepth) {
	    cutoffOccurred = false;
	    doLimitedSearch();
	    if (nrGenerated >= searchLimit || foundGoalState() || doInterrupt) {
		// Clearing the flag lets a later doSearch call resume from the saved stack.
		doInterrupt = false;
		break;
	    } 
	    // If at this point, cutoff has not occurred, the search failed.  
	    if (!cutoffOccurred) {
		// Nothing was cut off, so every state within reach has been seen and deeper passes would
		// find nothing new.
		break;
	    }
	    currentDepthLimit += stepSize;
	    if (traceStream != null) {
		printTrace("increasing depth limit to "+currentDepthLimit);
	    }
	    // Set up the initial node for this search;
	    SearchNodeForIntCostFn<S> snode = 
		new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
	    // Only reached after a pass that emptied the stack, so the root is the only entry of the
	    // new pass.
	    searchStack.add(snode);
	}
    }


    // ======================================================================
    // Seeing whether the search is continuable
    // ======================================================================
    public boolean continuable() {
	assert inValidState();
	if (!searchStarted) {
	    return true;
	}
	// Nodes are still stacked and the generation budget is not used up.
	if (!searchStack.isEmpty() && nrGenerated < searchLimit) {
	    return true;
	}
	// The stack ran dry, but a cutoff happened and the limit may still grow, so another deeper
	// pass can start.
	if (searchStack.isEmpty() && cutoffOccurred && 
	    currentDepthLimit <= absMaxDepth) {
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

    private void initialize() {
	searchStack = new ArrayList<SearchNodeForIntCostFn<S>>();
	SearchNodeForIntCostFn<S> snode = 
	    new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
	searchStack.add(snode);
	currentDepthLimit = absMinDepth;
    }


    // ======================================================================
    // Helper methods for doSearch
    // ======================================================================
    private void doLimitedSearch() {
	assert inValidState();

	// Some actions are reversible, so that performing them right after 
	//   reversing them leads to a state that has already been visited.  
	//   We can check for that with little overhead, so we do so if the 
	//   actions implement IntCostReversibleAction.
	boolean reversibleActions= 
	    IntCostReversibleAction.class.isAssignableFrom
		(getInitialState().getActionClass());

	while (true) {
	    // yieldFrequency must be nonzero. nrExplored is 0 when the first pass starts, so the first
	    // iteration always yields.
	    if (nrExplored % yieldFrequency == 0) {
		Thread.yield();
	    }
	    if (searchStack.isEmpty() || nrGenerated >= searchLimit
		|| doInterrupt) {
		break;
	    }
	    SearchNodeForIntCostFn<S> currentNode = 
		searchStack.remove(searchStack.size()-1);
	    S currentState = currentNode.getState();
	    nrExplored++;
	    if (traceStream != null) {
		printTrace("current state: "+currentNode);
	    }
	    // The goal test comes before the depth check, so a node exactly at the limit can still be
	    // returned as the goal.
	    if (currentState.isGoalState()) {
		foundGoalNode = currentNode;
		assert inValidState();
		return;
	    }
	    if (currentNode.getDepth() == currentDepthLimit) {
		// Cut off search at this depth limit;
		cutoffOccurred = true;
		continue;
	    } 
	    // At this point, we generate all successors of current state;
	    Iterator<Pair<IntCostAction, S>> succi = 
		currentState.successors();
	    while (succi.hasNext()) {
		Pair<IntCostAction, S> asPair = succi.next();
		IntCostAction act = asPair.comp1;
		assert (act != null);
		S newState = asPair.comp2;
		assert (newState != null);
		// The casts rely on every action being of the class reported by the initial state.
		if (reversibleActions) {
		    IntCostAction prevAct = currentNode.getAction();
		    if (prevAct != null) {
			if ((((IntCostReversibleAction) prevAct).
			     reverseAction((IntCostReversibleAction) act))) {
			    // Avoids redundant actions which undo the previous one.  
			    assert inValidState();
			    continue; 
			}
		    }
		}
		// Simple cycle detection along the path back to the root:
		if (doRepeatTest) {
		    // Walks from the current node back to the root. oldNode is non-null after the loop
		    // only when a match broke it.
		    SearchNodeForIntCostFn<S> oldNode= null;
		    for (oldNode = currentNode; 
			 oldNode != null; 
			 oldNode = oldNode.getPredecessor()) {
			if (newState.equals(oldNode.getState())) {
			    break;
			}
		    }
		    if (oldNode != null) {
			// Means we found successor in current path.  
			assert inValidState();
			continue;
		    }
		}
		SearchNodeForIntCostFn<S> newNode =
		    new SearchNodeForIntCostFn<S>(newState, currentNode, act);
		// Children are pushed in iterator order, so the last successor produced is expanded first.
		searchStack.add(newNode);
		nrGenerated++;
		if (traceStream != null) {
		    printTrace("successor state: "+newNode);
		}
		assert inValidState();
	    }
	}
	// Reached only when the stack emptied, the budget ran out or an interrupt was raised.
	foundGoalNode = null;
	assert inValidState();
    }

    // Performs a sanity inspection of the current search object:
    private boolean inValidState() {
	// Always returns true so it can sit inside assert. The real checks are the nested asserts,
	// which run only with assertions enabled.
	assert nrGenerated >= 0 && nrExplored >= 0;
	// Nodes are added in order of increasing depth
	int prevDepth = 0;
	// A popped node at depth d pushes children at d+1 above nodes of depth at most d. So depths
	// never decrease from bottom to top and never exceed the limit.
	for (int i = 0; i < searchStack.size(); i++) {
	    SearchNodeForIntCostFn n = searchStack.get(i);
	    assert n.getDepth() >= prevDepth;
	    assert n.getDepth() <= currentDepthLimit;
	    prevDepth = n.getDepth();
	}
	return true;
    }
    
}
