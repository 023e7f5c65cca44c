package de.miritec.wws1;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.miritec.library.doc.CurlView;

/**
 * The report page view of QuickRepActivity (R.id.curl). After each page the user turns it hands
 * the new index to the activity, refreshes its buttons and, on the first or last page, loads the
 * neighbouring reports when no load is running. The activity's own setCurrentIndex calls do none
 * of this.
 */
public class C_SingleV extends CurlView
{
    public C_SingleV( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    public boolean onTouch( View view, MotionEvent event )
    {
        int index = getCurrentIndex();
        boolean result = super.onTouch( view, event );

        if ( getCurrentIndex() != index )
            pageTurned();

        return result;
    }

    /**
     * Syncs QuickRepActivity with the page the user turned to.
     */
    public void pageTurned()
    {
        Context context = getContext();
        while ( !(context instanceof QuickRepActivity) && context instanceof ContextWrapper )
            context = ((ContextWrapper) context).getBaseContext();

        if ( !(context instanceof QuickRepActivity) )
            return;

        QuickRepActivity activity = (QuickRepActivity) context;
        int index = getCurrentIndex();

        activity.globalIndex = index;
        activity.oldGlobalIndex = index;
        activity.actualizeButtons();
        activity.setColors4ActiveButton( MainActivity.color );

        // PDF-Button nur bei vorhandener PDF-ID der neuen Seite freigeben (wie nach einem Laden)
        activity.setPDFButton( index );

        // serverStepLevel1 0 = no load chain running
        if ( QuickRepActivity.serverStepLevel1 == 0 && activity.aBitmapID != null
                && (index == 0 || index == activity.aBitmapID.length - 1) )
        {
            QuickRepActivity.setCurlDisabled( true );
            activity.resetStreamReceiver();
            activity.actualizeData( index == 0 ? "prev" : "next", activity.aBitmapID[index].toString() );
        }
    }
}
