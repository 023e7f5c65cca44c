/*
 * Builds and shows an alert dialog with an underlined custom title, a message and a single styled
 * button. run() inflates the body and header, wires the button to the overridable doButton() hook,
 * shows the dialog and then restyles the button. The setters change those views afterwards, so
 * they only work once run() has filled the fields. The context must be an Activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class C_Lib_DialogText1Button
{
  View viewHeader=null;
  AlertDialog dialog=null;
  View viewMessEdit=null;
  View rootView = null;
  Context context;

  public C_Lib_DialogText1Button(Context context)
  {
    this.context=context;
  }

  public void run( String titleText,String messText,String buttonText )
  {
    AlertDialog.Builder builder=new AlertDialog.Builder( context );
    LayoutInflater inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    rootView = new View( context );
    viewMessEdit=inflater.inflate( R.layout.layout_c_dialog_text_2_buttons,(ViewGroup)rootView.findViewById( R.id.layout_c_dialog_text_2_buttons__layout ));
    builder.setView( viewMessEdit );

    viewHeader = new View( context );
    viewHeader=((Activity)context).getLayoutInflater().inflate( R.layout.layout_c_dialog_text_2_buttons_header,null);
    setHeaderText(titleText);
    builder.setCustomTitle(viewHeader);

    // The "cancel" label is a placeholder that run() replaces with buttonText after show.
    // doButton() runs before dismiss, so a subclass override still sees the dialog open.
    builder.setPositiveButton( "cancel",new DialogInterface.OnClickListener()
    {
      public void onClick( DialogInterface dialog,int which)
      {
        doButton();
        dialog.dismiss();
      }
    } );

    dialog=builder.create();

    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    text.setText(messText);

    // The button is looked up only after show(), when the dialog has created its button views.
    dialog.show();

    // Button Costomizing
    Button button=(Button)dialog.findViewById( android.R.id.button1 );
    button.setBackgroundResource( R.drawable.lib_selector_background_dialog_text_progress_button );
    // getDimension returns pixels, so the size is applied with the pixel unit.
    button.setTextSize( TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension( R.dimen.c_dialog_text_2_buttons_button__textsize ) );
    ViewGroup.LayoutParams parms=button.getLayoutParams();
    // The button fills the button bar's height and gets 10-pixel left and right margins.
    parms.height=ViewGroup.LayoutParams.MATCH_PARENT;
    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)button.getLayoutParams();
    params.setMargins( 10,0,10,0 );
    button.setLayoutParams(params);
    button.setLayoutParams(parms);

    button.setText( buttonText );
  }

  public void setHeaderText( String headerText )
  {
    TextView dialogTextHeader=(TextView)viewHeader.findViewById( R.id.layout_c_dialog_text_2_buttons_header__text );
    SpannableString string=new SpannableString( headerText );
    string.setSpan( new UnderlineSpan(),0,string.length(),0 );
    dialogTextHeader.setText(string);
  }

  public void setText( String messText)
  {
    TextView text=(TextView)viewMessEdit.findViewById( R.id.layout_c_dialog_text_2_buttons__text );
    text.setText(messText);
  }

  public void setButtonText( String button1Text )
  {
    Button button=(Button)dialog.findViewById( android.R.id.button1 );
    button.setText(button1Text);
  }

  /**
   * Empty hook for subclasses, called when the button is tapped.
   */
  protected void doButton()
  {

  }
}
