/*
 * Supplies 3x3 sliding-tile start states, either from a fixed table of eleven samples or by random
 * moves from the goal layout, and runs a bidirectional breadth-first search from each sample. The
 * static initializer calls SlidingTilePuzzle.setProblemSize(3, 3) before building any state,
 * because the puzzle constructor reads the shared size and hash tables. main then searches from
 * every sample toward the goal and prints the explored and generated counts, and the path and
 * depth when a goal is found.
 */
package ai.search.uninformed;

import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;

import java.util.Random;

public class EightPuzzle {
	/**
	 * Indices 0 to 10 are filled by the static initializer and read by getSamplePuzzle.
	 */
	private static final SlidingTilePuzzle stpSamples[] = new SlidingTilePuzzle[11];
	
	static {
		SlidingTilePuzzle.setProblemSize(3, 3);
		// Entries left unset stay 0, which marks the empty place. The constructor stores the array
		// it is given, so a fresh array is allocated for every sample.
		byte[] sSamT = new byte[9];
		sSamT[0] = 1; sSamT[1] = 6; 
		sSamT[2] = 4; sSamT[3] = 8; 
		sSamT[4] = 7; sSamT[6] = 3;
		sSamT[7] = 2; sSamT[8] = 5;
		
		stpSamples[0] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 5; sSamT[1] = 2; 
		sSamT[3] = 7; sSamT[4] = 1; 
		sSamT[5] = 3; sSamT[6] = 4;
		sSamT[7] = 8; sSamT[8] = 6;
		
		stpSamples[1] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 6; sSamT[1] = 5; 
		sSamT[2] = 8; sSamT[3] = 2; 
		sSamT[5] = 4; sSamT[6] = 3;
		sSamT[7] = 1; sSamT[8] = 7;
		
		stpSamples[2] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 1; sSamT[1] = 7; 
		sSamT[2] = 5; sSamT[3] = 3; 
		sSamT[4] = 6; sSamT[5] = 8; 
		sSamT[6] = 4; sSamT[8] = 2;
		
		stpSamples[3] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 6; sSamT[1] = 8; 
		sSamT[2] = 4; sSamT[4] = 2; 
		sSamT[5] = 5; sSamT[6] = 7;
		sSamT[7] = 3; sSamT[8] = 1;
		
		stpSamples[4] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 2; sSamT[2] = 1;
		sSamT[3] = 5; sSamT[4] = 3; 
		sSamT[5] = 7; sSamT[6] = 8;
		sSamT[7] = 6; sSamT[8] = 4; 
		
		stpSamples[5] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 4; sSamT[1] = 5;
		sSamT[2] = 7; sSamT[3] = 2;
		sSamT[4] = 6; sSamT[5] = 1; 
		sSamT[6] = 8; sSamT[7] = 3; 
		
		stpSamples[6] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 3; sSamT[1] = 6;
		sSamT[2] = 8; sSamT[4] = 7;
		sSamT[5] = 5; sSamT[6] = 2; 
		sSamT[7] = 4; sSamT[8] = 1; 
		
		stpSamples[7] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 8; sSamT[1] = 1;
		sSamT[2] = 7; sSamT[3] = 4;
		sSamT[4] = 5; sSamT[5] = 6; 
		sSamT[6] = 2; sSamT[8] = 3; 
		
		stpSamples[8] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 2; sSamT[2] = 6;
		sSamT[3] = 8; sSamT[4] = 5;
		sSamT[5] = 7; sSamT[6] = 4; 
		sSamT[7] = 1; sSamT[8] = 3;
		
		stpSamples[9] = new SlidingTilePuzzle(sSamT);
		sSamT = new byte[9];
		sSamT[0] = 8; sSamT[2] = 6;
		sSamT[3] = 5; sSamT[4] = 4; 
		sSamT[5] = 7; sSamT[6] = 2;
		sSamT[7] = 3; sSamT[8] = 1; 
		
		stpSamples[10] = new SlidingTilePuzzle(sSamT);
	}
	
