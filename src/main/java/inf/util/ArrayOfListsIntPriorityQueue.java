/*
 * Keeps elements ordered by non-negative int priority. Priorities up to maxArrayPriority index
 * straight into an array of linked-list buckets, and larger ones go into lists stored in pTree
 * under their priority. Adds choose the bucket by comparing the priority with maxArrayPriority,
 * then push at either end of it. Lowest-end reads and removals look in the array first and
 * highest-end ones look in the tree first, because every tree key is above every array index.
 * lowestArrayPriority and highestArrayPriority bound the non-empty array buckets, so lookups need
 * no scan; the removal helpers rescan to move them.
 */
package inf.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A priority queue implemented using an array of linked lists.  The underlying
 * array is of a fixed, but construction time, size.  Priorities that would
 * exceed the fixed array size are stored in an {@code IntKeyTreeMap}.
 * 
 *
 * @param <E> the type of elements in this queue.
 */
public class ArrayOfListsIntPriorityQueue<E> implements IntPriorityQueue<E>
{
    /**
     * Bucket per priority 0..maxArrayPriority; a slot is null until first used, and an emptied
     * bucket stays in place as an empty list.
     */
    protected LinkedList<E> pArray[];
    /**
     * Holds only priorities above maxArrayPriority; a list is removed from the tree once its last
     * element is taken, so every stored list is non-empty.
     */
    protected IntKeyTreeMap<LinkedList<E>> pTree;

    private int size = 0;
    private int maxArrayPriority;
    
    /**
     * Sentinels for an empty array part: MAX_VALUE is above any array index, so the test
     * lowestArrayPriority <= maxArrayPriority doubles as "array has elements".
     */
    private int lowestArrayPriority = Integer.MAX_VALUE;
    private int highestArrayPriority = Integer.MIN_VALUE;
    
    /**
     * Constructs an {@code ArrayOfListsIntPriorityQueue} with no elements, and with
     * an array priority limit of 32.
     */
    public ArrayOfListsIntPriorityQueue()
    {
        this(32);
    }
    
    /**
     * Constructs an {@code ArrayOfListsIntPriorityQueue} with no elements, and with
     * an array priority limit of {@code maxArrayPriority}.
     */
    public ArrayOfListsIntPriorityQueue(int maxArrayPriority)
    {
        assert maxArrayPriority >= 0;
        // One extra slot so that maxArrayPriority itself is a valid index; with the default 32 the
        // array has 33 buckets and priority 33 goes to the tree.
        this.pArray = (LinkedList<E>[])new LinkedList[maxArrayPriority+1];
        this.pTree = new IntKeyTreeMap<LinkedList<E>>();
        this.maxArrayPriority = maxArrayPriority;
    }

    /**
     * Cloning is not a particularly sensible operation for an {@code
     * ArrayOfListsIntPriorityQueue} and is not supported.
     *
     * @throws CloneNotSupportedException always.
     */
    protected ArrayOfListsIntPriorityQueue<E> clone()
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
    
    // --------------------------------------------------------------
	// PriorityQueue<E,Integer>
    // --------------------------------------------------------------

    public void addElementFirst(E element, Integer priority)
    {
        // The boxed overloads unbox and delegate, so a null priority fails here when assertions
        // are on, or on unboxing otherwise.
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
        if (size == 0) return true;
        else return false;
    }
    
    public int length()
    {
        return size;
    }
    
