package de.miritec.library.doc;

import android.graphics.Bitmap;

/**
 * One page of the CurlView stand-in. Only the front texture is drawn; back side and colours are
 * taken for API compatibility with a page-curl renderer and not shown.
 */
public class CurlPage
{
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    Bitmap textureFront;

    public void setTexture( Bitmap texture, int side )
    {
        if ( (side & SIDE_FRONT) != 0 )
            textureFront = texture;
    }

    /**
     * Colours tint the curled and back sides, which this stand-in never shows.
     */
    public void setColor( int color, int side )
    {
    }
}
