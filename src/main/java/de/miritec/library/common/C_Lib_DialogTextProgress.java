/*
 * Shows a dialog with an underlined custom title, a message, a progress bar and one cancel button,
 * and starts the given task once the dialog is up. run() builds and shows the dialog and styles
 * the button. It then hands the task the maximum, stream event, progress bar, context and dialog
 * before calling execute(), so the task can drive the bar and the dialog. The cancel button and
 * the back key both cancel the task. The setters rely on views stored by run(), and the context
 * must be an Activity.
 */
package de.miritec.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class C_Lib_DialogTextProgress
{
  View view=null;
  View viewHeader=null;
  AlertDialog.Builder builder=null;
  AlertDialog dialog=null;
  View viewMessEdit=null;

  String headerText;
  C_Lib_DialogTextProgressTask progressTask;
  Context context;

  /**
   * The header text is only stored here and is applied in run().
   */
  public C_Lib_DialogTextProgress( Context ctx, C_Lib_DialogTextProgressTask task, String header )
  {
    context=ctx;
    headerText=header;
    progressTask=task;
  }

  public void run( int progressMax, String cancelButtonText, String streamEvent )
  {
    AlertDialog.Builder builder=new AlertDialog.Builder( context );
    LayoutInflater inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    view=new View( context );
    viewMessEdit=inflater.inflate( R.layout.layout_c_dialog_text_progress,(ViewGroup)view.findViewById( R.id.layout_c_dialog_text_progress__layout ) );
    builder.setView( viewMessEdit );

    viewHeader=new View( context );
    viewHeader=((Activity)context).getLayoutInflater().inflate( R.layout.layout_c_dialog_text_progress_header,null );
    setHeaderText( headerText );
    builder.setCustomTitle( viewHeader );

    // The single button is the negative one, so it is later looked up as button2. Its "cancel"
    // label is replaced by cancelButtonText after show.
    builder.setNegativeButton( "cancel",new DialogInterface.OnClickListener()
    {
      public void onClick( DialogInterface dialog,int which )
      {
        progressTask.cancel( true );
        dialog.dismiss();
      }
    } );

    dialog=builder.create();
    // Only the back key is handled here. When the task's color is "green", the task is first told
    // not to broadcast. Returning false lets the dialog go on with its normal back handling.
    dialog.setOnKeyListener( new DialogInterface.OnKeyListener()
    {
      public boolean onKey( DialogInterface dialog,int keyCode,KeyEvent event )
      {
        if( keyCode==KeyEvent.KEYCODE_BACK )
        {
          if( progressTask.color.equals( "green" ) )
            progressTask.noBroadcast=true;

          progressTask.cancel( true );
        }
        return false;
      }
    } );

    // Showing the dialog first makes its button view available for the lookup below.
    dialog.show();

    // Button Costomizing
    Button button=(Button)dialog.findViewById( android.R.id.button2 );
    button.setBackgroundResource( R.drawable.lib_selector_background_dialog_text_progress_button );
    button.setTextSize( TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension( R.dimen.c_dialog_text_progress_button__textsize ) );
    ViewGroup.LayoutParams parms=button.getLayoutParams();
    parms.height=ViewGroup.LayoutParams.MATCH_PARENT;
    button.setLayoutParams( parms );

    button.setText( cancelButtonText );

    ProgressBar progressBar=(ProgressBar)viewMessEdit.findViewById( R.id.layout_c_dialog_text_progress__progress );
    TextView textProgress=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_progress__text_progress );
    // Gives the progress text a black shadow of radius 12 with no offset.
    textProgress.setShadowLayer( 12,0,0,Color.BLACK );

    // All task fields are set before execute(), so they are in place when the task starts.
    progressTask.progressMax=progressMax;
    progressTask.streamEvent=streamEvent;
    progressTask.progressBar=progressBar;
    progressTask.context=context;
    progressTask.dialog=dialog;
    progressTask.execute();
  }

  public void setHeaderText( String headerText )
  {
    TextView dialogTextHeader=(TextView)viewHeader.findViewById( R.id.layout_c_dialog_text_progress_header__text );
    SpannableString string=new SpannableString( headerText );
    string.setSpan( new UnderlineSpan(),0,string.length(),0 );
    dialogTextHeader.setText( string );
  }

  public void setText( String messText )
  {
    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_progress__text );
    text.setText( messText );
  }

  public void setTextProgress( String messName )
  {
    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_progress__text_progress );
    text.setText( messName );
  }

  public void setButtonText( String buttonText )
  {
    Button button=(Button)dialog.findViewById( android.R.id.button2 );
    button.setText( buttonText );
  }
}
