package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.BiasedRandom;
import inf.util.Pair;
import inf.util.RandomAccessIntPriorityQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A randomized variant of the A* algorithm for integer action costs.
 * The implementation can handle both reversible and irreversible search 
 * operators. The node to be expanded next is chosen at random among the
 * first entries of the search queue, either by node or by priority value.
 * <p>
 * The randomization type and the random distribution can be changed
 * with the corresponding setters.
 */
public class RandomizedAStarSearcherForIntCostFn<S extends SearchStateForIntCostFn>
extends BestFirstSearcherForIntCostFn<S>
{
  //------------------------------------------------------------------
  // Inner classes
  //------------------------------------------------------------------

  /**
   * The searcher can use two ways to choose the next element in the
   * search queue.
   */
  public enum RandomizationType
  {
    /** The next node is chosen at random among the first nodes in the search queue. */
    NODE,

    /** A priority value is chosen at random among the lowest ones, and the first node with that priority is expanded. */ 
    HVALUE
  };

  //------------------------------------------------------------------
  // Member fields
  //------------------------------------------------------------------

  /**
   * The search queue used in the search process.
   */
  protected RandomAccessIntPriorityQueue<SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>> searchQueue;

  /**
   * Stores every state in the search tree (needed when repetition
   * checking is needed).
   */
  protected Map<S,SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>> foundStates;

  /**
   * The type of preference used in the randomization choices.
   */
  private RandomizationType rType = RandomizationType.NODE;

  /**
   * The distribution used to generate random values as the indices
   * in the randomization steps.
   */
  private BiasedRandom rNext = BiasedRandom.POLY8_0;

  /**
   * The maximum rank in the next randomization step.
   */
  private int maxRand = 16;

  /**
   * The number of nodes explored (expanded) in the search.
   */
  private int nrExplored = 0;

  /**
   * Counts the number of nodes generated in the search.
   */
  private long nrGenerated = 0;

  //------------------------------------------------------------------
  // Public constructors and methods
  //------------------------------------------------------------------

  /**
   * Constructor for the randomized A* searcher. The states to be
   * expanded are stored in a <code>RandomAccessIntPriorityQueue</code>.
   * @param state the start state for the search.
   * @param limit limit of states that are counted up to the goal (at
   *        the worst).
   * @param structure graph structuring model to be used in this search
   *        (acyclic structure assumes non-reversible search actions).
   * @param heuristic a heurstic object that can be utilized in the 
   *        computation of node preferences.
   */
  public RandomizedAStarSearcherForIntCostFn(S state,
                                             IntCostHeuristic<S> heuristic,
                                             long limit,
                                             SearchEngine.GraphType structure)
  {
    super(state, heuristic, limit, structure);
    initialize();
    assert(inValidState());
  }

  /**
   * Runs the search until a goal is found, the search queue is
   * empty, the generation limit is reached or the search is
   * interrupted.
   */
  public void doSearch()
  {
    assert(inValidState());
    searchStarted = true;

    boolean reversibleActions = IntCostReversibleAction.class.
      isAssignableFrom(getInitialState().getActionClass());

    while (true)
    {
      if (nrExplored % yieldFrequency == 0)
      {
        // give chance to other threads to run
        Thread.yield();
      }
        
      // The queue must be non-empty before the selection below, because the bound given to nextInt
      // would otherwise be 0.
      if (searchQueue.isEmpty() || nrGenerated >= searchLimit ||
          doInterrupt)
      {
        break;
      }

      // Chooses a random element in the structure (node or hvalue) and
      // removes the element specified.
      SearchEngineForIntCostFn.
        SearchNodeForIntCostFn<S> currentNode =
        (rType == RandomizationType.NODE) ?
        searchQueue.removeNthElement(rNext.nextInt(Math.min(searchQueue.length(),maxRand))) :
        searchQueue.
        removeFirstAt(searchQueue.
                      getNthPriority(rNext.
                                     nextInt(Math.min(searchQueue.getNrOfPriorities (),maxRand))));

      // The node was already removed from the queue, picked by a random rank among at most maxRand
      // entries or priorities. The expansion order is therefore not strictly by f.
      S currentState = currentNode.getState();
      nrExplored++;
      if (traceStream != null)
      {
        printTrace("current state: " + currentNode +
                   " (f=" + (hweight * h.goalDistance(currentState) +
                             currentNode.getPathCost()) + ')');
      }

      // A potential goal node has been found.
      if (currentState.isGoalState())
      {
        // The goal test runs on expansion, not on generation.
        foundGoalNode = currentNode;
        assert(inValidState());
        return;
      }

      Iterator<Pair<IntCostAction, S>> succi =
        currentState.successors();

      while (succi.hasNext())
      {
        Pair<IntCostAction, S> asPair = succi.next();
        IntCostAction act = asPair.comp1;
        assert(act != null);
        S newState = asPair.comp2;
        assert(newState != null);

        if (reversibleActions)
        {
          // An alternative, cheaper test for cycles.
          IntCostAction prevAct = currentNode.getAction(); 
          // The root node's action is null, so none of its successors is skipped here.
          if (prevAct != null &&
              ((IntCostReversibleAction)prevAct).
              reverseAction((IntCostReversibleAction)act))
          {
            assert(inValidState());
            continue;
          }
        }
        SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> newNode;
        if (doRepeatTest)
        {
          // foundStates holds every state ever generated, not just the current path. A state
          // reached again by a cheaper path is still discarded, and the first node found is kept.
          if (foundStates.get(newState) != null)
          {
            if (traceStream != null)
            {
              printTrace("repeated state: " + act + ' ' + newState);
            }
            assert(inValidState());
            continue;
          }
          newNode =
            new SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>
            (newState, currentNode, act);
          foundStates.put(newState, newNode);
        }
        else
        {
          newNode = new SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>
            (newState, currentNode, act);
        }

        // Weighted f = g + hweight*h; with hweight 1 this is plain A*.
        int fValue = (newNode.getPathCost() +
                      hweight * h.goalDistance(newState));
        // The flag only decides whether addElementFirst or addElementLast is used among nodes with
        // equal fValue.
        if (dfTendency)
        {
          searchQueue.addElementFirst(newNode, fValue);
        }
        else
        {
          searchQueue.addElementLast(newNode, fValue);
        }
        // Filtered successors are not counted towards searchLimit.
        nrGenerated++;
        if (traceStream != null)
        {
          printTrace("successor state (f=" + fValue + "): " +
                     act + ' ' + newNode);
        }
        assert(inValidState());
      }
    }

    // The search stopped without finding a goal.
    doInterrupt = false;
    // The flag is reset so that the next doSearch call is not stopped at once. foundGoalNode is
    // null here, telling the caller no goal was found.
    foundGoalNode = null;
    assert(inValidState());
  }

  public boolean continuable()
  {
    assert(inValidState());
    if (!searchStarted)
    {
      // The object has been constructed, but the search has
      // not yet been started.
      return true;
    }
    return !searchQueue.isEmpty() && nrGenerated < searchLimit;
  }

  public long getNrOfExploredStates()
  {
    return nrExplored;
  }

  public long getNrOfGeneratedStates()
  {
    return nrGenerated;
  }

  /**
   * Sets the type of randomization used in the search.
   * @param rt the type of preference used in the randomization choices.
   */
  public void setRandomizationType(RandomizationType rt)
  {
    rType = rt;
  }

  /**
   * This can be used to change the random distribution in the
   * node selection.
   * @param bRandom the biased random number to be used
   */
  public void setRandomDistribution(BiasedRandom bRandom)
  {
    rNext = bRandom;
  }

  //------------------------------------------------------------------
  // Private methods
  //------------------------------------------------------------------

  /**
   * Initialize the search state of this search engine.
   */
  private void initialize()
  {
    searchQueue =
      new RandomAccessIntPriorityQueue<SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>>();
    SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> snode =
      new SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>
      (getInitialState(), null, null);
    // The root has path cost 0, so its priority is just hweight*h.
    searchQueue.addElementFirst(snode, hweight * h.goalDistance(getInitialState()));
    if (doRepeatTest)
    {
      // Capped for large limits, which also keeps the int cast in range. For example, limit 1000
      // gives capacity 2001, and any limit above 500000 gives 1000001.
      int initialCapacity = (searchLimit > 500000 ? 1000001 : 
                             (int)searchLimit * 2 + 1);
      foundStates =
        new HashMap<S,SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>>(initialCapacity);
      // The initial state is registered, so it is never generated again.
      foundStates.put(getInitialState(), snode);
    }
  }

  /**
   * Checks if the data structure is still in a valid state.
   * @return <code>true</code> if the internal state of the object is
   *         correct, assuming that only the methods in this class
   *         have been used in this object.
   */
  private boolean inValidState()
  {
    assert(nrExplored >= 0 && nrGenerated >= 0);

    // The priorities of nodes in the queue must not decrease.
    int prevFVal = 0;
    Iterator searchi = searchQueue.iterator();
    while (searchi.hasNext())
    {
      SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> nodeI =
        (SearchEngineForIntCostFn.SearchNodeForIntCostFn<S>)searchi.next();
      int thisFVal = (nodeI.getPathCost() +
                      hweight * h.goalDistance(nodeI.getState()));
      assert(thisFVal >= prevFVal);
      prevFVal = thisFVal;
      // Each queued node must be the node stored for its state in foundStates.
      assert(!doRepeatTest || nodeI.equals(foundStates.get(nodeI.getState())));
    }

    return true;
  }
}
