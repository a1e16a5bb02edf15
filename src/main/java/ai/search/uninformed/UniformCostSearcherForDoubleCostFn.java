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
 * Uniform cost graph/tree searcher class, implemented to demonstrate double
 * cost functions. The search returns a corresponding search node.
 */
public class UniformCostSearcherForDoubleCostFn<S extends SearchStateForDoubleCostFn>
        extends SearchEngineForDoubleCostFn<S> {

    /**
     * List, ordered by priority, of states still to be explored.
     */
    protected DoublePriorityQueue<SearchNodeForDoubleCostFn<S>> searchQueue;

    /**
     * Map of states found (only when checking for repeated states).
     */
    protected Map<S, SearchNodeForDoubleCostFn<S>> foundStates;

    /**
     * Number of states explored (i.e., removed from search queue).
     */
    private int nrExplored = 0;

    /**
     * Number of states generated (i.e., added to search queue).
     */
    private long nrGenerated = 0;

    /**
     * Constructs a uniform cost graph/tree searcher.
     * 
     * @param initialState the initial search state.
     * @param searchLimit the maximum total of states to generate during the
     * search.
     * @param searchType constant denoting the search type.
     */
    public UniformCostSearcherForDoubleCostFn(S initialState, long searchLimit,
            SearchEngine.GraphType searchType) {
        super(initialState, searchLimit, searchType);
        initialize();
        assert(inValidState());
    }

    /**
     * Continues the uniform cost graph/tree searcher.
     */
    public void doSearch() {
        assert(inValidState());
        searchStarted = true;
        // Decided once from the initial state's action class. When true, the current node's action
        // and every successor's action are cast to DoubleCostReversibleAction below, so all
        // actions must be of that kind.
        boolean checkReversible = DoubleCostReversibleAction.class
                .isAssignableFrom(getInitialState().getActionClass());
        while (true) {
            // Yields once every yieldFrequency explored nodes, and also before the first removal,
            // since 0 % yieldFrequency is 0.
            if ((nrExplored % yieldFrequency) == 0) {
                Thread.yield();
            }
            // searchLimit counts generated nodes but is checked only here, so one expansion can
            // push nrGenerated past it by up to its number of successors.
            if (searchQueue.isEmpty() || (nrGenerated >= searchLimit) || doInterrupt) {
                break;
            }
            // Remove current node.
            SearchNodeForDoubleCostFn<S> curNode = searchQueue.removeLowestFirst();
            // curNode has the lowest path cost; among equal costs it is the earliest added,
            // because successors are appended with addElementLast.
            S curState = curNode.getState();
            nrExplored++;

            // Print trace message.
            if (traceStream != null) {
                printTrace("current state: " + curNode);
            }

            // Process current node.
            if (curState.isGoalState()) {
                // The goal test is made when a node leaves the queue, not when it is generated, so
                // goals are met in cost order.
                foundGoalNode = curNode;
                assert(inValidState());
                // The queue and doInterrupt are left as they are, so a later doSearch call resumes
                // from the remaining nodes.
                return;
            }

            // Generate successors of current node.
            Iterator<Pair<DoubleCostAction, S>> succi = curState.successors();
            while (succi.hasNext()) {
                Pair<DoubleCostAction, S> asPair = succi.next();
                DoubleCostAction act = asPair.comp1;
                assert(act != null);
                S newState = asPair.comp2;
                assert(newState != null);
                // Drops a successor whose action undoes the action that produced the current node.
                // The root has no action, so nothing is dropped there.
                if (checkReversible) {
                    DoubleCostAction curAct = curNode
                            .getAction();
                    if (curAct != null
                            && ((DoubleCostReversibleAction) curAct)
                                    .reverseAction((DoubleCostReversibleAction) act)) {
                        assert(inValidState());
                        continue;
                    }
                }
                SearchNodeForDoubleCostFn<S> newNode;
                // A state is queued at most once: the first node reaching it is recorded, and any
                // later path to a recorded state is discarded unless it is cheaper while the old
                // node is still queued; the old node then leaves. Entries are never removed, so
                // explored states stay recorded.
                if (doRepeatTest) {
                    SearchNodeForDoubleCostFn<S> oldNode = foundStates.get(newState);
                    if (oldNode != null && (oldNode.getPathCost() <= curNode.getPathCost() + act.getCost(curState)
                            || !searchQueue.removeElementAt(oldNode, oldNode.getPathCost()))) {
                        assert(inValidState());
                        continue;
                    } else {
                        newNode = new SearchNodeForDoubleCostFn<S>(
                                newState, curNode, act);
                        foundStates.put(newState, newNode);
                    }
                } else {
                    newNode = new SearchNodeForDoubleCostFn<S>(
                            newState, curNode, act);
                }
                searchQueue.addElementLast(newNode, newNode.getPathCost());
                nrGenerated++;

                // Print trace message.
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert(inValidState());
            }
        }
        // Reached on exhaustion, limit or interrupt. The flag is cleared so the next call runs,
        // and a null foundGoalNode reports that no goal was found.
        doInterrupt = false;
        foundGoalNode = null;
        assert(inValidState());
    }

    /**
     * Returns true if and only if the uniform cost graph/tree searcher can
     * continue. We can continue if and only if the search has not started or
     * if the search queue is nonempty and the search limit is not reached.
     *
     * @return true if and only if the uniform cost graph/tree searcher can
     * continue.
     */
    public boolean continuable() {
        assert(inValidState());

        if (!searchStarted) {
            return true;
        } else if (searchQueue.isEmpty() || (nrGenerated >= searchLimit)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the number of explored search nodes, i.e., the number of search 
     * nodes taken from the search queue.
     *
     * @return the number of explored search nodes.
     */
    public long getNrOfExploredStates() {
        return nrExplored;
    }

    /**
     * Returns the number of generated search nodes, i.e., the number of search 
     * nodes added to the search queue.
     *
     * @return the number of generated search nodes.
     */
    public long getNrOfGeneratedStates() {
        return nrGenerated;
    }

    /**
     * Initialises the uniform cost graph/tree search engine with the current
     * search problem.
     */
    private void initialize() {
        searchQueue = new TreeOfListsDoublePriorityQueue<>();
        SearchNodeForDoubleCostFn<S> snode = new SearchNodeForDoubleCostFn<S>(getInitialState(), null, null);
        searchQueue.addElementFirst(snode, 0.);
        if (doRepeatTest) {
            // Capacity is twice the limit plus one, e.g. searchLimit 1000 gives 2001, capped at
            // 1000001 above 500000, so the int product never exceeds 1000001.
            foundStates = new HashMap<>(
                    (searchLimit > 500000 ? 1000001 : (int) searchLimit * 2 + 1));
            // Recorded so that successors leading back to the start are discarded.
            foundStates.put(getInitialState(), snode);
        }
    }

    /**
     * Returns true if and only if the uniform cost graph/tree search engine is 
     * in a consistent intermediate state.
     *
     * @return true if and only if the uniform cost graph/tree search engine is 
     * in a consistent intermediate state.
     */
    private boolean inValidState() {
        assert(nrExplored >= 0 && nrGenerated >= 0);
        // Check search queue, including uniform cost ordering.
        double prevCost = 0.;
        // Linear in the queue size on every call and evaluated only with assertions enabled. It
        // expects iteration in non-decreasing priority from 0, so negative path costs fail it.
        for (SearchNodeForDoubleCostFn<S> nodeI : searchQueue) {
            assert(nodeI.getPathCost() >= prevCost);
            prevCost = nodeI.getPathCost();
            if (doRepeatTest) {
                assert(nodeI.equals(foundStates.get(nodeI.getState())));
            }
        }
        return true;
    }
}
