/*
 * Runs each queue class of inf.util through a fixed script and checks that elements come out
 * ordered by priority, and within one priority by the end they were added at or taken from.
 * checkOrder is shared by the three int-priority queues; assertEmpty checks that a queue emptied
 * by any test reports zero length, iterates nothing and throws on every get and remove. The other
 * tests cover calls only some queues have: removal of a named element, lookup by rank, and double
 * priorities. Each test builds its own queue, so no state is shared.
 */
package inf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The queues of inf.util through their public calls.  The array queues get
 * an array limit of 2, so priorities 5 and 9 go to their IntKeyTreeMap.
 */
public class PriorityQueueTest
{
    /**
     * Joins the elements in iteration order, so each expected string shows the traversal: lowest
     * priority first and, within a priority, from first to last.
     */
    private static String contents(Iterable<String> queue)
    {
        StringBuilder result = new StringBuilder();
        for (String element : queue) result.append(element);
        return result.toString();
    }

    /**
     * f@0, a and c @1, e@2, b and d @5, z and y @9; each removal call takes
     * its path through the array and through the tree.
     */
    private static void checkOrder(IntPriorityQueue<String> q)
    {
        q.addElementLast("b", 5);
        q.addElementLast("c", 1);
        q.addElementFirst("a", 1);
        q.addElementLast("d", 5);
        q.addElementLast("e", 2);
        q.addElementLast("y", 9);
        q.addElementFirst("z", 9);
        q.addElementFirst("f", 0);
        // Priority 1 gets c last and then a first, giving "ac". Priority 9 gets y last and then z
        // first, giving "zy". f at 0 leads and b, d at 5 keep their insertion order.
        assertEquals("facebdzy", contents(q));
        assertEquals(8, q.length());
        assertEquals("f", q.getLowestFirst());
        assertEquals("z", q.getHighestFirst());
        assertEquals("y", q.getHighestLast());

        // Each removal changes what the next call sees: after y and f go, c is the last at
        // priority 1. Removing c and a empties priority 1, and removing e empties priority 2.
        assertEquals("y", q.removeHighestLast());
        assertEquals("f", q.removeLowestFirst());
        assertEquals("c", q.getLowestLast());
        assertEquals("c", q.removeLowestLast());
        assertEquals("a", q.removeLowestFirst());
        assertEquals("e", q.removeLowestFirst());
        // the array part is empty now: the lowest are in the tree
        assertEquals("b", q.getLowestFirst());
        assertEquals("d", q.getLowestLast());
        assertEquals("b", q.removeLowestFirst());
        assertEquals("z", q.removeHighestFirst());
        assertEquals("d", q.removeHighestFirst());
        assertTrue(q.isEmpty());
        assertEmpty(q);

        // filled again after emptying: the highest are in the array
        q.addElementLast("w", 1);
        q.addElementLast("x", 2);
        q.addElementLast("v", 2);
        assertEquals("wxv", contents(q));
        // x and v share priority 2, so the first end yields x and the last end v; w at 1 is then
        // both highest and lowest.
        assertEquals("x", q.removeHighestFirst());
        assertEquals("v", q.removeHighestLast());
        assertEquals("w", q.removeHighestLast());
        assertFalse(q.iterator().hasNext());
    }

    private static void assertEmpty(PriorityQueue<String,?> q)
    {
        // Takes a PriorityQueue with any priority type, so the int queues and the double queue
        // share it. Each of the eight get and remove calls must throw NoSuchElementException on
        // its own.
        assertEquals(0, q.length());
        assertFalse(q.iterator().hasNext());
        for (ThrowingRunnable call : new ThrowingRunnable[] {
                q::getLowestFirst, q::getLowestLast, q::getHighestFirst, q::getHighestLast,
                q::removeLowestFirst, q::removeLowestLast, q::removeHighestFirst,
                q::removeHighestLast })
        {
            assertThrows(NoSuchElementException.class, call);
        }
    }

    @Test
    public void arrayOfListsQueueOrdersByPriorityAndEnd()
    {
        checkOrder(new ArrayOfListsIntPriorityQueue<String>(2));
    }

    @Test
    public void arrayOfHashedListsQueueOrdersByPriorityAndEnd()
    {
        checkOrder(new ArrayOfHashedListsIntPriorityQueue<String>(2));
    }

