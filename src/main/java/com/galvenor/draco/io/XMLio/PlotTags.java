/*
 * Central string constants for the plot XML format, shared by the writer and reader in PlotIO so
 * both use identical names. The indentation mirrors how elements nest. Constants ending in
 * SUBELEMENT are written and read as attributes, and those ending in ELEMENT as child elements.
 */
package com.galvenor.draco.io.XMLio;

/**
 * XML Tags for plot file IO
 */
public final class PlotTags {
    public static final String PLOT_FILENAME                       = "plots.xml";
    public static final String PLOT_MASTER_TAG                     = "easy:document-content";
    public static final String PLOT_BODY_TAG                       = "easy:body";
    public static final String PLOT_ELEMENT                        = "plot";
    public static final String PLOT_NAME_SUBELEMENT                = "name";
    public static final String PLOT_TITLE_ELEMENT                  = "title";
        /**
         * The axis constants belong inside a plot element. Each axis carries its own direction,
         * scaling mode, optional scale bounds and label.
         */
        public static final String PLOT_AXIS_ELEMENT                   = "axis";
        public static final String PLOT_AXIS_DIRECTION_SUBELEMENT      = "direction";
        public static final String PLOT_AXIS_SCALING_SUBELEMENT        = "scaling";
        public static final String PLOT_AXIS_SCALE_ELEMENT             = "scale";
        public static final String PLOT_AXIS_SCALE_START_SUBELEMENT    = "start";
        public static final String PLOT_AXIS_SCALE_STOP_SUBELEMENT     = "stop";
        public static final String PLOT_AXIS_LABEL_ELEMENT             = "label";
    public static final String PLOT_LEGEND_ELEMENT                 = "legend";
    public static final String PLOT_LEGEND_ENABLE_SUBELEMENT       = "enable";
    public static final String PLOT_RENDER_ELEMENT                 = "render";
        /**
         * The string "type" serves both as the render type attribute and as the marker type
         * attribute, on different elements.
         */
        public static final String PLOT_RENDER_TYPE_SUBELEMENT         = "type";
        public static final String PLOT_RENDER_SERIES_COUNT_SUBELEMENT = "series-count";
        public static final String PLOT_SERIES_ELEMENT                 = "series";
            /**
             * "label" is also the axis label element's tag. It is used here as an attribute of
             * series, so the two do not clash.
             */
            public static final String PLOT_SERIES_LABEL_SUBELEMENT        = "label";
            public static final String PLOT_SERIES_COLOR_SUBELEMENT        = "color";
            public static final String PLOT_SERIES_LINE_ENABLE_SUBELEMENT  = "line-enable";
            public static final String PLOT_SERIES_MARKER_ENABLE_SUBELEMENT= "marker-enable";
            public static final String PLOT_SERIES_MARKER_ELEMENT          = "marker";
                public static final String PLOT_SERIES_MARKER_TYPE_SUBELEMENT    = "type";
                public static final String PLOT_SERIES_MARKER_SIZE_SUBELEMENT    = "size";
            public static final String PLOT_SERIES_DATA_ELEMENT            = "data";
                public static final String PLOT_SERIES_DATA_LENGTH_SUBELEMENT   = "length";
    
    //plot render types
    public static final String PLOT_SCATTER_TYPE  = "scatter";
    public static final String PLOT_BAR_TYPE      = "bar";
}
