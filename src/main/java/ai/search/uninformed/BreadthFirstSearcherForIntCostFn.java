/*
 * Runs a breadth-first search over states whose actions carry int costs, and the search can be
 * paused and resumed. searchQueue keeps every generated node in generation order. searchIndex
 * marks how far expansion has got, so calling doSearch again continues from the next unexpanded
 * node. With repeat testing, foundStates holds exactly one node per state, and inValidState
 * verifies this and the order of depths when assertions are on. Goal tests happen as nodes are
 * dequeued.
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
import java.util.List;
import java.util.Map;

/**
 * Breadth-first searcher. Continuable.
 */
public class BreadthFirstSearcherForIntCostFn<S extends SearchStateForIntCostFn> extends SearchEngineForIntCostFn<S> {
    
    /**
     * Nothing is ever removed. The part before searchIndex is explored and the part from
     * searchIndex on is the frontier.
     */
    protected List<SearchNodeForIntCostFn<S>> searchQueue;
    
    /**
     * Exists only when doRepeatTest is set. It uses the states' equals and hashCode.
     */
    protected Map<S, SearchNodeForIntCostFn<S>> foundStates;

    /**
     * Next node to expand. It is advanced before the goal test, so a found goal is not re-examined
     * on resume.
     */
    private int searchIndex = 0;

    /**
     * Number of nodes queued besides the root, so it always equals searchQueue.size() - 1.
     */
    private long nrGenerated = 0;
    
    public BreadthFirstSearcherForIntCostFn(S s, long lim, SearchEngine.GraphType g) {
        super(s, lim, g);
        initialize();
        assert inValidState();
    }
    
    public void doSearch() {
        assert inValidState();
        searchStarted = true;
        boolean reversibleActions = IntCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
        while (true) {
            // Gives up the processor every yieldFrequency expansions, starting at index 0.
            if (searchIndex % yieldFrequency == 0) {
                Thread.yield();
            }
            // Checked once per expansion, so a node's whole successor list is queued even if it
            // passes searchLimit. With limit 5, count 4 and 3 successors, the count ends at 7.
            if (searchIndex >= searchQueue.size() || nrGenerated >= searchLimit || doInterrupt) {
                break;
            }
            SearchNodeForIntCostFn<S> currentNode = searchQueue.get(searchIndex++);
            S currentState = currentNode.getState();
            if (traceStream != null) {
                printTrace("current state: " + currentNode);
            }
            // Leaves the remaining frontier in place so a later call can look for further goals.
            if (currentState.isGoalState()) {
                foundGoalNode = currentNode;
                assert inValidState();
                return;
            }
            Iterator<Pair<IntCostAction,S>> succi = currentState.successors();
            while (succi.hasNext()) {
                Pair<IntCostAction,S> asPair = succi.next();
                IntCostAction act = asPair.comp1;
                assert act != null;
                S newState = asPair.comp2;
                assert newState != null;
                // The root carries a null action and is therefore never checked. Any other node
                // drops a successor reached by reversing its own action.
                if (reversibleActions) {
                    IntCostAction prevAct = currentNode.getAction();
                    if (prevAct != null && ((IntCostReversibleAction)prevAct).reverseAction((IntCostReversibleAction)act)) {
                        assert inValidState();
                        continue;
                    }
                }
                SearchNodeForIntCostFn<S> newNode;
                // Since generation follows breadth order, the first node stored for a state has
                // minimal depth, and later duplicates are discarded.
                if (doRepeatTest) {
                    if (foundStates.get(newState) != null) {
                        assert inValidState();
                        continue;
                    }
                    newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
                    foundStates.put(newState, newNode);
                }
                else {
                    newNode = new SearchNodeForIntCostFn<S>(newState, currentNode, act);
                }
                searchQueue.add(newNode);
                ++nrGenerated;
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert inValidState();
            }
        }
        // Reached only when stopping without a goal. It resets the interrupt flag for the next
        // call and clears a goal from a previous call.
        doInterrupt = false;
        foundGoalNode = null;
        assert inValidState();
    }
    
    /**
     * True before any search. After that it is true while unexpanded nodes remain and the
     * generated count is below searchLimit. The interrupt flag is ignored because doSearch resets
     * it.
     */
    public boolean continuable() {
        assert inValidState();
        if (!searchStarted) {
            return true;
        }
        if (!(searchIndex >= searchQueue.size() || nrGenerated >= searchLimit)) {
            return true;
        }
        return false;
    }
    
    /**
     * Nodes dequeued so far, counting a goal node.
     */
    public long getNrOfExploredStates() {
        return searchIndex;
    }
    
    public long getNrOfGeneratedStates() {
        return nrGenerated;
    }
    
    private void initialize() {
        // List capacity is min(searchLimit, 1000000). Map capacity is 2 * searchLimit + 1 when the
        // limit is at most 500000, otherwise 1000001, so a limit of 300 gives 300 and 601.
        searchQueue = new ArrayList<SearchNodeForIntCostFn<S>>(searchLimit < 1000000 ? (int)searchLimit : 1000000);
        SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
        searchQueue.add(snode);
        if (doRepeatTest) {
            foundStates = new HashMap<S,SearchNodeForIntCostFn<S>>(searchLimit > 500000 ? 1000001 : ((int)searchLimit * 2 + 1));
            foundStates.put(getInitialState(), snode);
        }
    }
    
    /**
     * Returns true so it can be asserted. Each call scans the entire queue, checking that depths
     * are non-decreasing and that each node is the one recorded for its state.
     */
    private boolean inValidState() {
        assert searchIndex >= 0 && searchIndex <= searchQueue.size();
        assert nrGenerated == searchQueue.size() - 1;
        int prevDepth = 0;
        for (int i = 0; i < searchQueue.size(); i++) {
            SearchNodeForIntCostFn<S> n = searchQueue.get(i);
            assert n.getDepth() >= prevDepth;
            prevDepth = n.getDepth();
            if (doRepeatTest) {
                assert n.equals(foundStates.get(n.getState()));
            }
        }
        return true;
    }
}