    @Test
    public void arrayOfHashedListsQueueFindsAndRemovesGivenElements()
    {
        ArrayOfHashedListsIntPriorityQueue<String> q = new ArrayOfHashedListsIntPriorityQueue<String>(2);
        q.addElementLast("a", 0);
        q.addElementLast("b", 1);
        q.addElementLast("c", 7);
        q.addElementLast("d", 7);
        assertTrue(q.containsElementAt("c", 7));
        assertFalse(q.containsElementAt("c", 1));
        // A removal only succeeds at the element's own priority: "a" sits at 0, so asking at 1 or
        // 7 returns false and leaves the queue unchanged.
        assertFalse(q.removeElementAt("a", 1));
        assertFalse(q.removeElementAt("a", 7));
        assertTrue(q.removeElementAt("a", 0));
        assertTrue(q.removeElementAt("d", 7));
        assertEquals("bc", contents(q));
        assertEquals("b", q.getLowestFirst());
        assertTrue(q.removeElementAt("b", 1));
        // with the array part empty, the lowest and highest are in the tree
        assertEquals("c", q.getLowestFirst());
        assertEquals("c", q.getHighestLast());
        assertTrue(q.removeElementAt("c", 7));
        assertFalse(q.containsElementAt("c", 7));
        assertEmpty(q);
    }

    @Test
    public void hashedListStaysIntactAfterRefusedCalls()
    {
        // Built from "a" and "b" in that order; toString shows the elements in parentheses, as
        // "(b)" below.
        HashedList<String> list = new HashedList<String>("a", "b");
        // a second "a" is refused, and the "a" in the list stays removable
        assertThrows(IllegalArgumentException.class, () -> list.addLast("a"));
        assertTrue(list.remove("a"));
        assertEquals("(b)", list.toString());
        // no element has been returned yet
        assertThrows(IllegalStateException.class, () -> list.iterator().remove());
        assertThrows(IllegalStateException.class, () -> list.listIterator().set("c"));
        assertEquals("(b)", list.toString());
        assertEquals(1, list.size());
    }

    @Test
    public void randomAccessQueueOrdersByPriorityAndEnd()
    {
        checkOrder(new RandomAccessIntPriorityQueue<String>());
    }

    @Test
    public void randomAccessQueueTakesByRank()
    {
        RandomAccessIntPriorityQueue<String> q = new RandomAccessIntPriorityQueue<String>();
        q.addElementLast("a", 3);
        q.addElementLast("b", 3);
        q.addElementLast("c", 8);
        q.addElementLast("d", 40);
        q.addElementLast("e", 40);
        assertEquals(3, q.getNrOfPriorities());
        assertEquals(3, q.getNthPriority(0));
        assertEquals(40, q.getNthPriority(2));
        // Ranks count elements from 0 in iteration order a, b, c, d, e, so rank 3 is d. Then the
        // order is a, b, c, e and rank 2 is c.
        assertEquals("d", q.removeNthElement(3));
        assertEquals("c", q.removeNthElement(2));
        // priority 8 is gone with its only element
        assertEquals(2, q.getNrOfPriorities());
        assertEquals(40, q.getNthPriority(1));
        assertEquals("a", q.removeFirstAt(3));
        assertEquals("be", contents(q));
        assertEquals(2, q.length());
        // Only b and e remain, at ranks 0 and 1, so rank 2 is past the end.
        assertThrows(NoSuchElementException.class, () -> q.removeNthElement(2));
        // a priority the queue does not hold
        assertThrows(NoSuchElementException.class, () -> q.removeFirstAt(8));
        assertEquals("b", q.removeNthElement(0));
        assertEquals("e", q.removeFirstAt(40));
        assertEquals(0, q.getNrOfPriorities());
        assertEmpty(q);
    }

    @Test
    public void treeOfListsDoubleQueueOrdersByPriorityAndEnd()
    {
        TreeOfListsDoublePriorityQueue<String> q = new TreeOfListsDoublePriorityQueue<String>();
        q.addElementLast("b", 1.5);
        q.addElementLast("c", 1.5);
        q.addElementFirst("a", 1.5);
        q.addElementLast("d", 12.25);
        q.addElementLast("z", 0.125);
        // The three elements at 1.5 read a, b, c because a was added first. z at 0.125 is alone,
        // so it is both the lowest first and the lowest last.
        assertEquals("zabcd", contents(q));
        assertEquals("z", q.getLowestLast());
        assertEquals("d", q.getHighestFirst());
        assertEquals("z", q.removeLowestFirst());
        // Once z is gone the lowest priority is 1.5, whose last element is c. Removing d then
        // makes 1.5 the highest as well.
        assertEquals("c", q.getLowestLast());
        assertEquals("d", q.removeHighestLast());
        assertEquals("a", q.getHighestFirst());
        assertEquals("a", q.removeHighestFirst());
        assertEquals("c", q.removeLowestLast());
        assertEquals("b", q.removeLowestFirst());
        assertEmpty(q);
    }
}
