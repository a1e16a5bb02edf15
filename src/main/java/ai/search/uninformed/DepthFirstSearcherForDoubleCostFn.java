/*
 * Runs a depth-first search, with an optional depth limit, over states whose actions carry double
 * costs, and the search can be resumed after it stops. searchStack holds only unexpanded nodes.
 * Each iteration pops the last one, goal-tests it, and pushes its successors unless its depth has
 * reached maxDepth. Repeat testing here rejects only a state already on the current node's path to
 * the root, so a state reached along different branches can be expanded more than once. The stack
 * and both counters persist between doSearch calls.
 */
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
 * Depth-first searcher with a depth limit. Continuable.
 */
public class DepthFirstSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn> extends SearchEngineForDoubleCostFn<S> {
    
    /**
     * The last element is the top. Depths never decrease from bottom to top, which inValidState
     * checks.
     */
    protected List<SearchNodeForDoubleCostFn<S>> searchStack;
    
    /**
     * This default leaves depth effectively unbounded until setDepthLimit is called.
     */
    protected int maxDepth = Integer.MAX_VALUE;
    
    /**
     * Nodes popped so far, a goal node included.
     */
    private long nrExplored = 0;
    
    private long nrGenerated = 0;
    
    public DepthFirstSearcherForDoubleCostFn(S s, long lim, SearchEngine.GraphType g) {
        super(s, lim, g);
        initialize();
        assert inValidState();
    }
    
    /**
     * Nodes at the limit are still goal-tested but not expanded, so a limit of 0 tests only the
     * root. Nodes already cut off are not brought back if the limit is raised between doSearch
     * calls.
     */
    public void setDepthLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Depth limit must not be negative!");
        }
        maxDepth = limit;
    }
    
    public void doSearch() {
        assert inValidState();
        searchStarted = true;
        boolean reversibleActions = DoubleCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
        while (true) {
            // Uses the popped-node count to yield every yieldFrequency iterations, including the
            // first.
            if (nrExplored % yieldFrequency == 0) {
                Thread.yield();
            }
            // The limit is checked only before a pop, so pushing one node's successors can take
            // nrGenerated past searchLimit.
            if (searchStack.isEmpty() || nrGenerated >= searchLimit || doInterrupt) {
                break;
            }
            // LIFO pop. Successors are pushed in iterator order, so the last one returned is
            // explored first.
            SearchNodeForDoubleCostFn<S> currentNode = searchStack.remove(searchStack.size() - 1);
            S currentState = currentNode.getState();
            ++nrExplored;
            if (traceStream != null) {
                printTrace("current state: " + currentNode);
            }
            // Returning here leaves the rest of the stack for a later call.
            if (currentState.isGoalState()) {
                foundGoalNode = currentNode;
                assert inValidState();
                return;
            }
            // Skips pushing this node's children. The node still counts as explored.
            if (currentNode.getDepth() >= maxDepth) {
                continue;
            }
            Iterator<Pair<DoubleCostAction,S>> succi = currentState.successors();
            while (succi.hasNext()) {
                Pair<DoubleCostAction,S> asPair = succi.next();
                DoubleCostAction act = asPair.comp1;
                assert act != null;
                S newState = asPair.comp2;
                assert newState != null;
                if (reversibleActions) {
                    DoubleCostAction prevAct = currentNode.getAction();
                    if (prevAct != null && ((DoubleCostReversibleAction)prevAct).reverseAction((DoubleCostReversibleAction)act)) {
                        assert inValidState();
                        continue;
                    }
                }
                // The predecessor walk costs time proportional to depth. On path A→B→C, a
                // successor A of C is dropped, while a new state D is pushed.
                if (doRepeatTest) {
                    // skip states already on the path from the root to the current node
                    SearchNodeForDoubleCostFn<S> oldNode = currentNode;
                    while (oldNode != null && !newState.equals(oldNode.getState())) {
                        oldNode = oldNode.getPredecessor();
                    }
                    if (oldNode != null) {
                        assert inValidState();
                        continue;
                    }
                }
                SearchNodeForDoubleCostFn<S> newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
                searchStack.add(newNode);
                ++nrGenerated;
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert inValidState();
            }
            
        }
        // Reached only when stopping without a goal. It resets the interrupt request and any goal
        // from an earlier call.
        doInterrupt = false;
        foundGoalNode = null;
        assert inValidState();
    }
    
    /**
     * True before the first search. After that it is true while unexpanded nodes remain and the
     * limit has not been reached.
     */
    public boolean continuable() {
        assert inValidState();
        if (!searchStarted) {
            return true;
        }
        if (!searchStack.isEmpty() && nrGenerated < searchLimit) {
            return true;
        }
        return false;
    }
    
    public long getNrOfExploredStates() {
        return nrExplored;
    }
    
    public long getNrOfGeneratedStates() {
        return nrGenerated;
    }
    
    /**
     * Only the root is pushed. Unlike the breadth-first searcher there is no state map, and
     * nrGenerated does not count the root.
     */
    private void initialize() {
        searchStack = new ArrayList<SearchNodeForDoubleCostFn<S>>();
        SearchNodeForDoubleCostFn<S> snode = new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
        searchStack.add(snode);
    }
    
    /**
     * Returns true for use in assert. It scans the whole stack to confirm depths rise or stay
     * equal toward the top.
     */
    private boolean inValidState() {
        assert nrGenerated >= 0 && nrExplored >= 0;
        int prevDepth = 0;
        for (int i = 0; i < searchStack.size(); i++) {
            SearchNodeForDoubleCostFn<S> n = searchStack.get(i);
            assert n.getDepth() >= prevDepth;
            prevDepth = n.getDepth();
        }
        return true;
    }
}
