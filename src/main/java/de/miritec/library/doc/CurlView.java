package de.miritec.library.doc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain stand-in for a page-curl renderer: no GL and no curl animation. It draws the front
 * texture of the current page (in two-page mode page index-1 on the left and index on the right)
 * inside the margins, and turns one page on a tap (right half next, left half previous) or a
 * horizontal fling (leftward next, rightward previous). The index stays within 0..count-1; the
 * provider is asked on the UI thread, only with a size above 0 and a valid index.
 */
public class CurlView extends View implements View.OnTouchListener
{
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    public interface PageProvider
    {
        int getPageCount();

        void updatePage( CurlPage page, int width, int height, int index );
    }

    public interface SizeChangedObserver
    {
        void onSizeChanged( int width, int height );
    }

    private PageProvider mPageProvider;
    private SizeChangedObserver mSizeChangedObserver;
    private int mViewMode = SHOW_ONE_PAGE;
    private int mCurrentIndex = 0;
    private final RectF mMargins = new RectF();
    private CurlPage mPageLeft, mPageRight;
    private boolean mPagesDirty;
    private final GestureDetector mGestureDetector;

    public CurlView( Context context )
    {
        this( context, null );
    }

    public CurlView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        mGestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown( MotionEvent e )
            {
                return true;
            }

            @Override
            public boolean onSingleTapUp( MotionEvent e )
            {
                turnPage( e.getX() < getWidth() / 2f ? -1 : 1 );
                return true;
            }

            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
            {
                if ( Math.abs( velocityX ) > Math.abs( velocityY ) )
                    turnPage( velocityX < 0 ? 1 : -1 );
                return true;
            }
        } );

        setOnTouchListener( this );
    }

    @Override
    public boolean onTouch( View view, MotionEvent event )
    {
        mGestureDetector.onTouchEvent( event );
        return true;
    }

    private void turnPage( int step )
    {
        int index = clampIndex( mCurrentIndex + step );

        if ( index != mCurrentIndex )
            setCurrentIndex( index );
    }

    private int clampIndex( int index )
    {
        int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();

        if ( index > count - 1 ) index = count - 1;
        if ( index < 0 ) index = 0;
        return index;
    }

    public void setPageProvider( PageProvider pageProvider )
    {
        mPageProvider = pageProvider;
        setCurrentIndex( mCurrentIndex );
    }

    public void setSizeChangedObserver( SizeChangedObserver observer )
    {
        mSizeChangedObserver = observer;
    }

    /**
     * Asks the provider again and redraws, also when the index is unchanged.
     */
    public void setCurrentIndex( int index )
    {
        mCurrentIndex = clampIndex( index );
        updatePages();
        invalidate();
    }

    public int getCurrentIndex()
    {
        return mCurrentIndex;
    }

    public void setViewMode( int viewMode )
    {
        mViewMode = viewMode;
        mPagesDirty = true;
        invalidate();
    }

    /**
     * Margins as fractions of the view's width and height.
     */
    public void setMargins( float left, float top, float right, float bottom )
    {
        mMargins.set( left, top, right, bottom );
        mPagesDirty = true;
        invalidate();
    }

    /**
     * No GL thread to run or stop here.
     */
    public void onResume()
    {
    }

    public void onPause()
    {
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );

        if ( mSizeChangedObserver != null )
            mSizeChangedObserver.onSizeChanged( w, h );

        setCurrentIndex( mCurrentIndex );
    }

    /**
     * index 0 = left page rectangle, 1 = right page (the only one in one-page mode).
     */
    private RectF getPageRect( int side )
    {
        RectF r = new RectF( getWidth() * mMargins.left, getHeight() * mMargins.top,
                getWidth() * (1 - mMargins.right), getHeight() * (1 - mMargins.bottom) );

        if ( mViewMode == SHOW_TWO_PAGES )
        {
            if ( side == 0 ) r.right = r.centerX();
            else r.left = r.centerX();
        }
        return r;
    }

    private void updatePages()
    {
        mPagesDirty = false;
        mPageLeft = null;
        mPageRight = null;

        int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
        RectF r = getPageRect( 1 );
        int width = (int) r.width(), height = (int) r.height();

        if ( count == 0 || width <= 0 || height <= 0 )
            return;

        mCurrentIndex = clampIndex( mCurrentIndex );

        mPageRight = new CurlPage();
        mPageProvider.updatePage( mPageRight, width, height, mCurrentIndex );

        if ( mViewMode == SHOW_TWO_PAGES && mCurrentIndex > 0 )
        {
            mPageLeft = new CurlPage();
            mPageProvider.updatePage( mPageLeft, width, height, mCurrentIndex - 1 );
        }
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );

        if ( mPagesDirty )
            updatePages();

        if ( mPageLeft != null && mPageLeft.textureFront != null )
            canvas.drawBitmap( mPageLeft.textureFront, null, getPageRect( 0 ), null );

        if ( mPageRight != null && mPageRight.textureFront != null )
            canvas.drawBitmap( mPageRight.textureFront, null, getPageRect( 1 ), null );
    }
}
