// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a View that keeps its data, axes, marker and listener, draws its entries as plain lines or bars,
// and on a tap selects the nearest entry of data set 0.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private IMarker marker;
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener selectionListener;
    private float xMin, xMax, yMin, yMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the drawn range from the entries, then redraws. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xAxis.isAxisMinCustom()) xMin = xAxis.getAxisMinimum();
        if (getYAxisMinimum() != null) yMin = getYAxisMinimum();
        invalidate();
    }

    /** The y minimum that an axis of a subclass fixes, or null. */
    protected Float getYAxisMinimum() { return null; }

    /** True when entries are drawn as bars rather than joined by a line. */
    protected boolean drawsBars() { return false; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setMarker(IMarker marker) { this.marker = marker; }

    public IMarker getMarker() { return marker; }

    public void setDrawMarkers(boolean enabled) {}

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    private float px(float x) {
        return xMax > xMin ? (x - xMin) / (xMax - xMin) * getWidth() : getWidth() / 2f;
    }

    private float py(float y) {
        float top = yMax > yMin ? yMax : yMin + 1;
        return getHeight() - (y - yMin) / (top - yMin) * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(3f);
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (drawsBars()) {
                    canvas.drawRect(px(e.getX()) - 4, py(e.getY()), px(e.getX()) + 4, py(yMin), paint);
                } else if (j > 0) {
                    Entry p = set.getEntryForIndex(j - 1);
                    canvas.drawLine(px(p.getX()), py(p.getY()), px(e.getX()), py(e.getY()), paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0) return false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(0);
            Entry best = null;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (best == null || Math.abs(px(e.getX()) - ev.getX()) < Math.abs(px(best.getX()) - ev.getX())) best = e;
            }
            if (best == null) {
                if (selectionListener != null) selectionListener.onNothingSelected();
            } else {
                Highlight h = new Highlight(best.getX(), best.getY(), 0);
                if (marker != null) marker.refreshContent(best, h);
                if (selectionListener != null) selectionListener.onValueSelected(best, h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
