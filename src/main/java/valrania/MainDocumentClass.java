/*
 * Models two four-parameter Hill dose-response curves and turns them into four JFreeChart panels
 * (response vs dose, potency vs mean response, potency vs dose and potency vs response quantile),
 * with settings kept in a tab-separated key/value file. readSettingsFile or setSettings fills the
 * string map, and getSpecificsFromSettingsMap copies curve parameters, colors and flags from it
 * into per-curve arrays that the setters then change. createChartPanelArray derives scale and
 * range width from those arrays, then for each chart stores that chart's axis range in shared
 * fields that the series generators read while sampling points. saveSettingsFile first copies the
 * arrays back into the map through putSettingsInMap and then writes the whole map out. Missing
 * numeric settings are carried as Double.MAX_VALUE or Integer.MAX_VALUE rather than null.
 */
package valrania;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class MainDocumentClass {
    /**
     * Path of PlotSettings.txt chosen by readSettingsFile; saveSettingsFile writes to it, so
     * readSettingsFile has to run before any save.
     */
    private String m_SettingsFilename;
    /**
     * Raw TreeMap from setting key to string value; sorted keys give the saved file and
     * getSettings their alphabetical order. The typed fields below are copied out of it by
     * getSpecificsFromSettingsMap and back in by putSettingsInMap.
     */
    private Map m_SettingsMap;
    /**
     * Message from the latest failure; nothing here clears it on success, so it is only meaningful
     * right after a method returns false.
     */
    private String m_LastError;
    /**
     * One panel per chart type, indexed by the CHART_TYPE_ constants; entries stay null until
     * createChartPanelArray completes.
     */
    private ChartPanel [] m_ChartPanelArray;
    /**
     * Per-curve Hill parameters, index 0 for curve 1 and 1 for curve 2; Double.MAX_VALUE marks a
     * value missing from the settings.
     */
    private double [] m_Ed50;
    private double [] m_Shape;
    private double [] m_LowerLim;
    private double [] m_UpperLim;
    private String [] m_CurveColor;
    /**
     * Reciprocal of each shape, filled by calculateDerivedVariables; the log-space formulas divide
     * or multiply by this instead of the shape.
     */
    private double [] m_Scale;
    /**
     * Upper limit minus lower limit per curve, the height of each curve's response range.
     */
    private double [] m_Diff;
    /**
     * Enabled flag and color per reference line type, indexed by the REF_LINE_TYPE_ constants.
     */
    private boolean [] m_RefEnabled;
    private boolean m_ShadeInvalid;
    private String [] m_RefColor;
    /**
     * When set, the x range of potency vs response and the y range of response vs dose ignore the
     * stored axis settings and fit the curve limits instead.
     */
    private boolean m_PotencyVsResponseAutoScale, m_ResponseVsDoseAutoScale;

    /**
     * Axis range of the chart currently being built; createChartPanelArray sets them per chart
     * before calling the series generators, which sample between these bounds.
     */
    private double m_XAxisMax, m_XAxisMin, m_YAxisMax, m_YAxisMin;
    /**
     * Remembered save location and image type, round-tripped through the last.directory and
     * last.file.type keys.
     */
    private String m_LastDirectory, m_LastFileType;
    /**
     * Number of curves; much of the math below names indices 0 and 1 directly, so this cannot
     * change on its own.
     */
    private final int MAX_CURVES = 2;

    /**
     * Declares no members, so it behaves exactly as NumberAxis.
     */
    public class CustomYNumberAxis extends NumberAxis {
    }

    /**
     * Log-scale axis used wherever DEFAULT_LOG_X_AXIS or DEFAULT_LOG_Y_AXIS is true for the chart.
     */
    public class CustomLogarithmicAxis extends LogarithmicAxis {

        public CustomLogarithmicAxis(String s) {
        	// Logarithmic axis that displays tick labels as straight numbers.
            super(s);
            setAllowNegativesFlag(false);
        } 

        /**
         * Only exact powers of ten from .001 to 10000 get text; the comparison is exact, so any
         * other tick value, such as 20 or 0.5, is drawn with an empty label.
         */
        protected String makeTickLabel(double val, boolean f) {
        	// Displays tick labels in non-exponent format.
            String returnValue = "";
            if (val == .001) {
                returnValue = ".001";
            } else if (val == .01) {
                returnValue = ".01";
            } else if (val == .1) {
                returnValue = ".1";
            } else if (val == 1.0) {
                returnValue = "1";
            } else if (val == 10.0) {
                returnValue = "10";
            } else if (val == 100.0) {
                returnValue = "100";
            } else if (val == 1000.0) {
                returnValue = "1000";
            } else if (val == 10000.0) {
                returnValue = "10000";
            }
 			return returnValue;
        }
 
    }
    
   
    // Define the supported chart types
    public static final int CHART_TYPE_RESPONSE_VS_DOSE=0;

    public static final int CHART_TYPE_POTENCY_VS_RESPONSE=1;

    public static final int CHART_TYPE_POTENCY_VS_DOSE=2;

    public static final int CHART_TYPE_POTENCY_VS_FRACTION=3;

    /**
     * Chart type constants 0 to 3 double as indexes into every per-chart array below, the rows of
     * SHOW_REF_LINES, NUM_CURVE_SERIES and m_ChartPanelArray, so their order must match those
     * arrays.
     */
    public static final int NUM_CHART_TYPES = 4;

    /**
     * curveType argument for createPotencyVsDoseData, also used there as the index of the curve
     * whose dose is on the x axis: 0 samples curve 1's dose, 1 samples curve 2's.
     */
    public static final int POTENCY_VS_REF_CHEM_DOSE = 0;

    public static final int POTENCY_VS_TEST_CHEM_DOSE = 1;

    // Supported reference lines
    public static final int REF_LINE_TYPE_POTENCY_EQUALS_1 =0;

    public static final int REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO =1;

    public static final int REF_LINE_TYPE_ED50_VERT_LINES=2;

    /**
     * Reference line constants index the columns of SHOW_REF_LINES and the NUM_LINES and
     * DEFAULT_REF_LINE_ arrays.
     */
    public static final int NUM_REF_LINE_TYPES=3;


    // Define the order of the Hill parameters
    public static final String [] PARAM_PREFIX = {"shape","ed50","lower.lim","upper.lim"};

    // Default step sizes for the Hill parameters
    public static final double [] PARAM_STEP = {1.0,1.0,1.0,1.0};

    // Limits on the input parameter values
    public static final double [] PARAM_MIN_ALLOWED = {1.0,1.0,0.0,1.0};
    /**
     * Parallel to PARAM_PREFIX: writeDefaultSettings stores each pair as
     * param.<prefix>.min.allowed and param.<prefix>.max.allowed, e.g. param.lower.lim.min.allowed
     * = 0.0.
     */
    public static final double [] PARAM_MAX_ALLOWED = {100.0,100.0,99.0,100.0};

    // Number of Hill parameter types
    public static final int NUM_PARAM_TYPES=4;

    /**
     * How many curve series each chart type adds before any reference lines; the renderer styles
     * series 0 up to this count with curve colors and starts reference line styling at this index.
     */
    private static final int [] NUM_CURVE_SERIES = {2,1,2,1};
    /**
     * How many series each reference line type adds: the ED50 marker adds one per curve, the
     * horizontal lines one each.
     */
    private static final int [] NUM_LINES = {1,1,2};

    // Default axis values for each chart type
    private static final double [] DEFAULT_X_AXIS_MIN=        {1.0,0.0,1.0,0.0};
    /**
     * Per-chart default axes and titles in CHART_TYPE_ order; log axes default to a positive
     * minimum such as 0.001, and the quantile chart spans 0 to 1.
     */
    private static final double [] DEFAULT_X_AXIS_MAX=     {1000.0,100.0,1000.0,1.0};
    private static final double [] DEFAULT_Y_AXIS_MIN=        {0.0,0.001,0.001,0.001};
    private static final double [] DEFAULT_Y_AXIS_MAX=        {100.0,10,10,10.0};
    private static final boolean [] DEFAULT_LOG_X_AXIS =      {true,false,true,false};
    private static final boolean [] DEFAULT_LOG_Y_AXIS =      {false,true,true,true};
    private static final String [] DEFAULT_CHART_TITLE =      {"Response vs Dose", "Potency vs Response","Potency vs Dose","Potency vs Quantile"};
    private static final String [] DEFAULT_X_AXIS_TITLE =    {"Dose","Mean Response","Dose","Response Quantile"};
    private static final String [] DEFAULT_Y_AXIS_TITLE =    {"Mean Response","Relative Potency","Relative Potency","Relative Potency"};

    // Default values for reference lines
    private static final boolean [] DEFAULT_REF_LINE_ENABLED =             {false,false,true};
    /**
     * Per reference line defaults in REF_LINE_TYPE_ order; the ED50 lines default on and dotted,
     * the two horizontal lines off and dashed.
     */
    private static final double  [] DEFAULT_REF_LINE_THICKNESS =        {1.0,1.0,1.0};
    private static final String [] DEFAULT_REF_LINE_COLOR =             {"blue","blue","blue"};
    private static final String [] DEFAULT_REF_LINE_TYPE=               {"dashed","dashed","dotted"};

    /**
     * Default colors for curve 1 and curve 2.
     */
    private static final String [] DEFAULT_CURVE_COLOR =  {"red","black"};

    // The colors that users can select from for their curves and other items
    private static final String[] COLOR_OPTIONS = {"red","darkred","green","darkgreen","blue","darkblue","orange","violet","yellow","black","gray","darkgray"};

    // This array [chart][ref_line] indicates which reference lines will display on which charts
    private static boolean [][] SHOW_REF_LINES ={
        {false,false,true},  // Chart 0 - Response vs. Dose
        {true,true,false},         // Chart 1 - Potency vs. Response
        {true,true,false},         // Chart 2 - Potency vs Dose
        {true,true,false}};        // Chart 3 - Potency vs Quantile (confusing name, refers to Response Quantile)

    /**
     * Stroke width for the curves when curve.line.thickness is absent or unparsable.
     */
    private static double DEFAULT_HILL_LINE_THICKNESS = 3.0;

    /**
     * Samples per curve when curve.num.points is absent or unparsable.
     */
    private static int DEFAULT_NUM_CURVE_POINTS = 1000;

    /**
     * Arrays start zeroed, so both shapes are 0 until settings are loaded or set;
     * createChartPanelArray returns false with a shape error if called before then.
     */
    public MainDocumentClass() {
        m_SettingsMap = new TreeMap();
        m_Ed50 = new double[MAX_CURVES];
        m_Shape = new double[MAX_CURVES];
        m_LowerLim = new double[MAX_CURVES];
        m_UpperLim = new double[MAX_CURVES];
        m_Scale = new double[MAX_CURVES];
        m_Diff = new double[MAX_CURVES];
        m_CurveColor = new String[MAX_CURVES];
        m_ChartPanelArray = new ChartPanel[NUM_CHART_TYPES];
        m_RefEnabled = new boolean[NUM_REF_LINE_TYPES];
        m_RefColor = new String[NUM_REF_LINE_TYPES];
        m_PotencyVsResponseAutoScale=true;
        m_ResponseVsDoseAutoScale=true;
        m_ShadeInvalid=false;
        m_LastDirectory = "";
        m_LastFileType = "jpg";
    }

    // Methods to set various member variables

    public void setEd50(int idx, double val) {
        m_Ed50[idx] = val;
    }

    public void setShape(int idx,double val) {
        m_Shape[idx] = val;
    }

    public void setLowerLim(int idx, double val) {
        m_LowerLim[idx]=val;
    }

    public void setUpperLim(int idx, double val) {
        m_UpperLim[idx]=val;
    }

    public void setCurveColor(int idx, String color) {
        m_CurveColor[idx]=color;
    }

    public void setRefEnabled(int idx, boolean enabled) {
        m_RefEnabled[idx]=enabled;
    }

    public void setRefColor(int idx, String color) {
        m_RefColor[idx]=color;
    }

    public void setShadeInvalid(boolean enabled) {
        m_ShadeInvalid= enabled;
    }

    public boolean getShadeInvalid() {
        return m_ShadeInvalid;
    }

    public void setLastDirectory(String value) {
        m_LastDirectory = value;
    }

    public String getLastFileType() {
        return m_LastFileType;
    }

    public void setLastFileType(String value) {
        m_LastFileType = value;
    }

    // Methods to get various member variables
    public double getEd50(int idx) {
        return m_Ed50[idx];
    }

    public double getShape(int idx) {
        return m_Shape[idx];
    }

    public double getLowerLim(int idx) {
        return m_LowerLim[idx];
    }
    
    public double getUpperLim(int idx) {
        return m_UpperLim[idx];
    }

    public String getCurveColor(int idx) {
        return m_CurveColor[idx];
    }

    public boolean getRefEnabled(int idx) {
        return m_RefEnabled[idx];
    }

    public String getRefColor(int idx) {
        return m_RefColor[idx];
    }

    /**
     * Size of COLOR_OPTIONS, paired with getColorOption to list the selectable color names in
     * order.
     */
    public int getNumColorOptions() {
        return COLOR_OPTIONS.length;
    }

    public String getColorOption(int idx) {
        return COLOR_OPTIONS[idx];
    }
    
    public String getLastDirectory() {
        return m_LastDirectory;
    }

    /**
     * Falls back to defaultVal whenever the one-argument form returns its Double.MAX_VALUE marker:
     * key absent, value not a number, or a stored value that is itself Double.MAX_VALUE.
     */
    public double getDoubleValueFromMap(String key, double defaultVal) {
        double returnValue;
        returnValue = getDoubleValueFromMap(key);
        if (returnValue == Double.MAX_VALUE) {
            returnValue = defaultVal;
        }
        return returnValue;
    }
    
    /**
     * Linear, case-sensitive search of COLOR_OPTIONS; a name not in the list, or null, yields 0,
     * the index of red.
     */
    public int getColorIndex(String colorStr) {
        int returnValue = 0;
        for (int i=0;i<COLOR_OPTIONS.length;i++) {
            if (COLOR_OPTIONS[i].equals(colorStr)) {
                returnValue = i;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Null for every index until charts have been built successfully.
     */
    public ChartPanel getChartPanel(int idx) {
        return m_ChartPanelArray[idx];
    }

    public String getLastError() {
        return m_LastError;
    }

    /**
     * One key TAB value string per entry in sorted key order, skipping null keys or values; this
     * is the line format setSettings and readSettingsFile parse.
     */
    public List getSettings() {
        List returnValue = new ArrayList();
        Iterator it = m_SettingsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey()  != null && entry.getValue() != null) {
                returnValue.add(entry.getKey().toString() + "\t" + entry.getValue().toString());
            }   
        }
        return returnValue;
    }

    /**
     * Replaces the whole map, so any key not in the list is lost and curve parameters missing from
     * it become Double.MAX_VALUE. String.split drops trailing empty fields, so a line of just key
     * TAB splits to one token and is skipped, and text after a second tab is ignored. Reference
     * line flags and colors absent from the list keep their previous values, because
     * getSpecificsFromSettingsMap only assigns them when the key exists.
     */
    public void setSettings(List settingsList) {
        Iterator it = settingsList.iterator();
        String line;
        String [] tokens;
        m_SettingsMap.clear();
        while(it.hasNext()) {
            line = (String) it.next();
            tokens = line.split("\t");
            // Only include settings where key and value are not null
            if (tokens.length > 1 && tokens[1] != null) {
                m_SettingsMap.put(tokens[0],tokens[1]);
            }
        }
        getSpecificsFromSettingsMap();
    }

    // Create the charts if they have not been created yet.
    public boolean updateCharts() {
        // Builds only the first time: once panel 0 exists this returns true without rebuilding, so
        // changed parameters need a direct createChartPanelArray call.
        boolean returnValue=true;
        if (m_ChartPanelArray[0] == null) {
        	returnValue = createChartPanelArray();
        }
        
        return returnValue;
    }

    /**
     * Rebuilds all four panels from the current fields and settings map; returns false, with
     * m_LastError set, when a shape is zero.
     */
    public boolean createChartPanelArray() {
    	// Create the data series and then the charts.
        boolean returnValue=true;
        JFreeChart chart = null;
        ChartPanel pnl = null;
        int chartIdx;
        // Cleared first so that a failed build leaves every panel null rather than a mix of old
        // and new charts.
        for (chartIdx =0;chartIdx < NUM_CHART_TYPES;chartIdx++) {
            m_ChartPanelArray[chartIdx] = null;
        }
        // Font sizes fall back to 20 and 24 when their keys are missing; a non-integer value also
        // records m_LastError through getIntValueFromMap.
        int annotFontSize = getIntValueFromMap("annot.font.size");
        int titleFontSize = getIntValueFromMap("title.font.size");
        if (annotFontSize == Integer.MAX_VALUE) {
            annotFontSize = 20;
        }
        if (titleFontSize == Integer.MAX_VALUE) {
            titleFontSize = 24;
        }
        if (returnValue) {
            // Scale and range width must exist before any series is sampled, since the generators
            // read m_Scale and m_Diff.
            returnValue = calculateDerivedVariables();
        }
        if (returnValue) {
        	// Create an XY chart for each chart type
            for (chartIdx=0;chartIdx<NUM_CHART_TYPES;chartIdx++)  {
                // Stored in shared fields because createHillFitCurveData, createLineData and the
                // potency generators read the current chart's range from them.
                m_XAxisMin = getXAxisMin(chartIdx);
                m_XAxisMax = getXAxisMax(chartIdx);
                m_YAxisMin = getYAxisMin(chartIdx);
                m_YAxisMax = getYAxisMax(chartIdx);
                String xAxisTitle = getXAxisTitle(chartIdx);
                String yAxisTitle = getYAxisTitle(chartIdx);

                NumberAxis domainAxis;

                // Log or linear is fixed per chart type by DEFAULT_LOG_X_AXIS and
                // DEFAULT_LOG_Y_AXIS; no setting changes it.
                if (isLogXAxis(chartIdx)) {
                    domainAxis = new CustomLogarithmicAxis(xAxisTitle);
                } else {
                    domainAxis = new NumberAxis(xAxisTitle);
                }
                NumberAxis rangeAxis;
                if (isLogYAxis(chartIdx)) {
                    rangeAxis = new CustomLogarithmicAxis(yAxisTitle);
                } else {
                    rangeAxis = new NumberAxis(yAxisTitle);
                }

                domainAxis.setRange(m_XAxisMin,m_XAxisMax);
                domainAxis.setMinorTickCount(0);
                rangeAxis.setRange(m_YAxisMin,m_YAxisMax);
                rangeAxis.setMinorTickCount(0);

                XYSeriesCollection dataset = new XYSeriesCollection();
                // Series order is significant: curve series are added first and reference lines
                // after them in line type order, matching the renderer indexes assigned below.
                if (chartIdx == CHART_TYPE_RESPONSE_VS_DOSE) {
                    // Response vs. Dose
                    XYSeries xySeries;
                    for (int curveIdx=0;curveIdx < MAX_CURVES; curveIdx++) {
                        xySeries = new XYSeries("");
                        createHillFitCurveData(xySeries,curveIdx);
                        dataset.addSeries(xySeries);
                    }
                } else if (chartIdx == CHART_TYPE_POTENCY_VS_DOSE) {
                    // 2 curves on this plot - Potency vs. Test Amount and
                    //                         Potency vs. Reference Amount
                    XYSeries xySeries;
                    xySeries = new XYSeries("");
                    createPotencyVsDoseData(xySeries,POTENCY_VS_REF_CHEM_DOSE);
                    dataset.addSeries(xySeries);
                    xySeries = new XYSeries("");
                    createPotencyVsDoseData(xySeries,POTENCY_VS_TEST_CHEM_DOSE);
                    dataset.addSeries(xySeries);
                }  else if (chartIdx == CHART_TYPE_POTENCY_VS_RESPONSE) {
                    XYSeries xySeries;
                    xySeries = new XYSeries("");
                    createPotencyVsResponseData(xySeries);
                    dataset.addSeries(xySeries);
                } else if (chartIdx == CHART_TYPE_POTENCY_VS_FRACTION) {
                    XYSeries xySeries;
                    xySeries = new XYSeries("");
                    createPotencyVsFractionData(xySeries);
                    dataset.addSeries(xySeries);
                }
                int lineIdx;
                for (lineIdx=0;lineIdx<NUM_REF_LINE_TYPES;lineIdx++) {
                    if (showRefLine(chartIdx,lineIdx)) {
                        createLineData(dataset,lineIdx);
                    }
                }
                
            	// With data supplied for the charts, create all the X-Y plot charts
                chart = ChartFactory.createXYLineChart(
                        "",    //title
                        xAxisTitle,  // x axis label
                        yAxisTitle,   // y axis label
                        dataset,             // plot data
                        PlotOrientation.VERTICAL,
                        false,   // legend
                        true,    // tooltips
                        false        // urls
                );



                // The chart is created untitled and given a TextTitle here so the title can use
                // the configured font size.
                String titleStr = getTitleStr(chartIdx);
                TextTitle title = new TextTitle(titleStr,new Font("SansSerif", Font.BOLD,titleFontSize));
                chart.setTitle(title);

                // Turn off anti-aliasing
                chart.setAntiAlias(false);

                chart.setBackgroundPaint(Color.WHITE);

                XYPlot plot = chart.getXYPlot();
                plot.setBackgroundPaint(Color.WHITE);
                // Gray background bands are drawn only on the potency vs response chart, and only
                // when shade.undefined.regions was true.
                if (m_ShadeInvalid && chartIdx == CHART_TYPE_POTENCY_VS_RESPONSE) {
                    addPotencyVsResponseGrayRegions(plot);
                }

                // The cast relies on createXYLineChart installing an XYLineAndShapeRenderer as the
                // plot renderer.
                XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();

                renderer.setDrawSeriesLineAsPath(true);

                int curveIdx;
                // NUM_CURVE_SERIES[chartIdx] is the number of curve series this chart added. They are
                // styled with the curve colors by position.
                for (curveIdx=0;curveIdx<NUM_CURVE_SERIES[chartIdx];curveIdx++) {
                    renderer.setSeriesPaint(curveIdx,getJavaColor(m_CurveColor[curveIdx]));
                    renderer.setSeriesLinesVisible(curveIdx,true);
                    renderer.setSeriesShapesVisible(curveIdx,false);
                    renderer.setSeriesStroke(curveIdx,getCurveStroke(curveIdx));
                }
                // Reference line series follow the curve series. Example: on response vs dose with
                // ED50 lines on, series 0 and 1 are the Hill curves and series 2 and 3 are the two
                // ED50 markers, colored like curves 1 and 2; on potency vs response with both
                // horizontal lines on, series 1 is potency 1 and series 2 the ED50 ratio.
                int renderIdx = NUM_CURVE_SERIES[chartIdx];
                for (lineIdx=0;lineIdx<NUM_REF_LINE_TYPES;lineIdx++) {
                    if (showRefLine(chartIdx,lineIdx)) {
                        for (curveIdx=0;curveIdx<NUM_LINES[lineIdx];curveIdx++) {
                            String colorStr = getRefLineColor(lineIdx,curveIdx);
                            renderer.setSeriesPaint(renderIdx,getJavaColor(colorStr));
                            renderer.setSeriesLinesVisible(renderIdx,true);
                            renderer.setSeriesShapesVisible(renderIdx,false);
                            renderer.setSeriesStroke(renderIdx,getRefLineStroke(lineIdx));
                            renderIdx++;
                        }
                    }
                }
                // Replaces the factory's default axes with the log or linear axes ranged above.
                plot.setDomainAxis(domainAxis);
                plot.setRangeAxis(rangeAxis);
                plot.setRenderer( renderer);

                // ChartPanel flags in order: properties menu on, save on, print off, zoom on,
                // tooltips off.
                pnl = new ChartPanel(chart,true,
                        true,false,
                        true,false );

                m_ChartPanelArray[chartIdx] = pnl;
            }
        }
        return returnValue;
    }

    /**
     * A reference line is drawn only when SHOW_REF_LINES allows it on this chart and the user has
     * it enabled.
     */
    private boolean showRefLine(int chartIdx,int refLineType) {
        boolean returnValue = false;
        if (SHOW_REF_LINES[chartIdx][refLineType]) {
            returnValue = m_RefEnabled[refLineType];
        }
        return returnValue;
    }

    /**
     * ED50 markers add two three-point series, one per curve: from the left edge at the mid
     * response across to the ED50 dose, then straight down to the bottom edge. With lower 20,
     * upper 80 and ED50 10, curve 1's marker runs (xmin, 50), (10, 50), (10, ymin). Each
     * horizontal type adds one two-point series across the current x range.
     */
    private void createLineData(XYSeriesCollection dataset,int lineType) {
        XYSeries xySeries = new XYSeries("");
        if (lineType == REF_LINE_TYPE_ED50_VERT_LINES) {
            // For each curve, add a line from the y axis at the midpoint response
            // to the ED50 and then down to the x axis
            xySeries.add(m_XAxisMin,(m_LowerLim[0] + m_UpperLim[0]) / 2.0);
            xySeries.add(m_Ed50[0],(m_LowerLim[0] + m_UpperLim[0]) / 2.0);
            xySeries.add(m_Ed50[0],m_YAxisMin);
            dataset.addSeries(xySeries);

            xySeries = new XYSeries("");
            xySeries.add(m_XAxisMin,(m_LowerLim[1] + m_UpperLim[1]) / 2.0);
            xySeries.add(m_Ed50[1],(m_LowerLim[1] + m_UpperLim[1]) / 2.0);
            xySeries.add(m_Ed50[1],m_YAxisMin);
            dataset.addSeries(xySeries);
        } else {
            double y;
            // Horizontal reference lines
            if (lineType == REF_LINE_TYPE_POTENCY_EQUALS_1) {
                // Potency = 1
                y = 1.0;
            } else {
                // Potency = ratio of the ED50 values
                y = m_Ed50[0] / m_Ed50[1];
            }
            // The ratio line sits at ED50 of curve 1 over ED50 of curve 2, e.g. 10 / 100 = 0.1
            // with the defaults, the constant potency the formulas give when both curves share
            // shape and limits.
            xySeries.add(m_XAxisMin,y);
            xySeries.add(m_XAxisMax,y);
            dataset.addSeries(xySeries);
        }
    }

    /**
     * Shades responses below both lower limits and above both upper limits, where neither curve
     * reaches that response; the bands between the two curves' limits are left clear. Axis bounds
     * are recomputed here through the getters and match the chart's shared fields.
     */
    private void addPotencyVsResponseGrayRegions(XYPlot plot) {
        double minX = Math.min(m_LowerLim[0],m_LowerLim[1]);
        double maxX = Math.max(m_UpperLim[0],m_UpperLim[1]);

        double initY = getYAxisMin(CHART_TYPE_POTENCY_VS_RESPONSE);
        double height = getYAxisMax(CHART_TYPE_POTENCY_VS_RESPONSE) - initY;

        double initX = getXAxisMin(CHART_TYPE_POTENCY_VS_RESPONSE);
        double finalX = getXAxisMax(CHART_TYPE_POTENCY_VS_RESPONSE);
        // Example with autoscale and both lower limits 20: initX = 20 - 5 = 15, so width1 = 5 and
        // the band covers responses 15 to 20; a band with zero or negative width is skipped.
        double width1 = minX - initX;
        double width2 = finalX - maxX;

        Color fillPaint = new Color(230, 230, 230);

        XYShapeAnnotation shadeRegion1, shadeRegion2;

        if (width1 > 0) {
            Rectangle2D.Double rect = new Rectangle2D.Double(initX,initY,width1,height);
            // Null stroke and outline paint give a fill-only rectangle, placed in the background
            // layer behind the series.
            shadeRegion1 = new XYShapeAnnotation(rect,null,null,fillPaint);
            plot.getRenderer().addAnnotation(shadeRegion1,Layer.BACKGROUND);
        }

        if (width2 > 0){
            Rectangle2D.Double rect = new Rectangle2D.Double(maxX,initY,width2,height);
            shadeRegion2 = new XYShapeAnnotation(rect,null,null,fillPaint);
            plot.getRenderer().addAnnotation(shadeRegion2,Layer.BACKGROUND);
        }
    }


    /**
     * Sets scale to 1/shape, e.g. shape 5 gives 0.2, and diff to upper minus lower; a zero shape
     * on either curve makes it return false with m_LastError set, though the diffs are still
     * updated.
     */
    private boolean calculateDerivedVariables() {
        boolean returnValue=true;
        if (m_Shape[0] != 0.0 && m_Shape[1] != 0.0) {
            m_Scale[0] = 1.0 / m_Shape[0];
            m_Scale[1] = 1.0 / m_Shape[1];
        } else {
        	// ensure there will not be a divide by zero exception
            m_LastError = "Shape parameters cannot be zero";
            returnValue = false;
        }
        m_Diff[0] = m_UpperLim[0] - m_LowerLim[0];
        m_Diff[1] = m_UpperLim[1] - m_LowerLim[1];
        return returnValue;
    }

    /**
     * Samples the Hill curve y = lower + (upper - lower) * x^s / (ED50^s + x^s) at points spaced
     * evenly in log dose, so the x range must be positive. The last sample is at i = numPoints -
     * 1, just short of xmax. With the defaults, x = ED50 = 10 gives the factor 0.5 and y = 20 + 60
     * * 0.5 = 50. Nothing is added while any parameter holds the Double.MAX_VALUE marker.
     */
    private void createHillFitCurveData(XYSeries xySeries, int curveIdx) {
        double x,y;
        int i;
        int numPoints = getNumCurvePoints();
        // Create the curve for response vs dose.
        if (m_Ed50[curveIdx] < Double.MAX_VALUE &&
                m_LowerLim[curveIdx] < Double.MAX_VALUE &&
                m_Shape[curveIdx]<Double.MAX_VALUE &&
                m_UpperLim[curveIdx]<Double.MAX_VALUE) {
            for (i=0;i<numPoints;i++) {
                x = Math.exp(Math.log(m_XAxisMin) + (double) i / (double) numPoints * (Math.log(m_XAxisMax) - Math.log(m_XAxisMin)));
                double mult = Math.pow(x,m_Shape[curveIdx]) / (Math.pow(m_Ed50[curveIdx],m_Shape[curveIdx]) + Math.pow(x,m_Shape[curveIdx]));
                y = m_LowerLim[curveIdx] + m_Diff[curveIdx] * mult;
                xySeries.add(x,y);
            }
        }
    }

    /**
     * For each dose x of curve curveType, finds the dose of the other curve giving the same
     * response and plots potency as curve 1's dose over curve 2's dose in both cases; mult is -1
     * for curveType 0 and +1 for curveType 1 to flip the log ratio accordingly. XYSeries keeps
     * points sorted by x by default, so the edge points added after the loop fall into place.
     */
    private void createPotencyVsDoseData(XYSeries xySeries,int curveType) {
        double x = 0.0;
        int curveIdx2 = 1 - curveType;
        double mult = Math.pow(-1.0,curveType + 1);
        double y;
        int numPoints = getNumCurvePoints();
        if (paramsSet()) {
            for (int i=0;i<numPoints;i++) {
                x = Math.exp(Math.log(m_XAxisMin) + (double) i / (double) numPoints * (Math.log(m_XAxisMax) - Math.log(m_XAxisMin)));
                // tmp = 1 + (ED50/x)^shape, so this curve's response R is lower + diff / tmp, and
                // multTop / multBottom equals (R - lower2) / (upper2 - R); the other dose is
                // ED50_2 times that ratio to the power scale2. Example with defaults, curveType 0
                // at x = 10: tmp = 2, R = 50, ratio 1, other dose 100, potency 10 / 100 = 0.1.
                double tmp = 1 + Math.exp((Math.log(m_Ed50[curveType]) - Math.log(x)) / m_Scale[curveType]);
                double multBottom= tmp * (m_UpperLim[curveIdx2] - m_LowerLim[curveType]) - m_Diff[curveType];
                double multTop = m_Diff[curveType] + tmp * (m_LowerLim[curveType] - m_LowerLim[curveIdx2]);
                // Skips doses whose response lies outside the other curve's open range (lower2,
                // upper2), where no equivalent dose exists and the log would be undefined.
                if (multBottom != 0 && multTop / multBottom > 0 && x > 0) {

                    y = Math.log(m_Ed50[curveIdx2]) + m_Scale[curveIdx2] * Math.log(multTop / multBottom) - Math.log(x);
                    y = Math.exp(y * mult);
                    xySeries.add(x,y);
                }
            }
            // This is potency at infinity (undefined point)
            double tmp = m_Diff[curveType] / (m_UpperLim[curveIdx2] - m_LowerLim[curveType]) - 1;
            // tmp is (ED50/x)^shape at the dose where this curve's response equals the other
            // curve's upper limit, making multBottom zero and the equivalent dose infinite; that
            // dose exists only when tmp is positive. A point pinned to the top or bottom edge,
            // chosen by the sign of mult * multTop, is added there so the curve runs off the
            // chart, and only if it extends past the y values already sampled.
            if (tmp > 0) {
                tmp = Math.log(m_Ed50[curveType]) - m_Scale[curveType] * Math.log(tmp);
                x = Math.exp(tmp);
                tmp = 1+ Math.exp((Math.log(m_Ed50[curveType]) -  Math.log(x)) / m_Scale[curveType]);
                double multTop = mult * (m_Diff[curveType] + tmp * (m_LowerLim[curveType] - m_LowerLim[curveIdx2]));
                if (multTop  > 0) {
                    y = m_YAxisMax;
                } else {
                    y = m_YAxisMin;
                }
                if (y > xySeries.getMaxY() || y < xySeries.getMinY()) {
                    xySeries.add(x,y);
                }
            }
            // This is potency at 0 (undefined point)
            tmp = -1 - m_Diff[curveType] / (m_LowerLim[curveType] - m_LowerLim[curveIdx2]);
            // Same idea at the dose where this curve's response equals the other curve's lower
            // limit, making multTop zero and the equivalent dose zero; here tmp = -1 - diff /
            // (lower - lower2) is (ED50/x)^shape at that dose.
            if (tmp > 0) {
                tmp = Math.log(m_Ed50[curveType]) - m_Scale[curveType] * Math.log(tmp);
                x = Math.exp(tmp);
                tmp = 1+ Math.exp((Math.log(m_Ed50[curveType]) - Math.log(x)) / m_Scale[curveType]);
                double multBottom = tmp * (m_UpperLim[curveIdx2] - m_LowerLim[curveType]) - m_Diff[curveType];
                if (multBottom > 0) {
                    y = m_YAxisMin;
                } else {
                    y = m_YAxisMax;
                }
                if (y > xySeries.getMaxY() || y < xySeries.getMinY()) {
                    xySeries.add(x,y);
                }
            }
        }
    }

    /**
     * Potency at a dose x of curve 2: curve 2's response is mapped to the curve 1 dose giving the
     * same response and divided by x, the curveType 1 case of createPotencyVsDoseData. Returns
     * Double.MAX_VALUE where no equivalent dose exists. Example with defaults at x = 100: tmp = 2,
     * ratio 60 / 60 = 1, result 10 / 100 = 0.1.
     */
    private double calculatePotencyFromDose(double x) {
        double y = Double.MAX_VALUE;
        double tmp = 1 + Math.exp((Math.log(m_Ed50[1]) - Math.log(x)) / m_Scale[1]);
        double multTop = m_Diff[1] + tmp * (m_LowerLim[1] - m_LowerLim[0]);
        double multBottom = tmp * (m_UpperLim[0] - m_LowerLim[1]) - m_Diff[1];

        if (multBottom != 0 && multTop / multBottom > 0 && x > 0) {
            y = Math.log(m_Ed50[0]) + m_Scale[0] * Math.log(multTop / multBottom) - Math.log(x);
            y = Math.exp(y);
        }
        return y;
    }

    /**
     * x here is a mean response R. Each curve's dose for R is ED50 * ((R - lower) / (upper -
     * R))^scale, and potency is curve 1's dose over curve 2's; both doses exist only where R is
     * inside both curves' ranges, so the sampled backbone runs over the overlap of those ranges
     * clipped to the axis.
     */
    private void createPotencyVsResponseData(XYSeries xySeries) {
        int i;
        double x;
        int numPoints = getNumCurvePoints();
        double y;
        if (paramsSet()) {
            double startX = Math.max(m_XAxisMin,Math.max(m_LowerLim[0],m_LowerLim[1]));
            double endX = Math.min(m_XAxisMax,Math.min(m_UpperLim[0],m_UpperLim[1]));

            // Create a curve segment to the left of where curves cannot overlap.
            if (startX > m_XAxisMin) {
                // A single point at startX pinned to the top or bottom edge shows where the
                // backbone heads: if curve 1's lower limit is lower, curve 2's dose tends to zero
                // as R nears startX and potency grows without bound, so the point goes to the top;
                // with equal lower limits, whichever curve has the larger scale decides.
                y = Double.MAX_VALUE;
                if (m_LowerLim[0] < m_LowerLim[1]) {
                    y = m_YAxisMax;
                } else if (m_LowerLim[0] > m_LowerLim[1]) {
                    y = m_YAxisMin;
                } else {
                    if (m_Scale[1] > m_Scale[0]) {
                        y = m_YAxisMax;
                    } else if (m_Scale[1] < m_Scale[0]) {
                        y = m_YAxisMin;
                    } else {
                        // Both parameters are so close equal that no curve segment is needed.
                    }
                }
                if (y < Double.MAX_VALUE) {
                    xySeries.add(startX,y);
                }
            }

            // Solve for the backbone part of the curve
            for (i=1;i<numPoints;i++) {
                // i starts at 1 and stops before numPoints, so neither end of the overlap, where a
                // log argument is zero or infinite, is sampled. With the defaults R = 50 gives
                // both logs 0 and potency 10 / 100 = 0.1, and since shapes and limits are equal
                // every sample is 0.1.
                x = startX + (double) i / (double) numPoints * (endX - startX);
                double tmp0 = Math.log((x - m_LowerLim[0]) / (m_UpperLim[0] - x));
                double tmp1 = Math.log((x - m_LowerLim[1]) / (m_UpperLim[1] - x));
                // Rejects a sample when either log is positive infinity or NaN, since the
                // comparison with Double.MAX_VALUE then fails.
                if (tmp0 < Double.MAX_VALUE && tmp1 < Double.MAX_VALUE) {
                    y = Math.log(m_Ed50[0]) - Math.log(m_Ed50[1]) + m_Scale[0] * tmp0 - m_Scale[1] * tmp1;
                    y = Math.exp(y);
                    xySeries.add(x,y);
                }
            }

            // Create a curve segment to the right of where curves cannot overlap.
            if (endX < m_XAxisMax) {
                // Mirror of the left segment at endX: a lower upper limit on curve 1 drives its
                // dose to infinity as R nears endX, so potency goes to the top; with equal upper
                // limits, a larger scale on curve 2 sends it to the bottom.
                y = Double.MAX_VALUE;
                if (m_UpperLim[0] < m_UpperLim[1]) {
                    y = m_YAxisMax;
                } else if (m_UpperLim[0] > m_UpperLim[1]) {
                    y = m_YAxisMin;
                } else {
                    if (m_Scale[1] > m_Scale[0]) {
                        y = m_YAxisMin;
                    } else if (m_Scale[1] < m_Scale[0]) {
                        y = m_YAxisMax;
                    } else {
                        // Both parameters are so close equal that no curve segment is needed.
                    }
                }

                if (y < Double.MAX_VALUE) {
                    xySeries.add(endX,y);
                }

            }
        }
    }

    /**
     * x is a response quantile q, the fraction of each curve's own range; the dose at q is ED50 *
     * (q / (1 - q))^scale, so potency is ED50_1 / ED50_2 * (q / (1 - q))^(scale1 - scale2). The
     * limits cancel out, which is why only ED50 and shape are checked. Example with defaults at q
     * = 0.5: 10 / 100 = 0.1.
     */
    private void createPotencyVsFractionData(XYSeries xySeries) {
        double y,x;
        int numPoints = getNumCurvePoints();
        if (m_Ed50[0] < Double.MAX_VALUE &&
                m_Ed50[1] < Double.MAX_VALUE &&
                m_Shape[0] < Double.MAX_VALUE &&
                m_Shape[1] < Double.MAX_VALUE) {
            for(int i=0;i<numPoints;i++) {
                // Samples are spaced linearly; any sample at or outside 0 and 1, such as the first
                // one at the default minimum 0, is skipped because the log ratio is undefined
                // there.
                x = m_XAxisMin + (double) i / (double) numPoints * (m_XAxisMax - m_XAxisMin);
                if (x > 0 && x < 1 ) {
                    y = Math.log(m_Ed50[0]) - Math.log(m_Ed50[1]) + (m_Scale[0] - m_Scale[1]) * Math.log((x) / (1.0-x));
                    y = Math.exp(y);
                    xySeries.add(x,y);
                }
            }

        }
    }


    /**
     * True when both ED50 values and both shapes are set; the limits are not checked.
     */
    private boolean paramsSet() {
        return m_Ed50[0] < Double.MAX_VALUE &&
                m_Ed50[1] < Double.MAX_VALUE &&
                m_Shape[0] < Double.MAX_VALUE &&
                m_Shape[1] < Double.MAX_VALUE;
    }

    /**
     * Unparsable values fall back to 1000. A value of zero or less adds no sampled points, since
     * every sampling loop runs only while i < numPoints.
     */
    private int getNumCurvePoints() {
        int returnValue = DEFAULT_NUM_CURVE_POINTS;
        String valueStr;
        if (m_SettingsMap.containsKey("curve.num.points")) {
            try {
                valueStr = (String) m_SettingsMap.get("curve.num.points");
                returnValue = Integer.parseInt(valueStr);
            } catch (Exception ex) {
            }
        }
        return returnValue;
    }

    /**
     * Every curve gets the same stroke width from curve.line.thickness, defaulting to 3.0.
     */
    private BasicStroke getCurveStroke(int curveIdx) {
        double hillLineThickness = getDoubleValueFromMap("curve.line.thickness");
        if ( hillLineThickness == Double.MAX_VALUE) {
            hillLineThickness = DEFAULT_HILL_LINE_THICKNESS;
        }
        return new BasicStroke((float) hillLineThickness);
    }

    /**
     * With autoscale on for potency vs response, the range is the curves' response span padded by
     * 5: lower limits 20 and 30 give a minimum of 15. Other charts use plot.<chart>.xaxis.min or
     * the per-chart default.
     */
    private double getXAxisMin(int chartType) {
        double returnValue;
        if (m_PotencyVsResponseAutoScale && chartType == CHART_TYPE_POTENCY_VS_RESPONSE) {
            // Set x axis min value to a small amount below the minimum of the 2 curve responses
            returnValue = Math.min(m_LowerLim[0],m_LowerLim[1]) - 5;
        } else {
            returnValue = getAxisValue(chartType,"xaxis.min",DEFAULT_X_AXIS_MIN[chartType]);
        }
        return returnValue;
    }

    private double getXAxisMax(int chartType) {
        double returnValue;
        if (m_PotencyVsResponseAutoScale && chartType == CHART_TYPE_POTENCY_VS_RESPONSE) {
            returnValue = Math.max(m_UpperLim[0],m_UpperLim[1]) + 5;
        } else {
            returnValue = getAxisValue(chartType,"xaxis.max",DEFAULT_X_AXIS_MAX[chartType]);
        }
        return returnValue;
    }

    /**
     * Mirror of getXAxisMin for the y axis, auto-fitted on response vs dose where y is the
     * response.
     */
    private double getYAxisMin(int chartType) {
        double returnValue;
        if (m_ResponseVsDoseAutoScale && chartType == CHART_TYPE_RESPONSE_VS_DOSE) {
            // Set y axis min value to a small amount below the minimum of the 2 curve responses
            returnValue = Math.min(m_LowerLim[0],m_LowerLim[1]) - 5;
        } else {
            returnValue = getAxisValue(chartType,"yaxis.min",DEFAULT_Y_AXIS_MIN[chartType]);
        }
        return returnValue;
    }

    public double getYAxisMax(int chartType) {
        double returnValue;
        if (m_ResponseVsDoseAutoScale && chartType == CHART_TYPE_RESPONSE_VS_DOSE) {
            returnValue = Math.max(m_UpperLim[0],m_UpperLim[1]) + 5;
        } else {
            returnValue = getAxisValue(chartType,"yaxis.max",DEFAULT_Y_AXIS_MAX[chartType]);
        }
        return returnValue;
    }

    /**
     * Builds a key like plot.potency.vs.dose.yaxis.max; the value auto, in any case, returns
     * Double.MAX_VALUE, and an unparsable value keeps defaultVal.
     */
    private double getAxisValue(int chartType,String keyStr, double defaultVal) {
        double returnValue = defaultVal;
        String key = getPlotPrefix(chartType) + "." + keyStr;
        String value;
        if (m_SettingsMap.containsKey(key)) {
            try {
                value = (String) m_SettingsMap.get(key);
                if (value.equalsIgnoreCase("auto")) {
                    returnValue = Double.MAX_VALUE;
                } else {
                    returnValue = Double.valueOf(value);
                }
            } catch (Exception ex) {

            }
        }
        return returnValue;
    }

    /**
     * Uses the stored plot.<chart>.label.x.axis text when the key exists, otherwise the per-chart
     * default.
     */
    private String getXAxisTitle(int chartType) {
        String returnValue = DEFAULT_X_AXIS_TITLE[chartType];
        String key = getPlotPrefix(chartType) + ".label.x.axis";
        String value;
        if (m_SettingsMap.containsKey(key)) {
            value = (String) m_SettingsMap.get(key);
            returnValue = value;
        }
        return returnValue;
    }

    private String getYAxisTitle(int chartType) {
        String returnValue = DEFAULT_Y_AXIS_TITLE[chartType];
        String key = getPlotPrefix(chartType) + ".label.y.axis";
        String value;
        if (m_SettingsMap.containsKey(key)) {
            value = (String) m_SettingsMap.get(key);
            returnValue = value;
        }
        return returnValue;
    }

    /**
     * Fixed per chart type; no setting affects it.
     */
    private boolean isLogXAxis(int chartType) {
        return DEFAULT_LOG_X_AXIS[chartType];
    }

    private boolean isLogYAxis(int chartType) {
        return DEFAULT_LOG_Y_AXIS[chartType];
    }

    /**
     * A stored plot.<chart>.title wins over the default title.
     */
    private String getTitleStr(int chartType) {
        String returnValue = DEFAULT_CHART_TITLE[chartType];
        String key = getPlotPrefix(chartType) + ".title";
        String value;
        if (m_SettingsMap.containsKey(key)) {
            value = (String) m_SettingsMap.get(key);
            returnValue = value;
        }
        return returnValue;
    }

    /**
     * Looks for PlotSettings.txt in the working directory, then the home directory; if neither
     * exists it writes defaults to the home copy and reads that back. Entries merge into the
     * existing map without clearing it, so file values override earlier ones.
     * getSpecificsFromSettingsMap runs even after a failure, so the fields reflect whatever the
     * map holds.
     */
    public boolean readSettingsFile() {
        boolean returnValue = true;
        String currDir = System.getProperty("user.dir");
        String line;
        String [] tokens;
        m_SettingsFilename = currDir + System.getProperty("file.separator") + "PlotSettings.txt";
        File inFile = new File(m_SettingsFilename);
        if (!inFile.exists()) {

            // If the settings file does not exist in the current directory
            // try looking for it in the user's home directory
            currDir = System.getProperty("user.home");
            m_SettingsFilename = currDir + System.getProperty("file.separator") + "PlotSettings.txt";
            inFile = new File(m_SettingsFilename);

            // If the settings file still does not exist in the user's home directory,
            // write it there with default values
            if (!inFile.exists()) {
                // writeDefaultSettings also fills the map and fields, so a failed write still
                // leaves in-memory defaults, but the file is then not read.
                returnValue = writeDefaultSettings();
            }
        }
        if (returnValue) {
            // try-with-resources closes the reader on both normal end and exception.
            try (BufferedReader rdr = new BufferedReader(new FileReader(inFile))) {
                while ((line = rdr.readLine()) != null) {
                    tokens = line.split("\t");
                    // Lines without a tab are skipped; only the text before a second tab is kept
                    // as the value.
                    if (tokens.length > 1) {
                        m_SettingsMap.put(tokens[0],tokens[1]);
                    }
                }
            } catch (IOException ex) {
                m_LastError = "Error reading settings file: " + ex.getMessage();
                returnValue = false;
            }
        }
        getSpecificsFromSettingsMap();
        return returnValue;
    }

    /**
     * Hill parameters are always reassigned, becoming Double.MAX_VALUE when absent or unparsable,
     * and curve colors fall back to the defaults. Reference line flags and colors, autoscale flags
     * and the last directory and file type change only when their key exists, keeping prior values
     * otherwise.
     */
    private void getSpecificsFromSettingsMap() {
        m_Shape[0] = getDoubleValueFromMap("param.shape.1");
        m_Shape[1] = getDoubleValueFromMap("param.shape.2");
        m_Ed50[0] = getDoubleValueFromMap("param.ed50.1");
        m_Ed50[1] = getDoubleValueFromMap("param.ed50.2");
        m_LowerLim[0] = getDoubleValueFromMap("param.lower.lim.1");
        m_LowerLim[1] = getDoubleValueFromMap("param.lower.lim.2");
        m_UpperLim[0] = getDoubleValueFromMap("param.upper.lim.1");
        m_UpperLim[1] = getDoubleValueFromMap("param.upper.lim.2");
        if (m_SettingsMap.containsKey("curve1.color")) {
            m_CurveColor[0] = (String) m_SettingsMap.get("curve1.color");
        } else {
            m_CurveColor[0] = DEFAULT_CURVE_COLOR[0];
        }
        if (m_SettingsMap.containsKey("curve2.color")) {
            m_CurveColor[1] = (String) m_SettingsMap.get("curve2.color");
        } else {
            m_CurveColor[1] = DEFAULT_CURVE_COLOR[1];
        }
        String keyText,strEnabled;
        for (int i=0;i<NUM_REF_LINE_TYPES;i++) {
            keyText = getRefLinePrefix(i) + ".enabled";
            if (m_SettingsMap.containsKey(keyText)) {
                strEnabled  = (String) m_SettingsMap.get(keyText);
                m_RefEnabled[i] = Boolean.parseBoolean(strEnabled);
            }
            // Only the two horizontal lines have a stored color; the ED50 markers are drawn in the
            // curve colors.
            if (i<REF_LINE_TYPE_ED50_VERT_LINES) {
                keyText = getRefLinePrefix(i) + ".color";
                if (m_SettingsMap.containsKey(keyText)) {
                    m_RefColor[i] = (String) m_SettingsMap.get(keyText);
                }
            }
        }
        keyText = "shade.undefined.regions";
        // Boolean.parseBoolean returns false for null, so a missing key turns shading off.
        strEnabled = (String) m_SettingsMap.get(keyText);
        m_ShadeInvalid= Boolean.parseBoolean(strEnabled);
        keyText = getPlotPrefix(CHART_TYPE_POTENCY_VS_RESPONSE) + ".xaxis.auto.scale";
        if (m_SettingsMap.containsKey(keyText)) {
            String strAutoScale  = (String) m_SettingsMap.get(keyText);
            m_PotencyVsResponseAutoScale = Boolean.parseBoolean(strAutoScale);
        }
        keyText = getPlotPrefix(CHART_TYPE_RESPONSE_VS_DOSE) + ".yaxis.auto.scale";
        if (m_SettingsMap.containsKey(keyText)) {
            String strAutoScale  = (String) m_SettingsMap.get(keyText);
            m_ResponseVsDoseAutoScale = Boolean.parseBoolean(strAutoScale);
        }
        keyText = "last.directory";
        if (m_SettingsMap.containsKey(keyText)) {
            m_LastDirectory = (String) m_SettingsMap.get(keyText);
        }
        keyText = "last.file.type";
        if (m_SettingsMap.containsKey(keyText)) {
            m_LastFileType = (String) m_SettingsMap.get(keyText);
        }
    }


    /**
     * Returns Double.MAX_VALUE as the missing marker for an absent or non-numeric value; unlike
     * the integer reader, a parse error leaves m_LastError alone.
     */
    private double getDoubleValueFromMap(String mapKey) {
        double returnValue = Double.MAX_VALUE;
        String mapValue = (String) m_SettingsMap.get(mapKey);
        if (mapValue != null) {
            try {
                returnValue = Double.parseDouble(mapValue);
            } catch (NumberFormatException ex) {

            }
        }
        return returnValue;
    }

    /**
     * Fills the map with default display, parameter-limit, axis and reference line settings, sets
     * the typed fields to default curves, then saves. The .enabled entries go in as Boolean
     * objects, but the putSettingsInMap call inside saveSettingsFile replaces them with strings
     * before anything is written.
     */
    private boolean writeDefaultSettings() {
        // Write default parameter and spinner values to the settings file
        boolean returnValue=true;
        m_SettingsMap.put("curve.line.thickness",String.valueOf(DEFAULT_HILL_LINE_THICKNESS));
        m_SettingsMap.put("curve1.color",DEFAULT_CURVE_COLOR[0]);
        m_SettingsMap.put("curve2.color",DEFAULT_CURVE_COLOR[1]);
        m_SettingsMap.put("curve.num.points",String.valueOf(DEFAULT_NUM_CURVE_POINTS));

        // Create the default Hill parameter limits and step sizes
        for (int i=0;i<NUM_PARAM_TYPES;i++) {
            m_SettingsMap.put("param." + PARAM_PREFIX[i] + ".max.allowed",String.valueOf(PARAM_MAX_ALLOWED[i]));
            m_SettingsMap.put("param." + PARAM_PREFIX[i] + ".min.allowed",String.valueOf(PARAM_MIN_ALLOWED[i]));
            m_SettingsMap.put("param." + PARAM_PREFIX[i] + ".step",String.valueOf(PARAM_STEP[i]));

        }

        // Default the axis parameters for each different chart type
        for (int i=0;i<NUM_CHART_TYPES;i++) {
            m_SettingsMap.put(getPlotPrefix(i) + ".label.x.axis",DEFAULT_X_AXIS_TITLE[i]);
            m_SettingsMap.put(getPlotPrefix(i) + ".label.y.axis",DEFAULT_Y_AXIS_TITLE[i]);
            m_SettingsMap.put(getPlotPrefix(i) + ".title",DEFAULT_CHART_TITLE[i]);
            m_SettingsMap.put(getPlotPrefix(i) + ".xaxis.min",String.valueOf(DEFAULT_X_AXIS_MIN[i]));
            m_SettingsMap.put(getPlotPrefix(i) + ".xaxis.max",String.valueOf(DEFAULT_X_AXIS_MAX[i]));
            m_SettingsMap.put(getPlotPrefix(i) + ".yaxis.min",String.valueOf(DEFAULT_Y_AXIS_MIN[i]));
            m_SettingsMap.put(getPlotPrefix(i) + ".yaxis.max",String.valueOf(DEFAULT_Y_AXIS_MAX[i]));
            if (i == CHART_TYPE_POTENCY_VS_RESPONSE) {
                m_SettingsMap.put(getPlotPrefix(i) + ".xaxis.auto.scale","true");
            } else if (i == CHART_TYPE_RESPONSE_VS_DOSE){
                m_SettingsMap.put(getPlotPrefix(i) + ".yaxis.auto.scale","true");
            }
        }

        // Default the settings for each reference line type
        for (int i=0;i<NUM_REF_LINE_TYPES;i++) {
            m_SettingsMap.put(getRefLinePrefix(i) + ".enabled",DEFAULT_REF_LINE_ENABLED[i]);
            m_SettingsMap.put(getRefLinePrefix(i) + ".line.thickness",String.valueOf(DEFAULT_REF_LINE_THICKNESS[i]));
            m_SettingsMap.put(getRefLinePrefix(i) + ".line.type",DEFAULT_REF_LINE_TYPE[i]);
            if (i<REF_LINE_TYPE_ED50_VERT_LINES) {
                m_SettingsMap.put(getRefLinePrefix(i) + ".color",DEFAULT_REF_LINE_COLOR[i]);
            }
            // Fields must hold defaults too, because putSettingsInMap inside saveSettingsFile
            // copies these fields over the map entries just written.
            m_RefEnabled[i] = DEFAULT_REF_LINE_ENABLED[i];
            m_RefColor[i] = DEFAULT_REF_LINE_COLOR[i];
        }
        // Default curves share shape 5 and limits 20 to 80, with ED50 10 and 100, giving a
        // constant potency of 0.1.
        m_Shape[0]=5.0;
        m_Shape[1]=5.0;
        m_Ed50[0]=10.0;
        m_Ed50[1]=100.0;
        m_LowerLim[0]=20.0;
        m_LowerLim[1]=20.0;
        m_UpperLim[0]=80.0;
        m_UpperLim[1]=80.0;
        m_CurveColor[0] = DEFAULT_CURVE_COLOR[0];
        m_CurveColor[1] = DEFAULT_CURVE_COLOR[1];
        returnValue = saveSettingsFile();
        return returnValue;
    }

    /**
     * Copies the editable fields into the map under the keys getSpecificsFromSettingsMap reads;
     * keys with no matching field, such as axis ranges and thicknesses, keep their map values.
     */
    public void putSettingsInMap() {
        m_SettingsMap.put("param.shape.1",String.valueOf(m_Shape[0]));
        m_SettingsMap.put("param.shape.2",String.valueOf(m_Shape[1]));
        m_SettingsMap.put("param.ed50.1",String.valueOf(m_Ed50[0]));
        m_SettingsMap.put("param.ed50.2",String.valueOf(m_Ed50[1]));
        m_SettingsMap.put("param.lower.lim.1",String.valueOf(m_LowerLim[0]));
        m_SettingsMap.put("param.lower.lim.2",String.valueOf(m_LowerLim[1]));
        m_SettingsMap.put("param.upper.lim.1",String.valueOf(m_UpperLim[0]));
        m_SettingsMap.put("param.upper.lim.2",String.valueOf(m_UpperLim[1]));
        m_SettingsMap.put("curve1.color",m_CurveColor[0]);
        m_SettingsMap.put("curve2.color",m_CurveColor[1]);
        m_SettingsMap.put(getPlotPrefix(CHART_TYPE_POTENCY_VS_RESPONSE) + ".xaxis.auto.scale",String.valueOf(m_PotencyVsResponseAutoScale));
        m_SettingsMap.put(getPlotPrefix(CHART_TYPE_RESPONSE_VS_DOSE) + ".yaxis.auto.scale",String.valueOf(m_ResponseVsDoseAutoScale));
        m_SettingsMap.put("last.directory",m_LastDirectory);
        m_SettingsMap.put("last.file.type",m_LastFileType);
        for (int lineType=0;lineType<NUM_REF_LINE_TYPES;lineType++) {
            m_SettingsMap.put(getRefLinePrefix(lineType) + ".enabled",String.valueOf(m_RefEnabled[lineType]));
            m_SettingsMap.put(getRefLinePrefix(lineType) + ".color",m_RefColor[lineType]);
        }
        m_SettingsMap.put("shade.undefined.regions",String.valueOf(m_ShadeInvalid));
    }


    /**
     * Syncs fields into the map, then overwrites the settings file with one key TAB value line per
     * entry in sorted order. PrintWriter does not throw on write errors, so the catch reports only
     * a failure to open the file.
     */
    public boolean saveSettingsFile() {
        boolean returnValue=true;
        putSettingsInMap();
        File outFile = new File(m_SettingsFilename);
        Map.Entry mapEntry;
        Iterator it;
        try {
            PrintWriter pw = new PrintWriter(new FileOutputStream(outFile));
            it = m_SettingsMap.entrySet().iterator();
            while (it.hasNext()) {
                mapEntry = (Map.Entry) it.next();
                pw.println(mapEntry.getKey() + "\t" + mapEntry.getValue());
            }
            pw.close();
        } catch (IOException ex) {
            m_LastError = "Error writing to settings file: " + ex.getMessage();
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Returns defaultValue when the one-argument reader yields its Integer.MAX_VALUE marker.
     */
    public int getIntValueFromMap(String key,int defaultValue) {
        int returnValue;
        returnValue = getIntValueFromMap(key);
        if (returnValue == Integer.MAX_VALUE) {
            returnValue = defaultValue;
        }
        return returnValue;

    }

    /**
     * Integer.MAX_VALUE marks an absent or non-integer value; the non-integer case also records
     * m_LastError naming the key.
     */
    public int getIntValueFromMap(String key) {
        int returnValue=Integer.MAX_VALUE;
        String strValue = (String) m_SettingsMap.get(key);
        if (strValue != null) {
            try {
                returnValue = Integer.parseInt(strValue);
            } catch (NumberFormatException ex) {
                m_LastError = "Unable to get integer value for setting: " + key;
            }
        }
        return returnValue;
    }

    /**
     * Maps a color name from COLOR_OPTIONS to an AWT color; dark variants use half intensity 127
     * and violet maps to magenta. Any other name, black included, yields black.
     */
    public static Color getJavaColor(String color) {
        Color returnValue;
        if (color.equals("green")) {
            returnValue = Color.GREEN;
        } else if (color.equals("darkgreen")) {
            returnValue = new Color(0,127,0);
        } else if (color.equals("red")) {
            returnValue = Color.RED;
        } else if (color.equals("darkred")) {
            returnValue = new Color(127,0,0);
        } else if (color.equals("blue")) {
            returnValue = Color.BLUE;
        } else if (color.equals("darkblue")) {
            returnValue = new Color(0,0,127);
        } else if (color.equals("orange")) {
            returnValue = Color.ORANGE;
        } else if (color.equals("violet")) {
            returnValue = Color.MAGENTA;
        } else if (color.equals("yellow")) {
            returnValue = Color.YELLOW;
        } else if (color.equals("gray")) {
            returnValue = Color.GRAY;
        } else if (color.equals("darkgray")) {
            returnValue = Color.DARK_GRAY;
        } else {
            returnValue = Color.BLACK;
        }

        return returnValue;
    }

    /**
     * Key prefix for each chart's settings; an unknown chart type gives an empty prefix.
     */
    private String getPlotPrefix(int chartType) {
        String returnValue="";
        switch (chartType) {
            case CHART_TYPE_RESPONSE_VS_DOSE: returnValue =  "plot.response.vs.dose"; break;
            case CHART_TYPE_POTENCY_VS_RESPONSE: returnValue =  "plot.potency.vs.response";break;
            case CHART_TYPE_POTENCY_VS_DOSE: returnValue =  "plot.potency.vs.dose";break;
            case CHART_TYPE_POTENCY_VS_FRACTION: returnValue =  "plot.potency.vs.fraction";break; 
            default: returnValue = "";
        }
        return returnValue;
    }

    /**
     * Key prefix for each reference line type's settings; unknown types give an empty string.
     */
    private String getRefLinePrefix(int refType) {
        String returnValue="";
        switch (refType) {
            case REF_LINE_TYPE_POTENCY_EQUALS_1: returnValue =  "ref.curve.potency.equals.1"; break;
            case REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO: returnValue =  "ref.curve.potency.equals.ed50.ratio";break;
            case REF_LINE_TYPE_ED50_VERT_LINES: returnValue =  "ref.curve.ed50.vert.lines";break;
            default: break;
        }
        return returnValue;
    }

    /**
     * Horizontal lines use their own stored color; ED50 markers take the color of curve curveIdx
     * so each marker matches its curve.
     */
    private String getRefLineColor(int lineType,int curveIdx) {
        String returnValue = "";
        switch (lineType) {
            case REF_LINE_TYPE_POTENCY_EQUALS_1:
            case REF_LINE_TYPE_POTENCY_EQUALS_ED50_RATIO: returnValue = m_RefColor[lineType]; break;
            case REF_LINE_TYPE_ED50_VERT_LINES: returnValue = m_CurveColor[curveIdx]; break;
            default:break;
        }
        return returnValue;
    }

    /**
     * Thickness comes from <prefix>.line.thickness, else the default. Style text solid, in any
     * case, gives a plain stroke; any text containing dash gives 5-on 3-off dashes; anything else,
     * including a missing key, gives dots from zero-length dashes that the square cap draws as
     * small squares spaced 2 apart.
     */
    private BasicStroke getRefLineStroke(int lineType) {
        String strokeType="dotted";
        double lineThickness = DEFAULT_REF_LINE_THICKNESS[lineType];
        String mapKey = getRefLinePrefix(lineType) + ".line.thickness";
        if (m_SettingsMap.containsKey(mapKey)) {
            lineThickness = getDoubleValueFromMap(mapKey);
        }

        mapKey = getRefLinePrefix(lineType) + ".line.type";
        if (m_SettingsMap.containsKey(mapKey)) {
            strokeType = (String) m_SettingsMap.get(mapKey);
        }
        BasicStroke returnValue;
        if (strokeType.toLowerCase().equals("solid")) {
            returnValue = new BasicStroke((float) lineThickness);
        } else if (strokeType.toLowerCase().contains("dash")) {
            float [] dash = {5.0f,3.0f};
            returnValue = new BasicStroke((float) lineThickness, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,1.0f,dash,1.0f);
        } else {
            float [] dot = {0.0f,2.0f};
            returnValue = new BasicStroke((float) lineThickness, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_BEVEL,1.0f,dot,1.0f);
        }
        return returnValue;
    }


}
