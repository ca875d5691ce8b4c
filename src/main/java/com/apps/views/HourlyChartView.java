/*
 * setData stores the series and calls refresh, which rebuilds the point list, the line path and
 * the fill path; onSizeChanged rebuilds them too, since the y positions depend on the height.
 * onDraw only paints what buildPoints produced: the optional gradient fill, the line, then for
 * each point a circle and its label, with a halo and caption on the marked point. The
 * package-private fields and methods let subclasses change the reveal share, suffix and caption
 * and rebuild through refresh.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.seltevex.weather.italy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart with one point per column, drawn under a horizontal list whose cells are one column
 * (R.dimen.mdp100) wide plus a 1 dp divider. Each point is a circle holding its label; the
 * highest point (the lowest when showMin is set) gets a halo and a "Max" / "Min" caption above
 * it. The list's scroll offset is applied through setDrawTranslateX.
 */
public class HourlyChartView extends View {

    /**
     * Null until setData; onDraw draws nothing while values is null or out of step with points.
     */
    float[] values;
    float[] altValues;
    String[] labels;
    String[] altLabels;

    // The chart spans minValue (bottom) to minValue + valueRange (top).
    float valueRange;
    float minValue;

    boolean showFill = false;
    boolean showMin = false;

    /**
     * Horizontal offset in pixels applied when drawing, following the list's scroll.
     */
    float drawTranslateX = 0;
    // Share of the width shown, from the left; subclasses reveal the chart with it.
    float chartPercentage = 1;

    // Text appended to each label in the circles
    String labelSuffix = "°";
    // Whether the "Max" / "Min" caption is drawn over the marked point
    boolean showCaption = true;

    float columnWidth;
    float density;
    /**
     * Five times the line stroke; the halo is 1.3 times this and the label text 0.9 times it.
     */
    float circleRadius;

    int lineColor;
    int circleColor;
    int labelColor;

