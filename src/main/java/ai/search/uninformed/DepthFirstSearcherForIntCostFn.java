/*
 * Runs a depth-first search, which can be limited in depth and resumed later, over states whose
 * actions carry int costs. searchStack stores only nodes not yet expanded. The loop pops the top
 * node, tests it for a goal, and, if it is shallower than maxDepth, pushes its successors. With
 * repeat testing, a successor is rejected only when its state already lies on the path from the
 * current node back to the root, so the same state may be expanded along different branches.
 * Because the stack and counters survive between calls, doSearch resumes where it left off.
 */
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
 * Depth-first searcher with a depth limit. Continuable.
 */
public class DepthFirstSearcherForIntCostFn<S extends SearchStateForIntCostFn> extends SearchEngineForIntCostFn<S> {
    
    /**
     * The top is the last element, and node depth is non-decreasing toward it.
     */
    protected List<SearchNodeForIntCostFn<S>> searchStack;
    
    /**
     * Unlimited until setDepthLimit lowers it.
     */
    protected int maxDepth = Integer.MAX_VALUE;
    
    /**
     * Counts every pop, goal included.
     */
    private long nrExplored = 0;
    
    private long nrGenerated = 0;
    
    public DepthFirstSearcherForIntCostFn(S s, long lim, SearchEngine.GraphType g) {
        super(s, lim, g);
        initialize();
        assert inValidState();
    }
    
    /**
     * The limit stops expansion, not goal testing, so a limit of 2 still tests nodes at depth 2.
     * Nodes already discarded are not revisited if the limit is later raised.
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
        boolean reversibleActions = IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
        while (true) {
            // Yields every yieldFrequency pops, starting before the first.
            if (nrExplored % yieldFrequency == 0) {
                Thread.yield();
            }
            // Tested only between pops, so the final expansion may push the generated count beyond
            // searchLimit.
            if (searchStack.isEmpty() || nrGenerated >= searchLimit || doInterrupt) {
                break;
            }
            // Takes the most recently pushed node, which means the last successor yielded by the
            // iterator is expanded first.
            SearchNodeForIntCostFn<S> currentNode = searchStack.remove(searchStack.size() - 1);
            S currentState = currentNode.getState();
            ++nrExplored;
            if (traceStream != null) {
                printTrace("current state: " + currentNode);
            }
            // The goal has already been popped, so continuing resumes with the remaining stack.
            if (currentState.isGoalState()) {
                foundGoalNode = currentNode;
                assert inValidState();
                return;
            }
            // This node's successors are never generated, but it was already counted as explored.
            if (currentNode.getDepth() >= maxDepth) {
                continue;
            }
            Iterator<Pair<IntCostAction,S>> succi = currentState.successors();
            while (succi.hasNext()) {
                Pair<IntCostAction,S> asPair = succi.next();
                IntCostAction act = asPair.comp1;
                assert act != null;
                S newState = asPair.comp2;
                assert newState != null;
                if (reversibleActions) {
                    IntCostAction prevAct = currentNode.getAction();
                    if (prevAct != null && ((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
                        assert inValidState();
                        continue;
                    }
                }
                // Only ancestors are compared, so the walk costs time linear in depth. For path
                // S→T→U, successor S of U is skipped.
                if (doRepeatTest) {
                    // skip states already on the path from the root to the current node
                    SearchNodeForIntCostFn<S> oldNode = currentNode;
                    while (oldNode != null && !newState.equals(oldNode.getState())) {
                        oldNode = oldNode.getPredecessor();
                    }
                    if (oldNode != null) {
                        assert inValidState();
                        continue;
                    }
                }
                SearchNodeForIntCostFn<S> newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
                searchStack.add(newNode);
                ++nrGenerated;
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert inValidState();
            }
            
        }
        // Runs only after a stop without a goal. It clears the interrupt request and any stale
        // goal node.
        doInterrupt = false;
        foundGoalNode = null;
        assert inValidState();
    }
    
    /**
     * Always true before any search. Otherwise it is true while the stack is non-empty and the
     * generated count is under searchLimit.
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
     * Pushes the root as the sole starting node. Generated nodes exclude it, and no visited-state
     * map is kept.
     */
    private void initialize() {
        searchStack = new ArrayList<SearchNodeForIntCostFn<S>>();
        SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
        searchStack.add(snode);
    }
    
    /**
     * Always true so it can be asserted. It walks the full stack checking that depths do not
     * decrease toward the top.
     */
    private boolean inValidState() {
        assert nrGenerated >= 0 && nrExplored >= 0;
        int prevDepth = 0;
        for (int i = 0; i < searchStack.size(); i++) {
            SearchNodeForIntCostFn<S> n = searchStack.get(i);
            assert n.getDepth() >= prevDepth;
            prevDepth = n.getDepth();
        }
        return true;
    }
}
