/*
 * Draws an hourly line chart: each value becomes a point spaced one column plus one dp apart, and
 * a rounded line joins the points. The chart can also be filled with a gradient down to the view's
 * bottom, and each point gets a circle with its label and a degree sign. setData stores the arrays
 * and the two separator indices, and updateLayout turns them into points, paths and label
 * rectangles once the view has a width. onSizeChanged repeats that layout and builds the fill
 * shader. onDraw reveals the chart from left to right by clipping to chartPercentage of the width,
 * then erases a one-column band at each separator index.
 */
package com.apps.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.seltevex.weather.italy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedHourlyChartView extends View {

    /**
     * Animates the property "chartPercentage" by name, so it reaches setChartPercentage by
     * reflection; renaming that setter silently stops the reveal.
     */
    ObjectAnimator animator;
    public AdvancedHourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixel size of one dp, set before init runs; layout and drawing add index * density to
        // every column's x, which leaves a one-dp gap after each column.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
                getResources().getDisplayMetrics());
        init(context, attrs);
    }

    /**
     * Horizontal shift set by setDrawTranslateX; it is applied after the reveal clip, so it moves
     * the chart but not the visible window.
     */
    float drawTranslateX;
    String[] labels;
    String[] altLabels;

    float[] values;
    float[] altValues;

    float valueRange;
    float minValue;

    float columnWidth;


    /**
     * The two separator columns; every use takes Math.min and Math.max of the pair, so either may
     * be the smaller one.
     */
    int secondIndex = 5;
    int firstIndex = 15;

    Path fillPath = new Path();

    List<PointF> points = new ArrayList<>();

    /**
     * Fraction from 0 to 1 of the view width left visible by onDraw; it starts at 0, so nothing
     * shows until the animator or setChartPercentage raises it.
     */
    float chartPercentage = 0;


    Path linePath = new Path();
    Path secondLinePath = new Path();


    int lowColor;
    int lowLineColor;

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float strokeWidth;

    private RectF chartBounds;
    Paint strokePaint;

    Bitmap frameBitmap;

    private float baselineY;

    List<RectF> labelBounds = new ArrayList<>();

    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float circleRadius;
    float minSpacing;

    TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    TextPaint altLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);


    Paint highLinePaint = new Paint();

    List<RectF> altLabelBounds = new ArrayList<>();

    /**
     * Set only through setData; showFill draws the gradient area under the line, and showMin moves
     * the highlight and adds the min caption for points equal to minValue.
     */
    boolean showFill = false;
    boolean showMin = false;

    float density = 0;

    float gridSpacing;

    /**
     * The CLEAR transfer mode erases the pixels under a drawn shape instead of painting them;
     * onDraw uses it to cut the separator bands.
     */
    Paint clearPaint;

    Rect clipRect;

    int whiteColor;

    void init(Context context, AttributeSet attrs) {
        clipRect = new Rect();
        columnWidth = getResources().getDimension(R.dimen.mdp100);
        strokeWidth = getResources().getDimension(R.dimen.mdp3);
        minSpacing = getResources().getDimension(R.dimen.mdp3);

        animator = ObjectAnimator.ofFloat(this, "chartPercentage", 0, 1);
        frameBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.mipmap.hourly_temperature_frame)).getBitmap();

        // The point circles scale with the stroke, e.g. a 4 px stroke gives a 30 px radius; the
        // layout also reserves this radius as margin.
        circleRadius = strokeWidth * 7.5f;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);


        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        gridSpacing = getResources().getDimension(R.dimen.mdp28);

        lowLineColor = ContextCompat.getColor(getContext(), R.color.line_chart_low_line);
        lowColor = ContextCompat.getColor(getContext(), R.color.line_chart_low_line);

        whiteColor = ContextCompat.getColor(getContext(), R.color.white);

        circlePaint.setColor(lowLineColor);
        linePaint.setColor(lowColor);

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        altLabelPaint.setColor(whiteColor);
        altLabelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        altLabelPaint.setTextAlign(Paint.Align.CENTER);

        fillPaint.setAlpha(150);
        fillPaint.setStyle(Paint.Style.FILL);

        highLinePaint.setStyle(Paint.Style.STROKE);
        highLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_high_line));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        // Only linePaint gets the rounded corners, so the line bends smoothly while the fill path
        // drawn with fillPaint keeps its sharp vertices.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(getResources().getDimension(R.dimen.mdp28));
        linePaint.setPathEffect(cornerPathEffect);
        // Uses a software layer so that the CLEAR rectangles in onDraw erase pixels in this view's
        // own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, strokePaint);
    }

    /**
     * A call made while the animation runs is ignored; otherwise the animation replays
     * chartPercentage from 0 to 1 over 3000 ms.
     */
    public void startAnimation() {
        if (!animator.isRunning()) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(3000);
            animator.start();
        }

    }


    /**
     * valueRange is the span above minValue. The top of the chart is minValue
     * + valueRange, and a zero span divides by zero when y is computed. altValues must be non-null
     * and non-empty, or updateLayout throws.
     */
    public void setData(
            float[] values,
            float[] altValues,
            String[] labels,
            String[] altLabels,
            float valueRange,
            float minValue,
            boolean showFill,
            boolean showMin,
            int firstIndex,
            int secondIndex) {
        this.labels = labels;
        this.values = values;
        this.altLabels = altLabels;
        this.altValues = altValues;

        this.valueRange = valueRange;
        this.minValue = minValue;

        this.showFill = showFill;
        this.showMin = showMin;

        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;

        // Before the first layout the width is 0, so the layout waits for onSizeChanged, which
        // calls updateLayout itself.
        if (getWidth() > 0) {
            updateLayout();
        }
    }





    /**
     * Rebuilds points, linePath, labelBounds and fillPath from the current data and view size. The
     * vertical scale comes from the minValue and valueRange fields, not from the sorted local
     * minimum and maximum.
     */
    void updateLayout() {
        if (values != null && labels != null && values.length == values.length) {
            float[] sortedValues = values.clone();
            Arrays.sort(sortedValues);

            float minValue = sortedValues[0];
            float maxValue = sortedValues[sortedValues.length - 1];

            Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            float textPadding = textHeight / 2;


            float verticalPadding = textHeight *1.3f;
            // Distance from the vertical centre of the text to its baseline: half the
            // ascent-to-descent height minus the descent.
            float textBottom = ((labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent) / 2) - labelPaint.getFontMetrics().descent;

            this.chartBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            // Shrinks the padded area by one circle radius and centres it, so half a radius stays
            // free on each side for the circles at the edges.
            RectF bounds = new RectF(0, 0, chartBounds.width() - circleRadius, chartBounds.height() - circleRadius);
            bounds.offset(chartBounds.centerX() - bounds.centerX(), chartBounds.centerY() - bounds.centerY());

            // The top leaves 1.3 plus 0.5 text heights for the labels above the highest point; the
            // bottom keeps half a radius more for the lowest circle.
            RectF usableArea = new RectF(bounds.left, bounds.top + verticalPadding + textPadding, bounds.right, bounds.bottom - circleRadius / 2);

            linePath.rewind();
            int count = values.length;
            labelBounds.clear();
            points.clear();
            for (int i = 0; i < count; i++) {
                // With columnWidth 100, density 2 and i 3: 300 + 50 + 6 = 356, the centre of the
                // fourth column.
                float x = columnWidth * i + columnWidth / 2 + i * density;

                // A value equal to minValue lands on usableArea.bottom, and minValue + valueRange
                // lands on the top; e.g. min 15, range 10, value 20, bottom 500, height 300 gives
                // y 350.
                float y = usableArea.bottom - (((values[i] - this.minValue)) / (valueRange)) * usableArea.height();


                // Points past the separator columns are shifted right by one or two column widths
                if(i >= Math.max(firstIndex,secondIndex)-1){
                    // With separator indices 5 and 15, points 0–4 keep their x, points 5–13 move
                    // one column, and points 14 onward move two.
                    points.add(new PointF(x+columnWidth*2, y));

                }else if(i >= Math.min(firstIndex,secondIndex) && i < Math.max(firstIndex,secondIndex)){
                    points.add(new PointF(x+ columnWidth, y));
                }else{
                    points.add(new PointF(x, y));
                }


                // After the first point, the line follows the same shift branches as points, so it
                // passes through the centres of the circles drawn from that list.
                if (i == 0) {
                    linePath.moveTo(x, y);

                } else {
                    if(i >= Math.max(firstIndex,secondIndex)-1){
                        linePath.lineTo(x+columnWidth*2, y);
                    }  else if(i >= Math.min(secondIndex, firstIndex)){
                        linePath.lineTo(x+ columnWidth, y);
                    }else{
                        linePath.lineTo(x, y);
                    }

                }




                // Only centerY of these rectangles is read later (for the max/min captions); the
                // rectangle sits verticalPadding above the point.
                float labelBottom = y + textBottom - verticalPadding;
                float textWidth = labelPaint.measureText(labels[i]) / 2;
                float labelSize = textPadding;
                RectF labelRect = new RectF(x - textWidth, labelBottom - labelSize / 4, x + textWidth, labelBottom + labelSize);
                labelRect.offset(textWidth, 0);
                labelBounds.add(labelRect);
            }




            float[] sortedValuesAlt = altValues.clone();
            Arrays.sort(sortedValues);

            float minValue2 = sortedValuesAlt[0];
            float maxValue2 = sortedValuesAlt[sortedValuesAlt.length - 1];



            this.chartBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            RectF bounds2 = new RectF(0, 0, chartBounds.width() - circleRadius, chartBounds.height() - circleRadius);
            bounds2.offset(chartBounds.centerX() - bounds2.centerX(), chartBounds.centerY() - bounds2.centerY());

            RectF usableArea2 = new RectF(bounds2.left, bounds2.top + verticalPadding + textPadding, bounds2.right, bounds2.bottom - circleRadius / 2);

            secondLinePath.rewind();
            int countAlt = altValues.length;
            altLabelBounds.clear();

            // Closes the area under the line: the path copies the line, drops to the view bottom
            // at the last point's x, and returns along the bottom to the first point's x.
            fillPath.rewind();
            fillPath.addPath(linePath);
            baselineY = getHeight() - strokeWidth;
            fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
            fillPath.lineTo(points.get(0).x, getHeight());
            fillPath.close();

            // Requests a redraw so onDraw picks up the new paths.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps the animation to its final value, so chartPercentage becomes 1 through the
        // setter.
        if (animator.isRunning()) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // labelBounds is filled only by updateLayout, so nothing is drawn until data and a size
        // have both been laid out.
        if(hasValues(values) && hasItems(labelBounds)){

            // The clip is set before the translate, in view coordinates; e.g. width 1000 and
            // chartPercentage 0.4 show x 0 to 400.
            clipRect.set(0, 0, (int) (getWidth() * chartPercentage), getHeight());
            canvas.clipRect(clipRect);

             {
                canvas.save();

                canvas.translate(drawTranslateX, 0);

                if (showFill) {
                    canvas.drawPath(fillPath, fillPaint);
                }
                canvas.drawPath(linePath, linePaint);


                // Each index reads points, labels and labelBounds, so those lists must hold at
                // least values.length entries, as updateLayout builds them from the same array.
                for (int i = 0; i < values.length; i++) {
                    PointF point = points.get(i);

                    // Resets the alpha each time because the highlight halo below lowers it to
                    // 150.
                    circlePaint.setAlpha(255);


                    Rect textBounds = new Rect();
                    labelPaint.getTextBounds(labels[i] + "°",0,labels[i].length(),textBounds);
                    // Half the text bounds height is added to the baseline so the text appears
                    // vertically centred on the circle.
                    int yPos = textBounds.height()/2 ;

                    canvas.drawCircle(point.x, point.y, circleRadius, circlePaint);
                    canvas.drawText(labels[i] + "°", point.x, point.y +yPos, labelPaint);

                    // The halo uses exact float equality: without showMin it marks points equal to
                    // the top of the scale, and with showMin it marks points equal to minValue.
                    if ((values[i] == valueRange +minValue && showMin==false)||(showMin && values[i] == minValue)) {
                        circlePaint.setAlpha(150);

                        canvas.drawCircle(point.x, point.y, (float) (circleRadius*1.3), circlePaint);
                    }

                    RectF labelRect = labelBounds.get(i);


                    // The max caption depends only on the value, so with showMin both captions can
                    // appear.
                    if (values[i] == minValue + valueRange) {

                        canvas.drawText(getResources().getString(R.string.max_temperature_string), point.x, labelRect.centerY(), labelPaint);
                    }

                    if (values[i] == minValue&& showMin) {

                        canvas.drawText(getResources().getString(R.string.min_temperature_string), point.x, labelRect.centerY(), labelPaint);
                    }


                }


                 // Clear the two separator columns
                 canvas.drawRect( columnWidth*Math.min(secondIndex,firstIndex)+(Math.min(secondIndex,firstIndex))*density,0, columnWidth*Math.min(secondIndex,firstIndex)+columnWidth+(Math.min(secondIndex,firstIndex))*density, getHeight(), clearPaint);

                 // Bands sit at the unshifted column slots, e.g. columnWidth 100, density 2, index
                 // 5 clears x 510 to 610. These are the slots the point shifts leave empty, and
                 // clearing them erases any line or fill crossing them.
                 canvas.drawRect( columnWidth*Math.max(secondIndex,firstIndex)+(Math.max(secondIndex,firstIndex))*density,0, columnWidth*Math.max(secondIndex,firstIndex)+columnWidth+(Math.max(secondIndex,firstIndex))*density, getHeight(), clearPaint);

                canvas.restore();
            }
        }





    }

    /**
     * Treats null and empty lists the same, so onDraw needs only one check.
     */
    boolean hasItems(List list){
        if(list == null || list.size() <= 0){
            return false;
        }
        return true;
    }

    boolean hasValues(float[] list){
        if(list == null || list.length <= 0){
            return false;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        updateLayout();
        // A new vertical gradient is built on each size change because its end points depend on
        // the height; alpha is set again so the fill stays translucent.
        fillPaint.setShader(new LinearGradient(width / 2f, getPaddingTop(), width / 2f, getHeight(), ContextCompat.getColor(getContext(), R.color.alert_color_3), ContextCompat.getColor(getContext(), R.color.blue_color), Shader.TileMode.CLAMP));
        fillPaint.setAlpha(150);
    }

    /**
     * Target of the animator's reflective calls; every frame stores the fraction and requests a
     * redraw.
     */
    public void setChartPercentage(float percent) {
        this.chartPercentage = percent;
        invalidate();
    }


    /**
     * Only the drawing shifts; points and paths keep their layout coordinates.
     */
    public void setDrawTranslateX(float x) {
        this.drawTranslateX = x;
        invalidate();
    }

}
