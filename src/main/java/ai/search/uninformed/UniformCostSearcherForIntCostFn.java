package ai.search.uninformed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.ArrayOfHashedListsIntPriorityQueue;
import inf.util.IntPriorityQueue;
import inf.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uniform cost graph/tree searcher class, implemented to demonstrate integer 
 * cost functions. The search returns a corresponding search node.
 */
public class UniformCostSearcherForIntCostFn<S extends SearchStateForIntCostFn>
        extends SearchEngineForIntCostFn<S> {

    /**
     * List, ordered by priority, of states still to be explored.
     */
    protected IntPriorityQueue<SearchNodeForIntCostFn<S>> searchQueue;

    /**
     * Map of states found (only when checking for repeated states).
     */
    protected Map<S, SearchNodeForIntCostFn<S>> foundStates;

    /**
     * Number of states explored, i.e., removed from search queue.
     */
    private int nrExplored = 0;

    /**
     * Number of states generated, i.e., added to search queue.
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
    public UniformCostSearcherForIntCostFn(S initialState, long searchLimit,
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
        // Fixed from the initial state's action class. When true, both the current node's action
        // and each successor's action are cast to IntCostReversibleAction.
        boolean checkReversible = IntCostReversibleAction.class.isAssignableFrom(
                getInitialState().getActionClass());
        while (true) {
            // Also yields before the first removal, since 0 % yieldFrequency is 0.
            if ((nrExplored % yieldFrequency) == 0) {
                Thread.yield();
            }
            // The limit on generated nodes is tested only between expansions, so nrGenerated can
            // overshoot it by one node's successors.
            if (searchQueue.isEmpty() || (nrGenerated >= searchLimit) || doInterrupt) {
                break;
            }
            // Remove current node.
            SearchNodeForIntCostFn<S> curNode = searchQueue.removeLowestFirst();
            // The node just removed is the cheapest queued one, and the oldest among ties, as
            // successors go in with addElementLast.
            S curState = curNode.getState();
            nrExplored++;

            // Print trace message.
            if (traceStream != null) {
                printTrace("current state: " + curNode);
            }

            // Process current node.
            if (curState.isGoalState()) {
                // Goals are recognised only on removal, so they are met in path-cost order.
                foundGoalNode = curNode;
                assert(inValidState());
                return;
            }

            // Generate successors of current node.
            Iterator<Pair<IntCostAction, S>> succi = curState.successors();
            while (succi.hasNext()) {
                Pair<IntCostAction, S> asPair = succi.next();
                IntCostAction act = asPair.comp1;
                assert(act != null);
                S newState = asPair.comp2;
                assert(newState != null);
                // A successor that reverses the action leading to this node is skipped. The root's
                // action is null, so nothing is skipped there.
                if (checkReversible) {
                    IntCostAction curAct = curNode.getAction();
                    if (curAct != null && ((IntCostReversibleAction) curAct).reverseAction(
                            (IntCostReversibleAction) act)) {
                        assert(inValidState());
                        continue;
                    }
                }
                SearchNodeForIntCostFn<S> newNode;
                // A later node to a known state is dropped unless it is cheaper while the old
                // node is still queued; then the new node takes its place. The map is
                // never pruned, so it grows with nrGenerated.
                if (doRepeatTest) {
                    SearchNodeForIntCostFn<S> oldNode = foundStates.get(newState);
                    if (oldNode != null && (oldNode.getPathCost() <= curNode.getPathCost() + act.getCost(curState)
                            || !searchQueue.removeElementAt(oldNode, oldNode.getPathCost()))) {
                        assert(inValidState());
                        continue;
                    } else {
                        newNode = new SearchNodeForIntCostFn<S>(newState, curNode, act);
                        foundStates.put(newState, newNode);
                    }
                } else {
                    newNode = new SearchNodeForIntCostFn<S>(newState, curNode, act);
                }
                // The int path cost is the priority.
                searchQueue.addElementLast(newNode, newNode.getPathCost());
                nrGenerated++;

                // Print trace message.
                if (traceStream != null) {
                    printTrace("successor state: " + newNode);
                }
                assert(inValidState());
            }
        }
        // Clearing the flag lets a later call run. A null foundGoalNode means this call found no
        // goal.
        doInterrupt = false;
        foundGoalNode = null;
        assert(inValidState());
    }

    /**
     * Returns true if and only if the uniform cost graph/tree searcher can
     * continue. We can continue if and only if the search has not started or
     * if the search queue is nonempty and the search limit is not reached.
     *
     * @return	true if and only if the uniform cost graph/tree searcher can
     *              continue.
     */
    public boolean continuable() {
        assert(inValidState());

        // doInterrupt is ignored here, so an interrupted search stays continuable.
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
        searchQueue = new ArrayOfHashedListsIntPriorityQueue<>();
        SearchNodeForIntCostFn<S> snode = new SearchNodeForIntCostFn<S>(getInitialState(), null, null);
        searchQueue.addElementFirst(snode, 0);
        if (doRepeatTest) {
            // Initial capacity is 2 * searchLimit + 1, e.g. 2001 for a limit of 1000, capped at
            // 1000001 once the limit exceeds 500000.
            foundStates = new HashMap<>(
                    (searchLimit > 500000 ? 1000001 : (int) searchLimit * 2 + 1));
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
        int prevCost = 0;
        // Runs only under assertions, walking the whole queue. Starting prevCost at 0 makes any
        // negative path cost fail.
        for (SearchNodeForIntCostFn<S> nodeI : searchQueue) {
            assert(nodeI.getPathCost() >= prevCost);
            prevCost = nodeI.getPathCost();
            if (doRepeatTest) {
                // Each queued node must be the one recorded for its state.
                assert(nodeI.equals(foundStates.get(nodeI.getState())));
            }
        }
        return true;
    }
}
