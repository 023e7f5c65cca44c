/*
 * Shows one of two static information screens, picked by the "what" extra: 0 or a missing extra
 * loads the OSL layout, and any other value loads the disclaimer layout. setColors then picks the
 * logo from MainActivity.customer and the background and back button from MainActivity.color. For
 * customer 15 on the disclaimer screen with what equal to 1, it also swaps two chapter texts.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WWSActivity extends Activity {
	/**
	 * Read from the intent in onCreate and checked again in setColors.
	 */
	int what;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		what = getIntent().getIntExtra("what", 0);
		if (what==0){
		    setContentView(R.layout.activity_wws_osl);
		    
		    
		}else{
		    setContentView(R.layout.activity_wws_disclaim);
		}
        
		setColors(MainActivity.customer, MainActivity.color);
	}
	
    private void setColors(int customer, int color) {
        // rl, im_logo and returnbutton are used in every case, so both layouts must contain these
        // IDs. The chapter views are used only when customer is 15 and what is 1.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_wws_osl);
        ImageView im_logo = (ImageView) findViewById(R.id.wws1_wws_imageLogoMais);
        ImageView returnbutton = (ImageView) findViewById(R.id.wws1_wws_return);

        TextView disclaim_chapter1 = (TextView) findViewById(R.id.wws1_wws_disclaim_chapter1);
        TextView disclaim_chapter3 = (TextView) findViewById(R.id.wws1_wws_disclaim_chapter3);
        
        switch (customer) {
        case 1:
            im_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf));
            break;
        case 4:
            im_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_toe));
            break;
        case 13:
            im_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta));
            break;
        case 15:
            im_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv));
            // Only a what of exactly 1 swaps the texts; other non-zero values also load the
            // disclaimer layout but keep its default chapters.
            if (what==1){
                disclaim_chapter1.setText(R.string.wws1_wws_disclaim_chapter1_rvv);
                disclaim_chapter3.setText(R.string.wws1_wws_disclaim_chapter3_rvv);                
            }
            break;
        default:
            im_logo.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
            break;
        }
        
        // Colors 2 and 3 use their own backgrounds but share the green back button with the
        // default case.
        switch (color) {
        case 1: // vzf
        	rl.setBackgroundResource(R.drawable.background_main_vzf);
            returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));           
            break;
        case 2: // rvv-1
        	rl.setBackgroundResource(R.drawable.background_main_rvv1);
            returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
            break;
        case 3: // rvv-2
        	rl.setBackgroundResource(R.drawable.background_main_rvv2);
            returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
            break;        	
        default:
        	rl.setBackgroundResource(R.drawable.background_main_mais);
        	returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
            break;
        }
    }
	
	/**
	 * Closes the screen with the default transition and does no other work.
	 */
	public void doFinish(View v) {
		WWSActivity.this.finish();
	}
	
	public void forwardToUserActivity(View view) {
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
		
	}
}
