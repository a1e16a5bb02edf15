/*
 * Keeps elements in a TreeMap from each double priority in use to a LinkedList, so the lowest and
 * highest priorities are the tree's first and last keys and ties keep their list order. Adds go
 * through addList, which creates a priority's list on first use. Both removal paths drop a list
 * once it is emptied. A separate size counter holds the element total, and isEmpty, length and
 * endEntry read it instead of the tree. Boxed Double methods unbox and delegate to the double
 * ones.
 */
package inf.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A priority queue implemented as a sorted tree that maps each priority in
 * use to the linked list of its elements.  It behaves as an
 * {@code ArrayOfListsIntPriorityQueue}, for real-valued priorities.
 *
 * @param <E> the type of elements in this queue.
 */
public class TreeOfListsDoublePriorityQueue<E> implements DoublePriorityQueue<E>
{
    /**
     * A list is dropped together with its last element, so the lists in the
     * tree are never empty.
     */
    protected TreeMap<Double,LinkedList<E>> pTree = new TreeMap<Double,LinkedList<E>>();

    /**
     * Counts elements over all lists; each add and each successful removal must move it, or
     * endEntry would read a wrong empty state.
     */
    private int size = 0;

    // --------------------------------------------------------------
    // PriorityQueue<E,Double>
    // --------------------------------------------------------------

    public void addElementFirst(E element, Double priority)
    {
        assert priority != null;

        // With assertions off, unboxing a null priority throws NullPointerException here.
        addElementFirst(element,priority.doubleValue());
    }

    public void addElementLast(E element, Double priority)
    {
        assert priority != null;

        addElementLast(element,priority.doubleValue());
    }

    public boolean isEmpty()
    {
        return size == 0;
    }

    public int length()
    {
        return size;
    }

    public E getLowestFirst()
        throws NoSuchElementException
    {
        return endEntry(true).getValue().getFirst();
    }

    public E getLowestLast()
        throws NoSuchElementException
    {
        return endEntry(true).getValue().getLast();
    }

    public E getHighestFirst()
        throws NoSuchElementException
    {
        return endEntry(false).getValue().getFirst();
    }

    public E getHighestLast()
        throws NoSuchElementException
    {
        return endEntry(false).getValue().getLast();
    }

    public boolean containsElementAt(E element, Double priority)
    {
        throw new UnsupportedOperationException();
    }

    public E removeLowestFirst()
        throws NoSuchElementException
    {
        return removeFromEnd(true, true);
    }

    public E removeLowestLast()
        throws NoSuchElementException
    {
        return removeFromEnd(true, false);
    }

    public E removeHighestFirst()
        throws NoSuchElementException
    {
        return removeFromEnd(false, true);
    }

    public E removeHighestLast()
        throws NoSuchElementException
    {
        return removeFromEnd(false, false);
    }

    public boolean removeElementAt(E element, Double priority)
    {
        return removeElementAt(element, priority.doubleValue());
    }

    // --------------------------------------------------------------
    // DoublePriorityQueue<E>
    // --------------------------------------------------------------

    public void addElementFirst(E element, double priority)
    {
        addList(priority).addFirst(element);
        size++;
    }

    public void addElementLast(E element, double priority)
    {
        addList(priority).addLast(element);
        size++;
    }

    public boolean containsElementAt(E element, double priority)
    {
        throw new UnsupportedOperationException();
    }

    public boolean removeElementAt(E element, double priority)
    {
        // TreeMap compares keys with Double.compareTo, so only an exactly equal priority finds the
        // list; 0.0 and -0.0 are separate keys, while NaN matches NaN.
        LinkedList<E> pList = pTree.get(priority);
        // LinkedList.remove takes the first element equal to the argument; on false nothing
        // changes, size included.
        if ((pList == null) || !pList.remove(element)) return false;
        // Dropping the emptied list keeps every tree entry non-empty, so endEntry's first or last
        // entry always has an element.
        if (pList.isEmpty()) pTree.remove(priority);
        size--;
        return true;
    }

    /**
     * Iterates in ascending priority, each priority's list from first to last.
     */
    public Iterator<E> iterator()
    {
        return pTree.values().stream().flatMap(LinkedList::stream).iterator();
    }

    // ------------------------------------------------------------------
    // Private Auxiliary Methods
    // ------------------------------------------------------------------

    private LinkedList<E> addList(double priority)
    {
        LinkedList<E> pList;
        // The same list object is returned whether found or just put, so the caller's addFirst or
        // addLast lands in the tree.
        if ((pList = pTree.get(priority)) == null) pTree.put(priority,
                                                 pList = new LinkedList<E>());
        return pList;
    }

    private Map.Entry<Double,LinkedList<E>> endEntry(boolean lowest)
        throws NoSuchElementException
    {
        // An empty tree's firstEntry is null, so this check turns what would be a
        // NullPointerException into NoSuchElementException.
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        return lowest ? pTree.firstEntry() : pTree.lastEntry();
    }

    private E removeFromEnd(boolean lowest, boolean first)
        throws NoSuchElementException
    {
        Map.Entry<Double,LinkedList<E>> entry = endEntry(lowest);
        LinkedList<E> pList = entry.getValue();
        // Takes from one end of the list; with a then b added last at 2.0, removeLowestFirst
        // returns a and removeLowestLast returns b.
        E element = first ? pList.removeFirst() : pList.removeLast();
        // Removes by the entry's own key, so the emptied list goes even when the priority was
        // never typed by a caller.
        if (pList.isEmpty()) pTree.remove(entry.getKey());
        size--;
        return element;
    }
}
