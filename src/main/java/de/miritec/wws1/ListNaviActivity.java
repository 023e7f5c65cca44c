/*
 * Opens the cattle entry screen. onCreate reads AnimalKind, brands the screen from MainActivity's
 * static customer and color, and titles it with the current client's number and name. Both buttons
 * pass the same kind on: to ListActivity with today's date as the second header, or to
 * TransActivity for a new order.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.miritec.library.common.VarTools;

import java.util.Calendar;

/**
 * MenuActivity's cattle entry (extra AnimalKind, 1): leads to the client's cattle transport
 * orders (ListActivity) and to a new cattle order (TransActivity).
 */
public class ListNaviActivity extends Activity {

	/**
	 * The kind is handed on unchanged to both following screens.
	 */
	int animalKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_navi);
		// 1 when the intent carries no AnimalKind.
		animalKind = getIntent().getIntExtra("AnimalKind", 1);
		setColors(MainActivity.customer, MainActivity.color);
		((TextView) findViewById(R.id.wws1_list_navi_header)).setText(MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");
	}

	public void doOrders(View v) {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("AnimalKind", animalKind);
		// ListActivity uses IDReport to key the stored row only for kind 100. Here it is still
		// sent to the server as the request's single extra.
		intent.putExtra("IDReport", "");
		intent.putExtra("HTMLHeader", getString(R.string.wws1_quick_rep_cow__html_header_transportcommissions));
		// The second header is today's date as text, from the current calendar.
		intent.putExtra("HTMLHeader2", VarTools.DateToStrText(Calendar.getInstance(), true));
		startActivity(intent);
	}

	public void doNewOrder(View v) {
		Intent intent = new Intent(this, TransActivity.class);
		intent.putExtra("AnimalKind", animalKind);
		startActivity(intent);
	}

	private void setColors(int customer, int color) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_list_navi);
		ImageView logo = (ImageView) findViewById(R.id.wws1_list_navi_imageLogoMais);
		ImageView back = (ImageView) findViewById(R.id.wws1_list_navi_return);
		ImageView menu = (ImageView) findViewById(R.id.wws1_list_navi_user);

		logo.setImageResource(MainActivity.logoOf(customer));
		rl.setBackgroundResource(MainActivity.backgroundOf(color));
		back.setImageDrawable(getResources().getDrawable(color == 1 ? R.drawable.selector_background_back : R.drawable.selector_background_back_green));
		menu.setImageDrawable(getResources().getDrawable(color == 1 ? R.drawable.lib_selector_background_menu_blue : R.drawable.lib_selector_background_menu_green));
		// Both buttons share one scheme. color 1 picks the first background and text colour
		// resources, and any other value picks the second pair.
		for (int id : new int[]{R.id.wws1_list_navi_orders, R.id.wws1_list_navi_new_order}) {
			Button b = (Button) findViewById(id);
			b.setBackgroundResource(color == 1 ? R.drawable.wws1_menu_button_vzf_onclick : R.drawable.wws1_menu_button_mais_onclick);
			b.setTextColor(getResources().getColor(color == 1 ? R.color.wws1_menu_button_text : R.color.wws1_menu_button_text_mais));
		}
	}

	public void doFinish(View v) {
		finish();
	}

	public void forwardToUserActivity(View v) {
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}
}
