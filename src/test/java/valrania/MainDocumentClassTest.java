/*
 * Tests the document class without a GUI. Before each test, setUp points user.home and user.dir at
 * fresh temporary folders, so all settings-file reads and writes land there. The tests check that
 * defaults are written to the home folder, that saved values read back, and that a file in the
 * working folder takes precedence. They also check that lines without a TAB are refused. Finally,
 * they check that the chart series follow the Hill parameters and that a zero shape stops chart
 * creation with an error.
 */
package valrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainDocumentClassTest {
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();
    private File m_Home;
    private File m_WorkDir;

    @Before
    public void setUp() throws Exception {
        m_Home = m_Folder.newFolder("home");
        m_WorkDir = m_Folder.newFolder("work");
        // Both properties are set before any document is created, because the first read decides
        // which folders are used.
        System.setProperty("user.home", m_Home.getPath());
        System.setProperty("user.dir", m_WorkDir.getPath());
    }

    @Test
    public void firstReadWritesDefaultsToHome() throws Exception {
        MainDocumentClass doc = new MainDocumentClass();
        // With no file in either folder, the read still succeeds and writes the defaults into the
        // home folder only, as the check on the working folder below confirms.
        assertTrue(doc.readSettingsFile());
        List lines = Files.readAllLines(new File(m_Home, "PlotSettings.txt").toPath());
        assertTrue(lines.contains("param.ed50.2\t100.0"));
        assertTrue(lines.contains("ref.curve.potency.equals.1.color\tblue"));
        assertTrue(lines.contains("ref.curve.potency.equals.ed50.ratio.color\tblue"));
        assertTrue(lines.contains("ref.curve.ed50.vert.lines.enabled\ttrue"));
        assertTrue(lines.contains("ref.curve.potency.equals.1.enabled\tfalse"));
        assertFalse(new File(m_WorkDir, "PlotSettings.txt").exists());
        assertTrue(doc.getRefEnabled(MainDocumentClass.REF_LINE_TYPE_ED50_VERT_LINES));
        assertEquals("blue", doc.getRefColor(0));
        assertEquals(5.0, doc.getShape(0), 0.0);
    }

    @Test
    public void savedValuesAreReadBackAndWorkingFolderWins() throws Exception {
        MainDocumentClass doc = new MainDocumentClass();
        doc.readSettingsFile();
        doc.setShape(0, 3.0);
        doc.setCurveColor(1, "green");
        doc.setRefEnabled(0, true);
        doc.setRefColor(1, "violet");
        doc.setShadeInvalid(true);
        // A second document reads the file back, so the values below prove the round trip through
        // the file rather than the in-memory state.
        assertTrue(doc.saveSettingsFile());

        MainDocumentClass fresh = new MainDocumentClass();
        fresh.readSettingsFile();
        assertEquals(3.0, fresh.getShape(0), 0.0);
        assertEquals("green", fresh.getCurveColor(1));
        assertTrue(fresh.getRefEnabled(0));
        assertEquals("violet", fresh.getRefColor(1));
        assertTrue(fresh.getShadeInvalid());

        // This one-line file in the working folder wins over the home file, which still holds
        // shape 3.0. Its value 9.0 is the one read back.
        Files.write(new File(m_WorkDir, "PlotSettings.txt").toPath(), Arrays.asList("param.shape.1\t9.0"));
        fresh = new MainDocumentClass();
        fresh.readSettingsFile();
        assertEquals(9.0, fresh.getShape(0), 0.0);
    }

    @Test
    public void setSettingsIgnoresLineWithoutTab() {
        MainDocumentClass doc = new MainDocumentClass();
        // The second line separates key and value with a space, so it is dropped from the settings
        // and curve 2 keeps its default colour black.
        doc.setSettings(Arrays.asList("curve1.color\tgreen", "curve2.color green"));
        assertEquals(Arrays.asList("curve1.color\tgreen"), doc.getSettings());
        assertEquals("green", doc.getCurveColor(0));
        assertEquals("black", doc.getCurveColor(1));
    }

    @Test
    public void chartsCarryHillResults() {
        MainDocumentClass doc = new MainDocumentClass();
        doc.readSettingsFile();
        double ed50 = Math.sqrt(1000.0);
        doc.setEd50(0, ed50);
        // Curve 2 keeps its default ED50 of 100.0, so ratio is about 31.62 / 100 = 0.3162. Giving
        // it shape 2.0 makes the curves differ in steepness but not in ED50.
        doc.setShape(1, 2.0);
        double ratio = ed50 / doc.getEd50(1);
        assertTrue(doc.createChartPanelArray());

        XYSeriesCollection responseVsDose = dataset(doc, MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE);
        // Two curves and the two ED50 vertical lines, enabled by default.
        assertEquals(4, responseVsDose.getSeriesCount());
        // The 500th of 1000 log-spaced doses from 1 to 1000 is the square root of 1000.
        XYSeries curve1 = responseVsDose.getSeries(0);
        assertEquals(ed50, curve1.getX(500).doubleValue(), 1e-9);
        assertEquals(50.0, curve1.getY(500).doubleValue(), 1e-9);

        XYSeries potencyVsResponse = dataset(doc, MainDocumentClass.CHART_TYPE_POTENCY_VS_RESPONSE).getSeries(0);
        // At response 50 each curve sits at its own ED50, so the potency there equals the ED50
        // ratio, about 0.3162, whatever the shapes are. The fraction chart is checked at 0.5 in
        // the same way.
        assertEquals(ratio, potencyVsResponse.getY(potencyVsResponse.indexOf(50.0)).doubleValue(), 1e-9);
        XYSeries potencyVsQuantile = dataset(doc, MainDocumentClass.CHART_TYPE_POTENCY_VS_FRACTION).getSeries(0);
        assertEquals(ratio, potencyVsQuantile.getY(potencyVsQuantile.indexOf(0.5)).doubleValue(), 1e-9);
        // With no reference line enabled on this chart, only the potency curve is plotted.
        assertEquals(1, dataset(doc, MainDocumentClass.CHART_TYPE_POTENCY_VS_RESPONSE).getSeriesCount());

        // Enabling the ED50-ratio line adds a second, constant series at the ratio. Disabling the
        // vertical lines leaves only the two curves on the response chart.
        doc.setRefEnabled(MainDocumentClass.REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO, true);
        doc.setRefEnabled(MainDocumentClass.REF_LINE_TYPE_ED50_VERT_LINES, false);
        assertTrue(doc.createChartPanelArray());
        XYSeriesCollection withLine = dataset(doc, MainDocumentClass.CHART_TYPE_POTENCY_VS_RESPONSE);
        assertEquals(2, withLine.getSeriesCount());
        assertEquals(ratio, withLine.getSeries(1).getY(0).doubleValue(), 1e-12);
        assertEquals(2, dataset(doc, MainDocumentClass.CHART_TYPE_RESPONSE_VS_DOSE).getSeriesCount());
    }

    @Test
    public void zeroShapeIsRefused() {
        MainDocumentClass doc = new MainDocumentClass();
        doc.readSettingsFile();
        doc.setShape(1, 0.0);
        // A zero shape makes chart creation fail, with the message left in getLastError(). No
        // panel exists afterwards, and updateCharts() fails as well.
        assertFalse(doc.createChartPanelArray());
        assertEquals("Shape parameters cannot be zero", doc.getLastError());
        assertNull(doc.getChartPanel(0));
        assertFalse(doc.updateCharts());
    }

    /**
     * Reads the dataset behind one chart type's panel. It assumes that the panel exists.
     */
    private static XYSeriesCollection dataset(MainDocumentClass doc, int chartType) {
        return (XYSeriesCollection) doc.getChartPanel(chartType).getChart().getXYPlot().getDataset();
    }
}
