/*
 * Opens the combined chart screen under Robolectric against the local quote server, waits for its
 * fetch to end, and checks the ChartView that the screen places in the chart frame. The first test
 * reads the five series the view holds, then lays the view out at a fixed size and records every
 * line onDraw draws, so the plot's margins and scale can be checked with numbers. The second test
 * checks which series stay null when prices or the history are missing.
 */
package com.lorrilix.yourstock.yoo.combinechart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrilix.yourstock.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class yCombineChartActivityTest {
    /**
     * Returns as soon as the message text no longer equals the loading string, whatever replaced
     * it, so a failed load also returns here. The chart is taken as the first child of chartFrame,
     * and the cast fails if the screen put something else there.
     */
    private static yCombineChartActivity.ChartView loaded(yCombineChartActivity chart) {
        TextView message = chart.findViewById(R.id.txtChartMessage);
        AppHarness.waitUntil(() -> !message.getText().toString().equals(chart.getString(R.string.loading_data)));
        return (yCombineChartActivity.ChartView) ((FrameLayout) chart.findViewById(R.id.chartFrame)).getChildAt(0);
    }

    /** Five years of monthly bars with the open and previous close that the stock screen hands on. */
    @Test
    public void theChartDrawsTheHistoryWithTheOpenAndPreviousClose() {
        AppHarness.server();
        yCombineChartActivity.ChartView chart = loaded(Robolectric.buildActivity(yCombineChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), yCombineChartActivity.class)
                        .putExtra("stockNumber", "AAPL").putExtra("stockName", "Apple Inc.")
                        .putExtra("tvStrikePrice", 244.9f).putExtra("mYesterdayPrice", 244.1f)).setup().get());
        assertEquals(60, chart.lines[0].length);
        // The open is read at index 0 and the other series at their last index, 59. The open and
        // previous close are the intent's tvStrikePrice and mYesterdayPrice extras.
        assertArrayEquals(new float[]{265.4f, 225.4f, 246.75f, 244.9f, 244.1f},
                new float[]{chart.lines[0][59], chart.lines[1][59], chart.lines[2][59], chart.lines[3][0], chart.lines[4][59]}, 0);
        List<float[]> segments = new ArrayList<>();
        // Without a layout the view has zero width and height, and onDraw would have no plot area
        // to scale into.
        chart.layout(0, 0, 232, 132);
        // The Canvas subclass records only drawLine calls, so any other drawing the view does is
        // left out of segments.
        chart.onDraw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                segments.add(new float[]{x1, y1, x2, y2});
            }
        });
        // Each of the five series is expected to join its 60 points in turn, which gives 59
        // segments apiece.
        assertEquals(5 * 59, segments.size());
        // 999 lies below any y a 132-pixel-high view can give, and 0 lies above none, so the first
        // segment sets both bounds.
        float top = 999, bottom = 0;
        for (float[] s : segments) {
            top = Math.min(top, Math.min(s[1], s[3]));
            bottom = Math.max(bottom, Math.max(s[1], s[3]));
        }
        // With a 232 by 132 view, x runs from 16 to 216 and y from 16 to 116. That is a 16-pixel
        // margin on every side around a plot area 200 wide and 100 high; segment 58 is the last
        // one of the first series.
        assertArrayEquals(new float[]{16, 216, 16, 116},
                new float[]{segments.get(0)[0], segments.get(58)[2], top, bottom}, 0.01f);
    }

    /** No open or previous close ("-" on the stock screen) draws no such line; no history says so. */
    @Test
    public void missingPricesAndAMissingHistory() {
        AppHarness.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), yCombineChartActivity.class)
                .putExtra("stockNumber", "MSFT").putExtra("stockName", "Microsoft")
                .putExtra("tvStrikePrice", -100000f).putExtra("mYesterdayPrice", -100000f);
        // With -100000 for both prices the close series is still filled, but the open and previous
        // close series stay null.
        yCombineChartActivity.ChartView chart = loaded(Robolectric.buildActivity(yCombineChartActivity.class, intent).setup().get());
        assertEquals(60, chart.lines[2].length);
        assertNull(chart.lines[3]);
        assertNull(chart.lines[4]);
        // putExtra changes the same intent, so this screen gets the same prices but the symbol
        // NONE, which has no history. Its lines then stay null and the message shows
        // data_not_loaded.
        yCombineChartActivity none = Robolectric.buildActivity(yCombineChartActivity.class,
                intent.putExtra("stockNumber", "NONE")).setup().get();
        assertNull(loaded(none).lines);
        assertEquals(none.getString(R.string.data_not_loaded),
                ((TextView) none.findViewById(R.id.txtChartMessage)).getText().toString());
    }
}
