/*
 * A Swing front end for the travelling salesman search. When a search is set up, it asks for a CSV
 * distances file through the chooser shared with TravellingSalesman. That file is loaded into the
 * problem's static size and distance table, and then one of four search engines is built, starting
 * from a new TravellingSalesman state. If the dialog is cancelled, no engine is built and an
 * IllegalStateException is thrown instead.
 */
package ai.search.uninformed;

import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A simple user interface for the travelling salesman problem.
 */
public class TravellingSalesmanApp extends UninformedSearchApp
  {
  private static final long serialVersionUID = 1L;
  private SearchEngineForDoubleCostFn<TravellingSalesman> searcher;

  public TravellingSalesmanApp()
    {
    super("Travelling Salesman Problem");
    }
  
  @Override
  protected long getInitialSearchLimit() { return 100000; }
  
  @Override
  protected int getInitialDepthLimit() { return 50; }

  @Override
  protected boolean isBiDirSearchable() { return false; }

  @Override
  protected void nullSearcher()
    {
    searcher = null;
    }
  
  @Override
  protected void initializeSearcher(SearchEngineType engine,
    long sLimit, SearchEngine.GraphType sType)
      throws IllegalStateException
    {
      // The dialog is parented to this frame; any answer other than approve goes to the else
      // branch and throws.
      if (TravellingSalesman.fileSelect.showDialog(this, "Select")
        == JFileChooser.APPROVE_OPTION)
        {
        // This must run before any new TravellingSalesman() is made, because the constructor sizes
        // its places array from the problem size that reading the file sets.
        TravellingSalesman.readCsvFile
          (TravellingSalesman.fileSelect.getSelectedFile());
        
        switch (engine)
          {
      case BF:
        searcher = new BreadthFirstSearcherForDoubleCostFn<TravellingSalesman>
          (new TravellingSalesman(), sLimit, sType);
        break;
        
      case UC:
        searcher = new UniformCostSearcherForDoubleCostFn<TravellingSalesman>
          (new TravellingSalesman(), sLimit, sType);
        break;
          
      case DF:
        // Only depth-first takes the depth limit, which starts at 50 from getInitialDepthLimit.
        searcher = new DepthFirstSearcherForDoubleCostFn<TravellingSalesman>
          (new TravellingSalesman(), sLimit, sType);
          ((DepthFirstSearcherForDoubleCostFn)searcher).setDepthLimit(getDepthLimit());
        break;
        
      case ID:
        searcher = new IDSearcherForDoubleCostFn<TravellingSalesman>
          (new TravellingSalesman(), sLimit, sType);
        break;
          
      // An engine type outside these four cases leaves searcher unchanged, so the assert below
      // fails if searcher is still null and assertions are enabled.
      default: break;
      }
        assert searcher != null;
        searcher.setYieldFrequency(10);
        }
      else
        throw new IllegalStateException("no file selected");
    }
    
  @Override
  protected SearchEngine getSearcher() { return searcher; }

  @Override
  protected String getGoalTraceText()
    {
    return "found goal state: " + searcher.getGoalState() + '\n'
      + "cost: " + searcher.getSolutionPathCost() + '\n'
      + "found at depth: " + searcher.getSolutionDepth() + '\n';
    }

  
  public static void main(String[] args)
    {
    // Schedule a job for the event dispatch thread:
    //     creating and showing this application's GUI.
    SwingUtilities.invokeLater(new Runnable()
      {
      public void run() 
        {
        // This runs on the event dispatch thread, as Swing requires for building and showing the
        // frame.
        TravellingSalesmanApp tspFrame = new TravellingSalesmanApp();
        tspFrame.setLocationRelativeTo(null);
        tspFrame.setVisible(true);
        }
      });
    }
  }