    /**
     * Rebuilt by buildPoints; onDraw needs exactly one entry per value.
     */
    final List<PointF> points = new ArrayList<PointF>();
    final Path linePath = new Path();
    final Path fillPath = new Path();

    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    final TextPaint captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public HourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        columnWidth = getResources().getDimension(R.dimen.mdp100);
        float strokeWidth = getResources().getDimension(R.dimen.mdp3);
        // Example: a 3 px stroke gives 15 px circles, a 19.5 px halo and 13.5 px label text.
        circleRadius = strokeWidth * 5;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        // CornerPathEffect rounds the joins only when drawing; the points keep the positions the
        // values give them, so the circles sit on the data even where the line is rounded off.
        linePaint.setPathEffect(new CornerPathEffect(getResources().getDimension(R.dimen.mdp28)));
        fillPaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.FILL);

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(circleRadius * 0.9f);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        captionPaint.setTextAlign(Paint.Align.CENTER);
        captionPaint.setTextSize(circleRadius * 0.8f);

        int low = ContextCompat.getColor(context, R.color.line_chart_low_line);
        setColors(low, low, Color.WHITE);
    }

    /**
     * Colours of the line (and its fill), of the circles and of the labels inside them.
     */
    public void setColors(int lineColor, int circleColor, int labelColor) {
        this.lineColor = lineColor;
        this.circleColor = circleColor;
        this.labelColor = labelColor;
        linePaint.setColor(lineColor);
        circlePaint.setColor(circleColor);
        labelPaint.setColor(labelColor);
        captionPaint.setColor(circleColor);
        // The fill gradient is built from lineColor, so it must be rebuilt whenever the colours
        // change.
        updateFillShader();
        invalidate();
    }

    /**
     * values and labels go one per column. valueRange is the span above minValue that the
     * height covers; a zero span puts every point at mid-height. altValues and altLabels are the
     * companion series of the caller and are kept with the data.
     */
    public void setData(float[] values, float[] altValues, String[] labels, String[] altLabels,
                        float valueRange, float minValue, boolean showFill, boolean showMin) {
        this.values = values;
        this.altValues = altValues;
        this.labels = labels;
        this.altLabels = altLabels;
        this.valueRange = valueRange;
        this.minValue = minValue;
        this.showFill = showFill;
        this.showMin = showMin;
        // The arrays are kept, not copied; a caller that changes them later must call refresh so
        // the points follow.
        refresh();
    }

    /**
     * Rebuilds the points for the current data and size, and redraws.
     */
    public void refresh() {
        buildPoints();
        invalidate();
    }

    public void setDrawTranslateX(float x) {
        this.drawTranslateX = x;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateFillShader();
        buildPoints();
    }

    /**
     * Alpha 150 of 255 at the top; the end is at least 1 px, so the gradient has length even
     * before layout, when the height is 0.
     */
    void updateFillShader() {
        // The fill fades from the line colour at the top to transparent at the bottom.
        fillPaint.setShader(new LinearGradient(0, getPaddingTop(), 0, Math.max(getHeight(), 1),
                Color.argb(150, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor)),
                Color.argb(0, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor)),
                Shader.TileMode.CLAMP));
    }

    /**
     * x: the column centre plus 1 dp per earlier column (the list's dividers). y: minValue at
     * the bottom of the usable area, minValue + valueRange at its top. The top keeps room for the
     * halo and the caption, the bottom for the halo.
     */
    void buildPoints() {
        points.clear();
        linePath.rewind();
        fillPath.rewind();
        // A height of 0 means the view is not laid out yet; onSizeChanged calls this again once a
        // height is known.
        if (values == null || values.length == 0 || getHeight() == 0) {
            return;
        }
        float halo = circleRadius * 1.3f;
        Paint.FontMetrics caption = captionPaint.getFontMetrics();
        // The caption's room is the full line height of its font (bottom - top), reserved only
        // when captions are shown.
        float top = getPaddingTop() + halo + (showCaption ? caption.bottom - caption.top : 0);
        float bottom = getHeight() - getPaddingBottom() - halo;
        // Clamped so a view too short for halo and caption puts every point at the bottom instead
        // of inverting the scale.
        float usable = Math.max(bottom - top, 0);

        for (int i = 0; i < values.length; i++) {
            // Example with a 100 px column at density 2: points at 50, 152 and 254, plus the left
            // padding.
            float x = getPaddingLeft() + columnWidth * i + columnWidth / 2 + i * density;
            float y;
            if (valueRange > 0) {
                // Example: with bottom 300, usable 200, minValue 10 and range 20, the value 15
                // sits at 300 - 0.25 * 200 = 250; a value outside the range lands outside the
                // usable area.
                y = bottom - (values[i] - minValue) / valueRange * usable;
            } else {
                y = bottom - usable / 2;
            }
            points.add(new PointF(x, y));
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
        }
        // The fill reuses the line's outline and closes it down to the view's bottom edge under
        // the last and first points, so the gradient covers the area below the curve.
        fillPath.addPath(linePath);
        fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
        fillPath.lineTo(points.get(0).x, getHeight());
        fillPath.close();
    }

    /**
     * Index of the point to mark: the highest value, or the lowest when showMin is set. The first
     * one wins on ties.
     */
    int markedIndex() {
        // Called only from onDraw after values is known to be non-empty; starting at 0 means a
        // single value is always marked.
        int marked = 0;
        for (int i = 1; i < values.length; i++) {
            if (showMin ? values[i] < values[marked] : values[i] > values[marked]) {
                marked = i;
            }
        }
        return marked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips stale points, as when setData came before the first layout and buildPoints
        // returned with no points.
        if (values == null || points.size() != values.length || points.isEmpty()) {
            return;
        }
        // save and restore bracket the clip and the translation so they do not carry over into
        // later drawing.
        canvas.save();
        // The reveal clip is in view pixels; the translation moves the chart with the list.
        canvas.clipRect(0, 0, getWidth() * chartPercentage, getHeight());
        canvas.translate(drawTranslateX, 0);

        if (showFill) {
            canvas.drawPath(fillPath, fillPaint);
        }
        canvas.drawPath(linePath, linePaint);

        int marked = markedIndex();
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // Baseline offset that centres the text on the point: ascent is negative, so half of
        // -(ascent + descent) moves the baseline down to the middle of the glyphs.
        float textCentre = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == marked) {
                // The halo is drawn first, in the circle colour at alpha 110, so the solid circle
                // covers its middle; the alpha goes back to 255 below for every circle.
                circlePaint.setAlpha(110);
                canvas.drawCircle(point.x, point.y, circleRadius * 1.3f, circlePaint);
                if (showCaption) {
                    String caption = getResources().getString(showMin
                            ? R.string.min_temperature_string : R.string.max_temperature_string);
                    // The caption baseline is raised by the font's descent, so even the lowest
                    // glyph parts stay clear of the halo.
                    canvas.drawText(caption, point.x,
                            point.y - circleRadius * 1.3f - captionPaint.getFontMetrics().descent, captionPaint);
                }
            }
            circlePaint.setAlpha(255);
            canvas.drawCircle(point.x, point.y, circleRadius, circlePaint);
            // labels may be shorter than values or hold nulls; such points get a circle without
            // text.
            if (labels != null && i < labels.length && labels[i] != null) {
                canvas.drawText(labels[i] + labelSuffix, point.x, point.y + textCentre, labelPaint);
            }
        }
        canvas.restore();
    }
}
