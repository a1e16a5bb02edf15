/*
 * Swing front end for solving the 3x3 sliding-tile puzzle with a chosen uninformed search engine,
 * building on UninformedSearchApp, which calls the overridden hooks. Default initial and goal
 * states are fixed statically. Each time initializeSearcher runs, the user edits the initial state
 * in a dialog, the text is parsed into a state that replaces the static one, and the matching
 * engine is stored for getSearcher and getGoalTraceText to use.
 */
package ai.search.uninformed;

import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class EightPuzzleApp extends UninformedSearchApp {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields are shared by all instances. Each parsed entry overwrites iniState, so the
	 * dialog next opens with the last state entered.
	 */
	private static SlidingTilePuzzle iniState, goalState;
	static {
		SlidingTilePuzzle.setProblemSize(3, 3);
		
		byte[] ini = new byte[9];
		ini[0] = 8; ini[2] = 6;
		ini[3] = 5; ini[4] = 4;
		ini[5] = 7; ini[6] = 2;
		ini[7] = 3; ini[8] = 1;
		iniState = new SlidingTilePuzzle(ini);
		
		byte[] goal = new byte[9];
		goal[1] = 1; goal[2] = 2;
		goal[3] = 3; goal[4] = 4;
		goal[5] = 5; goal[6] = 6;
		goal[7] = 7; goal[8] = 8;
		goalState = new SlidingTilePuzzle(goal);
	}

	private SearchEngineForIntCostFn<SlidingTilePuzzle> searcher;
	
	public EightPuzzleApp() {
		super("The 8-Puzzle");
	}
	
	@Override
	protected long getInitialSearchLimit() {
		return 200000L;
	}
	@Override
	protected int getInitialDepthLimit() {
		return 31;
	}
	@Override
	protected boolean isBiDirSearchable() {
		return true;
	}
	@Override
	protected void nullSearcher() {
		this.searcher = null;
	}
	@Override
	protected void initializeSearcher(UninformedSearchApp.SearchEngineType engine, long sLimit, SearchEngine.GraphType sType) {
		// The dialog is prefilled with the current initial state in the same space-separated form
		// that parseState reads.
		String itxt = JOptionPane.showInputDialog(this, "Initial state:", getInitStateText());
		
		// showInputDialog returns null when the dialog is cancelled, so no engine is built.
		if(itxt == null)
			throw new IllegalStateException("no initial state");
		
		iniState = this.parseState(itxt);
		
		// Only the bidirectional engine receives goalState. The depth-first engine also takes the
		// frame's depth limit.
		switch(engine) {
		case BF:
			searcher = new BreadthFirstSearcherForIntCostFn<SlidingTilePuzzle>(iniState, sLimit, sType);
			break;
		case UC:
			searcher = new UniformCostSearcherForIntCostFn<SlidingTilePuzzle>(iniState, sLimit, sType);
			break;
		case DF:
			searcher = new DepthFirstSearcherForIntCostFn<SlidingTilePuzzle>(iniState, sLimit, sType);
			((DepthFirstSearcherForIntCostFn<SlidingTilePuzzle>)searcher).setDepthLimit(this.getDepthLimit());
			break;
		case ID:
			searcher = new IDSearcherForIntCostFn<SlidingTilePuzzle>(iniState, sLimit, sType);
			break;
		case BD:
			searcher = new BidirBFSearcherForIntCostFn<SlidingTilePuzzle>(iniState, goalState, sLimit, sType);
			break;
		default:
			break;
		}
		// The default branch leaves searcher as it was.
		assert(searcher != null);
		searcher.setYieldFrequency(100);
	}
	
	/**
	 * Joins the tiles with single spaces. For example, the goal state gives "0 1 2 3 4 5 6 7 8".
	 */
	private String getInitStateText() {
		String result = Byte.toString(iniState.thePuzzle[0]);
		for(int i = 1; i < iniState.thePuzzle.length; i++)
			result += " " + Byte.toString(iniState.thePuzzle[i]);
		return result;
	}

	/**
	 * Exactly nine byte tokens are needed. The input "1 2 3" stops at tpos 3, and a tenth token
	 * leaves hasMoreTokens true; both throw "incorrect number of tiles".
	 */
	private SlidingTilePuzzle parseState(String stxt) throws IllegalStateException {
		byte[] result = new byte[9];
		int tpos = 0;
		StringTokenizer stok = new StringTokenizer(stxt);
		try {
			while(tpos < result.length && stok.hasMoreTokens()) {
				result[tpos++] = Byte.parseByte(stok.nextToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}
		if(tpos != result.length || stok.hasMoreTokens())
			throw new IllegalStateException("incorrect number of tiles");
		return new SlidingTilePuzzle(result);
	}
	@Override
	protected SearchEngine getSearcher() {
		return this.searcher;
	}
	@Override
	protected String getGoalTraceText() {
		return "found goal state: " + this.searcher.getGoalState() + '\n'
		+ "solution path: " + this.searcher.getSolutionPath() + '\n'
		+ "found at depth: " + this.searcher.getSolutionDepth() + '\n';
	}

	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, and setLocationRelativeTo(null) centres
		// it on the screen.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				EightPuzzleApp stpFrame = new EightPuzzleApp();
				stpFrame.setLocationRelativeTo(null);
				stpFrame.setVisible(true);
			}
		});
	}
}
