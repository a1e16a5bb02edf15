/*
 * Shared base for the integer-cost best-first searchers, holding the heuristic, its integer weight
 * and the tie-break tendency that subclasses read when ranking nodes.
 */
package ai.search.informed;

import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

public abstract class BestFirstSearcherForIntCostFn<S extends SearchStateForIntCostFn>
                                                                                                   extends SearchEngineForIntCostFn<S>
{
  protected IntCostHeuristic<S> h;
  /**
   * Multiplies the heuristic value in every priority key; 1 leaves it unchanged.
   */
  protected int hweight = 1;
  protected boolean dfTendency = true;


  public BestFirstSearcherForIntCostFn (S state,
                           IntCostHeuristic<S> heuristic, long limit,
                           SearchEngine.GraphType structure)
  {
    super(state, limit, structure);
    // Subclasses call the heuristic unconditionally, so a null one is rejected here.
    if (heuristic==null) throw new IllegalArgumentException("Heuristic must not be null!");
    this.h = heuristic;
  }
  public void setHeuristicWeight (int weight) { hweight=weight; }
  public void setDepthFirstTendency ()        { dfTendency=true; }
  public void setBreadthFirstTendency ()      { dfTendency=false; }

}
