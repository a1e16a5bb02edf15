/*
 * Provides an abstract Swing frame for running and tracing an uninformed search, with choices for
 * strategy, search space, limits and trace targets. A concrete subclass supplies the SearchEngine
 * and its initial limits through the abstract hooks. The Step and Search buttons build the engine
 * lazily on first use, through initializeSearcher, and then run it with a generated-states limit.
 * Reset drops the engine through nullSearcher, closes any trace file and unlocks the
 * configuration. The configuration stays locked from the first Step or Search until Reset, so one
 * engine always runs with the settings it was built with.
 */
package ai.search.uninformed;

import ai.search.SearchEngine;
import ai.search.SearchEngine.GraphType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Subclasses must not rely on their own field initializers in the hooks called during construction
 * (getInitialSearchLimit, getInitialDepthLimit, isBiDirSearchable, nullSearcher), because the
 * superclass constructor runs these hooks before the subclass fields are assigned.
 */
public abstract class UninformedSearchApp extends JFrame {

	/**
	 * Holds one constant per strategy radio button; getEngineType maps the selected button to its
	 * constant, and initializeSearcher receives it.
	 */
	public static enum SearchEngineType {

		BF, UC, DF, ID, BD;

	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * This chooser is static, so every frame shares one chooser and it remembers the last
	 * directory browsed across frames.
	 */
	protected static JFileChooser fileSelect = new JFileChooser();

	static {
		// The static block sets the chooser up once per class load to allow a single plain file
		// only, because its path is copied into the trace file field.
		fileSelect.setDialogTitle("Choose trace file");
		fileSelect.setMultiSelectionEnabled(false);
		fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);

	}
	/**
	 * This stream is non-null only while a file trace is open, from the first Step or Search with
	 * "to File" checked until Reset or dispose.
	 */
	private FileOutputStream traceFile = null;
	
	/**
	 * The value returned here becomes the initial text of the generated-states field when that
	 * field is created in initGUI.
	 */
	protected abstract long getInitialSearchLimit();
	
	/**
	 * The value returned here becomes the initial text of the depth field, which getDepthLimit
	 * parses back later.
	 */
	protected abstract int getInitialDepthLimit();
	
	/**
	 * When this returns true, unlockConfiguration enables the Bi-Directional choice; otherwise
	 * that choice stays disabled as getEngineChoicePanel creates it.
	 */
	protected abstract boolean isBiDirSearchable();
	
	/**
	 * Reset calls this to drop the current engine, so that getSearcher returns null and the next
	 * Step or Search builds a fresh one.
	 */
	protected abstract void nullSearcher();
	
	/**
	 * A null result means no engine exists yet; Step and Search use that to decide whether to call
	 * initializeSearcher.
	 */
	protected abstract SearchEngine getSearcher();
	
	/**
	 * The text returned here is appended to the result area whenever the engine reports a goal
	 * state.
	 */
	protected abstract String getGoalTraceText();

	/**
	 * After this returns, getSearcher must return a non-null engine, because Step and Search
	 * dereference it at once; any exception it throws is caught and printed by those callers.
	 */
	protected abstract void initializeSearcher(SearchEngineType searchEngineType, long searchLimit, GraphType graphType)
	throws IllegalStateException;

	/**
	 * The widgets below are created in initGUI or by the lazy getters it calls, and all of them
	 * exist once the constructor has finished.
	 */
	private JPanel mainPanel;
	private JScrollPane jScrollPane1;
	private JPanel limitsInputPanel;
	private JPanel limitsPanel;
	private JPanel typePanel;
	private JLabel searchSpaceLabel;
	private ButtonGroup searchSpaceGroup;
	private JRadioButton treeChoice;
	private JButton resetButton;
	private JRadioButton graphChoice;
	private JPanel paramsPanels;
	private JLabel configLebel;
	private ButtonGroup strategyButtonGroup;
	private JRadioButton bdChoice;
	private JRadioButton ucChoice;
	private JRadioButton idChoice;
	private JRadioButton dfChoice;
	private JRadioButton bfChoice;
	private JLabel searchLabel;
	private JButton searchButton;
	private JButton stepButton;
	private JButton browseButton;
	private JTextField traceFileTextField;
	private JCheckBox toFileCheckBox;
	private JPanel toFilePanel;
	private JCheckBox toWindowCheckBox;
	private JPanel toWindowPanel;
	private JPanel tracingInputPanel;
	private JLabel tracingSpace;
	private JLabel traceingLabel;
	private JPanel traceSpecPanel;
	private JTextField depthLimitTextField;
	private JLabel depthLimitLabel;
	private JPanel depthLimitPanel;
	private JTextField statesLimitTextField;
	private JPanel statesLimitPanel;
	private JLabel limitsSpace;
	private JPanel typeChoicePanel;
	private JLabel configSpace;
	private JLabel engineSpace;
	private JPanel engineChoicePanel;
	private JLabel statesLimitLabel;
	private JLabel limitsLabel;
	private JPanel buttonPanel;
	private JPanel configPanel;
	private JPanel searchEnginePanel;
	private JPanel ctrlPanel;
	private JTextArea resultTextArea;
	
