/*
 * Shows the documents of the current mandant, filtered by a date range chosen in a spinner.
 * Choosing a range either rebuilds the list from the local "document" table in the
 * C_DisplayListView background task or, when result is not positive, asks MainActivity.startLogin
 * to fetch the document index for the last two years. Tapping a row requests that document's
 * download; streamReceiver_Doc then opens the file and redraws the list. Both receivers are active
 * only between onResume and onPause, and static MainActivity fields supply the mandant, paths and
 * database.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.cast.C_stream_receiver;
import de.miritec.library.cast.CastTools;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.VarTools;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

//--------------------------------------------------------------------------------------------------

public class DocumentActivity extends Activity {

	/**
	 * Set at the end of onCreate and later handed to the list adapter in onPostExecute.
	 */
	public Context context;
	/**
	 * Static flag read by the spinner listener: positive means rebuild from the local table,
	 * anything else requests a server load; onCreate resets it to -1 each time.
	 */
	public static int result;

	public C_DocumentListAdapter dataAdapter;

	public ListView listViewDocuments;
	
	/**
	 * Taken from the launching intent's "what" extra, 0 when absent.
	 */
	int what;

	/**
	 * Spinner labels; positions 0 to 4 are mapped by C_DisplayListView to 24, 18, 12, 6 and 1
	 * months back.
	 */
	String[] aRange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset first so that, unless it is raised afterwards, the first spinner selection takes
		// the server-load branch.
		result = -1;
		super.onCreate(savedInstanceState);
		
		// params....
		Intent intent = getIntent();
		what = intent.getIntExtra("what", 0);
		
		setContentView(R.layout.activity_document);
		// Must follow setContentView, since setColors looks its views up by id.
		setColors(MainActivity.customer, MainActivity.color);
		
		// header text....
		TextView txtHeader = (TextView) findViewById(R.id.wws1_document_header_text);
		txtHeader.setText(MenuActivity.menuName + " - " + MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");
		
		aRange = new String[] {"seit 24 Monaten", "seit 18 Monaten", "seit 12 Monaten", "seit 6 Monaten", "seit einem Monat"};
		// Installs the spinner listener; Android also fires onItemSelected for the initial
		// selection, which starts the first load.
		setRange();
		
		context = this;
	} // onCreate

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and removed in onPause, so broadcasts sent while the activity is not in
		// the foreground are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_DOKUE_ready, new IntentFilter("streamEvent_DOKUE_ready"));
		LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_Doc, new IntentFilter("streamEvent_quick_Doc"));
	}
	
    @Override
    public void onPause() {
        super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_DOKUE_ready);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_Doc);
    }

	//----------------------------------------------------------------------------------------------
	
	private C_streamReceiver_DOKUE_ready streamReceiver_DOKUE_ready = new C_streamReceiver_DOKUE_ready();
	public class C_streamReceiver_DOKUE_ready extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Converts the broadcast payload to a string array, rebuilds the list from it and
            	// reapplies the colors.
            	String[] aReturn = CastTools.getArrayFromIntent(intent);
	            	
            	displayListView(aReturn);
            	setColors(MainActivity.customer, MainActivity.color);
            }
    }

	//----------------------------------------------------------------------------------------------
	
	private C_stream_receiver streamReceiver_Doc = new C_stream_receiver() {
        @Override
        protected void doSomeThing(String key, Integer status, String[] aRes) {
        	// aRes[0] = document id, aRes[1] = file extension
         	final File file = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_DOCUMENTS + aRes[0] + "_D" + MainActivity.PATH_SUB_DOC);
        	// File name pattern is mandantID_D_docID.ext; mandant M1, id 42 and extension pdf give
        	// M1_D_42.pdf.
        	CommonTools.showDoc(file, MainActivity.listMandantID + "_D_" + aRes[0] + "." + aRes[1], getApplicationContext());
        	
         	
         	// Redraws so getView calls existDoc again and the row's icon switches to its
         	// downloaded variant.
         	dataAdapter.notifyDataSetChanged();	        	

        }
  	};

  	//----------------------------------------------------------------------------------------------
	
  	private void setRange() {
		// Same spinner that doInBackground reads; its selected position drives the date window.
		Spinner spinner = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
		// With no labels the spinner is cleared and disabled, so no selection event can start a
		// load.
		if (aRange.length == 0) {
			spinner.setAdapter(null);
			spinner.setEnabled(false);
		}
		else {
			spinner.setEnabled(true);
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.widget_trans_spinner, R.id.spinnerTarget, aRange);
			arrayAdapter.setDropDownViewResource(R.layout.widget_trans_spinner);
			spinner.setAdapter(arrayAdapter);
			// Index 2 is the 12-month range, the default window.
			spinner.setSelection(2);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// A positive result rebuilds the list from local data only; otherwise a
					// download of the document index is requested.
					if (result > 0)
					{
						displayListView(new String[] {MainActivity.listMandantID});
					} else {
						doLoadDocuments();
					}
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	} // setRange	
  	
  	/**
  	 * The customer code picks the header logo and the color code picks the background and button
  	 * selectors; unlisted codes fall to each switch's default. Called again after every list
  	 * refresh.
  	 */
  	private void setColors(int c_customer, int c_color) {
		ImageView imageDocument;
		ImageView imageReturn;
		ImageView imageUser;
		RelativeLayout relLayout;
		
		relLayout = (RelativeLayout) findViewById(R.id.activity_document);
		imageDocument = (ImageView) findViewById(R.id.wws1_document_imageLogoMais);
		imageReturn = (ImageView) findViewById(R.id.wws1_document_return);
		imageUser = (ImageView) findViewById(R.id.wws1_document_user);
		
		switch (c_customer) {
			case 1:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf)); 
				break;
			case 4:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.app_toe)); 
				break;
			case 13:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta)); 
				break;
			case 15:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv)); 
				break;
			case 16:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.app_bek)); 
				break;
			default:
				imageDocument.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114)); 
				break;
		}
		
		// Only color 1 uses the blue back and menu selectors; 2, 3 and the default share the green
		// ones and differ only in background.
		switch (c_color) {
		case 1:
			relLayout.setBackgroundResource(R.drawable.background_main_vzf);
			imageReturn.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back)); 
			imageUser.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
			break;
		case 2:
			relLayout.setBackgroundResource(R.drawable.background_main_rvv1);
			imageReturn.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green)); 
			imageUser.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
			break;
		case 3:
			relLayout.setBackgroundResource(R.drawable.background_main_rvv2);
			imageReturn.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green)); 
			imageUser.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
			break;
		default:
			relLayout.setBackgroundResource(R.drawable.background_main_mais);
			imageReturn.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green)); 
			imageUser.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
			break;
		}
		
	} // setColors
  	
	//-----------------------------------------------------------------------------------

  	class C_DisplayListView extends AsyncTask<Void, Integer, Boolean> {

		public String[] aString = null;
		/**
		 * Created by displayListView before execute; doInBackground appends to it without creating
		 * it.
		 */
		ArrayList<C_document_list_adapter> aList;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Cursor c_doc;
			String st;
			Calendar calMin;
			Calendar calMax;
			Calendar calDoc;
			Spinner spinner;

			// The spinner position sets how far back calMin goes, while calMax is always one month
			// ahead of now; position 3 keeps documents from six months ago up to one month ahead.
			spinner = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
			calMin = Calendar.getInstance();
			calMax = Calendar.getInstance();
			// A position outside 0 to 4 leaves calMin at now, so only documents from now to one
			// month ahead remain.
			if (spinner.getSelectedItemPosition() == 0) {
				calMin.add(Calendar.YEAR, -2);
			}
			if (spinner.getSelectedItemPosition() == 1) {
				calMin.add(Calendar.MONTH, -18);
			}
			if (spinner.getSelectedItemPosition() == 2) {
				calMin.add(Calendar.YEAR, -1);
			}
			if (spinner.getSelectedItemPosition() == 3) {
				calMin.add(Calendar.MONTH, -6);
			}
			if (spinner.getSelectedItemPosition() == 4) {
				calMin.add(Calendar.MONTH, -1);
			}
			calMax.add(Calendar.MONTH, 1);

			listViewDocuments = (ListView) findViewById(R.id.wws1_document_list);

			// Reads all columns of the mandant's rows, sorted by doc_DT characters 7 to 10, then 4
			// to 5, then 1 to 2, which for a dd.MM.yyyy string is year, month, day, newest first.
			c_doc = MainActivity.db.query("document", null,
											"ID_comp=?",
											new String[]{MainActivity.listMandantID},
											null,
											null,
											"substr(doc_DT, 7, 4) desc, substr(doc_DT, 4, 2) desc, substr(doc_DT, 1, 2) desc");
											
			// moveToFirst is false for an empty result, leaving aList empty.
			if (c_doc.moveToFirst()) {
				while (!c_doc.isAfterLast()) {

					st = c_doc.getString(c_doc.getColumnIndex("doc_DT"));
					// Parses doc_DT split on dots; if parsing yields null the range check is
					// skipped and the row is kept.
					calDoc = VarTools.StrAToCalendar(st, "\\.");
					if (calDoc != null) {
						st = VarTools.DateToStrText(calDoc, false);
						st = VarTools.DateToStr(calDoc, ".", false);
						// Rows before calMin or after calMax are skipped; moveToNext must run
						// before continue, or the loop would revisit the same row forever.
						if (calDoc.compareTo(calMin) < 0 || calDoc.compareTo(calMax) > 0) {
							c_doc.moveToNext(); //Zum naechsten Eintrag gehen
							continue;
						}
					}
					// Argument order: art name, date, art, type, long type, name, remark, document
					// id.
					C_document_list_adapter document_list_adapter = new C_document_list_adapter(c_doc.getString(c_doc.getColumnIndex("doc_artname")),
																								c_doc.getString(c_doc.getColumnIndex("doc_DT")),
																								c_doc.getString(c_doc.getColumnIndex("doc_art")),
																								c_doc.getString(c_doc.getColumnIndex("doc_typ")),
																								c_doc.getString(c_doc.getColumnIndex("doc_typlang")),
																								c_doc.getString(c_doc.getColumnIndex("doc_name")),
																								c_doc.getString(c_doc.getColumnIndex("doc_bemerk")),
																								c_doc.getString(c_doc.getColumnIndex("ID_doc")));
					aList.add(document_list_adapter);
					c_doc.moveToNext(); //Zum naechsten Eintrag gehen
					
				} // while
			} // moveToFirst
			// Closed after every matching row has been copied into aList.
			c_doc.close();				
	
			return false;
		} // doInBackground

		
		@Override
		protected void onPostExecute(final Boolean success) {
			
			TextView txtEmpty;

			
			txtEmpty = (TextView) findViewById(R.id.wws1_document_list_text_no_items);
			// Shows the empty-text view only when no row passed the date filter.
			if (aList.size() == 0) {
				txtEmpty.setVisibility(View.VISIBLE);
			}
			else {
				txtEmpty.setVisibility(View.INVISIBLE);
			}
			
			// A new adapter replaces the previous one on every refresh; getView reads items
			// through this dataAdapter field.
			dataAdapter = new C_DocumentListAdapter(context, // context
													R.layout.layout_document_list, // view
													aList); // list

			listViewDocuments.setAdapter(dataAdapter);

			listViewDocuments.setEmptyView(txtEmpty);	

			listViewDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														 public void onItemClick(AdapterView<?> listView, View view,
														     int position, long id) {
																// Request download of the clicked document.
																C_document_list_adapter document_list_adapter = (C_document_list_adapter) listView.getItemAtPosition(position);

															 	// Requests "DownLoad_S_3" with payload id|lowercase
															 	// type, for example "42|pdf", naming
															 	// streamEvent_quick_Doc, the action
															 	// streamReceiver_Doc listens for.
															 	MainActivity.startLogin(getApplicationContext(), "DownLoad_S_3", "streamEvent_quick_Doc", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, document_list_adapter.idDoc + "|" + document_list_adapter.typ.toLowerCase(), null);
															 	
															}
			});

		}
	} // C_DisplayListView

	//-----------------------------------------------------------------------------------

	private class C_DocumentListAdapter extends ArrayAdapter<C_document_list_adapter> {

		private ArrayList<C_document_list_adapter> aList = new ArrayList<C_document_list_adapter>();
		private ArrayList<C_document_list_adapter> aList_orig = new ArrayList<C_document_list_adapter>();

		public C_DocumentListAdapter(Context context, int textViewResourceId,
										ArrayList<C_document_list_adapter> documents) {
			// The base ArrayAdapter serves counts and positions from documents; the private aList
			// only receives the same items.
			super(context, textViewResourceId, documents);
			this.aList.addAll(documents);
		}

		private class ViewHolder {
			ImageView document_image_doc;
			TextView document_text_artname;
			TextView document_text_date;
			TextView document_text_bemerk;
		} // ViewHolder

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so the ViewHolder
			// tagged below is not read back here.
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_document_list, null);

			ViewHolder holder = new ViewHolder();
			holder.document_image_doc = (ImageView) convertView.findViewById(R.id.wws1_document_list_image_doc);
			// Items come through dataAdapter, which onPostExecute sets to this adapter before
			// attaching it.
			if (existDoc(dataAdapter.getItem(position).idDoc, dataAdapter.getItem(position).typ)) {
				// lib_papier1 is the fallback; the checks then override it for pdf, doc* (such as
				// docx) and xls* (such as xlsx), case-insensitive, with the _done icons when the
				// file exists locally.
				holder.document_image_doc.setImageResource(R.drawable.lib_papier1);
				if (dataAdapter.getItem(position).typ.toLowerCase().equals("pdf")) holder.document_image_doc.setImageResource(R.drawable.lib_pdf_done);
				if (dataAdapter.getItem(position).typ.toLowerCase().startsWith("doc")) holder.document_image_doc.setImageResource(R.drawable.lib_doc_done);
				if (dataAdapter.getItem(position).typ.toLowerCase().startsWith("xls")) holder.document_image_doc.setImageResource(R.drawable.lib_xls_done);
				
			}
			else {			
				holder.document_image_doc.setImageResource(R.drawable.lib_papier1);
				if (dataAdapter.getItem(position).typ.toLowerCase().equals("pdf")) holder.document_image_doc.setImageResource(R.drawable.lib_pdf);
				if (dataAdapter.getItem(position).typ.toLowerCase().startsWith("doc")) holder.document_image_doc.setImageResource(R.drawable.lib_doc);
				if (dataAdapter.getItem(position).typ.toLowerCase().startsWith("xls")) holder.document_image_doc.setImageResource(R.drawable.lib_xls);
				
			}

			holder.document_text_artname = (TextView) convertView.findViewById(R.id.wws1_document_list_text_artname);
			holder.document_text_artname.setText(dataAdapter.getItem(position).artname);

			holder.document_text_date = (TextView) convertView.findViewById(R.id.wws1_document_list_text_date);
			// doc_DT is parsed on dots and rendered as text by VarTools.DateToStrText.
			holder.document_text_date.setText(VarTools.DateToStrText(VarTools.StrAToCalendar(dataAdapter.getItem(position).date, "\\."), false));

			holder.document_text_bemerk = (TextView) convertView.findViewById(R.id.wws1_document_list_text_bemerk);
			holder.document_text_bemerk.setText(dataAdapter.getItem(position).bemerk);

			convertView.setTag(holder);

			return convertView;
		}

	} // C_DocumentListAdapter

	//-----------------------------------------------------------------------------------

	void displayListView(String aString[]) {
		// Each call uses a fresh task and list, since an AsyncTask runs only once and runs must
		// not share results.
		C_DisplayListView c_DisplayList = new C_DisplayListView();
		c_DisplayList.aList = new ArrayList<C_document_list_adapter>();
		c_DisplayList.aString = aString;
		c_DisplayList.execute();
	} // displayListView

	//-----------------------------------------------------------------------------------

  	public void doLoadDocuments() {
  		// Fixed window independent of the spinner, from two years ago to one month ahead,
  		// formatted as medium German dates.
  		Calendar cal1;
  		Calendar cal2;
  		DateFormat df;
  		String[] astrDat;

  		cal1 = Calendar.getInstance();
  		cal2 = Calendar.getInstance();
  		
  		cal1.add(Calendar.YEAR, -2);
  		cal2.add(Calendar.MONTH, 1);
		astrDat = new String[2];
  		df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY); 
		
 		astrDat[0] = df.format(cal1.getTime());	
		astrDat[1] = df.format(cal2.getTime());	
		
		// Requests "DOKUE" for the current mandant with the two dates and streamEvent_DOKUE as
		// event name.
		MainActivity.startLogin(getApplicationContext(), "DOKUE", "streamEvent_DOKUE", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, null, astrDat);
	}

	//-----------------------------------------------------------------------------------

  	public void doFinish(View element) {
		// The View parameter lets this serve as a layout onClick handler; it only closes the
		// activity.
		this.finish();
	}
  	
	// ----------------------------------------------------------------------------------------------

	public void forwardToUserActivity(View element) {
		// Opens UserActivity on top; this activity stays on the back stack.
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	} // forwardToUserActivity

	//-----------------------------------------------------------------------------------

	public boolean existDoc(String strDocID, String strTyp) {
		
     	// Same directory scheme that streamReceiver_Doc uses when opening a document.
     	File path = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_DOCUMENTS + strDocID + "_D" + MainActivity.PATH_SUB_DOC);
     	
     	// The type is lowercased, so "PDF" and "pdf" map to one file; mandant M1, id 42 and type
     	// PDF give M1_D_42.pdf.
     	String fname = MainActivity.listMandantID + "_D_" + strDocID + "." + strTyp.toLowerCase();

     	File file = new File(path, fname);

     	// Only existence is checked, not size or contents.
     	if (file.exists()) {
     		return(true);
     	} 

     	return(false);
 
	} //existDoc

} // DocumentActivity
