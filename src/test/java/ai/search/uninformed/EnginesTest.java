/*
 * Drives the library's search engines as a caller would, on the 8-puzzle, N-queens, the travelling
 * salesman and a small road map defined here in int-cost and double-cost twins. The answers come
 * from independent sources: breadth-first depth, a Manhattan heuristic, a brute-force tour search,
 * and a tour's own summed cost. Other tests cover limits, continuing after a goal,
 * iterative-deepening passes and the shape of a bidirectional path. The map's static roads array
 * is shared by both twins and must be assigned before an engine is built on it. The static puzzle
 * size is reset to 3x3 before each test.
 */
package ai.search.uninformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.search.AbstractSearchStateForDoubleCostFn;
import ai.search.AbstractSearchStateForIntCostFn;
import ai.search.DoubleCostAction;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForDoubleCostFn;
import ai.search.SearchStateForIntCostFn;
import ai.search.informed.AStarSearcherForIntCostFn;
import ai.search.informed.GreedySearcherForIntCostFn;
import ai.search.informed.IDAStarSearcherForIntCostFn;
import ai.search.informed.IntCostHeuristic;
import ai.search.informed.MAStarSearcherForIntCostFn;
import ai.search.informed.RBFSearcherForIntCostFn;
import ai.search.informed.RandomizedAStarSearcherForIntCostFn;
import inf.util.Pair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * The engines of the library, as a caller uses them, on the project's own
 * problems.
 */
public class EnginesTest
{
    /** The caller's heuristic: the Manhattan distance of every tile to its goal place. */
    static class Manhattan extends IntCostHeuristic<SlidingTilePuzzle>
    {
        /**
         * Manhattan distance is consistent when each move shifts one tile one place.
         */
        public boolean isConsistent()
        {
            return true;
        }

        /**
         * In the goal, tile t sits at place t, so its goal column is t%3 and its goal row is t/3.
         * The empty place is skipped. For sixMoves the tiles 1, 4, 7, 8 and 5 are 1, 1, 2, 1 and 1
         * away, giving 6, the exact depth.
         */
        public int goalDistance(SlidingTilePuzzle state)
        {
            byte[] tiles = state.getState();
            int distance = 0;
            for (int i = 0; i < tiles.length; i++)
                if (tiles[i] != 0)
                    distance += Math.abs(i % 3 - tiles[i] % 3) + Math.abs(i / 3 - tiles[i] / 3);
            return distance;
        }
    }

    /** Six moves from the goal. */
    static SlidingTilePuzzle sixMoves()
    {
        return new SlidingTilePuzzle(new byte[] {1, 4, 2, 3, 0, 7, 6, 8, 5});
    }

