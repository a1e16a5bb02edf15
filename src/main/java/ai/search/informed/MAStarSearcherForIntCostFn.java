/*
 * Runs a memory-bounded best-first search over states with integer action costs, keeping a node
 * budget that grows while heap use stays under a set fraction of the maximum heap. Each node
 * stores one estimate per successor action. The open queue orders nodes by the best estimate among
 * successors not yet in memory. The fringe queue holds nodes with no successor in memory, ordered
 * by the best estimate among all successors. doSearch takes the lowest open node, generates
 * successors down a path and backs revised estimates up to ancestors; when over budget it evicts
 * the worst fringe leaves, whose estimates stay in the parent so they can be regenerated later.
 */
package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.IntCostReversibleAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.ArrayOfHashedListsIntPriorityQueue;
import inf.util.IntPriorityQueue;
import inf.util.Pair;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MAStarSearcherForIntCostFn<S extends SearchStateForIntCostFn>
	extends BestFirstSearcherForIntCostFn<S>
{
    /**
     * Default number of generated nodes between heap checks; the starting node budget is one more
     * than this.
     */
    private static final int DMEMASSESSFRQ = 256;
    /**
     * Default fraction of the maximum heap that may be in use for the node budget to grow.
     */
    private static final float DMEMFILL = 0.7f;
    /**
     * Maximum heap size as read from the JVM at class load, compared against current usage in
     * adjustMemoryLimit.
     */
    private static final long MAXHEAPSIZE = 
    	ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();

    /**
     * Largest priority the queues can hold. Successors estimated at this value count as dead ends,
     * and a node's f or F is pinned to it instead of having the path cost added.
     */
    protected int maxF;
    protected MbSearchQueue open;
    private MbSearchNode initNode;
    private boolean reversibleActions;
    /**
     * Nodes currently held, counting those in open and in closed; compared against memLimit after
     * each descent.
     */
    private int nodesInMem;
    /**
     * Node budget. It only grows, in adjustMemoryLimit, and deleteNodes trims nodesInMem to nine
     * tenths of it.
     */
    private int memLimit;
    private MbSearchQueue fringe;
    /**
     * Expanded nodes whose successors are all in memory; it is built only inside an assert in
     * initialize and touched only by assert statements, so it exists only when assertions run.
     */
    private Set<MbSearchNode> closed;
    /**
     * Maps each remembered state to a node for the repeated-state test; created only when
     * doRepeatTest holds.
     */
    private Map<S,MbSearchNode> foundStates;
    private int nrExplored = 0;
    private long nrGenerated = 0;
    private MemoryMXBean memInfo = ManagementFactory.getMemoryMXBean();
    private int memAssessFrq = DMEMASSESSFRQ;
    private float memFill = DMEMFILL;
    /**
     * Node being expanded; shared with isRepeatedState, setDeadEnd and updateCurrentNode.
     */
    private MbSearchNode currentNode;

    public MAStarSearcherForIntCostFn(S state, IntCostHeuristic<S> heuristic,
				      long limit, SearchEngine.GraphType structure, 
				      int maxF) {
	super(state, heuristic, limit, structure);
	this.maxF = maxF;
	initialize();
	assert inValidState();
    }

    public void doSearch() {
	assert inValidState();
	searchStarted = true;
	System.gc();
	// Each pass takes the deepest node at the lowest f, preferring the front of its group, and
	// descends from it.
	while (open.size != 0 && nrGenerated < searchLimit && !doInterrupt) {
	    currentNode = open.getLowest(true,true);
	    // Bound for the descent below: the loop keeps following the new child as long as its f
	    // does not exceed this value, without going back to open.
	    int current_f = currentNode.fValue;
	    assert (current_f >= initNode.F);
	    do {
		if (nrGenerated % yieldFrequency == 0) Thread.yield();
		if (nrGenerated%memAssessFrq==memAssessFrq-1) adjustMemoryLimit();
		if (traceStream != null)
		    printTrace("current state: "+currentNode +
			       " (f=" + currentNode.fValue +')');
		// A goal node has hf 0. It is taken out of open, fringe and the state map, is no longer
		// counted in memory, and is left in foundGoalNode.
		if (currentNode.hf == 0) {
		    foundGoalNode = open.removeLowest(true,true);
		    assert foundGoalNode == currentNode;
		    fringe.removeNodeAt(currentNode.F,currentNode);
		    if (doRepeatTest) {
			MbSearchNode rm = foundStates.remove(currentNode.getState());
			assert rm != null;
		    }
		    nodesInMem--;
		    assert inValidState();
		    return;
		}
		// Must be read before getNextSuccessor marks a successor as in memory, which would make
		// the node stop looking like a leaf.
		boolean wasFringe = !currentNode.hasSuccessorInMem();
		assert !wasFringe || fringe.containsNodeAt(currentNode.F,currentNode);
		Pair<IntCostAction,S> successor = currentNode.getNextSuccessor();
		IntCostAction newAct = successor.comp1;
		assert newAct != null;
		S newState = successor.comp2;
		assert newState != null;
		nrGenerated++;
		// A repeated state is not stored: its slot's estimate becomes maxF, and the descent ends
		// with currentNode still the parent.
		if (doRepeatTest && isRepeatedState(newState,newAct)) {
		    setDeadEnd(newAct, wasFringe);
		    break;
		}
		updateCurrentNode(newAct, wasFringe);
		MbSearchNode newNode = 
		    new MbSearchNode(newState,currentNode, newAct);
		nodesInMem++;
		queueNewState(newNode);
		currentNode = newNode;
	    } while (currentNode.fValue <= current_f); // immediate recursion
	    // Pushes the revised estimate of the last node reached up through its ancestors before any
	    // eviction, so a deleted leaf leaves its cost behind in its parent.
	    currentNode.backupCost();
	    if (nodesInMem>memLimit) deleteNodes();
	}
	// Reached when open empties, the generation limit is hit or an interrupt is requested; the
	// interrupt flag is cleared so a later call can continue.
	doInterrupt = false;
	foundGoalNode = null;
	assert inValidState();
    }

    public boolean continuable() {
	assert inValidState();
	// Before the first search it is always continuable; after that, only while open has nodes and
	// the generation limit is not reached.
	if (!searchStarted) return true;
	if (!open.isEmpty() && nrGenerated<searchLimit) return true;
	return false;
    }

    public long getNrOfExploredStates() { return nrExplored; }

    public long getNrOfGeneratedStates() { return nrGenerated; }

    public int getNodeLimit() { return memLimit; }

    public void setMemoryUsageLimit(float limit)
	throws IllegalArgumentException {
	// Accepts only fractions strictly between 0 and 1.
	if (limit <= 0.0f || limit >= 1.0f)
	    throw new IllegalArgumentException();
	memFill = limit;
    }

    public void setMemoryAssessmentFrequency(int frq) {
	assert frq>=2;
	memAssessFrq = frq;
    }

    private void initialize() {
	// With the default frequency of 256 the budget starts at 257. The first heap check comes when
	// nrGenerated is 255, and by then at most 256 nodes exist, so no eviction can happen before
	// it.
	memLimit = memAssessFrq + 1;
	initNode = new MbSearchNode(getInitialState());
	open = new MbSearchQueue(maxF);
	// The root goes into open at its f and into fringe at its F, since none of its successors are
	// in memory yet.
	open.add(initNode, initNode.fValue, true);
	fringe = new MbSearchQueue(maxF);
	fringe.add(initNode, initNode.F, true);
	nodesInMem = 1;
	assert (closed = new HashSet<MbSearchNode>()) != null;
	if (doRepeatTest) {
	    foundStates = new HashMap<S,MbSearchNode>();
	    foundStates.put(getInitialState(), initNode);
	}
	// Reverse-move pruning in getAllSuccessors is used only when the state's action class is a
	// reversible action type.
	reversibleActions = 
	    IntCostReversibleAction.class.
	    isAssignableFrom(getInitialState().getActionClass());
    }

    /**
     * Raises the budget to at least the current count plus one assessment period while heap use is
     * at or below memFill of the maximum. For example, 1000 nodes with a period of 256 give a
     * limit of at least 1256. Above the threshold the limit is left unchanged; it is never
     * lowered.
     */
    private void adjustMemoryLimit() {
	long memUsedNow =
	    memInfo.getHeapMemoryUsage().getUsed();
	if (memUsedNow <= MAXHEAPSIZE * memFill) {
	    memLimit = Math.max(memLimit, nodesInMem + memAssessFrq);
	}
	if (traceStream != null)
	    printTrace("memory limit now " + memLimit + " nodes");
    }

    /**
     * A successor counts as repeated when its state is already mapped and the new path is no
     * cheaper. A strictly cheaper path returns false, and queueNewState then maps the state to the
     * new node.
     */
    private boolean isRepeatedState(S newState, IntCostAction newAct) {
	MbSearchNode rptNode = foundStates.get(newState);
	if (rptNode == null) return false;
	if (currentNode.getPathCost()+newAct.getCost(currentNode.getState())<
	    rptNode.getPathCost())
	    return false;
	return true;
    }

    /**
     * Once the node marks the action as a dead end, its f and F may rise. It is moved to its new
     * bucket in open, and in fringe only if it was a leaf there.
     */
    private void setDeadEnd(IntCostAction newAct, boolean wasFringe) {
	int oldf = currentNode.fValue;
	int oldF = currentNode.F;
	currentNode.setDeadEnd(newAct);
	if (oldf != currentNode.fValue) {
	    open.removeNodeAt(oldf, currentNode);
	    open.add(currentNode, currentNode.fValue, true);
	}
	if (wasFringe && oldF != currentNode.F) {
	    fringe.removeNodeAt(oldF,currentNode);
	    fringe.add(currentNode, currentNode.F, false);
	}
    }

    /**
     * The node gains a child in memory, so it leaves fringe. If unexplored successors remain, its
     * f now comes from the next best one and it is requeued at the back of its new open bucket;
     * otherwise it is fully expanded and moves from open to closed.
     */
    private void updateCurrentNode(IntCostAction newAct, boolean wasFringe) {
	if (wasFringe)
	    fringe.removeNodeAt(currentNode.F,currentNode);
	if (currentNode.hasMoreSuccessors()) {
	    int oldf = currentNode.fValue;
	    if (oldf != currentNode.recalc_f()) {
		open.removeNodeAt(oldf,currentNode);
		open.add(currentNode, currentNode.fValue, false);
	    }
	} else {
	    nrExplored++;
	    MbSearchNode rm = open.removeLowest(true,true);
	    assert rm == currentNode;
	    assert closed.add(currentNode);
	}
    }

    /**
     * Every new node starts as a fringe leaf. A non-goal node without successors, such as a dead
     * end at maxF, is counted explored and goes to closed; goals and nodes with successors go to
     * open.
     */
    private void queueNewState(MbSearchNode newNode) {
	fringe.add(newNode, newNode.F, false);
	if (doRepeatTest)
	    foundStates.put(newNode.getState(), newNode);
	if (!newNode.hasMoreSuccessors() && newNode.hf>0) {
	    nrExplored++;
	    assert closed.add(newNode);			    
	} else {
	    open.add(newNode, newNode.fValue, false);
	    if (traceStream != null)
		printTrace("successor state (f=" + newNode.fValue +
			   "): " + newNode.getAction() + " " + newNode);
	    assert inValidState();
	}
    }

    /**
     * Evicts leaves until at most nine tenths of the budget is used; with memLimit 1000 it stops
     * at 900 nodes.
     */
    private void deleteNodes() {
	while (nodesInMem > memLimit * 0.9) {
	    // Takes the deepest leaf with the highest backed-up F. Eviction stops when that F equals
	    // the root's, which also keeps the root, whose parent is null, from ever being deleted.
	    MbSearchNode delNode = fringe.getHighest(true, true);
	    if (delNode.F == initNode.F) {
		if (traceStream != null)
		    printTrace("nodes remaining in memory: " + nodesInMem);
		return;
	    }
	    fringe.removeHighest(true, true);
	    // A goal node has no successors but waits in open, as queueNewState put it there.
	    if (delNode.hasMoreSuccessors() || delNode.isGoal()) {
		open.removeNodeAt(delNode.fValue, delNode);
	    } else {
		assert closed.remove(delNode);
	    }
	    if (doRepeatTest)
		foundStates.remove(delNode.getState());
	    --nodesInMem;
	    if (traceStream != null)
		printTrace("deleting (F=" + delNode.F + "): " + delNode);
	    MbSearchNode parent = (MbSearchNode) delNode.getPredecessor();
	    // Read before delete, which clears the parent's in-memory mark and would make every parent
	    // look open.
	    boolean pOpen = parent.hasMoreSuccessors();
	    delNode.delete();
	    // The freed slot keeps its backed-up estimate, so the parent's f may change. A parent that
	    // was closed becomes open again, because that successor can now be regenerated.
	    if (pOpen) {
		int oldf = parent.fValue;
		if (oldf != parent.recalc_f()) {
		    open.removeNodeAt(oldf,parent);
		    open.add(parent, parent.fValue, false);
		}
	    } else {
		assert closed.remove(parent);
		parent.recalc_f();
		open.add(parent, parent.fValue, false);
	    }
	    // A parent left with no child in memory becomes a leaf and joins fringe.
	    if (!parent.hasSuccessorInMem()) {
		fringe.add(parent, parent.F, false);
	    }
	    assert inValidState();
	}
    }

    // used in debugging to check internal data structures
    private boolean inValidState() {
	// calculates nr of nodes in memory in a completely different
	// way; should be equal
	assert nodesInMem == open.size + closed.size();
	assert !doRepeatTest || foundStates.size() <= nodesInMem;
	return true;
    }

    /**
     * Node that keeps one estimate per successor action instead of successor nodes. hValues start
     * as step cost plus heuristic and are raised by path-max and by backups from children.
     */
    protected class MbSearchNode
	extends SearchEngineForIntCostFn.SearchNodeForIntCostFn<S> {
	// The action labels the transition to the successor node
	// as returned by the search state.
	private IntCostAction actions[]; // successor actions
	private boolean sInMem[];        // successor in memory
	private int hValues[];    // h values of successors
	private int hf;           // h value of best (in memory) successor
	/**
	 * pathCost plus hf, or maxF for a dead end; this is the node's key in open.
	 */
	private int fValue;
	private int hF;           // best h value of successors
	private int F;            // backed up f value

	/**
	 * Root constructor: f is hf and F is hF, with no path cost added; a goal root gets hf 0.
	 */
	public MbSearchNode(S state) {
	    super(state, null, null);
	    if (state.isGoalState()) {
		hf = 0;
		fValue = pathCost;
		hF = 0;
		F = fValue;
		assert inValidState();
		return;
	    }
	    hf = initSuccessors(getAllSuccessors());
	    fValue = hf;
	    hF = hf;
	    F = hF;
	    assert inValidState();
	}

	public MbSearchNode(S state, MbSearchNode parent,
			    IntCostAction act) {
	    super(state,parent,act);
	    if (state.isGoalState()) {
		hf = 0;
		fValue = pathCost;
		hF = 0;
		F = fValue;
		assert inValidState();
		return;
	    }
	    List<Pair<IntCostAction,S>> sl = getAllSuccessors();
	    // A non-goal state with no successors is a dead end. All its values are maxF and sInMem
	    // stays null, so it reports no successors.
	    if (sl.isEmpty()) {
		hf = maxF;
		fValue = maxF;
		hF = maxF;
		F = maxF;
		assert inValidState();
		return;
	    }
	    hf = initSuccessors(sl, parent);
	    fValue = pathCost + hf;
	    hF = hf;
	    F = pathCost + hF;
	    assert inValidState();
	}

	/**
	 * Picks the successor not in memory with the lowest estimate. On ties the highest index wins,
	 * because the scan runs downward and only a strictly lower value replaces the best. The pick
	 * is marked in memory and its state is rebuilt by applying the action.
	 */
	protected Pair<IntCostAction,S> getNextSuccessor() {
	    int bestV = Integer.MAX_VALUE;
	    int bestI = -1;
	    for (int i=sInMem.length-1; i>=0; i--)
		if (!sInMem[i] && hValues[i]<bestV) {
		    bestV = hValues[i];
		    bestI = i;
		}
	    assert bestI>=0 && bestV<maxF;
	    sInMem[bestI] = true;
	    assert inValidState();
	    return new Pair<IntCostAction,S>(actions[bestI],
					     (S) state.apply(actions[bestI]));
	}

	protected boolean isGoal() { 
	    if (hf==0)
		return true;
	    return false;
	}

	/**
	 * Matches by reference, not equals, and throws if the action is not one of this node's.
	 */
	private int index(IntCostAction action) {
	    for (int i=actions.length-1; i>=0; i--)
		if (action==actions[i]) return i;
	    throw new IllegalStateException();
	}

	protected boolean hasSuccessorInMem() {
	    assert inValidState();
	    if (sInMem == null) return false;
	    for (int i=sInMem.length-1; i>=0; i--)
		if (sInMem[i]) return true;
	    return false;
	}

	/**
	 * Slots cleared by setDeadEnd or delete also count. A node whose remaining successors are all
	 * dead ends therefore still reports more successors, with f at maxF.
	 */
	protected boolean hasMoreSuccessors() {
	    assert inValidState();
	    if (sInMem == null) return false;
	    for (int i=sInMem.length-1; i>=0; i--)
		if (!sInMem[i]) return true;
	    return false;
	}

	protected void setDeadEnd(IntCostAction act) {
	    assert inValidState();
	    int acti = index(act);
	    hValues[acti] = maxF;
	    sInMem[acti] = false;
	    recalc_f();
	    recalc_F();
	}

	/**
	 * Clears this node's slot in the parent so getNextSuccessor can regenerate it later; the
	 * slot's estimate stays.
	 */
	protected void delete() {
	    assert inValidState();
	    MbSearchNode parent = (MbSearchNode) predecessor;
	    parent.sInMem[parent.index(action)] = false;
	}

	/**
	 * hf becomes the lowest estimate among successors not in memory; for example, path cost 4 with
	 * free estimates 6 and 9 gives f 10.
	 */
	protected int recalc_f() {
	    assert hf>0;
	    hf = Integer.MAX_VALUE;
	    for (int i=sInMem.length-1; i>=0; i--)
		if (!sInMem[i] && hValues[i]<hf)
		    hf = hValues[i];
	    assert hf < Integer.MAX_VALUE;
	    fValue = hf==maxF ? maxF : getPathCost() + hf;
	    return fValue;
	}

	/**
	 * Same scan over all successors, in memory or not, giving the backed-up F used by fringe.
	 */
	protected int recalc_F() {
	    assert hf>0;
	    hF = Integer.MAX_VALUE;
	    for (int i=hValues.length-1; i>=0; i--)
		if (hValues[i] < hF)
		    hF = hValues[i];
	    assert hF < Integer.MAX_VALUE;
	    F = hF == maxF ? maxF : getPathCost() + hF;
	    return F;
	}

	/**
	 * This node's best estimate plus the step cost replaces the parent's slot when it is larger,
	 * capped at maxF; for example, hF 8 with step cost 2 raises a slot of 7 to 10. Parents reached
	 * here have a child in memory, so they are not fringe leaves, and only F changes, so no queue
	 * moves are needed.
	 */
	private void backupCost() {
	    MbSearchNode parent = (MbSearchNode) predecessor;
	    if (parent == null) return;
	    int indirCost = hF + action.getCost(parent.state);
	    int psucci = parent.index(action);
	    if (indirCost<=parent.hValues[psucci]) return;
	    parent.hValues[psucci] = Math.min(indirCost, maxF);
	    parent.recalc_F();
	    parent.backupCost();
	}

	/**
	 * Collects successors, skipping any whose action undoes the action that led here when actions
	 * are reversible.
	 */
	private List<Pair<IntCostAction,S>> getAllSuccessors() {
	    List<Pair<IntCostAction,S>> result =
		new LinkedList<Pair<IntCostAction, S>>();
	    Iterator<Pair<IntCostAction,S>> succi =
		state.successors();
	    while (succi.hasNext()) {
		Pair<IntCostAction,S> succ = succi.next();
		if (reversibleActions) {
		    IntCostAction prevAct = getAction();
		    if (prevAct != null && 
			((IntCostReversibleAction)prevAct)
			.reverseAction((IntCostReversibleAction)succ.comp1))
			continue;
		}
		result.add(succ);
	    }
	    return result;
	}

	private int initSuccessors(List<Pair<IntCostAction,S>> successors) {
	    assert successors.size()>0;
	    actions = new IntCostAction[successors.size()];
	    sInMem = new boolean[actions.length];
	    hValues = new int[actions.length];
	    int q = 0; int min = Integer.MAX_VALUE;
	    for (Pair<IntCostAction,S> qPair : successors) {
		actions[q] = qPair.comp1;
		assert state.isApplicable(actions[q]);
		sInMem[q] = false;
		hValues[q] = qPair.comp1.getCost(state) +
		    h.goalDistance(qPair.comp2);
		if (hValues[q]<min) min = hValues[q];
		q++;
	    }
	    assert min < Integer.MAX_VALUE;
	    return min;
	}

	/**
	 * Also applies path-max: every estimate is raised to at least the parent's estimate through
	 * this node minus the step cost. With a parent slot of 10 and step cost 3, each successor gets
	 * at least 7.
	 */
	private int initSuccessors(List<Pair<IntCostAction,S>> successors,
				   MbSearchNode parent) {
	    assert successors.size()>0;
	    actions = new IntCostAction[successors.size()];
	    sInMem = new boolean[actions.length];
	    hValues = new int[actions.length];
	    int q = 0; int min = Integer.MAX_VALUE;
	    for (Pair<IntCostAction,S> qPair : successors) {
		actions[q] = qPair.comp1;
		assert state.isApplicable(actions[q]);
		sInMem[q] = false;
		hValues[q] = qPair.comp1.getCost(state) +
		    h.goalDistance(qPair.comp2);
		int h_n_m = parent.hValues[parent.index(action)];
		int c_n_m = action.getCost(parent.state);
		if (hValues[q] < h_n_m - c_n_m)
		    hValues[q] = h_n_m - c_n_m;
		if (hValues[q]<min) min = hValues[q];
		q++;
	    }
	    assert min < Integer.MAX_VALUE;
	    return min;
	}

	public String toString() {
	    return super.toString() + Arrays.toString(hValues);
	}
	
	/**
	 * Asserts that the parent's slot for this node is marked in memory.
	 */
	private boolean inValidState() {
	    MbSearchNode parent = (MbSearchNode) predecessor;
	    assert parent == null || parent.sInMem[parent.index(action)];
	    return true;
	}
    }

    /**
     * Bucket queue indexed directly by priority from 0 to maxp, each bucket ordered by node depth.
     * minp and maxp track the lowest and highest non-empty buckets, and an empty queue has minp
     * above maxp.
     */
    protected class MbSearchQueue {
	private int size;
	private int minp;
	private int maxp;
	private IntPriorityQueue<MbSearchNode> dQueues[];

	public MbSearchQueue(int maxp) {
	    dQueues = new IntPriorityQueue[maxp+1];
	    minp = Integer.MAX_VALUE;
	    this.maxp = Integer.MIN_VALUE;
	    size = 0;
	    assert inValidState();
	}

	public boolean isEmpty() {
	    if (minp>maxp) return true;
	    return false;
	}

	/**
	 * first places the node ahead of others at the same depth; otherwise it goes behind them.
	 */
	public void add(MbSearchNode node, int priority, boolean first) {
	    IntPriorityQueue<MbSearchNode> dq = dQueues[priority];
	    if (dq == null) {
		dq = new ArrayOfHashedListsIntPriorityQueue<MbSearchNode>();
		dQueues[priority] = dq;
	    }
	    if (first)
		dq.addElementFirst(node, node.getDepth());
	    else
		dq.addElementLast(node, node.getDepth());
	    if (priority > maxp) maxp = priority;
	    if (priority < minp) minp = priority;
	    size++;
	    assert inValidState();
	}

	/**
	 * deepest picks the greatest depth in the lowest bucket, and first picks the front entry at
	 * that depth.
	 */
	public MbSearchNode getLowest(boolean deepest, boolean first) {
	    assert size != 0;
	    IntPriorityQueue<MbSearchNode> dq = dQueues[minp];
	    assert inValidState();
	    if (deepest)
		if (first) return dq.getHighestFirst();
		else return dq.getHighestLast();
	    else
		if (first) return dq.getLowestFirst();
		else return dq.getLowestLast();
	}

	public MbSearchNode removeLowest(boolean deepest, boolean first) {
	    assert size != 0;
	    IntPriorityQueue<MbSearchNode> dq = dQueues[minp];
	    MbSearchNode result;
	    if (deepest)
		if (first) result = dq.removeHighestFirst();
		else result = dq.removeHighestLast();
	    else
		if (first) result = dq.removeLowestFirst();
		else result = dq.removeLowestLast();
	    if (dq.isEmpty()) adjustMinMax(minp);
	    size--;
	    assert inValidState();
	    return result;
	}

	public MbSearchNode getHighest(boolean deepest, boolean first) {
	    assert size != 0;
	    IntPriorityQueue<MbSearchNode> dq = dQueues[maxp];
	    assert inValidState();
	    if (deepest)
		if (first) return dq.getHighestFirst();
		else return dq.getHighestLast();
	    else
		if (first) return dq.getLowestFirst();
		else return dq.getLowestLast();
	}

	public MbSearchNode removeHighest(boolean deepest, boolean first) {
	    assert size != 0;
	    IntPriorityQueue<MbSearchNode> dq = dQueues[maxp];
	    MbSearchNode result;
	    if (deepest)
		if (first) result = dq.removeHighestFirst();
		else result = dq.removeHighestLast();
	    else
		if (first) result = dq.removeLowestFirst();
		else result = dq.removeLowestLast();
	    if (dq.isEmpty()) adjustMinMax(maxp);
	    size--;
	    assert inValidState();
	    return result;
	}

	public boolean containsNodeAt(int p, MbSearchNode node) {
	    IntPriorityQueue<MbSearchNode> dq = dQueues[p];
	    if (dq != null &&
		dq.containsElementAt(node, node.getDepth()))
		return true;
	    return false;
	}

	public void removeNodeAt(int oldp, MbSearchNode node) {
	    assert size != 0;
	    IntPriorityQueue<MbSearchNode> dq = dQueues[oldp];
	    boolean rm = dq.removeElementAt(node,node.getDepth());
	    assert rm;
	    if (dq.isEmpty()) adjustMinMax(oldp);
	    size--;
	    assert inValidState();
	}

	/**
	 * Moves minp up or maxp down past empty buckets after bucket p empties. When the last node
	 * goes, both run off the array; with 11 buckets minp becomes 11 and maxp -1, which isEmpty
	 * reads as empty and the next add resets.
	 */
	private void adjustMinMax(int p) {
	    if (p == minp) {
		assert dQueues[minp].isEmpty();
		do { 
		    minp++;
		}
		while (minp < dQueues.length &&
		       (dQueues[minp] == null ||
			dQueues[minp].isEmpty()));
	    }
	    if (p == maxp) {
		assert dQueues[maxp].isEmpty();
		do { 
		    maxp--;
		}
		while (maxp >= 0 &&
		       (dQueues[maxp] == null ||
			dQueues[maxp].isEmpty())); 
	    }
	}

	/**
	 * Checks that buckets outside minp..maxp are empty, that the end buckets are not, and that the
	 * counted entries equal size.
	 */
	private boolean inValidState() {
	    int total = 0;
	    for (int i=0; i<dQueues.length; i++) {
		if (i<minp || i>maxp)
		    assert dQueues[i] == null || dQueues[i].isEmpty();
		else {
		    assert (i!=minp && i!=maxp) ||
			(dQueues[i] != null && !dQueues[i].isEmpty());
		    total += dQueues[i]==null ? 0 : dQueues[i].length();
		}
	    }
	    assert total == size;
	    return true;
		
	}
    }
}
