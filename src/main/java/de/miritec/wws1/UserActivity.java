/*
 * Runs the user settings and login screen: it shows and edits the stored credentials, many app
 * options, version and device information, and the result of login and reset requests. onStart
 * fills the name and password fields, onResume restores every option through
 * MainActivity.handleMemVar with mode 0, and onPause writes the current widget states back with
 * mode 1. doSave and doLogin start MainActivity.getLogin with the action "streamEvent", and
 * doReset starts it with "streamEvent_reset". The results arrive as local broadcasts at
 * userNameReceiver and userMessageReceiver, which are registered only between onResume and
 * onPause. A shared NumberPicker overlay edits either the location tolerance or the map minimum
 * value, depending on whatPicker.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.cast.C_message_with_contact;
import de.miritec.library.common.C_Lib_DialogText1Button;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.Crypter_mais;

import java.util.Objects;

/**
 * The widget fields are declared at the end of the class and bound in onCreate. setColors,
 * onResume, onPause and the receivers all read them, so none of them may run before setContentView
 * and the findViewById calls.
 */
public class UserActivity extends Activity {

  /**
   * Both this field and context point to the activity itself. Dialogs, the picker keyboard call
   * and the receivers use it as their Context.
   */
  public Context activityContext = this;
  public final Context context = this;
  /**
   * Stays false until onStart has put the stored credentials into the fields, so those
   * programmatic setText calls do not reveal the save button.
   */
  public boolean doCheckKeyEvent;
  /**
   * Holds the last text that revealed the save button. Both credential fields share this one
   * value.
   */
  public String previousText;
  /**
   * doSetTolerance and doSetMinValue set this before proceedPicker runs. The picker's value
   * listener and the plus/minus buttons use it to decide which text view receives the value.
   */
  int whatPicker = 0;  // 0 = geo location tolerance, 1 = map value
  /**
   * Stays empty unless the manifest metadata "mode" is 1 or 2. onCreate appends it to the version
   * line, and onResume appends it to the report header in demo mode.
   */
  String modeString = "";
  public static String sCopyright;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // All views are bound here before setColors runs at the end of onCreate, because setColors
    // styles these same fields.
    setContentView(R.layout.activity_user);
    textViewOption2Sub = (TextView) this.findViewById(R.id.wws1__user__option2_header_sub);
    textLocTolerance = (TextView) this.findViewById(R.id.wws1_user__geo_location_tolerance);
    textMapMin = (TextView) this.findViewById(R.id.wws1_user__map_show_visible_part_input);
    textViewOptionReport = (TextView) this.findViewById(R.id.wws1_user_option_header_report);
    textUserName = (EditText) findViewById(R.id.user_name_input);
    textPassword = (EditText) findViewById(R.id.user_password_input);
    radio01 = (RadioButton) this.findViewById(R.id.wws1_user__radio0);
    radio02 = (RadioButton) this.findViewById(R.id.wws1_user__radio1);
    radio03 = (RadioButton) this.findViewById(R.id.wws1_user__radio2);
    radio11 = (RadioButton) this.findViewById(R.id.wws1_user__radiodelrep0);
    radio12 = (RadioButton) this.findViewById(R.id.wws1_user__radiodelrep1);
    radio21 = (RadioButton) this.findViewById(R.id.wws1_user__client_radioclient_actualize1);
    radio22 = (RadioButton) this.findViewById(R.id.wws1_user__client_radioclient_actualize2);
    radio23 = (RadioButton) this.findViewById(R.id.wws1_user__client_radioclient_actualize3);
    radio24 = (RadioButton) this.findViewById(R.id.wws1_user__client_radioclient_actualize4);
    radio31 = (RadioButton) this.findViewById(R.id.wws1_user__client_radionotes1);
    radio32 = (RadioButton) this.findViewById(R.id.wws1_user__client_radionotes2);
    checkContent = (CheckBox) this.findViewById(R.id.wws1_user__contentoption);
    checkIncrease = (CheckBox) this.findViewById(R.id.wws1_user__geo_location_increase);
    checkActivateGPS = (CheckBox) this.findViewById(R.id.wws1_user__geo_location_activate_gps);
    checkMapShowMin = (CheckBox) this.findViewById(R.id.wws1_user__map_show_visible_part);
    textNewTr_ask_sms_check = (CheckBox) this.findViewById(R.id.wws1_user__newtr_ask_sms);

    sOption_header_report = getString(R.string.wws1_user_option_header_report__text);
    nP = (NumberPicker) this.findViewById(R.id.wws1_user_picker_count);
    layoutNP4 = this.findViewById(R.id.wws1_user_layout_4_numberpicker);
    padlockClosed = (ImageView) this.findViewById(R.id.user_padlock_closed);
    padlockOpen = (ImageView) this.findViewById(R.id.user_padlock_open);
    resetButton = (Button) this.findViewById(R.id.buttonreset);

    // This local variable shadows the field of the same name, and it is the same activity
    // instance.
    final Context context = this;
    try {
      PackageManager manager = context.getPackageManager();
      ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = info.metaData;
      // requireNonNull throws when the key is absent. A null metaData bundle makes bundle.get
      // throw instead. The catch below handles both cases.
      sCopyright = Objects.requireNonNull(bundle.get("copyright")).toString();
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      e.printStackTrace();
    }

