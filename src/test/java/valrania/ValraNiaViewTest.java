/*
 * Starts the whole program once per test class, with user.home and user.dir in temporary folders.
 * It waits until the main frame and its charts exist, then installs an exit listener that refuses
 * every exit. Tests find controls by name in the component tree, click or set them on the event
 * thread through onEdt(), and read results back from the chart panels or, by reflection, from the
 * view's document. waitFor() and waitUntil() poll for results that appear later. All tests share
 * one frame, view and document, so each test first drives controls to a known state instead of
 * relying on what earlier tests left behind.
 */
package valrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Application;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program once, as its users do, and drives the controls of the main window by the
 * names initComponents gives them.
 */
public class ValraNiaViewTest {
    @ClassRule
    public static TemporaryFolder s_Folder = new TemporaryFolder();
    private static File s_Home;
    private static File s_WorkDir;
    private static JFrame s_Frame;
    private static ValraNiaView s_View;
    /**
     * Counts the canExit calls, so a test can see that File > Exit reached the application.
     */
    private static final AtomicInteger s_ExitRequests = new AtomicInteger();

    @BeforeClass
    public static void launch() throws Exception {
        s_Home = s_Folder.newFolder("home");
        s_WorkDir = s_Folder.newFolder("work");
        // The properties are set before launch, so the program's first read writes its default
        // settings file into the temporary home folder.
        useFolders();
        Application.launch(ValraNiaApp.class, new String[0]);
        // Polls until a showing frame named "mainFrame" exists, for up to about ten seconds.
        s_Frame = waitFor(() -> {
            for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
                if (frame.isShowing() && "mainFrame".equals(frame.getName())) {
                    return (JFrame) frame;
                }
            }
            return null;
        });
        ValraNiaApp app = Application.getInstance(ValraNiaApp.class);
        s_View = (ValraNiaView) app.getMainView();
        // Refuses every exit, so that File > Exit leaves the test's JVM running.
        app.addExitListener(new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                s_ExitRequests.incrementAndGet();
                return false;
            }