    public E getLowestFirst()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }

        LinkedList<E> pList;
        // A lowest bound within the array means the array holds the overall minimum, since tree
        // keys are all larger; otherwise the smallest tree key is the minimum.
        if (lowestArrayPriority <= maxArrayPriority)
        {
            assert highestArrayPriority >= 0;
            pList = pArray[lowestArrayPriority];
        }
        else
        {
            assert !pTree.isEmpty();
            pList = pTree.get(pTree.firstIntKey());
        }
        return pList.getFirst();
    }
    
    public E getLowestLast()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }

        LinkedList<E> pList;
        if (lowestArrayPriority <= maxArrayPriority)
        {
            assert highestArrayPriority >= 0;
            pList = pArray[lowestArrayPriority];
        }
        else
        {
            assert !pTree.isEmpty();
            pList = pTree.get(pTree.firstIntKey());
        }
        return pList.getLast();
    }
    
    public E getHighestFirst()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }

        LinkedList<E> pList;
        // Checks the tree first because any tree key exceeds every array priority; only with an
        // empty tree is the top array bucket the maximum.
        if (pTree.size() == 0)
        {
            assert lowestArrayPriority <= maxArrayPriority &&
                   highestArrayPriority >= 0;
            pList = pArray[highestArrayPriority];
        }
        else
        {
            assert !pTree.isEmpty();
            pList = pTree.get(pTree.lastIntKey());
        }
        return pList.getFirst();
    }
    
    public E getHighestLast()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }

        LinkedList<E> pList;
        if (pTree.size() == 0)
        {
            assert lowestArrayPriority <= maxArrayPriority &&
                   highestArrayPriority >= 0;
            pList = pArray[highestArrayPriority];
        }
        else
        {
            assert !pTree.isEmpty();
            pList = pTree.get(pTree.lastIntKey());
        }
        return pList.getLast();
    }

    public boolean containsElementAt(E element, Integer priority)
    {
        throw new UnsupportedOperationException();
    }
    
    public E removeLowestFirst()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        // The count drops before the helper runs; the helper sees the bucket still holding the
        // element and treats a size of 1 as "this removal empties it".
        size--;
        return removeFromLowestList().removeFirst();
    }
    
    public E removeLowestLast()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        size--;
        return removeFromLowestList().removeLast();
    }
    
    public E removeHighestFirst()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        size--;
        return removeFromHighestList().removeFirst();
    }
    
    public E removeHighestLast()
        throws NoSuchElementException
    {
        if (size == 0)
        {
            throw new NoSuchElementException("Priority queue is empty!");
        }
        size--;
        return removeFromHighestList().removeLast();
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
        // Negative priorities are checked only by this assertion; with assertions off they would
        // index the array out of bounds.
        assert priority >= 0;
        
        LinkedList<E> pList =
            (priority <= maxArrayPriority) ? addArrayList(priority)
                                           : addTreeList(priority);
        pList.addFirst(element);
        size++;
    }

    public void addElementLast(E element, int priority)
    {
        assert priority >= 0;
        
        LinkedList<E> pList =
            (priority <= maxArrayPriority) ? addArrayList(priority)
                                           : addTreeList(priority);
        pList.addLast(element);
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
    // Iteration and Object methods
    // --------------------------------------------------------------
    
    public Iterator<E> iterator()
    {
        return new ArrayOfListsIntPriorityQueueIterator<E>();
    }
    
    /**
     * Equality for an {@code ArrayOfListsIntPriorityQueue} is not defined.
     *
     * @throws UnsupportedOperationException always.
     */
    public boolean equals(Object obj)
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Hash code generation for an {@code ArrayOfListsIntPriorityQueue} is not
     * defined.
     *
     * @throws UnsupportedOperationException always.
     */
    public int hashCode()
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Builds a bracketed, space-separated string in iteration order; for example, elements a at
     * priority 1 and b at priority 40 give "[a b]".
     */
    public String toString()
    {
        String result = "[";
        Iterator<E> pqe = this.iterator();
        if (pqe.hasNext()) result += pqe.next().toString();
        while (pqe.hasNext())
        {
            result += " ";
            result += pqe.next().toString();
        }
        return result+']';
    }

    // ------------------------------------------------------------------
    // Private Auxiliary Methods and Classes
    // ------------------------------------------------------------------

    private LinkedList<E> addArrayList(int priority)
    {
        // Widens the tracked array range on every add, so a first add into an empty array replaces
        // both sentinels with this priority.
        if (priority < lowestArrayPriority) lowestArrayPriority = priority;
        if (priority > highestArrayPriority) highestArrayPriority = priority;
        LinkedList<E> pList;
        // Creates the bucket lazily and reuses it after it has been emptied, since removals never
        // null out a slot.
        if ((pList = pArray[priority]) == null) pArray[priority] =
                                               pList = new LinkedList<E>();
        return pList;
    }
    
    private LinkedList<E> addTreeList(int priority)
    {
        LinkedList<E> pList;
        if ((pList = pTree.get(priority)) == null) pTree.put(priority,
                                                 pList = new LinkedList<E>());
        return pList;
    }
    
    private LinkedList<E> removeFromLowestList()
    {
        LinkedList<E> pList;
        if (lowestArrayPriority <= maxArrayPriority)
        {
            assert highestArrayPriority >= 0;
            pList = pArray[lowestArrayPriority];
            // The element about to be removed is the bucket's last, so lowestArrayPriority moves
            // up to the next non-null, non-empty bucket. For example, with buckets 2 and 7 holding
            // one element each, taking the lowest leaves lowestArrayPriority at 7.
            if (pList.size() == 1)
            {
                while (++lowestArrayPriority <= maxArrayPriority)
                {
                    LinkedList<E> l = pArray[lowestArrayPriority];
                    if (l != null && !l.isEmpty()) break;
                }
                // Scanning past maxArrayPriority means the array is now empty, so the high bound
                // goes back to its sentinel too, keeping both bounds consistent for later adds.
                if (lowestArrayPriority > maxArrayPriority)
                {
                    highestArrayPriority = Integer.MIN_VALUE;
                }
            }
        }
        else
        {
            assert !pTree.isEmpty();
            int lowPriority = pTree.firstIntKey();
            pList = pTree.get(lowPriority);
            // Drops the tree entry before the caller removes the last element, which keeps every
            // list in pTree non-empty.
            if (pList.size() == 1) pTree.remove(lowPriority);
        }
        return pList;
    }
    
    private LinkedList<E> removeFromHighestList()
    {
        LinkedList<E> pList;
        if (pTree.size() == 0)
        {
            assert lowestArrayPriority <= maxArrayPriority &&
                   highestArrayPriority >= 0;
            pList = pArray[highestArrayPriority];
            // Mirror of the lowest case: highestArrayPriority moves down to the next non-empty
            // bucket when this removal empties the top one.
            if (pList.size() == 1)
            {
                while (--highestArrayPriority >= 0)
                {
                    LinkedList<E> l = pArray[highestArrayPriority];
                    if (l != null && !l.isEmpty()) break;
                }
                // Falling below 0 means no array bucket remains, so the low bound is reset to
                // MAX_VALUE and lowest-end calls turn to the tree.
                if (highestArrayPriority < 0)
                {
                    lowestArrayPriority = Integer.MAX_VALUE;
                }
            }
        }
        else
        {
            assert !pTree.isEmpty();
            int highPriority = pTree.lastIntKey();
            pList = pTree.get(highPriority);
            if (pList.size() == 1) pTree.remove(highPriority);
        }
        return pList;
    }
    
    /**
     * Walks elements in ascending priority, front to back within each bucket, and then the tree's
     * lists. It keeps its position only in these fields, so changing the queue during iteration is
     * not detected.
     */
    class ArrayOfListsIntPriorityQueueIterator<T> implements Iterator<E>
    {
        int currentArrayList;
        Iterator<IntKeyTreeMap.IntKeyTreeEntry<LinkedList<E>>> treeElts;
        Iterator<E> listElts;
        
        ArrayOfListsIntPriorityQueueIterator()
        {
            // Starts at the lowest non-empty bucket; with an empty array the sentinel exceeds
            // maxArrayPriority and iteration begins at the first tree list, or at null when the
            // queue is empty.
            this.currentArrayList = lowestArrayPriority;
            this.treeElts = pTree.iterator();
            if (currentArrayList <= maxArrayPriority)
            {
                this.listElts = pArray[currentArrayList].iterator();
            }
            else if (treeElts.hasNext()) this.listElts =
                                          treeElts.next().getValue().iterator();
            else this.listElts = null;
        }
        
        public boolean hasNext()
        {
            if (listElts == null) return false;
            else return listElts.hasNext();
        }
        
        public E next()
            throws NoSuchElementException
        {
            if (listElts == null) throw new NoSuchElementException();
            E result = listElts.next();
            // Advances to the next list only after the current one is exhausted, so hasNext stays
            // a cheap check of listElts.
            if (listElts.hasNext()) return result;
            else if (currentArrayList < maxArrayPriority)
            {
                LinkedList<E> pList = null;
                while (++currentArrayList <= maxArrayPriority)
                {
                    pList = pArray[currentArrayList];
                    if (pList != null && !pList.isEmpty()) break;
                }
                // Still within the array means a non-empty bucket was found; otherwise the scan
                // ran off the end and control falls through to the tree.
                if (currentArrayList <= maxArrayPriority)
                {
                    listElts = pList.iterator();
                    return result;
                }
            }
            // If the tree has no more entries, listElts stays the exhausted iterator and hasNext
            // then reports false.
            if (treeElts.hasNext())
            {
                listElts = treeElts.next().getValue().iterator();
            }
            return result;
        }
        
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
