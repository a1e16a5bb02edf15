/*
 * Runs a breadth-first search over states whose actions carry double costs, and the search can be
 * stopped and resumed. Every node ever generated stays in searchQueue in the order it was made.
 * searchIndex splits the explored prefix from the unexpanded frontier, so a later doSearch call
 * picks up exactly where the previous one stopped. When repeat testing is on, foundStates maps
 * each state to the one node made for it, and inValidState checks this and the queue order under
 * assertions. A node is goal-tested when it is dequeued, not when it is generated.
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
import java.util.List;
import java.util.Map;

/**
 * Breadth-first searcher. Continuable.
 */
public class BreadthFirstSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn> extends SearchEngineForDoubleCostFn<S> {
    
    /**
     * Nodes are never removed from this list. Entries before searchIndex have been explored and
     * the rest form the FIFO frontier.
     */
    protected List<SearchNodeForDoubleCostFn<S>> searchQueue;
    
    /**
     * Created only when doRepeatTest is set, and left null otherwise. Lookups rely on the state's
     * equals and hashCode.
     */
    protected Map<S, SearchNodeForDoubleCostFn<S>> foundStates;

    /**
     * Index of the next node to expand. After a goal is found it already points past the goal
     * node, so resuming continues with the next node.
     */
    private int searchIndex = 0;

    /**
     * Counts the nodes added after the root, so it stays equal to searchQueue.size() - 1.
     */
    private long nrGenerated = 0;
    
    public BreadthFirstSearcherForDoubleCostFn(S s, long lim, SearchEngine.GraphType g) {
        super(s, lim, g);
        initialize();
        assert inValidState();
    }
    
    public void doSearch() {
        assert inValidState();
        searchStarted = true;
        boolean reversibleActions = DoubleCostReversibleAction.class.isAssignableFrom(getInitialState().getActionClass());
        while (true) {
            // Yields once every yieldFrequency expansions, including at index 0, giving other
            // threads a chance to run.
            if (searchIndex % yieldFrequency == 0) {
                Thread.yield();
            }
            // The limit is checked only here, before an expansion, so one expansion can overshoot
            // it. With limit 10, nrGenerated 9 and a node with 4 successors, nrGenerated ends at
            // 13.
            if (searchIndex >= searchQueue.size() || nrGenerated >= searchLimit || doInterrupt) {
                break;
            }
            SearchNodeForDoubleCostFn<S> currentNode = searchQueue.get(searchIndex++);
            S currentState = currentNode.getState();
            if (traceStream != null) {
                printTrace("current state: " + currentNode);
            }
            // Returns with foundGoalNode set and the frontier intact, which is what makes
            // continuation possible.
            if (currentState.isGoalState()) {
                foundGoalNode = currentNode;
                assert inValidState();
                return;
            }
            Iterator<Pair<DoubleCostAction,S>> succi = currentState.successors();
            while (succi.hasNext()) {
                Pair<DoubleCostAction,S> asPair = succi.next();
                DoubleCostAction act = asPair.comp1;
                assert act != null;
                S newState = asPair.comp2;
                assert newState != null;
                // Drops a successor whose action undoes the action that produced the current node.
                // The root has a null action, so all of its successors pass this check.
                if (reversibleActions) {
                    DoubleCostAction prevAct = currentNode.getAction();
                    if (prevAct != null && ((DoubleCostReversibleAction)prevAct).reverseAction((DoubleCostReversibleAction)act)) {
                        assert inValidState();
                        continue;
                    }
                }
                SearchNodeForDoubleCostFn<S> newNode;
                // A state already in foundStates is dropped, so each state gets at most one node.
                // Because nodes are generated in breadth order, that node is one of least depth.
                if (doRepeatTest) {
                    if (foundStates.get(newState) != null) {
                        assert inValidState();
                        continue;
                    }
                    newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
                    foundStates.put(newState, newNode);
                }
                else {
                    newNode = new SearchNodeForDoubleCostFn<S>(newState, currentNode, act);
                }
                searchQueue.add(newNode);
                ++nrGenerated;
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert inValidState();
            }
        }
        // Reached only when the loop stopped without a goal. It clears the interrupt request so
        // the next doSearch can run, and clears any goal left from an earlier call.
        doInterrupt = false;
        foundGoalNode = null;
        assert inValidState();
    }
    
    /**
     * Always true before the first doSearch. Afterwards it is true only while frontier nodes
     * remain and the limit is not reached. An interrupt does not matter here because doSearch
     * clears it.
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
     * Number of nodes taken from the queue, a goal node included.
     */
    public long getNrOfExploredStates() {
        return searchIndex;
    }
    
    public long getNrOfGeneratedStates() {
        return nrGenerated;
    }
    
    private void initialize() {
        // Presizes the list to searchLimit, capped at one million, so a limit of 1000 gives
        // capacity 1000. The map below gets 2 * searchLimit + 1 buckets up to a limit of 500000
        // and 1000001 above that, so a limit of 1000 gives 2001.
        searchQueue = new ArrayList<SearchNodeForDoubleCostFn<S>>(searchLimit < 1000000 ? (int)searchLimit : 1000000);
        SearchNodeForDoubleCostFn<S> snode = new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
        searchQueue.add(snode);
        if (doRepeatTest) {
            foundStates = new HashMap<S,SearchNodeForDoubleCostFn<S>>(searchLimit > 500000 ? 1000001 : ((int)searchLimit * 2 + 1));
            foundStates.put(getInitialState(), snode);
        }
    }
    
    /**
     * Always returns true so it can sit inside assert. It walks the whole queue, so with
     * assertions enabled every call costs time linear in the queue size. It requires depths never
     * to decrease along the queue, as breadth-first order guarantees.
     */
    private boolean inValidState() {
        assert searchIndex >= 0 && searchIndex <= searchQueue.size();
        assert nrGenerated == searchQueue.size() - 1;
        int prevDepth = 0;
        for (int i = 0; i < searchQueue.size(); i++) {
            SearchNodeForDoubleCostFn<S> n = searchQueue.get(i);
            assert n.getDepth() >= prevDepth;
            prevDepth = n.getDepth();
            if (doRepeatTest) {
                assert n.equals(foundStates.get(n.getState()));
            }
        }
        return true;
    }
}
