package de.miritec.library.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature pad: strokes are drawn in black on an opaque white bitmap of the view's size.
 * signListener gets callBack(0) when a stroke starts and callBack(1) once the stroke's length
 * passes touchTolerance (with touchToleranceOnlyFirstTime only for the first such stroke until
 * initSign). No input while disabled.
 */
public class C_CaptureSignatureView extends View
{
    public interface SignListener
    {
        void callBack( int msgid );
    }

    public SignListener signListener;
    public boolean touchToleranceOnlyFirstTime;
    public int touchTolerance;
    // the wanted bitmap size; the activity uses its aspect ratio to size the view
    public int bitmapWidth, bitmapHeight;

    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private float lastX, lastY, strokeLength;
    private boolean strokeReported, toleranceReported;

    public C_CaptureSignatureView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        paint.setColor( Color.BLACK );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeCap( Paint.Cap.ROUND );
        paint.setStrokeWidth( 4 );
    }

    /**
     * Pen width from the pad size.
     */
    public void setStrokeWidth( int width, int height )
    {
        paint.setStrokeWidth( Math.max( 2, Math.min( width, height ) / 60f ) );
    }

    /**
     * null: returns the drawing. Otherwise b is shown, scaled to the pad, and the pad is returned.
     */
    public Bitmap getBitmap( Bitmap b )
    {
        if ( b != null && canvas != null )
        {
            canvas.drawColor( Color.WHITE );
            canvas.drawBitmap( b, null, new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() ), null );
            invalidate();
        }
        return bitmap;
    }

    public void ClearCanvas()
    {
        if ( canvas != null )
            canvas.drawColor( Color.WHITE );
        invalidate();
    }

    /**
     * Starts a new signature: the next stroke that passes touchTolerance is reported again.
     */
    public void initSign()
    {
        toleranceReported = false;
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        if ( w <= 0 || h <= 0 )
            return;

        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        canvas = new Canvas( bitmap );
        canvas.drawColor( Color.WHITE );
        if ( old != null )
            canvas.drawBitmap( old, null, new Rect( 0, 0, w, h ), null );
    }

    @Override
    protected void onDraw( Canvas c )
    {
        super.onDraw( c );
        if ( bitmap != null )
            c.drawBitmap( bitmap, 0, 0, null );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( !isEnabled() || canvas == null )
            return false;

        float x = event.getX(), y = event.getY();

        switch ( event.getActionMasked() )
        {
            case MotionEvent.ACTION_DOWN:
                strokeLength = 0;
                strokeReported = false;
                canvas.drawPoint( x, y, paint );
                if ( signListener != null ) signListener.callBack( 0 );
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                canvas.drawLine( lastX, lastY, x, y, paint );
                strokeLength += (float) Math.hypot( x - lastX, y - lastY );

                if ( !strokeReported && strokeLength > touchTolerance && !(touchToleranceOnlyFirstTime && toleranceReported) )
                {
                    strokeReported = true;
                    toleranceReported = true;
                    if ( signListener != null ) signListener.callBack( 1 );
                }
                break;

            default:
                return true;
        }

        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
