/*
 * Runs the three console programs through their main methods with System.out captured, then picks
 * their printed results apart with regular expressions and checks them against rules worked out
 * here, such as queen placement, the goal tiles and tour costs. It also checks readCsvFile,
 * sliding-tile moves and queen placement rules directly. The TravellingSalesman file dialog is
 * answered by a background thread that waits until the dialog shows. The puzzle and queens sizes
 * are static, so each test that depends on them sets them itself. WindowsTest reuses csv, found,
 * validQueens, columns, chooseWhenShown and FOUR_CITIES.
 */
package ai.search.uninformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three console programs, each run through its main, and the rules of
 * their problems.
 */
public class ConsoleProgramsTest
{
    /**
     * A fresh directory for each test, deleted afterwards, so the CSV files written here never
     * outlive their test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Like Runnable, but run may throw checked exceptions, so a lambda can call a main that
     * declares them.
     */
    interface Main
    {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for an in-memory stream, runs the code and returns everything it printed.
     * Anything another thread prints during the run is captured as well.
     */
    static String output(Main main) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the byte buffer, so the toString below sees every
        // line.
        System.setOut(new PrintStream(printed, true));
        try
        {
            main.run();
        }
        finally
        {
            // Restored in finally so a throwing main does not leave later tests printing into a
            // dead buffer.
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Returns capture group 1 of every match, in order, so the regex needs at least one group. For
     * example, "Cost: (.*)" on "Cost: 7.0\nCost: 9.5\n" gives [7.0, 9.5], because . stops at the
     * line end.
     */
    static List<String> found(String regex, String text)
    {
        List<String> result = new ArrayList<String>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) result.add(m.group(1));
        return result;
    }

    /** Columns by row, as the state prints them: no two queens share a column or a diagonal. */
    static boolean validQueens(int[] col)
    {
        // Checks every pair of rows once. Two queens share a diagonal when their column gap equals
        // their row gap: {1, 3, 0, 2} passes, and {0, 1} fails because 1 - 0 == 1 - 0. Empty or
        // single-queen arrays pass.
        for (int r = 0; r < col.length; r++)
            for (int s = r + 1; s < col.length; s++)
                if (col[r] == col[s] || Math.abs(col[r] - col[s]) == s - r) return false;
        return true;
    }

    static int[] columns(String text)
    {
        // trim drops the leading space the capture keeps, so " 0 4 7" gives [0, 4, 7].
        String[] parts = text.trim().split(" ");
        int[] col = new int[parts.length];
        for (int i = 0; i < parts.length; i++) col[i] = Integer.parseInt(parts[i]);
        return col;
    }

