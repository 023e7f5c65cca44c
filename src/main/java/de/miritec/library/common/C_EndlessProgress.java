/*
 * Displays a progress bar with an optional subtext line inside a caller-supplied ViewGroup. The
 * constructor only stores the context and parent and detaches the views of any earlier instance.
 * run() must be called next to inflate and attach the widget, and every other method depends on
 * the fields run() sets. The context must be an Activity, since run() casts it.
 */
package de.miritec.library.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class C_EndlessProgress
{
  Context context=null;
  ViewGroup layout=null;
  View hostView=null;
  View view=null;
  ProgressBar progress=null;
  TextView subText=null;

  public C_EndlessProgress( Context ctx, ViewGroup parent, C_EndlessProgress endlessProgress )
  {
    context=ctx;
    layout=parent;

    // Exceptions thrown while removing the earlier views are swallowed, so a stale or unrelated
    // previous instance never stops construction.
    try
    { // try to remove Result from prev call
      if( endlessProgress!=null )
      {
        if( endlessProgress.view!=null )
          endlessProgress.layout.removeView( endlessProgress.view );

        if( endlessProgress.hostView!=null )
          endlessProgress.layout.removeView( endlessProgress.hostView );
      }
    }
    catch( Exception e )
    {}
  }

  public void run()
  {
    LayoutInflater layoutInflater=((Activity)context).getLayoutInflater();

    hostView = new View( context );
    view=layoutInflater.inflate( R.layout.layout_endless_progress,(ViewGroup)hostView.findViewById( R.id.layout_endless_progress__layout ));

    progress=(ProgressBar)view.findViewById( R.id.endless_progress );

    subText=(TextView)view.findViewById( R.id.endless_progess_subtext );

    layout.addView( view );

    // The widget starts hidden, subtext included, and callers show it with setVisibility(true).
    setVisibility(false);
  };

  public int getVisibility()
  {
    return progress.getVisibility();
  };

  /**
   * Showing the widget does not touch the subtext, which keeps whatever state setSubtext or
   * setSubtextVisibility last gave it.
   */
  public void setVisibility( boolean b )
  {
    if( b )
    {
      progress.setVisibility( View.VISIBLE );
      view.setVisibility( View.VISIBLE );
    }
    else
    {
      subText.setVisibility( View.INVISIBLE );
      progress.setVisibility( View.INVISIBLE );
      view.setVisibility( View.INVISIBLE );
    }
  };

  public void setSubtextVisibility( boolean visibility )
  {
    subText.setVisibility( visibility ? View.VISIBLE : View.INVISIBLE );
  }

  public void setSubtext( String subtext )
  {
    subText=(TextView)view.findViewById( R.id.endless_progess_subtext );
    subText.setVisibility( View.VISIBLE);
    subText.setText( subtext );
  };
};
