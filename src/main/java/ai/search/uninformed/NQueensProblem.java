package ai.search.uninformed;

import ai.search.AbstractSearchStateForIntCostFn;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

/**
 * Class encoding a state in the n-queens problem.
 * 
 * In this class, the state is represented as a list of n elements (where n is the
 * largest order of the problem encoded in this class). Each element represents
 * the column number of the corresponding row, i.e., queenPositions[0] is the
 * column of the first queen placed at row 0. The list is extended by successive
 * actions of the PlaceQueenAction type, which indicate in which column to place the
 * next queen. Accompanying the list, the nextRow data member is used to indicate
 * the next row to place a queen in.  Thus, the basic operation of the apply()
 * method consists of adding an element to queenPositions and increasing nextRow.
 */
public class NQueensProblem extends AbstractSearchStateForIntCostFn
		implements Cloneable {

	//----------------------------------------------------------------
	//	Static data members
	//----------------------------------------------------------------
	
	/** The order of the problem being solved. */
	public static int pSize;
	
	/**
	 * An array containing all possible IntCostAction objects for this problem
	 * The array has pSize elements, anchored at 0.
	 */
	private static IntCostAction[] allPossibleActions;
	
	//----------------------------------------------------------------
	//	Data members of the current class
	//----------------------------------------------------------------
	
	/**
	 * An array holding, at each index value, the column position for the index row.
	 * The array has pSize elements, of which the first nextRow elements correspond to
	 * the current set of placed queens.
	 */
	protected int[] queenPositions;
	
	/** The next row onto which to place a queen. */
	protected int nextRow;
	
	/** The hash value of this state. */
	private int myHashValue;
	
	//================================================================
	//	Constructors and initializers
	//================================================================

	/**
	 * Initializes a new empty state of the n-queens problem space.
	 */
	public NQueensProblem() {
		// The array is sized from pSize, so setProblemSize() must run first. With pSize still 0
		// the array is empty and apply() throws.
		queenPositions = new int[pSize];
		nextRow = 0;
		// 1 is the empty product, and apply() multiplies in each placed column. For example,
		// columns 2, 4 and 1 give 8.
		myHashValue = 1;  // the definition used now is the product of the elements of queenPositions
	}
	
	/**
	 * Returns a clone of this state.
	 * @return a clone of this state.
	 */
	@Override
	public NQueensProblem clone() {
		NQueensProblem res = new NQueensProblem();
		// Only the first nextRow entries are copied. The rest stay 0, and equals() never reads
		// them.
		for (int i = nextRow-1; i >= 0; i--)
			res.queenPositions[i] = queenPositions[i];
		res.nextRow = nextRow;
		res.myHashValue = myHashValue;
		return res;
	}
	
	//================================================================
	//	Implementation of the SearchStateForIntCostFn interface
	//================================================================

	/** Return the class of the actions resulting from the successors() method. */
	public Class<PlaceQueenAction> getActionClass() {
		return PlaceQueenAction.class;
	}

	/** Checks if this is a goal state. */
	public boolean isGoalState() {
		// A full board counts as a solution, which relies on queens being placed only through
		// actions that passed isApplicable().
		if (pSize == nextRow) return true;
		else return false;
	}

	/**
	 * Checks if the specified action a can be applied on this state.
	 * Specifically, the action specifies a column number. This column number is
	 * rejected if it is occupied, or if the resulting queens in combination with
	 * the existing ones are attacking.
	 */
	public boolean isApplicable(IntCostAction a) {
		int nextQX = ((PlaceQueenAction) a).qColumn;
		int nextQY = nextRow;
		// Only rows below nextRow hold queens. Each of them is checked for the same column and for
		// both diagonals.
		for (int testQY = nextRow - 1; testQY >= 0; testQY--) {
			int testQX = queenPositions[testQY];
			if (testQX == nextQX)
				return false;
			// An equal column minus row means a shared diagonal: row 0 column 1 and row 1 column 2
			// both give 1.
			if ((testQX - testQY) == (nextQX - nextQY))
				return false;
			// An equal column plus row means the other diagonal: row 0 column 3 and row 1 column 2
			// both give 3.
			if ((testQX + testQY) == (nextQX + nextQY))
				return false;
		}
		// Once all rows are filled no action applies, so a full board has no successors.
		if (nextRow >= pSize)
			return false;
		return true;
	}

	/**
	 * Applies the specified action a on this state.
	 * @return a clone of this with the action applied.
	 * @throws IndexOutOfBoundsException if no more queens can be placed.
	 */
	public NQueensProblem apply(IntCostAction a) {
		NQueensProblem res = this.clone();
		int nextQX = ((PlaceQueenAction) a).qColumn;
		// No applicability check is made here. With nextRow equal to pSize this index is out of
		// bounds.
		res.queenPositions[nextRow] = nextQX;
		res.nextRow++;
		res.myHashValue *= nextQX;
		return res;
	}

	/**
	 * Returns an array of all possible IntCostActions that can be performed
	 * on states of this class. Specifically, this methods returns
	 * an array with a PlaceQueenAction for each column number.
	 */
	@Override
	public IntCostAction[] getAllPossibleActions() {
		// The static array itself is returned and shared by all states, so callers must not modify
		// it.
		return allPossibleActions;
	}
	
	//================================================================
	//	Basic interface methods
	//================================================================

	/**
	 * General equality method for search states.
	 * @return true if obj represents a state identical to this.
	 * @see NQueensProblem#equals(NQueensProblem)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NQueensProblem)
			return equals((NQueensProblem) obj);
		return false;
	}

	/**
	 * Equality test for NQueensProblem states.
	 */
	public boolean equals(NQueensProblem other) {
		// The stored hash and the row count are compared first as a cheap filter. Only on a match
		// are the placed columns compared.
		if ((myHashValue == other.myHashValue) && (nextRow == other.nextRow)) {
			for (int i = nextRow-1; i >= 0; i--)
				if (queenPositions[i] != other.queenPositions[i])
					return false;
			return true;
		}
		return false;
	}

	/**
	 * Returns the hash value of this state.
	 * @return the hash value of this state.
	 */
	@Override
	public int hashCode() {
		return myHashValue;
	}

	/**
	 * Returns a string representation of this state.
	 * (No line breaks are applied.)
	 */
	@Override
	public String toString() {
		String res = "<State ("+nextRow+"qs):";
		// All pSize entries are printed, so rows without a queen show as 0.
		for (int i = 0; i < pSize; i++)
			res += " " + queenPositions[i];
		return res + '>';
	}

	//================================================================
	//	Static methods
	//================================================================
	
	/**
	 * Set the size of the n-queens problem.
	 * The method sets the problem size pSize to size and initializes allPossibleActions.
	 * It should be invoked before any calls utilizing this class, e.g., to initialize
	 * a NQueensProblem class, are made.
	 * @param size the size of the problem to be solved.
	 */
	public static void setProblemSize(int size) {
		// This is static and shared by all instances. States created earlier keep arrays of their
		// old size.
		pSize = size;
		allPossibleActions = new IntCostAction[size];
		// Action i places the next queen in column i, so the columns run from 0 to size-1.
		for (int i=size-1; i>=0; i--)
		    allPossibleActions[i] = new PlaceQueenAction(i);
	}

	//================================================================
	//	Auxiliary classes
	//================================================================
	
	/**
	 * An action which places a queen on the specified column number.
	 * The actions do not refer to the queen being placed; instead,
	 * applying an action results in placing the next queen on the
	 * position specified by the action.
	 */
	public static class PlaceQueenAction implements IntCostAction {
		
	    /** Defines the column on which to place the queen. */
	    protected int qColumn;

	    /**
	     * Initialize this action with the desired column position.
	     * @param column the column position for this queen.
	     */
	    public PlaceQueenAction(int column) {
	    	qColumn = column;
	    }

		/** The clone() operation is disabled. */
		@Override
		protected Object clone() throws CloneNotSupportedException {
			// Actions are shared instances from allPossibleActions, and cloning one always throws.
			throw new CloneNotSupportedException();
		}

		/** Returns the NQueensProblem class. */
		public Class<NQueensProblem> getStateClass() {
			return NQueensProblem.class;
		}

		/** Returns 1. */
		public int getCost(SearchStateForIntCostFn state) {
			// Every placement costs 1, so the path cost equals the number of queens placed.
			return 1;
		}

		/**
		 * Equality method. Actions are equal if they specify the same column number.
		 */
		@Override
		public boolean equals(Object obj) {
			if (qColumn == ((PlaceQueenAction) obj).qColumn)
				return true;
			return false;
		}

		/**
		 * Returns the hash value of this action.
		 * Specifically, the column number.
		 */
		@Override
		public int hashCode() {
			return qColumn;
		}

		/**
		 * Produces a textual representation of this action.
		 */
		@Override
		public String toString() {
			return "<PlaceQueen: "+qColumn+'>';
		}
	}

	//================================================================
	//	main method
	//================================================================
	
	public static void main(String[] args) {
	    final int size = 8;
    	// This must come before new NQueensProblem() below, which sizes its array from pSize.
    	setProblemSize(size);
    	long startTime = System.currentTimeMillis();
		DepthFirstSearcherForIntCostFn<NQueensProblem>
				s = new DepthFirstSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), 10000, SearchEngine.GraphType.TREE);
	    // A full board lies exactly size placements deep, so no solution is cut off by this limit.
	    s.setDepthLimit(size);
	    s.setYieldFrequency(100);
	    System.out.println("searching ...");
	    int nrOfSolutions = 0;
	    // Every call that ends on a goal adds one solution. The loop repeats while continuable()
	    // still allows search.
	    while (s.continuable()) {
			s.doSearch();
		    System.out.println("Number of states explored: "+s.getNrOfExploredStates()+
		    					" ("+s.getNrOfGeneratedStates()+" generated)");
			if (s.foundGoalState()) {
				nrOfSolutions++;
			    System.out.println("Found goal state: "+s.getGoalState());
			}
		}
	    System.out.println("Total: "+nrOfSolutions+" solutions.");
	    long endTime = System.currentTimeMillis();
	    System.out.println("Elapsed time: "+((endTime-startTime)/1000.0)+" seconds");
	}

}
