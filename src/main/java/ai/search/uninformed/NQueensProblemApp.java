package ai.search.uninformed;

import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;

import javax.swing.SwingUtilities;

/**
 * GUI application for the "8-queens" problem.
 */
public class NQueensProblemApp extends UninformedSearchApp {

    private static final long serialVersionUID = 1L;

	/** The order of the problem to be solved. */
	static final int size = 8;
	
	static {
		// This runs when the class is initialized, before main() or any constructor creates
		// NQueensProblem states.
		NQueensProblem.setProblemSize(size);
	}
	
	/** holds the search engine. */
	private SearchEngineForIntCostFn<NQueensProblem> searcher;
	
	
	public NQueensProblemApp() {
		super("The "+size+"-Queens Problem");
	}
	
	@Override
	protected long getInitialSearchLimit() {
		return 10000;
	}

	@Override
	protected int getInitialDepthLimit() {
		// A solution lies exactly size placements deep.
		return size;
	}

	@Override
	protected boolean isBiDirSearchable() {
		return false;
	}

	@Override
	protected void nullSearcher() {
		searcher = null;
	}

	@Override
	protected void initializeSearcher(SearchEngineType engine, long sLimit, SearchEngine.GraphType sType) {
		// create the search engine:
		switch (engine) {
		case BF:
	    	searcher = new BreadthFirstSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), sLimit, sType);
	    	break;
		case UC:
	    	searcher = new UniformCostSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), sLimit, sType);
	    	break;
		case DF:
	    	// Only depth-first search also receives the GUI's depth limit. The other engines get
	    	// none from here.
	    	searcher = new DepthFirstSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), sLimit, sType);
	    	((DepthFirstSearcherForIntCostFn<?>)searcher).setDepthLimit(getDepthLimit());
			break;
		case ID:
	    	searcher = new IDSearcherForIntCostFn<NQueensProblem>(new NQueensProblem(), sLimit, sType);
	    	break;
		default:
			break;  // not implemented here.
		}
		assert searcher != null;
		// Yielding every 100 explored states gives the GUI thread time while the search runs.
		searcher.setYieldFrequency(100);  // to allow for background processing
	}

	@Override
	protected SearchEngine getSearcher() {
		return searcher;
	}

	@Override
	protected String getGoalTraceText() {
		return "found goal state: "+searcher.getGoalState()+'\n';
	}
	
	/**
	 * Main method: initializes and activates the GUI for this class.
	 * @param args an empty list, currently not interpreted.
	 */
	public static void main(String[] args) {
        // Swing components are created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                NQueensProblemApp nqFrame = new NQueensProblemApp();
                nqFrame.setLocationRelativeTo(null);
                nqFrame.setVisible(true);
            }
        });
    }

}
