/*
 * Shows a titled web page inside a screen themed per customer and color code. Everything comes
 * from the starting intent: title, url, customer and color. The colors and logo are applied first,
 * then the header text is set and the web view is told to load the url. The back button closes the
 * screen and the menu button opens the user screen.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.miritec.library.HTML.C_WebView;

public class HTMLActivity extends Activity{
	
	C_WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);

    	// Missing int extras default to 0, which matches no case in setColors and so selects the
    	// default logo and background.
    	Intent intent = getIntent();
    	String title = intent.getStringExtra("title");
    	int customer = intent.getIntExtra("customer", 0);
    	int color = intent.getIntExtra("color", 0);
		String url = intent.getStringExtra("url");
		
		setColors( customer, color );

		((TextView) findViewById(R.id.wws1_html_header)).setText(title);

		final C_WebView webView = ((C_WebView) findViewById(R.id.wws1_html_webview));
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());

		webView.initNormalProceed( true, 0, url );
	}
	
	/**
	 * Runs two independent switches: customer picks only the logo, color picks the background plus
	 * the back and menu button images. Unknown values use the default branch, so customer 0 with
	 * color 0 gives the default logo and the default background.
	 */
	private void setColors(int customer, int color){
		RelativeLayout rl =  (RelativeLayout) findViewById(R.id.wws1_html);
		ImageView logo = (ImageView) findViewById(R.id.imageLogoMais);
		ImageView back = (ImageView) findViewById(R.id.wws1_html_return);
		ImageView menu = (ImageView) findViewById(R.id.wws1_html_user);

		// logo
		switch( customer ){
			case 1 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_vzf ));	break;
			case 4 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_toe ));	break;
			case 13 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_ifta ));	break;
			case 15 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_rvv ));	break;
			case 16 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_bek ));	break;
			default : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.mais_logo114 ));break;
		}
		
		// Only color 1 uses the blue menu selector and the back image without a color suffix; 2, 3
		// and the default differ only in background.
		switch( color ){
			case 1 : 	rl.setBackgroundResource( R.drawable.background_main_vzf);
						back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
						menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
						break;

			case 2 : 	rl.setBackgroundResource( R.drawable.background_main_rvv1);
						back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
						menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
						break;

			case 3 :	rl.setBackgroundResource( R.drawable.background_main_rvv2);
						back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
						menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
						break;

			default : 	rl.setBackgroundResource( R.drawable.background_main_mais);
						back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
						menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
						break;
		}
	}

	/**
	 * Takes a View so it fits a click handler signature; finishing returns to the screen that
	 * started this one.
	 */
	public void doFinish( View v ){
		finish();
	}

	/**
	 * This screen stays on the back stack below the user screen.
	 */
	public void forwardToUserActivity(View v){
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}
}
