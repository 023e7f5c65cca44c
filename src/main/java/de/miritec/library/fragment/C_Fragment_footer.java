package de.miritec.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.miritec.library.common.R;

/**
 * A screen footer with a return button (lib_fragment_footer_image_return, onClick "doFinish" of
 * the activity). viewFragment is the root, which takes the background.
 */
public class C_Fragment_footer extends Fragment
{
    public View viewFragment;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        viewFragment = inflater.inflate( R.layout.lib_fragment_footer, container, false );
        return viewFragment;
    }
}
