/*
 * Draws the 27 index characters evenly down the view and maps the height of a touch to one of
 * them. The owner hands over the list with setListView; for the popup it sets layout and then
 * calls initShowCharacter. Without a list or popup, touches still run and simply skip that part.
 * Down and move events update the popup and the list selection; up or cancel hides the popup.
 */
package de.miritec.library.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A letter bar ('#', A-Z) beside a list. A touched letter selects the position that the list
 * adapter's SectionIndexer gives for its character code; -1 leaves the list as it is. While
 * touched, the letter is shown large in the middle of {@link #layout}.
 */
public class C_Lib_SideBar extends View
{
    /**
     * A slot index into this array is used for both drawing and touch mapping, but the character
     * itself, not its index, is passed as the section.
     */
    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public ViewGroup layout;

    private ListView listView;
    private TextView showCharacter;
    private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );

    public C_Lib_SideBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        paint.setColor( Color.GRAY );
        paint.setTextAlign( Paint.Align.CENTER );
        // 12 sp converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize( 12 * getResources().getDisplayMetrics().scaledDensity );
    }

    public void setListView( ListView listView )
    {
        this.listView = listView;
    }

    /**
     * Adds the big letter display to {@link #layout}, hidden until a letter is touched.
     */
    public void initShowCharacter()
    {
        // Without a layout, showCharacter stays null and onTouchEvent skips the popup.
        if ( layout == null )
            return;

        showCharacter = new TextView( getContext() );
        showCharacter.setTextSize( 48 );
        showCharacter.setTextColor( Color.WHITE );
        showCharacter.setBackgroundColor( 0x80000000 );
        showCharacter.setGravity( Gravity.CENTER );
        showCharacter.setVisibility( View.INVISIBLE );

        // An 80 dp square, centred with params that match the layout type; any ViewGroup other
        // than a RelativeLayout gets FrameLayout params.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params;
        if ( layout instanceof RelativeLayout )
        {
            params = new RelativeLayout.LayoutParams( size, size );
            ((RelativeLayout.LayoutParams) params).addRule( RelativeLayout.CENTER_IN_PARENT );
        }
        else
            params = new FrameLayout.LayoutParams( size, size, Gravity.CENTER );

        layout.addView( showCharacter, params );
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );

        // Each letter gets an equal slot; for example, height 540 gives 20 px each. The offset
        // -(ascent+descent)/2 centres each glyph vertically in its slot.
        float step = getHeight() / (float) LETTERS.length;
        for ( int i = 0; i < LETTERS.length; i++ )
            canvas.drawText( String.valueOf( LETTERS[i] ), getWidth() / 2f, step * i + step / 2 - (paint.ascent() + paint.descent()) / 2, paint );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        int action = event.getActionMasked();

        if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
        {
            if ( showCharacter != null ) showCharacter.setVisibility( View.INVISIBLE );
            return true;
        }

        // For example, y 250 on height 540 gives 250/540*27 = 12.5, truncated to 12, which is 'L'.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps the index because a moving finger can leave the view, giving a negative or too
        // large y.
        if ( i < 0 ) i = 0;
        if ( i >= LETTERS.length ) i = LETTERS.length - 1;

        if ( showCharacter != null )
        {
            showCharacter.setText( String.valueOf( LETTERS[i] ) );
            showCharacter.setVisibility( View.VISIBLE );
        }

        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if ( adapter instanceof SectionIndexer )
        {
            // The char widens to its code, so 'A' passes 65; the adapter's indexer must treat
            // section numbers as character codes.
            int position = ((SectionIndexer) adapter).getPositionForSection( LETTERS[i] );
            if ( position >= 0 )
                listView.setSelection( position );
        }
        return true;
    }
}
