/*
 * Shows a dialog with an underlined custom title, a message, a checkbox option with its own
 * subtext line, and two styled buttons. run() builds the header and body and ties the positive
 * button to doButton1(). It ties both the negative button and cancellation to doButton2(), shows
 * the dialog, then fills the texts and restyles the buttons. The setters read the views stored by
 * run(), so they only work after it. viewMessEdit is public, so callers can reach the body views
 * directly. The context must be an Activity.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class C_Lib_DialogTextOption2Buttons
{
  View viewHeader=null;
  AlertDialog.Builder builder=null;
  AlertDialog dialog=null;
  public View viewMessEdit=null;
  View rootView=null;
  Context context;
  String headerText;

  public C_Lib_DialogTextOption2Buttons( Context context )
  {
    this.context=context;
  }

  public void run( String titleText, String messText, String optionText, String optionSubtext, String button1Text, String button2Text )
  {
    AlertDialog.Builder builder=new AlertDialog.Builder( context );
    LayoutInflater inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    rootView=new View( context );
    viewMessEdit=inflater.inflate( R.layout.layout_c_dialog_text_option_2_buttons,(ViewGroup)rootView.findViewById( R.id.layout_c_dialog_text_2_buttons__layout ) );
    builder.setView( viewMessEdit );

    viewHeader=new View( context );
    viewHeader=((Activity)context).getLayoutInflater().inflate( R.layout.layout_c_dialog_text_2_buttons_header,null );
    setHeaderText( titleText );
    builder.setCustomTitle( viewHeader );

    // The "cancel" labels are placeholders that run() replaces with button1Text and button2Text
    // after show. Each hook runs before the dialog is dismissed.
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

    // Cancelling the dialog, for example with the back key, is treated like button2, so
    // doButton2() also runs when no button is pressed.
    builder.setOnCancelListener( new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel( DialogInterface dialog )
      {
        doButton2();
        // The listener dismisses through the outer field, which holds the dialog created below.
        C_Lib_DialogTextOption2Buttons.this.dialog.dismiss();
      }
    } );

    dialog=builder.create();
    // The dialog is shown before the lookups of its buttons, which exist only after show.
    dialog.show();

    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    text.setText( messText );

    CheckBox checkBox=(CheckBox)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__checkbox );
    // run() sets only the checkbox label here. The checked state is left as inflated and is
    // changed through setOption.
    checkBox.setText(optionText);

    TextView subtext=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__checksubtext );
    subtext.setText(optionSubtext);

    // Button Costomizing
    Button button1=(Button)dialog.findViewById( android.R.id.button1 );
    button1.setBackgroundResource( R.drawable.lib_selector_background_dialog_text_progress_button );
    // Text size is read as a pixel dimension and applied with the pixel unit.
    button1.setTextSize( TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension( R.dimen.c_dialog_text_2_buttons_button__textsize ) );
    ViewGroup.LayoutParams parms=button1.getLayoutParams();
    // Each button fills the bar's height and gets 10-pixel left and right margins, and button2 is
    // styled the same way.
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

  public void setText( String text )
  {
    TextView messageText=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    messageText.setText( text );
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
   * set option checkbox text and button drawable
   */
  public void setOptionText( String optionBoxText, int drawerResId )
  {
    CheckBox checkBox=(CheckBox)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__checkbox );
    checkBox.setText( optionBoxText );
    // drawerResId must name a drawable resource, which replaces the checkbox's check graphic.
    checkBox.setButtonDrawable( context.getResources().getDrawable( drawerResId ) );
  }

  /**
   * set option checkbox
   */
  public void setOption( boolean isChecked )
  {
    CheckBox checkBox=(CheckBox)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__checkbox );
    checkBox.setChecked( isChecked );
  }

  /**
   * Hook for subclasses, run when button1 is tapped.
   */
  protected void doButton1()
  {

  }

  /**
   * Hook for subclasses, run when button2 is tapped and when the dialog is cancelled.
   */
  protected void doButton2()
  {

  }
};