	public UninformedSearchApp(String title) {
		super(title);
		// Closing the window only disposes this frame, and dispose is overridden to close any open
		// trace file.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initGUI();
		// Reset is reused to bring the freshly built frame into its idle state, since every widget
		// exists by now. It clears the text, drops any engine, enables the configuration and the
		// Step and Search buttons, and disables Reset.
		resetButtonActionPerformed(null);
	}

	private void resetButtonActionPerformed(ActionEvent evt) {
		// closeTraceFile dereferences traceFile without checking it, so a guard is needed here.
		if(traceFile != null) {
			closeTraceFile();
		}
		// Clearing the field even after a successful close keeps dispose from closing the same
		// stream a second time.
		traceFile = null;
		resultTextArea.setText("");
		nullSearcher();
		unlockConfiguration();
		stepButton.setEnabled(true);
		searchButton.setEnabled(true);
		resetButton.setEnabled(false);
	}

	/**
	 * Step runs the engine for one more generated state on the event thread. It leaves Reset
	 * enabled afterward, and re-enables Step and Search only when the step succeeds.
	 */
	private void stepButtonActionPerformed(ActionEvent evt) {
		lockConfiguration();
		stepButton.setEnabled(false);
		searchButton.setEnabled(false);
		resetButton.setEnabled(false);
		try {
			SearchEngine searcher = getSearcher();
			if(searcher == null) {
				// The engine and its tracing are built on the first click only; later steps reuse
				// the same engine and trace stream.
				initializeSearcher(getEngineType(), getSearchLimit(), getSearchSpaceType());
				searcher = getSearcher();
				initializeTracing();
			}
			// This sets the cap one above the count of states generated so far, so with 7
			// generated the limit becomes 8. Each click therefore permits one more generated state
			// and ignores the value in the limit field.
			searcher.setSearchLimit(searcher.getNrOfGeneratedStates() + 1);
			searcher.doSearch();
			if(searcher.foundGoalState()) {
				resultTextArea.append(getGoalTraceText());
			}
			// These two lines are skipped when an exception occurs, which leaves only Reset usable
			// after a failed step.
			stepButton.setEnabled(true);
			searchButton.setEnabled(true);
		} catch (Exception e) {
			resultTextArea.append(e.getClass().toString() + ": " + e.getMessage());		
			e.printStackTrace();
		}
		// Reset is enabled on both paths, so a failed engine can always be discarded.
		resetButton.setEnabled(true);
	}

	/**
	 * Search runs the engine on a new thread up to the full limit from the generated-states field,
	 * so a long run does not block the event thread that started it.
	 */
	private void searchButtonActionPerformed(ActionEvent evt) {
		lockConfiguration();
		stepButton.setEnabled(false);
		searchButton.setEnabled(false);
		resetButton.setEnabled(false);
		Thread searchThread = new Thread() {

			@Override
			public void run() {
				try {
				// This uses the same lazy build as Step, so a Search after some Steps continues
				// with the same engine instead of starting over.
				SearchEngine searcher = getSearcher();
				if(searcher == null) {
					initializeSearcher(getEngineType(), getSearchLimit(), getSearchSpaceType());
					searcher = getSearcher();
					initializeTracing();
				}
				resultTextArea.append("searching ...\n");
				// The limit is reread from the field on each run, so raising it after a finished
				// search and pressing Search again lets the same engine go further.
				searcher.setSearchLimit(getSearchLimit());
				// Only doSearch is timed; the wall-clock difference is divided by 1000.0 for
				// display, so 1500 ms prints as "1.5 secs".
				long startTime = System.currentTimeMillis();
				searcher.doSearch();
				long endTime = System.currentTimeMillis();
				resultTextArea.append("done!\n");
				resultTextArea.append("states explored: " + searcher.getNrOfExploredStates() + '\n');
				resultTextArea.append("states generated: " + searcher.getNrOfGeneratedStates() + '\n');
				if(searcher.foundGoalState()) {
					resultTextArea.append(getGoalTraceText());
				}
				resultTextArea.append("elapsed time: " + ((endTime - startTime) / 1000.0) + " secs\n");
				// The limit field becomes editable again here, although the rest of the
				// configuration stays locked until Reset.
				statesLimitTextField.setEditable(true);
				stepButton.setEnabled(true);
				searchButton.setEnabled(true);
				resetButton.setEnabled(true);
				} catch (Exception e) {
					// A failed set-up or search is reported as Step reports it; only Reset is
					// enabled again, and it closes the trace file.
					resultTextArea.append(e.getClass().toString() + ": " + e.getMessage());
					e.printStackTrace();
					resetButton.setEnabled(true);
				}
			}

		};
		searchThread.start();	
	}

