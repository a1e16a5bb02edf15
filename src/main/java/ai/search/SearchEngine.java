package ai.search;

import java.io.IOException;
import java.io.OutputStream;

/** A parent class for all search engines in this package. It defines some fields for common
  * purposes, and it requires a constant of type {@code SearchEngine.GraphType} to be passed on
  * construction. Cloning is disabled here, and {@code equals(Object)}, {@code hashCode()} and
  * {@code toString()} are unsupported unless a subclass overrides them.
  */
public abstract class SearchEngine {
  /** An enumeration of the possible types of search space of a {@code SearchEngine} subclass.
    * The concrete meaning of the constants is defined contextually.
    */
  public static enum GraphType {
    /** A value indicating that the search space is assumed to be a tree. Thus, every state
      * in the search space has at most one predecessor.
      */
    TREE,
    /** A value indicating that no particular type of search space is assumed; repeated states
      * are tested for.
      */
    GRAPH
  }

  /** The output stream where trace output is sent to, or {@code null}, if trace output is turned
    * off.
    */
  protected OutputStream traceStream = null;
  /** A flag indicating whether {@code doSearch} was called at least once.
    */
  protected boolean searchStarted = false;
  /** A flag set to {@code true} if the search space is (defined as) a graph instead of a tree.
    */
  protected boolean doRepeatTest;
  /** A limit for the number of expansions in the search.
    */
  protected long searchLimit;
  /** After how many expansions control should be yielded during the search process. The default
    * frequency is every 2147483647 steps.
    */
  protected int yieldFrequency = Integer.MAX_VALUE;
  /** Flag for indicating whether the search process should terminate at the next convenient
    * point. The flag is set by {@code interrupt()}.
    */
  protected boolean doInterrupt = false;

  /** Constructs a new instance of {@code SearchEngine} with the specified search limit and search
    * space classification.
    *
    * @param limit the new search limit (&gt;=0).
    * @param structure the type of graph (tree vs. GRAPH) for the state space to search.
    * @throws IllegalArgumentException if specified search limit is negative
    * @see #setSearchLimit
    */
  public SearchEngine(long limit, GraphType structure) {
    // check arguments
    if (limit < 0) {
      // The limit is checked here as well as in setSearchLimit, so a negative limit fails before
      // any field is set. A limit of zero is accepted.
      throw new IllegalArgumentException("Search limit must not be negative!");
    }
    // initialize fields
    setSearchLimit(limit);
    // Only GRAPH enables the repeat test; TREE and a null structure both leave it false.
    doRepeatTest =  (structure == GraphType.GRAPH);
  }

  /** Declared here for API documentation. Any {@code SearchEngine} subclass must be non-clonable.
    * Implementations of this method thus always throw a {@code CloneNotSupportedException}.
    *
    * @throws CloneNotSupportedException always to disable cloning
    */
  protected Object clone() throws CloneNotSupportedException {
    // Cloneable is not implemented here, and this method throws unconditionally. Subclasses that
    // add Cloneable and call super.clone() still get the exception.
    throw new CloneNotSupportedException();
  }

  /** Runs the search process. The implementation of this method must set the
    * {@code searchStarted} data member to {@code true}.
    *
    * @see #setSearchLimit(long)
    * @see #setYieldFrequency
    */
  public abstract void doSearch();

  /** Returns {@code true} if and only if a goal state has been found in the search process.
    *
    * @return {@code true} if the search process has found a goal state, or {@code false} otherwise
    */
  public abstract boolean foundGoalState();

  /** Returns the depth of the leaf node of the found path to a goal state.
    *
    * @return the depth of the leaf node of the found path to a goal state.
    */
  public abstract int getSolutionDepth();

  /** Determines whether the search progress may be continued. That is, whether the state space has
    * been already fully explored with neither a goal state having been found nor the search having
    * been interrupted due to the search limit being exceeded.
    *
    * @return {@code true} if the search process may be continued, or {@code false} otherwise
    */
  public abstract boolean continuable();

