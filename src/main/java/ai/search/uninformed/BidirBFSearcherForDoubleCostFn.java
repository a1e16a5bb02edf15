/*
 * Runs a breadth-first search from the initial state and a second one from the goal state at the
 * same time, for problems whose actions have double costs and can be reversed. doSearch takes
 * turns expanding one node on each side, and both sides use the state's own successors(). Each
 * side keeps an ArrayList of nodes, read by an advancing index as a FIFO queue, plus a map from
 * state to node. The search stops when one side dequeues a state the other side has already
 * generated; that state is recorded as interState. The solution methods join the two predecessor
 * chains at interState, so they are only valid after a search that found one.
 */
package ai.search.uninformed;

import ai.search.DoubleCostAction;
import ai.search.DoubleCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;
import ai.search.SearchStateForDoubleCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BidirBFSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn>
	extends SearchEngineForDoubleCostFn<S> {
	//------------------------------------------------------------------------//
	protected List<SearchNodeForDoubleCostFn<S>> searchQueueFwd;
	/**
	 * Nodes are appended and never removed, so each list keeps every generated node in
	 * breadth-first order; the matching search index marks the next node to expand.
	 */
	protected List<SearchNodeForDoubleCostFn<S>> searchQueueBwd;
	/**
	 * Maps a state to the node generated for it on that side; put overwrites, so without the
	 * repeat test the newest node for a state wins.
	 */
	protected Map<S, SearchNodeForDoubleCostFn<S>> foundStatesFwd;
	protected Map<S, SearchNodeForDoubleCostFn<S>> foundStatesBwd;
	/**
	 * Root of the backward search; initialize seeds the backward queue and map with it.
	 */
	protected S goalState;
	//------------------------------------------------------------------------//
	private int searchIndexFwd = 0;
	/**
	 * Counts expanded backward nodes; kept between doSearch calls, so an interrupted search
	 * resumes where it stopped.
	 */
	private int searchIndexBwd = 0;
	/**
	 * Excludes the two root nodes, which inValidState checks as the sum of both queue sizes minus
	 * 2.
	 */
	private long nrGenerated = 0;
	/**
	 * The state where the two searches met; stays null until a meeting is found and is reset to
	 * null on every unsuccessful return.
	 */
	private S interState = null;
	//------------------------------------------------------------------------//
	private boolean nextFwd;
	//------------------------------------------------------------------------//
	
	public BidirBFSearcherForDoubleCostFn(S iState, S gState, long limit, 
				SearchEngine.GraphType structure) {
		// initialize must run after goalState is set, because it builds the backward root from it.
		super(iState, limit, structure);
		this.goalState = gState;
		this.nextFwd = true;
		initialize();
		assert inValidState();
	}
	
	
	
	/**
	 * Each loop pass expands exactly one node and flips nextFwd, so the forward and backward
	 * frontiers grow in strict turns.
	 */
	public void doSearch() {
		assert inValidState();
		assert DoubleCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
		
		searchStarted = true;
		
		while (true) {
			// Only the forward index is tested, so the thread yields when that index is a multiple
			// of yieldFrequency.
			if ((searchIndexFwd % yieldFrequency) == 0)
				Thread.yield();
			
			if (nextFwd) {
				// Stopping clears doInterrupt but keeps the queues and indices, so the next call
				// continues rather than restarting.
				if ((searchIndexFwd >= searchQueueFwd.size()) || (nrGenerated >= searchLimit) || doInterrupt) {
					doInterrupt = false;
					foundGoalNode = null;
					interState = null;
					assert inValidState();
					return;
				}
				SearchNodeForDoubleCostFn<S> currentNode = searchQueueFwd.get(searchIndexFwd++);
				S currentState = currentNode.getState();
				nextFwd = false;
				
				if (traceStream != null)
					printTrace("current state (fwd): "+currentNode);
				
				// The meeting test runs when a state is dequeued, not when it is generated; the
				// other map also holds generated nodes that are not yet expanded.
				if (foundStatesBwd.containsKey(currentState)) {
					interState = currentState;
					// The goal root is reported as the found node, while the actual path is
					// rebuilt from interState.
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
				SearchNodeForDoubleCostFn<S> currentNode = searchQueueBwd.get(searchIndexBwd++);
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
	 * Before doSearch has run, this always says yes; after that, both queues must still have
	 * unexpanded nodes and the limit must not be reached.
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
	 * Worked example: forward chain I -a-> X -b-> M and backward chain G -c-> Y -d-> M give
	 * (null,I), (a,X), (b,M), then (reverse of d, Y), (reverse of c, G).
	 */
	public  List<Pair<DoubleCostAction, S>> getSolutionPath() {
		assert foundGoalState();
		
		LinkedList<Pair<DoubleCostAction, S>> path = 
			new LinkedList<Pair<DoubleCostAction, S>>();
		
		SearchNodeForDoubleCostFn<S> sn;
		for (sn = foundStatesFwd.get(interState); sn != null; sn = sn.getPredecessor())
			path.addFirst(new Pair<DoubleCostAction, S>(sn.getAction(), sn.getState()));
		
		// Each backward node's action led from its predecessor toward the meeting state, so its
		// reverse leads back to the predecessor's state; the loop stops at the goal root, whose
		// predecessor is null.
		for (sn = foundStatesBwd.get(interState); sn.getPredecessor() != null; sn = sn.getPredecessor())
			path.addLast(new Pair<DoubleCostAction, S>(((DoubleCostReversibleAction)sn.getAction()).getReverseAction(), sn.getPredecessor().getState()));

		return path;
	}
	
	/**
	 * The depths of the two meeting nodes add up; for example, forward depth 2 plus backward depth
	 * 2 gives 4.
	 */
	public int getSolutionDepth(){
		return foundStatesFwd.get(interState).getDepth()
		+ foundStatesBwd.get(interState).getDepth();
	}
	
	public double getSolutionPathCost(){
		return foundStatesFwd.get(interState).getPathCost()
		+ foundStatesBwd.get(interState).getPathCost();
	}
	
	//------------------------------------------------------------------------//
	
	private void initialize() {
		// The list capacity is the search limit capped at 500000, so a limit of 1000 gives 1000.
		this.searchQueueFwd = new ArrayList<SearchNodeForDoubleCostFn<S>>
		  (searchLimit < 500000 ? (int)searchLimit : 500000);
		SearchNodeForDoubleCostFn<S> snode = 
			new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
		searchQueueFwd.add(snode);
		// The map capacity is twice the limit plus one, or 500001 once the limit exceeds 250000; a
		// limit of 1000 gives 2001.
		this.foundStatesFwd = new HashMap<S, SearchNodeForDoubleCostFn<S>>
		  (searchLimit > 250000 ? 500001 : (int)searchLimit * 2 + 1);
		foundStatesFwd.put(getInitialState(), snode);

		this.searchQueueBwd = new ArrayList<SearchNodeForDoubleCostFn<S>>
		  (searchLimit < 500000 ? (int)searchLimit : 500000);
		snode = new SearchNodeForDoubleCostFn<S>(goalState, null, null);
		searchQueueBwd.add(snode);
		this.foundStatesBwd = new HashMap<S, SearchNodeForDoubleCostFn<S>>
		  (searchLimit > 250000 ? 500001 : (int)searchLimit * 2 + 1);
		foundStatesBwd.put(goalState, snode);
	}
	
	/**
	 * Generate successors of current state and
	 * add valid successor states to searchQueue.
	 */
	private void generateSuccessors(S currentState,
		SearchNodeForDoubleCostFn<S> currentNode,
		List<SearchNodeForDoubleCostFn<S>> searchQueue,
		Map<S, SearchNodeForDoubleCostFn<S>> foundStates) {
		
		// The cast to the reversible action type depends on the action-class assertion in
		// doSearch.
		Iterator<Pair<DoubleCostAction, S>> succi = currentState.successors();
		while (succi.hasNext()) {
			Pair<DoubleCostAction, S> asPair = succi.next();
			DoubleCostAction act = asPair.comp1;
			assert act != null;
			S newState = asPair.comp2;
			assert newState != null;
			// Assuming act and newState defined.
			// Skip the action that undoes the previous one.
			DoubleCostAction prevAct = currentNode.getAction();
			// A root node has a null action, so nothing is pruned for its successors; otherwise a
			// step that undoes the move into currentNode is skipped.
			if (prevAct != null &&
				((DoubleCostReversibleAction)prevAct).reverseAction((DoubleCostReversibleAction)act)) {
				assert inValidState();
				continue;
			}
			// With the repeat test, a state already generated on this side is dropped; the other
			// side's map is not checked.
			if (doRepeatTest) {
				SearchNodeForDoubleCostFn<S> sn = foundStates.get(newState);
				if (sn != null) {
					assert inValidState();
					continue;
				}
			}
			SearchNodeForDoubleCostFn<S> newNode = 
			  new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
			searchQueue.add(newNode);
			foundStates.put(newState, newNode);
			nrGenerated++;
			if (traceStream != null)
				printTrace("successor state: "+newNode);
			}
		}
		
	/**
	 * Every call sits inside an assert, so these O(n) scans run only when assertions are enabled;
	 * returning true lets the call be asserted.
	 */
	private boolean inValidState() {
		assert (searchIndexFwd >= 0) && (searchIndexFwd <= searchQueueFwd.size());
		assert (searchIndexBwd >= 0) && (searchIndexBwd <= searchQueueBwd.size());
		assert (nrGenerated == searchQueueFwd.size() + searchQueueBwd.size() - 2);
		{ int prevDepth = 0;
			for (int i = 0; i < searchQueueFwd.size(); i++) {
				SearchNodeForDoubleCostFn<S> n = searchQueueFwd.get(i);
				// Depths that never decrease along a queue confirm breadth-first order.
				assert n.getDepth() >= prevDepth;
				prevDepth = n.getDepth();
				if (doRepeatTest) {
					assert n.equals(foundStatesFwd.get(n.getState()));
				}
			}
		}
		{ int prevDepth = 0;
			for (int i = 0; i < searchQueueBwd.size(); i++) {
				SearchNodeForDoubleCostFn<S> n = searchQueueBwd.get(i);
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
