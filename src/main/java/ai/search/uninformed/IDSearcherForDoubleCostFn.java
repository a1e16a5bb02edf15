package ai.search.uninformed;

import ai.search.DoubleCostAction;
import ai.search.DoubleCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;
import ai.search.SearchStateForDoubleCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class implementing an Iterative Deepening (ID) uninformed search engine.
 * 
 * @param <S> specialization of the state description used by the search engine.
 */
public class IDSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn>
		extends SearchEngineForDoubleCostFn<S> {

	//----------------------------------------------------------------
	//	Search engine state data
	//----------------------------------------------------------------
	
	/** The search stack (the "active" fringe of the search graph). */
	protected List<SearchNodeForDoubleCostFn<S>> searchStack;
	
	/** The current depth limit of the search. */
	protected int currentDepthLimit;

	//----------------------------------------------------------------
	//	Search process information
	//----------------------------------------------------------------
	
	/** The number of states explored. */
	private long nrExplored = 0;
	
	/** The number of states generated. */
	private long nrGenerated = 0;
	
	//----------------------------------------------------------------
	//	Search options
	//----------------------------------------------------------------

	/** The initial depth limit for the search. */
	private int absMinDepth = 0;

	/** The absolute depth limit for the search. */
	private int absMaxDepth = Integer.MAX_VALUE;
	
	/** The increment in depth limit for each iteration. */
	private int stepSize = 1;
	
	//----------------------------------------------------------------
	//	Private auxiliary data
	//----------------------------------------------------------------
	
	/** Flag which indicates if a depth cutoff has occurred. */
	private boolean cutoffOccurred = false;
	
	//================================================================
	//	Constructor and initializers
	//================================================================
	
	/**
	 * Initializes the state of this selective search engine.
	 * 
	 * @param state the initial state for this search engine.
	 * @param limit the maximum number of states to explore.
	 * @param structure the type of the search space.
	 */
	public IDSearcherForDoubleCostFn(S state, long limit, SearchEngine.GraphType structure) {
		// The root node is pushed here, so the first doSearch() call has a node to start from.
		super(state, limit, structure);
		initialize();
		assert inValidState();
	}

	/**
	 * Indicates the initial depth limit of the search.
	 * 
	 * @param depth the initial depth limit for the search.
	 */
	public void setInitialDepthLimit(int depth) {
		if (depth < 0)
			throw new IllegalArgumentException("Depth limit must not be negative!");
		absMinDepth = depth;
		currentDepthLimit = depth;
	}

	/**
	 * Indicates the absolute depth limit of the search.
	 * 
	 * @param limit the absolute depth limit for the search.
	 */
	public void setDepthLimit(int limit) {
		if (limit < 0)
			throw new IllegalArgumentException("Depth limit must not be negative!");
		// doSearch() keeps iterating while currentDepthLimit <= absMaxDepth, so this depth itself
		// is still searched. A limit of 0 allows only the initial state.
		absMaxDepth = limit;
	}

	//================================================================
	//	Interface implementation
	//================================================================

	/** 
	 * Implements the search to be performed by the algorithm.
	 */
	@Override
	public void doSearch() {
		// Once this is set, continuable() no longer returns true unconditionally.
		searchStarted = true;
		// wrapper for the limited-depth search:
		while (currentDepthLimit <= absMaxDepth) {
			// perform the cutoff search: 
			doLimitedSearch();
			// The counters are never reset between iterations, so searchLimit caps generated nodes
			// over all iterations together. On a goal the rest of the stack is kept, so a later
			// call resumes this iteration. The interrupt flag is cleared so that the next call is
			// not stopped at once.
			if ((nrGenerated >= searchLimit) || foundGoalState() || doInterrupt) {
				doInterrupt = false;
				return;  // exit if goal was reached or limit was hit
			}
			// No node reached the limit, so a deeper limit would rebuild the same tree. This is
			// how searches of finite spaces end.
			if (!cutoffOccurred)
				return;  // exit if the search space was fully expanded
			// increase the depth limit and restart the exploration:
			currentDepthLimit += stepSize;
			// No pass is left past the absolute limit: no root is pushed, and the search ends.
			if (currentDepthLimit > absMaxDepth)
				return;
			// With the defaults the limits run 0, 1, 2, and so on. Each iteration explores all
			// shallower nodes again.
			if (traceStream != null)
				printTrace("increasing depth limit to " + currentDepthLimit);
			// The stack is empty here, so the root is pushed again and the next iteration restarts
			// from the initial state.
			@SuppressWarnings("unchecked")
			SearchNodeForDoubleCostFn<S> snode = new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
			searchStack.add(snode);
			// The flag is cleared for each iteration, so only a cutoff in this iteration justifies
			// a deeper one.
			// Clearing it here, as an iteration starts, keeps a cutoff made before a goal when a
			// later call resumes the iteration.
			cutoffOccurred = false;
		}
	}
	
	/**
	 * Indicates whether this search engine can perform additional search.
	 * 
	 * This implementation indicates "true" if either the search has not been
	 * started yet, or if there remain any "active" states and the limit has not
	 * been reached, or if a cutoff left room for a deeper iteration.
	 * 
	 * @return true if the search can be continued.
	 */
	@Override
	public boolean continuable() {
		// The result is true with nodes left below searchLimit. It is also true when the stack is
		// empty after a cutoff and absMaxDepth still allows another iteration.
		assert inValidState();
		if (!searchStarted) return true;
		if (searchStack.isEmpty() || (nrGenerated >= searchLimit))
			// if there are no active nodes, a cutoff has occurred, and a further
			// depth limit is defined, return true:
			if (searchStack.isEmpty() && cutoffOccurred && (currentDepthLimit <= absMaxDepth))
				return true;
			else
				return false;
		else
			return true;
	}
	
	/**
	 * Returns the number of states explored (removed from the "active" list).
	 * @return the number of states explored.
	 */
	public long getNrOfExploredStates() {
		return nrExplored;
	}
	
	/**
	 * Returns the number of states generated (added to the "active" list).
	 * @return the number of states generated.
	 */
	public long getNrOfGeneratedStates() {
		return nrGenerated;
	}

	//================================================================
	//	Auxiliary methods
	//================================================================

	/**
	 * Initializes this search engine.
	 * The initial "active" state is pushed onto the searchStack, and the
	 * current-depth limit is set to the minimum-depth limit.
	 */
	@SuppressWarnings("unchecked")
	private void initialize() {
		searchStack = new ArrayList<SearchNodeForDoubleCostFn<S>>();
		// A null predecessor and action mark the root, so the reverse-action check skips nothing
		// for its successors.
		SearchNodeForDoubleCostFn<S> snode = new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
		searchStack.add(snode);
		currentDepthLimit = absMinDepth;
	}
	
	/**
	 * Implements one iteration of the ID search.
	 * At each step, the last element of searchStack is retrieved and tested. If
	 * the state at the head of the queue is not a goal, and the current depth
	 * limit has not been reached yet, all its successors are added to the
	 * searchStack "for later consideration".
	 * When the searchStack gets empty, the method returns with foundGoalNode =
	 * null, which indicates that no solution is available.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doLimitedSearch() {
		assert inValidState();
		// This is decided once per iteration from the initial state's action class. When true,
		// every action below is cast to the reversible type.
		boolean reversibleActions = DoubleCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());

		// yieldFrequency must be nonzero, since it is used as a divisor. With 100, the thread
		// yields when 0, 100, 200 and so on states have been explored.
		while (true) {
			// get the next "active" state:
			if ((nrExplored % yieldFrequency) == 0) Thread.yield(); // give listeners a chance
			// searchLimit can end an iteration midway. doSearch() tells this apart from exhaustion
			// by comparing nrGenerated again.
			if (searchStack.isEmpty() || (nrGenerated >= searchLimit) || doInterrupt) {
				// if all possibilities have been exhausted before the goal function
				// was fulfilled, return with foundGoalNode = null
				foundGoalNode = null;
				assert inValidState();
				return;
				// procedure terminates
			}
			// Taking from the end makes the list a LIFO stack, which gives depth-first order
			// within one iteration.
			SearchNodeForDoubleCostFn<S> currentNode = searchStack.remove(searchStack.size() - 1);
			S currentState = currentNode.getState();
			nrExplored++;
			if (traceStream != null)
				printTrace("current state: " + currentNode);
			// check if the state at the head of the queue is a goal:
			if (currentState.isGoalState()) {
				// The goal test comes before the depth test, so a goal at exactly the current
				// limit is still reported.
				foundGoalNode = currentNode;
				assert inValidState();
				return;
				// search procedure terminates if a goal was found
			}
			// check the depth limit:
			if (currentNode.getDepth() == currentDepthLimit) {
				// A node at the limit is explored but not expanded. The flag tells doSearch() that
				// a deeper iteration could reach more.
				cutoffOccurred = true;
				continue;
			}
			// iterate through the successors:
			Iterator<Pair<DoubleCostAction,S>>
				succi = currentState.successors();
			// The iterator above is not checked by type. A pair of
			// another type fails only when comp1 or comp2 is assigned.
			while (succi.hasNext()) {
				Pair<DoubleCostAction,S> asPair = succi.next();
				DoubleCostAction act = asPair.comp1;
				assert act != null;
				S newState = asPair.comp2;
				assert newState != null;
				// check if we could have produced this state directly:
				if (reversibleActions) {
					// An action that reverses the one which produced currentNode would lead back
					// to its parent, so it is skipped.
					DoubleCostAction prevAct = currentNode.getAction();
					if ((prevAct != null) && ((DoubleCostReversibleAction)prevAct).reverseAction((DoubleCostReversibleAction)act)) {
						assert inValidState();
						continue;
						// this state can be ignored, since it could have
						// been reached from the current state's parent.
					}
				}
	    		// test if it is a repeat (if it is to be tested):
	    		if (doRepeatTest) {
		    		// Only the path from this node back to the root is searched. Memory stays
		    		// bounded by the depth, but a state reached on another branch is generated
		    		// again.
		    		SearchNodeForDoubleCostFn<S> oldNode = currentNode;
	    			// traverse the trace, starting from the current node:
		    		while ((oldNode != null) && (!newState.equals(oldNode.getState())))
	    				oldNode = oldNode.getPredecessor();
		    		if (oldNode != null) {
	    				assert inValidState();
		    			continue;
	    				// at least one old node was found with an identical state
		    		}
				}
	    		// create a node for the new state:
	    		SearchNodeForDoubleCostFn<S> newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
	    		// and add it as a "pending" node:
	    		searchStack.add(newNode);
	    		// This counts pushes, so searchLimit bounds pushed successors, not explored nodes.
	    		nrGenerated++;
	    		if (traceStream != null) // produce trace code for the new state
	    			printTrace("successor state: " + newNode);
				assert inValidState();
			}
		}
	}

	/**
	 * Performs some checks on the "valid state" of this engine.
	 * In particular, performs the following tests:
	 * <ul>
	 * <li>The number of generated and explored states is not negative.</li>
	 * <li>The depth value of the nodes increases towards the queue's tail.</li>
	 * <li>The largest depth value in the queue is not more than currentDepthLimit.</li>
	 * </ul>
	 * @return always true, but may throw assertion errors.
	 */
	private boolean inValidState() {
		assert (nrGenerated >= 0) && (nrExplored >= 0);
		// Children are pushed above their parent after the parent is removed, so depths never fall
		// from bottom to top. For example, 1, 1, 2, 2 is valid.
		int prevDepth = 0;
		for (int i = 0; i < searchStack.size(); i++) {
			SearchNodeForDoubleCostFn<S> n = searchStack.get(i);
			assert (n.getDepth() >= prevDepth);
			// No node deeper than the limit is pushed, because nodes at the limit are not
			// expanded.
			assert (n.getDepth() <= currentDepthLimit);
			prevDepth = n.getDepth();
		}
		return true;
	}
	
}
