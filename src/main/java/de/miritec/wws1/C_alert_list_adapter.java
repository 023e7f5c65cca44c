/*
 * Drives the rows of an alert list shown inside a dialog: company headers, group headers, action
 * rows, info rows and phone or e-mail contact rows, all held as C_alert_list_data_adapter entries.
 * getItemViewType sorts each entry into one of eight row kinds from its type, kind and function,
 * and whether the linked mandant has a non-empty address. getView inflates and fills the matching
 * layout and attaches its click handlers. Clicking a header calls setFold, which flips the fold
 * state of that header and its following entries in listarrayOrig, then runs the filter with
 * "normal" so that listarray is rebuilt without collapsed rows. The static dialog, activity and
 * backgroundHeaderCompany are read by the click handlers and the binding code, so they must be set
 * before rows are bound or clicked.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.miritec.library.cast.CastTools;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.VarTools;

import java.util.ArrayList;

//-------------------------------------------------------------------------
public class C_alert_list_adapter extends BaseAdapter implements SectionIndexer
//=========================================================================
{
/**
 * Used to load drawables and to start the e-mail, call and SMS activities from the row click
 * handlers.
 */
Context							ctx;
private final LayoutInflater	mInflater;
/**
 * The rows actually displayed; getCount, getView and getName all index into it, and publishResults
 * swaps in a new list after each filter run.
 */
ArrayList<C_alert_list_data_adapter>	listarray;
/**
 * The full, unfiltered sequence of entries; fold states are changed here and the filter always
 * rebuilds listarray from this list, so collapsed rows can come back.
 */
ArrayList<C_alert_list_data_adapter>	listarrayOrig;
/**
 * Unboxed by setBackgroundResource when a company header is bound, so it must hold a drawable id
 * before any type-2 entry is shown.
 */
public static Integer backgroundHeaderCompany;
/**
 * Action rows act only while this is non-null; dismissing it is how an action row hands its result
 * back.
 */
public static AlertDialog dialog;
/**
 * Hosting activity, kept statically so the click handlers can reach its intent and pass it to
 * MainActivity helpers.
 */
public static Activity activity;
/**
 * Created eagerly so that setFold can call getFilter().filter() at any time without a null check.
 */
