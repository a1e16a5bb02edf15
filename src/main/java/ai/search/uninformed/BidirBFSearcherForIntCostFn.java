/*
 * Does the same bidirectional breadth-first search for problems with integer action costs. The
 * initial-state side and the goal-state side each have an append-only node list, read through an
 * index as a FIFO queue, and a map from state to node. doSearch expands one node per side in turn
 * until a dequeued state already appears in the other side's map, or a queue empties, the
 * generated-node limit is hit or an interrupt is flagged. After a meeting, the path, depth and
 * cost methods combine the two predecessor chains that end at interState.
 */
package ai.search.uninformed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BidirBFSearcherForIntCostFn<S extends SearchStateForIntCostFn>
	extends SearchEngineForIntCostFn<S> {
	//------------------------------------------------------------------------//
	protected List<SearchNodeForIntCostFn<S>> searchQueueFwd;
	/**
	 * Both lists hold every generated node in breadth-first order; no node is removed, and the
	 * search indices mark the expansion point.
	 */
	protected List<SearchNodeForIntCostFn<S>> searchQueueBwd;
	/**
	 * Holds the node last generated for each state on that side; this is used for the repeat test
	 * and for finding the meeting node.
	 */
	protected Map<S, SearchNodeForIntCostFn<S>> foundStatesFwd;
	protected Map<S, SearchNodeForIntCostFn<S>> foundStatesBwd;
	/**
	 * The backward search starts from this state.
	 */
	protected S goalState;
	//------------------------------------------------------------------------//
	private int searchIndexFwd = 0;
	/**
	 * Together with searchIndexFwd, this gives getNrOfExploredStates.
	 */
	private int searchIndexBwd = 0;
	/**
	 * Incremented once per added node; the two roots are not counted.
	 */
	private long nrGenerated = 0;
	/**
	 * Non-null only after a successful meeting; the solution methods look it up in both maps.
	 */
	private S interState = null;
	//------------------------------------------------------------------------//
	private boolean nextFwd;
	//------------------------------------------------------------------------//
	
	public BidirBFSearcherForIntCostFn(S iState, S gState, long limit, 
				SearchEngine.GraphType structure) {
		// goalState is assigned before initialize because the backward root is built from it.
		super(iState, limit, structure);
		this.goalState = gState;
		this.nextFwd = true;
		initialize();
		assert inValidState();
	}
	
	
	
	/**
	 * nextFwd toggles on every pass, so expansion alternates forward, backward, forward and so on.
	 */
	public void doSearch() {
		assert inValidState();
		assert IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
		
		searchStarted = true;
		
		while (true) {
			// The yield check uses the forward index only.
			if ((searchIndexFwd % yieldFrequency) == 0)
				Thread.yield();
			
			if (nextFwd) {
				// On any stop, the queues and indices survive, and doInterrupt is cleared so a
				// later call can continue.
				if ((searchIndexFwd >= searchQueueFwd.size()) || (nrGenerated >= searchLimit) || doInterrupt) {
					doInterrupt = false;
					foundGoalNode = null;
					interState = null;
					assert inValidState();
					return;
				}
				SearchNodeForIntCostFn<S> currentNode = searchQueueFwd.get(searchIndexFwd++);
				S currentState = currentNode.getState();
				nextFwd = false;
				
				if (traceStream != null)
					printTrace("current state (fwd): "+currentNode);
				
				// A state counts as a meeting as soon as the other side has generated it, even if
				// that side has not expanded it yet.
				if (foundStatesBwd.containsKey(currentState)) {
					interState = currentState;
					// The found node is the goal root; the path comes from interState, not from
					// this node.
					foundGoalNode = searchQueueBwd.get(0); // Dummy searchNode with goalState.
					assert inValidState();
					return;
				}
				
				generateSuccessors(currentState, currentNode, searchQueueFwd, foundStatesFwd);
			} else {
				if ((searchIndexBwd >= searchQueueBwd.size()) || (nrGenerated >= searchLimit) || doInterrupt) {
					doInterrupt = false;
					foundGoalNode = null;
					interState = null;
					assert inValidState();
					return;
				}
				SearchNodeForIntCostFn<S> currentNode = searchQueueBwd.get(searchIndexBwd++);
				S currentState = currentNode.getState();
				nextFwd = true;
				
				if (traceStream != null)
					printTrace("current state (bwd): "+currentNode);
				
				if (foundStatesFwd.containsKey(currentState)) {
					interState = currentState;
					foundGoalNode = searchQueueBwd.get(0); // Dummy searchNode with goalState.
					assert inValidState();
					return;
				}
				
				generateSuccessors(currentState, currentNode, searchQueueBwd, foundStatesBwd);
			}
			assert inValidState();
		}
	}

	
	/**
	 * This returns false as soon as either queue is used up, even though doSearch stops only when
	 * the side whose turn it is runs out.
	 */
	public boolean continuable() {
		assert inValidState();
		
		if (!searchStarted)
			return true;
		if (searchIndexFwd < searchQueueFwd.size() && searchIndexBwd < searchQueueBwd.size() && nrGenerated < searchLimit)
			return true;
		else
			return false;
	}

	public long getNrOfExploredStates() {
		return searchIndexFwd + searchIndexBwd;
	}

	public long getNrOfGeneratedStates() {
		return nrGenerated;
	}
	
	/**
	 * Forward nodes are prepended from the meeting state back to the root; the first pair holds
	 * the root's null action.
	 */
	public  List<Pair<IntCostAction, S>> getSolutionPath() {
		assert foundGoalState();
		
		LinkedList<Pair<IntCostAction, S>> path = 
			new LinkedList<Pair<IntCostAction, S>>();
		
		SearchNodeForIntCostFn<S> sn;
		for (sn = foundStatesFwd.get(interState); sn != null; sn = sn.getPredecessor())
			path.addFirst(new Pair<IntCostAction, S>(sn.getAction(), sn.getState()));
		
		// For each backward step, the reversed action is paired with the predecessor's state, so
		// the path continues from the meeting state to goalState.
		for (sn = foundStatesBwd.get(interState); sn.getPredecessor() != null; sn = sn.getPredecessor())
			path.addLast(new Pair<IntCostAction, S>(((IntCostReversibleAction)sn.getAction()).getReverseAction(), sn.getPredecessor().getState()));

		return path;
	}
	
	/**
	 * The meeting node's depth on each side counts steps from its own root, so the total is the
	 * full path length.
	 */
	public int getSolutionDepth(){
		return foundStatesFwd.get(interState).getDepth()
		+ foundStatesBwd.get(interState).getDepth();
	}
	
	/**
	 * The cost is the sum of both sides' accumulated costs at the meeting state, for example 5
	 * forward plus 3 backward giving 8.
	 */
	public int getSolutionPathCost(){
		return foundStatesFwd.get(interState).getPathCost()
		+ foundStatesBwd.get(interState).getPathCost();
	}
	
	//------------------------------------------------------------------------//
	
	private void initialize() {
		// The limit is cast to int only when it is below 500000, so the capacity never exceeds
		// 500000.
		this.searchQueueFwd = new ArrayList<SearchNodeForIntCostFn<S>>
		  (searchLimit < 500000 ? (int)searchLimit : 500000);
		SearchNodeForIntCostFn<S> snode = 
			new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
		searchQueueFwd.add(snode);
		// Limits above 250000 give capacity 500001; a limit of 100 gives 201.
		this.foundStatesFwd = new HashMap<S, SearchNodeForIntCostFn<S>>
		  (searchLimit > 250000 ? 500001 : (int)searchLimit * 2 + 1);
		foundStatesFwd.put(getInitialState(), snode);

		this.searchQueueBwd = new ArrayList<SearchNodeForIntCostFn<S>>
		  (searchLimit < 500000 ? (int)searchLimit : 500000);
		snode = new SearchNodeForIntCostFn<S>(goalState, null, null);
		searchQueueBwd.add(snode);
		this.foundStatesBwd = new HashMap<S, SearchNodeForIntCostFn<S>>
		  (searchLimit > 250000 ? 500001 : (int)searchLimit * 2 + 1);
		foundStatesBwd.put(goalState, snode);
	}
	
	/**
	 * Generate successors of current state and
	 * add valid successor states to searchQueue.
	 */
	private void generateSuccessors(S currentState,
		SearchNodeForIntCostFn<S> currentNode,
		List<SearchNodeForIntCostFn<S>> searchQueue,
		Map<S, SearchNodeForIntCostFn<S>> foundStates) {
		
		// Both directions call the state's own successors(); the backward path is later turned
		// around with getReverseAction.
		Iterator<Pair<IntCostAction, S>> succi = currentState.successors();
		while (succi.hasNext()) {
			Pair<IntCostAction, S> asPair = succi.next();
			IntCostAction act = asPair.comp1;
			assert act != null;
			S newState = asPair.comp2;
			assert newState != null;
			// Assuming act and newState defined.
			// Skip the action that undoes the previous one.
			IntCostAction prevAct = currentNode.getAction();
			// This prunes the immediate undo of the action that produced currentNode; root nodes
			// have no action, so nothing is pruned for them.
			if (prevAct != null &&
				((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
				assert inValidState();
				continue;
			}
			// When the repeat test is off, repeated states are enqueued again and replace the
			// older entry in the map.
			if (doRepeatTest) {
				SearchNodeForIntCostFn<S> sn = foundStates.get(newState);
				if (sn != null) {
					assert inValidState();
					continue;
				}
			}
			SearchNodeForIntCostFn<S> newNode = 
			  new SearchNodeForIntCostFn<S>(newState, currentNode, act);
			searchQueue.add(newNode);
			foundStates.put(newState, newNode);
			nrGenerated++;
			if (traceStream != null)
				printTrace("successor state: "+newNode);
			}
		}
		
	/**
	 * This runs only through assert calls, checking index bounds, the generated count,
	 * breadth-first depth order and queue–map agreement.
	 */
	private boolean inValidState() {
		assert (searchIndexFwd >= 0) && (searchIndexFwd <= searchQueueFwd.size());
		assert (searchIndexBwd >= 0) && (searchIndexBwd <= searchQueueBwd.size());
		// The subtraction of 2 accounts for the two roots, which were added without incrementing
		// nrGenerated.
		assert (nrGenerated == searchQueueFwd.size() + searchQueueBwd.size() - 2);
		{ int prevDepth = 0;
			for (int i = 0; i < searchQueueFwd.size(); i++) {
				SearchNodeForIntCostFn<S> n = searchQueueFwd.get(i);
				assert n.getDepth() >= prevDepth;
				prevDepth = n.getDepth();
				if (doRepeatTest) {
					assert n.equals(foundStatesFwd.get(n.getState()));
				}
			}
		}
		{ int prevDepth = 0;
			for (int i = 0; i < searchQueueBwd.size(); i++) {
				SearchNodeForIntCostFn<S> n = searchQueueBwd.get(i);
				assert n.getDepth() >= prevDepth;
				prevDepth = n.getDepth();
				if (doRepeatTest) {
					assert n.equals(foundStatesBwd.get(n.getState()));
				}
			}
		}
		return true;
	}
}
