/*
 * Search state for an xdim-by-ydim sliding-tile board, stored row by row with one byte per place
 * and 0 for the empty place. Board size and hash multipliers are static fields shared by all
 * instances, so setProblemSize must run before any state is built. Each state caches its
 * empty-place index and a hash, the sum over places of a position prime times the prime of the
 * tile found there. apply copies a state, slides one tile and recomputes that hash; equals
 * compares the cached values before the arrays.
 */
package ai.search.uninformed;

import ai.search.AbstractSearchStateForIntCostFn;
import ai.search.IntCostAction;

import java.util.Arrays;

/*
 * Representation of general sliding tile games/puzzles. 
 */

public class SlidingTilePuzzle extends AbstractSearchStateForIntCostFn implements Cloneable {
	public static byte xdim,ydim;
	
	private static byte   nrOfPlaces;
	/**
	 * posPrime is indexed by place and tilePrime by tile value; both have nrOfPlaces entries.
	 */
	private static int[] posPrime;
	private	static int[] tilePrime;
	
	public static SlideTileAction[] allPossibleActions = {
		SlideTileAction.MoveNorth,
		SlideTileAction.MoveEast,
		SlideTileAction.MoveSouth,
		SlideTileAction.MoveWest
	};
	
	//current, search-related members
	protected byte[] thePuzzle; 
	private byte epos;	//position of the empty place
	private int  myHashValue;
	
	/**
	 * Keeps a reference to the caller's array, so later writes to that array change this state.
	 * Every tile value must lie in 0..nrOfPlaces-1, or the tilePrime lookup throws.
	 */
	public SlidingTilePuzzle(byte[] state) {
		this.thePuzzle = state;
		for(int i=nrOfPlaces-1; i>=0; i--) {
			if(this.thePuzzle[i]==0) {
				this.epos=(byte)i;
				break;
			}
		}
		myHashValue = 0;
		for(int i=nrOfPlaces-1; i>=0; i--) {
			myHashValue = myHashValue + posPrime[i]*tilePrime[this.thePuzzle[i]];
		}
	}

	/**
	 * clone uses this to copy the cached empty place and hash without rescanning.
	 */
	protected SlidingTilePuzzle(byte[] state, byte empty, int hv) {
		this.thePuzzle = state;
		this.epos = empty;
		this.myHashValue = hv;
	}
	
	@Override
	public Object clone() {
		byte[] copy = new byte[nrOfPlaces];
		System.arraycopy(thePuzzle, 0, copy, 0, nrOfPlaces);
		return new SlidingTilePuzzle(copy, this.epos, this.myHashValue);
	}

	public byte[] getState(){
		return this.thePuzzle;
	}
	
	public Class<SlideTileAction> getActionClass() {
		return SlideTileAction.class;
	}
	/**
	 * The goal has value i at place i, which puts the empty place at 0.
	 */
	public boolean isGoalState(){
		for(int i=nrOfPlaces-1; i>=0; i--) {
			if(this.thePuzzle[i]!=i) return false;
		}
		return true;
	}

	/**
	 * On a 3x3 board, an empty place at 4 allows all four moves, while one at 0 allows only EAST
	 * and SOUTH.
	 */
	public boolean isApplicable(IntCostAction a){
		SlideTileAction mta=(SlideTileAction)a;
		switch (mta.direction) {
		case SlideTileAction.NORTH:
			if (epos>=xdim) return true;else return false;
		case SlideTileAction.WEST:
			if (epos%xdim>0) return true;else return false;
		case SlideTileAction.EAST:
			if (epos%xdim<xdim-1) return true;else return false;
		case SlideTileAction.SOUTH:
			if (epos<nrOfPlaces-xdim) return true;else return false;
		default:
			return false;
		}
	}

