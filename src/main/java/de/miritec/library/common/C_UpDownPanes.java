package de.miritec.library.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A top and a bottom pane that rest with only their header on screen and slide fully in when
 * opened. Opening moves a pane by translation, so layout params set by the activity (negative
 * margins) stay valid; an open pane follows layout changes. The arrows are swapped here: top
 * open = up, closed = down; bottom open = down, closed = up.
 */
public class C_UpDownPanes
{
    public interface BottomChangeWidthListener
    {
        void callback( int size );
    }

    public BottomChangeWidthListener bottomChangeWidthListener;

    public ImageView arrowTop, arrowBottom;
    public Drawable arrowTopPic_up, arrowTopPic_down, arrowBottomPic_up, arrowBottomPic_down;

    private static final int ANIM_DURATION = 300;

    private RelativeLayout top, bottom, middleView;
    private boolean inflateTop, inflateBottom;

    public void initTop( Activity activity, RelativeLayout top )
    {
        this.top = top;
        top.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange( View v, int l, int t, int r, int b, int ol, int ot, int or, int ob )
            {
                if ( inflateTop ) C_UpDownPanes.this.top.setTranslationY( getTopOpenY() );
            }
        } );
    }

    public void initBottom( Activity activity, RelativeLayout bottom )
    {
        this.bottom = bottom;
        bottom.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange( View v, int l, int t, int r, int b, int ol, int ot, int or, int ob )
            {
                if ( inflateBottom ) C_UpDownPanes.this.bottom.setTranslationY( getBottomOpenY() );

                if ( r - l != or - ol && bottomChangeWidthListener != null )
                {
                    final int size = r - l;
                    // posted, so the callback runs after this layout pass
                    v.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            bottomChangeWidthListener.callback( size );
                        }
                    } );
                }
            }
        } );
    }

    /**
     * The panes move within their own parent, so the main view needs no handling.
     */
    public void setMainView( RelativeLayout mainView )
    {
    }

    public void setMiddleView( RelativeLayout middleView )
    {
        this.middleView = middleView;
    }

    /**
     * Both panes closed; they are drawn above the middle view when they slide over it.
     */
    public void initVars()
    {
        inflateTop = false;
        inflateBottom = false;

        if ( middleView != null )
        {
            if ( top != null ) top.setTranslationZ( middleView.getTranslationZ() + 1 );
            if ( bottom != null ) bottom.setTranslationZ( middleView.getTranslationZ() + 1 );
        }
        showArrows();
    }

    public boolean isInflateTop()
    {
        return inflateTop;
    }

    public boolean isInflateBottom()
    {
        return inflateBottom;
    }

    public void inflateTop()
    {
        inflateTop = true;
        move( top, getTopOpenY(), true );
    }

    public void inflateBottom()
    {
        inflateBottom = true;
        move( bottom, getBottomOpenY(), true );
    }

    public void shrinkTop( boolean animate )
    {
        inflateTop = false;
        move( top, 0, animate );
    }

    public void shrinkBottom( boolean animate )
    {
        inflateBottom = false;
        move( bottom, 0, animate );
    }

    // The top pane opens until its upper edge meets the parent's.
    private float getTopOpenY()
    {
        return Math.max( 0, -top.getTop() );
    }

    // The bottom pane opens until its lower edge meets the parent's.
    private float getBottomOpenY()
    {
        return Math.min( 0, ((View) bottom.getParent()).getHeight() - bottom.getBottom() );
    }

    private void move( View pane, float y, boolean animate )
    {
        showArrows();

        if ( pane == null )
            return;

        pane.animate().cancel();
        if ( animate )
            pane.animate().translationY( y ).setDuration( ANIM_DURATION );
        else
            pane.setTranslationY( y );
    }

    private void showArrows()
    {
        if ( arrowTop != null )
            arrowTop.setImageDrawable( inflateTop ? arrowTopPic_up : arrowTopPic_down );
        if ( arrowBottom != null )
            arrowBottom.setImageDrawable( inflateBottom ? arrowBottomPic_down : arrowBottomPic_up );
    }
}