    doLogin = true;
    // Starts false. onStart switches it on only after loading the saved credentials.
    doCheckKeyEvent = false;
    previousText = "";
    // Counts failed logins for C_UserLoginReceiver, which picks the failure message text from this
    // count.
    loginError = 0;

    // The device's ANDROID_ID is shown next to its label in textView5.
    String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    ((TextView) findViewById(R.id.wws1_user_text_awd)).setText(getString(R.string.wws1_user__awd) + " " + MainActivity.getRegion(MainActivity.customer));
    ((TextView) findViewById(R.id.textView5)).setText(getString(R.string.wws1_user_android_id) + " " + android_id);

    // Both fields share one watcher, so an edit in either field reveals the save button.
    textUserName.addTextChangedListener(filterTextWatcher);
    textPassword.addTextChangedListener(filterTextWatcher);

    TextView textVersion = (TextView) findViewById(R.id.textView8);
    // "?" is shown if the package lookup fails.
    String versionName = "?";
    try {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    try {

      ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = applicationInfo.metaData;

      // Bundle.getInt returns 0 when the key is missing, and then modeString stays empty. Only 1
      // (developer) and 2 (showcase) add a label.
      int modeExe = bundle.getInt("mode");
      if (modeExe == 1) {
        modeString = getString(R.string.lib_general_mode_developer);
      } else if (modeExe == 2) {
        modeString = getString(R.string.lib_general_mode_showcase);
      }

    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      e.printStackTrace();
    }
    // The server test label and MainActivity.getServerExe() are appended only when
    // MainActivity.modeExe is non-zero. That static is a different value from the local modeExe
    // read above.
    textVersion.setText(getString(R.string.wws1_user_text_version_a) + " " + versionName + " " + modeString + (MainActivity.modeExe == 0 ? "" : (" " + getString(R.string.wws1_user__ServerTest) + " " + MainActivity.getServerExe())));

    ((TextView) findViewById(R.id.wws1_user_copyright)).setText(sCopyright);
    // Besides the colours, setColors fills failedLoginText1 and failedLoginText2, which the login
    // receiver needs later.
    this.setColors(MainActivity.customer, MainActivity.color);
    // Uses the third element of MainActivity.getClientCount(), shown in parentheses in the back
    // button's text.
    clientCountText = " (" + MainActivity.getClientCount()[2] + ") ";
    ((Button) findViewById(R.id.wws1_user_back2main)).setText(getString(R.string.wws1_user__back2main_text1) + clientCountText + getString(R.string.wws1_user__back2main_text2));

    ((TextView) findViewById(R.id.wws1_user__geo_location__text)).setText(getString(R.string.wws1_user__geo_location_text_1) + " " + MainActivity.searchLocationMaxTime + " " + getString(R.string.wws1_user__geo_location_text_2) + " " + MainActivity.locationToleranzMin + " "
      + getString(R.string.wws1_user__geo_location_text_3) + " " + MainActivity.locationToleranzMax + " " + getString(R.string.wws1_user__geo_location_text_4));
  }

  /**
   * If the picker overlay is open, back only closes it. A second back press then leaves the
   * activity.
   */
  @Override
  public void onBackPressed() {

    if (this.layoutNP4.getVisibility() == View.VISIBLE) {
      inactivatePicker();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Only onTextChanged does any work. The other two callbacks are required by the interface.
   */
  private final TextWatcher filterTextWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
      // Reveals the save button when the text differs from the last recorded text. For example,
      // typing "a" into an empty name field shows the button and stores "a". Nothing in this class
      // hides the button again.
      if (doCheckKeyEvent && !(previousText.compareTo(s.toString()) == 0)) {
        Button buttonSave = (Button) findViewById(R.id.buttonsave);
        buttonSave.setVisibility(View.VISIBLE);
        previousText = s.toString();
      }
    }
  };

