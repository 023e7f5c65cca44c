/*
 * Builds the main menu screen: rows are chosen from status values that MainActivity supplies, the
 * screen is themed by customer and colour number, and each row starts another activity. onCreate
 * reads the intent extras and calls setColors, which fills the drawable and colour fields that the
 * row adapter reads later. The list itself is built in displayListView, which runs on the first
 * window focus and again after every resume. Rows 1 and 2 show a status text that getSalmo builds
 * from the client_prop table. A local "bc_SalmoReady" broadcast received while the activity is
 * started re-binds the visible rows, so that text is read again. The static menuName is set before
 * most child screens are started.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.C_Lib_DialogText1Button;
import de.miritec.library.common.VarTools;

import java.util.ArrayList;
import java.util.Calendar;

public class MenuActivity extends Activity {
	
	// Globale Deklarationen/Definitionen
	
	private String website = "";
	/**
	 * website is re-read from ident_website on every list build, and website_vzf is set to a fixed
	 * address there. They are read only when doMarket or doVzfProf starts a web screen, so both
	 * stay empty until displayListView has run.
	 */
	private String website_vzf = "";

	/**
	 * These fields are filled by setColors and read in getView for the icons of rows 5, 6, 7 and
	 * 8. For colour 1 menu_symbol_documents is never assigned and stays null.
	 */
	public Drawable menu_symbol_analyse;
	public Drawable menu_symbol_invoice;
	public Drawable menu_symbol_documents;
	public Drawable menu_symbol_web_vzf;
	
	public int menu_button;
	public int menu_text_color;
	
    /**
     * Replaced by a new adapter on every displayListView. The receiver tests it for null because a
     * broadcast can arrive before the first build.
     */
    public C_MenuListAdapter dataAdapter = null;

    /**
     * Static, so the screen that is started can read the title of the menu entry that opened it.
     * doMarket and doVzfProf leave the previous value in place.
     */
    public static String menuName;
    public ListView listView;
    public boolean pig;
    public boolean cow;
    public boolean animals;
    public boolean transport;
    /**
     * firstStart is set by initVars in onCreate and secondStart by every onResume. On the first
     * focus gain both are true, so displayListView runs twice in a row.
     */
    boolean firstStart;
	boolean secondStart;
	
    public Context context; 
    
    /**
     * Created once per activity, so the unregister in onResume and onStop always refers to the
     * same object that was registered.
     */
    private C_SalmoReceiverReady salmoReceiverReady = new C_SalmoReceiverReady ();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// Each flag defaults to false when the launching intent does not carry it.
		Intent i = getIntent();
		pig = i.getBooleanExtra("pig",false);
		cow = i.getBooleanExtra("cow",false);
		animals = i.getBooleanExtra("animals",false);
		transport = i.getBooleanExtra("transport",false);

		initVars();
		// Must run before any list build, because getView takes menu_button, menu_text_color and
		// the symbol drawables from the fields this call fills.
		setColors(MainActivity.customer,MainActivity.color);
		
		((TextView)findViewById(R.id.wws1_menu_header)).setText(MainActivity.listMandantNr+ " ("+MainActivity.listMandantName+")");		
		
		// Kept because inside the anonymous click listener `this` would refer to the listener,
		// while the dialog needs the activity.
		context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		secondStart = true;
		// Sets the static flag on MainActivity to -1 on every resume, before the next focus change
		// rebuilds the list.
		MainActivity.doMainBehaviour = -1;
	    // Paired with the unregister in onStop, so status broadcasts only refresh the list while
	    // the activity is started. Removed first, so a resume without a stop does not add it twice.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(salmoReceiverReady);
	    LocalBroadcastManager.getInstance(this).registerReceiver(salmoReceiverReady, new IntentFilter("bc_SalmoReady"));			
	}	
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the very first focus change the list is built here, and then built once more by the
        // secondStart branch below. A later focus change only calls menuActivityBehaviour, unless
        // a resume has set secondStart.
        if (firstStart){
        	firstStart = false;
        	menuActivityBehaviour(1);
        	displayListView();
        } else 
        	menuActivityBehaviour(0);     

        // After returning from a child screen, onResume sets this flag, so the next focus change
        // rebuilds the rows and picks up changed status values and website settings.
        if (secondStart){
        	secondStart = false;
        	displayListView();
        }            
    }	
    
	@Override	
	public void onStop() {
		super.onStop();
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(salmoReceiverReady);
	}  
	
	/**
	 * menuName takes the same string resource as the row label, so the started screen can show the
	 * title that was tapped.
	 */
	public void doQuickRep(View v) {
		menuName = getResources().getString(R.string.wws1_menu_button1_text);
		final Intent intent = new Intent(this, QuickRepActivity.class);			
		startActivity(intent);	
	}
	
	public void doReport(View v) {
		menuName = getResources().getString(R.string.wws1_menu_button4_text);
		final Intent intent = new Intent(this, ReportActivity.class);			
		startActivity(intent);	
	}	

	/**
	 * The View parameter lets this serve as an onClick handler.
	 */
	public void doFinish(View v) {
		finish();
	}
	
	/**
	 * Two independent switches run here. customer chooses the two logo images, and color chooses
	 * the background, the back and menu selectors, the row symbols, the button drawable and the
	 * text colour. For example, customer 16 with color 2 shows app_bek in both logo views, uses
	 * background_main_rvv1 and gets the green selectors.
	 */
	private void setColors(int customer, int color) {
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.wws1_menu);
		final ImageView menu_logo_mais = (ImageView)findViewById(R.id.menu_imageLogoMais);
		final ImageView menu_logo_vzf = (ImageView)findViewById(R.id.menu_imageLogoVZF);
		final ImageView menu_return = (ImageView)findViewById(R.id.menu_return);
		final ImageView menu_menu = (ImageView)findViewById(R.id.menu_menu);
		
		switch (customer) {

		case 1:
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.icon_vzf));
			break;
		case 4:
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.app_toe));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.icon_toe));
			break;
		case 13:
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.icon_ifta));
			break;
		case 15:
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.icon_rvv));
			break;
		case 16:
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
			break;
		default: // alle übrigen Mandanten: Standardlogo
			menu_logo_mais.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
			menu_logo_vzf.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
			break;
		}

		// menu_button holds a drawable resource id, while menu_text_color holds an already resolved
		// colour value. menu_symbol_web_vzf is assigned only for colour 1.
		switch (color) {
		 
		case 1:
			layout.setBackgroundResource(R.drawable.background_main_vzf);
			menu_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
			menu_menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));			
			menu_symbol_invoice = getResources().getDrawable(R.drawable.symbol_vzf_invoice);
			menu_symbol_analyse = getResources().getDrawable(R.drawable.symbol_vzf_analyse);
			menu_symbol_web_vzf = getResources().getDrawable(R.drawable.icon_vzf);			
			menu_button = R.drawable.wws1_menu_button_vzf_onclick;
			// Resolved to an int colour here, so getView can pass it straight to setTextColor.
			menu_text_color =  getResources().getColor(R.color.wws1_menu_button_text);
			break;		
		case 2:
			layout.setBackgroundResource(R.drawable.background_main_rvv1);
			menu_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			menu_menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));			
			menu_symbol_invoice = getResources().getDrawable(R.drawable.symbol_mais_invoice);
			menu_symbol_documents = getResources().getDrawable(R.drawable.symbol_mais_documents);
			menu_symbol_analyse = getResources().getDrawable(R.drawable.symbol_mais_analyse);			
			menu_button = R.drawable.wws1_menu_button_mais_onclick;
			menu_text_color =getResources().getColor(R.color.wws1_menu_button_text_mais);
			break;
		case 3:
			layout.setBackgroundResource(R.drawable.background_main_rvv2);
			menu_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			menu_menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));			
			menu_symbol_invoice = getResources().getDrawable(R.drawable.symbol_mais_invoice);
			menu_symbol_documents = getResources().getDrawable(R.drawable.symbol_mais_documents);
			menu_symbol_analyse = getResources().getDrawable(R.drawable.symbol_mais_analyse);			
			menu_button = R.drawable.wws1_menu_button_mais_onclick;
			menu_text_color =  getResources().getColor(R.color.wws1_menu_button_text_mais);
			break;
		default:	// Standardfarbe
			layout.setBackgroundResource(R.drawable.background_main_mais);
			menu_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			menu_menu.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));			
			menu_symbol_invoice = getResources().getDrawable(R.drawable.symbol_mais_invoice);
			menu_symbol_documents = getResources().getDrawable(R.drawable.symbol_mais_documents);
			menu_symbol_analyse = getResources().getDrawable(R.drawable.symbol_mais_analyse);			
			menu_button = R.drawable.wws1_menu_button_mais_onclick;
			menu_text_color =  getResources().getColor(R.color.wws1_menu_button_text_mais);
			break;
		}
	}	

	/**
	 * Rows are added in a fixed order, each guarded by one status index read from MainActivity.
	 * The value "1" shows the row, and for indexes 10 and 7 the value "2" also shows it.
	 * demoModes[6] == 1 adds all status-based rows. Status 10 maps to row 7 and is added before
	 * row 6 (status 7), so the list is not in numeric order. Rows 5 and 8 depend on the stored
	 * website instead.
	 */
	void displayListView () {
			
		ArrayList<C_menu_list_adapter> meuList = new ArrayList<C_menu_list_adapter>(); 
		listView = (ListView) findViewById(R.id.wws1_menu_list);

		if (MainActivity.getStatusValue(getBaseContext(),1).equals("1") || MainActivity.demoModes[6] == 1)	
			meuList.add(new C_menu_list_adapter (1, "", ""));					
		if (MainActivity.getStatusValue(getBaseContext(),2).equals("1") || MainActivity.demoModes[6] == 1) 
			meuList.add(new C_menu_list_adapter (2, "", ""));
		if (MainActivity.getStatusValue(getBaseContext(),3).equals("1") || MainActivity.demoModes[6] == 1) 				
			meuList.add(new C_menu_list_adapter (3, "", ""));						
		if (MainActivity.getStatusValue(getBaseContext(),4).equals("1") || MainActivity.demoModes[6] == 1) 				
			meuList.add(new C_menu_list_adapter (4, "", ""));						
		// With status 10 at "2" and demo mode off, row 7 is listed, but the click handler shows
		// the "not available" dialog instead of opening documents.
		if (MainActivity.getStatusValue(getBaseContext(),10).equals("1") || MainActivity.getStatusValue(getBaseContext(),10).equals("2") || MainActivity.demoModes[6] == 1) {
			meuList.add(new C_menu_list_adapter (7, "", ""));
		}	
		if (MainActivity.getStatusValue(getBaseContext(),7).equals("1") || MainActivity.getStatusValue(getBaseContext(),7).equals("2") || MainActivity.demoModes[6] == 1)
			meuList.add(new C_menu_list_adapter (6, "", ""));
		
		// The assignment inside the condition updates website on every rebuild. The market row
		// appears only when the stored value is non-empty.
		if  (!(website = MainActivity.handleMemVar(getBaseContext(), 0, "ident_website", null,"")).isEmpty()){
			meuList.add(new C_menu_list_adapter (5, "", ""));						
		}
		
		// Set after the check above on every rebuild, so it does not decide whether any row is
		// shown.
		website_vzf = "https://www.provider.example/scripts/info.exe?Info_Webinare";

		// Row 8 needs both a non-empty ident_website and customer 1. A customer 1 without a
		// website therefore gets neither row 5 nor row 8.
		if (!website.isEmpty() && MainActivity.customer == 1)
			meuList.add(new C_menu_list_adapter (8, "", ""));			

		// The layout id is passed to the superclass, but getView inflates its own layouts and does
		// not use it.
		dataAdapter = new C_MenuListAdapter(this, R.layout.layout_menu_list, meuList);
		listView.setAdapter(dataAdapter);
 
		// Rows are dispatched by the item's menu_pos rather than by position, because the set of
		// visible rows changes with the status values.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
        	@Override       	
			public void onItemClick(AdapterView<?> parent, View buttonview, int position, long id) {
			
        		C_menu_list_adapter adapter = (C_menu_list_adapter)parent.getItemAtPosition(position);

        		switch (adapter.menu_pos) {
        		case 1: doQuickRep(buttonview); break;
        		case 2: doListNavi_cow(buttonview); break;
        		case 3: doQuickRepAnimals(buttonview); break;
        		case 4: doReport(buttonview); break;
        		case 5: doMarket(); break;
        		// Status 7 at "2" lists the row, but only "1" or demo mode opens the invoices. Any
        		// other value shows a dialog with a single OK button.
        		case 6: 
					if (MainActivity.getStatusValue(getBaseContext(),7).equals("1") || MainActivity.demoModes[6] == 1) 	
						doInvoice(); 
					else	
						(new C_Lib_DialogText1Button(context)).run(
							getString(R.string.lib_general_message_title_attention), 
							getString(R.string.wws1_menu_function_not_available), 
							getString(R.string.lib_general_message_ok));		    		 
					break;	
				case 7: 
					if (MainActivity.getStatusValue(getBaseContext(),10).equals("1") || MainActivity.demoModes[6] == 1) 	
						doDocument();	
					else	
						(new C_Lib_DialogText1Button(context)).run(
							getString(R.string.lib_general_message_title_attention), 
							getString(R.string.wws1_menu_function_not_available), 
							getString(R.string.lib_general_message_ok));		    		 
					break;	        		    
				case 8: doVzfProf(); break;	
        		default:
        			break;

        		}		                     		
			}
		});
	}
	
	/**
	 * Maps each menu_pos to its own view type, so ListView hands getView only recycled rows that
	 * were built for the same entry. aList is a private copy of the items and is used only to work
	 * out the view type.
	 */
	private class C_MenuListAdapter extends ArrayAdapter<C_menu_list_adapter> {

        private ArrayList<C_menu_list_adapter> aList = new ArrayList<C_menu_list_adapter>();


        public C_MenuListAdapter (Context context, int textViewResourceId, ArrayList<C_menu_list_adapter> menu_List) {

            super (context, textViewResourceId, menu_List);
        
            this.aList.addAll(menu_List);
		}
		
		@Override
		public int getItemViewType(int position) {
			// menu_pos 1..8 becomes view type 0..7. A menu_pos above 8 would go beyond the count
			// declared below.
			return aList.get(position).menu_pos-1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 8;
		}
		
		/**
		 * The status text for rows 1 and 2 is computed on every bind, including recycled ones, so
		 * each call runs a database query. A new row gets the plain or the analysis layout
		 * depending on its type and text. A recycled plain row that now needs status text is
		 * replaced further down. After that the theme, label and icon are applied to every row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView;
			ViewHolder holder = null;
			Log.v("ConvertView", String.valueOf(position));
			// itemViewType + 1 is the row's menu_pos and drives both switches below.
			int itemViewType = getItemViewType(position); 
			String salmo = null;
			String analyse_quick_rep = null;
		
			// getSalmo returns either the joined status lines or a "not available" string, so
			// toString is never called on null here.
			if (dataAdapter.getItem(position).menu_pos == 1) {
				salmo = getSalmo(0).toString();
			} 

			if (dataAdapter.getItem(position).menu_pos == 2) {
				analyse_quick_rep = getSalmo(1).toString();
			}	

			if (convertView == null) {

				LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				switch (itemViewType+1) {
            	case 1:{
					if (salmo == null || salmo.equals("")) {
						rowView = inflater.inflate(R.layout.layout_menu_list, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list);
					} else {
						rowView = inflater.inflate(R.layout.layout_menu_list_analysis, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list_analysis);	
						holder.menu_text_analysis_1 = (TextView)rowView.findViewById(R.id.wws1_menu_list_text_analysis_1);						
						holder.menu_text_analysis_1.setText(salmo);
					}	
				break;	
            	}
	            case 2:{
					if (analyse_quick_rep == null || analyse_quick_rep.equals("")) {
						rowView = inflater.inflate(R.layout.layout_menu_list, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list);
					} else {
						rowView = inflater.inflate(R.layout.layout_menu_list_analysis, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list_analysis);	
						holder.menu_text_analysis_1 = (TextView)rowView.findViewById(R.id.wws1_menu_list_text_analysis_1);						
						holder.menu_text_analysis_1.setText(analyse_quick_rep);
					}	
				break;	
            	}
            	
	            // Row 5 uses the analysis layout with a second text line, except for customer 15,
	            // which gets the plain layout.
	            case 5:
	            	if (MainActivity.customer != 15){
						rowView = inflater.inflate(R.layout.layout_menu_list_analysis, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list_analysis);	
						holder.menu_text_analysis_1 = (TextView)rowView.findViewById(R.id.wws1_menu_list_text_analysis_1);		
						
						// Reads the list entries of kind 4 stored under the company key
						// "GENERAL_PREIS". Only the first row's trimmed list_text is shown, and
						// the standard text is used when there is none.
						Cursor c = MainActivity.db.query(
						"list", null, "IDCompany=? and list_kind=4", new String[] { "GENERAL_PREIS" }, null, null, null);
						
						if (c.getCount() != 0) {
							c.moveToFirst();
							holder.menu_text_analysis_1.setText(c.getString(c.getColumnIndex("list_text")).trim());
							}
						else {
							holder.menu_text_analysis_1.setText(getString(R.string.wws1_menu__wws1_menu_list_text_analysis_1__standard_text));
						}
						
						// Closed on both branches once the text has been set.
						c.close();			            		            	
		            } else {
						rowView = inflater.inflate(R.layout.layout_menu_list, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list);	
		            }		            	            	
				break;
	
	            // Rows 3, 4, 6, 7 and 8 always use the plain layout.
	            default:
						rowView = inflater.inflate(R.layout.layout_menu_list, null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list);
	
	            }				
				// Both layouts must contain these two ids, because they are looked up whichever
				// layout was inflated.
				holder.menu_pic = (ImageView)rowView.findViewById(R.id.wws1_menu_list_image);
				holder.menu_text = (TextView)rowView.findViewById(R.id.wws1_menu_list_text);
				rowView.setTag(holder);

			} else {
				
				// The recycled row keeps the layout chosen when it was first built for this view
				// type.
				holder = (ViewHolder)convertView.getTag();
				rowView = convertView;
			}

			// Because && binds tighter than ||, this reads as row 1 with text or row 2 with text.
			if (salmo != null && !salmo.equals("") && dataAdapter.getItem(position).menu_pos == 1 ||
				(analyse_quick_rep != null && !analyse_quick_rep.equals("") && dataAdapter.getItem(position).menu_pos == 2)) {

				// SALMO-/QS-Status ist vorhanden: Zeile mit Analyse-Layout anzeigen

				if (rowView.getId() == R.id.wws1_layout_menu_list) {
					// A recycled row that carries the plain layout's id has no analysis TextView.
					// A fresh analysis row is inflated and the recycled view is discarded.
					LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					holder = new ViewHolder();
					rowView = inflater.inflate(R.layout.layout_menu_list_analysis, null);
					holder.layout = (RelativeLayout)rowView.findViewById(R.id.wws1_layout_menu_list_analysis);	
					holder.menu_text_analysis_1 = (TextView)rowView.findViewById(R.id.wws1_menu_list_text_analysis_1);						
					holder.menu_pic = (ImageView)rowView.findViewById(R.id.wws1_menu_list_image);
					holder.menu_text = (TextView)rowView.findViewById(R.id.wws1_menu_list_text);
				}

				// Guards rows whose holder came from the plain layout, where this field stays
				// null.
				if (holder.menu_text_analysis_1!=null) {
					if (dataAdapter.getItem(position).menu_pos == 1)
						holder.menu_text_analysis_1.setText(salmo);
					if (dataAdapter.getItem(position).menu_pos == 2)
						holder.menu_text_analysis_1.setText(analyse_quick_rep);
				}
				rowView.setTag(holder);
			}
	
			// Applied on every bind so recycled rows always show the current theme from setColors.
			holder.layout.setBackgroundResource(menu_button);
			holder.menu_text.setTextColor(menu_text_color);	

			// The icons for rows 1 to 4 come from static drawables on MainActivity, and the icons
			// for rows 5 to 8 come from setColors.
			switch (itemViewType+1) {
        	case 1: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button1_text)); holder.menu_pic.setImageDrawable(MainActivity.mandant_list_pig); break;
        	case 2: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button2_text)); holder.menu_pic.setImageDrawable(MainActivity.mandant_list_cow); break;
        	case 3: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button3_text)); holder.menu_pic.setImageDrawable(MainActivity.mandant_list_animals); break;
        	case 4: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button4_text)); holder.menu_pic.setImageDrawable(MainActivity.mandant_list_transport); break;
        	case 6: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button6_text)); holder.menu_pic.setImageDrawable(menu_symbol_invoice);	break;
        	case 7: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button7_text)); holder.menu_pic.setImageDrawable(menu_symbol_documents);	break;
			case 5: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button5_text)); holder.menu_pic.setImageDrawable(menu_symbol_analyse);					
				break;						
			case 8: holder.menu_text.setText(getResources().getString(R.string.wws1_menu_button8_text)); holder.menu_pic.setImageDrawable(menu_symbol_web_vzf);	break;
        	default:	
        		break;
        	}				
			return rowView;					
		}  
						
		/**
		 * Stored as the row's tag so a recycled row needs no new view lookups.
		 * menu_text_analysis_1 is null for rows built from the plain layout.
		 */
		private class ViewHolder {
			RelativeLayout layout;	
			ImageView menu_pic;
			TextView menu_text;
			TextView menu_text_analysis_1;
		}
	}

	private void initVars() {
		firstStart = true;
    }
    	
    /**
     * Both calls, with 1 or with 0, only make the menu root visible. The argument does not change
     * what happens.
     */
    void menuActivityBehaviour(int mode) {

		RelativeLayout menu = ((RelativeLayout)findViewById(R.id.wws1_menu));
		menu.setVisibility(View.VISIBLE);	   
	}	    
    
    
	public void forwardToUserActivity(View v) {
		
		final Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);	
	}
	
	/**
	 * Opens ListActivity for AnimalKind 101 with an empty report id. The second header is today's
	 * date, taken from Calendar.getInstance in the default time zone and formatted by
	 * VarTools.DateToStrText.
	 */
	public void doQuickRepAnimals(View v) {
		menuName = getResources().getString(R.string.wws1_menu_button3_text);
		final Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("AnimalKind", 101);
		intent.putExtra("IDReport", "");
		Calendar stichtag = Calendar.getInstance();
		intent.putExtra("HTMLHeader", getString(R.string.wws1_list__html_header__animals));
		intent.putExtra("HTMLHeader2", VarTools.DateToStrText(stichtag, true));
		startActivity(intent);	
	}

	/**
	 * Same pattern as the other launchers, but goes through ListNaviActivity with AnimalKind 1.
	 */
	public void doListNavi_cow(View v) {
		menuName = getResources().getString(R.string.wws1_menu_button2_text);
		final Intent intent = new Intent(this, ListNaviActivity.class);
		intent.putExtra("AnimalKind", 1);
		startActivity(intent);	
	}	
	
	void doInvoice() {
		menuName = getResources().getString(R.string.wws1_menu_button6_text);
		final Intent intent = new Intent(this, InvoiceActivity.class);
		startActivity(intent);			
	}

	void doDocument() {
		menuName = getResources().getString(R.string.wws1_menu_button7_text);
		final Intent intent = new Intent(this, DocumentActivity.class);
		startActivity(intent);	
	}
		
	/**
	 * Passes customer and colour so the web screen can theme itself. The url is whatever the last
	 * displayListView read into website.
	 */
	void doMarket() {
		final Intent intent = new Intent(this, HTMLActivity.class);		
		intent.putExtra("customer", MainActivity.customer);
		intent.putExtra("color", MainActivity.color);
		intent.putExtra("title",getString(R.string.wws1_menu_button5_text));
		intent.putExtra("url",website);
		startActivity(intent);			
	}

	/**
	 * Uses the fixed website_vzf set in displayListView. This handler is reached only from row 8,
	 * which exists only for customer 1.
	 */
	void doVzfProf() {

		final Intent intent = new Intent(this, WebVzFActivity.class);		
		intent.putExtra("customer", MainActivity.customer);
		intent.putExtra("color", MainActivity.color);
		intent.putExtra("title",getString(R.string.wws1_menu_button8_text_lang));
		intent.putExtra("url",website_vzf);
		startActivity(intent);			
	}
	
	// Statustext (SALMO/QS) des Mandanten aus client_prop zusammenstellen
	CharSequence getSalmo (int modeSalmoQS) {

        ArrayList <String> strrows = new ArrayList<String>();
        ArrayList <SpannableString> myListItems = new ArrayList<SpannableString>();
        String oneword = null;
  
        Cursor ccc = MainActivity.db.query(
        		"client_prop", null, "IDCompany=? and cp_category=1 and cp_subcategory1=?", new String[] { MainActivity.listMandantID, Integer.toString(modeSalmoQS) }, null, null, null);

        if (ccc.moveToFirst()) {
        	String row = ccc.getString(ccc.getColumnIndex("cp_value")).toString();
         	String rowSplit[] = row.split("\r\n");
        	String cellSplit[];
        	for(int zeile=1;zeile<rowSplit.length;zeile++) {
        		cellSplit = rowSplit[zeile].split("\\|");
        		oneword=null;
     	 		for(int spalte=0;spalte<cellSplit.length;spalte++){
     	 			if (cellSplit[spalte].trim().length() != 0 && cellSplit[spalte].trim().startsWith("END LIST") == false) {
     	 				if (oneword!= null)
     	 					oneword = oneword + " " + cellSplit[spalte].trim();							
     	 				else
     	 					oneword=cellSplit[spalte].trim();
     	 			}
     	 		}
     	 		strrows.add(oneword);
        	}
        } 
        // strrows can be non-empty only when moveToFirst succeeded, so the cursor still points at
        // that row for the timestamp. The timestamp drops its first two characters, is split on
        // "_" and is formatted to the minute. With no rows at all, a single null is added instead.
        if (strrows.size()!=0 ) {
        	strrows.add("("+getString(R.string.wws1_menu_status_last_receive)+" "+VarTools.splitString2DateTimeTextMinute(ccc.getString(ccc.getColumnIndex("cp_DT_LastUpdt")).toString().substring(2),"_")+")");
        } else {
        	strrows.add(null);
        }		
      
        ccc.close();
      	
		if (strrows.size()>=3 && modeSalmoQS==0 && strrows.get(0)==null && strrows.get(1)==null)	
			strrows.set(0, new String(getString(R.string.wws1_menu_status_no_salmo)));
		if (strrows.size()>=5  && modeSalmoQS==0 && strrows.get(3)==null && strrows.get(4)==null)
			strrows.set(3, new String(getString(R.string.wws1_menu_status_no_qs)));	

		if (strrows.size()>=2 && modeSalmoQS==1 && strrows.get(0)==null && strrows.get(1)==null)	
			strrows.set(0, new String(getString(R.string.wws1_menu_status_no_qs)));
		
        for (int i=0;i< strrows.size(); i++) {
        	if (strrows.get(i)!= null) {
        		myListItems.add(new SpannableString(strrows.get(i)));
        		// The span from character 0 to 1 sets a first-line margin of 0 and indents each
        		// wrapped continuation line by 40 pixels.
        		myListItems.get(myListItems.size()-1).setSpan(new LeadingMarginSpan.Standard (0, 40), 0, 1, 0);
        	}
        }

         // The list is padded with nulls up to 8 entries, for example 3 items gain 5 nulls. Only
         // entries 0..7 are joined, with a newline before each non-null entry after the first, so
         // any line beyond the eighth is dropped. When nothing is left, a per-mode "not available"
         // text is returned.
         if (myListItems.size() != 0) { 
         	if (myListItems.size() < 8) {
         		for(int i=myListItems.size()+1; i<=8; i++)
         			myListItems.add(null);
         	}
         	
        	return   TextUtils.concat(
      	      myListItems.get(0)!= null ? myListItems.get(0) : "",
      	      myListItems.get(1)!= null ? "\n" : "",
      	      myListItems.get(1)!= null ? myListItems.get(1) : "",
      	      myListItems.get(2)!= null ? "\n" : "",
      	      myListItems.get(2)!= null ? myListItems.get(2) : "",
      	      myListItems.get(3)!= null ? "\n" : "",
      	      myListItems.get(3)!= null ? myListItems.get(3) : "",
      	      myListItems.get(4)!= null ? "\n" : "",
      	      myListItems.get(4)!= null ? myListItems.get(4) : "",
      	      myListItems.get(5)!= null ? "\n" : "",
      	      myListItems.get(5)!= null ? myListItems.get(5) : "",
      	      myListItems.get(6)!= null ? "\n" : "",
      	      myListItems.get(6)!= null ? myListItems.get(6) : "",
      	      myListItems.get(7)!= null ? "\n" : "",
      	      myListItems.get(7)!= null ? myListItems.get(7) : ""
      	      );
         } else
         	if (modeSalmoQS==0)
         		return getString(R.string.wws1_menu_status_qs_salmo_not_available);
         	else
         		return getString(R.string.wws1_menu_status_qs_not_available);
	}
	
	/**
	 * notifyDataSetChanged re-binds the visible rows, so getView calls getSalmo again and shows
	 * the fresh status. The set of rows is not rebuilt here.
	 */
	public class C_SalmoReceiverReady extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dataAdapter != null)
				dataAdapter.notifyDataSetChanged();	
		}
	}			
}
