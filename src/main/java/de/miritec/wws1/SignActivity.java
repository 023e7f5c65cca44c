/*
 * Shows a signature screen on top of a tilted, faded snapshot of the previous web screen, where
 * the user ticks an agreement box and signs. onCreate copies the intent extras into static fields,
 * starts the tilt and fade, and sets firstStart. The first onWindowFocusChanged after that reads
 * the stored tick from the element table, sizes the signature views from the layout, and reloads a
 * saved signature image for the same criterion. doSave writes the tick back, deletes the
 * criterion's older signature files, writes a new JPEG when the signature is verified, and closes
 * the screen. setSign switches between the verified and unverified borders, and doSave uses the
 * verified border's visibility as the verified flag.
 */
package de.miritec.wws1;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.miritec.library.common.C_CaptureSignatureView;
import de.miritec.library.common.FileTools;
import de.miritec.library.common.VarTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SignActivity extends Activity {
	
	Boolean finished = false;

	
    /**
     * The opening animation tilts the web screen from 0 to 30 degrees around X and fades it from 1
     * to 0.1, each over 500 ms; prepareFinish plays both in reverse.
     */
    final int animDuration = 500; 
    final float floatBegin = 0.0f;
    final float floatEnd = 30.0f;
    final float alphaFull = 1; 
    final float alphaTransparent = 0.1f; 	
	
    /**
     * Set to true by initVars at the end of onCreate and cleared after the first focus callback,
     * so the layout sizing and the file reload run once per creation.
     */
    private boolean firstStart;
    /**
     * These are filled from the intent extras in onCreate and read later by onWindowFocusChanged
     * and doSave to build the signature directory and file-name prefix. Because they are static,
     * every instance shares them, and the values stay set after the activity is gone.
     */
    private static String message_crit_text;
    private static String message_crit_eval;
    private static String message_ID_crit;
    private static String message_crit_kind;
    private static String message_com;
	private static String message_HeaderText;
	private static String message_HeaderTextSub;
	private static String ID_el_tech;
	private static String com_CheckTyp;
	private static String agbs;
	
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
        setContentView(R.layout.activity_sign);
        
       
        ImageView web_screen = (ImageView) findViewById(R.id.wws1_sign__web_screen);
        web_screen.setImageBitmap(WebActivity.screenBitmap);

		final TextView mandant = (TextView) findViewById(R.id.wws1_sign_mandant);
        
        // With a "mandant" extra, listMandantID is replaced by the "IDMandant" extra, and later
        // signature paths use that ID. The title is menuName, or "Unterschrift" if menuName is
        // null, followed by " - " and the mandant text.
        if (getIntent().getStringExtra("mandant")!=null){
    		MainActivity.listMandantID = getIntent().getStringExtra("IDMandant");
        	mandant.setText((MenuActivity.menuName!=null? MenuActivity.menuName:"Unterschrift")+ " - " + getIntent().getStringExtra("mandant"));      	
        }else{
        	mandant.setText((MenuActivity.menuName!=null? MenuActivity.menuName:"Unterschrift")+ " - " +  MainActivity.listMandantNr + " ("+ MainActivity.listMandantName + ")");
        }

		final TextView header = (TextView) findViewById(R.id.wws1_sign_header);
		final TextView header_sub = (TextView) findViewById(R.id.wws1_sign_header_sub);
        final TextView crit_text = (TextView) findViewById(R.id.wws1_sign_crit_text);        
        final TextView text = (TextView) findViewById(R.id.wws1_sign__text);        
		
		final CheckBox check_agree = (CheckBox) findViewById(R.id.wws1_sign__check_agree);
		
		mandant.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_text__shadow_color)); 
		header.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_text__shadow_color)); 
		header_sub.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_text__shadow_color)); 
		crit_text.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_text__shadow_color)); 
		text.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_text__shadow_color)); 
		check_agree.setShadowLayer(10, 0, 0, getResources().getColor(R.color.wws1_sign__sign_radio0__shadow_color));
		
		        
		// Touching the agree box makes Save visible; returning false lets the CheckBox still
		// handle the touch and toggle.
		check_agree.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Button batsave = (Button) findViewById(R.id.wws1_sign__save);
				batsave.setVisibility(View.VISIBLE);			
				return false;
			}
		});
		
        // Starts in the unverified state: Clear is hidden and the unverified border blinks.
        setSign(false);


	    final C_CaptureSignatureView sign = (C_CaptureSignatureView) findViewById(R.id.wws1_sign__sign);	
	    sign.touchToleranceOnlyFirstTime = true;
	    // The signature bitmap's width and height come from integer resources, and
	    // onWindowFocusChanged uses them as the aspect ratio for every signature view.
	    sign.bitmapHeight = getResources().getInteger(R.integer.activity_sign__sign_height_int);
	    sign.bitmapWidth = getResources().getInteger(R.integer.activity_sign__sign_width_int); 
        	    
        // A non-zero msgid marks the signature as verified. A zero msgid only shows Clear and Save
        // and leaves the border state unchanged.
        sign.signListener = new C_CaptureSignatureView.SignListener() {
						
			public void callBack(int msgid) {
				if (!(msgid==0)){
					setSign(true);
				}else{
					((Button) findViewById(R.id.wws1_sign__clear)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.wws1_sign__save)).setVisibility(View.VISIBLE);
				}		
			}
		};  
		
		final View b_nonverified = findViewById(R.id.wws1_sign__sign_border_nonverified);  
		Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lib_blinking_1);
		// clearAnimation drops the blink that setSign(false) already started, and a new blink is
		// started in its place.
		b_nonverified.clearAnimation();
		b_nonverified.startAnimation(blink);
        
		Intent i = getIntent();
		
		message_crit_text = i.getStringExtra("crit_text");
		message_ID_crit = i.getStringExtra("ID_crit");
		message_crit_kind = i.getStringExtra("crit_kind");
		message_crit_eval = i.getStringExtra("crit_eval");
		message_com = i.getStringExtra("ID_com");
		message_HeaderText = i.getStringExtra("HeaderText");
		message_HeaderTextSub = i.getStringExtra("HeaderTextSub");
		ID_el_tech = i.getStringExtra("ID_el_tech");
		com_CheckTyp = i.getStringExtra("com_CheckTyp");
		agbs = i.getStringExtra("agbs");
		
	
		
		// A missing extra leaves the layout's default text in place.
		if (message_HeaderText!=null){
			header.setText(message_HeaderText);
		}
		if (message_HeaderTextSub!=null) {
			header_sub.setText(message_HeaderTextSub);
		}
		
		if (message_crit_text!=null) {
			crit_text.setText(message_crit_text);
		}
		
		if (agbs!=null) {
			text.setText(agbs);
		}
	

		ObjectAnimator anim = ObjectAnimator.ofFloat(web_screen, "RotationX", floatBegin, floatEnd);	   
	    anim.setDuration(animDuration);
	    anim.start();	
	    
	    // During the fade, every layout child except the web screen is hidden; onAnimationEnd
	    // shows all of them again. setFillAfter(true) keeps the snapshot at 0.1 alpha after the
	    // fade ends.
	    setViewsVisibility(false);	
	    AlphaAnimation alphaAnimation= new AlphaAnimation(alphaFull, alphaTransparent);
	    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {					
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {					
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {	
			    setViewsVisibility(true);	
			}
		});
	    alphaAnimation.setDuration(animDuration);
	    alphaAnimation.setFillAfter(true);
	    web_screen.startAnimation(alphaAnimation);
	    
	    initVars();	    
	    setColors(MainActivity.customer, MainActivity.color);
	}


	@SuppressWarnings("deprecation")
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		// This runs on the first focus change after onCreate, whatever hasFocus is. Working here
		// instead of in onCreate lets ly.getWidth() and getHeight() return laid-out sizes.
		if (firstStart){
		    
		    
	        String tick;
    		Cursor elCursor = MainActivity.db.query("element", null, "ID_el_tech=?", new String[] {ID_el_tech}, null, null, null);
    		if (elCursor.moveToFirst()){
    			// The split uses limit -1 so trailing empty fields are kept. Only a first field of
    			// "1" checks the box: "1|" gives "1", while "|" gives "" and leaves the box
    			// unchanged. With no matching row, nothing is set.
    			tick = elCursor.getString(elCursor.getColumnIndex("el_values")).toString().split("\\|", -1)[0].trim(); 			
    			if (tick.equals("1")){
    				CheckBox check_agree = (CheckBox) findViewById(R.id.wws1_sign__check_agree);
    				check_agree.setChecked(true);
    			}
    		}		    
    		elCursor.close();
		    		    
	        final C_CaptureSignatureView sign = (C_CaptureSignatureView) findViewById(R.id.wws1_sign__sign);
	        
			int sign_inner_padding = (int) getResources().getDimension(R.dimen.wws1_activity_sign__sign_inner_padding);
			int sign_outer_padding = (int) getResources().getDimension(R.dimen.wws1_activity_sign__sign_outer_padding);
            
            ViewGroup.LayoutParams canvasParams;
            ViewGroup.LayoutParams viewParams;
            int viewWidth;
            int viewHeight;	
            int canvasWidth;
            int canvasHeight;
            RelativeLayout ly = (RelativeLayout) findViewById(R.id.wws1_sign_layout); 
            
            // size the signature area from the smaller layout side, keeping the bitmap's aspect ratio
        	if (ly.getWidth()<ly.getHeight()){
        		// Example with outer padding 20: an 800x1200 layout gives 780 here and 760 after
        		// the next subtraction, while a 1200x800 layout gives 800 here and 780 after it.
        		viewWidth = ly.getWidth() - sign_outer_padding;
        	}else{
        		viewWidth = ly.getHeight();
        	}
        	
        	viewWidth -= sign_outer_padding;
        
            canvasWidth = viewWidth - sign_inner_padding;
            // Multiplying before dividing keeps integer precision. Example with bitmap 600 wide
            // and 300 high, viewWidth 760 and inner padding 10: the canvas is 750 wide and
            // 300*760/600-10 = 370 high.
            canvasHeight = sign.bitmapHeight * viewWidth / sign.bitmapWidth - sign_inner_padding;         

            canvasParams = sign.getLayoutParams();
            canvasParams.width = canvasWidth; 
            canvasParams.height = canvasHeight; 
            		
            sign.setLayoutParams(canvasParams);
        
            // Both borders take the full view size (760x380 in the example), so they frame the
            // canvas, which is smaller by the inner padding.
            viewParams = findViewById(R.id.wws1_sign__sign_border_verified).getLayoutParams();
            viewHeight = sign.bitmapHeight * viewWidth / sign.bitmapWidth;
            viewParams.width = viewWidth; 
            viewParams.height = viewHeight; 
	    
            findViewById(R.id.wws1_sign__sign_border_verified).setLayoutParams(viewParams);
            
            viewParams = findViewById(R.id.wws1_sign__sign_border_nonverified).getLayoutParams();
            viewHeight = sign.bitmapHeight * viewWidth / sign.bitmapWidth;
            viewParams.width = viewWidth; 
            viewParams.height = viewHeight; 
            findViewById(R.id.wws1_sign__sign_border_nonverified).setLayoutParams(viewParams);    
            
            // The deactivation overlay is sized to match the canvas: canvasWidth wide and
            // viewHeight minus the inner padding high.
            viewParams = findViewById(R.id.wws1_sign__sign_deactive).getLayoutParams();
            viewHeight = viewWidth * sign.bitmapHeight / sign.bitmapWidth;
            viewParams.width = canvasWidth; 
            viewParams.height = viewHeight - sign_inner_padding; 
            findViewById(R.id.wws1_sign__sign_deactive).setLayoutParams(viewParams);   		
            
            // This is posted to run after the current callback, so the stroke width and touch
            // tolerance come from the sign view's size at that later time.
            sign.post(new Runnable() {
                public void run() {
            	    C_CaptureSignatureView sign = (C_CaptureSignatureView) findViewById(R.id.wws1_sign__sign);
            	    sign.setStrokeWidth(sign.getWidth(), sign.getHeight());
                	    
            	    // The directory is built the same way as in doSave, so the reload looks where
            	    // doSave writes.
            	    File path_ID = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID	+ MainActivity.PATH_SUB_COMMISSIONS + message_com + "_" + com_CheckTyp	+ MainActivity.PATH_SUB_SIGNS);         
            		File[] files = FileTools.getFilesOfAType(1, path_ID );
            		View deactive = findViewById(R.id.wws1_sign__sign_deactive);
            		// The overlay starts hidden. It is shown only when a stored signature is
            		// loaded; in that case the sign view is also disabled, so the user cannot draw
            		// on it until doClear.
            		deactive.setVisibility(View.INVISIBLE);
            		
            	    if (path_ID.exists()){
            	        if (files!=null){
            	        	for (File file : files) {
            	        		// The trailing underscore keeps the prefix "12_3_1_" from matching
            	        		// a file for "12_3_10_". Only the first matching file is loaded,
            	        		// because of the break.
            	        		if (file.getName().startsWith(message_ID_crit + "_" + message_crit_kind + "_" + message_crit_eval + "_")){

            	                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            	            	// Decoding with inMutable lets the bitmap be changed after it is
            	            	// handed to the sign view.
            	            	bitmapOptions.inMutable = true;
            	                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
            	                
            	                sign.getBitmap(bm);
            	                
            	                setSign(true);
            	                sign.touchToleranceOnlyFirstTime = false;
            	                
            	        		sign.setEnabled(false);
            	        	   
            	        		deactive.setVisibility(View.VISIBLE);          	  
            	        		break;
            	        		}
            	        	}
            	        }       	          
            	    }    	
                	// This runs whether or not a file was loaded. Example: a height of 370 gives
                	// 123 by integer division, so Math.round does not change the value.
                	sign.touchTolerance = Math.round(sign.getHeight()/3); 	
                }
            });   	
		          
            firstStart = false;
		}		
		
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back runs prepareFinish, which saves before closing. super.onKeyDown is never called,
	    // and every key returns false.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	prepareFinish(getCurrentFocus());
	    }
		return false; 
	}
	
	/**
	 * Plays the opening animations in reverse. doSave runs right away and ends in do_finish
	 * (unless the signature file cannot be written), so the finish request does not wait for the
	 * fade. onAnimationEnd calls do_finish again if it fires.
	 */
	public void prepareFinish(View v) {
		ImageView web_screen = (ImageView) findViewById(R.id.wws1_sign__web_screen);
		ObjectAnimator anim = ObjectAnimator.ofFloat(web_screen, "RotationX", floatEnd, floatBegin);	   
	    anim.setDuration(animDuration);
	    anim.start();	
	    finished = true;
	    
	    // The reverse fade goes from 0.1 back to 1. setFillAfter(false) lets the snapshot return
	    // to its normal look once the fade ends.
	    AlphaAnimation alphaAnimation= new AlphaAnimation(alphaTransparent, alphaFull);
	    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {					
			    // Hides every child except the snapshot as soon as the closing fade starts.
			    setViewsVisibility(false);	
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {					
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				do_finish(getCurrentFocus());
			}
		});
	    alphaAnimation.setDuration(animDuration);
	    alphaAnimation.setFillAfter(false);
	    web_screen.startAnimation(alphaAnimation);		
	    doSave(v);
		
	}
	
	/**
	 * overridePendingTransition(0, 0) turns off the system's window transition, so only the
	 * screen's own animations are seen. This method can be reached both from doSave and from the
	 * closing fade's end.
	 */
	public void do_finish(View v) { 
	    this.finish();
	    this.overridePendingTransition(0, 0);
	}
	
	@SuppressWarnings("deprecation")
	public void doClear(View v) {
	    final C_CaptureSignatureView sign = (C_CaptureSignatureView) findViewById(R.id.wws1_sign__sign);
		sign.ClearCanvas();
        setSign(false);        	  
     								
		sign.initSign();
		View deactive = findViewById(R.id.wws1_sign__sign_deactive);
		sign.setEnabled(true);
		deactive.setVisibility(View.INVISIBLE); 
		
		Button batsave = (Button) findViewById(R.id.wws1_sign__save);
		batsave.setVisibility(View.VISIBLE);
		
		CheckBox check_agree = (CheckBox) findViewById(R.id.wws1_sign__check_agree);
		check_agree.setChecked(false);
	}
		
	/**
	 * With false, every direct child of the layout except the web screen is hidden. With true,
	 * every direct child is shown, including ones that setSign or the layout had left hidden.
	 */
	void setViewsVisibility(boolean Visibility) {	

 
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_sign_layout);
		int intsub = rl.getChildCount();
		
    	if (intsub>0){
        	for (int j = 0; j<intsub; j++){
        		View v = rl.getChildAt(j);
        		if (!Visibility){
        			if (v.getId() != R.id.wws1_sign__web_screen){
        				v.setVisibility(View.INVISIBLE);         					
        			}
        		}else{
        			v.setVisibility(View.VISIBLE);          				
        		}        			
        	}
    	}
    	
	}
	
    /**
     * Color 1 gives the blue theme; 2, 3 and any other value give the green theme.
     */
    private void setColors(int customer, int color) {
        ImageView returnbutton = (ImageView) findViewById(R.id.wws1_sign_return);
        ImageView userbutton = (ImageView) findViewById(R.id.wws1_sign_user);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_sign_layout);
        RelativeLayout rl_foot = (RelativeLayout) findViewById(R.id.wws1_sign__footer);
        CheckBox check_agree = (CheckBox) findViewById(R.id.wws1_sign__check_agree);
        switch (color) {
        case 1: // vzf
        	rl.setBackgroundResource(R.drawable.wws1_ps_background_blue);
            returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
            userbutton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));        
    		
    		rl_foot.setBackgroundResource(R.drawable.wws1_ps_background_blue);	    		
    		check_agree.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_blue));
            break;
        case 2: // rvv
        case 3:
        default:
        	rl.setBackgroundResource(R.drawable.wws1_ps_background_green);
            returnbutton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));	
            userbutton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
            
    		rl_foot.setBackgroundResource(R.drawable.wws1_ps_background_green);	  
    		check_agree.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_green));
            break;
        }
    }
    
	/**
	 * With true, the screen is marked verified: Clear is shown, the verified border replaces the
	 * blinking unverified one, and its blink is stopped. With false, this is reversed and the
	 * blink is restarted.
	 */
	private void setSign(boolean value) {
		
   
		Button batclear = (Button) findViewById(R.id.wws1_sign__clear);
		View b_verified = findViewById(R.id.wws1_sign__sign_border_verified);
		View b_nonverified = findViewById(R.id.wws1_sign__sign_border_nonverified);
		
		if (value){
			batclear.setVisibility(View.VISIBLE);
			b_verified.setVisibility(View.VISIBLE);
			b_nonverified.clearAnimation();
			b_nonverified.setVisibility(View.INVISIBLE);
		}else{
			batclear.setVisibility(View.INVISIBLE);
			b_verified.setVisibility(View.INVISIBLE);
			b_nonverified.setVisibility(View.VISIBLE);
	
			Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lib_blinking_1);
			b_nonverified.startAnimation(blink);
		}
			
	}
	
	public void doSave(View v) {
	    final CheckBox check_agree = (CheckBox) findViewById(R.id.wws1_sign__check_agree);
	    final View b_verified = findViewById(R.id.wws1_sign__sign_border_verified);
	    final C_CaptureSignatureView sign = (C_CaptureSignatureView) findViewById(R.id.wws1_sign__sign);
	    
	    String tick = "";
	    // Only a checked box together with a verified signature stores "1". Anything else stores
	    // an empty tick, so values is "1|" or "|".
	    if (check_agree.isChecked() && b_verified.getVisibility()==View.VISIBLE){
	    	tick = "1";
	    }
	    
  		// If no element row matches, no update is written, but the signature file handling below
  		// still runs.
  		Cursor cursor = MainActivity.db.query("element", null, "ID_el_tech=?", new String[] {ID_el_tech}, null, null, null);
  		if (cursor.moveToFirst()){
			String ID_el_tech = cursor.getString(cursor.getColumnIndex("ID_el_tech")); 
			String ID_el = cursor.getString(cursor.getColumnIndex("ID_el")); 
			String ID_crit_tech = cursor.getString(cursor.getColumnIndex("ID_crit_tech")); 
			String ID_com_tech = cursor.getString(cursor.getColumnIndex("ID_com_tech")); 
			int kind = cursor.getInt(cursor.getColumnIndex("el_kind")); 
			String name = cursor.getString(cursor.getColumnIndex("el_name_a")); 
			String value = cursor.getString(cursor.getColumnIndex("el_val")); 
			int kind_a = cursor.getInt(cursor.getColumnIndex("el_kind_a")); 
			String values = tick + "|";
			String first_updt = cursor.getString(cursor.getColumnIndex("el_FirstUpdt"));
			String last_updt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
			
			// Every column read from the row is passed back as it was; only values and the
			// last-update stamp are new.
			MainActivity.cDB_WWS1.updateElement(getBaseContext().getApplicationContext(), 2, 
					MainActivity.db, ID_el_tech, ID_el, ID_crit_tech, ID_com_tech, kind, null, name, value, kind_a, values, first_updt, last_updt);
  		}
  		cursor.close();
  		  		
	    // A signature reloaded from storage leaves the sign view disabled, so its file is not
	    // touched here. A saved signature is replaced only after doClear re-enables the view.
	    if (sign.isEnabled()){	    
		    String filename = null;
		    File f;
		    
		    Calendar now = Calendar.getInstance();	    
		    
		    // The name is the criterion prefix, then the zero-padded year, month, day, hour,
		    // minute and second, then ".jpg". The month gets +1 because Calendar.MONTH starts at
		    // 0.
		    filename = message_ID_crit + "_" + message_crit_kind + "_" + message_crit_eval + "_" + VarTools.PAd(Integer.toString(now.get(Calendar.YEAR)), "0", 4, true) + "_" + 
		    		VarTools.PAd(Integer.toString(now.get(Calendar.MONTH)+1), "0", 2, true) + "_" + VarTools.PAd(Integer.toString(now.get(Calendar.DATE)), "0", 2, true) + "_" + 
		    		VarTools.PAd(Integer.toString(now.get(Calendar.HOUR_OF_DAY)), "0", 2, true) + "_" + VarTools.PAd(Integer.toString(now.get(Calendar.MINUTE)), "0", 2, true) + "_" + 
		    		VarTools.PAd(Integer.toString(now.get(Calendar.SECOND)), "0", 2, true) + ".jpg";
		    	        
		    f = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS + message_com + "_" + com_CheckTyp + MainActivity.PATH_SUB_SIGNS);			
	    	
			File[] files = FileTools.getFilesOfAType(1, f );
	    	// Every earlier file with this criterion's prefix is deleted before the new one is
	    	// written. If the directory is missing or cannot be listed, it is created instead.
	    	if (f.exists() && files != null){
	        	for (File file : files) {
	        		if (file.getName().startsWith(message_ID_crit + "_" + message_crit_kind + "_" + message_crit_eval + "_")){
	        			file.delete();
	        		}
	        	}
	    	}else{
	    		f.mkdirs();
	    	}
		    
		    // An unverified signature writes no file, so after the deletions above the criterion
		    // is left with no signature image.
		    if (b_verified.getVisibility()==View.VISIBLE){
			    Bitmap bmp = sign.getBitmap(null);
			    
			    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			    // The image is compressed as JPEG at quality 100 into memory before the file is
			    // created.
			    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
			    File file = new File(f, filename);
			    // A write error is shown and leaves no file; the Save button then keeps the screen open.
			    try {
			    	file.createNewFile();
			    	try (FileOutputStream fo = new FileOutputStream(file)) {
			    		fo.write(byteArrayBitmapStream.toByteArray());
			    	}
			    }catch (Exception e) {
			    	file.delete();
			    	Toast.makeText(getApplicationContext(), getString(R.string.lib_general_message_title_error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
			    	return;
    		    }
		    }
		}  
		
		// Reached after a successful save, and also when the sign view is disabled.
		do_finish(v);
	}
	

	private void initVars() {
		// Arms the one-time layout and reload work in onWindowFocusChanged.
		firstStart = true;	
	}
	
	/**
	 * Opens UserActivity on top of this screen and leaves this screen in the back stack.
	 */
	public void forwardToUserActivity(View view) {
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
		
	}
	
}