            public void willExit(EventObject event) {
            }
        });
        // The fraction chart is the last entry in HOSTS. Once its host holds a ChartPanel, the
        // tests can read charts.
        waitFor(() -> chartPanel("pnlPotencyVsFraction"));
    }

    @Before
    public void useFoldersAgain() {
        // The properties are set again before each test, so the settings file the program reads
        // and writes stays in the temporary folders.
        useFolders();
    }

    private static void useFolders() {
        System.setProperty("user.home", s_Home.getPath());
        System.setProperty("user.dir", s_WorkDir.getPath());
    }

    @Test
    public void startShowsTextsAndCharts() throws Exception {
        assertTrue(new File(s_Home, "PlotSettings.txt").exists());
        onEdt(() -> {
            List<Component> all = new ArrayList<>();
            collect(s_Frame.getRootPane(), all);
            int checked = 0;
            for (Component c : all) {
                // Spinner editors, combo box internals and the status label are skipped: they are
                // named parts that may carry no text.
                boolean own = c.getName() != null && !(c.getParent() instanceof JSpinner)
                        && !(c.getParent() instanceof JComboBox) && !"statusMessageLabel".equals(c.getName());
                if (own && (c instanceof JLabel || c instanceof AbstractButton)) {
                    String text = c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
                    assertFalse(c.getName(), text == null || text.isEmpty());
                    checked++;
                }
            }
            // The count must match exactly, so adding or removing a named label, button, check box
            // or menu changes this number.
            assertEquals("labels, buttons, check boxes and menus", 26, checked);
            for (String host : HOSTS) {
                assertFalse(chartPanel(host).getChart().getTitle().getText().isEmpty());
            }
            return null;
        });
    }

    @Test
    public void spinnersAndUpdateRedrawCharts() throws Exception {
        JSpinner shape = find("spnShapeCurve1");
        assertEquals(100.0, ((SpinnerNumberModel) shape.getModel()).getMaximum());
        double before = onEdt(() -> series(0, 0, 500));
        onEdt(() -> {
            // Switches between 3.0 and 4.0, so the value always changes whatever an earlier test
            // left.
            shape.setValue(shape.getValue().equals(3.0) ? 4.0 : 3.0);
            return null;
        });
        assertEquals(shape.getValue(), document().getShape(0));
        // This reads item 500 of curve 1 on chart 0, the response against dose, which depends on
        // the shape just changed.
        assertTrue(before != onEdt(() -> series(0, 0, 500)));

        ChartPanel old = onEdt(() -> chartPanel("pnlResponseVsDose"));
        click("btnUpdate");
        // Update puts a new ChartPanel into the host instead of refreshing the old one, so the
        // instance differs.
        assertNotSame(old, onEdt(() -> chartPanel("pnlResponseVsDose")));
    }

    @Test
    public void copyButtonsCopyCurve1ToCurve2() throws Exception {
        // Each row pairs a spinner name part with a value. The copy button spells ED50 as "Ed50",
        // hence the mapping below.
        String[][] rows = {{"Shape", "4.0"}, {"ED50", "40.0"}, {"LowLim", "30.0"}, {"UpLim", "70.0"}};
        for (String[] row : rows) {
            JSpinner from = find("spn" + row[0] + "Curve1");
            JSpinner to = find("spn" + row[0] + "Curve2");
            onEdt(() -> {
                from.setValue(Double.valueOf(row[1]));
                return null;
            });
            // The copy is only observable if the two spinners differ beforehand.
            assertFalse(to.getValue().equals(from.getValue()));
            click("btnPass" + (row[0].equals("ED50") ? "Ed50" : row[0]));
            assertEquals(from.getValue(), to.getValue());
        }
        assertEquals(40.0, document().getEd50(1), 0.0);
    }

    @Test
    public void colourCombosRecolourCurves() throws Exception {
        select("cmbColorCurve1", "green");
        select("cmbColorCurve2", "darkblue");
        // The colour names map to AWT colours: "green" to Color.GREEN and "darkblue" to RGB 0, 0,
        // 127.
        assertEquals(Color.GREEN, onEdt(() -> chart("pnlResponseVsDose").getXYPlot().getRenderer().getSeriesPaint(0)));
        assertEquals(new Color(0, 0, 127), onEdt(() -> chart("pnlResponseVsDose").getXYPlot().getRenderer().getSeriesPaint(1)));
    }

    @Test
    public void referenceLinesFollowTheirBoxes() throws Exception {
        setBox("chkRefLinePotency1", false);
        setBox("chkRefLinePotencyEd50Ratio", false);
        assertFalse(this.<JComboBox>find("cmbRef1Color").isEnabled());
        // With both potency reference lines off, the potency-against-dose chart shows only its two
        // series.
        assertEquals(2, (int) onEdt(() -> dataset("pnlPotencyVsDose").getSeriesCount()));

        setBox("chkRefLinePotency1", true);
        select("cmbRef1Color", "darkgreen");
        assertTrue(this.<JComboBox>find("cmbRef1Color").isEnabled());
        assertEquals(3, (int) onEdt(() -> dataset("pnlPotencyVsDose").getSeriesCount()));
        // The potency-equals-1 line is the third series, and it is constant at 1.0.
        assertEquals(1.0, onEdt(() -> series(2, 2, 0)), 0.0);
        assertEquals(new Color(0, 127, 0), onEdt(() -> chart("pnlPotencyVsDose").getXYPlot().getRenderer().getSeriesPaint(2)));

        setBox("chkRefLinePotency1", false);
        setBox("chkRefLinePotencyEd50Ratio", true);
        assertTrue(this.<JComboBox>find("cmbRef2Color").isEnabled());
        double ratio = document().getEd50(0) / document().getEd50(1);
        // On the potency-against-response chart the ratio line follows the single curve as series
        // 1, at curve 1's ED50 divided by curve 2's ED50.
        assertEquals(ratio, onEdt(() -> series(1, 1, 0)), 1e-12);

        setBox("chkEd50Vert", false);
        assertEquals(2, (int) onEdt(() -> dataset("pnlResponseVsDose").getSeriesCount()));
        setBox("chkEd50Vert", true);
        // Four series: the two curves plus one vertical ED50 line for each curve.
        assertEquals(4, (int) onEdt(() -> dataset("pnlResponseVsDose").getSeriesCount()));
    }

    @Test
    public void shadeBoxAddsGreyRegions() throws Exception {
        setBox("chkShadeInvalid", true);
        // Shading appears as renderer annotations, so unchecking the box must remove all of them.
        assertFalse(onEdt(() -> ((AbstractXYItemRenderer) chart("pnlPotencyVsResponse").getXYPlot().getRenderer()).getAnnotations().isEmpty()));
        setBox("chkShadeInvalid", false);
        assertTrue(onEdt(() -> ((AbstractXYItemRenderer) chart("pnlPotencyVsResponse").getXYPlot().getRenderer()).getAnnotations().isEmpty()));
    }

    @Test
    public void advancedSettingsSaveAppliesAndCancelDoesNot() throws Exception {
        EditSettingsDialog dlg = openSettings();
        onEdt(() -> {
            JTextArea text = find(dlg, "txtSettings");
            // The (?m) flag anchors ^ and $ at each line. Only the title line and curve 1's colour
            // line are rewritten, and every other setting stays as it was.
            text.setText(text.getText().replaceAll("(?m)^plot\\.response\\.vs\\.dose\\.title\t.*$", "plot.response.vs.dose.title\tEdited Title")
                    .replaceAll("(?m)^curve1\\.color\t.*$", "curve1.color\tdarkred"));
            ((AbstractButton) find(dlg, "btnSave")).doClick();
            return null;
        });
        // The new title reaches the chart some time after Save, so the test polls for it instead
        // of checking once.
        waitUntil(() -> "Edited Title".equals(chart("pnlResponseVsDose").getTitle().getText()));
        // Saving through the dialog also moves the curve 1 combo box to the new colour.
        assertEquals("darkred", this.<JComboBox>find("cmbColorCurve1").getSelectedItem());
        assertEquals(new Color(127, 0, 0), onEdt(() -> chart("pnlResponseVsDose").getXYPlot().getRenderer().getSeriesPaint(0)));

        EditSettingsDialog cancelled = openSettings();
        onEdt(() -> {
            JTextArea text = find(cancelled, "txtSettings");
            text.setText(text.getText().replace("Edited Title", "Cancelled"));
            ((AbstractButton) find(cancelled, "btnCancel")).doClick();
            return null;
        });
        waitUntil(() -> !cancelled.isShowing());
        // An empty round trip on the event thread lets any work queued by the dialog's closing run
        // before the chart is read.
        onEdt(() -> null);
        assertEquals("Edited Title", onEdt(() -> chart("pnlResponseVsDose").getTitle().getText()));
        assertFalse(document().getSettings().contains("plot.response.vs.dose.title\tCancelled"));
    }

    @Test
    public void saveScreenWritesPictureOrReportsError() throws Exception {
        File dir = s_Folder.newFolder("pictures");
        JFileChooser chooser = openSaveScreen();
        onEdt(() -> {
            // Picks the filter by its description. The file name below has no extension, so the
            // program adds ".png".
            for (FileFilter filter : chooser.getChoosableFileFilters()) {
                if ("PNG File".equals(filter.getDescription())) {
                    chooser.setFileFilter(filter);
                }
            }
            chooser.setSelectedFile(new File(dir, "screen"));
            chooser.approveSelection();
            return null;
        });
        File png = new File(dir, "screen.png");
        // The test waits until ImageIO can decode the file, not merely until the file exists.
        waitUntil(() -> png.exists() && ImageIO.read(png) != null);
        BufferedImage image = ImageIO.read(png);
        JComponent mainPanel = s_View.getComponent();
        // The picture matches the size of the main panel.
        assertEquals(mainPanel.getWidth(), image.getWidth());
        assertEquals(mainPanel.getHeight(), image.getHeight());

        JFileChooser next = openSaveScreen();
        // The next chooser opens on the last folder and filter that were used.
        assertEquals(dir, next.getCurrentDirectory());
        assertEquals("PNG File", next.getFileFilter().getDescription());
        onEdt(() -> {
            // An unknown extension must bring up an error message and write nothing, so the folder
            // still holds only screen.png.
            next.setSelectedFile(new File(dir, "screen.xyz"));
            next.approveSelection();
            return null;
        });
        JOptionPane error = waitFor(() -> findInWindows(JOptionPane.class));
        onEdt(() -> {
            SwingUtilities.getWindowAncestor(error).dispose();
            return null;
        });
        assertEquals(1, dir.list().length);
    }

    @Test
    public void helpAboutShowsHelpPage() throws Exception {
        click("aboutMenuItem");
        HelpWindow help = waitFor(() -> findInWindows(HelpWindow.class));
        JEditorPane pane = find(help, "htmlPane");
        // The page may load after the window is shown, so the test polls the document text.
        waitUntil(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).contains("Hill dose-response curves"));
        onEdt(() -> {
            help.dispose();
            return null;
        });
    }

    @Test
    public void exitReachesApplicationExit() throws Exception {
        int before = s_ExitRequests.get();
        click("exitMenuItem");
        // The listener refuses the exit, so the count rises by one and the JVM keeps running.
        assertEquals(before + 1, s_ExitRequests.get());
    }

    @Test
    public void closingWindowWritesValuesOnScreen() throws Exception {
        onEdt(() -> {
            ((JSpinner) find("spnED50Curve2")).setValue(60.0);
            ((JComboBox) find("cmbColorCurve2")).setSelectedItem("orange");
            // windowClosing() is called directly, so the frame stays open while the values on
            // screen are written to the home settings file.
            s_View.windowClosing(new WindowEvent(s_Frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        MainDocumentClass fresh = new MainDocumentClass();
        assertTrue(fresh.readSettingsFile());
        assertEquals(60.0, fresh.getEd50(1), 0.0);
        assertEquals("orange", fresh.getCurveColor(1));
        assertTrue(Files.readAllLines(new File(s_Home, "PlotSettings.txt").toPath()).contains("param.ed50.2\t60.0"));
    }

    @Test
    public void resizingResizesChartsWithTheirMenus() throws Exception {
        onEdt(() -> {
            s_Frame.setSize(s_Frame.getWidth() + 200, s_Frame.getHeight() + 100);
            s_Frame.validate();
            return null;
        });
        for (String host : new String[] {"pnlResponseVsDose", "pnlPotencyVsFraction"}) {
            // Each chart panel fills its host minus 2 pixels in each direction, and the new size
            // may only appear after layout.
            waitUntil(() -> chartPanel(host).getWidth() == ((Component) find(host)).getWidth() - 2
                    && chartPanel(host).getHeight() == ((Component) find(host)).getHeight() - 2);
        }
        List<String> commands = onEdt(() -> {
            List<String> returnValue = new ArrayList<>();
            collectCommands(chartPanel("pnlPotencyVsDose").getPopupMenu(), returnValue);
            return returnValue;
        });
        assertTrue(commands.toString(), commands.contains(ChartPanel.PROPERTIES_COMMAND));
        assertTrue(commands.contains(ChartPanel.SAVE_COMMAND));
        assertTrue(commands.contains(ChartPanel.ZOOM_IN_BOTH_COMMAND));
        // The chart popup menu keeps properties, save and zoom but has no print entry.
        assertFalse(commands.contains(ChartPanel.PRINT_COMMAND));
    }

    // ---------------------------------------------------------------- helpers

    private static MainDocumentClass document() throws Exception {
        // The view's document is private, so it is read by reflection.
        Field field = ValraNiaView.class.getDeclaredField("m_MainDoc");
        field.setAccessible(true);
        return (MainDocumentClass) field.get(s_View);
    }

    private EditSettingsDialog openSettings() throws Exception {
        // Advanced settings opens a modal dialog, and clicking through invokeAndWait would block
        // the test thread until that dialog closed.
        clickLater("mnuAdvanced");
        return waitFor(() -> findInWindows(EditSettingsDialog.class));
    }

    private JFileChooser openSaveScreen() throws Exception {
        clickLater("mnuSaveScreeen");
        return waitFor(() -> findInWindows(JFileChooser.class));
    }

    private void setBox(String name, boolean selected) throws Exception {
        // Clicking only on a mismatch keeps the box's listeners firing exactly when the state
        // really changes.
        if (((AbstractButton) find(name)).isSelected() != selected) {
            click(name);
        }
    }

    private void select(String name, String item) throws Exception {
        onEdt(() -> {
            ((JComboBox) find(name)).setSelectedItem(item);
            return null;
        });
    }

    private void click(String name) throws Exception {
        onEdt(() -> {
            ((AbstractButton) find(name)).doClick();
            return null;
        });
    }

    /** For controls that open a modal window: the click must not hold the test thread. */
    private void clickLater(String name) {
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(name)).doClick());
    }

    private static ChartPanel chartPanel(String host) {
        Container panel = find(host);
        // Returns null until the host's first child is a ChartPanel, which lets waitFor() keep
        // polling.
        return panel.getComponentCount() > 0 && panel.getComponent(0) instanceof ChartPanel ? (ChartPanel) panel.getComponent(0) : null;
    }

    private static JFreeChart chart(String host) {
        return chartPanel(host).getChart();
    }

    private static XYSeriesCollection dataset(String host) {
        return (XYSeriesCollection) chart(host).getXYPlot().getDataset();
    }

    /**
     * series() indexes this array by chart type, so position 0 is the response-against-dose host.
     */
    private static final String[] HOSTS = {"pnlResponseVsDose", "pnlPotencyVsResponse", "pnlPotencyVsDose", "pnlPotencyVsFraction"};

    /**
     * Reads item number item of series number series on the chart at HOSTS[chartType].
     */
    private static double series(int chartType, int series, int item) {
        return dataset(HOSTS[chartType]).getSeries(series).getY(item).doubleValue();
    }

    private static <T> T find(String name) {
        return find(s_Frame.getRootPane(), name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Container parent, String name) {
        List<Component> all = new ArrayList<>();
        collect(parent, all);
        for (Component c : all) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
        }
        return null;
    }

    private static void collect(Container parent, List<Component> all) {
        // A JMenu keeps its items in its popup, so getMenuComponents() is needed to reach them,
        // and with them the menu items found by name.
        Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents();
        for (Component child : children) {
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    private static void collectCommands(Container parent, List<String> commands) {
        List<Component> all = new ArrayList<>();
        collect(parent, all);
        for (Component c : all) {
            if (c instanceof JMenuItem) {
                commands.add(((JMenuItem) c).getActionCommand());
            }
        }
    }

    private static <T> T findInWindows(Class<T> type) {
        // Checks each showing window itself, then its descendants, and returns the first instance
        // of the requested type.
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                if (type.isInstance(window)) {
                    return type.cast(window);
                }
                List<Component> all = new ArrayList<>();
                collect(window, all);
                for (Component c : all) {
                    if (type.isInstance(c)) {
                        return type.cast(c);
                    }
                }
            }
        }
        return null;
    }

    /** Runs on the event thread, then lets the chart swap that updateCharts queues run too. */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        // The lists carry the result and any failure out of the lambda and back to the test
        // thread.
        List<T> result = new ArrayList<>();
        List<Exception> failure = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Exception | AssertionError ex) {
                failure.add(ex instanceof Exception ? (Exception) ex : new Exception(ex));
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        // A task that returns null yields null here.
        return result.get(0);
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // 200 tries with 50 ms pauses give about ten seconds before the test fails with "timed
        // out".
        for (int i = 0; i < 200; i++) {
            T value = onEdt(probe);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void waitUntil(Callable<Boolean> probe) throws Exception {
        // false is turned into null, so waitFor() keeps polling until the probe returns true.
        waitFor(() -> probe.call() ? Boolean.TRUE : null);
    }
}