	/**
	 * Tracing is installed only when at least one target is checked; if neither is checked, the
	 * engine gets no trace stream from this method.
	 */
	private void initializeTracing() {
		if(toWindowCheckBox.isSelected() || toFileCheckBox.isSelected()) {
			if(toFileCheckBox.isSelected()) {
				openTraceFile();
			}
			// The window target is passed as null when unchecked. traceFile may also be null,
			// either because "to File" was unchecked or because openTraceFile failed, and the
			// stream then writes only to the targets that exist.
			getSearcher().setTraceStream(
					new WindowTraceStream(
							toWindowCheckBox.isSelected() ? resultTextArea : null,
									traceFile));
		}
	}

	/**
	 * determine the engine type from the user choice
	 * 
	 * @return	the selected value from the "search strategy" radio button group
	 */
	private SearchEngineType getEngineType() {
		// The buttons are checked in a fixed order, and the first one selected wins; they all
		// share one ButtonGroup, and Breadth-First starts selected.
		if(bfChoice.isSelected())
			return SearchEngineType.BF;
		if(ucChoice.isSelected())
			return SearchEngineType.UC;
		if(dfChoice.isSelected())
			return SearchEngineType.DF;
		if(idChoice.isSelected())
			return SearchEngineType.ID;
		if(bdChoice.isSelected())
			return SearchEngineType.BD;
		// Null is returned only if no strategy button is selected; initializeSearcher then
		// receives null.
		return null;
	}

	/**
	 * determine the graph type from the user choice
	 * 
	 * @return	the selected value from the "search space" radio button group
	 */
	private GraphType getSearchSpaceType() {
		GraphType sType = null;
		if(graphChoice.isSelected()) 
			sType = GraphType.GRAPH;
		else if (treeChoice.isSelected()) 
			sType = GraphType.TREE;
		// The assertion is active only when the JVM runs with assertions enabled; otherwise a null
		// type is returned unchanged.
		assert sType != null;		
		return sType;
	}

	/**
	 * Text that does not parse as a long (such as "", "1e3" or "abc") is replaced in the field by
	 * "100", and 100 is returned. Negative numbers parse and are passed through as they are.
	 */
	private long getSearchLimit() {
		try {
			return Long.parseLong(statesLimitTextField.getText());
		} catch (NumberFormatException e) {
			statesLimitTextField.setText("100");
			return 100;
		}
	}
	
	/**
	 * This method is protected so subclasses can read the depth field. Text that does not parse as
	 * an int is reset to "11", and 11 is returned.
	 */
	protected int getDepthLimit() {
		try {
			return Integer.parseInt(depthLimitTextField.getText());
		} catch (NumberFormatException e) {
			depthLimitTextField.setText("11");
			return 11;
		}
	}

	/**
	 * Locking covers every input that initializeSearcher or initializeTracing reads, so the
	 * running engine keeps matching what the panel shows.
	 */
	private void lockConfiguration() {
		bfChoice.setEnabled(false);
		ucChoice.setEnabled(false);
		dfChoice.setEnabled(false);
		idChoice.setEnabled(false);
		bdChoice.setEnabled(false);
		graphChoice.setEnabled(false);
		treeChoice.setEnabled(false);
		statesLimitTextField.setEditable(false); 
		depthLimitTextField.setEditable(false);
		toWindowCheckBox.setEnabled(false);
		toFileCheckBox.setEnabled(false);
		traceFileTextField.setEditable(false);
		browseButton.setEnabled(false);
	}

