package de.miritec.library_zxing_scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import de.miritec.library.hardware.flashlight;

/**
 * A full-size camera scanner. Every decoded code is sent as the local broadcast
 * "bc_FullScannerFragment_ready" with the text in the String extra "ohrnummer".
 * onResumeExec(1) puts the scanner on stand-by (camera off), onResumeExec(2) resumes it; with
 * scannerStandByModusAllowed it also goes on stand-by after each code.
 */
public class C_FullScannerFragment extends Fragment implements BarcodeCallback
{
    public boolean scannerStandByModusAllowed = true;
    public ScannerView mScannerView;
    private boolean standBy;

    /**
     * The camera preview; setFlash switches the torch.
     */
    public static class ScannerView extends BarcodeView
    {
        public ScannerView( Context context )
        {
            super( context );
        }

        public void setFlash( boolean on )
        {
            setTorch( on );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mScannerView = new ScannerView( inflater.getContext() );
        flashlight.appContext = inflater.getContext().getApplicationContext();
        mScannerView.decodeContinuous( this );
        return mScannerView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( !standBy )
            mScannerView.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScannerView.pause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mScannerView = null;
    }

    /**
     * 1 = stand-by, 2 = scan again.
     */
    public void onResumeExec( int value )
    {
        if ( value == 1 )
        {
            standBy = true;
            mScannerView.pause();
        }
        if ( value == 2 )
        {
            standBy = false;
            mScannerView.resume();
        }
    }

    @Override
    public void barcodeResult( BarcodeResult result )
    {
        if ( scannerStandByModusAllowed )
            onResumeExec( 1 );

        Intent intent = new Intent( "bc_FullScannerFragment_ready" );
        intent.putExtra( "ohrnummer", result.getText() );
        LocalBroadcastManager.getInstance( requireContext() ).sendBroadcast( intent );
    }
}
