/*
 * Starts each Swing window through its main by reflection and drives it like a user: clicking
 * buttons by their text, typing into the text field beside a label, and answering dialogs. It then
 * polls the output text area until the search reports "done!" or an error. Every component access
 * goes through onEdt, so it runs on the Swing event thread. waitFor turns each wait into a poll of
 * up to 30 seconds. The frame found by start is used by the helpers and disposed after each test.
 */
package ai.search.uninformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three windows, each started by its main and driven through its own
 * buttons and dialogs.
 */
public class WindowsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start and read by every helper, so start must run first in each test.
     */
    private UninformedSearchApp frame;

    @After
    public void closeFrame() throws Exception
    {
        if (frame != null) onEdt(() -> { frame.dispose(); return null; });
    }

    static <T> T onEdt(Callable<T> call) throws Exception
    {
        // Called directly on the event thread, because invokeAndWait from that thread throws.
        if (SwingUtilities.isEventDispatchThread()) return call.call();
        AtomicReference<T> result = new AtomicReference<T>();
        // The result comes back through an AtomicReference, because the Runnable cannot return it.
        // A checked exception is wrapped and reaches the caller through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(call.call());
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        // Checks the condition every 50 ms on the event thread and fails with the description
        // after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50))
            if (onEdt(condition)) return;
        fail("timed out waiting for " + what);
    }

    /** The component of the type whose text is the given one, or the first of the type for null. */
    static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            // Only buttons and labels have text here, so other components match only when text is
            // null.
            String childText = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                : child instanceof JLabel ? ((JLabel) child).getText() : null;
            // Depth-first in component order: the first match wins, and null means none.
            if (type.isInstance(child) && (text == null || text.equals(childText))) return type.cast(child);
            if (child instanceof Container)
            {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the window as its main does. */
    void start(Class<? extends UninformedSearchApp> app) throws Exception
    {
        // The (Object) cast passes the empty array as the one main argument instead of spreading
        // it as varargs.
        app.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        waitFor("the window", () -> {
            // Frames from earlier tests can still be listed, so only a showing frame of the
            // requested class is taken.
            for (Frame f : Frame.getFrames())
                if (app.isInstance(f) && f.isShowing()) frame = (UninformedSearchApp) f;
            return frame != null;
        });
    }

    void press(String button) throws Exception
    {
        AbstractButton b = onEdt(() -> find(frame, AbstractButton.class, button));
        // invokeLater lets press return at once even if the click opens a modal dialog, which the
        // test then answers.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The text field in the row of the label or check box. */
    void type(String rowText, String text) throws Exception
    {
        onEdt(() -> {
            // Finds the label or check box, then the first text field in its parent, which relies
            // on each row keeping both in one container.
            find(find(frame, Component.class, rowText).getParent(), JTextField.class, null).setText(text);
            return null;
        });
    }

    boolean enabled(String button) throws Exception
    {
        return onEdt(() -> find(frame, AbstractButton.class, button).isEnabled());
    }

    String text() throws Exception
    {
        return onEdt(() -> find(frame, JTextArea.class, null).getText());
    }

    void searchUntilDone() throws Exception
    {
        press("Search");
        // Reset turning enabled is taken as the sign that the search has finished.
        waitFor("done!", () -> text().contains("done!") && enabled("Reset"));
    }

    /** Answers the 8-puzzle's start-state dialog. */
    static void answerStartState(String tiles) throws Exception
    {
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        // Takes any showing dialog, so only one dialog may be open here.
        waitFor("the start-state dialog", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) dialog.set((JDialog) w);
            return dialog.get() != null;
        });
        onEdt(() -> {
            find(dialog.get(), JTextField.class, null).setText(tiles);
            find(dialog.get(), AbstractButton.class, "OK").doClick();
            return null;
        });
    }

    @Test
    public void queensWindowDepthFirstFindsAPlacementAndTracesToAFile() throws Exception
    {
        File trace = new File(folder.getRoot(), "trace.txt");
        start(NQueensProblemApp.class);
        press("Depth-First");
        type("depth:", "8");
        // Pressing the check box turns on the trace before its field gets the path.
        press("to File:");
        type("to File:", trace.getPath());
        searchUntilDone();
        List<String> goals = ConsoleProgramsTest.found("found goal state: <State \\(8qs\\):([ 0-9]*)>", text());
        assertEquals(1, goals.size());
        assertTrue(goals.get(0), ConsoleProgramsTest.validQueens(ConsoleProgramsTest.columns(goals.get(0))));
        // the first state explored is the empty board
        assertTrue(new String(Files.readAllBytes(trace.toPath())).startsWith("current state: "));
        // a search that fails on its engine is reported, and Reset is enabled again
        type("generated states:", "-1");
        press("Search");
        waitFor("the error", () -> text().contains("Search limit must not be negative!") && enabled("Reset"));
        assertFalse(enabled("Search"));
    }

    @Test
    public void eightPuzzleWindowSearchesStepsAndReportsWrongInput() throws Exception
    {
        start(EightPuzzleApp.class);
        for (String strategy : new String[] {"Bi-Directional", "Breadth-First"})
        {
            press(strategy);
            press("Search");
            // The empty place at 4 moves west, giving 3 1 2 0 4 …, then north, reaching the goal,
            // so both strategies must report depth 2.
            answerStartState("3 1 2 4 0 5 6 7 8");
            waitFor("done!", () -> text().contains("done!") && enabled("Reset"));
            assertTrue(text(), text().contains("found at depth: 2\n"));
            press("Reset");
        }
        press("Search");
        // Three tiles instead of nine must produce an error, leaving only Reset enabled.
        answerStartState("1 2 3");
        waitFor("the error", () -> enabled("Reset"));
        assertTrue(text(), text().contains("incorrect number of tiles"));
        assertFalse(enabled("Search"));
        assertFalse(enabled("Step"));
        press("Reset");
        waitFor("the cleared window", () -> text().isEmpty() && enabled("Search"));

        // one Step expands the start state and stops; further Steps reach the goal
        press("Step");
        answerStartState("3 1 2 4 0 5 6 7 8");
        waitFor("the step", () -> enabled("Step"));
        assertFalse(text().contains("done!"));
        assertFalse(text().contains("found goal state"));
        // At most 50 more steps. Each waits for Step, meaning more to do, or for Reset, meaning
        // finished.
        for (int i = 0; i < 50 && !text().contains("found goal state"); i++)
        {
            press("Step");
            waitFor("the step", () -> enabled("Step") || enabled("Reset"));
        }
        assertTrue(text(), text().contains("found goal state: <State: 0 1 2 3 4 5 6 7 8>"));
    }

    @Test
    public void travellingSalesmanWindowFindsTheCheapestTour() throws Exception
    {
        File csv = ConsoleProgramsTest.csv(folder.newFile("four.csv"), ConsoleProgramsTest.FOUR_CITIES);
        start(TravellingSalesmanApp.class);
        press("Uniform Cost");
        press("Search");
        // Started after pressing Search, since press returns at once and the chooser waits until
        // the dialog shows.
        ConsoleProgramsTest.chooseWhenShown(csv);
        waitFor("done!", () -> text().contains("done!") && enabled("Reset"));
        // The cheapest tour a-b-c-d-a costs 1+2+1.5+2.5 = 7.0 and takes four legs.
        assertTrue(text(), text().contains("cost: 7.0\nfound at depth: 4\n"));
    }
}
