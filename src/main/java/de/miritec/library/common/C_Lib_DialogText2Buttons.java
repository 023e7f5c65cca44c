/*
 * Shows a dialog with an underlined custom title, a message and two styled buttons, each tied to
 * its own overridable hook. It also has an annotation field that appears only for one specific
 * message. run() builds the header and body views, creates and shows the dialog, fills the message
 * and then restyles both buttons. The setters and getAnnotationText work on the views run()
 * stored, so they must follow it. The context must be an Activity.
 */
package de.miritec.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class C_Lib_DialogText2Buttons
{
  View viewHeader=null;
  AlertDialog dialog=null;
  View viewMessEdit=null;
  View rootView=null;
  Context context;

  public C_Lib_DialogText2Buttons( Context context )
  {
    this.context=context;
  }

  public void run( String titleText, String messText, String button1Text, String button2Text )
  {
    AlertDialog.Builder builder=new AlertDialog.Builder( context );
    LayoutInflater inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    rootView=new View( context );
    viewMessEdit=inflater.inflate( R.layout.layout_c_dialog_text_2_buttons,(ViewGroup)rootView.findViewById( R.id.layout_c_dialog_text_2_buttons__layout ) );
    builder.setView( viewMessEdit );

    viewHeader=new View( context );
    viewHeader=((Activity)context).getLayoutInflater().inflate( R.layout.layout_c_dialog_text_2_buttons_header,null );
    setHeaderText( titleText );
    builder.setCustomTitle( viewHeader );

    // Both buttons are created with the placeholder label "cancel", and run() overwrites them with
    // button1Text and button2Text after show. Each hook runs before the dialog is dismissed.
    builder.setPositiveButton( "cancel",new DialogInterface.OnClickListener()
    {
      public void onClick( DialogInterface dialog, int which )
      {
        doButton1();
        dialog.dismiss();
      }
    } );

    builder.setNegativeButton( "cancel",new DialogInterface.OnClickListener()
    {
      public void onClick( DialogInterface dialog, int which )
      {
        doButton2();
        dialog.dismiss();
      }
    } );

    dialog=builder.create();
    // The dialog is shown before the button lookups below, because its button views only exist
    // once it is shown.
    dialog.show();

    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    text.setText( messText );

    // The annotation EditText is made visible only when the message exactly matches this one
    // prompt. For any other text it keeps the visibility it has in the layout. messText must not
    // be null, since equals is called on it.
    if(messText.equals( "Soll ein neuer Auftrag im online-system angelegt werden?" ))
    {
      EditText annotationText=(EditText)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__edittext );
      annotationText.setVisibility( View.VISIBLE );
    }

    // Button Costomizing
    Button button1=(Button)dialog.findViewById( android.R.id.button1 );
    button1.setBackgroundResource( R.drawable.lib_selector_background_dialog_text_progress_button );
    // The dimension is read in pixels, matching the pixel unit passed to setTextSize.
    button1.setTextSize( TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension( R.dimen.c_dialog_text_2_buttons_button__textsize ) );
    ViewGroup.LayoutParams parms=button1.getLayoutParams();
    // Each button is stretched to the bar's height and given 10-pixel left and right margins.
    // button2 below gets identical styling.
    parms.height=ViewGroup.LayoutParams.MATCH_PARENT;
    LinearLayout.LayoutParams button1Params=(LinearLayout.LayoutParams)button1.getLayoutParams();
    button1Params.setMargins( 10,0,10,0 );
    button1.setLayoutParams( button1Params );
    button1.setLayoutParams( parms );

    button1.setText( button1Text );

    Button button2=(Button)dialog.findViewById( android.R.id.button2 );
    button2.setBackgroundResource( R.drawable.lib_selector_background_dialog_text_progress_button );
    button2.setTextSize( TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension( R.dimen.c_dialog_text_2_buttons_button__textsize ) );
    ViewGroup.LayoutParams parms2=button2.getLayoutParams();
    parms2.height=ViewGroup.LayoutParams.MATCH_PARENT;
    LinearLayout.LayoutParams button2Params=(LinearLayout.LayoutParams)button2.getLayoutParams();
    button2Params.setMargins( 10,0,10,0 );
    button2.setLayoutParams( button2Params );
    button2.setLayoutParams( parms2 );

    button2.setText( button2Text );
  }

  public void setHeaderText( String headerText )
  {
    TextView dialogTextHeader=(TextView)viewHeader.findViewById( R.id.layout_c_dialog_text_2_buttons_header__text );
    SpannableString string=new SpannableString( headerText );
    string.setSpan( new UnderlineSpan(), 0, string.length(), 0 );
    dialogTextHeader.setText( string );
  }

  public void setText( String messText )
  {
    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    text.setText( messText );
  }

  public void setButton1Text( String button1Text )
  {
    Button button=(Button)dialog.findViewById( android.R.id.button1 );
    button.setText( button1Text );
  }

  public void setButton2Text( String button2Text )
  {
    Button button=(Button)dialog.findViewById( android.R.id.button2 );
    button.setText( button2Text );
  }

  /**
   * @return the annotationText that the user has entered
   */
  public String getAnnotationText()
  {
    // The field is read whether or not it was made visible, so callers get its content for any
    // message.
    EditText annotationEditText=(EditText)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__edittext );
    return annotationEditText.getText().toString();
  }

  /**
   * Hook for subclasses, run when button1, the positive button, is tapped.
   */
  protected void doButton1()
  {
  }

  /**
   * Hook for subclasses, run when button2, the negative button, is tapped.
   */
  protected void doButton2()
  {
  }
}