    static File csv(File file, String text) throws IOException
    {
        // Overwrites the file with the text in the platform charset and returns the same file, so
        // a call can be passed straight on.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Four cities; the cheapest tours, a-b-c-d-a and back, cost 1 + 2 + 1.5 + 2.5 = 7. */
    static final String FOUR_CITIES = "a,b,1\nb,c,2\n\nc,d,1.5\nd,a,2.5\na,c,4\nb,d,3\n";

    /** Answers TravellingSalesman.fileSelect with the file once it shows, or cancels it for null. */
    static void chooseWhenShown(final File file)
    {
        // Must be started before main opens the dialog, because main blocks while the modal dialog
        // is up. Daemon, so a dialog that never shows cannot keep the JVM alive.
        Thread chooser = new Thread()
        {
            public void run()
            {
                try
                {
                    while (!TravellingSalesman.fileSelect.isShowing()) Thread.sleep(50);
                    // The chooser is touched only on the event thread. invokeAndWait keeps this
                    // thread alive until the answer is given.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            if (file == null)
                            {
                                // Cancelling makes main print "no file selected" and search
                                // nothing.
                                TravellingSalesman.fileSelect.cancelSelection();
                                return;
                            }
                            // The file is set before approving, so the approved dialog reports
                            // this file.
                            TravellingSalesman.fileSelect.setSelectedFile(file);
                            TravellingSalesman.fileSelect.approveSelection();
                        }
                    });
                }
                catch (Exception e)
                {
                    // Rethrown only on this helper thread; the waiting test thread does not see
                    // it.
                    throw new RuntimeException(e);
                }
            }
        };
        chooser.setDaemon(true);
        chooser.start();
    }

    @Test
    public void nQueensMainPrintsAll92Solutions() throws Exception
    {
        String out = output(() -> NQueensProblem.main(new String[0]));
        // The capture keeps the column list after "(8qs):", leading space included.
        List<String> goals = found("Found goal state: <State \\(8qs\\):([ 0-9]*)>", out);
        assertEquals(92, goals.size());
        // A set of the same size means no placement was printed twice.
        assertEquals(92, new HashSet<String>(goals).size());
        for (String goal : goals) assertTrue(goal, validQueens(columns(goal)));
        assertTrue(out.contains("Total: 92 solutions."));
    }

    /** Without the puzzle size set, the samples are unsolvable and each search runs to its limit. */
    @Test(timeout = 60000)
    public void eightPuzzleMainSolvesEverySample() throws Exception
    {
        String out = output(() -> EightPuzzle.main(new String[0]));
        // The bracketed path text holds the states in order. Its first state must be the sample,
        // and its last must be the goal.
        List<String> paths = found("Solution path: \\[(.*)\\]", out);
        assertEquals(11, paths.size());
        assertEquals(11, found("(Found goal state: <State: 0 1 2 3 4 5 6 7 8>)", out).size());
        for (int i = 0; i < 11; i++)
        {
            List<String> states = found("(<State:[ 0-9]*>)", paths.get(i));
            assertEquals(EightPuzzle.getSamplePuzzle(i).toString(), states.get(0));
            assertEquals("<State: 0 1 2 3 4 5 6 7 8>", states.get(states.size() - 1));
        }
    }

    @Test
    public void travellingSalesmanMainFindsTheCheapestTourFirst() throws Exception
    {
        chooseWhenShown(csv(folder.newFile("four.csv"), FOUR_CITIES));
        // The chooser thread is already polling when main shows the dialog.
        String out = output(() -> TravellingSalesman.main(new String[0]));
        List<String> costs = found("Cost: (.*)", out);
        // All six roads exist, so a tour from a has 3! = 6 orders, each cycle once in each
        // direction: 7, 7, 9.5 (a-b-d-c-a), 9.5, 11.5 (a-c-b-d-a = 4+2+3+2.5), 11.5. The cheapest
        // must come first and the dearest last.
        assertEquals(6, costs.size());
        assertEquals(7.0, Double.parseDouble(costs.get(0)), 1e-9);
        assertEquals(11.5, Double.parseDouble(costs.get(5)), 1e-9);
        // a cancelled dialog leaves nothing to search
        chooseWhenShown(null);
        out = output(() -> TravellingSalesman.main(new String[0]));
        assertEquals("no file selected\n", out);
    }

    @Test
    public void readCsvFileNumbersCitiesByFirstMentionAndStoresBothWays() throws Exception
    {
        // The blank lines must be skipped. Cities are numbered by first mention, x=0, y=1, z=2,
        // and output() only swallows what is printed.
        output(() -> TravellingSalesman.readCsvFile(csv(folder.newFile("t.csv"),
                "\nx,y,2.5\n\nz,x,4\n")));
        assertEquals("[x, y, z]", TravellingSalesman.cities.toString());
        assertEquals(3, TravellingSalesman.pSize);
        assertEquals(2.5, TravellingSalesman.distances[0][1], 0);
        assertEquals(2.5, TravellingSalesman.distances[1][0], 0);
        assertEquals(4, TravellingSalesman.distances[0][2], 0);
        assertEquals(4, TravellingSalesman.distances[2][0], 0);
        // distances is Double[][], so the y-z pair, which was never given, stays null rather than
        // 0.
        assertEquals(null, TravellingSalesman.distances[1][2]);
    }

    @Test
    public void slidingTilesMoveOnlyInsideTheBoard()
    {
        // The board size is static and other tests change it.
        SlidingTilePuzzle.setProblemSize(3, 3);
        // empty place in the top left corner: the goal
        SlidingTilePuzzle goal = new SlidingTilePuzzle(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
        assertTrue(goal.isGoalState());
        assertFalse(goal.isApplicable(SlideTileAction.MoveNorth));
        assertFalse(goal.isApplicable(SlideTileAction.MoveWest));
        SlidingTilePuzzle east = goal.apply(SlideTileAction.MoveEast);
        assertEquals("<State: 1 0 2 3 4 5 6 7 8>", east.toString());
        assertFalse(east.isGoalState());
        // States compare by their tiles, so undoing a move gives an equal state with the same
        // hash.
        assertEquals(goal, east.apply(SlideTileAction.MoveWest));
        assertEquals(goal.hashCode(), east.apply(SlideTileAction.MoveWest).hashCode());
        assertEquals("<State: 3 1 2 0 4 5 6 7 8>", goal.apply(SlideTileAction.MoveSouth).toString());
        // empty place in the bottom right corner
        SlidingTilePuzzle corner = new SlidingTilePuzzle(new byte[] {8, 1, 2, 3, 4, 5, 6, 7, 0});
        assertFalse(corner.isApplicable(SlideTileAction.MoveSouth));
        assertFalse(corner.isApplicable(SlideTileAction.MoveEast));
        // From place 8 the empty place goes north to place 5, so tile 5 drops into place 8; going
        // west it takes place 7.
        assertEquals("<State: 8 1 2 3 4 0 6 7 5>", corner.apply(SlideTileAction.MoveNorth).toString());
        assertEquals("<State: 8 1 2 3 4 5 6 0 7>", corner.apply(SlideTileAction.MoveWest).toString());
        assertFalse(corner.isGoalState());
    }

    @Test
    public void queensMayNotShareAColumnOrADiagonal()
    {
        // Each PlaceQueenAction fills the next row at the given column. After row 0 takes column
        // 1, column 1 is taken and columns 0 and 2 are diagonal to it.
        NQueensProblem.setProblemSize(4);
        // a queen in row 0, column 1
        NQueensProblem one = new NQueensProblem().apply(new NQueensProblem.PlaceQueenAction(1));
        assertFalse(one.isApplicable(new NQueensProblem.PlaceQueenAction(1)));
        assertFalse(one.isApplicable(new NQueensProblem.PlaceQueenAction(0)));
        assertFalse(one.isApplicable(new NQueensProblem.PlaceQueenAction(2)));
        assertTrue(one.isApplicable(new NQueensProblem.PlaceQueenAction(3)));
        NQueensProblem two = one.apply(new NQueensProblem.PlaceQueenAction(3));
        // row 2: column 2 shares a diagonal with the queen of row 1, column 0 is free
        assertFalse(two.isApplicable(new NQueensProblem.PlaceQueenAction(2)));
        // Column 0 in row 2 is 1 column and 2 rows from (0,1), and 3 columns and 1 row from (1,3),
        // so no conflict.
        assertTrue(two.isApplicable(new NQueensProblem.PlaceQueenAction(0)));
        assertFalse(two.isGoalState());
    }
}