	/**
	 * Unlocking reverses lockConfiguration, except for two choices whose availability depends on
	 * other state.
	 */
	private void unlockConfiguration() {
		bfChoice.setEnabled(true);
		ucChoice.setEnabled(true);
		dfChoice.setEnabled(true);
		idChoice.setEnabled(true);
		// Bi-Directional is enabled only for subclasses that support it; this method never
		// disables it again.
		if(isBiDirSearchable()) {
			bdChoice.setEnabled(true);
		}
		graphChoice.setEnabled(true);
		treeChoice.setEnabled(true);
		statesLimitTextField.setEditable(true);
		// Depth is editable only while Depth-First is selected, which matches the strategy radio
		// button listeners.
		if(dfChoice.isSelected()) {
			depthLimitTextField.setEditable(true);
		}
		toWindowCheckBox.setEnabled(true);
		toFileCheckBox.setEnabled(true);
		traceFileTextField.setEditable(true);
		browseButton.setEnabled(true);
	}

	/**
	 * The file is created or truncated at the path in the text field. A path that cannot be opened
	 * is reported in the result area, and traceFile stays null, so tracing continues to the window
	 * alone.
	 */
	private void openTraceFile() {
		try {
			traceFile = new FileOutputStream(traceFileTextField.getText());
		} catch (FileNotFoundException e) {
			resultTextArea.append(e.getMessage() + '\n');
			e.printStackTrace();
			traceFile = null;
		}
	}

	/**
	 * The caller must ensure that traceFile is non-null. On success the field keeps the closed
	 * stream, which is why Reset nulls it afterward.
	 */
	private void closeTraceFile() {
		try {
			traceFile.close();
		} catch (IOException e) {
			resultTextArea.append(e.getMessage() + '\n');
			e.printStackTrace();
			// Nulling on failure keeps later closes from retrying a stream that already failed.
			traceFile = null;
		}
	}

	@Override
	public void dispose() {
		// The frame is disposed first and the trace file closed after; the null check covers
		// frames that never opened one or were already reset.
		super.dispose();
		if(traceFile != null) {
			closeTraceFile();
		}		
	}

