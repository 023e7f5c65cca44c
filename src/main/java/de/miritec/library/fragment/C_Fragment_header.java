package de.miritec.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.miritec.library.common.R;

/**
 * A screen header: a logo on the left (lib_fragment_header_image_left) and a title
 * (lib_fragment_header_text). viewFragment is the root, which takes the background.
 */
public class C_Fragment_header extends Fragment
{
    public View viewFragment;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        viewFragment = inflater.inflate( R.layout.lib_fragment_header, container, false );
        return viewFragment;
    }
}
