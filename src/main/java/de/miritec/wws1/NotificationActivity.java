/*
 * Shows the push notifications stored in the "notification" database table in a list, reloading it
 * whenever a local "notificationReceived" broadcast arrives or a row's delete icon is tapped.
 * onCreate themes the screen from MainActivity's static customer and color values, registers the
 * receiver and starts the first load. Each load runs C_DisplayNotificationListView, which reads
 * the cursor into C_notification_adapter items and then installs a new C_NotificationAdapter on
 * the list. The task writes the listViewNotification and dataAdapterNotification fields, and
 * onResume and the adapter read them. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package de.miritec.wws1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.VarTools;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationActivity extends FragmentActivity
{
	/**
	 * Set to this activity in onCreate and used as the adapter's context when a load finishes.
	 */
	public Context context;
	/**
	 * Assigned inside the loading task, so it stays null until the first load runs.
	 */
	private ListView listViewNotification;
	/**
	 * Replaced by a new adapter on every completed load; onResume treats non-null as "a list has
	 * been shown".
	 */
	private C_NotificationAdapter dataAdapterNotification;
	boolean isStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		context = this;

		((TextView) findViewById(R.id.wws1_notification_header)).setText("Push-Benachrichtigungen");
		// Needs setContentView to have run first, because setColors looks up views from this
		// layout.
		setColors(MainActivity.customer, MainActivity.color);

		// Every broadcast with this action triggers a full reload; the matching unregister is in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("notificationReceived"));

		// Starts the first asynchronous load; the list and the empty-text state appear only when
		// the task's onPostExecute runs.
		displayNotificationListView(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The adapter is set only after the task has assigned listViewNotification, so this check
		// keeps a resume before the first load finishes from touching a null list.
		if(dataAdapterNotification != null)
		{
			listViewNotification.invalidateViews();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override public void onStop()
	{
	  super.onStop();
	}

	@Override public void onDestroy()
	{
	  super.onDestroy();
	  // Unregister since the activity is about to be closed.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	//////////////////////////////////////////////////////////////////////
	/////// Public Notification Methods //////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	public void doFinish(View view)
	{
		finish();
	}

	//////////////////////////////////////////////////////////////////////
	/////// Private Methods //////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	private void setColors(int customer, int color)
	{
		// Two independent switches: customer picks both logo images and color picks the background
		// of three layouts plus the back-button drawable. Values without a case fall to the
		// defaults; for example customer 7 shows mais_logo114 in both image views.
		RelativeLayout middleLayout = (RelativeLayout) findViewById(R.id.wws1_notification_widget_middle);
		RelativeLayout headerBottomLayout = (RelativeLayout) findViewById(R.id.wws1_notification_header_bottom_layout);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.wws1_notification_top_layout);

		ImageView logoMaisView = (ImageView) findViewById(R.id.wws1_notification_imageLogoMais);
		ImageView logoVzfView = (ImageView) findViewById(R.id.wws1_notification_imageLogoVZF);
		ImageView returnView = (ImageView) findViewById(R.id.wws1_notification_return);

		switch(customer)
		{
		case 15:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.icon_rvv));
			break;

		case 1:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.icon_vzf));
			break;

		case 13:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ifta));
			break;

		case 16:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
			break;

		case 4:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.app_toe));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.icon_toe));
			break;

		default:
			logoMaisView.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
			logoVzfView.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
			break;
		}

		// Only color 1 uses the plain back selector; 2, 3 and any other value use the green one.
		// For example color 2 puts background_main_rvv1 on all three layouts.
		switch(color)
		{
		case 3:
			headerBottomLayout.setBackgroundResource(R.drawable.background_main_rvv2);
			topLayout.setBackgroundResource(R.drawable.background_main_rvv2);
			middleLayout.setBackgroundResource(R.drawable.background_main_rvv2);
			returnView.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			break;

		case 2:
			headerBottomLayout.setBackgroundResource(R.drawable.background_main_rvv1);
			topLayout.setBackgroundResource(R.drawable.background_main_rvv1);
			middleLayout.setBackgroundResource(R.drawable.background_main_rvv1);
			returnView.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			break;

		case 1:
			headerBottomLayout.setBackgroundResource(R.drawable.background_main_vzf);
			topLayout.setBackgroundResource(R.drawable.background_main_vzf);
			middleLayout.setBackgroundResource(R.drawable.background_main_vzf);
			returnView.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
			break;

		default:
			headerBottomLayout.setBackgroundResource(R.drawable.background_main_mais);
			topLayout.setBackgroundResource(R.drawable.background_main_mais);
			middleLayout.setBackgroundResource(R.drawable.background_main_mais);
			returnView.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
			break;
		}
	}

	void displayNotificationListView(String [] aString)
	{
		// Each call builds a fresh list and a new task object, because an AsyncTask instance can
		// be executed only once.
		ArrayList<C_notification_adapter> aList = new ArrayList<C_notification_adapter>();

		C_DisplayNotificationListView dNLV = new C_DisplayNotificationListView();

		dNLV.aList = aList;
		dNLV.aString = aString;

		dNLV.execute();
	}

	int isNotificationListActualized()
	{
		return(0);
	}
	//////////////////////////////////////////////////////////////////////
	/////// Klassen //////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	class C_DisplayNotificationListView extends AsyncTask<Void, Integer, Boolean>
	{
			/**
			 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after
			 * doInBackground has returned.
			 */
			ArrayList<C_notification_adapter> aList;
			public String [] aString = null;

			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Assigned here so that onPostExecute and the adapter's getView can reach the
				// list.
				listViewNotification = (ListView) findViewById(R.id.wws1_notification_list);

				C_notification_adapter cNL;
				// Reads every column of every row, ordered by notification_DT descending, so the
				// list order follows that column's stored value.
				Cursor row = MainActivity.db.query("notification", null, null, null, null, null,
						"notification_DT" + " desc");
				// On an empty table moveToFirst returns false, aList stays empty and onPostExecute
				// shows the no-items text.
				if(row.moveToFirst())
				{
					while (!row.isAfterLast())
					{
						String date_sort = "";
						// The separator is given as an escaped period, as in a regular expression.
						Calendar cal = VarTools.StrAToCalendar(row.getString(row.getColumnIndex("notification_DT")), "\\.");

						// If the date cannot be parsed, date_sort stays "" and the row is still added.
						if(cal != null)
						{
							VarTools.DateToStrText(cal, false);
							date_sort = VarTools.DateToStr(cal, ".", false);
						}
						// Argument order is tech ID, display date, sent date, sort key, title and
						// message; getView reads the ID_tech, date, date_sent, title and message
						// fields.
						cNL = new C_notification_adapter(row.getString(row.getColumnIndex("ID_notification_tech")),
								VarTools.splitString2DateTimeText(row.getString(row.getColumnIndex("notification_DT")), "_"),
								row.getString(row.getColumnIndex("notification_DT_sent")),
								date_sort,
								row.getString(row.getColumnIndex("notification_title")),
								row.getString(row.getColumnIndex("notification_message"))
								);

						aList.add(cNL);
						row.moveToNext();
					}
				}
				// Closed after the loop on both the empty and the non-empty path.
				row.close();

				return(false);
			}

			@Override
			protected void onPostExecute(final Boolean success)
			{
				// INVISIBLE hides the text but keeps its space in the layout.
				TextView textNoItems = (TextView) findViewById(R.id.wws1_notification_list_text_no_items);
				// list_no_items
				if(aList.isEmpty())
				{
					textNoItems.setVisibility(View.VISIBLE);
				}
				else
				{
					textNoItems.setVisibility(View.INVISIBLE);
				}

				// A new adapter replaces the old one on every reload instead of changing the old
				// adapter's contents.
				dataAdapterNotification = new C_NotificationAdapter(context, R.layout.layout_notification_list, aList);

				listViewNotification.setAdapter(dataAdapterNotification);
				listViewNotification.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						C_notification_adapter NAElement = (C_notification_adapter) parent.getItemAtPosition(position);
					}
				});
			}
	}

	private class C_NotificationAdapter extends ArrayAdapter<C_notification_adapter>
	{
		/**
		 * A private copy of the list; getView reads rows from it while the base ArrayAdapter keeps
		 * the passed list. Because every reload builds a new adapter, the two lists hold the same
		 * items.
		 */
		private ArrayList<C_notification_adapter> aList;

		public C_NotificationAdapter(Context context, int textViewResourceId, ArrayList<C_notification_adapter> aListI)
		{
			super(context, textViewResourceId, aListI);
			aList = new ArrayList<C_notification_adapter>();
			aList.addAll(aListI);

		}

		/**
		 * Caches the row's child views in the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		private class ViewHolder
		{
			RelativeLayout layout;
			TextView date;
			TextView date_sent;
			ImageView del;
			TextView title;
			TextView message;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			C_notification_adapter NAElement = (C_notification_adapter) listViewNotification.getItemAtPosition(position);
			// Copied into a final local so the delete listener below can capture the ID of this
			// row.
			final String tech = aList.get(position).ID_tech;

			// A row is inflated only when there is no recycled view to reuse; otherwise its cached
			// holder is read back from the tag.
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.layout_notification_list, null);

				holder = new ViewHolder();

				holder.layout = (RelativeLayout) convertView.findViewById(R.id.wws1_notification_innerlayout_list);
				holder.date = (TextView) convertView.findViewById(R.id.wws1_notification_list_date);
				holder.date_sent = (TextView) convertView.findViewById(R.id.wws1_notification_list_date_sent);
				holder.title = (TextView) convertView.findViewById(R.id.wws1_notification_list_title);
				holder.message = (TextView) convertView.findViewById(R.id.wws1_notification_list_message);
				holder.del = (ImageView) convertView.findViewById(R.id.wws1_notification_list_del);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Bound on every call so a recycled row deletes the entry it currently shows
			holder.del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deletes the row matching this tech ID, then reloads the whole list from the
					// database with a new task.
					MainActivity.cDB_WWS1.deleteNotificationByValue(MainActivity.db, "ID_notification_tech", tech);
					displayNotificationListView(null);
				}
			});
			holder.date.setText(aList.get(position).date);
			// The sent date is shown after the "gesendet: " prefix.
			holder.date_sent.setText("gesendet: " + aList.get(position).date_sent);
			holder.title.setText(aList.get(position).title);
			holder.message.setText(aList.get(position).message);

			return(convertView);
		}
	}
	//////////////////////////////////////////////////////////////////////
	/////// Klassen - Finish Class ///////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	private C_notification_receiver mNotificationReceiver = new C_notification_receiver();

	/**
	 * Created together with the activity, so it already exists when onCreate registers it;
	 * onReceive ignores the intent's contents.
	 */
	public class C_notification_receiver extends BroadcastReceiver
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    // Any matching broadcast simply repeats the full reload that onCreate started.
	    displayNotificationListView(null);
	  }
	}
}
