/*
 * Runs the main window of a Swing Application Framework program in which a user sets shape, ED50,
 * lower-limit and upper-limit values for two curves, along with curve colours, reference-line
 * options and shading, and sees four charts built from them. Control events go to updateMainDoc,
 * which copies every control into a MainDocumentClass. updateCharts then asks that document to
 * rebuild its chart panels and swaps them into four placeholder panels. updateScreen copies the
 * document back into the controls under the m_ScreenUpdateInProgress flag, so listeners fired by
 * those programmatic changes neither write half-set values back nor redraw. Settings are read from
 * a file when the window opens and written when it closes, and the "Save Screen" menu renders the
 * whole main panel to an image file.
 */
package valrania;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class ValraNiaView extends FrameView implements WindowListener {

    /**
     * While true, updateMainDoc and updateCharts return at once. populateColorCombos and
     * updateScreen set it around programmatic changes to combos and spinners, whose listeners
     * would otherwise copy incomplete control state into the document and rebuild every chart for
     * each single change.
     */
    private boolean m_ScreenUpdateInProgress = false;

    /**
     * Holds every curve parameter, colour choice, reference-line flag, the settings map, the list
     * of colour options and the chart panels it last built. It is created with the view, so it
     * exists before any listener can fire.
     */
    private MainDocumentClass m_MainDoc = new MainDocumentClass();
    /**
     * Placeholder panels indexed by the MainDocumentClass chart-type constants. The document's
     * chart panel for type i is sized to and placed inside m_PanelArray[i].
     */
    private JPanel[] m_PanelArray;

    /**
     * Builds the controls, maps chart types to their placeholders, wires the status bar and
     * registers this view as the frame's window listener, so that loading settings waits for
     * windowOpened rather than running here.
     */
    public ValraNiaView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // Every index from 0 to NUM_CHART_TYPES - 1 needs a panel, because updateCharts calls
        // removeAll on each entry and reads each entry's size without a null check.
        m_PanelArray = new JPanel[MainDocumentClass.NUM_CHART_TYPES];
        m_PanelArray[MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE] = pnlResponseVsDose;
        m_PanelArray[MainDocumentClass.CHART_TYPE_POTENCY_VS_DOSE] = pnlPotencyVsDose;
        m_PanelArray[MainDocumentClass.CHART_TYPE_POTENCY_VS_RESPONSE] = pnlPotencyVsResponse;
        m_PanelArray[MainDocumentClass.CHART_TYPE_POTENCY_VS_FRACTION] = pnlPotencyVsFraction;

        // status bar initialization - message timeout
        ResourceMap resourceMap = getResourceMap();
        // The resource value is used as the Timer delay in milliseconds, so a status message stays
        // visible for that long after its last update.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // When the timer fires it blanks the status label, clearing whatever message was shown
        // last.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // With repeats off the timer fires once per restart, and each new message restarts the
        // countdown from zero.
        messageTimer.setRepeats(false);

        // Add Window listener so we know when the app starts
        this.getFrame().addWindowListener(this);

        // Connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Of the task-monitor properties, only "message" changes anything: its new text goes to
        // the status label and the clear timer restarts. The "started" and "done" branches do
        // nothing.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                } else if ("done".equals(propertyName)) {
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message becomes an empty string, which clears the label rather than
                    // showing the text "null".
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                }
            }
        });
    }

    /**
     * Bound by name through the application's action map to the Help menu's about item in
     * initComponents. It opens a HelpWindow on a page path built from the locator's pathString
     * plus a fixed file name.
     */
    @Action
    public void showAboutBox() {
        LocatorClass locator = new LocatorClass();
        new HelpWindow("ORIOGEN Help", locator.pathString + "/About_help.htm", false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        
        // Creates every control, then lays them out in mainPanel's GridBagLayout. The top row
        // holds the response-vs-dose chart on the left and the inputs panel on the right; the
        // bottom row holds potency-vs-dose on the left, then potency-vs-response and
        // potency-vs-fraction. It ends by giving the frame its component, menu bar and status bar,
        // so it must run before anything reads those fields.
        mainPanel = new javax.swing.JPanel();
        pnlInputs = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        btnUpdate = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();
        cmbColorCurve1 = new javax.swing.JComboBox<>();
        cmbColorCurve2 = new javax.swing.JComboBox<>();
        btnPassShape = new javax.swing.JButton();
        btnPassEd50 = new javax.swing.JButton();
        btnPassLowLim = new javax.swing.JButton();
        btnPassUpLim = new javax.swing.JButton();
        jLabel11 = new javax.swing.JLabel();
        chkRefLinePotency1 = new javax.swing.JCheckBox();
        chkRefLinePotencyEd50Ratio = new javax.swing.JCheckBox();
        cmbRef1Color = new javax.swing.JComboBox<>();
        jLabel12 = new javax.swing.JLabel();
        cmbRef2Color = new javax.swing.JComboBox<>();
        chkEd50Vert = new javax.swing.JCheckBox();
        spnShapeCurve1 = new javax.swing.JSpinner();
        spnShapeCurve2 = new javax.swing.JSpinner();
        spnED50Curve1 = new javax.swing.JSpinner();
        spnED50Curve2 = new javax.swing.JSpinner();
        spnLowLimCurve1 = new javax.swing.JSpinner();
        spnLowLimCurve2 = new javax.swing.JSpinner();
        spnUpLimCurve1 = new javax.swing.JSpinner();
        spnUpLimCurve2 = new javax.swing.JSpinner();
        jLabel13 = new javax.swing.JLabel();
        chkShadeInvalid = new javax.swing.JCheckBox();
        pnlResponseVsDose = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        pnlPotencyVsResponse = new javax.swing.JPanel();
        lblPotencyVsResponse = new javax.swing.JLabel();
        pnlPotencyVsDose = new javax.swing.JPanel();
        lblPotencyVsDose = new javax.swing.JLabel();
        pnlPotencyVsFraction = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        mnuAdvanced = new javax.swing.JMenuItem();
        mnuSaveScreeen = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();

        // Preferred 1260 by 600 sets the frame's starting size, and the 300 by 300 minimum limits
        // how far the layout squeezes the main panel.
        mainPanel.setMinimumSize(new java.awt.Dimension(300, 300));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(1260, 600));
        // Each resize of the main panel re-fits any chart panels the document has already built to
        // their placeholders; see mainPanelComponentResized.
        mainPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                mainPanelComponentResized(evt);
            }
        });
        mainPanel.setLayout(new java.awt.GridBagLayout());

        // The inputs grid uses column 1 for row labels, column 2 for curve 1, column 3 for the
        // copy buttons, column 4 for curve 2 and column 5 for the update button. Rows 1 to 4 are
        // shape, ED50, lower limit and upper limit, row 5 is curve colour, rows 6 to 8 are
        // reference lines, and rows 10 and 11 are the ED50 line and shading check boxes.
        pnlInputs.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlInputs.setMinimumSize(new java.awt.Dimension(200, 200));
        pnlInputs.setName("pnlInputs"); // NOI18N
        pnlInputs.setPreferredSize(new java.awt.Dimension(280, 223));
        pnlInputs.setLayout(new java.awt.GridBagLayout());

        // All label, button and menu texts and fonts come from this resource map, under keys
        // formed as the component name plus ".text" or ".font".
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(valrania.ValraNiaApp.class).getContext().getResourceMap(ValraNiaView.class);
        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        // A fresh GridBagConstraints object is made for every component, so no setting such as
        // insets or gridwidth carries over from the previous control.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        pnlInputs.add(jLabel1, gridBagConstraints);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(jLabel2, gridBagConstraints);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(jLabel3, gridBagConstraints);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(jLabel4, gridBagConstraints);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(jLabel5, gridBagConstraints);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Column headers for the two curves sit in row 0 above the curve 1 and curve 2 spinner
        // columns.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        pnlInputs.add(jLabel6, gridBagConstraints);

        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        pnlInputs.add(jLabel7, gridBagConstraints);

        // Sits at column 5, row 3, to the right of curve 2's inputs. Pressing it pushes the
        // current control values into the document and redraws the charts.
        btnUpdate.setText(resourceMap.getString("btnUpdate.text")); // NOI18N
        btnUpdate.setName("btnUpdate"); // NOI18N
        btnUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUpdateActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        pnlInputs.add(btnUpdate, gridBagConstraints);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel10.setText(resourceMap.getString("jLabel10.text")); // NOI18N
        jLabel10.setName("jLabel10"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(jLabel10, gridBagConstraints);

        // Starts with an empty model and is filled with the document's colour options in
        // populateColorCombos when the window opens.
        cmbColorCurve1.setName("cmbColorCurve1"); // NOI18N
        cmbColorCurve1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbColorCurve1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 3, 0);
        pnlInputs.add(cmbColorCurve1, gridBagConstraints);

        // The one-blank-entry model is only an initial placeholder; populateColorCombos empties
        // and refills this combo before it is used.
        cmbColorCurve2.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { " " }));
        cmbColorCurve2.setName("cmbColorCurve2"); // NOI18N
        cmbColorCurve2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbColorCurve2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(cmbColorCurve2, gridBagConstraints);

        // Each of the four narrow buttons in column 3 copies the curve 1 value of its row into the
        // curve 2 spinner; see btnPassShapeActionPerformed.
        btnPassShape.setFont(resourceMap.getFont("btnPassShape.font")); // NOI18N
        btnPassShape.setText(resourceMap.getString("btnPassShape.text")); // NOI18N
        btnPassShape.setName("btnPassShape"); // NOI18N
        btnPassShape.setPreferredSize(new java.awt.Dimension(43, 20));
        btnPassShape.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPassShapeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        pnlInputs.add(btnPassShape, gridBagConstraints);

        btnPassEd50.setText(resourceMap.getString("btnPassEd50.text")); // NOI18N
        btnPassEd50.setName("btnPassEd50"); // NOI18N
        btnPassEd50.setPreferredSize(new java.awt.Dimension(43, 20));
        btnPassEd50.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPassEd50ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        pnlInputs.add(btnPassEd50, gridBagConstraints);

        btnPassLowLim.setText(resourceMap.getString("btnPassLowLim.text")); // NOI18N
        btnPassLowLim.setName("btnPassLowLim"); // NOI18N
        btnPassLowLim.setPreferredSize(new java.awt.Dimension(43, 20));
        btnPassLowLim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPassLowLimActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        pnlInputs.add(btnPassLowLim, gridBagConstraints);

        btnPassUpLim.setText(resourceMap.getString("btnPassUpLim.text")); // NOI18N
        btnPassUpLim.setName("btnPassUpLim"); // NOI18N
        btnPassUpLim.setPreferredSize(new java.awt.Dimension(43, 20));
        btnPassUpLim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPassUpLimActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 1;
        pnlInputs.add(btnPassUpLim, gridBagConstraints);

        jLabel11.setFont(resourceMap.getFont("jLabel11.font")); // NOI18N
        jLabel11.setText(resourceMap.getString("jLabel11.text")); // NOI18N
        jLabel11.setName("jLabel11"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 20);
        pnlInputs.add(jLabel11, gridBagConstraints);

        // Ticking this box also enables its colour combo in column 4 of the same row; the ED50
        // check box further down has no colour combo.
        chkRefLinePotency1.setText(resourceMap.getString("chkRefLinePotency1.text")); // NOI18N
        chkRefLinePotency1.setName("chkRefLinePotency1"); // NOI18N
        chkRefLinePotency1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkRefLinePotency1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(chkRefLinePotency1, gridBagConstraints);

        chkRefLinePotencyEd50Ratio.setText(resourceMap.getString("chkRefLinePotencyEd50Ratio.text")); // NOI18N
        chkRefLinePotencyEd50Ratio.setName("chkRefLinePotencyEd50Ratio"); // NOI18N
        chkRefLinePotencyEd50Ratio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkRefLinePotencyEd50RatioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(chkRefLinePotencyEd50Ratio, gridBagConstraints);

        cmbRef1Color.setName("cmbRef1Color"); // NOI18N
        cmbRef1Color.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbRef1ColorActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(cmbRef1Color, gridBagConstraints);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel12.setText(resourceMap.getString("jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        pnlInputs.add(jLabel12, gridBagConstraints);

        cmbRef2Color.setName("cmbRef2Color"); // NOI18N
        cmbRef2Color.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbRef2ColorActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(cmbRef2Color, gridBagConstraints);

        // Spans four columns and has no colour selector; its flag is stored as the third
        // reference-line type in updateMainDoc.
        chkEd50Vert.setText(resourceMap.getString("chkEd50Vert.text")); // NOI18N
        chkEd50Vert.setName("chkEd50Vert"); // NOI18N
        chkEd50Vert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkEd50VertActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(chkEd50Vert, gridBagConstraints);

        // Spinner change listeners fire on every value change, including programmatic setValue
        // calls from updateScreen and the copy buttons. Each handler copies all controls to the
        // document and rebuilds the charts.
        spnShapeCurve1.setName("spnShapeCurve1"); // NOI18N
        spnShapeCurve1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnShapeCurve1StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnShapeCurve1, gridBagConstraints);

        spnShapeCurve2.setName("spnShapeCurve2"); // NOI18N
        spnShapeCurve2.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnShapeCurve2StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnShapeCurve2, gridBagConstraints);

        spnED50Curve1.setName("spnED50Curve1"); // NOI18N
        spnED50Curve1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnED50Curve1StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnED50Curve1, gridBagConstraints);

        spnED50Curve2.setName("spnED50Curve2"); // NOI18N
        spnED50Curve2.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnED50Curve2StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnED50Curve2, gridBagConstraints);

        spnLowLimCurve1.setName("spnLowLimCurve1"); // NOI18N
        spnLowLimCurve1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnLowLimCurve1StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnLowLimCurve1, gridBagConstraints);

        spnLowLimCurve2.setName("spnLowLimCurve2"); // NOI18N
        spnLowLimCurve2.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnLowLimCurve2StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnLowLimCurve2, gridBagConstraints);

        spnUpLimCurve1.setName("spnUpLimCurve1"); // NOI18N
        spnUpLimCurve1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnUpLimCurve1StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnUpLimCurve1, gridBagConstraints);

        spnUpLimCurve2.setName("spnUpLimCurve2"); // NOI18N
        spnUpLimCurve2.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                spnUpLimCurve2StateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlInputs.add(spnUpLimCurve2, gridBagConstraints);

        jLabel13.setText(resourceMap.getString("jLabel13.text")); // NOI18N
        jLabel13.setName("jLabel13"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        pnlInputs.add(jLabel13, gridBagConstraints);

        // Its state goes to the document's shade-invalid setting; like the other check boxes, only
        // a user click fires its action listener.
        chkShadeInvalid.setText(resourceMap.getString("chkShadeInvalid.text")); // NOI18N
        chkShadeInvalid.setName("chkShadeInvalid"); // NOI18N
        chkShadeInvalid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkShadeInvalidActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        pnlInputs.add(chkShadeInvalid, gridBagConstraints);

        // The inputs panel spans grid columns 2 and 3 of the top row, above the two narrower
        // bottom-right charts.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(pnlInputs, gridBagConstraints);

        // Each chart placeholder has a one-pixel black line border, which is why chart panels are
        // sized 2 pixels smaller than the placeholder in both directions.
        pnlResponseVsDose.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlResponseVsDose.setMinimumSize(new java.awt.Dimension(300, 200));
        pnlResponseVsDose.setName("pnlResponseVsDose"); // NOI18N
        pnlResponseVsDose.setPreferredSize(new java.awt.Dimension(600, 300));

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N

        // Until the first chart arrives, the placeholder shows only its title label at the top,
        // with a growing gap below. updateCharts removes every child, including this label, before
        // adding the chart panel.
        javax.swing.GroupLayout pnlResponseVsDoseLayout = new javax.swing.GroupLayout(pnlResponseVsDose);
        pnlResponseVsDose.setLayout(pnlResponseVsDoseLayout);
        pnlResponseVsDoseLayout.setHorizontalGroup(
            pnlResponseVsDoseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel8, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
        );
        pnlResponseVsDoseLayout.setVerticalGroup(
            pnlResponseVsDoseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlResponseVsDoseLayout.createSequentialGroup()
                .addComponent(jLabel8)
                .addContainerGap(284, Short.MAX_VALUE))
        );

        // The left-hand charts get weight 4 against weight 1 for the right-hand panels, so most
        // extra width from enlarging the window goes to the two left charts.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 4.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(pnlResponseVsDose, gridBagConstraints);

        pnlPotencyVsResponse.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlPotencyVsResponse.setMinimumSize(new java.awt.Dimension(250, 200));
        pnlPotencyVsResponse.setName("pnlPotencyVsResponse"); // NOI18N
        pnlPotencyVsResponse.setPreferredSize(new java.awt.Dimension(280, 292));

        lblPotencyVsResponse.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblPotencyVsResponse.setText(resourceMap.getString("lblPotencyVsResponse.text")); // NOI18N
        lblPotencyVsResponse.setName("lblPotencyVsResponse"); // NOI18N

        javax.swing.GroupLayout pnlPotencyVsResponseLayout = new javax.swing.GroupLayout(pnlPotencyVsResponse);
        pnlPotencyVsResponse.setLayout(pnlPotencyVsResponseLayout);
        pnlPotencyVsResponseLayout.setHorizontalGroup(
            pnlPotencyVsResponseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lblPotencyVsResponse, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
        );
        pnlPotencyVsResponseLayout.setVerticalGroup(
            pnlPotencyVsResponseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPotencyVsResponseLayout.createSequentialGroup()
                .addComponent(lblPotencyVsResponse)
                .addContainerGap(284, Short.MAX_VALUE))
        );

        // The two bottom-right charts sit in columns 2 and 3, the same columns the inputs panel
        // spans above them.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(pnlPotencyVsResponse, gridBagConstraints);

        pnlPotencyVsDose.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlPotencyVsDose.setMinimumSize(new java.awt.Dimension(300, 200));
        pnlPotencyVsDose.setName("pnlPotencyVsDose"); // NOI18N
        pnlPotencyVsDose.setPreferredSize(new java.awt.Dimension(334, 300));

        lblPotencyVsDose.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblPotencyVsDose.setText(resourceMap.getString("lblPotencyVsDose.text")); // NOI18N
        lblPotencyVsDose.setName("lblPotencyVsDose"); // NOI18N

        javax.swing.GroupLayout pnlPotencyVsDoseLayout = new javax.swing.GroupLayout(pnlPotencyVsDose);
        pnlPotencyVsDose.setLayout(pnlPotencyVsDoseLayout);
        pnlPotencyVsDoseLayout.setHorizontalGroup(
            pnlPotencyVsDoseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lblPotencyVsDose, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
        );
        pnlPotencyVsDoseLayout.setVerticalGroup(
            pnlPotencyVsDoseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPotencyVsDoseLayout.createSequentialGroup()
                .addComponent(lblPotencyVsDose)
                .addContainerGap(284, Short.MAX_VALUE))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 4.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(pnlPotencyVsDose, gridBagConstraints);

        pnlPotencyVsFraction.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlPotencyVsFraction.setMinimumSize(new java.awt.Dimension(250, 200));
        pnlPotencyVsFraction.setName("pnlPotencyVsFraction"); // NOI18N
        pnlPotencyVsFraction.setPreferredSize(new java.awt.Dimension(280, 292));

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel9.setText(resourceMap.getString("jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N

        javax.swing.GroupLayout pnlPotencyVsFractionLayout = new javax.swing.GroupLayout(pnlPotencyVsFraction);
        pnlPotencyVsFraction.setLayout(pnlPotencyVsFractionLayout);
        pnlPotencyVsFractionLayout.setHorizontalGroup(
            pnlPotencyVsFractionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel9, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
        );
        pnlPotencyVsFractionLayout.setVerticalGroup(
            pnlPotencyVsFractionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPotencyVsFractionLayout.createSequentialGroup()
                .addComponent(jLabel9)
                .addContainerGap(284, Short.MAX_VALUE))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(pnlPotencyVsFraction, gridBagConstraints);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Opens the advanced settings dialog; see mnuAdvancedActionPerformed.
        mnuAdvanced.setText(resourceMap.getString("mnuAdvanced.text")); // NOI18N
        mnuAdvanced.setName("mnuAdvanced"); // NOI18N
        mnuAdvanced.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuAdvancedActionPerformed(evt);
            }
        });
        fileMenu.add(mnuAdvanced);

        // Saves an image of the whole main panel; see mnuSaveScreeenActionPerformed.
        mnuSaveScreeen.setText(resourceMap.getString("mnuSaveScreeen.text")); // NOI18N
        mnuSaveScreeen.setName("mnuSaveScreeen"); // NOI18N
        mnuSaveScreeen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuSaveScreeenActionPerformed(evt);
            }
        });
        fileMenu.add(mnuSaveScreeen);

        // The framework action map links menu items to @Action methods by name: "quit" is supplied
        // by the application framework, and "showAboutBox" is the method in this class.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(valrania.ValraNiaApp.class).getContext().getActionMap(ValraNiaView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        // The status bar has a 2-pixel separator across the top and the message label below it,
        // with an 11-pixel bottom gap.
        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 913, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addContainerGap(903, Short.MAX_VALUE))
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(statusMessageLabel)
                .addGap(11, 11, 11))
        );

        // These three calls hand the built parts to the FrameView, which places them in the
        // application frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads all controls into the document before rebuilding, so the charts reflect what the user
     * currently sees.
     */
    private void btnUpdateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUpdateActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_btnUpdateActionPerformed

    /**
     * Starts with updateMainDoc so the dialog sees the current control values, not the values from
     * the last redraw. It then copies the document's settings into its map for editing. The dialog
     * is application-modal, so setVisible blocks until it closes, and nothing is applied unless
     * getSaveSettings reports a save.
     */
    private void mnuAdvancedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuAdvancedActionPerformed
        updateMainDoc();
        m_MainDoc.putSettingsInMap();
        EditSettingsDialog dlg = new EditSettingsDialog(getFrame(), "Edit Settings", Dialog.ModalityType.APPLICATION_MODAL, m_MainDoc);
        this.centerDialog(dlg);
        dlg.setVisible(true);
        if (dlg.getSaveSettings()) {
            // The controls take the document's new values first, so the update keeps them.
            updateScreen();
            // Runs after updateScreen so the spinners get new minimum, maximum and step values
            // taken from the edited settings map, starting from the document's values.
            setSpinnerModels();
            // The handler ignores its event argument, so null is passed to reuse the
            // update-and-redraw path.
            btnUpdateActionPerformed(null);
        }
    }//GEN-LAST:event_mnuAdvancedActionPerformed

    /**
     * Panels are looked up from the document for each chart type. A null panel, which occurs
     * before the first updateCharts, is skipped. For example, a 600 by 300 placeholder gets a 598
     * by 298 chart, leaving room for its border.
     */
    private void mainPanelComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_mainPanelComponentResized
        for (int i = 0; i < MainDocumentClass.NUM_CHART_TYPES; i++) {
            JPanel pnl = m_MainDoc.getChartPanel(i);
            if ((pnl != null) && (m_PanelArray[i] != null) ) {
                pnl.setSize(m_PanelArray[i].getWidth() - 2, m_PanelArray[i].getHeight() - 2);
                pnl.repaint();
            }
        }
    }//GEN-LAST:event_mainPanelComponentResized

    /**
     * Whitens the inputs panel and three of its check boxes and hides the update button, so the
     * saved image shows plain controls on white. It then asks for a file, writes the image and
     * restores the button and the colours whether or not the user approved the dialog.
     */
    private void mnuSaveScreeenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuSaveScreeenActionPerformed
        // The two arrays are parallel: entry i of each describes the same file type, and index i
        // also indexes fileFilter.
        final String[] FILE_FILTER_DESCS = { "GIF File", "PNG File", "BMP File", "JPEG File" };
        final String[] FILE_FILTER_EXTS = { "gif", "png", "bmp", "jpg" };

        FileFilter [] fileFilter = new FileFilter[FILE_FILTER_DESCS.length];
        FileFilter selFileFilter = null;
        btnUpdate.setVisible(false);
        Color pnlInputsBackColor = pnlInputs.getBackground();
        pnlInputs.setBackground(Color.WHITE);
        chkEd50Vert.setBackground(Color.WHITE);
        chkRefLinePotency1.setBackground(Color.WHITE);
        chkRefLinePotencyEd50Ratio.setBackground(Color.WHITE);
        JFileChooser chooser = new JFileChooser();
        for (int i = 0; i < FILE_FILTER_DESCS.length; i++) {
            fileFilter[i] = new FileNameExtensionFilter(FILE_FILTER_DESCS[i], FILE_FILTER_EXTS[i]);
            chooser.addChoosableFileFilter(fileFilter[i]);
            // Preselects the filter whose extension matches the type saved last time. If there is
            // no match, the chooser keeps its default filter.
            if (FILE_FILTER_EXTS[i].equals(m_MainDoc.getLastFileType())) {
                selFileFilter = fileFilter[i];
            }
        }
        if (selFileFilter != null) {
            chooser.setFileFilter(selFileFilter);
        }
        String strLastFile = m_MainDoc.getLastDirectory();
        // An empty stored path means nothing was saved yet, and the chooser opens in its default
        // directory.
        if (strLastFile.length() > 0) {
            File lastDir = new File(strLastFile);
            // JFileChooser.setCurrentDirectory uses the parent folder when given a file rather
            // than a directory, so a stored file path still opens the chooser in that file's
            // folder.
            chooser.setCurrentDirectory(lastDir);
        }
        int response = chooser.showSaveDialog(this.getFrame());
        if (response == JFileChooser.APPROVE_OPTION) {
            File selFile = chooser.getSelectedFile();
            selFileFilter = chooser.getFileFilter();
            String fileName = selFile.getName();
            String ext = "";
            // See if extension is present in file name
            if (fileName.lastIndexOf(".") > 0) {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                fileName = selFile.getAbsolutePath();
            } else {
                // select file type based on file filter description
                String fileTypeDesc = selFileFilter.getDescription();
                // The filter description picks the extension. For example, "JPEG File" contains
                // "JPEG" and gives "jpg", the format name that saveComponentImage also checks for
                // compression settings.
                if (fileTypeDesc.contains("JPEG")) { ext = "jpg"; }
                else if (fileTypeDesc.contains("PNG")) { ext = "png"; }
                else if (fileTypeDesc.contains("GIF")) { ext = "gif"; }
                else if (fileTypeDesc.contains("BMP")) { ext = "bmp"; }
                fileName = selFile.getAbsolutePath() + "." + ext;
                selFile = new File(fileName);
            }
            // The extension doubles as the ImageIO format name when finding a writer.
            saveComponentImage(mainPanel, selFile, ext);
            // Stores the full path of the file just written, together with its type, so the next
            // save opens in the same folder with the same filter selected.
            m_MainDoc.setLastDirectory(fileName);
            m_MainDoc.setLastFileType(ext);
        }
        // Runs after both the approved and the cancelled paths, returning the controls to the
        // appearance saved at the start.
        btnUpdate.setVisible(true);
        pnlInputs.setBackground(pnlInputsBackColor);
        chkEd50Vert.setBackground(pnlInputsBackColor);
        chkRefLinePotency1.setBackground(pnlInputsBackColor);
        chkRefLinePotencyEd50Ratio.setBackground(pnlInputsBackColor);
    }//GEN-LAST:event_mnuSaveScreeenActionPerformed


    /**
     * Setting curve 2's spinner fires its change listener only when the value actually differs, so
     * the explicit update and redraw here are the only ones when the values already match. When
     * they differ, the charts are rebuilt twice.
     */
    private void btnPassShapeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPassShapeActionPerformed
        spnShapeCurve2.setValue(spnShapeCurve1.getValue());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_btnPassShapeActionPerformed

    private void btnPassEd50ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPassEd50ActionPerformed
        spnED50Curve2.setValue(spnED50Curve1.getValue());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_btnPassEd50ActionPerformed

    private void btnPassLowLimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPassLowLimActionPerformed
        spnLowLimCurve2.setValue(spnLowLimCurve1.getValue());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_btnPassLowLimActionPerformed

    private void btnPassUpLimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPassUpLimActionPerformed
        spnUpLimCurve2.setValue(spnUpLimCurve1.getValue());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_btnPassUpLimActionPerformed

    /**
     * Enables the first reference-line colour combo only while its line is switched on, then
     * redraws.
     */
    private void chkRefLinePotency1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkRefLinePotency1ActionPerformed
        cmbRef1Color.setEnabled(chkRefLinePotency1.isSelected());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_chkRefLinePotency1ActionPerformed

    /**
     * Enables the second reference-line colour combo only while the ED50-ratio line is switched
     * on, then redraws.
     */
    private void chkRefLinePotencyEd50RatioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkRefLinePotencyEd50RatioActionPerformed
        cmbRef2Color.setEnabled(chkRefLinePotencyEd50Ratio.isSelected());
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_chkRefLinePotencyEd50RatioActionPerformed

    /**
     * Combo action events also fire on programmatic selection, for example from setSelectedIndex
     * in updateScreen. Those are suppressed by m_ScreenUpdateInProgress inside updateMainDoc and
     * updateCharts.
     */
    private void cmbRef1ColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbRef1ColorActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_cmbRef1ColorActionPerformed

    private void cmbRef2ColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbRef2ColorActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_cmbRef2ColorActionPerformed

    private void cmbColorCurve1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbColorCurve1ActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_cmbColorCurve1ActionPerformed

    private void cmbColorCurve2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbColorCurve2ActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_cmbColorCurve2ActionPerformed

    private void chkEd50VertActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkEd50VertActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_chkEd50VertActionPerformed

    /**
     * Each spinner step copies all eight parameters and every option into the document and
     * rebuilds all four charts, not just the curve that changed.
     */
    private void spnShapeCurve1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnShapeCurve1StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnShapeCurve1StateChanged

    private void spnShapeCurve2StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnShapeCurve2StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnShapeCurve2StateChanged

    private void spnED50Curve1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnED50Curve1StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnED50Curve1StateChanged

    private void spnED50Curve2StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnED50Curve2StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnED50Curve2StateChanged

    private void spnLowLimCurve1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnLowLimCurve1StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnLowLimCurve1StateChanged

    private void spnLowLimCurve2StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnLowLimCurve2StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnLowLimCurve2StateChanged

    private void spnUpLimCurve1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnUpLimCurve1StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnUpLimCurve1StateChanged

    private void spnUpLimCurve2StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnUpLimCurve2StateChanged
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_spnUpLimCurve2StateChanged

    private void chkShadeInvalidActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkShadeInvalidActionPerformed
        updateMainDoc();
        updateCharts();
    }//GEN-LAST:event_chkShadeInvalidActionPerformed



    //-------------------------------------------------------------------------
    //      WINDOW LISTENER METHODS
    //-------------------------------------------------------------------------
    @Override
    public void windowOpened(WindowEvent e) {
        // The order matters. The combos are filled first because updateScreen selects colours by
        // index, and setSelectedIndex rejects an index past the end of an empty combo. The
        // settings file is read before updateScreen copies its values into the controls. Spinner
        // models are installed last, starting from the document's values.
        populateColorCombos();
        m_MainDoc.readSettingsFile();
        updateScreen();
        this.updateCharts();
        setSpinnerModels();
    }
    
    /**
     * Builds a SpinnerNumberModel for each of the eight spinners. Minimum, maximum and step come
     * from the settings map under "param.*" keys, falling back to the given defaults, and the
     * starting value comes from the document for curve 0 or 1. The SpinnerNumberModel constructor
     * throws IllegalArgumentException unless minimum, value and maximum are in order, so the
     * document's values must lie inside the allowed range.
     */
    private void setSpinnerModels() {
        // shape
        double minVal = m_MainDoc.getDoubleValueFromMap("param.shape.min.allowed", 1.0);
        double maxVal = m_MainDoc.getDoubleValueFromMap("param.shape.max.allowed", 100.0);
        double step = m_MainDoc.getDoubleValueFromMap("param.shape.step", 1.0);
        double initialVal = m_MainDoc.getShape(0);
        spnShapeCurve1.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
        initialVal = m_MainDoc.getShape(1);
        spnShapeCurve2.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));

        // ed50
        minVal = m_MainDoc.getDoubleValueFromMap("param.ed50.min.allowed", 1.0);
        maxVal = m_MainDoc.getDoubleValueFromMap("param.ed50.max.allowed", 100.0);
        step = m_MainDoc.getDoubleValueFromMap("param.ed50.step", 1.0);
        initialVal = m_MainDoc.getEd50(0);
        spnED50Curve1.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
        initialVal = m_MainDoc.getEd50(1);
        spnED50Curve2.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));

        // lower limit
        minVal = m_MainDoc.getDoubleValueFromMap("param.lower.lim.min.allowed", 0.0);
        maxVal = m_MainDoc.getDoubleValueFromMap("param.lower.lim.max.allowed", 99.0);
        step = m_MainDoc.getDoubleValueFromMap("param.lower.lim.step", 1.0);
        initialVal = m_MainDoc.getLowerLim(0);
        spnLowLimCurve1.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
        initialVal = m_MainDoc.getLowerLim(1);
        spnLowLimCurve2.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
        
        // upper limit
        minVal = m_MainDoc.getDoubleValueFromMap("param.upper.lim.min.allowed", 0.0);
        maxVal = m_MainDoc.getDoubleValueFromMap("param.upper.lim.max.allowed", 99.0);
        step = m_MainDoc.getDoubleValueFromMap("param.upper.lim.step", 1.0);
        initialVal = m_MainDoc.getUpperLim(0);
        spnUpLimCurve1.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
        initialVal = m_MainDoc.getUpperLim(1);
        spnUpLimCurve2.setModel(new SpinnerNumberModel(initialVal, minVal, maxVal, step));
    }

    /**
     * Copies the final control values into the document before writing the settings file, so edits
     * made since the last redraw are kept.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        updateMainDoc();
        m_MainDoc.saveSettingsFile();
    }

    /**
     * The remaining WindowListener methods have nothing to do here but must exist to satisfy the
     * interface.
     */
    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
    
    /**
     * Insert colors into combo boxes
     */
    private void populateColorCombos() {
        // Emptying a combo and adding its first item both fire action events. getSelectedItem is
        // null on an emptied combo, and updateMainDoc calls toString on it, so the flag keeps
        // those events from reaching updateMainDoc.
        m_ScreenUpdateInProgress = true;
        cmbColorCurve1.removeAllItems();
        cmbColorCurve2.removeAllItems();
        cmbRef1Color.removeAllItems();
        cmbRef2Color.removeAllItems();
        // All four combos get the same options in the same order, so one index from getColorIndex
        // is valid for any of them.
        for (int i = 0; i < m_MainDoc.getNumColorOptions(); i++) {
            cmbColorCurve1.addItem(m_MainDoc.getColorOption(i));
            cmbColorCurve2.addItem(m_MainDoc.getColorOption(i));
            cmbRef1Color.addItem(m_MainDoc.getColorOption(i));
            cmbRef2Color.addItem(m_MainDoc.getColorOption(i));
        }
        m_ScreenUpdateInProgress = false;
    }

    /**
     * re-create the chart and display
     */
    private void updateCharts() {
        // Skipped while the screen is being filled. Otherwise the document rebuilds every chart
        // panel, the response-vs-dose placeholder's left inset is adjusted, and the new panels are
        // swapped into their placeholders on a later event-queue turn.
        if (!m_ScreenUpdateInProgress) {
            m_MainDoc.createChartPanelArray();
            GridBagLayout gbl = (GridBagLayout) mainPanel.getLayout();
            // GridBagLayout.getConstraints returns a copy, so the changed inset only takes effect
            // once the copy is passed back through setConstraints below.
            GridBagConstraints gbc = gbl.getConstraints(m_PanelArray[MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE]);
            int insetValue;
            // For example, a y-axis maximum of 80 gives a 7-pixel left inset, and 100 or more
            // gives 0.
            if (m_MainDoc.getYAxisMax(MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE) < 100.0) {
                insetValue = 7;
            } else {
                insetValue = 0;
            }
            // The layout is re-validated only when the inset actually changes, so most redraws do
            // not trigger a fresh layout.
            if (insetValue != gbc.insets.left) {
                gbc.insets.left = insetValue;
                gbl.setConstraints(m_PanelArray[MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE], gbc);
                mainPanel.revalidate();
            }
            // Placeholder sizes are read inside run, after events already queued have been
            // handled, rather than at the time updateCharts is called.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    for (int i = 0; i < MainDocumentClass.NUM_CHART_TYPES; i++) {
                        // Clears the previous chart, and on the first pass also the placeholder's
                        // title label, so each placeholder holds at most one chart panel.
                        m_PanelArray[i].removeAll();
                        JPanel pnl = m_MainDoc.getChartPanel(i);
                        if (pnl != null) {
                            // Same 2-pixel reduction as in the resize handler, keeping the chart
                            // inside the placeholder's one-pixel border on each side.
                            pnl.setSize(m_PanelArray[i].getWidth() - 2, m_PanelArray[i].getHeight() - 2);
                            m_PanelArray[i].add(pnl);
                            pnl.setVisible(true);
                            pnl.repaint();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Save input values in main document object
     */
    private void updateMainDoc() {
        // Copies every control into the document in one pass, whichever control changed, so the
        // document always matches the whole screen. It does nothing while m_ScreenUpdateInProgress
        // is set.
        if (!m_ScreenUpdateInProgress) {
            // A spinner value that does not parse becomes Double.MAX_VALUE, which the document
            // receives as is.
            double dblVal = getDoubleValue(spnED50Curve1);
            m_MainDoc.setEd50(0, dblVal);

            dblVal = getDoubleValue(spnED50Curve2);
            m_MainDoc.setEd50(1, dblVal);

            dblVal = getDoubleValue(spnLowLimCurve1);
            m_MainDoc.setLowerLim(0, dblVal);

            dblVal = getDoubleValue(spnLowLimCurve2);
            m_MainDoc.setLowerLim(1, dblVal);

            dblVal = getDoubleValue(spnShapeCurve1);
            m_MainDoc.setShape(0, dblVal);

            dblVal = getDoubleValue(spnShapeCurve2);
            m_MainDoc.setShape(1, dblVal);

            dblVal = getDoubleValue(spnUpLimCurve1);
            m_MainDoc.setUpperLim(0, dblVal);

            dblVal = getDoubleValue(spnUpLimCurve2);
            m_MainDoc.setUpperLim(1, dblVal);

            // Requires a selection in each colour combo. That holds once populateColorCombos has
            // run, because adding the first item selects it.
            String clr = cmbColorCurve1.getSelectedItem().toString();
            m_MainDoc.setCurveColor(0, clr);
            clr = cmbColorCurve2.getSelectedItem().toString();
            m_MainDoc.setCurveColor(1, clr);

            // Three reference-line flags are stored, but only the first two have colours, set
            // below; the ED50 vertical lines take no colour from this screen.
            m_MainDoc.setRefEnabled(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1, chkRefLinePotency1.isSelected());
            m_MainDoc.setRefEnabled(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO, chkRefLinePotencyEd50Ratio.isSelected());
            m_MainDoc.setRefEnabled(MainDocumentClass.REF_LINE_TYPE_ED50_VERT_LINES, chkEd50Vert.isSelected());
            m_MainDoc.setShadeInvalid(chkShadeInvalid.isSelected());

            clr = cmbRef1Color.getSelectedItem().toString();
            m_MainDoc.setRefColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1, clr);
            clr = cmbRef2Color.getSelectedItem().toString();
            m_MainDoc.setRefColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO, clr);
        }
    }
    
    /**
     * update screen fields with values from main document
     */
    private void updateScreen() {
        // Spinner setValue and combo setSelectedIndex fire their listeners, which the flag turns
        // into no-ops. Check-box setSelected fires no action event, so those values land without
        // any listener running.
        m_ScreenUpdateInProgress = true;
        spnED50Curve1.setValue(m_MainDoc.getEd50(0));
        spnED50Curve2.setValue(m_MainDoc.getEd50(1));
        spnLowLimCurve1.setValue(m_MainDoc.getLowerLim(0));
        spnLowLimCurve2.setValue(m_MainDoc.getLowerLim(1));
        spnShapeCurve1.setValue(m_MainDoc.getShape(0));
        spnShapeCurve2.setValue(m_MainDoc.getShape(1));
        spnUpLimCurve1.setValue(m_MainDoc.getUpperLim(0));
        spnUpLimCurve2.setValue(m_MainDoc.getUpperLim(1));
        setSelectedCurveColor(0, m_MainDoc.getCurveColor(0));
        setSelectedCurveColor(1, m_MainDoc.getCurveColor(1));
        setSelectedRefLineColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1, m_MainDoc.getRefColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1));
        setSelectedRefLineColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO, m_MainDoc.getRefColor(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO));
        chkRefLinePotency1.setSelected(m_MainDoc.getRefEnabled(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1));
        chkRefLinePotencyEd50Ratio.setSelected(m_MainDoc.getRefEnabled(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO));
        chkEd50Vert.setSelected(m_MainDoc.getRefEnabled(MainDocumentClass.REF_LINE_TYPE_ED50_VERT_LINES));
        chkShadeInvalid.setSelected(m_MainDoc.getShadeInvalid());
        // Set directly because setSelected above does not run the check-box handlers that normally
        // keep these combos enabled in step with their boxes.
        cmbRef1Color.setEnabled(chkRefLinePotency1.isSelected());
        cmbRef2Color.setEnabled(chkRefLinePotencyEd50Ratio.isSelected());
        // Cleared only after every control is set, so the next user change copies a consistent
        // screen into the document.
        m_ScreenUpdateInProgress = false;
    }

    
    /**
     * Set a combo box to display the specified color
     * @param curveIdx - curve number (0 or 1)
     * @param color 
     */
    private void setSelectedCurveColor(int curveIdx, String color) {
        // Index 0 selects curve 1's combo, and any other value selects curve 2's. The colour name
        // is turned into a position by getColorIndex. setSelectedIndex accepts -1, which clears
        // the selection, but throws for an index at or past the item count.
        JComboBox cmb;
        cmb = (curveIdx == 0) ? cmbColorCurve1 : cmbColorCurve2;
        int selIdx = m_MainDoc.getColorIndex(color);
        cmb.setSelectedIndex(selIdx);
    }

    /**
     * Set a combo box to display the specified color
     * @param lineType - 0 for potency 1 line color, otherwise ratio line color
     * @param color 
     */
    private void setSelectedRefLineColor(int lineType, String color) {
        // Only REF_LINE_TYPE_POTENCY_EQUALS_1 maps to the first combo; any other line type,
        // including the ED50 vertical lines, maps to the second.
        JComboBox cmb;
        cmb = (lineType == MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_1) ? cmbRef1Color : cmbRef2Color;
        int selIdx = m_MainDoc.getColorIndex(color);
        cmb.setSelectedIndex(selIdx);
    }

    /** Helper method to get user input numeric fields 
     * Use an invalid value if text field is blank or invalid
     */
    private double getDoubleValue(JTextField txt) {
        // Text that does not parse as a double gives Double.MAX_VALUE as a "no value" marker. For
        // example, "" gives Double.MAX_VALUE and "2.5" gives 2.5.
        String txtStr = txt.getText();
        double returnValue;
        try {
            returnValue = Double.parseDouble(txtStr);
        } catch (NumberFormatException ex) {
            returnValue = Double.MAX_VALUE;
        }
        return returnValue;
    }
    
    /**
     * Parses the spinner value's string form. For example, a Double 12.0 prints as "12.0" and
     * parses back to 12.0. A failed parse gives the same Double.MAX_VALUE marker as the text-field
     * version.
     */
    private double getDoubleValue(JSpinner spnr) {
        String txtStr = spnr.getValue().toString();
        double returnValue;
        try {
            returnValue = Double.parseDouble(txtStr);
        } catch (NumberFormatException ex) {
            returnValue = Double.MAX_VALUE;
        }
        return returnValue;
    }


    /**
     * Helper method to convert numeric field to string, return a blank if value is the
     * special "no value" indicator
     * @param dblVal
     * @return 
     */
    private String getStringValue(double dblVal) {
        // The inverse of the "no value" marker: Double.MAX_VALUE gives "" and any smaller value
        // prints normally, for example 3.0 gives "3.0".
        String returnValue = "";
        if (dblVal < Double.MAX_VALUE) {
            returnValue = String.valueOf(dblVal);
        }
        return returnValue;
    }
    
    /**
     * Save image of a component
     * @param myComponent
     * @param outFile
     * @param mode
     */
    private void saveComponentImage(Component myComponent, File outFile, String mode) {
        // Paints the component at its current size into an RGB image without alpha and writes it
        // with the first ImageIO writer for the given format name. Failures are collected into one
        // message shown after cleanup. BufferedImage throws if either dimension is zero, so the
        // component must be laid out and visible.
        String lastError = "";
        // Create image
        Dimension size = myComponent.getSize();
        BufferedImage myImage =
                new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = myImage.createGraphics();
        g2.setBackground(Color.WHITE);
        g2.setColor(Color.BLACK);

        // Paint the component into the image
        myComponent.update(g2);

        try {
            // The format name is the extension chosen by the caller ("gif", "png", "bmp" or
            // "jpg"). An empty iterator means no installed writer handles it, which is reported
            // instead of written.
            Iterator iter = ImageIO.getImageWritersByFormatName(mode);
            if (iter.hasNext()) {
                ImageWriter wrtr = (ImageWriter) iter.next();
                ImageWriteParam param = wrtr.getDefaultWriteParam();
                // For JPEG, explicit compression is switched on and quality is set to the last
                // entry of the writer's list of compression quality values.
                if (mode.equalsIgnoreCase("jpg")) {
                    param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
                    float[] values = param.getCompressionQualityValues();
                    param.setCompressionQuality(values[values.length - 1]);
                }
                // Try-with-resources closes the output stream, and the finally block disposes of
                // the writer even when write throws.
                try (FileImageOutputStream output = new FileImageOutputStream(outFile)) {
                    wrtr.setOutput(output);
                    IIOImage iioImage = new IIOImage(myImage, null, null);
                    // No thumbnails, metadata or stream metadata are passed; only the pixels and
                    // the chosen write parameters.
                    wrtr.write(null, iioImage, param);
                    iioImage = null;
                } finally {
                    wrtr.dispose();
                }
            } else {
                lastError = "Output file type " + mode + " is not supported";
            }
        } catch (IOException ex) {
            // Only IOException is caught here; the message names the file so the user can tell
            // which save failed.
            lastError = "IOException writing to " + outFile.getName() + ": " + ex.getMessage();
        }

        g2.dispose();
        myImage = null;

        // An empty message means the image was written. Otherwise the error is shown in a modal
        // dialog over the main component.
        if (lastError.length() > 0) {
            JOptionPane.showMessageDialog(getComponent(),
                    lastError, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Centres the dialog on the whole screen rather than on the frame. For example, a 400 by 300
     * dialog on a 1920 by 1080 screen goes to (760, 390). The dialog must already have its size,
     * or its top-left corner lands on the screen centre.
     */
    private void centerDialog(JDialog dlg) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int x = (screenSize.width - dlg.getWidth()) / 2;
        int y = (screenSize.height - dlg.getHeight()) / 2;
        dlg.setLocation(x, y);

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnPassEd50;
    private javax.swing.JButton btnPassLowLim;
    private javax.swing.JButton btnPassShape;
    private javax.swing.JButton btnPassUpLim;
    /**
     * Hidden while the screen image is saved so it does not appear in the picture.
     */
    private javax.swing.JButton btnUpdate;
    private javax.swing.JCheckBox chkEd50Vert;
    private javax.swing.JCheckBox chkRefLinePotency1;
    private javax.swing.JCheckBox chkRefLinePotencyEd50Ratio;
    private javax.swing.JCheckBox chkShadeInvalid;
    /**
     * The four colour combos hold the document's colour options in one shared order, filled by
     * populateColorCombos.
     */
    private javax.swing.JComboBox cmbColorCurve1;
    private javax.swing.JComboBox cmbColorCurve2;
    private javax.swing.JComboBox cmbRef1Color;
    private javax.swing.JComboBox cmbRef2Color;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel lblPotencyVsDose;
    private javax.swing.JLabel lblPotencyVsResponse;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem mnuAdvanced;
    private javax.swing.JMenuItem mnuSaveScreeen;
    private javax.swing.JPanel pnlInputs;
    private javax.swing.JPanel pnlPotencyVsDose;
    private javax.swing.JPanel pnlPotencyVsFraction;
    private javax.swing.JPanel pnlPotencyVsResponse;
    private javax.swing.JPanel pnlResponseVsDose;
    /**
     * Once setSpinnerModels has run, the eight spinners use SpinnerNumberModel with double bounds
     * from the settings map. Their values are read through getDoubleValue.
     */
    private javax.swing.JSpinner spnED50Curve1;
    private javax.swing.JSpinner spnED50Curve2;
    private javax.swing.JSpinner spnLowLimCurve1;
    private javax.swing.JSpinner spnLowLimCurve2;
    private javax.swing.JSpinner spnShapeCurve1;
    private javax.swing.JSpinner spnShapeCurve2;
    private javax.swing.JSpinner spnUpLimCurve1;
    private javax.swing.JSpinner spnUpLimCurve2;
    /**
     * Shows task-monitor messages and is cleared by messageTimer after the configured timeout.
     */
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    // End of variables declaration//GEN-END:variables

    private final Timer messageTimer;
    private JDialog aboutBox;
}