public ItemFilter filter = new ItemFilter();
//-------------------------------------------------------------------------
public C_alert_list_adapter(Activity ctx, ArrayList<C_alert_list_data_adapter>	listarray)
//=========================================================================
{
	//----------------
	this.ctx = ctx;
	// Also stored in the static field, so a newer adapter replaces the activity seen by the click
	// handlers of every instance.
	activity = ctx;
	this.mInflater = ctx.getLayoutInflater();
	//----------------
	this.listarray = new ArrayList<C_alert_list_data_adapter>();
	// The displayed list is the caller's own list object, while this second list only shares its
	// elements. Fold changes made on elements through listarrayOrig are therefore seen in both
	// lists. addAll must run after the assignment below; before it, listarray is still the empty
	// list, so the copy would be empty.
	this.listarrayOrig = new ArrayList<C_alert_list_data_adapter>();
	//----------------
	this.listarray = listarray;

	// Don't 'lift' into constructor above
	this.listarrayOrig.addAll(this.listarray);
}
//-------------------------------------------------------------------------
@Override
public int getCount() 
//=========================================================================
{
	// Counts the filtered rows, not listarrayOrig, so collapsed entries take no positions.
	return this.listarray.size();
}
//-------------------------------------------------------------------------
@Override
public int getItemViewType(int position)
//=========================================================================
{
	//----------------
	if (listarray.get(position).getKind() == 7 && listarray.get(position).getType() == 1)
		return 7;	// no Company entry without fold

	//----------------
	if (listarray.get(position).getType() == 2)
		return 3;	// Header company with pic	

	//----------------
	else if (listarray.get(position).getType() == 1)
	{
		// Only kinds 1 to 3 are looked up by company id (lookup mode 1); any other type-1 header
		// always uses the plain header layout 0.
		if (listarray.get(position).getKind() >= 1 && listarray.get(position).getKind() <= 3)
		{
			// An address made only of blanks trims to empty in getAdressString, so a mandant with
			// empty fields still gets layout 0.
			String adrString = this.getAdressString(MainActivity.dataAdapter.getMandantDataFromID(1, listarray.get(position).getIDCompany_of_mandant()));
			if (!adrString.isEmpty())
				return 5;	// with adress
			else
				return 0;	// Header without adress
		}
		else
		{
			return 0;	// Header without adress
		}
	}
	//----------------
	else if (listarray.get(position).getKind() == 4)
	{
		// Only a route action of type 0 can get the layout with a small address line; every other
		// kind-4 entry is a plain action row.
		if (listarray.get(position).getType() == 0 && listarray.get(position).getFunction().equals("GeoCalcRouteToCustomer"))
		{
			// Route actions look the mandant up by the technical id with mode 0, the same lookup
			// the click handler in getView uses.
			String adrString = this.getAdressString(MainActivity.dataAdapter.getMandantDataFromID(0, listarray.get(position).getIDComp_tech()));
			if (!adrString.isEmpty())
				return 4;	// with adress
			else
				return 1;			
		}
		else
		{
			return 1;			
		}
	}
	//----------------
	else if (listarray.get(position).getKind() == 5)  
	{
		// Reached only when the type is neither 1 nor 2 and the kind is not 4. Type-0 kind-5
		// entries are the ones whose title is later cut at "|".
		return 6;	
	}
	else
		return 2;	// without adress
}
//-------------------------------------------------------------------------
@Override
public int getViewTypeCount()
//=========================================================================
{
    // Must stay at least one above the largest value from getItemViewType (7), or the ListView
    // recycler would fail on type 7.
    return 8;
}
//-------------------------------------------------------------------------
@Override
public View getView(int position, View convertView, ViewGroup parent) 
//=========================================================================
{
	//-------------
	C_alert_list_data_adapter 	dataObject = this.listarray.get(position);
	// The holder only caches which row kind was inflated; every view reference is looked up again
	// below on each bind.
	ViewHolder 								holder = null;
	View 									rowView = null;			

	int 										viewType;
	int 										fold;
	int 										foldCompany;
	int 										count;

	//----------------
	viewType = getItemViewType(position);
	//----------------
	fold = dataObject.getFold();
	// Read once at bind time. The click handlers capture these copies, so a click acts on the
	// state the row had when it was drawn.
	foldCompany = dataObject.getFoldCompany();
	count = dataObject.getCount();
	//----------------
	if (convertView == null)
	{
		// A recycled convertView always comes from the same item view type, so its layout already
		// matches viewType and only needs refilling.
		holder = new ViewHolder();
		//--------------------------------
		if (viewType == 0)	// Header wo./w. small without adress / Self control
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_header, null);
		else if (viewType == 1)	// ActionRow
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_action, null);
		else if (viewType == 2)	// self Row
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row, null);
		else if (viewType == 3)	// Header Companywith Pic
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_header_company, null);
		else if (viewType == 4)	// ActionRow with small
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_action_with_small, null);
		else if (viewType == 5)	// Header with adress ( company )
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_header_with_small, null);
		else if (viewType == 6)	// info ( Alerts, Tasks )
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_info, null);
		else if (viewType == 7)	// Header no Company ( notes, notice, tasks )
			rowView = this.mInflater.inflate(R.layout.layout_alert_list_row_header, null);
		
		// Set again after binding below, so the tag always holds the refilled holder.
		rowView.setTag(holder);
	}
	else
	{
		// The holder fields are overwritten in every branch below, so stale references from the
		// earlier binding of this view do no harm.
		holder = (ViewHolder) convertView.getTag();
		rowView = convertView;
	}
	///--------------------------------
	if (viewType == 1 || viewType == 4)	// Row_action
	{	// self control
		// Action rows take clicks on their inner layout, not on the whole row, unlike the header
		// rows.
		holder.layout1 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_action);
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_action__text);
		//----------------
		if (viewType == 4)	// Row_action with small
		{
			holder.textSmall = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_action__text_small);
            // For layout 4 the small line shows the same address that made getItemViewType choose
            // it.
            C_mandant_list_adapter mandantDataClick = MainActivity.dataAdapter.getMandantDataFromID(0, listarray.get(position).getIDComp_tech());
            holder.textSmall.setText(getAdressString(mandantDataClick));
		}
		//-----------------------
		C_mandant_list_adapter mandantDataClick = MainActivity.dataAdapter.getMandantDataFromID(0, listarray.get(position).getIDComp_tech());
		// Looked up at bind time so that the route handler can store the list position of the
		// mandant in MainActivity without searching again.
		int listPos = MainActivity.dataAdapter.getMandantListPosFromIDTech(listarray.get(position).getIDComp_tech());
		holder.layout1.setOnClickListener((new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	//-----------------------

			if (dataObject.getFunction().equals("GoMainMenu"))
            {
                // Without an open dialog the click does nothing, because the result is passed only
                // through the activity intent and the dismissal.
                if (C_alert_list_adapter.dialog != null)
                {
                    // getIntent returns the activity's own intent, so the extras stay on it for
                    // code that runs after the dialog closes.
                    Intent intent = C_alert_list_adapter.activity.getIntent();
                    intent.putExtra("GoMainMenu", 1);
                    intent.putExtra("IDComp_tech", dataObject.getIDComp_tech());
                    C_alert_list_adapter.dialog.dismiss();
                }
            }
			// The function checks are separate ifs, not else-ifs, but each entry has only one
			// function string, so at most one of them matches.
			if (dataObject.getFunction().equals("GeoLocation"))
            {
                if (C_alert_list_adapter.dialog != null)
                {
                    Intent intent = C_alert_list_adapter.activity.getIntent();
                    intent.putExtra("GeoLocation", 1);
                    intent.putExtra("IDComp_tech", dataObject.getIDComp_tech());
                    C_alert_list_adapter.dialog.dismiss();
                }
            }
			// Unlike the other two actions, this one also records the chosen mandant in
			// MainActivity's static selection fields before dismissing.
			if (dataObject.getFunction().equals("GeoCalcRouteToCustomer"))
            {
                if (C_alert_list_adapter.dialog != null)
                {
                	// Uses the values found at bind time; a change in the mandant list between
                	// binding and click is not seen here.
                	MainActivity.listMandantPos = listPos;
        			MainActivity.listMandantName = mandantDataClick.getMandant_name();
        			MainActivity.listMandantNr = mandantDataClick.getMandant_nr();
        			MainActivity.listMandantID = mandantDataClick.getIDMandant();

                    Intent intent = C_alert_list_adapter.activity.getIntent();
                    intent.putExtra("GeoCalcRouteToCustomer", 1);
                    intent.putExtra("IDComp_tech", dataObject.getIDComp_tech());
                    C_alert_list_adapter.dialog.dismiss();
            	}
            }
		    }
		}));
	}
	//--------------------------------
	else if (viewType == 3)	// Header Company with Pic
	{
		//----------------
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header_company__text);
		// The fold arrow shows up when expanded (1) and down otherwise; foldCompany 0 means the
		// header cannot be folded, so the arrow is hidden.
		holder.image1 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header_company__pic);
		holder.image2 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header_company__fold);
		holder.layout1 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_header_company);
		//----------------
		holder.layout1.setBackgroundResource(C_alert_list_adapter.backgroundHeaderCompany);
		//----------------
		if (dataObject.getFoldCompany() == 1)
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_up));
		else 
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_down));
		//----------------
		if (dataObject.getFoldCompany() == 0)
			holder.image2.setVisibility(View.INVISIBLE);
		else 
			holder.image2.setVisibility(View.VISIBLE);
		//----------------
		(holder.layout1).setEnabled(dataObject.getFoldCompany() == 0 ? false : true);
		//--------------------------------
		int kind = dataObject.getMainKind();

		//---------------- pic1
		if (kind == 0) 	// customer main
		 {
			// Company headers choose their icon from the main kind alone: 0 home, 1 veterinary,
			// any other value the third icon.
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_home));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else if (kind == 1) 	// vetinary_main
		 {
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_vetinary));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else // sonst
		 {
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_counc));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		//-----------------------
		final int _foldCompany = foldCompany;

            (rowView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                         	//-----------------------
                            if (_foldCompany == 2)	// no self control
                             {
                                // Runs only when the company was collapsed (2) and is about to
                                // open. MainActivity then gets the full unfiltered list, not the
                                // displayed one.
                                MainActivity.alertAdapterList = listarrayOrig;

                                // When status value 11 is "0", the "notes" memory variable is
                                // first set to "1", which stops the notes login request below.
                                if (MainActivity.getStatusValue(activity, 11).equals("0"))
                                    MainActivity.handleMemVar(activity, 1, "notes", "1", "1");

                                // Starts the single-company NOTIZ stream only if notes are not yet
                                // marked as loaded and the device is online; the fold toggle below
                                // runs either way.
                                if (!MainActivity.handleMemVar(activity, 0, "notes", null, "1").equals("1"))
                                    if (CommonTools.isOnline (activity) == true)
                                        MainActivity.startLogin (activity, "NOTIZ", "streamEvent_NOTIZ_single", null, dataObject.getIDCompany_of_mandant(), null, null);
                             }

                            // Toggles using the captured bind-time state; for example, 2 becomes 1
                            // and the company's following rows reappear after the filter runs.
                            setFold(position, _foldCompany);
                        }
		});

	}
	//--------------------------------
	else if (viewType == 0 || viewType == 5)	// Header wo./w. small / Header with adress ( company )
	{	// self control
		// Layout 0 headers, plain or with an address, allow folding only through getFold;
		// getFoldCompany plays no part in their own arrow.
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__text);
		if (viewType == 5)
		{
			// The small line is filled from the same mode-1 company lookup that selected layout 5
			// in getItemViewType.
			holder.textSmall = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__text_small);
			C_mandant_list_adapter mandantData = MainActivity.dataAdapter.getMandantDataFromID(1, listarray.get(position).getIDCompany_of_mandant());
			holder.textSmall.setText(getAdressString(mandantData));
		}
		holder.image1 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__pic);
		holder.image2 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__fold);
		holder.layout1 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_header);
		//----------------
		if (dataObject.getFold() == 1)
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_up));
		else 
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_down));
		//----------------
		if (dataObject.getFold() == 0)
			holder.image2.setVisibility(View.INVISIBLE);
		else 
			holder.image2.setVisibility(View.VISIBLE);
		//--------------------------------
		int kind = dataObject.getKind();
		// Customer headers defer to the main kind for a dark icon; kinds 2 to 5 and others use
		// white icons picked by the kind itself.
		if (kind == 1) 	// customer
		 {
			kind = dataObject.getMainKind();
			//---------------- pic1
			if (kind == 0) 	// customer
			 {
				holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_home));
				holder.image1.setVisibility(View.VISIBLE);
			 }
			else if (kind == 1) 	// vetinary
			 {
				holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_vetinary));
				holder.image1.setVisibility(View.VISIBLE);
			 }
			else // sonst
			 {
				holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_black_trans_counc));
				holder.image1.setVisibility(View.VISIBLE);
			 }
		 }
		else if (kind == 2) 	// vetinary
		 {
			//---------------- pic1
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_white_trans_vetinary));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else if (kind == 3) 	// Kontakt
		 {
			//---------------- pic1
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_white_trans_counc));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else if (kind == 4) // Aktion
		 {
			//---------------- pic1
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_white_trans_lightning));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else if (kind == 5) // Info
		 {
			//---------------- pic1
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_white_trans_info));
			holder.image1.setVisibility(View.VISIBLE);
		 }
		else // sonst
		 {
			//---------------- pic1
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_white_trans_marketer));
			// A repeated header keeps its space but hides its icon, so text stays aligned under
			// the header before it.
			holder.image1.setVisibility(View.VISIBLE);
		 }
		//----------------
		if (dataObject.isRepeat())
			holder.image1.setVisibility(View.INVISIBLE);
		//----------------
		(holder.layout1).setEnabled(dataObject.getFold() == 0 ? false : true);
		//-----------------------
		final int _fold = fold;

       		(rowView).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {

                            // setFold ignores a bind-time fold of 0, so clicking a header that
                            // cannot fold only re-runs the filter.
                            setFold(position, _fold);
                        }
		});
	}
	//--------------------------------
	else if (viewType == 6)	// info ( note, alert ot tasks )
	{	// self control
		// Info rows put the text before "|" in the title (handled after the branches) and the text
		// after it in the small line.
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_info__text);
		holder.textSmall = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_info__text_small);
		//----------------
		String dataArrayStr[] 			 = getName(position).split("\\|", -1);
		// The limit -1 keeps trailing empty fields, so "Title|" gives two fields and an empty
		// small line instead of a single field.
		final SpannableString sps = (dataArrayStr.length > 1) ? new SpannableString(dataArrayStr[1]) : new SpannableString("");
		if (dataArrayStr.length > 1)
		{
			//-------------------
			String textSplitArray[] = dataArrayStr[1].split("\n");	// break at enter
			// Character offset in the full text where the current line starts; each non-empty line
			// adds its length plus one for its newline.
			int lineStart = 0;
			//-------------------
			for (String s : textSplitArray)
			{
				// For example, in "ab\n\ncd" the lines are "ab", "" and "cd". Spans start at
				// offsets 0 and 4, and the empty line moves the offset from 3 to 4.
				if (s.isEmpty())
				{
					// An empty line still takes one character, its newline.
					lineStart++;
					continue;
				}

				// Only the first character is spanned; a LeadingMarginSpan applies to the whole
				// paragraph that holds it, so each line gets its own indent.
				int sStart = lineStart;
				// Where the next line starts; the +1 counts the newline that split removed.
				int sEnd = lineStart + s.length() + 1;

				// Indent 0 for the first line and 40 pixels for wrapped lines gives each note line
				// a hanging indent.
				sps.setSpan(new LeadingMarginSpan.Standard(0, 40), sStart, sStart + 1, 0); // change the rest of spaces
				lineStart = sEnd;
			}
		}
		// Set even when there is no "|", which clears any text left from a recycled view.
		holder.textSmall.setText(sps);
	}
	//--------------------------------
	else if (viewType == 7)	// Header no Company ( notes, notice, tasks )
	{
		// Layout 7 reuses the header layout but never sets the icon, so whatever that view showed
		// before stays in place.
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__text);
		holder.image2 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_header__fold);
		holder.layout1 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_header);
		//----------------
		if (dataObject.getFold() == 1)
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_up));
		else 
			holder.image2.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.lib_pop_white_down));
		//----------------
		if (dataObject.getFold() == 0)
			holder.image2.setVisibility(View.INVISIBLE);
		else 
			holder.image2.setVisibility(View.VISIBLE);
		//-----------------------
		final int _fold = fold;
		(rowView).setOnClickListener(new View.OnClickListener() {
            // Same toggle path as the other headers, keyed on getFold.
            @Override
            public void onClick(View v) {
                         	//-----------------------
                            setFold(position, _fold);
            }
		});
	}
	//--------------------------------
	else if (viewType == 2)	// leere row ( self )
	{
		// Contact rows have a left area for the main action (call or e-mail) and a right area for
		// SMS.
		holder.layout1 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_left_area);
		holder.layout2 = (RelativeLayout) rowView.findViewById(R.id.wws1_layout_alert_list_row_right_area);
		holder.text = (TextView) rowView.findViewById(R.id.wws1_layout_alert_list_row__text);
		holder.image1 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_left_pic);
		holder.image2 = (ImageView) rowView.findViewById(R.id.wws1_layout_alert_list_row_right_pic);
		//--------------------------------
		int kind = dataObject.getKind();
		// Kind 0 clears both icons and hides the right area, so a recycled phone row shows no
		// stale SMS icon.
		if (kind == 0) 	// Mandant
		 {
			holder.image1.setVisibility(View.VISIBLE);
		 	 	holder.image1.setImageDrawable(null);
		 	 	holder.layout1.setVisibility(View.VISIBLE);
		 	 	holder.layout2.setVisibility(View.INVISIBLE);
		 	 	holder.image2.setVisibility(View.INVISIBLE);
		 	 	holder.image2.setImageDrawable(null);
		 }

		// Landline and mobile rows differ only in the background of the SMS area; both still show
		// and handle SMS.
		if (kind == 1) 	// Telefon
		 {
		 	 	holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_round_uncolored_black_phone));
		 	 	holder.image1.setVisibility(View.VISIBLE);
		 	 	holder.layout1.setVisibility(View.VISIBLE);
		 	 	holder.layout2.setBackgroundResource(R.drawable.wws1_background_main_alert_list_right_area_unknown);
		 	 	holder.layout2.setVisibility(View.VISIBLE);

		 	 	holder.image2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_round_uncolored_black_sms));
		 	 	holder.image2.setVisibility(View.VISIBLE);
		 }
		if (kind == 2) 	// Mobile
		 {
		 	 	holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_round_uncolored_black_phone));
		 	 	holder.image1.setVisibility(View.VISIBLE);
		 	 	holder.image2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_round_uncolored_black_sms));
		 	 	holder.image2.setVisibility(View.VISIBLE);
		 	 	holder.layout1.setVisibility(View.VISIBLE);
		 	 	holder.layout2.setBackgroundResource(R.drawable.wws1_background_main_alert_list_right_area);
		 	 	holder.layout2.setVisibility(View.VISIBLE);
		 }
		// Kinds above 3 fall through all branches and keep whatever visibility the recycled view
		// had.
		if (kind == 3) 	// Email
		 {
			holder.image1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.lib_round_uncolored_black_at));
			holder.image1.setVisibility(View.VISIBLE);
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.INVISIBLE);
			holder.image2.setVisibility(View.INVISIBLE);
		 }
	
	    //----------------
		final int clickKind = dataObject.getKind();
		// Captured as finals because the listeners run later, after this holder may already show
		// another entry.
		final String clickText = dataObject.getText();
		final String name = dataObject.getName();
		final Context _ctx = this.ctx;

		// The left area calls for kinds 1 and 2 and opens e-mail for every other kind.
		holder.layout1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	//-----------------------
		    	if (clickKind != 1 && clickKind != 2)
		    	 {
		    		// Notes are excluded by the text "Note" or a name containing "Notiz"; an empty
		    		// text also sends nothing.
		    		if (clickText.isEmpty() == false &&
		    			!clickText.equals("Note") && !name.contains("Notiz"))
		    		 {
		    			// The recipient is the entry's name, not its text; the text only decides
		    			// whether the chooser opens.
		    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    			emailIntent.setType("text/html");
		    			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
		        		   	new String[] { name });
		    			_ctx.startActivity (Intent.createChooser (emailIntent, "Send Email"));
		    		 }
		    	 }
		       else
		    	 {
		    		// ACTION_CALL dials at once without the dialer screen, which on Android needs
		    		// the CALL_PHONE permission.
		    		Intent intent = new Intent(Intent.ACTION_CALL);

		    		// Keeps only digits and "/", "-", "+", so "+49 (30) 12-34" becomes
		    		// "+493012-34" before it goes into the tel: URI.
		    		String correctDial = VarTools.clearCorrectChars (clickText, "1234567890/-+");

		    		intent.setData(Uri.parse("tel:" + correctDial));
		    		_ctx.startActivity(intent);
		    	 }
		     }
		});
		// The right area sends an SMS to the same cleaned number; note entries are skipped in the
		// same way as for e-mail.
		holder.layout2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	//-----------------------
		    	if (clickText.equals("Note") || name.contains("Notiz"))
		    		return;

		    	CastTools.sms(_ctx, VarTools.clearCorrectChars (clickText, "1234567890/-+"));
		     }
		});
	}
	//-----------
	rowView.setTag(holder);
	//-----------
	String 						dataArrayStr[] 			 = getName(position).split("\\|", -1);
	SpannableString 	sps;

	// A collapsed header (fold 2) shows its hidden-entry count, for example "Tasks (3)"; open
	// headers show the bare name.
	if ((viewType == 0 && dataObject.getFold() == 2) || (viewType == 5 && dataObject.getFold() == 2) ||
		(viewType == 3 && dataObject.getFoldCompany() == 2))
		sps = new SpannableString(getName(position) + " (" + count + ")");
	else
		sps = new SpannableString(getName(position));
		 
	//-----------
	if (sps.length() > 0)
	{
		// Type-0 kind-5 entries are info rows; their title is only the part before "|", and the
		// rest went to the small line above.
		if (dataObject.getType() == 0 && dataObject.getKind() == 5)
		{
			if (dataArrayStr.length >= 1)
			{
				sps = new SpannableString(dataArrayStr[0]);
			}
		}
		// Same hanging indent as the info text: wrapped title lines are indented by 40 pixels.
		sps.setSpan(new LeadingMarginSpan.Standard(0, 40), 0, 1, 0); // change indent
	}
	// Every branch sets holder.text before this point, since each layout it inflates has a text
	// view.
	holder.text.setText(sps);
	
	//-----------
	return rowView;
}
//-------------------------------------------------------------------------
@Override
public Object getItem(int position)
//=========================================================================
{
	// No item object or id is exposed; the row data is reached through listarray and getName.
	return null;
}
//-------------------------------------------------------------------------
@Override
public long getItemId(int position)
//=========================================================================
{
	return 0;
}
//-------------------------------------------------------------------------
@Override
 public int getPositionForSection(int section) 