	/**
	 * Returns a sliding tile puzzle in which the given number of random actions have
	 * been applied to the (solved) goal state.
	 * @param shuffle the number random actions to apply
	 * @return a sliding tile puzzle in which the given number of random actions have
	 * been applied to the (solved) goal state.
	 */
	public static SlidingTilePuzzle getRandomPuzzle(int shuffle) {
		Random rand = new Random();
		
		// Tile i sits at place i and the empty place is at 0, the layout that isGoalState accepts.
		byte[] start = new byte[9];
		start[1] = 1; start[2] = 2; start[3] = 3; start[4] = 4;
		start[5] = 5; start[6] = 6; start[7] = 7; start[8] = 8;
		SlidingTilePuzzle current = new SlidingTilePuzzle(start);
		IntCostAction currentAct;
		
		// A drawn action that is not applicable still uses up one count, so shuffle is only an
		// upper bound on applied moves. Moves may also undo each other, so the result can be
		// closer to the goal. For example, with shuffle 2 and the empty place at 0, a NORTH draw
		// is skipped and an EAST draw is applied, giving one move.
		while(shuffle > 0) {
			// nextInt(4) picks one of the four entries of allPossibleActions with equal chance.
			currentAct = SlidingTilePuzzle.allPossibleActions[rand.nextInt(4)];
			if (current.isApplicable(currentAct)) {
				// apply returns a new state, so the previous one is left unchanged.
				current = current.apply(currentAct);
			}
			shuffle--;
		}
		return current;
	}

	/**
	 * Returns a specific sliding tile starting state for the given parameter.
	 * @param i an index between 0 and 10
	 * @return a specific starting state for a sliding tile puzzle
	 */
	public static SlidingTilePuzzle getSamplePuzzle(int i) {
		// An index outside 0..10 throws ArrayIndexOutOfBoundsException. Each call returns the same
		// shared instance for a given index.
		return stpSamples[i];
	}
	
	/**
	 * 
	 * @param args (unused)
	 */
	public static void main(String[] args) {
		long time1, time2;
		time1 = System.currentTimeMillis();
		
		// Resets the shared size and hash tables to the same 3x3 values the static initializer
		// already set.
		SlidingTilePuzzle.setProblemSize(3, 3);
		
		byte[] goalS = new byte[9];
		goalS[1] = 1; goalS[2] = 2; goalS[3] = 3; goalS[4] = 4; 
		goalS[5] = 5; goalS[6] = 6; goalS[7] = 7; goalS[8] = 8;
		SlidingTilePuzzle goalSlTilePuzzle = new SlidingTilePuzzle(goalS);
		
		SlidingTilePuzzle iState;
		SearchEngineForIntCostFn<SlidingTilePuzzle> searcher;
		
		for(int i = 0; i <= 10; i++) {
			iState = EightPuzzle.getSamplePuzzle(i);
			// Searches from the sample and from the goal together, with a search limit of 100000
			// and the GRAPH search type.
			searcher = new BidirBFSearcherForIntCostFn<SlidingTilePuzzle>(iState, goalSlTilePuzzle, 100000L, SearchEngine.GraphType.GRAPH);
			searcher.setYieldFrequency(100);
			
			System.out.println("searching ...");
			searcher.doSearch();
            
            System.out.println("Number of states explored: " + searcher.getNrOfExploredStates() + 
            		" (" + searcher.getNrOfGeneratedStates() + " generated)");
            // The path and depth are printed only when a goal was reached within the limit.
            if(searcher.foundGoalState()) {
                System.out.println("Found goal state: " + searcher.getGoalState());
                System.out.println("Solution path: " + searcher.getSolutionPath());
                System.out.println("found at depth: " + searcher.getSolutionDepth());
            }
		}
		time2 = System.currentTimeMillis();
		// The millisecond difference divided by 1000.0 keeps the fraction: 2350 ms prints 2.35
		// seconds.
		System.out.println("Elapsed time: " + ((time2-time1)/1000.0) + " seconds");
	}

}
