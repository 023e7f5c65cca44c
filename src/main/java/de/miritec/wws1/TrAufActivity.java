/*
 * Shows a list of commission rows, each joined to its client row, loads it on a background thread
 * and lets the user open a commission in WebActivity, a contact dialog or a note dialog.
 * onWindowFocusChanged sizes the logo and starts a C_DisplayListView task, which queries the
 * "commission" and "client" tables and, back on the UI thread, installs a new C_TraufListAdapter.
 * Most state is kept in static fields (list view, adapter, selected client, the appInstance
 * token), so static helpers and background code can reach it. Each task checks appInstance and
 * drops its result once a newer instance has replaced the token. onResume applies "changed" or
 * "uploaded" extras from the returning screen to the shown row and to the database, and a long
 * rightward swipe finishes the activity.
 */
package de.miritec.wws1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.miritec.library.common.ActivityTools;
import de.miritec.library.common.C_Lib_DialogText2Buttons;
import de.miritec.library.common.C_Lib_SideBar;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.Permissions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TrAufActivity extends Activity {
	/**
	 * Static reference to the most recently created instance, set as the last step of onCreate.
	 */
	public	static	Activity	traufActivityInstance;
	/**
	 * Both fields point at this instance, so anonymous listeners and inner classes can reach the
	 * activity without qualifying this.
	 */
	public	final 	Activity	activity 						= this;
	public  final	Context 	context 						= this;
	/**
	 * Set in initVars; clearDataAdapter receives it from the background load task, so it must be
	 * set before any load starts.
	 */
	public 	static	Activity	currentActivity;
	/**
	 * Random token renewed on every onCreate. Loader tasks keep their own copy and compare it with
	 * this field in each phase, so a task started by an older instance does nothing once a new
	 * instance exists.
	 */
	public	static	String		appInstance;
	/**
	 * Read and reset by clearDataAdapter: 0 selects delete mode 1 and any other value selects mode
	 * 0; after one call it is back to 0.
	 */
	public 	static	int			isDeleteAll						= 0;
	/**
	 * Minimum horizontal travel, in pixels, between touch down and touch up for dispatchTouchEvent
	 * to treat the gesture as a swipe.
	 */
	static	final	int			MIN_DISTANCE					= 150;
	/**
	 * X coordinate of the last ACTION_DOWN, kept until the matching ACTION_UP.
	 */
	private 		float 		x1;
	/**
	 * The fields listMandantName, listMandantID, listMandantPos and listMandantPhone describe the
	 * client of the row last tapped or last used for mail or phone.
	 */
	public	static	String		listMandantName;
	public	static	String		listMandantID;
	public	static	Integer		listMandantPos;
	public	static	ListView			listView;
	/**
	 * First entry of MainActivity.getMandantPhones for that client, or null when it returns null
	 * or an empty array.
	 */
	public	static	String				listMandantPhone;
	/**
	 * Replaced by a new adapter each time a load task finishes; onResume and clearDataAdapter work
	 * on its aList.
	 */
	public 	static  C_TraufListAdapter 	dataAdapter;
	/**
	 * Holds the note dialog most recently built by showNote.
	 */
	public 	static 	AlertDialog 		alertDlg;
	/**
	 * Layout inflater of the activity that last opened a note or contact dialog; it inflates the
	 * dialog's custom title.
	 */
	private static  LayoutInflater		alertInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trauf);
		// Must run first: it sets currentActivity and the appInstance token that later loads
		// compare against.
		initVars();
		// Runs after setContentView because setColors looks up views of that layout.
		setColors(MainActivity.customer, MainActivity.color);

		listView = (ListView) findViewById(R.id.wws1_trauf_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
				// Nothing to inspect while the list has no adapter or no rows.
				if ((listView == null) || (listView.getAdapter() == null) || (listView.getAdapter().getCount() == 0)) {
					return;
				}
				int	    lastVisibleItem 				= listView.getLastVisiblePosition();
				int		firstItem						= listView.getFirstVisiblePosition();
				int		lastItem						= listView.getAdapter().getCount();
			}
		});
		traufActivityInstance 								= this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the setEnabled(false) from the item click listener, so the list takes taps again
		// after the user comes back.
		listView.setEnabled(true);
		final Intent 	intent = getIntent();
		// The extras only matter when rows are loaded; otherwise there is no row to mark.
		if ((dataAdapter != null) && (!dataAdapter.aList.isEmpty())) {
			// The returning screen reports an edited commission. The row with the same ID_com_tech
			// gets status_write 1, and "changed" is stored in com_DT_file so the next load
			// restores status 1 from the database.
			if (intent.getBooleanExtra("Report_commission_isChanged", false) == true) {
				String	    id_com_tech				= intent.getStringExtra("ID_com_tech");
				for (int i = 0; i < dataAdapter.aList.size(); i++) {
					if (dataAdapter.aList.get(i).getID_com_tech().equals(id_com_tech)) {
						dataAdapter.aList.get(i).setStatus_write(1);
						ContentValues			values 	  = new ContentValues();
						values.clear();
						values.put("ID_com_tech",   dataAdapter.aList.get(i).getID_com_tech());
						values.put("ID_com",		dataAdapter.aList.get(i).getID_com());
						values.put("com_CheckTyp",	dataAdapter.aList.get(i).getCom_CheckTyp());
						values.put("ID_comp",		dataAdapter.aList.get(i).getIDMandant());
						values.put("com_DT_file",	"changed");
						// Only the key columns and com_DT_file are put into values, so this update
						// carries just these fields.
						MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, values);
						// Redraws the visible rows so the new status is shown without reloading.
						listView.invalidateViews();
						// Stops at the first row with that ID_com_tech.
						break;
					}
				}
			}
			// Same steps for an upload report: status_write 3 and "uploaded" in com_DT_file, which
			// the loader maps back to 3.
			if (intent.getBooleanExtra("Report_commission_isUploaded", false) == true) {
				String	id_com_tech				= intent.getStringExtra("ID_com_tech");
				for (int i = 0; i < dataAdapter.aList.size(); i++) {
					if (dataAdapter.aList.get(i).getID_com_tech().equals(id_com_tech)) {
						dataAdapter.aList.get(i).setStatus_write(3);
						ContentValues values = new ContentValues();
						values.clear();
						values.put("ID_com_tech",   dataAdapter.aList.get(i).getID_com_tech());
						values.put("ID_com",		dataAdapter.aList.get(i).getID_com());
						values.put("com_CheckTyp",	dataAdapter.aList.get(i).getCom_CheckTyp());
						values.put("ID_comp",		dataAdapter.aList.get(i).getIDMandant());
						values.put("com_DT_file",   "uploaded");
						MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, values);
						listView.invalidateViews();
						break;
					}
				}
			}
		}
		// Runs after both checks, so the extras are read before they are reset.
		ActivityTools.resetIntentExtras(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only a gain of focus resizes the logo and reloads; losing focus to a dialog or another
		// screen does nothing.
		if (!hasFocus) return;
		super.onWindowFocusChanged(true);

		// Screen width in pixels drives the logo size.
		Display display = getWindowManager().getDefaultDisplay();
		Point   size    = new Point();
		display.getSize(size);
		int 	w  = size.x;
		int		iLogoWidth  = Math.round(w / 3.0f);// a third of the screen width
		ImageView 	img   			 = (ImageView) findViewById(R.id.imageLogoVZF);
		// Current laid-out size of the logo view. If its width is still 0, the float division
		// gives Infinity or NaN, which Math.round turns into Integer.MAX_VALUE or 0.
		int			iWidth			 = img.getWidth();
		int			iHeight			 = img.getHeight();
		// The logo is scaled to a third of the screen width, keeping its aspect ratio. Example: a
		// 1080 px wide screen gives iLogoWidth 360. A 200×100 image then gets a height of
		// round(360*100/200) = 180.
		int			iThumb			 = Math.round((iLogoWidth * iHeight) / ((float) iWidth));
		img.getLayoutParams().width  = iLogoWidth;
		img.getLayoutParams().height = iThumb;
		// Reloads the list each time the window regains focus, so data changed on another screen
		// shows up when the user returns.
		displayListView(appInstance);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Starts a load only when the given token matches the current instance's token; the task fills
	 * the new empty list in the background.
	 */
	void displayListView(String aAppInstance) {
		if (aAppInstance.equals(appInstance)) {
			ArrayList<C_trauf_list_adapter> aList = new ArrayList<C_trauf_list_adapter>();
			C_DisplayListView				oAsync = new C_DisplayListView();
			oAsync.aList 		 = aList;
			oAsync.appInstance   = aAppInstance;
			oAsync.execute();
		}
	}

	/**
	 * Loads the commission list: doInBackground reads the database and fills aList, and
	 * onPostExecute runs on the UI thread and binds it. Each phase first compares its appInstance
	 * copy with the activity's current token.
	 */
	class C_DisplayListView extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Token copied in by displayListView before execute().
		 */
		public String						appInstance;
		ArrayList<C_trauf_list_adapter>		aList;

		@Override
		protected void onPreExecute() {
			if (!(appInstance.equals(TrAufActivity.appInstance))) return;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stale task: skips the whole query.
			if (!(appInstance.equals(TrAufActivity.appInstance)))	return false;
			listView = (ListView) findViewById(R.id.wws1_trauf_list);
			// The substrings assume com_DT is text laid out as dd.MM.yyyy: positions 7–10 hold the
			// year, 4–5 the month and 1–2 the day. Sorting year, month and day descending puts the
			// newest commission first, and ties fall back to com_sort and then com_kind ascending.
			String 	orderBy    = 	"substr(com_DT, 7, 4) desc, " +
								"substr(com_DT, 4, 2) desc, " +
								"substr(com_DT, 1, 2) desc, com_sort, com_kind";
			// All columns of every commission row; no filter is applied.
			final Cursor	oDB = MainActivity.db.query("commission", null, null, null, null, null, orderBy);
			if (oDB.moveToFirst()) {
				do {
				    // Joins the commission to its client: ID_comp of the commission is looked up
				    // as IDCompany in "client". Commissions with no matching client are left out
				    // of the list.
				    String       	IDCompany			= getColumnValue(oDB, "ID_comp");
					Cursor  oDB_Client  = MainActivity.db.query("client", null, "IDCompany" + "=?", new String[] { IDCompany }, null, null, null);
					if (oDB_Client.moveToFirst()) {
						String  	c_kind				= getColumnValue(oDB, "com_kind");
						String  	com_tech_id			= getColumnValue(oDB, "ID_com_tech");
						String  	com_id				= getColumnValue(oDB, "ID_com");
						String  	com_html			= getColumnValue(oDB, "com_HTML");
						String  	com_checktyp		= getColumnValue(oDB, "com_CheckTyp");
						String		com_DT				= getColumnValue(oDB, "com_DT");
						String		com_DT_file			= getColumnValue(oDB, "com_DT_file");
						int			status_write		= 0;
						// Turns the stored com_DT_file marker back into the status set in
						// onResume: "changed" gives 1, "uploaded" gives 3, and anything else 0.
						if (com_DT_file.equals("changed"))	status_write = 1;
						if (com_DT_file.equals("uploaded"))	status_write = 3;
						String     	ClientIDComp		= getColumnValue(oDB_Client, "IDComp_tech");
						String     	ClientIDCompany		= getColumnValue(oDB_Client, "IDCompany");
						String     	ClientName			= getColumnValue(oDB_Client, "c_name_company").trim();
						String     	ClientLoc			= getColumnValue(oDB_Client, "c_loc").trim();
    					String		sKundenMail			= getColumnValue(oDB_Client, "c_mail").trim();
						// 1 when the client has a mail address after trimming, otherwise 0; the
						// row adapter uses it when deciding whether the phone icon is shown.
						int			iKundenMail			= (sKundenMail.isEmpty()) ? 0 : 1;
						String		sKundenPhone1		= getColumnValue(oDB_Client, "c_Phone1").trim();
						String		sKundenPhone2		= getColumnValue(oDB_Client, "c_Phone2").trim();
						String		sKundenPhone3		= getColumnValue(oDB_Client, "c_Phone3").trim();
						boolean		bKundenPhone1		= sKundenPhone1.isEmpty();
						boolean		bKundenPhone2		= sKundenPhone2.isEmpty();
						boolean		bKundenPhone3		= sKundenPhone3.isEmpty();
						// 0 only when all three phone fields are blank after trimming; a single
						// number is enough for 1.
						int			iKundenPhone		= (bKundenPhone1 && bKundenPhone2 && bKundenPhone3) ? 0 : 1;

						Integer		c_kind_client		= oDB_Client.getInt(oDB_Client.getColumnIndex("c_kind"));
						Integer		c_kind_sub_client	= oDB_Client.getInt(oDB_Client.getColumnIndex("c_kind_sub"));
						// The client cursor is closed in both branches, so each commission row
						// opens and closes exactly one client cursor.
						oDB_Client.close();
						C_trauf_list_adapter oListItem 	= new C_trauf_list_adapter(ClientIDComp, ClientIDCompany, ClientName, ClientLoc, iKundenMail,
						iKundenPhone, c_kind, c_kind_client, c_kind_sub_client, 0, com_tech_id, com_id, com_html, com_checktyp, "", "", com_DT, status_write);
						aList.add(oListItem);
					} else {
						oDB_Client.close();
					}
				} while (oDB.moveToNext());
			} else {
			    // An empty commission table also clears the client table and the shown rows,
			    // through clearDataAdapter with the instance stored in currentActivity.
			    clearDataAdapter(currentActivity);
			}
			oDB.close();
			// The result is always false; onPostExecute does not read it.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dropped when a newer instance has replaced the token in the meantime.
			if (!(appInstance.equals(TrAufActivity.appInstance))) return;
			// Each finished load builds a new adapter over its own list; the adapter copies the
			// list in its constructor.
			dataAdapter    = new C_TraufListAdapter(context, R.layout.layout_trauf_list, aList);
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// The list stays disabled until onResume enables it again, which blocks a
					// second tap while the next screen opens.
					listView.setEnabled(false);
					final C_trauf_list_adapter  	item = (C_trauf_list_adapter) parent.getItemAtPosition(position);
					listMandantPos 		 			= position;
					listMandantName 	 			= item.getMandant_name();
					listMandantID   	 			= item.getIDMandant();
					// Reads the client's phone numbers so listMandantPhone holds the first of
					// them.
					final String[] listMandantArray	= MainActivity.getMandantPhones(item.getIDMandant());
					listMandantPhone 				= ((listMandantArray == null) || (listMandantArray.length == 0)) ? null : listMandantArray[0];
				}
			});
		}
	}

	/**
	 * Row adapter for the commission list. getCount and getItem read its own aList instead of
	 * ArrayAdapter's storage. The rows start as a copy of the passed list, and aListOrig keeps a
	 * second copy of the same rows.
	 */
	public class C_TraufListAdapter extends ArrayAdapter<C_trauf_list_adapter> implements Filterable, SectionIndexer {
		public  ItemFilter  						filter 		= new ItemFilter();
		private final ArrayList<C_trauf_list_adapter> aListOrig;
		private ArrayList<C_trauf_list_adapter> 	aList;

		private class ViewHolder {
			RelativeLayout			item;
			RelativeLayout			item_inside;
			TextView				bemerkung;
			TextView				date;
			TextView				mandant_loc;
			TextView				mandant_name;
			ImageView				imageMail;
			ImageView				imagePhone;
			ImageView				imageNote;
		}

		/**
		 * Both lists are new ArrayLists holding the same row objects, so later changes to the
		 * caller's list do not change aList or aListOrig.
		 */
		public C_TraufListAdapter(Context context, int textViewResourceId, ArrayList<C_trauf_list_adapter> aList) {
			super(context, textViewResourceId, aList);
			this.aList = new ArrayList<C_trauf_list_adapter>();
			this.aList.addAll(aList);
			this.aListOrig  = new ArrayList<C_trauf_list_adapter>();
			this.aListOrig.addAll(aList);
		}

		/**
		 * performFiltering returns a new FilterResults without values, and publishResults makes
		 * whatever results.values holds the shown list and redraws.
		 */
		public class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				aList = (ArrayList<C_trauf_list_adapter>) results.values;
				notifyDataSetChanged();
			}
		}

		@Override
		public  int     getCount() 									{return aList.size();}
		@Override
		public  C_trauf_list_adapter      getItem(int position) 					{return aList.get(position);}
		@Override
		public  Filter  getFilter() 								{return filter;}

		@Override
		public  View  getView(final int position, View convertView, ViewGroup parent) {
			// listView.getItemAtPosition goes through this adapter's getItem, so item is
			// aList.get(position).
			C_trauf_list_adapter  		item 	= (C_trauf_list_adapter) listView.getItemAtPosition(position);
			ViewHolder 					holder 	= null;
			// Inflates and looks up child views only for a new row. A recycled convertView brings
			// its ViewHolder back from the tag, so findViewById runs once per row view.
			if (convertView == null) {
				LayoutInflater 	vi 	 				= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView 		 				= vi.inflate(R.layout.layout_trauf_list, null);
				holder 				 				= new ViewHolder();
				holder.item 					 	= (RelativeLayout) convertView.findViewById(R.id.layout_trauf_prop_list);
				holder.item_inside            	 	= (RelativeLayout) convertView.findViewById(R.id.wws1_layout_trauf_list_inside);
				holder.bemerkung                 	= (TextView) convertView.findViewById(R.id.wws1_trauf_list_text_bemerkung);
				holder.date                 	 	= (TextView) convertView.findViewById(R.id.wws1_trauf_list_text_date);
				holder.mandant_name             	= (TextView) convertView.findViewById(R.id.wws1_trauf_list_text_mandant_name);
				holder.mandant_loc              	= (TextView) convertView.findViewById(R.id.wws1_trauf_list_text_mandant_loc);
				holder.imageMail                    = (ImageView) convertView.findViewById(R.id.wws1_trauf_list_image_mail);
				holder.imagePhone                   = (ImageView) convertView.findViewById(R.id.wws1_trauf_list_image_phone);
				convertView.setTag(holder);
				// Listeners are attached only when a row view is first inflated. They find their
				// row, and by it its position, through the view tag, which is set again on every bind below.
				holder.imageMail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						C_trauf_list_adapter	thisRow			= (C_trauf_list_adapter) v.getTag();
						// The position is found again with indexOf on aList, which compares by
						// equals; it is -1 if the row is no longer in aList.
						call_mail(thisRow, aList.indexOf(thisRow));
					}
				});
                // The note icon is looked up here, before its click listener is attached a few
                // lines further down.
                holder.imageNote = (ImageView) convertView.findViewById(R.id.wws1_trauf_list_image_note);
				holder.imagePhone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						C_trauf_list_adapter	thisRow			= (C_trauf_list_adapter) v.getTag();
						call_Phone(thisRow, aList.indexOf(thisRow));
					}
				});
				holder.imageNote.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						C_trauf_list_adapter	thisRow			= (C_trauf_list_adapter) v.getTag();
						showNote(context, thisRow);
					}
				});
			} else {
				holder 				 				= (ViewHolder) convertView.getTag();
			}

			// Recycled views keep their listeners, so the tags must be updated on every bind;
			// otherwise an icon would act on the row the view showed before.
			holder.imagePhone.setTag(item);
			holder.imageMail.setTag(item);
			holder.imageNote.setTag(item);

			holder.mandant_name.setTextColor(getResources().getColor(R.color.wws1_main_list_text_forecolor_mandant_name));
			holder.mandant_loc.setTextColor(getResources().getColor(R.color.wws1_main_list_text_forecolor_mandant_loc));
            holder.date.setTextColor(getResources().getColor(R.color.wws1_main_list_text_forecolor_mandant_name));
			SpannableString	text			 = null;
			// LeadingMarginSpan.Standard(0, 40) leaves the first line flush and indents every
			// following line of the paragraph by 40 pixels. The span covers the first character,
			// so empty strings are skipped, since the range 0 to 1 needs a character.
			int				textMargin  	 = 40;
			text  							 = new SpannableString(item.getMandant_name());
			if (text.length() > 0) text.setSpan(new LeadingMarginSpan.Standard(0, textMargin), 0, 1, 0);
			holder.mandant_name.setText(text);

			text  							 = new SpannableString(item.getMandant_loc());
			if (text.length() > 0) text.setSpan(new LeadingMarginSpan.Standard(0, textMargin), 0, 1, 0);
			holder.mandant_loc.setText(text);

			text  			 				 = new SpannableString(item.getBemerkung());
			if (text.length() > 0) text.setSpan(new LeadingMarginSpan.Standard(0, textMargin), 0, 1, 0);
			holder.bemerkung.setText(text);

			holder.date.setText(item.getDate());

			// Row background, phone icon and note icon follow MainActivity.color, via the
			// setColors* helpers.
			holder.item.setBackgroundResource(setColorsItem(MainActivity.color));
			holder.imagePhone.setImageDrawable(setColorsItemButtonPhoneMail(MainActivity.color));
			holder.imageNote.setImageDrawable(setColorsItemButtonInfo(MainActivity.color));

			RelativeLayout.LayoutParams layoutParamsMail 	= (RelativeLayout.LayoutParams) holder.imageMail.getLayoutParams();
			// A width of 0 hides the mail icon without removing it from the layout; its tag and
			// listener stay in place.
			layoutParamsMail.width 						= 0;
			holder.imageMail.setLayoutParams(layoutParamsMail);

			// for hide phone- or mailsign too
			int		visibility	= (((aList.get(position).getIsPhone() == 0) &&
										(aList.get(position).getC_kind_sub() == 0) &&
										(aList.get(position).getIsMail() == 0))) ? View.INVISIBLE : View.VISIBLE;
			holder.imagePhone.setVisibility(visibility);
			// Mail and phone icons respond only when MainActivity.berechtigung is greater than 0.
			holder.imageMail.setEnabled(MainActivity.berechtigung > 0);
			holder.imagePhone.setEnabled(MainActivity.berechtigung > 0);
			// A new listener is set on every bind, so it captures the current position and item.
			// The cursor on the commission is opened and closed around showCom, and showCom runs
			// whether or not a row is found.
			holder.item.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final Cursor		oDB = MainActivity.db.query("commission", new String[]{"ID_com_tech"}, "ID_com_tech" + "=?", new String[]{item.getID_com_tech()}, null, null, null);
					showCom(position);
					oDB.close();
				}
			});
			return convertView;
		}

		public void showCom(final int position) {
			// Reads the row from aList at the given position and passes its fields on.
			C_trauf_list_adapter	thisRow			= aList.get(position);
			showComProceed(thisRow.getID_com(), thisRow.getID_com_tech(), thisRow.getBemerkung(), thisRow.getDate(), thisRow.getCom_HTML(), thisRow.getCom_CheckTyp(), thisRow.getMandant_name(), thisRow.getMandant_loc(), thisRow.getIDMandant());
		}
		/**
		 * Opens WebActivity on the bundled checklist page and passes the commission's HTML, header
		 * texts, IDs and client data as extras.
		 */
		void showComProceed(final String Com_ID, final String ID_com_tech, final String com_HeaderText, final String com_back_date, String com_description, String com_CheckTyp, String mandant, String mandant_loc, final String IDMandant) {
				final Intent 			intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url","file:///android_asset/WWS1_checklist/crm.html");
				// HTML longer than 300000 characters is replaced by the marker "sizeLimit".
				// Android limits how much data an Intent can carry between components.
				if (com_description.length() > 300000) {
					com_description 		= "sizeLimit";
				}
				intent.putExtra("body", com_description);
				intent.putExtra("HeaderText",com_HeaderText);
				intent.putExtra("HeaderTextSub",com_back_date);
				intent.putExtra("ID_com",Com_ID);
				intent.putExtra("ID_com_tech",ID_com_tech);
				intent.putExtra("com_CheckTyp",com_CheckTyp);
				intent.putExtra("mandant",mandant);
				intent.putExtra("mandant_loc",mandant_loc);
				intent.putExtra("IDMandant",IDMandant);
				startActivity(intent);
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i=0; i < aList.size(); i++) {
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Shows a dialog for the client's note. Close saves the edited text to the local "note" table.
	 * Upload asks for confirmation and passes the text after the note marker to
	 * MainActivity.startLogin. The listeners are attached after show() so that a tap does not
	 * close the dialog by default.
	 */
	public static void showNote(Context context, final C_trauf_list_adapter traufAdapter) {
		final AlertDialog.Builder 	builder			= new AlertDialog.Builder(context, R.style.wws1_alert_dialog);
		LayoutInflater  			inflater   		= (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View			  			layout 			= inflater.inflate(R.layout.layout_alert_text_info, null);
		builder.setView(layout);
		builder.setInverseBackgroundForced(true);
		alertInflater 								= ((Activity) context).getLayoutInflater();
		View 				headerView 				= alertInflater.inflate(R.layout.layout_alert_list_header, null);
		TextView 			header		 			= (TextView) headerView.findViewById(R.id.wws1_layout_alert_list_header__text);
		SpannableString 	text			 		= new SpannableString(context.getString(R.string.wws1_main_alert_header_note_stem) + " " +  traufAdapter.getMandant_name());
		// Underlines the whole header text, from 0 to its length.
		text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		header.setText(text);
		builder.setCustomTitle(headerView);

		// Add the buttons
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setNeutralButton("upload", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		// Create the AlertDialog
		final AlertDialog dialog = builder.create();
		alertDlg = dialog;
		dialog.show();
		// android.R.id.button2 is the negative button and button3 the neutral one. They exist only
		// after show(), which is why the styling follows it.
		Button button = (Button) dialog.findViewById(android.R.id.button2);
		button.setBackgroundResource(R.drawable.wws1_user_button_reset_background);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activity_user__buttonreset__textsize));
		ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
       	buttonParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    		button.setLayoutParams(buttonParams);
		button.setText(context.getString(R.string.wws1_general_message_close));
		Button button_upload = (Button) dialog.findViewById(android.R.id.button3);
		button_upload.setBackgroundResource(R.drawable.wws1_user_button_reset_background);
		button_upload.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activity_user__buttonreset__textsize));
		ViewGroup.LayoutParams buttonParams_upload = button_upload.getLayoutParams();
       	buttonParams_upload.height = ViewGroup.LayoutParams.MATCH_PARENT;
    		button_upload.setLayoutParams(buttonParams_upload);
		button_upload.setText(context.getString(R.string.wws1_general_message_upload));
		// Both buttons start disabled; Close is enabled further down only after the local note has
		// been loaded.
		button.setEnabled(false);
        button_upload.setEnabled(false);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Without a network connection a tap on Upload does nothing.
			    if (CommonTools.isOnline(context)) {
				C_Lib_DialogText2Buttons 	oDialog = new C_Lib_DialogText2Buttons(context) {
					@Override
					protected void doButton2() {
						// Takes the text after the first "Notiz:\n\n" marker. For
						// "header\nwho\nNotiz:\n\nabc", split gives two parts, and helpText is
						// "abc". A text without the marker, ending with it or empty leaves
						// helpText "".
						String 	FullText 	= ((EditText) dialog.findViewById(R.id.wws1_layout_alert_list_row_info__text)).getText().toString();
						String	helpText 	= "";
						if (!(FullText.isEmpty()) && !(FullText.endsWith("Notiz:\n\n")) && (FullText.split("Notiz:\n\n").length >= 2)) {
							helpText 		= FullText.split("Notiz:\n\n")[1].trim();
						}
						MainActivity.startLogin(context, "WRITE", "streamEvent_WRITE", null, traufAdapter.getIDMandant(), helpText, null);
					}
				};
				oDialog.run("Notiz an Server \u00fcbertragen", "Soll diese Notiz an den Server \u00fcbertragen werden und die auf dem Server vorhandene Notiz mit dieser \u00fcberschrieben werden?", "Nein", "Ja");
			}
			}
		});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String 	Notiz				= ((EditText) dialog.findViewById(R.id.wws1_layout_alert_list_row_info__text)).getText().toString();
				ContentValues oDB_Notiz_values	= new ContentValues();
				oDB_Notiz_values.clear();
				oDB_Notiz_values.put("ID_comp" , traufAdapter.getIDMandant());
				// With the marker, only the part after it is stored, trimmed, or "" when nothing
				// follows it. Without the marker, the whole edited text is stored unchanged.
				oDB_Notiz_values.put("note_text" , (Notiz.contains("Notiz:\n\n")) ? (Notiz.endsWith("Notiz:\n\n") || (Notiz.split("Notiz:\n\n").length < 2) ? "" : Notiz.split("Notiz:\n\n")[1].trim()) : Notiz);
				oDB_Notiz_values.put("note_who" , MainActivity.handleMemVar(context, 0, "user1", null, ""));
				// The timestamp is formatted with a German locale, in the same day.month.year
				// order the loader's sort expects for com_DT.
				oDB_Notiz_values.put("note_DT" , "Wann: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN).format(new Date()));
				Cursor			oDB		= MainActivity.db.query("note", new String[]{"note_text"} , "id_comp=?", new String[]{traufAdapter.getIDMandant()}, null, null, null);
				// Mode 2 is used when the client already has a note row. Mode 1 is used when it
				// has none, and only if the text is not empty, so closing an empty dialog for a
				// client without a note writes nothing.
				if (oDB.moveToFirst()) {
					MainActivity.cDB_WWS1.updateNote(2, MainActivity.db, oDB_Notiz_values);
				} else {
					if (!(Notiz.isEmpty())) MainActivity.cDB_WWS1.updateNote(1, MainActivity.db, oDB_Notiz_values);
				}
				oDB.close();
				// The dialog is dismissed only after the note has been saved.
				dialog.dismiss();
			}
		});

		// When status value 11 is "0", the "notes" memory variable is set to "1", so the local
		// branch below runs.
		if (MainActivity.getStatusValue(context,    11).equals("0")) {MainActivity.handleMemVar(context, 1, "notes", 		"1", "1");}
		// A "notes" value other than "1", together with a connection, loads the note from the
		// server through startLogin. In that branch the local note is not read and Close stays
		// disabled.
		if (!(MainActivity.handleMemVar(context, 0, "notes", 	null, "1").equals("1")) && CommonTools.isOnline(context)) {
			MainActivity.startLogin(context, "NOTIZ", "streamEvent_NOTIZ" , null, traufAdapter.getIDMandant(), null, null);
		} else {
			Cursor 	oDB_Notes 	= MainActivity.db.query("note", new String[]{"note_DT", "note_text","note_who"} , "id_comp" + "=?", new String[]{traufAdapter.getIDMandant()}, null, null, null);
			if (oDB_Notes.moveToFirst()) {
				EditText  			oEditText        	= (EditText) dialog.findViewById(R.id.wws1_layout_alert_list_row_info__text);
				// Rebuilds the text in the layout that the save and upload handlers split on:
				// time, author, then the marker and the note. The cursor is placed at the end.
				oEditText.setText(getColumnValue(oDB_Notes, "note_DT").trim() + "\n" + getColumnValue(oDB_Notes, "note_who").trim() + "\nNotiz:\n\n" + getColumnValue(oDB_Notes, "note_text").trim());
				oEditText.setSelection(oEditText.getText().length());
			}
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
			oDB_Notes.close();
		}
	}

	/**
	 * Adds one type-2 header row for the client, with a fresh random UUID as its key.
	 */
	static void getContact_details_headerCompany(ArrayList<C_alert_list_data_adapter> oDatas,  C_trauf_list_adapter traufAdapter , int kind) {
		oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(),"", traufAdapter.getMandant_name() ,traufAdapter.getMandant_name() ,2 , 0, true, traufAdapter.getIDComp_tech(),kind, traufAdapter.getIDMandant()));
	}

	/**
	 * Builds the flat row list for the contact dialog. For each client: a header when there are
	 * several, contact sections when berechtigung is at least 0, action rows, an optional info
	 * section and, after the last client, the marketer's contact. Then it sets fold flags and
	 * per-header row counts.
	 */
	static ArrayList<C_alert_list_data_adapter> getContacts(Context context, ArrayList<C_trauf_list_adapter> listaListe, boolean sideBar) {

	 	ArrayList<C_alert_list_data_adapter> oDatas 	= new ArrayList<C_alert_list_data_adapter>();
	 	Integer 	memVarMode			= 0;
		// Becomes the error text when berechtigung is below 0; it is then put in front of the
		// marketer header.
		String		textHead			= "";

		for (int i = 0; i < (listaListe.size()); i++) {
			String idCompany 		= listaListe.get(i).getIDMandant();
			int		kind			= listaListe.get(i).getC_kind();

			// Company headers appear only when the dialog covers more than one client.
			if (listaListe.size() > 1) getContact_details_headerCompany(oDatas,listaListe.get(i),kind);
			Cursor 		oDB 		 = MainActivity.db.query("client", null, "IDCompany" + "=?", new String[]{idCompany}, null, null, null);

			if (MainActivity.berechtigung > -1) {
			if (oDB.moveToFirst()) {
				String	localCompTechID = getColumnValue(oDB, "IDComp_tech").trim();

				MainActivity.getContacts_details(context, 1, oDatas, idCompany, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_mandant), false, ((!sideBar) ? 1 : 0));
				String sTierarzt1Name = getColumnValue(oDB, "c_vetinary1").trim();
				// A value of "-1" in c_vetinary1/2 or c_advisor1/2 means there is no entry, and
				// that contact section is skipped. The second of each pair passes true where the
				// first passes false.
				if (!(sTierarzt1Name.equals("-1"))) MainActivity.getContacts_details(context, 2, oDatas, sTierarzt1Name, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_vetinary), false, 0);
				String sTierarzt2Name = getColumnValue(oDB, "c_vetinary2").trim();
				if (!(sTierarzt2Name.equals("-1"))) MainActivity.getContacts_details(context, 2, oDatas, sTierarzt2Name, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_vetinary), true, 0);
				String sBeterName1 = getColumnValue(oDB, "c_advisor1").trim();
				if (!(sBeterName1.equals("-1"))) MainActivity.getContacts_details(context, 3, oDatas, sBeterName1, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_counc), false, 0);
				String sBeterName2 = getColumnValue(oDB, "c_advisor2").trim();
				if (!(sBeterName2.equals("-1"))) MainActivity.getContacts_details(context, 3, oDatas, sBeterName2, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_counc), true, 0);
				MainActivity.getContacts_details(context, 7, oDatas, idCompany, localCompTechID, kind, context.getString(R.string.wws1_main_alert_header_note), true, 0);
			}
			} else {
				textHead = context.getString(R.string.wws1_main_alert_error_text) + "\n\n";
				// The actions below still read the client row.
				oDB.moveToFirst();
			}
			// When no client row exists, these reads return "" through getColumnValue's cursor
			// checks, so the action rows carry empty IDs.
			String		localCompTechID = getColumnValue(oDB, "IDComp_tech").trim();
			String		localCompID 	= getColumnValue(oDB, "IDCompany").trim();
			// The actions header (type 1, kind 4) is added only in sidebar mode or when
			// berechtigung is 1 to 4; the action rows after it are added in every case.
			if ((sideBar) || (MainActivity.berechtigung == 4) || (MainActivity.berechtigung == 3)|| (MainActivity.berechtigung == 2)|| (MainActivity.berechtigung == 1)) oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", context.getString(R.string.wws1_main_alert_header_actions),  context.getString(R.string.wws1_main_alert_header_actions),  1 , 4, false, localCompTechID, kind, localCompID));
			if (sideBar) oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "GoMainMenu", context.getString(R.string.wws1_main_alert_actions_go_main_menu),  context.getString(R.string.wws1_main_alert_actions_go_main_menu),  0 , 4, false, localCompTechID, kind, localCompID));

			String 	cGeoX	= getColumnValue(oDB, "c_geo_x").trim();
			String 	cGeolY	= getColumnValue(oDB, "c_geo_y").trim();
			// The label reads "update" only when both coordinates are present; if either is blank
			// it reads "new".
			String txt_GeoLocation = context.getString(((!(cGeoX.isEmpty()) && !(cGeolY.isEmpty())) ? R.string.wws1_main_alert_actions_geo_customer_location_updt : R.string.wws1_main_alert_actions_geo_customer_location_new));
			oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "GeoLocation", txt_GeoLocation,  txt_GeoLocation,      0 , 4, false, localCompTechID, kind, localCompID));
			// The client cursor is closed once the geolocation columns, its last reads, are done.
			oDB.close();
			oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "GeoCalcRouteToCustomer", context.getString(R.string.wws1_main_alert_actions_geo_calc_route_to_customer),  context.getString(R.string.wws1_main_alert_actions_geo_calc_route_to_customer),  0 , 4, false, localCompTechID, kind, localCompID));

            // The info section needs permission 1 for the current customer. Berechtigung 2 to 4
            // gets the header and two fixed text rows; otherwise only sidebar mode gets the header
            // alone.
            if (MainActivity.getPermission(1, MainActivity.customer)) {
                if ((MainActivity.berechtigung == 2) || (MainActivity.berechtigung == 3) || (MainActivity.berechtigung == 4)) {
                    oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", context.getString(R.string.wws1_main_alert_header_info), context.getString(R.string.wws1_main_alert_header_info), 1, 5, false, localCompTechID, kind, localCompID));
                    String  wtext   = "QS|30.04.2014 Muster, Hans\nangek\u00fcndigtes Systemaudit\nZert. g\u00fcltig von 30.04.2014 bis 30.04.2014\nAud. g\u00fcltig von 30.04.2014 bis 30.04.2014\nn\u00e4chster Audit 21.04.2016 Muster, Hans angek\u00fcndigtes Systemaudit";
                    oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", "", wtext, 0, 5, false, localCompTechID, kind, localCompID));
                    wtext           = "GMP+|20.04.2015 Beispiel, Karl\nRe-Zertifizierungsaudit\nZert. g\u00fcltig von 19.05.2015 bis 18.05.2018\nAud. g\u00fcltig von 20.05.2015 bis 19.05.2018\nn\u00e4chster Audit 22.02.2016 Beispiel, Karl 1.\u00dcberwachungsaudit";
                    oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", "", wtext, 0, 5, false, localCompTechID, kind, localCompID));
                } else if (sideBar) {
                    oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", context.getString(R.string.wws1_main_alert_header_info), context.getString(R.string.wws1_main_alert_header_info), 1, 5, false, localCompTechID, kind, localCompID));
                }
            }

			// Added once, after the last client, and only when a customer_phone memory value
			// exists: a header (type 1, kind -1), the phone row and, if a mail is stored, a mail
			// row.
			if ((listaListe.size() == i + 1)&& (!MainActivity.handleMemVar(context, memVarMode, "customer_phone" , "", "").isEmpty())) {
				oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", (textHead + context.getString(R.string.wws1_main_alert_header_marketer)) + ": "  + MainActivity.handleMemVar(context, memVarMode, "customer_name" , "", ""), MainActivity.handleMemVar(context, memVarMode, "customer_name" , "", ""), 1, -1, false,localCompTechID, kind, ""));
				oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", MainActivity.handleMemVar(context, memVarMode, "customer_phone" , "", ""), MainActivity.handleMemVar(context, memVarMode, "customer_phone" , "", ""), 0, 1, false, localCompTechID, kind, ""));
				if (!MainActivity.handleMemVar(context, memVarMode, "customer_mail" , "", "").trim().isEmpty()) oDatas.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", MainActivity.handleMemVar(context, memVarMode, "customer_mail" , "", ""), MainActivity.handleMemVar(context, memVarMode, "customer_mail" , "", ""), 0, 3, false, localCompTechID, kind, ""));
			}
		}

		if (oDatas.isEmpty()) return oDatas;

		// nun gucken wieviele Fold=0/1 maximal
		int 	iCountFold				= 0;

		// Counts contact rows (type 0, kinds 1 to 3) and section headers (type 1, kinds 4, 5, 7).
		for (int i = 0; i < oDatas.size(); i++) {
			if (	(((oDatas.get(i)).getType() == 0) && (((oDatas.get(i)).getKind() == 1) || ((oDatas.get(i)).getKind() == 2) || ((oDatas.get(i)).getKind() == 3))) ||
					(((oDatas.get(i)).getType() == 1) && (((oDatas.get(i)).getKind() == 4) || ((oDatas.get(i)).getKind() == 5) || ((oDatas.get(i)).getKind() == 7)))) {
				iCountFold++;
			}
		}
		// With at most 5 such rows, only the kind 4, 5 and 7 sections are folded. Walking
		// backwards, each type-0 row adds to iCount, and the next header above takes the count and
		// resets it. Example: an actions header followed by GeoLocation and route rows gets count
		// 2. Contact rows keep their fold values.
		if (iCountFold <= 5) {
			int		iCount		= 0;
			// auf 1 stellen für Fold
			for (int i = oDatas.size() - 1; i >= 0; i--) {
				C_alert_list_data_adapter oCurrentrow  = oDatas.get(i);
				if ((oCurrentrow.getType() == 0) && ((oCurrentrow.getKind() == 4) || (oCurrentrow.getKind() == 5) || (oCurrentrow.getKind() == 7))) {
					iCount++;
					oCurrentrow.setFold(2);
					oCurrentrow.setFoldCompany(1);
				}	else if ((oCurrentrow.getType() == 1) && ((oCurrentrow.getKind() == 4) || (oCurrentrow.getKind() == 5) || (oCurrentrow.getKind() == 7))) {
					oCurrentrow.setFold(2);
					oCurrentrow.setFoldCompany(1);
					oCurrentrow.setCount(iCount);
					iCount = 0;
				}
			}
			return oDatas;
		}

		int		iCount			= 0;
		int		iCountbGroup	= 0;
		// Walks backwards: each type-1 header gets the number of type-0 rows below it up to the
		// next header. Each type-2 company header gets the number of contact headers below it,
		// that is type 1 with kind other than -1, 4, 5 and 7. Example: a company header, then a
		// kind-1 header with 2 rows and an actions header with 3 rows, gives counts 3, 2 and 1
		// from the bottom up.
		for (int i = oDatas.size() - 1; i >= 0; i--) {
			C_alert_list_data_adapter  oCurrentrow  = oDatas.get(i);
			if ((oCurrentrow.getType() == 1)) {
				oCurrentrow.setCount(iCount);
				iCount = 0;
			} else if ((oCurrentrow.getType() == 0)) {
				iCount++;
			}
			if ((oCurrentrow.getType() == 2)) {
				oCurrentrow.setCount(iCountbGroup);
				iCountbGroup = 0;
			} else if ((oCurrentrow.getType() == 1)&&(oCurrentrow.getKind() != -1)&&(oCurrentrow.getKind() != 4)&&(oCurrentrow.getKind() != 5)&&(oCurrentrow.getKind() != 7)) {
				iCountbGroup++;
			}
			oCurrentrow.setFold(2);
			// foldCompany 2 is set only when there is more than one client; a single client keeps
			// its rows' foldCompany.
			if (listaListe.size() != 1) {
				oCurrentrow.setFoldCompany(2);
			}
		}

		// With several clients, the first marketer header (kind -1) whose fold values are non-zero
		// is set to foldCompany 1, and the search stops there.
		if (listaListe.size() > 1) {
			for (int i=0;i< oDatas.size();i++) {
				C_alert_list_data_adapter  oCurrentrow  = oDatas.get(i);
				if ((oCurrentrow.getType() == 1)) {
					if ((oCurrentrow.getKind() == -1)&&(oCurrentrow.getFold() != 0)&&(oCurrentrow.getFoldCompany() != 0)) {
						oCurrentrow.setFold(2);
						oCurrentrow.setFoldCompany(1);
						break;
					}
				}
			}
		}

		return oDatas;
	}

	/**
	 * Records the row's client in the static selection fields, stores the row's ID_com_tech
	 * through setListPos, and opens the contact dialog for this single client.
	 */
	public void call_mail(final C_trauf_list_adapter traufAdapter,final int position) {
		listMandantPos 						= position;
		listMandantName 					= traufAdapter.getMandant_name();
		listMandantID   					= traufAdapter.getIDMandant();
		final String[] listMandantArray 	= MainActivity.getMandantPhones(traufAdapter.getIDMandant());
		listMandantPhone 					= ((listMandantArray == null) || (listMandantArray.length == 0)) ? null : listMandantArray[0];
		MainActivity.setListPos(traufAdapter.getID_com_tech());
		ArrayList<C_trauf_list_adapter>		aList			 = new ArrayList<>();
		aList.add(traufAdapter);
		listContacts(context, aList, false, null);
	}

	public void call_Phone(final C_trauf_list_adapter traufAdapter,final int position) {
		// From Android 6 on, a missing CALL_PHONE permission only triggers the permission request.
		// The contact dialog is not opened in that call, so the user must tap again after
		// granting.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !CommonTools.hasPermission(Manifest.permission.CALL_PHONE,activity)) {
			CommonTools.requestPermission(Manifest.permission.CALL_PHONE,Permissions.CALL_PHONE,activity);
		} else {
			listMandantPos 					= position;
			listMandantName 				= traufAdapter.getMandant_name();
			listMandantID   				= traufAdapter.getIDMandant();
			final String[] listMandantArray 	= MainActivity.getMandantPhones(traufAdapter.getIDMandant());
			listMandantPhone 					= ((listMandantArray == null) || (listMandantArray.length == 0)) ? null : listMandantArray[0];
			ArrayList<C_trauf_list_adapter>		aList			 = new ArrayList<>();
			aList.add(traufAdapter);
			listContacts(context, aList, false, null);
		}
	}

	/**
	 * Builds and shows the contact dialog for the given clients. The rows come from getContacts
	 * and are shown through C_alert_list_adapter, with a side bar next to the list. The header
	 * names the client when there is only one.
	 */
	public static void listContacts(final Context context, final ArrayList<C_trauf_list_adapter> aList, final boolean sideBar, final Integer backgroundHeaderCompany) {
		final AlertDialog.Builder 	builder		= new AlertDialog.Builder(context,R.style.wws1_alert_dialog);
		LayoutInflater 				inflater   	= (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View 						layout		= inflater.inflate(R.layout.layout_alert_list, (ViewGroup) ((Activity) context).findViewById(R.id.wws1_layout_alert_list__listview));
		builder.setView(layout);
		builder.setInverseBackgroundForced(true);
		alertInflater 								= ((Activity) context).getLayoutInflater();
		View 				headerView 				= alertInflater.inflate(R.layout.layout_alert_list_header, null);
		TextView 			header		 			= (TextView) headerView.findViewById(R.id.wws1_layout_alert_list_header__text);
		SpannableString 	text			 		= new SpannableString((aList.size() == 1) ? context.getString(R.string.wws1_main_alert_header_stem) + " " +  aList.get(0).getMandant_name() : context.getString(R.string.wws1_main_alert_header));
		text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		header.setText(text);
		builder.setCustomTitle(headerView);
		// Builds all rows before the adapter is created; sideBar changes which action and info
		// rows are included.
		ArrayList<C_alert_list_data_adapter> datas = getContacts(context, aList, sideBar);
		ListView 						listview 	= (ListView) layout.findViewById(R.id.wws1_layout_alert_list__listview);
		C_alert_list_adapter adapter     			= new C_alert_list_adapter((Activity) context, datas);
		// A static field of the adapter class, so the value set here applies to every
		// C_alert_list_adapter until the next call sets it again.
		C_alert_list_adapter.backgroundHeaderCompany = backgroundHeaderCompany;
		listview.setAdapter(adapter);
		// Runs the adapter's filter with a single space right after the adapter is attached.
		adapter.getFilter().filter(" ");
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// Create the AlertDialog
		final   AlertDialog  	dialog                  = builder.create();
		// The dialog is stored in a static field of C_alert_list_adapter before show().
		C_alert_list_adapter.dialog                  	= dialog;
		dialog.show();
		// The negative button exists only after show(); it is restyled and gets the cancel text.
		Button button 					= (Button) dialog.findViewById(android.R.id.button2);
		button.setBackgroundResource(R.drawable.wws1_user_button_reset_background);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activity_user__buttonreset__textsize));
		ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
       	buttonParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    		button.setLayoutParams(buttonParams);
		button.setText(context.getString(R.string.wws1_general_message_cancel));
		final C_Lib_SideBar 			sidebar                	= (C_Lib_SideBar) layout.findViewById(R.id.wws1_alert_list__sidebar);
		// Links the side bar to the list it scrolls.
		sidebar.setListView(listview);
		sidebar.layout                                          = (ViewGroup) layout.findViewById(R.id.wws1_layout_alert_list);
		sidebar.initShowCharacter();

		// React to user clicks on item
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// First and last visible positions from the previous scroll callback, updated at the
			// end of each call.
			private int oldFirstVisibleItem = 0;
			private int oldLastVisibleItem = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > oldFirstVisibleItem) {
					for (int i = oldFirstVisibleItem; i < firstVisibleItem; i++) {
					}
				}
				if (firstVisibleItem < oldFirstVisibleItem) {
					for (int i = firstVisibleItem; i < oldFirstVisibleItem; i++) {
					}
				}
				int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
				if (lastVisibleItem < oldLastVisibleItem) {
					for (int i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++) {
					}
				}
				if (lastVisibleItem > oldLastVisibleItem) {
					for (int i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++) {
					}
				}
				oldFirstVisibleItem = firstVisibleItem;
				oldLastVisibleItem = lastVisibleItem;

				C_alert_list_data_adapter	firstRow		= (listview.getAdapter() == null || listview.getAdapter().getCount() == 0) ? null : ((C_alert_list_adapter) listview.getAdapter()).listarray.get(0);
				// The side bar is shown only when the adapter has rows, its first row is a company
				// header (type 2, which getContacts adds only for several clients) and the list
				// does not fit on screen. Example: 20 rows with 8 visible gives 8 < 20, so it is
				// shown.
				if ((listview.getAdapter() == null) || (listview.getAdapter().getCount() == 0) || (firstRow == null) || (firstRow.getType() != 2) || ((listview.getLastVisiblePosition() - listview.getFirstVisiblePosition() + 1) >= listview.getAdapter().getCount())) {
					sidebar.setVisibility(View.INVISIBLE);
				} else {
					sidebar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns "" when the column is absent or the cursor stands on no row (e.g. no client row). A
	 * present column's value is returned as the cursor gives it.
	 */
	private static String getColumnValue(Cursor oDB, String Column) {
		int 	iIndex = oDB.getColumnIndex(Column);
		return  (iIndex > -1 && !oDB.isBeforeFirst() && !oDB.isAfterLast()) ? oDB.getString(iIndex) : "";
	}

	/**
	 * Picks both logos from the customer code and the layout background and back-button image from
	 * the color code. Codes without a case of their own fall to the default branch.
	 */
	private void setColors(int customer, int color) {
		RelativeLayout	oLayout = (RelativeLayout) findViewById(R.id.wws1_trauf);
		ImageView 		oImageMais		 	= (ImageView) findViewById(R.id.imageLogoMais);
		ImageView 		oImageVZF		 	= (ImageView) findViewById(R.id.imageLogoVZF);
		ImageView 		oReturn		 		= (ImageView) findViewById(R.id.trauf_return);

		switch(customer) {
			case 16:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_bek, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_bek, null));
				break;
			case 15:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_rvv, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_rvv, null));
				break;
			case 13:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_ifta, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_ifta, null));
				break;
			case 4:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_toe, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_toe, null));
				break;
			case 1:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_vzf, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_vzf, null));
				break;
			default:
				oImageMais.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mais_logo114, null));
				oImageVZF.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mais_logo114, null));
				break;
		}
		Drawable  drawReturn	= null;
		switch(color) {
			case 1:
				oLayout.setBackgroundResource(R.drawable.background_main_vzf);
				drawReturn  	= ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back, null);
				break;
			case 2:
				oLayout.setBackgroundResource(R.drawable.background_main_rvv1);
				drawReturn  	= ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null);
				break;
			case 3:
				oLayout.setBackgroundResource(R.drawable.background_main_rvv2);
				drawReturn  	= ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null);
				break;
			default:
				oLayout.setBackgroundResource(R.drawable.background_main_mais);
				drawReturn  	= ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null);
				break;
		}
		oReturn.setImageDrawable(drawReturn);
	}

	/**
	 * Returns a drawable resource ID for a row background; color codes 1 to 3 have their own
	 * backgrounds and any other code uses the default.
	 */
	Integer setColorsItem(int color) {
		switch(color) {
			case 1:
				return R.drawable.wws1_background_main_list_item_vzf;
			case 2:
				return R.drawable.wws1_background_main_list_item_rvv1;
			case 3:
				return R.drawable.wws1_background_main_list_item_rvv2;
			default:
				return R.drawable.wws1_background_main_list_item_mais;
		}
	}

	Drawable setColorsItemButtonPhoneMail(int color) {
		// Color 1 selects the blue variant; every other color selects the green one.
		return ResourcesCompat.getDrawable(getResources(), (color == 1) ? R.drawable.lib_selector_background_phone_mail_blue : R.drawable.lib_selector_background_phone_mail_green, null);
	}

	Drawable setColorsItemButtonInfo(int color) {
		return ResourcesCompat.getDrawable(getResources(), (color == 1) ? R.drawable.lib_selector_background_info_blue : R.drawable.lib_selector_background_info_green, null);
	}

	private void initVars() {
		// A new token on each creation means tasks started by any earlier instance stop applying
		// their results.
		currentActivity		= this;
		appInstance			= UUID.randomUUID().toString();
	}

	/**
	 * Takes a View so it matches the signature that click handlers declared in layout XML need;
	 * the overload below serves code callers such as the swipe handling.
	 */
	public void doFinish(View v) {
		finish();
	}

	public void doFinish() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// Only the CALL_PHONE request code is handled; other codes leave the switch without any
		// action.
		switch (requestCode) {
			case Permissions.CALL_PHONE: {
				if (grantResults.length > 0) {
				}
				return;
			}
		}
	}

	/**
	 * Called from the loader's background thread. Deletes the clients in the mode chosen by
	 * isDeleteAll, then clears both row lists on the UI thread, because views may only be changed
	 * there.
	 */
	public static void clearDataAdapter(final Activity traufActivity) {
        int	deleteMode	= (isDeleteAll == 0) ? 1 : 0;
        // The flag is reset right after it is read, so the next call uses mode 1 unless someone
        // sets it again.
        isDeleteAll	= 0;
        MainActivity.cDB_WWS1.deleteAllClient(deleteMode, traufActivity.getApplicationContext(), MainActivity.db);
		traufActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Without an adapter on the list there are no rows to clear.
				if (listView.getAdapter() != null) {
					dataAdapter.aList.clear();
					dataAdapter.aListOrig.clear();
					dataAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every touch in the window before child views see it. For example, a down at x
		// 100 and an up at x 300 gives deltaX 200 > 150 and finishes the activity. An up at 200,
		// or any leftward move, does not.
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				x1 			= ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				float x2 	= ev.getX();
				float deltaX  = x2 - x1;
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					if (deltaX >= 0) {
						// swipe to the right
						doFinish();
					}
				}
				break;
		}
		// The event is always passed on, so the list and buttons still receive the same touches as
		// the swipe check.
		return super.dispatchTouchEvent(ev);
	}

}