  /**
   * The password is stored encrypted and is shown decrypted with Crypter_mais.decrypt, the
   * counterpart of Crypter_mais.crypt in doSave. The flag is set last so these setText calls do
   * not count as edits.
   */
  @Override
  protected void onStart() {
    super.onStart();
    textUserName.setText(MainActivity.handleMemVar(this, 0, "user1", "", ""));
    textPassword.setText(Crypter_mais.decrypt(MainActivity.handleMemVar(this, 0, "user2", "", "")));
    doCheckKeyEvent = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // MainActivity code that acts on currentActivity, such as clearDataAdapter, then targets this
    // screen.
    MainActivity.currentActivity = this;
    // Shows the padlock and reset button for the stored access level before any new login result
    // arrives.
    getFirstLogin(this);

    String last_date = MainActivity.handleMemVar(activityContext, 0, "main_list_time", null, null);
    // When no list has been stored yet (a null default), an "empty" text replaces the last-update
    // timestamp.
    String lastUpdate = (last_date == null ? getString(R.string.wws1_user__mainlist_empty) : (getString(R.string.wws1_user__mainlist_lastupdate) + " " + last_date));
    textViewOption2Sub.setText(lastUpdate);
    String sort_customer = MainActivity.handleMemVar(activityContext, 0, "sort_customer", null, "1");

    try {
      // Stored values 1 to 3 check radio01 to radio03. Any other number leaves the whole group
      // unchanged.
      switch (Integer.parseInt(sort_customer)) {
        case 1:
          radio01.setChecked(true);
          break;
        case 2:
          radio02.setChecked(true);
          break;
        case 3:
          radio03.setChecked(true);
          break;
      }
    } catch (ParseException e) {
    }
    ;
    String show_service = MainActivity.handleMemVar(activityContext, 0, "show_service", null, "0");
    // Only checks the box. Any value other than "1" leaves it in its current state.
    if (show_service.equals("1"))
      checkContent.setChecked(true);
    // In demo mode 10, only the appended suffix turns red, because the span starts at the length
    // of the plain header. For a header of 7 characters, characters 7 to the end are coloured.
    if (MainActivity.demoModes[10] == 1) {
      SpannableString s = new SpannableString(sOption_header_report + " (" + getString(R.string.wws1_user__radioDelRepTime_deactive_text) + " " + modeString + ")");
      s.setSpan(new ForegroundColorSpan(Color.RED), sOption_header_report.length(), s.length(), 0);
      textViewOptionReport.setText(s);
    } else {
      textViewOptionReport.setText(sOption_header_report);
    }
    // The default "2" checks radio12. Values other than "1" and "2" check neither button.
    String del_reports_after = MainActivity.handleMemVar(activityContext, 0, "del_reports_after", null, "2");
    if (del_reports_after.equals("1")) {
      radio11.setChecked(true);
    } else if (del_reports_after.equals("2")) {
      radio12.setChecked(true);
    }
    // The default "4" checks radio24.
    String actualize_client_option = MainActivity.handleMemVar(activityContext, 0, "actualize_client_option", null, "4");
    try {
      switch (Integer.parseInt(actualize_client_option)) {
        case 1:
          radio21.setChecked(true);
          break;
        case 2:
          radio22.setChecked(true);
          break;
        case 3:
          radio23.setChecked(true);
          break;
        case 4:
          radio24.setChecked(true);
          break;
      }
    } catch (ParseException e) {
    }
    ;
    String userAccess_last = MainActivity.handleMemVar(context, 0, "userAccess_last", null, "-1");
    // Access levels 3 and 4 override the restored choice. Option 2 is forced, the other buttons
    // are disabled, and onPause then saves 2.
    if (userAccess_last.equals("3") || userAccess_last.equals("4")){
      radio21.setEnabled(false);
      radio22.setChecked(true);
      radio23.setEnabled(false);
      radio24.setEnabled(false);
    }

    String notes = MainActivity.handleMemVar(activityContext, 0, "notes", null, "1");
    // Notes are forced to option 1 and option 2 is disabled when status value 11 is not "1", or
    // when the first "_"-separated part of the stored "status" is "1" (for example "1_x"). The
    // forced value is written back at once.
    if (!MainActivity.getStatusValue(this.context, 11).equals("1") || MainActivity.handleMemVar(context, 0, "status", null, "1").split("_")[0].equals("1")) {
      radio31.setChecked(true);
      radio32.setChecked(false);
      radio32.setEnabled(false);
      MainActivity.handleMemVar(activityContext, 1, "notes", "1", "1");
    } else if (notes.equals("1"))
      radio31.setChecked(true);
    else if (notes.equals("2"))
      radio32.setChecked(true);
    // Defaults to MainActivity.locationToleranzMax when no tolerance has been stored.
    String locTol = MainActivity.handleMemVar(activityContext, 0, "user_location_tolerance", null, MainActivity.locationToleranzMax + "");
    textLocTolerance.setText(locTol);
    String locInc = MainActivity.handleMemVar(activityContext, 0, "user_location_increase", null, "1");
    checkIncrease.setChecked(locInc.equals("1"));
    String locActGps = MainActivity.handleMemVar(activityContext, 0, "user_location_activate_gps", null, "0");
    checkActivateGPS.setChecked(locActGps.equals("1"));
    // i1 is the picker's new value. It goes to the tolerance field or the map field according to
    // whatPicker. Setting the listener on every resume replaces the previous one.
    nP.setOnValueChangedListener((numberPicker, i, i1) -> {
      if (whatPicker == 0) {
        textLocTolerance.setText(String.valueOf(i1));
      } else {
        textMapMin.setText(String.valueOf(i1));
      }
    });
    TextView textView;
    // Child 1 of the NumberPicker is treated as its text field here and in setColors and
    // proceedPicker. Dividing the pixel dimension by the density turns it into scaled units: 48 px
    // at density 2 gives 24.
    textView = (TextView) this.nP.getChildAt(1);
    textView.setTextSize((int) (getResources().getDimension(R.dimen.wws1_activity_user__numberpicker__textsize) / getResources().getDisplayMetrics().density));

    // Finishing the input hides the keyboard and closes the overlay. Returning false leaves the
    // editor's default handling in place.
    textView.setOnEditorActionListener((v, actionId, event) -> {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      inactivatePicker();
      return false;
    });

    String MapShowMin = MainActivity.handleMemVar(activityContext, 0, "user_map_do_show_min", null, "1");
    checkMapShowMin.setChecked(MapShowMin.equals("1"));
    String MapMinValue = MainActivity.handleMemVar(activityContext, 0, "user_map_min_value", null, MainActivity.mapMinDefaultValue + "");
    textMapMin.setText(MapMinValue);
    String askNewTr = MainActivity.handleMemVar(activityContext, 0, "user_newtr_ask_sms", null, "1");
    textNewTr_ask_sms_check.setChecked(askNewTr.equals("1"));

    // The action names match the ones passed to MainActivity.getLogin: "streamEvent_reset" from
    // doReset and "streamEvent" from doSave and doLogin. Registering here means results are
    // handled only while this screen is resumed.
    LocalBroadcastManager.getInstance(this).registerReceiver(userMessageReceiver, new IntentFilter("streamEvent_reset"));
    LocalBroadcastManager.getInstance(this).registerReceiver(userNameReceiver, new IntentFilter("streamEvent"));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering before the saves stops a late login or reset result from touching this screen
    // after it has left the foreground.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(userMessageReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(userNameReceiver);
    // In each radio group, only the checked button writes its value. If none is checked, the
    // stored key keeps its previous value.
    if (radio01.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "sort_customer", "1", "1");
    if (radio02.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "sort_customer", "2", "2");
    if (radio03.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "sort_customer", "3", "3");
    if (checkContent.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "show_service", "1", "1");
    else
      MainActivity.handleMemVar(activityContext, 1, "show_service", "0", "0");
    if (radio11.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "del_reports_after", "1", "1");
    if (radio12.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "del_reports_after", "2", "2");
    if (radio21.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "actualize_client_option", "1", "1");
    if (radio22.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "actualize_client_option", "2", "2");
    if (radio23.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "actualize_client_option", "3", "3");
    if (radio24.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "actualize_client_option", "4", "4");
    if (radio31.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "notes", "1", "1");  // related with status_nr 11
    if (radio32.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "notes", "2", "2");
    // The tolerance text is saved as shown, even when it is empty.
    MainActivity.handleMemVar(activityContext, 1, "user_location_tolerance", textLocTolerance.getText().toString(), MainActivity.locationToleranzMax + "");
    if (checkIncrease.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "user_location_increase", "1", "1");
    else
      MainActivity.handleMemVar(activityContext, 1, "user_location_increase", "0", "0");
    if (checkActivateGPS.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "user_location_activate_gps", "1", "1");
    else
      MainActivity.handleMemVar(activityContext, 1, "user_location_activate_gps", "0", "0");
    if (checkMapShowMin.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "user_map_do_show_min", "1", "1");
    else
      MainActivity.handleMemVar(activityContext, 1, "user_map_do_show_min", "0", "0");
    // The map value is saved as shown, in the same way as the tolerance.
    MainActivity.handleMemVar(activityContext, 1, "user_map_min_value", textMapMin.getText().toString(), MainActivity.mapMinValue0 + "");
    if (textNewTr_ask_sms_check.isChecked())
      MainActivity.handleMemVar(activityContext, 1, "user_newtr_ask_sms", "1", "1");
    else
      MainActivity.handleMemVar(activityContext, 1, "user_newtr_ask_sms", "0", "0");
  }

