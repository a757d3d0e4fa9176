/*
 * Fetches one symbol's price history and draws it in a ChartView added to the layout. onResult
 * copies each month's high, low and close into three series. It repeats the open and previous
 * close from the intent extras across every point so they plot as flat lines. ChartView scales all
 * non-null series together, and stays blank until onResult sets lines and invalidates it.
 */
package com.lorrilix.yourstock.yoo.combinechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import app.config.EdgeToEdgeHelper;
import common.AppConstants;
import history.HistoryFetchTask;

/**
 * Chart of one symbol's monthly highs, lows and closes, with its open and previous close as
 * horizontal lines (extras of -100000 or less mean there is none).
 */
public class yCombineChartActivity extends AppCompatActivity {
    private ChartView chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ycombine_chart);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.combine_chart_root);
        Bundle b = getIntent().getExtras();
        String symbol = b.getString("stockNumber");
        ((TextView) findViewById(R.id.txtChartTitle)).setText(b.getString("stockName"));
        chart = new ChartView(this);
        ((FrameLayout) findViewById(R.id.chartFrame)).addView(chart);
        new HistoryFetchTask(new Handler(Looper.getMainLooper(), this::onResult),
                AppConstants.historyUrlPrefix + symbol, AppConstants.historyRange,
                AppConstants.historyInterval, AppConstants.historyAltUrlPrefix + symbol).start();
    }

    private boolean onResult(Message msg) {
        Bundle b = msg.getData(), extras = getIntent().getExtras();
        int n = b.getInt("size");
        TextView message = findViewById(R.id.txtChartMessage);
        // Success here is code 101 with at least one point; otherwise the message is shown and the
        // chart is left unchanged.
        if (msg.what != 101 || n == 0) {
            message.setText(R.string.data_not_loaded);
            return true;
        }
        message.setText("");
        float[][] lines = new float[5][n];
        float open = extras.getFloat("tvStrikePrice"), close = extras.getFloat("mYesterdayPrice");
        for (int i = 0; i < n; i++) {
            lines[0][i] = b.getFloat("h_" + i);
            lines[1][i] = b.getFloat("l_" + i);
            lines[2][i] = b.getFloat("c_" + i);
            lines[3][i] = open;
            lines[4][i] = close;
        }
        // Setting a flat series to null leaves it out of both the drawing and the min and max used
        // for scaling.
        if (open <= -100000) lines[3] = null;
        if (close <= -100000) lines[4] = null;
        chart.lines = lines;
        chart.invalidate();
        return true;
    }

    /** Draws each series (high, low, close, open, previous close) scaled to the view. */
    static class ChartView extends View {
        /**
         * Colour k goes with series k: red for high, green for low, blue for close, orange for
         * open and gray for previous close.
         */
        private static final int[] COLORS = {Color.RED, 0xFF008000, Color.BLUE, 0xFFFF8C00, Color.GRAY};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * When this is set, lines[0] (the highs) is never null, because onDraw reads its length
         * for the x scale.
         */
        float[][] lines;

        ChartView(Context context) {
            super(context);
            paint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (lines == null) return;
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, pad = 16;
            for (float[] line : lines)
                if (line != null)
                    for (float v : line) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
            // For example, a width of 1000 and 60 points give (1000 - 32) / 59, about 16.4 px
            // between points. Math.max keeps a single point from dividing by zero.
            float sx = (getWidth() - 2 * pad) / Math.max(1, lines[0].length - 1);
            // The 1e-6 floor keeps a perfectly flat chart from dividing by zero.
            float sy = (getHeight() - 2 * pad) / Math.max(max - min, 1e-6f);
            for (int k = 0; k < lines.length; k++) {
                if (lines[k] == null) continue;
                paint.setColor(COLORS[k]);
                // Segments start at i = 1, so a single point draws nothing. y is measured down
                // from max, so the highest value sits at the top padding and the lowest at the
                // bottom.
                for (int i = 1; i < lines[k].length; i++)
                    canvas.drawLine(pad + (i - 1) * sx, pad + (max - lines[k][i - 1]) * sy,
                            pad + i * sx, pad + (max - lines[k][i]) * sy, paint);
            }
        }
    }
}
