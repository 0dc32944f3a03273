package app.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import app.core.AppContext;

import java.util.List;

/**
 * The highlight of one frame's finds: for each barcode, a closed outline through its corners, drawn
 * over the preview layout. Each outline is a list of PointF in the layout's pixels. overlayWidth
 * holds the outline colour (TaskDispatcher copies it from com.codecorp.a_2.w before it makes the
 * view).
 */
public final class OverlayView extends View {
    public static int overlayWidth = -65281;

    public final Paint paint;
    public final Path path;

    public OverlayView(List<?> outlines) {
        super(AppContext.get());
        this.paint = new Paint();
        paint.setColor(overlayWidth);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);

        this.path = new Path();
        for (Object outline : outlines) {
            List<?> corners = (List<?>) outline;
            for (int i = 0; i < corners.size(); i++) {
                PointF corner = (PointF) corners.get(i);
                if (i == 0) {
                    path.moveTo(corner.x, corner.y);
                } else {
                    path.lineTo(corner.x, corner.y);
                }
            }
            path.close();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPath(this.path, this.paint);
    }
}
