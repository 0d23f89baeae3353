/*
 * Draws a hexagon with points facing east and west, sized from its measured height. onMeasure
 * stores the width and height and rebuilds two paths: the full outline and one 5 px smaller.
 * onDraw clips the canvas to these paths and fills first with white, then with the colour set
 * through setMaskColor.
 */
package eg.edu.mans.ibnsina.reservationpatient.hexgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class HexagonViewEastWest extends View {

    private Path hexagonPath;
    private Path hexagonBorderPath;

    private float width, height, radius;
    /**
     * Defaults to 0, which is fully transparent until setMaskColor is called.
     */
    private int maskColor;

    public HexagonViewEastWest(Context context) {
        super(context);
        init();
    }

    public HexagonViewEastWest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HexagonViewEastWest(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * invalidate schedules a redraw, so a rebind changes the colour on screen.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        this.invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes come from the measure specs, not from the measured dimensions. The radius is half
        // the height, so a height of 100 gives r = 50 and a hexagon 100 px wide; a width below the
        // height puts the east and west points outside the view.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        radius = height / 2;

        calculatePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18, hardware acceleration does not support clipping to a path, so on
            // older devices this view is drawn in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        canvas.clipPath(hexagonBorderPath, Region.Op.INTERSECT);
        canvas.drawColor(Color.WHITE);

        // Clips accumulate: this clip intersects the earlier border clip, so the mask fill covers
        // only the area inside both paths.
        canvas.clipPath(hexagonPath, Region.Op.INTERSECT);
        canvas.drawColor(maskColor);
    }

    private void init() {
        hexagonPath = new Path();
        hexagonBorderPath = new Path();
    }

    private void calculatePath() {
        float centerX = width / 2;
        float centerY = height / 2;

        // The vertices sit at (±r, 0) and (±r/2, ±√3·r/2) from the centre; with r = 50, dx = 25
        // and dy ≈ 43.3.
        float dx = radius / 2;
        float dy = (float) (Math.sqrt(3) * radius / 2);
        float dr = radius;


        hexagonPath.reset();
        // The path starts at the bottom-left vertex and runs through the west, top-left,
        // top-right, east and bottom-right vertices. The final edge is closed implicitly when the
        // path is used as a clip region.
        hexagonPath.moveTo(centerX - dx, centerY + dy);
        hexagonPath.lineTo(centerX - dr, centerY);
        hexagonPath.lineTo(centerX - dx, centerY - dy);
        hexagonPath.lineTo(centerX + dx, centerY - dy);
        hexagonPath.lineTo(centerX + dr, centerY);
        hexagonPath.lineTo(centerX + dx, centerY + dy);

        // Starts a new contour with no lines, so it adds no area.
        hexagonPath.moveTo(centerX - dx, centerY + dy);

        // The inner outline's radius is 5 px smaller. With r = 50 it is 45, giving dx = 22.5 and
        // dy ≈ 39.0.
        float borderWidth = 5;
        float borderRadius = radius - borderWidth;

        dx = borderRadius / 2;
        dy = (float) (Math.sqrt(3) * borderRadius / 2);
        dr = borderRadius;

        hexagonBorderPath.reset();
        hexagonBorderPath.moveTo(centerX - dx, centerY + dy);
        hexagonBorderPath.lineTo(centerX - dr, centerY);
        hexagonBorderPath.lineTo(centerX - dx, centerY - dy);
        hexagonBorderPath.lineTo(centerX + dx, centerY - dy);
        hexagonBorderPath.lineTo(centerX + dr, centerY);
        hexagonBorderPath.lineTo(centerX + dx, centerY + dy);

        hexagonBorderPath.moveTo(centerX - dx, centerY + dy);

        invalidate();
    }
}
