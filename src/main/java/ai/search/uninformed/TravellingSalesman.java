package ai.search.uninformed;

import ai.search.AbstractSearchStateForDoubleCostFn;
import ai.search.DoubleCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForDoubleCostFn;
import ai.search.SearchStateForDoubleCostFn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The classic Travelling Salesman Problem.  The problem can be initialized with random distances
 * using {@link #setRandomProblem(int, int)}, with a specific set of distances with 
 * {@link #setFixedProblem()}, or with distances read in from a CSV formatted file with
 * {@link #readCsvFile(File)}. File structure is:
 * <br />
 * <code>startCity,endCity, distance</code>
 * </p>
 * 
 * <p>
 * The start city is taken as the first city mentioned. Any number of lines can be present.
 * Blank lines are okay.
 * </p>
 */
public class TravellingSalesman extends AbstractSearchStateForDoubleCostFn
  implements Cloneable
  {
  protected static int pSize;
  protected static Double[][] distances;
  
  protected static JFileChooser fileSelect = new JFileChooser();
  
  static
    {
    fileSelect.setDialogTitle("Choose TSP distances file");
    fileSelect.setMultiSelectionEnabled(false);
    fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileSelect.setFileFilter(new FileFilter()
      {
      @Override
      public boolean accept(File pathname)
	{
	return pathname.getName().endsWith(".csv");
	}
      
      @Override
      public String getDescription()
      {
      return ".csv files only";
      };
      });
    }
  
  static ArrayList<String> cities = new ArrayList<String>();
    
  private  static DoubleCostAction[] allPossibleActions;

  protected int[] places;
  protected int nextPlaceIndex;
  
  /** pre-compute this at state formation */
  private int myHashValue = 0;
  
  public TravellingSalesman()
    {
      super();
      // The array size comes from pSize when the state is built, so a problem must be loaded
      // before the first state is made. places[0] stays 0, which makes city 0 the start.
      this.places = new int[pSize + 1];
      nextPlaceIndex = 1;
    }
  
  @Override
  public TravellingSalesman clone()
    {
      TravellingSalesman res = new TravellingSalesman();
      // Slot 0 is not copied because the new array already holds 0 there.
      for (int i = this.nextPlaceIndex - 1; i >= 1; i--)
	{
	  res.places[i] = this.places[i];
	}
      res.nextPlaceIndex = nextPlaceIndex;
      res.myHashValue = myHashValue;
      return res;
    }
  
  public Class<TravelToAction> getActionClass()
    {
      return TravelToAction.class;
    }
  
  /**
   * A goal needs pSize + 1 entries: the start, every other city once, and the return to city 0 in
   * places[pSize]. For pSize = 4, a goal is 0-a-b-c-0 with nextPlaceIndex = 5.
   */
  public boolean isGoalState()
    {
      // we allow return to starting point, so we say that the state has
      // to have the list of places if it wants to be a goal state
      if (pSize == this.nextPlaceIndex - 1)
	return true;
      
      return false;
    }
  
  /**
   * An action is applicable if there is a distance to the next place and the
   * next place has not yet been visited, or is the start point and this is the
   * final place to visit.
   */
  public boolean isApplicable(DoubleCostAction action)
    {
      int nextP = ((TravelToAction)action).nextPlace;
      // A null entry means there is no direct route between the two cities.
      if (distances[places[nextPlaceIndex - 1]][nextP] == null) return false;
      // City 0 is allowed only as the last move, once places[1..pSize-1] hold all the other
      // cities. The loop below skips places[0] so this rule alone decides returns to the start.
      if ((nextP == 0) && (nextPlaceIndex != pSize)) return false;
      for (int i = this.nextPlaceIndex - 1; i > 0; i--)
	{
	  if (this.places[i] == nextP) return false;
	}
      
      return true;
    }
  
  public TravellingSalesman apply(DoubleCostAction action)
    {
      TravellingSalesman res = this.clone();
      int nextP = ((TravelToAction)action).nextPlace;
      res.places[nextPlaceIndex] = nextP;
      res.nextPlaceIndex++;
      // The hash is the sum of each city times the slot it was written to, with places[0] giving
      // 0. For the path 0-3-5 it is 3*1 + 5*2 = 13. Equal states always get equal hashes, and
      // equals() compares every slot because different paths can share a value.
      res.myHashValue += nextP * nextPlaceIndex;
      
      return res;
    }
  
  @Override
  public DoubleCostAction[] getAllPossibleActions()
    {
      return allPossibleActions;
    }
  
  @Override
  public boolean equals(Object obj)
    {
      if (obj instanceof TravellingSalesman)
	return this.equals((TravellingSalesman)obj);
      return false;
    }
  
  public boolean equals(TravellingSalesman other)
    {
      if ((this.myHashValue == other.myHashValue)
	    && (this.nextPlaceIndex == other.nextPlaceIndex))
	{
	  for (int i = this.nextPlaceIndex - 1; i > 0; i--)
	    {
	      if (this.places[i] != other.places[i])
		return false;
	    }
	  return true;
	}
      return false;
    }
  
  @Override
  public int hashCode()
    {
      return myHashValue;
    }
  
  @Override
  public String toString()
    {
      String res = "<State : " + this.places[0];
      for (int i = 1; i < this.nextPlaceIndex; i++)
	{
	  res = res + "-" + this.places[i];
	}
      res += '>';
      return res;
    }
  
  /**
   * Initializes a random problem of the given size. Each distance is between
   * 1 and 2.
   */
  public static void setRandomProblem(int size, int cons)
    {
      setProblemSize(size);
      distances = new Double[pSize][pSize];
      // Each row gets cons random partners, written in both directions. A row can therefore end up
      // with more than cons entries, and k may equal i.
      for (int i = pSize - 1; i >= 0; i--)
	{
	  for (int j = cons - 1; j >= 0; j--)
	    {
	      int k = (int) (Math.random() * pSize);
	      // Math.random() is in [0, 1), so each distance is in [1, 2).
	      Double d = new Double(Math.random() + 1);
	      distances[i][k] = d;
	      distances[k][i] = d;
	    }
	}
    }
  
  /**
   * A sample problem.
   */
  public static void setFixedProblem()
    {
      setProblemSize(12);
      // A null cell means there is no direct route between those two cities.
      Double[][] rows = new Double[12][];
      
      Double[] row0 =  new Double[12];
      row0[2] = new Double(1.169);
      row0[3] = new Double(1.251);
      row0[5] = new Double(1.406);
      row0[7] = new Double(1.097);
      row0[8] = new Double(1.519);
      rows[0] = row0;
      Double[] row1 =  new Double[12];
      row1[2] = new Double(1.937);
      row1[6] = new Double(1.527);
      row1[8] = new Double(1.343);
      row1[10] = new Double(1.828);
      rows[1] = row1;
      Double[] row2 =  new Double[12];
      row2[0] = new Double(1.169);
      row2[1] = new Double(1.937);
      row2[4] = new Double(1.704);
      row2[6] = new Double(1.856);
      row2[7] = new Double(1.325);
      row2[8] = new Double(1.802);
      row2[9] = new Double(1.925);
      rows[2] = row2;
      Double[] row3 =  new Double[12];
      row3[0] = new Double(1.251);
      row3[3] = new Double(1.474);
      row3[5] = new Double(1.973);
      row3[6] = new Double(1.408);
      row3[11] = new Double(1.864);
      rows[3] = row3;
      Double[] row4 =  new Double[12];
      row4[2] = new Double(1.704);
      row4[6] = new Double(1.046);
      row4[8] = new Double(1.631);
      row4[9] = new Double(1.522);
      row4[11] = new Double(1.204);
      rows[4] = row4;
      Double[] row5 =  new Double[12];
      row5[0] = new Double(1.406);
      row5[3] = new Double(1.973);
      row5[6] = new Double(1.938);
      row5[8] = new Double(1.875);
      row5[11] = new Double(1.720);
      rows[5] = row5;
      Double[] row6 =  new Double[12];
      row6[1] = new Double(1.527);
      row6[2] = new Double(1.856);
      row6[3] = new Double(1.408);
      row6[4] = new Double(1.046);
      row6[5] = new Double(1.938);
      row6[9] = new Double(1.882);
      row6[10] = new Double(1.519);
      rows[6] = row6;
      Double[] row7 =  new Double[12];
      row7[0] = new Double(1.097);
      row7[2] = new Double(1.325);
      row7[8] = new Double(1.850);
      row7[10] = new Double(1.435);
      row7[11] = new Double(1.109);
      rows[7] = row7;
      Double[] row8 =  new Double[12];
      row8[0] = new Double(1.519);
      row8[1] = new Double(1.343);
      row8[2] = new Double(1.802);
      row8[4] = new Double(1.631);
      row8[5] = new Double(1.875);
      row8[7] = new Double(1.850);
      row8[10] = new Double(1.505);
      row8[11] = new Double(1.158);
      rows[8] = row8;
      Double[] row9 =  new Double[12];
      row9[2] = new Double(1.925);
      row9[4] = new Double(1.522);
      row9[6] = new Double(1.882);
      row9[9] = new Double(1.335);
      row9[10] = new Double(1.176);
      row9[11] = new Double(1.528);
      rows[9] = row9;
      Double[] row10 =  new Double[12];
      row10[1] = new Double(1.828);
      row10[6] = new Double(1.519);
      row10[7] = new Double(1.435);
      row10[8] = new Double(1.505);
      row10[9] = new Double(1.176);
      row10[10] = new Double(1.860);
      rows[10] = row10;
      Double[] row11 =  new Double[12];
      row11[3] = new Double(1.864);
      row11[4] = new Double(1.204);
      row11[5] = new Double(1.720);
      row11[7] = new Double(1.109);
      row11[8] = new Double(1.158);
      row11[9] = new Double(1.528);
      rows[11] = row11;      
      distances = rows;
    }
  
  /**
   * Reads in distances from a file formatted as follows (2 cities):
   * <code>
   * <br />
   * city-1, city-2, distance
   * <br />
   * </code>
   * The last value is a double. There may be any number of lines, blank lines
   * OK. It is presumed that each non-blank line doesn't start with whitespace.
   * 
   * This sets the problem size to the number of cities discovered, and sets the
   * distances from the information in the file.
   */
  public static void readCsvFile(File file)
    {
    // cities must be emptied before parsing, because DistanceSpec numbers cities by their position
    // in this list.
    cities.clear();
      ArrayList<DistanceSpec> dSpecs = new ArrayList<DistanceSpec>();
      try (LineNumberReader r = new LineNumberReader(new FileReader(file)))
	{
	  String line;
	  while ((line = r.readLine()) != null)
	    {
	      // blank lines carry no distance
	      if (line.trim().isEmpty()) continue;
	      dSpecs.add(new DistanceSpec(line));
	    }
	}
      catch (FileNotFoundException e)
	{
	  throw new UncheckedIOException(e);
	} catch (IOException e) 
	{
	throw new UncheckedIOException(e);
	}
      
      // A file that cannot be read ends here with the error, so no empty or partial problem is
      // built.
      setProblemSize(cities.size());
      distances = new Double[pSize][pSize];
      
      for (DistanceSpec spec: dSpecs)
	{
	  Double distance = new Double(spec.distance);
	  // Distances are stored in both directions. A later line for the same pair overwrites the
	  // earlier value.
	  distances[spec.from][spec.to] = distance;
	  distances[spec.to][spec.from] = distance;
	}
      System.out.println("cities: " + cities);
    }
  
  /** specification of distances between 2 cities */
  private static class DistanceSpec
  {
  protected int from;
  protected int to;
  protected double distance;
  
  DistanceSpec(String line)
    {
    // Cities get indices in order of first mention, so the first city in the file is 0, the start.
    // Names are kept exactly as written, so "b" and " b" are different cities.
    int firstComma = line.indexOf(',');
    String firstCity = line.substring(0, firstComma);
    from = cities.indexOf(firstCity);
    if (from < 0)
      {
      from = cities.size();
      cities.add(firstCity);
      }
    
    // A line with no comma, or with only one comma, makes substring throw
    // StringIndexOutOfBoundsException, which readCsvFile does not catch.
    int lastComma = line.lastIndexOf(',');
    String otherCity = line.substring(firstComma + 1, lastComma);
    to = cities.indexOf(otherCity);
    if (to < 0)
      {
      to = cities.size();
      cities.add(otherCity);
      }

    // parseDouble trims surrounding whitespace, so a space after the last comma is accepted.
    distance = Double.parseDouble(line.substring(lastComma + 1));
    }
  }

  /**
   * Sets the problem size and sets up the static list of possible actions.
   */
  protected static void setProblemSize(int size)
    {
      pSize = size;
      // One shared action per city index, so every state uses the same instances.
      allPossibleActions = new DoubleCostAction[size];
      for (int i = size - 1; i >= 0; i--)
	{
	  allPossibleActions[i] = new TravelToAction(i);
	}
    }
  
  /** travel to an unvisited place in state state */
  static class TravelToAction implements DoubleCostAction
  {
    protected int nextPlace;
    
    public TravelToAction(int place)
      {
	super();
	this.nextPlace = place;
      }
    
    @SuppressWarnings("unused")
    @Override
    protected Object clone() throws CloneNotSupportedException
      {
	throw new CloneNotSupportedException();
      }
    
    public Class<TravellingSalesman> getStateClass()
      {
	return TravellingSalesman.class;
      }
    
    public double getCost(SearchStateForDoubleCostFn state)
      {
        TravellingSalesman tsp = (TravellingSalesman)state;
	// Only valid for applicable actions. A missing route is a null Double, and unboxing it throws
	// NullPointerException.
	return distances[tsp.places[tsp.nextPlaceIndex - 1]][this.nextPlace];
      }
    
    @Override
    public boolean equals(Object obj)
      {
      // Identity is enough because allPossibleActions holds one instance per city. setProblemSize
      // replaces those instances, so actions from an earlier problem never match.
      return this == obj;
      }
    
    @Override
    public int hashCode()
      {
	return nextPlace;
      }
    
    @Override
    public String toString()
      {
      return "<TravelTo: " + nextPlace + '>';
      }
  };
  
  public static void main(String args[])
    {
    // If the dialog is cancelled, no file is read and there is nothing to search.
    if (fileSelect.showDialog(null, "Select") == JFileChooser.APPROVE_OPTION)
      readCsvFile(fileSelect.getSelectedFile());
    else
      {
      System.out.println("no file selected");
      return;
      }
    
	SearchEngineForDoubleCostFn<TravellingSalesman> s;
	long startTime = System.currentTimeMillis();
	s = new UniformCostSearcherForDoubleCostFn<TravellingSalesman>
	  (new TravellingSalesman(), 100000, SearchEngine.GraphType.TREE);
	s.setYieldFrequency(100);
	System.out.println("searching ...");
	int sols = 1;
	final int maxSols = 10;
	// doSearch is called again after each result, up to maxSols times, while the engine can still
	// continue.
	while (sols <= maxSols && s.continuable())
	{
	sols++;
	s.doSearch();
	System.out.println("Number of states explored: " 
		+ s.getNrOfExploredStates()
		+ " (" + s.getNrOfGeneratedStates() + " generated)");
	if (s.foundGoalState())
	  {
	    System.out.println("Found goal state: " + s.getGoalState());
	    System.out.println("Cost: " + s.getSolutionPathCost());
	  }
	}
	long endTime = System.currentTimeMillis();
	System.out.println("Elapsed time: "
	+ (endTime - startTime) / 1000.0 + " seconds");
    }
  
  }
