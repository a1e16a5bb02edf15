package inf.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An integer priority queue whose elements and priorities can also be taken
 * by their rank in queue order, as randomized searches need.  It keeps one
 * linked list per priority in an {@code IntKeyTreeMap}.
 *
 * @param <E> the type of elements in this queue.
 */
public class RandomAccessIntPriorityQueue<E> implements IntPriorityQueue<E>
{
    /**
     * A list is dropped together with its last element, so the lists in the
     * tree are never empty and the tree's size is the number of priorities.
     */
    protected IntKeyTreeMap<LinkedList<E>> pTree = new IntKeyTreeMap<LinkedList<E>>();

    private int size = 0;

    // --------------------------------------------------------------
    // PriorityQueue<E,Integer>
    // --------------------------------------------------------------

    public void addElementFirst(E element, Integer priority)
    {
        assert priority != null;

        addElementFirst(element,priority.intValue());
    }

    public void addElementLast(E element, Integer priority)
    {
        assert priority != null;

        addElementLast(element,priority.intValue());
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

    public boolean containsElementAt(E element, Integer priority)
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

    public boolean removeElementAt(E element, Integer priority)
    {
        throw new UnsupportedOperationException();
    }

    // --------------------------------------------------------------
    // IntPriorityQueue<E>
    // --------------------------------------------------------------

    public void addElementFirst(E element, int priority)
    {
        assert priority >= 0;

        addList(priority).addFirst(element);
        size++;
    }

    public void addElementLast(E element, int priority)
    {
        assert priority >= 0;

        addList(priority).addLast(element);
        size++;
    }

    public boolean containsElementAt(E element, int priority)
    {
        throw new UnsupportedOperationException();
    }

    public boolean removeElementAt(E element, int priority)
    {
        throw new UnsupportedOperationException();
    }

    // --------------------------------------------------------------
    // Random access
    // --------------------------------------------------------------

    /**
     * Removes and returns the element at position {@code n} in queue order,
     * counting from 0.
     *
     * @throws NoSuchElementException if the queue holds no more than n elements.
     */
    public E removeNthElement(int n)
        throws NoSuchElementException
    {
        for (Map.Entry<Integer,LinkedList<E>> entry : pTree.entrySet())
        {
            LinkedList<E> pList = entry.getValue();
            if (n < pList.size())
            {
                return taken(entry.getKey(), pList, pList.remove(n));
            }
            n -= pList.size();
        }
        throw new NoSuchElementException();
    }

    /**
     * Returns the number of distinct priorities in the queue.
     */
    public int getNrOfPriorities()
    {
        return pTree.size();
    }

    /**
     * Returns the {@code n}-th lowest priority in the queue, counting from 0.
     *
     * @throws NoSuchElementException if the queue holds no more than n priorities.
     */
    public int getNthPriority(int n)
        throws NoSuchElementException
    {
        Iterator<Integer> priorities = pTree.keySet().iterator();
        while (n-- > 0) priorities.next();
        return priorities.next();
    }

    /**
     * Removes and returns the first element of the specified priority.
     *
     * @throws NoSuchElementException if the queue holds no element of that priority.
     */
    public E removeFirstAt(int priority)
        throws NoSuchElementException
    {
        LinkedList<E> pList = pTree.get(priority);
        if (pList == null)
        {
            throw new NoSuchElementException("No element of priority " + priority + "!");
        }
        return taken(priority, pList, pList.removeFirst());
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

    private LinkedList<E> addList(int priority)
    {
        LinkedList<E> pList;
        if ((pList = pTree.get(priority)) == null) pTree.put(priority,
                                                 pList = new LinkedList<E>());
        return pList;
    }

    private Map.Entry<Integer,LinkedList<E>> endEntry(boolean lowest)
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        return lowest ? pTree.firstEntry() : pTree.lastEntry();
    }

    private E removeFromEnd(boolean lowest, boolean first)
        throws NoSuchElementException
    {
        Map.Entry<Integer,LinkedList<E>> entry = endEntry(lowest);
        LinkedList<E> pList = entry.getValue();
        return taken(entry.getKey(), pList, first ? pList.removeFirst() : pList.removeLast());
    }

    /**
     * Drops the list of the priority once the element taken from it was its
     * last, and returns that element.
     */
    private E taken(int priority, LinkedList<E> pList, E element)
    {
        if (pList.isEmpty()) pTree.remove(priority);
        size--;
        return element;
    }
}