	/**
	 * This builds the layout with the result area in the center, the strategy and configuration
	 * panels along the top, and the buttons at the bottom. Most subpanels come from lazy getters,
	 * so each widget is created once and stored in its field.
	 */
	private void initGUI() {
		try {
			{
				mainPanel = new JPanel();
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setPreferredSize(new java.awt.Dimension(552, 476));
				{
					jScrollPane1 = new JScrollPane();
					mainPanel.add(jScrollPane1, BorderLayout.CENTER);
					{
						resultTextArea = new JTextArea();
						jScrollPane1.setViewportView(resultTextArea);
						resultTextArea.setEditable(false);
						resultTextArea.setFont(new java.awt.Font("Tahoma",0,10));
					}
				}
				{
					ctrlPanel = new JPanel();
					BorderLayout ctrlPanelLayout = new BorderLayout();
					ctrlPanel.setLayout(ctrlPanelLayout);
					mainPanel.add(ctrlPanel, BorderLayout.NORTH);
					ctrlPanel.setPreferredSize(new java.awt.Dimension(504, 193));
					{
						searchEnginePanel = new JPanel();
						BorderLayout searchEnginePanelLayout = new BorderLayout();
						searchEnginePanel.setLayout(searchEnginePanelLayout);
						ctrlPanel.add(searchEnginePanel, BorderLayout.WEST);
						searchEnginePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						{
							searchLabel = new JLabel();
							searchEnginePanel.add(searchLabel, BorderLayout.NORTH);
							searchEnginePanel.add(getEngineSpace(), BorderLayout.WEST);
							searchEnginePanel.add(getEngineChoicePanel(), BorderLayout.CENTER);
							searchLabel.setText("Search Strategy:");
							searchLabel.setFont(new java.awt.Font("Tahoma",1,12));
						}
					}
					{
						configPanel = new JPanel();
						BorderLayout configPanelLayout = new BorderLayout();
						configPanel.setLayout(configPanelLayout);
						ctrlPanel.add(configPanel, BorderLayout.CENTER);
						configPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						configPanel.setPreferredSize(new java.awt.Dimension(188, 135));
						{
							configPanel.add(getConfigLebel(), BorderLayout.NORTH);
							configPanel.add(getConfigSpace(), BorderLayout.WEST);
							configPanel.add(getParamsPanels(), BorderLayout.CENTER);
						}
					}
				}
				{
					buttonPanel = new JPanel();
					mainPanel.add(buttonPanel, BorderLayout.SOUTH);
					{
						searchButton = new JButton();
						{
							// The buttons are added in this order, so they appear left to right as
							// Step, Search, Reset.
							buttonPanel.add(getStepButton());
							buttonPanel.add(searchButton);
							buttonPanel.add(getResetButton());
							searchButton.setText("Search");
							searchButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									searchButtonActionPerformed(evt);
								}
							});
						}
					}
				}
			}
			setSize(524, 503);
		} catch (Exception e) {
			// A failure during construction is only printed, so the frame can come up with some
			// widgets missing.
			e.printStackTrace();
		}
	}

	/**
	 * This getter and the ones like it create their object on the first call and return the same
	 * instance afterward, so repeated calls never add duplicates.
	 */
	private ButtonGroup getStrategyButtonGroup() {
		if(strategyButtonGroup == null) {
			strategyButtonGroup = new ButtonGroup();
		}
		return strategyButtonGroup;
	}
	
	private JLabel getConfigLebel() {
		if(configLebel == null) {
			configLebel = new JLabel();
			configLebel.setText("Configuration:");
			configLebel.setFont(new java.awt.Font("Tahoma",1,12));
		}
		return configLebel;
	}
	
	private JPanel getParamsPanels() {
		if(paramsPanels == null) {
			paramsPanels = new JPanel();
			BoxLayout paramsPanelsLayout = new BoxLayout(paramsPanels, javax.swing.BoxLayout.Y_AXIS);
			paramsPanels.setLayout(paramsPanelsLayout);
			paramsPanels.add(getTypePanel());
			paramsPanels.add(getLimitsPanel());
			paramsPanels.add(getTraceSpecPanel());
		}
		return paramsPanels;
	}
	
	private JLabel getSearchSpaceLabel() {
		if(searchSpaceLabel == null) {
			searchSpaceLabel = new JLabel();
			searchSpaceLabel.setText("Search Space:");
		}
		return searchSpaceLabel;
	}
	
	private JRadioButton getGraphChoice() {
		if(graphChoice == null) {
			graphChoice = new JRadioButton();
			graphChoice.setText("Graph");
			getSearchSpaceGroup().add(graphChoice);
			// Graph starts selected, so getSearchSpaceType has a choice even before the user
			// clicks anything.
			graphChoice.setSelected(true);
		}
		return graphChoice;
	}
	
	private JRadioButton getTreeChoice() {
		if(treeChoice == null) {
			treeChoice = new JRadioButton();
			treeChoice.setText("Tree");
			getSearchSpaceGroup().add(treeChoice);
		}
		return treeChoice;
	}
	
	private ButtonGroup getSearchSpaceGroup() {
		if(searchSpaceGroup == null) {
			searchSpaceGroup = new ButtonGroup();
		}
		return searchSpaceGroup;
	}
	
	private JPanel getTypePanel() {
		if(typePanel == null) {
			typePanel = new JPanel();
			BorderLayout typePanelLayout = new BorderLayout();
			typePanel.setLayout(typePanelLayout);
			typePanel.setPreferredSize(new java.awt.Dimension(184, 21));
			typePanel.setSize(290, 21);
			typePanel.add(getSearchSpaceLabel(), BorderLayout.WEST);
			typePanel.add(getTypeChoicePanel(), BorderLayout.CENTER);
		}
		return typePanel;
	}
	
	private JPanel getLimitsPanel() {
		if(limitsPanel == null) {
			limitsPanel = new JPanel();
			BorderLayout limitsPanelLayout = new BorderLayout();
			limitsPanelLayout.setHgap(5);
			limitsPanelLayout.setVgap(5);
			limitsPanel.setLayout(limitsPanelLayout);
			limitsPanel.add(getLimitsLabel(), BorderLayout.NORTH);
			limitsPanel.add(getLimitsSpace(), BorderLayout.WEST);
			limitsPanel.add(getLimitsInputPanel(), BorderLayout.CENTER);
		}
		return limitsPanel;
	}
	
	private JPanel getLimitsInputPanel() {
		if(limitsInputPanel == null) {
			limitsInputPanel = new JPanel();
			GridLayout limitsGridPanelLayout = new GridLayout(2, 1);
			limitsGridPanelLayout.setColumns(1);
			limitsGridPanelLayout.setVgap(5);
			limitsGridPanelLayout.setRows(2);
			limitsInputPanel.setLayout(limitsGridPanelLayout);
			limitsInputPanel.setPreferredSize(new java.awt.Dimension(279, 47));
			limitsInputPanel.setSize(279, 47);
			limitsInputPanel.add(getStatesLimitPanel());
			limitsInputPanel.add(getDepthLimitPanel());
		}
		return limitsInputPanel;
	}
	
	private JLabel getLimitsLabel() {
		if(limitsLabel == null) {
			limitsLabel = new JLabel();
			limitsLabel.setText("Limits:");
		}
		return limitsLabel;
	}
	
	private JLabel getStatesLimitLabel() {
		if(statesLimitLabel == null) {
			statesLimitLabel = new JLabel();
			statesLimitLabel.setText("generated states:");
		}
		return statesLimitLabel;
	}
	
	/**
	 * Each strategy button has a listener that sets whether the depth field is editable. Only
	 * Depth-First makes it editable; the other four make it read-only.
	 */
	private JPanel getEngineChoicePanel() {
		if(engineChoicePanel == null) {
			engineChoicePanel = new JPanel();
			GridLayout jPanel1Layout = new GridLayout(5, 1);
			jPanel1Layout.setColumns(1);
			jPanel1Layout.setHgap(5);
			jPanel1Layout.setVgap(5);
			jPanel1Layout.setRows(5);
			engineChoicePanel.setLayout(jPanel1Layout);
			engineChoicePanel.setPreferredSize(new java.awt.Dimension(150, 116));
			{
				bfChoice = new JRadioButton();
				engineChoicePanel.add(bfChoice);
				bfChoice.setText("Breadth-First");
				bfChoice.setSelected(true);
				bfChoice.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						depthLimitTextField.setEditable(false);
					}
				});
				getStrategyButtonGroup().add(bfChoice);
			}
			{
				ucChoice = new JRadioButton();
				engineChoicePanel.add(ucChoice);
				ucChoice.setText("Uniform Cost");
				ucChoice.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						depthLimitTextField.setEditable(false);
					}
				});
				getStrategyButtonGroup().add(ucChoice);
			}
			{
				dfChoice = new JRadioButton();
				engineChoicePanel.add(dfChoice);
				dfChoice.setText("Depth-First");
				dfChoice.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						depthLimitTextField.setEditable(true);
					}
				});
				getStrategyButtonGroup().add(dfChoice);
			}
			{
				idChoice = new JRadioButton();
				engineChoicePanel.add(idChoice);
				idChoice.setText("Iterative Deepening");
				idChoice.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						depthLimitTextField.setEditable(false);
					}
				});
				getStrategyButtonGroup().add(idChoice);
			}
			{
				bdChoice = new JRadioButton();
				engineChoicePanel.add(bdChoice);
				bdChoice.setText("Bi-Directional");
				bdChoice.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						depthLimitTextField.setEditable(false);
					}
				});
				getStrategyButtonGroup().add(bdChoice);
				// Bi-Directional starts disabled; unlockConfiguration, which runs from the
				// constructor through Reset, enables it only when isBiDirSearchable returns true.
				bdChoice.setEnabled(false);
			}
		}
		return engineChoicePanel;
	}
	
	private JLabel getEngineSpace() {
		if(engineSpace == null) {
			engineSpace = new JLabel();
			engineSpace.setText("  ");
		}
		return engineSpace;
	}
	
	private JLabel getConfigSpace() {
		if(configSpace == null) {
			configSpace = new JLabel();
			configSpace.setText("  ");
		}
		return configSpace;
	}
	
	private JPanel getTypeChoicePanel() {
		if(typeChoicePanel == null) {
			typeChoicePanel = new JPanel();
			FlowLayout typeChoicePanelLayout = new FlowLayout();
			typeChoicePanelLayout.setAlignment(FlowLayout.LEFT);
			typeChoicePanelLayout.setVgap(0);
			typeChoicePanel.setLayout(typeChoicePanelLayout);
			typeChoicePanel.setPreferredSize(new java.awt.Dimension(95, 21));
			typeChoicePanel.setSize(221, 21);
			typeChoicePanel.add(getGraphChoice());
			typeChoicePanel.add(getTreeChoice());
		}
		return typeChoicePanel;
	}
	
	private JLabel getLimitsSpace() {
		if(limitsSpace == null) {
			limitsSpace = new JLabel();
			limitsSpace.setText("  ");
		}
		return limitsSpace;
	}
	
	private JPanel getStatesLimitPanel() {
		if(statesLimitPanel == null) {
			statesLimitPanel = new JPanel();
			FlowLayout statesLimitPanelLayout = new FlowLayout();
			statesLimitPanelLayout.setAlignment(FlowLayout.LEFT);
			statesLimitPanelLayout.setVgap(0);
			statesLimitPanel.setLayout(statesLimitPanelLayout);
			statesLimitPanel.setPreferredSize(new java.awt.Dimension(279, 21));
			statesLimitPanel.setSize(279, 21);
			statesLimitPanel.add(getStatesLimitLabel());
			statesLimitPanel.add(getStatesLimitTextField());
		}
		return statesLimitPanel;
	}
	
	private JTextField getStatesLimitTextField() {
		if(statesLimitTextField == null) {
			statesLimitTextField = new JTextField();
			statesLimitTextField.setPreferredSize(new java.awt.Dimension(100, 21));
			// The field is seeded from the subclass hook, which therefore runs during
			// construction.
			statesLimitTextField.setText(Long.toString(getInitialSearchLimit()));
		}
		return statesLimitTextField;
	}
	
	private JPanel getDepthLimitPanel() {
		if(depthLimitPanel == null) {
			depthLimitPanel = new JPanel();
			FlowLayout depthLimitPanelLayout = new FlowLayout();
			depthLimitPanelLayout.setAlignment(FlowLayout.LEFT);
			depthLimitPanelLayout.setVgap(0);
			depthLimitPanel.setLayout(depthLimitPanelLayout);
			depthLimitPanel.setPreferredSize(new java.awt.Dimension(279, 21));
			depthLimitPanel.setSize(279, 21);
			depthLimitPanel.add(getDepthLimitLabel());
			depthLimitPanel.add(getDepthLimitTextField());
		}
		return depthLimitPanel;
	}
	
	private JLabel getDepthLimitLabel() {
		if(depthLimitLabel == null) {
			depthLimitLabel = new JLabel();
			depthLimitLabel.setText("depth:");
		}
		return depthLimitLabel;
	}
	
	private JTextField getDepthLimitTextField() {
		if(depthLimitTextField == null) {
			depthLimitTextField = new JTextField();
			depthLimitTextField.setPreferredSize(new java.awt.Dimension(50, 21));
			depthLimitTextField.setSize(50, 21);
			depthLimitTextField.setText(Integer.toString(getInitialDepthLimit()));
			// The depth field starts read-only because Breadth-First is the default strategy.
			depthLimitTextField.setEditable(false);
		}
		return depthLimitTextField;
	}
	
	private JPanel getTraceSpecPanel() {
		if(traceSpecPanel == null) {
			traceSpecPanel = new JPanel();
			BorderLayout traceSpecPanelLayout = new BorderLayout();
			traceSpecPanelLayout.setHgap(5);
			traceSpecPanelLayout.setVgap(5);
			traceSpecPanel.setLayout(traceSpecPanelLayout);
			traceSpecPanel.add(getTraceingLabel(), BorderLayout.NORTH);
			traceSpecPanel.add(getTracingSpace(), BorderLayout.WEST);
			traceSpecPanel.add(getTracingInputPanel(), BorderLayout.CENTER);
		}
		return traceSpecPanel;
	}
	
	private JLabel getTraceingLabel() {
		if(traceingLabel == null) {
			traceingLabel = new JLabel();
			traceingLabel.setText("Tracing:");
		}
		return traceingLabel;
	}
	
	private JLabel getTracingSpace() {
		if(tracingSpace == null) {
			tracingSpace = new JLabel();
			tracingSpace.setText("  ");
		}
		return tracingSpace;
	}
	
	private JPanel getTracingInputPanel() {
		if(tracingInputPanel == null) {
			tracingInputPanel = new JPanel();
			GridLayout tracingInputPanelLayout = new GridLayout(2, 1);
			tracingInputPanelLayout.setColumns(1);
			tracingInputPanelLayout.setVgap(5);
			tracingInputPanelLayout.setRows(2);
			tracingInputPanel.setLayout(tracingInputPanelLayout);
			tracingInputPanel.add(getToWindowPanel());
			tracingInputPanel.add(getToFilePanel());
		}
		return tracingInputPanel;
	}
	
	private JPanel getToWindowPanel() {
		if(toWindowPanel == null) {
			toWindowPanel = new JPanel();
			FlowLayout toWindowPanelLayout = new FlowLayout();
			toWindowPanelLayout.setAlignment(FlowLayout.LEFT);
			toWindowPanelLayout.setVgap(0);
			toWindowPanel.setLayout(toWindowPanelLayout);
			toWindowPanel.add(getToWindowCheckBox());
		}
		return toWindowPanel;
	}
	
	private JCheckBox getToWindowCheckBox() {
		if(toWindowCheckBox == null) {
			toWindowCheckBox = new JCheckBox();
			toWindowCheckBox.setText("to Window");
			toWindowCheckBox.setSelected(true);
		}
		return toWindowCheckBox;
	}
	
	private JPanel getToFilePanel() {
		if(toFilePanel == null) {
			toFilePanel = new JPanel();
			FlowLayout toFilePanelLayout = new FlowLayout();
			toFilePanelLayout.setAlignment(FlowLayout.LEFT);
			toFilePanelLayout.setVgap(0);
			toFilePanel.setLayout(toFilePanelLayout);
			toFilePanel.add(getToFileCheckBox());
			toFilePanel.add(getTraceFileTextField());
			toFilePanel.add(getBrowseButton());
		}
		return toFilePanel;
	}
	
	private JCheckBox getToFileCheckBox() {
		if(toFileCheckBox == null) {
			toFileCheckBox = new JCheckBox();
			toFileCheckBox.setText("to File:");
		}
		return toFileCheckBox;
	}
	
	private JTextField getTraceFileTextField() {
		if(traceFileTextField == null) {
			traceFileTextField = new JTextField();
			traceFileTextField.setPreferredSize(new java.awt.Dimension(150, 21));
		}
		return traceFileTextField;
	}
	
	private JButton getBrowseButton() {
		if(browseButton == null) {
			browseButton = new JButton();
			browseButton.setText("Browse ...");
			final UninformedSearchApp thisFrame = this;
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The path is copied only when the user approves a choice; cancelling leaves
					// the field unchanged.
					if(fileSelect.showDialog(thisFrame, "Select") == JFileChooser.APPROVE_OPTION) {
						traceFileTextField.setText(fileSelect.getSelectedFile().getPath());
					}
				}
			});
		}
		return browseButton;
	}

	/**
	 * Step and Reset are built lazily like the other widgets, while Search is built directly in
	 * initGUI.
	 */
	private JButton getStepButton() {
		if(stepButton == null) {
			stepButton = new JButton();
			stepButton.setText("Step");
			stepButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					stepButtonActionPerformed(evt);
				}
			});
		}
		return stepButton;
	}
	
	private JButton getResetButton() {
		if(resetButton == null) {
			resetButton = new JButton();
			resetButton.setText("Reset");
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					resetButtonActionPerformed(evt);
				}
			});
		}
		return resetButton;
	}
	
	/**
	 * This stream copies every traced byte to an optional text area and an optional file, so
	 * either target, both or neither can be active. Only write(int) is overridden, so array writes
	 * go through OutputStream's default loop one byte at a time.
	 */
	static class WindowTraceStream extends OutputStream {

		private JTextArea traceArea = null;
		private FileOutputStream traceFile = null;

		public WindowTraceStream(JTextArea traceArea, FileOutputStream traceFile) {
			this.traceArea = traceArea; // may be null
			this.traceFile = traceFile; // may be null
		}

		/**
		 * This one-element buffer is reused for each byte to build the one-character string that
		 * is appended.
		 */
		private char[] singleChar = new char[1];

		@Override
		public void write(int b) throws IOException {
			if(traceArea != null) {
				// Each byte becomes one char, so byte 65 appends "A"; bytes are not decoded as
				// multi-byte characters.
				singleChar[0] = (char) b;
				traceArea.append(new String(singleChar));
			}
			// The file receives the raw byte unchanged, and an IOException from it propagates to
			// the writer.
			if(traceFile != null) {
				traceFile.write(b);
			}
		}

	}

}
