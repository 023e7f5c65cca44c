/*
 * Builds a padded TextView for the message and shows it in an AlertDialog directly from the
 * constructor, so the caller keeps no handle to the dialog. The call button's listener captures
 * context and phone to start the dialer later.
 */
package de.miritec.library.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

/**
 * Shows a message at once, with an OK button and a call button that opens the dialer with the
 * given phone number.
 */
public class C_message_with_contact
{
    public C_message_with_contact( final Context context, String title, String message, String okText,
                                   String callText, final String phone, int textSize )
    {
        TextView text = new TextView( context );
        // Converts 16 dp to pixels; for example, density 2.0 gives 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding( padding, padding, padding, padding );
        // setTextSize(float) takes scaled pixels, so textSize is read as sp.
        text.setTextSize( textSize );
        text.setText( message );

        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder( context )
                .setTitle( title )
                .setView( text )
                .setPositiveButton( okText, null )
                .setNeutralButton( callText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // ACTION_DIAL only fills in the dialer and places no call; a null phone
                        // gives a bare "tel:" URI, and surrounding spaces are trimmed.
                        Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + (phone == null ? "" : phone.trim()) ) );
                        context.startActivity( intent );
                    }
                } )
                .show();
    }
}
