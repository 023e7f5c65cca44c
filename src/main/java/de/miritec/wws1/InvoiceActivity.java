/*
 * Lists the current company's invoices from the local "invoice" table, limited to a date range
 * picked in a spinner. While result is at most 0, a spinner selection asks MainActivity.startLogin
 * to download invoices for a fixed two-year window; a broadcast on "streamEvent_RG_UE_ready" then
 * rebuilds the list. The rebuild runs in an AsyncTask that queries, date-filters and hands rows to
 * a custom adapter. Tapping a row requests that invoice's PDF, and the "streamEvent_quick_PDF"
 * broadcast opens the file and redraws the PDF icons. Both receivers are registered only between
 * onResume and onPause.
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

public class InvoiceActivity extends Activity{

	public C_InvoiceListAdapter dataAdapter;

	public Context context;

	public ListView listViewInvoices;

	/**
	 * Static, so shared by all instances; onCreate resets it to -1, which makes spinner selections
	 * start a download rather than only redraw.
	 */
	public static int result;
	
	int what;
	
	/**
	 * Labels for the spinner; their order must match the position checks in
	 * C_DisplayListView.doInBackground (0 = 24 months back down to 4 = one month back).
	 */
	String[] aRange;

	private C_streamReceiver_RG_UE_ready streamReceiver_RG_UE_ready = new C_streamReceiver_RG_UE_ready();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		result = -1;
		
		super.onCreate(savedInstanceState);
		
    	Intent intent = getIntent();
		what = intent.getIntExtra("what", 0);
		
		setContentView(R.layout.activity_invoice);

		// Theme values come from MainActivity's static fields, not from the intent.
		setColors( MainActivity.customer, MainActivity.color);

		((TextView) findViewById(R.id.wws1_invoice_header_text)).setText(
			MenuActivity.menuName
			+ " - " + MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")"
		);
		
		// Five fixed entries, so the empty-array branch in setRange is not reached from here.
		aRange = new String[5];
		aRange[0] = "seit 24 Monaten";
		aRange[1] = "seit 18 Monaten";
		aRange[2] = "seit 12 Monaten";
		aRange[3] = "seit 6 Monaten";
		aRange[4] = "seit einem Monat";

		setRange();

		context = this;

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// LocalBroadcastManager delivers only to receivers registered at send time, so broadcasts
		// arriving while paused are not seen by this screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				streamReceiver_RG_UE_ready, 
				new IntentFilter("streamEvent_RG_UE_ready")
		);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				streamReceiver_PDF,
				new IntentFilter("streamEvent_quick_PDF")
		);
	}

	// onPause nicht vergessen zu unregistrieren
	@Override
	public void onPause() {
		super.onPause();

		// Must mirror onResume; otherwise each resume would add another registration of the same
		// receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver( streamReceiver_RG_UE_ready );
		LocalBroadcastManager.getInstance(this).unregisterReceiver( streamReceiver_PDF );
	
	}

	/*
		Bereich setRange
	*/
	private void setRange(){
		
		Spinner spinner = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
		
		// With no labels the spinner is cleared and disabled so no selection event can trigger
		// loading.
		if( aRange.length == 0) {
			spinner.setAdapter(null);
			spinner.setEnabled(false);
			return;
		}

		spinner.setEnabled(true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.widget_trans_spinner, R.id.spinnerTarget, aRange );
		adapter.setDropDownViewResource( R.layout.widget_trans_spinner );
		spinner.setAdapter(adapter);
		// Position 2 is the twelve-month range; setting it also fires onItemSelected, which starts
		// the first load.
		spinner.setSelection(2);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ){
				// result above 0 redraws from the local table for the current company; otherwise a
				// download is requested.
				if( result > 0 ) { displayListView( new String[] {MainActivity.listMandantID }); }
				else { doLoadInvoices(); }
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});

	}

	/*
		Bereich: setColors
	*/

	private void setColors(int customer, int color){
		
		// Same theme rules as the HTML screen, applied to this layout's own view ids.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_invoice);
		ImageView logo = (ImageView) findViewById(R.id.wws1_invoice_imageLogoMais);
		ImageView back = (ImageView) findViewById(R.id.wws1_invoice_return);
		ImageView menu = (ImageView) findViewById(R.id.wws1_invoice_user);
		
		// logo
		switch( customer ){
			case 1 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_vzf ));	break;
			case 4 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_toe ));	break;
			case 13 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_ifta ));	break;
			case 15 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_rvv ));	break;
			case 16 : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.app_bek ));	break;
			default : 	logo.setImageDrawable(getResources().getDrawable( R.drawable.mais_logo114 ));break;
		}
		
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

	/*
		Bereich: BroadCast
	*/
	public class C_streamReceiver_RG_UE_ready extends BroadcastReceiver{
		/**
		 * Rebuilds the list from the ids carried in the broadcast, then reapplies the theme.
		 */
		@Override
		public void onReceive( Context context, Intent intent ){
			String[] ids = CastTools.getArrayFromIntent(intent);
			displayListView( ids );

			setColors( MainActivity.customer, MainActivity.color );
		}
	}

	/**
	 * Each call makes a new task with a fresh list, because an AsyncTask instance can be executed
	 * only once.
	 */
	void displayListView( String[] ids ){
		// Array zum Laden in ListView
		ArrayList<C_invoice_list_adapter> invoices = new ArrayList<C_invoice_list_adapter>();

		C_DisplayListView task = new C_DisplayListView();
		task.invoices = invoices;
		task.aString = ids;
		task.execute();
	}
	
	class C_DisplayListView extends AsyncTask<Void, Integer, Boolean>{
	
		ArrayList<C_invoice_list_adapter> invoices;
		public String[] aString = null;

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... params){

			Spinner spinner = ((Spinner) findViewById(R.id.wws1_trans_animal_kind));

			// c1 is the lower bound set from the spinner, c2 the upper bound one month ahead; with
			// position 3, c1 is six months back, so an invoice dated seven months ago is skipped.
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();

			// A position outside 0 to 4 leaves c1 at now, so only invoices from now to one month
			// ahead pass.
			if( spinner.getSelectedItemPosition() == 0 ) c1.add(Calendar.YEAR, -2);
			if( spinner.getSelectedItemPosition() == 1 ) c1.add(Calendar.MONTH, -18);
			if( spinner.getSelectedItemPosition() == 2 ) c1.add(Calendar.YEAR, -1);
			if( spinner.getSelectedItemPosition() == 3 ) c1.add(Calendar.MONTH, -6);
			if( spinner.getSelectedItemPosition() == 4 ) c1.add(Calendar.MONTH, -1);
			c2.add(Calendar.MONTH, 1);

			listViewInvoices = (ListView)findViewById(R.id.wws1_invoice_list);

				// inv_DT is text in dd.MM.yyyy form, so substr(7,4) is the year, substr(4,2) the
				// month and substr(1,2) the day; sorting them descending yields newest first, with
				// inv_nr descending breaking ties.
				Cursor cursor = MainActivity.db.query(
					"invoice",
					null,
					"ID_comp=?",
					new String[]{MainActivity.listMandantID},
					null, null,
					"substr(inv_DT, 7, 4) desc, substr(inv_DT, 4, 2) desc, substr(inv_DT, 1, 2) desc, inv_nr desc"
				);
				
				if (cursor.moveToFirst()){
					while( cursor.isAfterLast() == false ){

						// Splits the date on a literal dot (regex-escaped); if parsing yields null
						// the row is kept without range filtering.
						Calendar dcal = VarTools.StrAToCalendar(cursor.getString(cursor.getColumnIndex("inv_DT")), "\\.");
						if(dcal != null ) {
							String dstr = VarTools.DateToStrText(dcal, false);
							String ddstr = VarTools.DateToStr(dcal, ".", false);
							// Rows before c1 or after c2 are skipped; the cursor must advance
							// before continue or the loop would never end.
							if(  dcal.compareTo(c1) < 0 ||   dcal.compareTo(c2) > 0   ) {
								cursor.moveToNext();
								continue;
							}
						}

						// Argument order feeds the fields getView reads as modul, date, kind, no
						// and idPDF.
						C_invoice_list_adapter invoice = new C_invoice_list_adapter( cursor.getString(cursor.getColumnIndex("inv_tkat")),
																						cursor.getString(cursor.getColumnIndex("inv_DT")),
																						cursor.getString(cursor.getColumnIndex("inv_kind")),
																						cursor.getString(cursor.getColumnIndex("inv_nr")),
																						cursor.getString(cursor.getColumnIndex("inv_ID_pdf")));
						invoices.add(invoice);
						
						cursor.moveToNext();
					}
				}
				cursor.close();
			

			// onPostExecute does not use the returned value.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the UI thread, so views can be updated here.
			TextView emptyText = (TextView) findViewById(R.id.wws1_invoice_list_text_no_items);
	
			// Shows the no-items text when every row was filtered out or the table had none for
			// this company.
			if( invoices.size() == 0 ){
				emptyText.setVisibility(View.VISIBLE);
			}
			else {
				emptyText.setVisibility( View.INVISIBLE );;
			}

			// A new adapter replaces the old one on each rebuild; dataAdapter is what getView and
			// the PDF receiver read from.
			dataAdapter = new C_InvoiceListAdapter(context, R.layout.layout_invoice_list, invoices);
			listViewInvoices.setAdapter( dataAdapter );

			listViewInvoices.setEmptyView(emptyText);

			// Requests the tapped invoice's PDF by its idPDF; the reply is expected on
			// "streamEvent_quick_PDF", handled by streamReceiver_PDF.
			listViewInvoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// get clicked data
					C_invoice_list_adapter invoice = (C_invoice_list_adapter) parent.getItemAtPosition(position);

					MainActivity.startLogin(
							getApplicationContext(),
							"DownLoad_S_2",
							"streamEvent_quick_PDF",
							(String)getText(R.string.lib_general_message_download_start),
							MainActivity.listMandantID,
							invoice.idPDF,
							null
					);
				}
			});
		}
	}
	
	/*
		Bereich DownLoad
	*/
	public void doLoadInvoices(){
		
		// Always requests two years back to one month ahead, whatever range the spinner shows; the
		// spinner narrows the list locally.
		String[] p = new String[2];
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.add(Calendar.YEAR, -2 );
		cal2.add(Calendar.MONTH, 1 );
		
		// Dates are formatted in Locale.GERMANY's medium style, which the request receives as p[0]
		// (start) and p[1] (end).
		DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY);
		
		p[0] = sdf.format(cal1.getTime());
		p[1] = sdf.format(cal2.getTime());

		MainActivity.startLogin(
			getApplicationContext(),
			"RG_UE",
			"streamEvent_RG_UE",
			(String)getText(R.string.lib_general_message_download_start),
			MainActivity.listMandantID,
			null,
			p
		);
	}

	/**
	 * Checks whether the downloaded PDF is on disk; with company id "7" and p_DK "123" it looks
	 * for "7_S_123.pdf" in PATH_MANDANT + "7" + PATH_SUB_INVOICES + "123_S" + PATH_SUB_PDF, the
	 * same place streamReceiver_PDF opens.
	 */
	public boolean existPDF( String p_DK ) {

		File path = new File( MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_INVOICES + p_DK + "_S" + MainActivity.PATH_SUB_PDF );

		String filename = MainActivity.listMandantID + "_S_" + p_DK + ".pdf";
		File file = new File( path, filename );

		return file.exists();
	}

	private class C_InvoiceListAdapter extends ArrayAdapter<C_invoice_list_adapter>{

		private ArrayList<C_invoice_list_adapter> invoices = new ArrayList();
		private ArrayList<C_invoice_list_adapter> invoicesOriginal = new ArrayList();

		public C_InvoiceListAdapter(Context context, int textViewResourceId, ArrayList<C_invoice_list_adapter> invoices) {
			super(context, textViewResourceId, invoices);
			// Keeps a copy of the passed rows; the base ArrayAdapter still serves items from the
			// list passed to super.
			this.invoices.addAll(invoices);
		}

		private class ViewHolder {
			ImageView	invoice_image_pdf;
			TextView	invoice_text_modul;
			TextView	invoice_text_date;
			TextView	invoice_text_kind;
			TextView	invoice_text_no;
		}

		/**
		 * Inflates a new row for every position without reusing convertView, and reads items
		 * through dataAdapter rather than this adapter directly.
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {

			ViewHolder holder = null;

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_invoice_list, null);

			holder = new ViewHolder();

			holder.invoice_image_pdf = (ImageView) convertView.findViewById(R.id.wws1_invoice_list_image_pdf);
			// The icon shows whether the PDF already exists; it is rechecked on every redraw, so
			// notifyDataSetChanged after a download updates it.
			if( existPDF(dataAdapter.getItem(position).idPDF )){
			    holder.invoice_image_pdf.setImageResource(R.drawable.lib_pdf_done);
            }
			else {
                holder.invoice_image_pdf.setImageResource(R.drawable.lib_pdf);
            }

			holder.invoice_text_modul = (TextView) convertView.findViewById(R.id.wws1_invoice_list_text_modul);
			holder.invoice_text_modul.setText( dataAdapter.getItem(position).modul);

			holder.invoice_text_date = (TextView) convertView.findViewById(R.id.wws1_invoice_list_text_date);
				// The stored date text is parsed again so it can be shown in text form.
				Calendar cal = VarTools.StrAToCalendar(dataAdapter.getItem(position).date, "\\.");
			holder.invoice_text_date.setText( VarTools.DateToStrText(cal, false) );

			holder.invoice_text_kind = (TextView) convertView.findViewById(R.id.wws1_invoice_list_text_kind);
			holder.invoice_text_kind.setText( dataAdapter.getItem(position).kind);

			holder.invoice_text_no = (TextView) convertView.findViewById(R.id.wws1_invoice_list_text_no);
			holder.invoice_text_no.setText( dataAdapter.getItem(position).no);

			convertView.setTag(holder);

			return convertView;
		}
	}

	/******************************************************************************************************
		Druck (einzelne Rechnung)
	*******************************************************************************************************/

	private C_stream_receiver streamReceiver_PDF = new C_stream_receiver(){
		@Override
		protected void doSomeThing( String Action, Integer responseCode, String[] p  ){
			
			// p[0] is taken as the PDF id; the directory and file name follow the same pattern as
			// existPDF, so the file just downloaded is the one opened.
			File f = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_INVOICES + p[0] + "_S" + MainActivity.PATH_SUB_PDF );

			CommonTools.showPDF( f, MainActivity.listMandantID + "_S_" + p[0] + ".pdf", getApplicationContext() );

			// Redraws the rows so the icon of the downloaded invoice switches to the done image.
			dataAdapter.notifyDataSetChanged();
		}
	};

	/*
		***************************************************************************************************
		Bereich Zurück
	*/

	public void doFinish( View v ){
		// Takes a View so it fits a click handler signature; finishing returns to the previous
		// screen.
		finish();
	}

	public void forwardToUserActivity(View v){
		// This screen stays on the back stack while the user screen is shown.
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}

}