    static SlidingTilePuzzle goal()
    {
        return new SlidingTilePuzzle(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
    }

    /** Roads between towns: roads[from][to] is the cost of the one-way road, 0 for none. */
    static int[][] roads;

    /** The town of a caller's small road map; the last town is the goal. */
    static class Town extends AbstractSearchStateForIntCostFn
    {
        final int at;

        Town(int at)
        {
            this.at = at;
        }

        public Class<Road> getActionClass()
        {
            return Road.class;
        }

        public boolean isGoalState()
        {
            // The last town is the goal, so roads must be square and must have at least one town.
            return at == roads.length - 1;
        }

        public boolean isApplicable(IntCostAction road)
        {
            // A positive cost marks a road. 0 means none, which also rules out staying in place,
            // since the diagonal is 0.
            return roads[at][((Road) road).to] > 0;
        }

        public Town apply(IntCostAction road)
        {
            return new Town(((Road) road).to);
        }

        public IntCostAction[] getAllPossibleActions()
        {
            // One Road per town, including the current one; isApplicable filters out those with no
            // road.
            IntCostAction[] all = new IntCostAction[roads.length];
            for (int to = 0; to < all.length; to++) all[to] = new Road(to);
            return all;
        }

        /**
         * Equality and hash by town index let graph search recognise a town reached twice.
         */
        public boolean equals(Object o)
        {
            return o instanceof Town && ((Town) o).at == at;
        }

        public int hashCode()
        {
            return at;
        }
    }

    static class Road implements IntCostAction
    {
        final int to;

        Road(int to)
        {
            this.to = to;
        }

        public Class<Town> getStateClass()
        {
            return Town.class;
        }

        public int getCost(SearchStateForIntCostFn from)
        {
            // The cost is read from the town being left; the casts tie Road to Town.
            return roads[((Town) from).at][to];
        }
    }

    /** The same map for the double-cost engines. */
    static class DoubleTown extends AbstractSearchStateForDoubleCostFn
    {
        final int at;

        DoubleTown(int at)
        {
            this.at = at;
        }

        public Class<DoubleRoad> getActionClass()
        {
            return DoubleRoad.class;
        }

        public boolean isGoalState()
        {
            return at == roads.length - 1;
        }

        public boolean isApplicable(DoubleCostAction road)
        {
            return roads[at][((DoubleRoad) road).to] > 0;
        }

        public DoubleTown apply(DoubleCostAction road)
        {
            return new DoubleTown(((DoubleRoad) road).to);
        }

        public DoubleCostAction[] getAllPossibleActions()
        {
            DoubleCostAction[] all = new DoubleCostAction[roads.length];
            for (int to = 0; to < all.length; to++) all[to] = new DoubleRoad(to);
            return all;
        }

        public boolean equals(Object o)
        {
            return o instanceof DoubleTown && ((DoubleTown) o).at == at;
        }

        public int hashCode()
        {
            return at;
        }
    }

    static class DoubleRoad implements DoubleCostAction
    {
        final int to;

        DoubleRoad(int to)
        {
            this.to = to;
        }

        public Class<DoubleTown> getStateClass()
        {
            return DoubleTown.class;
        }

        public double getCost(SearchStateForDoubleCostFn from)
        {
            // The ints widen to doubles, so both twins see the same costs exactly.
            return roads[((DoubleTown) from).at][to];
        }
    }

    /** A heuristic that knows nothing: the informed engines then order by path cost alone. */
    static <S extends SearchStateForIntCostFn> IntCostHeuristic<S> zero()
    {
        return new IntCostHeuristic<S>()
        {
            public boolean isConsistent()
            {
                return true;
            }

            public int goalDistance(S state)
            {
                return 0;
            }
        };
    }

    @Before
    public void eightPuzzle()
    {
        SlidingTilePuzzle.setProblemSize(3, 3);
    }

    /**
     * Runs the engine to its first goal, asserts that one was found and really is a goal, and
     * returns the number of actions to it.
     */
    static int solve(SearchEngineForIntCostFn<SlidingTilePuzzle> engine)
    {
        engine.doSearch();
        assertTrue(engine.foundGoalState());
        assertTrue(engine.getGoalState().isGoalState());
        return engine.getSolutionDepth();
    }

    @Test
    public void heuristicAndCostOrderedEnginesFindOptimalSolutions()
    {
        SearchEngine.GraphType graph = SearchEngine.GraphType.GRAPH;
        // Breadth-first depth is the reference that the cost-ordered and heuristic engines must
        // match.
        int depth = solve(new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 10000, graph));
        assertEquals(6, depth);
        assertEquals(depth, solve(new UniformCostSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 10000, graph)));
        Manhattan h = new Manhattan();
        assertEquals(depth, solve(new AStarSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph)));
        assertEquals(depth, solve(new IDAStarSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph)));
        assertEquals(depth, solve(new RBFSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph)));
        assertEquals(depth, solve(new MAStarSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph, 20)));
        // Greedy need not be optimal, so only success is checked.
        solve(new GreedySearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph));
        for (RandomizedAStarSearcherForIntCostFn.RandomizationType type
                : RandomizedAStarSearcherForIntCostFn.RandomizationType.values())
        {
            // A new engine for each randomization type, each only required to reach a goal.
            RandomizedAStarSearcherForIntCostFn<SlidingTilePuzzle> randomized =
                new RandomizedAStarSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), h, 10000, graph);
            randomized.setRandomizationType(type);
            solve(randomized);
        }
    }

    @Test
    public void depthFirstSearchContinuesToTheNextSolution()
    {
        NQueensProblem.setProblemSize(8);
        // TREE search with depth limit 8, one queen per row.
        DepthFirstSearcherForIntCostFn<NQueensProblem> s =
            new DepthFirstSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), 10000, SearchEngine.GraphType.TREE);
        s.setDepthLimit(8);
        s.doSearch();
        NQueensProblem first = s.getGoalState();
        assertTrue(first.isGoalState());
        // After a goal the engine can resume, and the second run must yield a different placement.
        assertTrue(s.continuable());
        s.doSearch();
        assertTrue(s.getGoalState().isGoalState());
        assertNotEquals(first, s.getGoalState());
    }

    @Test
    public void theGeneratedStatesLimitEndsASearchWithoutGoal()
    {
        BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle> s = new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(
            EightPuzzle.getSamplePuzzle(10), 100, SearchEngine.GraphType.GRAPH);
        // At least 100 states are generated before the limit stops the search. A stop by limit
        // leaves no goal and nothing to resume.
        s.doSearch();
        assertFalse(s.foundGoalState());
        assertFalse(s.continuable());
        assertTrue(s.getNrOfGeneratedStates() >= 100);
    }

    @Test
    public void iterativeDeepeningKeepsItsDepthLimits()
    {
        IDSearcherForIntCostFn<SlidingTilePuzzle> fromZero =
            new IDSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 100000, SearchEngine.GraphType.GRAPH);
        assertEquals(6, solve(fromZero));
        // a first pass at depth 6 skips the shallower passes
        IDSearcherForIntCostFn<SlidingTilePuzzle> fromSix =
            new IDSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 100000, SearchEngine.GraphType.GRAPH);
        // Skipping passes 0 to 5 means generating fewer states than a run from depth 0.
        fromSix.setInitialDepthLimit(6);
        assertEquals(6, solve(fromSix));
        assertTrue(fromSix.getNrOfGeneratedStates() < fromZero.getNrOfGeneratedStates());
        IDSearcherForIntCostFn<SlidingTilePuzzle> toFive =
            new IDSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 100000, SearchEngine.GraphType.GRAPH);
        // Limit 5 is below the solution depth 6, so the last pass fails and the search cannot
        // resume.
        toFive.setDepthLimit(5);
        toFive.doSearch();
        assertFalse(toFive.foundGoalState());
        assertFalse(toFive.continuable());
    }

    @Test
    public void treeAndGraphSearchSolveTheSamePuzzle()
    {
        BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle> tree =
            new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 100000, SearchEngine.GraphType.TREE);
        BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle> graph =
            new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(sixMoves(), 100000, SearchEngine.GraphType.GRAPH);
        assertEquals(6, solve(tree));
        assertEquals(6, solve(graph));
        // Both are breadth-first and find depth 6, but the graph variant does not regenerate
        // states it has seen.
        assertTrue(graph.getNrOfGeneratedStates() < tree.getNrOfGeneratedStates());
    }

    @Test
    public void bidirectionalSolutionPathRunsFromStartToGoal()
    {
        // The goal is given explicitly, so the search can grow from both ends.
        BidirBFSearcherForIntCostFn<SlidingTilePuzzle> s = new BidirBFSearcherForIntCostFn<SlidingTilePuzzle>(
            sixMoves(), goal(), 10000, SearchEngine.GraphType.GRAPH);
        s.doSearch();
        assertTrue(s.foundGoalState());
        List<Pair<IntCostAction, SlidingTilePuzzle>> path = s.getSolutionPath();
        // The path has 7 entries for 6 moves. Entry 0 holds no action and the start state, and
        // each later entry's action, applied to the previous state, must give its state, which
        // shows the two halves joined in the right direction.
        assertEquals(7, path.size());
        assertEquals(6, s.getSolutionDepth());
        assertNull(path.get(0).comp1);
        assertEquals(sixMoves(), path.get(0).comp2);
        for (int i = 1; i < path.size(); i++)
        {
            SlidingTilePuzzle before = path.get(i - 1).comp2;
            assertTrue(before.isApplicable(path.get(i).comp1));
            assertEquals(path.get(i).comp2, before.apply(path.get(i).comp1));
        }
        assertEquals(goal(), path.get(6).comp2);
    }

    @Test
    public void uniformCostGraphSearchTakesACheaperPathFoundLater()
    {
        // town 2 is first reached straight from 0 at cost 5, then through 1 at cost 2
        roads = new int[][] {{0, 1, 5, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}};
        // Roads 0→1 (1), 0→2 (5), 1→2 (1), 2→3 (1). Via 1 the cost is 1+1+1 = 3 at depth 3,
        // against 5+1 = 6 at depth 2 straight, so the cheaper later entry for town 2 must replace
        // the first.
        UniformCostSearcherForIntCostFn<Town> ints =
            new UniformCostSearcherForIntCostFn<Town>(new Town(0), 100, SearchEngine.GraphType.GRAPH);
        ints.doSearch();
        assertEquals(3, ints.getSolutionPathCost());
        assertEquals(3, ints.getSolutionDepth());
        UniformCostSearcherForDoubleCostFn<DoubleTown> doubles =
            new UniformCostSearcherForDoubleCostFn<DoubleTown>(new DoubleTown(0), 100, SearchEngine.GraphType.GRAPH);
        doubles.doSearch();
        assertEquals(3, doubles.getSolutionPathCost(), 0);
    }

    @Test
    public void iterativeDeepeningGoesDeeperAfterAGoalThatEndedAPass()
    {
        // the pass that finds 0-2-4 has cut off 0-1-3 before it, and nothing after it
        roads = new int[][] {{0, 2, 1, 0, 0}, {0, 0, 0, 5, 0}, {0, 0, 0, 0, 1}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        // Roads 0→1 (2), 0→2 (1), 1→3 (5), 2→4 (1). Town 3 is a dead end and town 4 is the goal,
        // at depth 2 via town 2. The class name labels any failure with the engine concerned.
        for (SearchEngine s : Arrays.<SearchEngine>asList(
                new IDSearcherForIntCostFn<Town>(new Town(0), 100, SearchEngine.GraphType.GRAPH),
                new IDSearcherForDoubleCostFn<DoubleTown>(new DoubleTown(0), 100, SearchEngine.GraphType.GRAPH),
                new IDAStarSearcherForIntCostFn<Town>(new Town(0), EnginesTest.<Town>zero(), 100, SearchEngine.GraphType.GRAPH)))
        {
            s.doSearch();
            assertTrue(s.foundGoalState());
            assertTrue(s.getClass().getSimpleName(), s.continuable());
            s.doSearch();
            assertTrue(s.getClass().getSimpleName(), s.foundGoalState());
        }
        // the double-cost twin starts and stops at its depth limits: one pass, no goal
        IDSearcherForDoubleCostFn<DoubleTown> atOne =
            new IDSearcherForDoubleCostFn<DoubleTown>(new DoubleTown(0), 100, SearchEngine.GraphType.GRAPH);
        atOne.setInitialDepthLimit(1);
        atOne.setDepthLimit(1);
        atOne.doSearch();
        assertFalse(atOne.foundGoalState());
        assertFalse(atOne.continuable());
        // One pass at depth 1: 3 matches town 0 plus its two neighbours 1 and 2.
        assertEquals(3, atOne.getNrOfExploredStates());
    }

    @Test
    public void recursiveBestFirstFindsEveryPlacementOfEightQueens()
    {
        // dead ends back up the values of their levels' other nodes, not failure
        NQueensProblem.setProblemSize(8);
        // With a zero heuristic, RBFS orders by path cost alone. Resuming until the engine cannot
        // continue must list all 92 placements.
        RBFSearcherForIntCostFn<NQueensProblem> s = new RBFSearcherForIntCostFn<NQueensProblem>(
            new NQueensProblem(), EnginesTest.<NQueensProblem>zero(), 100000, SearchEngine.GraphType.TREE);
        Set<NQueensProblem> found = new HashSet<NQueensProblem>();
        while (s.continuable())
        {
            s.doSearch();
            // add returns false for a repeat, so no placement may be found twice.
            if (s.foundGoalState()) assertTrue(found.add(s.getGoalState()));
        }
        assertEquals(92, found.size());
    }

    /** The cheapest tour through every city from city 0 and back, or infinity if there is none. */
    static double cheapestTour(int at, boolean[] visited, int left)
    {
        Double[][] d = TravellingSalesman.distances;
        // With every city visited, the tour closes back to city 0. A missing road gives infinity,
        // which then survives every sum and min above.
        if (left == 0) return d[at][0] == null ? Double.POSITIVE_INFINITY : d[at][0];
        double best = Double.POSITIVE_INFINITY;
        // Starts at 1, so city 0 is left only for the closing leg. visited is set before the
        // recursion and cleared after, so each branch sees its own set; for 5 cities that is 4! =
        // 24 orders.
        for (int next = 1; next < d.length; next++)
        {
            if (visited[next] || d[at][next] == null) continue;
            visited[next] = true;
            best = Math.min(best, d[at][next] + cheapestTour(next, visited, left - 1));
            visited[next] = false;
        }
        return best;
    }

    static double tourCost(TravellingSalesman state)
    {
        double cost = 0;
        // Sums the legs between consecutive entries of places.
        for (int i = 1; i < state.places.length; i++)
            cost += TravellingSalesman.distances[state.places[i - 1]][state.places[i]];
        return cost;
    }

    @Test
    public void doubleCostEnginesFindToursOfARandomProblem()
    {
        TravellingSalesman.setRandomProblem(5, 12);
        // left is 4: the four cities other than city 0.
        double best = cheapestTour(0, new boolean[5], 4);
        UniformCostSearcherForDoubleCostFn<TravellingSalesman> uniformCost = new UniformCostSearcherForDoubleCostFn<TravellingSalesman>(
            new TravellingSalesman(), 100000, SearchEngine.GraphType.TREE);
        uniformCost.doSearch();
        // A random map may have no tour at all. Then uniform cost must fail too, and the rest is
        // skipped.
        assertEquals(best < Double.POSITIVE_INFINITY, uniformCost.foundGoalState());
        if (!uniformCost.foundGoalState()) return;
        assertEquals(best, uniformCost.getSolutionPathCost(), 1e-9);
        assertEquals(best, tourCost(uniformCost.getGoalState()), 1e-9);

        DepthFirstSearcherForDoubleCostFn<TravellingSalesman> depthFirst = new DepthFirstSearcherForDoubleCostFn<TravellingSalesman>(
            new TravellingSalesman(), 100000, SearchEngine.GraphType.TREE);
        // Five cities take five legs to close the tour.
        depthFirst.setDepthLimit(5);
        for (SearchEngineForDoubleCostFn<TravellingSalesman> s : Arrays.asList(depthFirst,
                new BreadthFirstSearcherForDoubleCostFn<TravellingSalesman>(new TravellingSalesman(), 100000, SearchEngine.GraphType.TREE),
                new IDSearcherForDoubleCostFn<TravellingSalesman>(new TravellingSalesman(), 100000, SearchEngine.GraphType.TREE)))
        {
            s.doSearch();
            assertTrue(s.foundGoalState());
            assertEquals(5, s.getSolutionDepth());
            assertEquals(tourCost(s.getGoalState()), s.getSolutionPathCost(), 1e-9);
            // These engines need not be optimal; they must only close a tour whose path cost
            // matches its own legs and is no cheaper than the best.
            assertTrue(s.getSolutionPathCost() >= best - 1e-9);
        }
    }

    @Test
    public void aRandomPuzzleIsSolvedWithinItsShuffle()
    {
        SlidingTilePuzzle shuffled = EightPuzzle.getRandomPuzzle(8);
        // Breadth-first returns the shallowest solution, which must be at most 8.
        assertTrue(solve(new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(shuffled, 100000,
            SearchEngine.GraphType.GRAPH)) <= 8);
    }

    static void assertSymmetricBetweenOneAndTwo(int size)
    {
        Double[][] d = TravellingSalesman.distances;
        assertEquals(size, d.length);
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++)
            {
                // assertEquals on Double uses equals, so both directions must be null or equal
                // values. The diagonal is checked too.
                assertEquals(d[i][j], d[j][i]);
                assertTrue(d[i][j] == null || (d[i][j] >= 1 && d[i][j] < 2));
            }
    }

    @Test
    public void fixedAndRandomDistancesAreSymmetric()
    {
        TravellingSalesman.setFixedProblem();
        assertSymmetricBetweenOneAndTwo(12);
        TravellingSalesman.setRandomProblem(7, 2);
        assertSymmetricBetweenOneAndTwo(7);
    }
}
