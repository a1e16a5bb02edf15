/*
 * Unit-cost moves of the empty place in a sliding-tile puzzle, held as four shared instances, one
 * per direction. The private constructor and a clone that always throws keep these four the only
 * instances. That lets equals compare by identity and hashCode return the direction code 0 to 3.
 */
package ai.search.uninformed;

import ai.search.IntCostReversibleAction;
import ai.search.SearchStateForIntCostFn;

public class SlideTileAction implements IntCostReversibleAction {
	public static final byte NORTH = 0;
	public static final byte WEST = 1;
	public static final byte EAST = 2;
	public static final byte SOUTH = 3;
	
	public static final SlideTileAction MoveNorth = new SlideTileAction(NORTH);
	public static final SlideTileAction MoveEast = new SlideTileAction(EAST);
	public static final SlideTileAction MoveSouth = new SlideTileAction(SOUTH);
	public static final SlideTileAction MoveWest = new SlideTileAction(WEST);
	
	private static final String[] dirNames = { "North", "West", "East", "South" };
	
	protected byte direction;

	private SlideTileAction(byte direction) {
		this.direction = direction;
	}
	
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public Class<SlidingTilePuzzle> getStateClass() {
		return SlidingTilePuzzle.class;
	}
	public int getCost(SearchStateForIntCostFn state) {
		return 1;
	}

	/**
	 * Maps each direction to its opposite. Null is returned only for a code outside 0..3, which
	 * the four instances never hold.
	 */
	public SlideTileAction getReverseAction() {
		switch(direction) {
		case NORTH:
			return MoveSouth;
		case WEST:
			return MoveEast;
		case EAST:
			return MoveWest;
		case SOUTH:
			return MoveNorth;
		}
		return null;
	}

	/**
	 * The argument is cast, so a different action type throws ClassCastException. The same
	 * direction twice never matches: EAST plus EAST is 4, not 3.
	 */
	public boolean reverseAction(IntCostReversibleAction act) {
		// opposite directions always sum to NORTH + SOUTH
		if(this.direction + ((SlideTileAction)act).direction == NORTH + SOUTH)
			return true;
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return direction;
	}

	@Override
	public String toString() {
		// dirNames is ordered to match the direction codes 0 to 3.
		return "<Move: " + dirNames[direction] + ">";
	}
}