  public void startWebLink(View view) {
    // The target address comes from a string resource and opens in whatever app handles
    // ACTION_VIEW.
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.wws1_user_text_www_mais_link)));
    startActivity(browserIntent);
  }

  /**
   * Behaves like onBackPressed: an open picker overlay is closed first, otherwise the activity
   * finishes.
   */
  public void doFinish(View view) {
    if (layoutNP4.getVisibility() == View.VISIBLE) {
      inactivatePicker();
    } else {
      finish();
    }
  }

  public void doSave(View view) {
    // The name is stored as typed. The password is stored through Crypter_mais.crypt, which
    // onStart later reverses.
    MainActivity.handleMemVar(this, 1, "user1", textUserName.getText().toString(), "");
    MainActivity.handleMemVar(this, 1, "user2", Crypter_mais.crypt(textPassword.getText().toString()), "");
    // The customer filter is cleared because a new login can change the visible customer list.
    MainActivity.handleMemVar(this, 1, "filter_customer", "", "");
    // These MainActivity flags and the cleared adapter prepare a fresh download before the login
    // request. The result arrives as "streamEvent" at userNameReceiver.
    MainActivity.isDeleteAll = true;
    MainActivity.clearDataAdapter(MainActivity.currentActivity);
    MainActivity.error_receiver = 0;
    MainActivity.firstLoginAndListReady = 0;
    MainActivity.getLogin(getApplicationContext(), "Ident", "streamEvent", getString(R.string.wws1_general_text_download_begin_user_login));
  }

  public void doReset(View view) {
    // Asks for confirmation first. Only the positive button sends the "freee" request, whose
    // answer arrives at userMessageReceiver under "streamEvent_reset".
    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
    builder.setTitle(getString(R.string.wws1_general_message_titel_question));
    builder.setMessage(getString(R.string.wws1_user_reset_text_frage));
    builder.setNegativeButton(getString(R.string.wws1_general_message_no), (dialogInterface, i) -> {
    });
    builder.setPositiveButton(getString(R.string.wws1_general_message_yes), (dialogInterface, i) -> {
      MainActivity.getLogin(activityContext, "freee", "streamEvent_reset", getString(R.string.wws1_general_text_download_begin_device_id));
    });
    builder.show();
  }

  /**
   * Access levels "1" to "4" show the open padlock and the reset button. Any other value,
   * including the default "-1", shows the closed padlock and hides reset.
   */
  void getFirstLogin(Context context) {
    String userAccess = MainActivity.handleMemVar(context, 0, "userAccess_last", null, "-1");
    if (userAccess.equals("1") || userAccess.equals("2") || userAccess.equals("3") || userAccess.equals("4")) {
      padlockClosed.setVisibility(View.INVISIBLE);
      padlockOpen.setVisibility(View.VISIBLE);
      resetButton.setVisibility(View.VISIBLE);
    } else {
      padlockClosed.setVisibility(View.VISIBLE);
      padlockOpen.setVisibility(View.INVISIBLE);
      resetButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Unlike doSave, this neither stores the typed credentials nor clears data. It only resets
   * error_receiver and requests a login.
   */
  public void doLogin(View view) {
    MainActivity.error_receiver = 0;
    MainActivity.getLogin(getBaseContext(), "Ident", "streamEvent", getString(R.string.wws1_general_text_download_begin_user_login));
  }

  public void doNotifications(View view) {
    startActivity(new Intent(this, NotificationActivity.class));
  }

  /**
   * The first switch picks logo, declaration text and login-failure texts by customer. The second
   * picks backgrounds and colour resources by colour scheme. The loops at the end apply those
   * resources to groups of views.
   */
  private void setColors(int customer, int color) {
    RelativeLayout backgroundContainer = (RelativeLayout) findViewById(R.id.activity_user);
    ImageView imageLogo = (ImageView) findViewById(R.id.imageLogoMais);
    View line1a = findViewById(R.id.wws1__user_option1_header_top);
    TextView line1b = (TextView) findViewById(R.id.wws1__user__option1_header);
    View line2a = findViewById(R.id.wws1__user_option2_header_top);
    TextView line2b = (TextView) findViewById(R.id.wws1__user__option2_header);
    View line3a = findViewById(R.id.wws1_user_option_report_header_top);
    View line16a = findViewById(R.id.wws1_user_option_notes_header_top);
    TextView line16b = (TextView) findViewById(R.id.wws1_user_option_header_notes);

    View line19a = findViewById(R.id.wws1_user_option_geo_location_header_top);
    TextView line19b = (TextView) findViewById(R.id.wws1_user_option_header_geo_location);
    // Children 0 and 2 of the picker are its two image buttons. Child 0 gets the plus background,
    // and child 2 gets the minus background.
    ImageButton b1_nPicker = (ImageButton) nP.getChildAt(0);
    EditText c1_nPicker = (EditText) nP.getChildAt(1);
    ImageButton b2_nPicker = (ImageButton) nP.getChildAt(2);
    b1_nPicker.setBackgroundResource(R.drawable.lib_selector_background_numberpicker_grey_plus);
    b1_nPicker.setScaleType(ImageView.ScaleType.CENTER_CROP);
    b2_nPicker.setBackgroundResource(R.drawable.lib_selector_background_numberpicker_grey_minus);
    b2_nPicker.setScaleType(ImageView.ScaleType.CENTER_CROP);

    View line15a = findViewById(R.id.wws1_user_option_map_header_top);
    TextView line15b = (TextView) findViewById(R.id.wws1_user_option_header_map);
    View line19c = findViewById(R.id.wws1_user_option_newtr_header_top);
    TextView line19d = (TextView) findViewById(R.id.wws1_user_option_header_newtr);

    View line20a = findViewById(R.id.wws1_user_option3_header_top);
    TextView line20b = (TextView) findViewById(R.id.wws1_user_option_header_dataagreement);
    TextView textDeclare = (TextView) findViewById(R.id.textView4);
    ImageView web_return = (ImageView) findViewById(R.id.web_return);

    int background_top;
    int background_main;
    int foregroundColorEditText;
    int highlightTextColor;
    int option_image_start;

    // logo, declaration text and login failure texts depend on the customer
    switch (customer) {
      case 1:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_vzf, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_vzf));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_vzf);
        // The stored customer_phone is appended to the second failure text. That text is shown
        // after repeated failed logins.
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_vzf) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "");
        break;
      case 4:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_toe, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_toe));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_mais);
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_mais) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "") + getString(R.string.wws1_user_text_wrong_login2_mais_b);
        break;
      case 13:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_ifta, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_mais));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_mais);
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_mais) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "") + getString(R.string.wws1_user_text_wrong_login2_mais_b);
        break;
      case 15:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_rvv, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_rvv));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_rvv);
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_rvv) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "");
        break;
      case 16:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_bek, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_bek));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_mais);
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_mais) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "") + getString(R.string.wws1_user_text_wrong_login2_mais_b);
        break;
      default:
        imageLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mais_logo114, null));
        textDeclare.setText(getString(R.string.wws1_user_declare_text_mais));
        failedLoginText1 = activityContext.getString(R.string.wws1_user_text_wrong_login_mais);
        failedLoginText2 = activityContext.getString(R.string.wws1_user_text_wrong_login2_mais) + MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", "") + getString(R.string.wws1_user_text_wrong_login2_mais_b);
    }

    // These defaults hold for every colour scheme except 1, which replaces both below.
    c1_nPicker.setBackgroundResource(R.drawable.wws1_background_numberpicker_mais);
    web_return.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null));

    // backgrounds and colors depend on the color scheme
    switch (color) {
      case 1:
        backgroundContainer.setBackgroundResource(R.drawable.background_main_vzf);
        c1_nPicker.setBackgroundResource(R.drawable.wws1_background_numberpicker_vzf);
        web_return.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back, null));
        for (TextView e : new TextView[]{textUserName, textPassword, textLocTolerance, textMapMin}) {
          e.setBackgroundResource(R.drawable.wws1_user_editview_background_vzf);
        }
        // Only resource ids are chosen here. They are resolved to colours and drawables in the
        // loops after the switch.
        highlightTextColor = R.color.wws1_user_text_highlighted_vzf;
        foregroundColorEditText = R.color.wws1_user_editview_forecolor_vzf;
        background_top = R.color.lib_option_chapter_header_background_android_top;
        background_main = R.color.lib_option_chapter_header_background_android;
        option_image_start = R.drawable.lib_selector_option_image_blue;
        break;
      case 2:
        backgroundContainer.setBackgroundResource(R.drawable.background_main_rvv1);
        for (TextView e : new TextView[]{textUserName, textPassword, textLocTolerance, textMapMin}) {
          e.setBackgroundResource(R.drawable.wws1_user_editview_background_rvv1);
        }
        highlightTextColor = R.color.wws1_user_text_highlighted_rvv1;
        foregroundColorEditText = R.color.wws1_user_editview_forecolor_mais;
        background_top = R.color.lib_option_chapter_header_background_mais_top;
        background_main = R.color.lib_option_chapter_header_background_mais;
        option_image_start = R.drawable.lib_selector_option_image_green;
        break;
      case 3:
        backgroundContainer.setBackgroundResource(R.drawable.background_main_rvv2);
        for (TextView e : new TextView[]{textUserName, textPassword, textLocTolerance, textMapMin}) {
          e.setBackgroundResource(R.drawable.wws1_user_editview_background_rvv2);
        }
        highlightTextColor = R.color.wws1_user_text_highlighted_rvv2;
        foregroundColorEditText = R.color.wws1_user_editview_forecolor_mais;
        background_top = R.color.lib_option_chapter_header_background_mais_top;
        background_main = R.color.lib_option_chapter_header_background_mais;
        option_image_start = R.drawable.lib_selector_option_image_green;
        break;
      default:
        backgroundContainer.setBackgroundResource(R.drawable.background_main_mais);
        for (TextView e : new TextView[]{textUserName, textPassword, textLocTolerance, textMapMin}) {
          e.setBackgroundResource(R.drawable.wws1_user_editview_background_mais);
        }
        highlightTextColor = R.color.wws1_user_text_highlighted_mais;
        foregroundColorEditText = R.color.wws1_user_editview_forecolor_mais;
        background_top = R.color.lib_option_chapter_header_background_mais_top;
        background_main = R.color.lib_option_chapter_header_background_mais;
        option_image_start = R.drawable.lib_selector_option_image_green;
    }

    // Header top lines take background_top, and header text rows take background_main.
    for (View v : new View[]{line1a, line2a, line3a, line16a, line19a, line15a, line19c, line20a}) {
      v.setBackgroundColor(this.getResources().getColor(background_top));
    }
    for (TextView tv : new TextView[]{line1b, line2b, textViewOption2Sub, textViewOptionReport, line16b, line19b, line15b, line19d, line20b}) {
      tv.setBackgroundColor(this.getResources().getColor(background_main));
    }
    for (EditText et : new EditText[]{textUserName, textPassword, c1_nPicker}) {
      et.setHighlightColor(this.getResources().getColor(highlightTextColor));
    }
    for (TextView e : new TextView[]{textUserName, textPassword, textLocTolerance, textMapMin}) {
      e.setTextColor(AppCompatResources.getColorStateList(this.context, foregroundColorEditText));
    }
    // Every radio button and checkbox gets the same option drawable chosen by the colour scheme.
    for (CompoundButton e : new CompoundButton[]{radio01, radio02, radio03, checkContent, radio11, radio12, radio21, radio22, radio23, radio24, radio31, radio32, checkIncrease, checkActivateGPS, checkMapShowMin, textNewTr_ask_sms_check}) {
      e.setButtonDrawable(ResourcesCompat.getDrawable(getResources(), option_image_start, null));
    }

  }

  public void activityWWS_OSL(View view) {
    Intent wws = new Intent(this, WWSActivity.class);
    // WWSActivity receives "what" = 0 here and 1 in activityWWS_disclaim.
    wws.putExtra("what", 0);
    startActivity(wws);
  }

  public void activityWWS_disclaim(View view) {
    Intent wws = new Intent(this, WWSActivity.class);
    wws.putExtra("what", 1);
    startActivity(wws);
  }

  public void activityMain2Top(View view) {
    // Shows the waiting overlay and progress bar while MainActivity is brought back.
    findViewById(R.id.wws1_user__view4waiting).setVisibility(View.VISIBLE);
    ((ProgressBar) findViewById(R.id.wws1_user_endless_progress)).setVisibility(View.VISIBLE);
    Intent main2top = new Intent(getApplicationContext(), MainActivity.class);
    // CLEAR_TOP returns to an existing MainActivity and removes the activities above it. The extra
    // "showMain" = 1 is passed along.
    main2top.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    main2top.putExtra("showMain", 1);
    startActivity(main2top);
  }

  /**
   * Selects the tolerance as the picker's target before the overlay is opened.
   */
  public void doSetTolerance(View view) {
    whatPicker = 0;
    proceedPicker();
  }

  public void doSetMinValue(View view) {
    whatPicker = 1;
    proceedPicker();
  }

  /**
   * Opens the overlay, sets the range and texts for the current target, and seeds the picker from
   * the target's text. Empty text starts the picker at its minimum value.
   */
  void proceedPicker() {
    layoutNP4.setVisibility(View.VISIBLE);
    TextView m_header = (TextView) findViewById(R.id.wws1_user_picker_header);
    TextView m_text = (TextView) findViewById(R.id.wws1_user_picker_text);
    TextView current_value;
    if (whatPicker == 0) {
      nP.setMaxValue(MainActivity.locationToleranzMax);
      nP.setMinValue(MainActivity.locationToleranzMin);
      m_header.setText(getString(R.string.wws1_user__geo_location_radio_tolerance));
      m_text.setText(getString(R.string.wws1_user__picker_text_tolerance));
      current_value = textLocTolerance;
    } else {
      nP.setMaxValue(MainActivity.mapMinValue100);
      nP.setMinValue(MainActivity.mapMinValue0);
      m_header.setText(getString(R.string.wws1_user__picker_text_percent_header));
      m_text.setText(getString(R.string.wws1_user__picker_text_percent));
      // Looks up the same view that textMapMin already holds.
      current_value = (TextView) findViewById(R.id.wws1_user__map_show_visible_part_input);
    }

    if (current_value.getText().toString().trim().isEmpty()) {
      nP.setValue(nP.getMinValue());
    } else {
      nP.setValue(Integer.parseInt(current_value.getText().toString()));
    }
    EditText np_text = (EditText) nP.getChildAt(1);
    // match the height of the plus/minus buttons to the text field
    np_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        np_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ImageButton button = (ImageButton) nP.getChildAt(0);
        button.getLayoutParams().height = np_text.getHeight();
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = np_text.getHeight();
        button.setLayoutParams(layoutParams);
        button = (ImageButton) nP.getChildAt(2);
        button.getLayoutParams().height = np_text.getHeight();
        layoutParams = button.getLayoutParams();
        layoutParams.height = np_text.getHeight();
        button.setLayoutParams(layoutParams);
      }
    });
    // Copied into an effectively final variable so the lambdas below can use it.
    TextView finalCurrent_value = current_value;
    ((ImageButton) nP.getChildAt(0)).setOnClickListener(v -> {
      // Plus rounds the typed value to the nearest ten and adds ten, treating empty text as 0. For
      // "47": 4.7 rounds to 5, giving 50 + 10 = 60. Above the maximum it wraps to the minimum, and
      // below the minimum it wraps to the maximum.
      long i = Math.round(((np_text.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(np_text.getText().toString())) / 10f)) * 10 + 10;
      i = i > nP.getMaxValue() ? nP.getMinValue() : i;
      np_text.setText("" + (i < nP.getMinValue() ? nP.getMaxValue() : i));
      nP.setValue(Integer.parseInt(np_text.getText().toString()));
      // Copies the result to the target text view directly, so onPause saves it even without a
      // picker value-change event.
      finalCurrent_value.setText(np_text.getText());
    });
    ((ImageButton) nP.getChildAt(2)).setOnClickListener(v -> {
      // Minus rounds the same way and subtracts ten. For "12" with a minimum of 10: 1.2 rounds to
      // 1, giving 10 - 10 = 0. That is below the minimum, so the value wraps to the maximum.
      long i = Math.round(((np_text.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(np_text.getText().toString())) / 10f)) * 10 - 10;
      i = i > nP.getMaxValue() ? nP.getMinValue() : i;
      np_text.setText("" + (i < nP.getMinValue() ? nP.getMaxValue() : i));
      nP.setValue(Integer.parseInt(np_text.getText().toString()));
      finalCurrent_value.setText(np_text.getText());
    });
    // Posting defers focus and the keyboard until the now-visible overlay has been processed.
    np_text.post(() -> {
      np_text.requestFocusFromTouch();
      InputMethodManager lManager = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      lManager.showSoftInput(np_text, 0);
    });
  }

  /**
   * Only hides the overlay. The chosen value is already in the target text view and is saved in
   * onPause.
   */
  void inactivatePicker() {
    layoutNP4.setVisibility(View.INVISIBLE);
  }

  /**
   * Handles the answer to doReset. kindOfError stays -1, becomes 0 when result is 1 and the stream
   * starts with "1", and becomes -2 when result is -2. For example, result 1 with stream "0..."
   * shows error text 1.
   */
  private final BroadcastReceiver userMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int result = Integer.parseInt(intent.getStringExtra("result"));
      String stream = intent.getStringExtra("stream");
      int kindOfError = -1;
      if (result == 1 && stream != null && !stream.isEmpty()) {
        kindOfError = stream.substring(0, 1).equals("1") ? 0 : kindOfError;
      }
      if (result == -2) {
        kindOfError = -2;
      }

      if (kindOfError != -2) {
        if (kindOfError == 0) {
          // On success, the dialog button returns to MainActivity with CLEAR_TOP and "Exit" =
          // true.
          new C_Lib_DialogText1Button(activityContext) {
            @Override
            protected void doButton() {
              Intent main2top = new Intent(UserActivity.this.getApplicationContext(), MainActivity.class);
              main2top.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              main2top.putExtra("Exit", true);
              UserActivity.this.startActivity(main2top);
            }
          }.run(getString(R.string.wws1_general_message_titel_message), getString(R.string.wws1_user_reset_text_success), getString(R.string.lib_general_message_ok));
        } else {
          CommonTools.getMessageBox(activityContext, getString(R.string.wws1_general_message_titel_message), getString(R.string.wws1_user_reset_text_error_1));
        }
      } else {
        CommonTools.getMessageBox(activityContext, getString(R.string.wws1_general_message_titel_message), getString(R.string.wws1_user_reset_text_error_2));
      }
    }
  };

  /**
   * Counts failed logins in a row. Failures 1 and 2 show failedLoginText1, and the third shows
   * failedLoginText2 and resets the count to 0. A successful login does not reset it.
   */
  int loginError;
  String failedLoginText1;
  String failedLoginText2;

  /**
   * Handles login results delivered under "streamEvent". MainActivity.berechtigung > 0 counts as
   * success: the padlock opens and MainActivity.streamGeneralData() starts. Both outcomes end by
   * clearing MainActivity's data adapter.
   */
  private class C_UserLoginReceiver extends MainActivity.C_LoginReceiver {
    @Override
    protected void doSomeThing(String event, int result) {
      // These are looked up by the same ids as the padlockClosed, padlockOpen and resetButton
      // fields. The local resetButton shadows that field.
      ImageView pl_closed = (ImageView) UserActivity.this.findViewById(R.id.user_padlock_closed);
      ImageView pl_open = (ImageView) UserActivity.this.findViewById(R.id.user_padlock_open);
      Button resetButton = (Button) UserActivity.this.findViewById(R.id.buttonreset);
      if (MainActivity.berechtigung > 0) {
        pl_closed.setVisibility(View.INVISIBLE);
        pl_open.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        Toast toast = Toast.makeText(getApplicationContext(), R.string.wws1_main_login_active, Toast.LENGTH_LONG);
        toast.show();
        MainActivity.streamGeneralData();
      } else {
        loginError++;
        pl_closed.setVisibility(View.VISIBLE);
        pl_open.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        Toast toast = Toast.makeText(getApplicationContext(), R.string.wws1_main_login_deactive, Toast.LENGTH_LONG);
        toast.show();
        if (loginError <= 2) {
          // Both messages offer a call button with the stored customer_phone. Only the text
          // changes with the failure count.
          new C_message_with_contact(activityContext, activityContext.getString(R.string.wws1_user_text_wrong_login_header), failedLoginText1,
            activityContext.getString(R.string.wws1_general_message_ok), activityContext.getString(R.string.wws1_general_message_call),
            MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", ""), activityContext.getResources().getInteger(R.integer.messagebox_textsize));
        } else {
          new C_message_with_contact(activityContext, activityContext.getString(R.string.wws1_user_text_wrong_login_header), failedLoginText2,
            activityContext.getString(R.string.wws1_general_message_ok), activityContext.getString(R.string.wws1_general_message_call),
            MainActivity.handleMemVar(activityContext, 0, "customer_phone", "", ""), activityContext.getResources().getInteger(R.integer.messagebox_textsize));
          loginError = 0;
        }
      }
      MainActivity.clearDataAdapter(MainActivity.currentActivity);
    }
  }

  /**
   * This is the instance that onResume registers for "streamEvent" and onPause unregisters.
   */
  private final C_UserLoginReceiver userNameReceiver = new C_UserLoginReceiver() {
  };
  /**
   * Stand for sort_customer values 1, 2 and 3 in that order.
   */
  RadioButton radio01, radio02, radio03;
  /**
   * Mirrors the stored show_service flag, "1" or "0".
   */
  CheckBox checkContent;
  RadioButton radio11, radio12; // del_reports_option
  RadioButton radio21, radio22, radio23, radio24; // actualize_client_option
  RadioButton radio31, radio32; // notes
  CheckBox checkIncrease;  // geo_location
  CheckBox checkActivateGPS;
  CheckBox checkMapShowMin;  // map show all or parts only
  CheckBox textNewTr_ask_sms_check;  // ask sms on newTrip?
  /**
   * Holds the name and the decrypted password. Both fields feed filterTextWatcher.
   */
  EditText textUserName;
  EditText textPassword;
  TextView textViewOption2Sub;
  TextView textViewOptionReport;
  /**
   * The two text views the picker writes into. Their text is what onPause stores.
   */
  TextView textLocTolerance;
  TextView textMapMin;
  /**
   * The plain report header, used as the base for the red demo-mode suffix.
   */
  String sOption_header_report;

  Button resetButton;
  /**
   * The client count in parentheses, placed inside the back button text.
   */
  String clientCountText;

  NumberPicker nP;
  /**
   * The overlay that holds the picker. While it is visible, back and doFinish close it instead of
   * leaving the activity.
   */
  View layoutNP4;

  /**
   * The two padlock images are always shown in opposite states, by getFirstLogin and by the login
   * receiver.
   */
  ImageView padlockClosed;
  ImageView padlockOpen;
  boolean doLogin;


}