//=========================================================================
{
	//-----------
    if (section == 35) 
	return 0;
	//---------------------------
    for (int i = 0; i < listarray.size(); i++)
	 {
    	// Only company headers (type 2) count as section targets. The first whose upper-cased name
    	// starts with the section character is returned.
    	String name = listarray.get(i).getName();
    	if (!name.trim().isEmpty())
	    	{	
    		// The section int is compared to a char code, so section 65 matches a name starting
    		// with "a" or "A".
    		if (name.toUpperCase().charAt(0) == section && listarray.get(i).getType() == 2)
	    		return i;
	    	}
	 }
    // -1 is returned when no company header starts with that character; section 35 always maps to
    // the top of the list.
    return -1;
 }
//-------------------------------------------------------------------------
@Override
public int getSectionForPosition(int pos)
//=========================================================================
{
	// Every position reports section 0 and getSections gives no array, so only position lookup by
	// character works.
	return 0;
}
//-------------------------------------------------------------------------
@Override
public Object[] getSections() 
//=========================================================================
{
	return null;
}
//-------------------------------------------------------------------------
private static class ViewHolder
//=========================================================================
{
	/**
	 * Plain view references; which fields are filled depends on the row kind bound last.
	 */
	RelativeLayout 		layout1;
	RelativeLayout 		layout2;
	TextView 					text;
	ImageView 				image1;
	ImageView 				image2;
	TextView 					textSmall;
}
//-------------------------------------------------------------------------
public Filter getFilter()
//=========================================================================
{
	// Always the same ItemFilter, so successive filter calls share one Filter and its request
	// queue.
	return filter;
}
//-------------------------------------------------------------------------
private class ItemFilter extends Filter
//=========================================================================
{
    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    //=====================================================================
    {
		// NOTE: this function is *always* called from a background thread, 
		// and not the UI thread.

		FilterResults results = new FilterResults();
		// A null constraint skips the selection loop below and takes the else branch, which copies
		// every entry.
		boolean doFilter = (constraint != null && listarrayOrig != null);
		boolean allData = true;
		boolean noOpenData = true;
		
		if (doFilter == true)
		 {
			// The text is lower-cased, but only "" and "0" have a meaning; any other text, such as
			// the "normal" sent by setFold, hides collapsed rows.
			String filterString = constraint.toString().toLowerCase();
			//--------------
			if (constraint.toString().isEmpty())
				allData = true;
			else
				allData = false;
			//--------------
			if (filterString.equals("0"))
				noOpenData = true;
			else
			noOpenData = false;
			//--------------
       }
		// Always reads the full list, so opening a header can bring back rows that an earlier run
		// removed.
		ArrayList<C_alert_list_data_adapter> values = listarrayOrig;
		// Sized to the full list, since at most every entry is kept.
		int count = values != null ? values.size() : 0;
		ArrayList<C_alert_list_data_adapter> newValues = new ArrayList<C_alert_list_data_adapter>(count);
		//------------------
       for (int i = 0; i < count && doFilter == true; i++ )
       {
    	    // Each entry's fold states decide its visibility; type tells a data row (0), a header
    	    // (1) and a company (2) apart.
    	    int fold = values.get(i).getFold();
       		int foldCompany = values.get(i).getFoldCompany();
       		int type = values.get(i).getType();
       	//---------------------
            if (allData == true)
			{
			 	newValues.add(values.get(i));
			}
            else if (noOpenData == true || (
            		(type == 0 && fold != 2 && foldCompany != 2) ||
            		(type == 1 && foldCompany != 2) ||
					type == 2))
			{
			 	// Kept when "0" was given, or when the row is visible: a data row with neither
			 	// fold nor foldCompany at 2, a header whose company is not collapsed, or any
			 	// company. Example: a type-0 row with fold 2 is dropped, and its header stays to
			 	// show the count.
			 	newValues.add(values.get(i));
			}
        }
       //------------------
       if (doFilter == true)
       {
    	   	// Handed to publishResults, which makes this list the new listarray.
    	   	results.values = newValues;
    	   	results.count = newValues.size();
       }
        else
        {
			// A fresh copy of every entry, so the displayed list never is listarrayOrig itself.
			newValues 						= new ArrayList<C_alert_list_data_adapter>(count);
			//------------------
       		for (int i = 0; i < count; i++ )
    	   	newValues.add(values.get(i));
    	   		results.values = newValues;
    	   		results.count = newValues.size();
    	   //------------------
        }
        return results;
    }
    //=====================================================================
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    //=====================================================================
    {
        // Now we have to inform the adapter about the new list filtered
        //--------------------------------
    	listarray = (ArrayList<C_alert_list_data_adapter>) results.values;
        //--------------------------------
        notifyDataSetChanged();
    }
}
//-------------------------------------------------------------------------
public String getName(int n)
//=========================================================================
{
	// Reads from the displayed list, so the position must refer to a visible row.
	return this.listarray.get(n).getName();
}
//-------------------------------------------------------------------------
private void setFold(final int position, final int _fold) 
//=====================================================================
{
		//--------------------------
		if (_fold != 0)	// 0: no self control
		 {
		//--------------------------
		int newFold = (_fold == 1) ? 2 : 1;
		// Positions differ between the displayed and full lists, so the entry is found again in
		// listarrayOrig by comparing ids.
		int i = 0;
		//--------------------------
       	for ( ; i < this.listarrayOrig.size() && this.listarrayOrig.get(i).getId().equals(listarray.get(position).getId()) != true; i++ ){}
       	
       	//--------------------------
       	if (this.listarrayOrig.get(i).getId().equals(listarray.get(position).getId()) == true)
       	 {
	       	//-----------
	       	if (this.listarrayOrig.get(i).getType() == 1)
	       		this.listarrayOrig.get(i).setFold(newFold);
	       	else
	       		this.listarrayOrig.get(i).setFoldCompany(newFold);
	       	//-----------
	       	if (this.listarrayOrig.size() > i + 1)
	       	 {
		       	//-----------
			  		for (int b = i + 1; b < this.listarrayOrig.size(); b++ )
			       	 {
				       	// header: its entries follow; company: everything up to the next company
				       	if (!((this.listarrayOrig.get(i).getType() == 1 && this.listarrayOrig.get(b).getType() == 0) ||
				       		(this.listarrayOrig.get(i).getType() == 2 && this.listarrayOrig.get(b).getType() != 2)))
				       		break;
	
				       	// A header's following data rows get its new fold. For a header of kind -1
				       	// they also get the new foldCompany.
				       	if (this.listarrayOrig.get(i).getType() == 1)
				       	 {
				       		// With newFold 2, for example, the next filter run drops these rows,
				       		// since type-0 rows are kept only when neither fold is 2.
				       		this.listarrayOrig.get(b).setFold(newFold);
				       		if (this.listarrayOrig.get(i).getKind() == -1)
				       			this.listarrayOrig.get(b).setFoldCompany(newFold);
				       	 }
				       	else
				       	 {
				       		// Inside a company, every row up to the next company takes the new
				       		// foldCompany, except headers of kind -1, which keep their own.
				       		if (!(this.listarrayOrig.get(b).getType() == 1 && this.listarrayOrig.get(b).getKind() == -1))
				       			this.listarrayOrig.get(b).setFoldCompany(newFold);
				       	 }
			       	 }
	       	 }
       	 }
		 }
          // Runs asynchronously, and its result arrives later through publishResults. The notify
          // below at once redraws the current rows with their new arrows.
          getFilter().filter("normal");
        	//--------------------------------
        	notifyDataSetChanged();
}
//-------------------------------------------------------------------------
String getAdressString(C_mandant_list_adapter mandantData)
//=====================================================================
{
	// Joins country, postal code, location and address with spaces and trims the result; a null
	// mandant gives "", which getItemViewType treats as having no address.
	return (mandantData != null) ? (mandantData.getC_country() + " " + mandantData.getC_postal_code() + " " +
						mandantData.getMandant_loc() + " " + mandantData.getC_adress()).trim() : "";
}
}