	/**
	 * The caller must check isApplicable first. On 3x3, NORTH from epos 4 moves the empty place to
	 * 1 and slides the tile from place 1 down to place 4.
	 */
	public SlidingTilePuzzle apply(IntCostAction a){ 
		SlidingTilePuzzle result = (SlidingTilePuzzle)this.clone();
		//Move the tiles
		switch(((SlideTileAction)a).direction) {
			case SlideTileAction.NORTH: result.epos=(byte) (epos-xdim);break;
			case SlideTileAction.WEST: result.epos=(byte) (epos-1);break;
			case SlideTileAction.EAST: result.epos=(byte) (epos+1);break;
			case SlideTileAction.SOUTH: result.epos=(byte) (epos+xdim);break;
		}
		result.thePuzzle[this.epos]=this.thePuzzle[result.epos];
		result.thePuzzle[result.epos]=0;
		//Recompute the hash value
		result.myHashValue=0;
		for(int i=nrOfPlaces-1; i>=0; i--) {
			result.myHashValue = result.myHashValue + posPrime[i]*tilePrime[result.thePuzzle[i]];
		}
		return result;
	}

	@Override
	public IntCostAction[] getAllPossibleActions(){
		return allPossibleActions;
	}

	@Override
	public boolean equals(Object obj){
		if (obj instanceof SlidingTilePuzzle)
			return equals((SlidingTilePuzzle)obj);
		else
			return false;
	}
	
	/**
	 * Cheap comparisons come first, so most unequal states are rejected before the arrays are
	 * compared.
	 */
	public boolean equals(SlidingTilePuzzle other) {
		if(this.myHashValue!=other.myHashValue) return false;
		if(this.epos!=other.epos) return false;
		return Arrays.equals(this.thePuzzle, other.thePuzzle);
	}
	
	@Override
	public int hashCode() {
		return myHashValue;
	}
	
	@Override
	public String toString(){
		String res="<State: "+thePuzzle[0];
		for(int pos=1; pos<nrOfPlaces; pos++) {
			res=res+" "+thePuzzle[pos];
		}
		res=res+'>';
		return res;
	}
	/**
	 * Set the size of the puzzle
	 * @param xDim horizontal length
	 * @param yDim vertical length
	 */
	public static void setProblemSize(int xDim, int yDim) {
		SlidingTilePuzzle.xdim = (byte) xDim;
		ydim = (byte) yDim;
		nrOfPlaces = (byte) (SlidingTilePuzzle.xdim * ydim);
		
		posPrime = new int[nrOfPlaces];
		tilePrime = new int[nrOfPlaces];
		// position and tile multipliers are taken from evenly spaced primes
		int[] primes = SlidingTilePuzzle.getPrimes((int)Math.sqrt((float)Integer.MAX_VALUE/nrOfPlaces));
		int nextPrime = primes[0];
		// primes[0] holds the prime count. posPrime takes every stepSize-th prime downward from
		// the largest, and tilePrime takes every stepSize-th prime upward from the smallest.
		int stepSize = primes[0]/(2*(nrOfPlaces) - 1);
		
		for(int i = nrOfPlaces-1; i >= 0; i--) {
			posPrime[i] = primes[nextPrime];
			nextPrime = nextPrime - stepSize;
		}

		nextPrime = 1;
		for(int i = nrOfPlaces-1; i >= 0; i--) {
			tilePrime[i] = primes[nextPrime];
			nextPrime = nextPrime + stepSize;
		}
	}

	/**
	 * Returns an array whose slot 0 holds the count and whose slots 1 to count hold the primes up
	 * to max in ascending order.
	 */
	private static int[] getPrimes(int max) {
		int[] primes = new int[max/2];
		int nextPrime = 1;
		boolean[] marked = new boolean[max+1];

		// use the Sieve of Eratosthenes
		for(int p = 2; p <= max; p++) {
			// An unmarked p has no smaller prime factor, because every multiple of each smaller
			// prime was marked before p is reached.
			if(marked[p] == false) {
				primes[nextPrime++] = p;
				for(int m = p; m <= max; m = m + p) {
					marked[m] = true;
				}
			}
		}
		primes[0] = nextPrime - 1;
		return primes;
	}
}