  /** Returns the total number of already explored nodes in the state space.
    *
    * @return the total number of already explored states
    */
  public abstract long getNrOfExploredStates();

  /** Returns the total number of already generated nodes in the state space.
    *
    * @return the total number of already generated states
    */
  public abstract long getNrOfGeneratedStates();

  /** Sets the search limit for this {@code SearchEngine} instance; the limit must not be
    * negative.
    *
    * @param limit the new search limit for the search
    * @throws IllegalArgumentException if specified search limit is negative
    * @see #getSearchLimit()
    */
  public void setSearchLimit(long limit) {
    if (limit < 0) {
      throw new IllegalArgumentException("Search limit must not be negative!");
    }
    searchLimit = limit;
  }

  /** Returns the search limit that was last set for this {@code SearchEngine} instance.
    */
  public long getSearchLimit() {
    return searchLimit;
  }

  /** Sets the output stream where trace output is sent to. If trace output is not needed, the
    * stream must be set to {@code null} (which is the default). In the latter case, implementations
    * should not try to retrieve trace data, in order to increase performance.
    *
    * @param stream the new trace stream, or {@code null}, if trace output is turned off
    * @see #printTrace
    */
  public void setTraceStream(OutputStream stream) {
    traceStream = stream;
  }

  /** Writes a string to the output stream for trace output with an extra newline character at the
    * end. Requires a trace stream to be set. {@code IOException}s thrown by the stream are caught
    * and their stack trace is printed.
    *
    * @param msg the string to send to the output stream
    * @see #setTraceStream
    */
  public void printTrace(String msg) {
    try {
      // This throws NullPointerException when no trace stream is set, so callers must check
      // traceStream first. The text is encoded with the platform default charset.
      traceStream.write((msg+'\n').getBytes());
    }
    catch (IOException ioe) {
      // The error is only printed; the search goes on and the failed message is lost.
      ioe.printStackTrace();
    }
  }

  /** Sets the frequency for yielding control during the search process.
    *
    * @param frequency the number of expansions after which control is yielded; must be greater
    *   than zero
    * @throws IllegalArgumentException if {@code frequency} is not greater than zero
    */
  public void setYieldFrequency(int frequency) {
    // Zero and negative values are rejected. Until this is called, the frequency stays at
    // Integer.MAX_VALUE.
    if (frequency <= 0) {
      throw new IllegalArgumentException("Yield frequency must be greater than zero!");
    }
    yieldFrequency = frequency;
  }

  /** Signals this {@code SearchEngine} instance to terminate at the next 'convenient' point.
    * <p>Note that setting the yield frequency too high can make the search engine remain completely
    * unaffected from interrupting for a long time.
    */
  public void interrupt() {
    // This only sets the flag; the search notices it at its next check. Nothing in this class
    // clears it again.
    doInterrupt = true;
  }

  /** Not supported; search engines are non-comparable for equality.
    *
    * @param obj the object to compare with
    * @return never returns normally
    * @throws UnsupportedOperationException always to break equality
    */
  public boolean equals(Object obj) throws UnsupportedOperationException {
    // Any collection call that compares engines, such as List.contains or List.remove, throws as
    // well.
    throw new UnsupportedOperationException();
  }

  /** Not supported; search engines are non-comparable for equality.
    *
    * @return never returns normally
    * @throws UnsupportedOperationException always to break equality
    */
  public int hashCode() throws UnsupportedOperationException {
    // Engines cannot be keys in a HashMap or members of a HashSet, because insertion throws.
    throw new UnsupportedOperationException();
  }

  /** Not supported for search engines.
    *
    * @return never returns normally
    * @throws UnsupportedOperationException always
    */
  public String toString() throws UnsupportedOperationException {
    // String concatenation with an engine, or printing it, also throws. Trace and log messages
    // must not include the engine itself.
    throw new UnsupportedOperationException();
  }
}
