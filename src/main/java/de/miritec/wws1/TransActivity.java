/*
 * Collects and sends one animal-transfer announcement for the selected mandant: direction, animal
 * group and optional race, count, calendar week with a day or part of the week, an optional target
 * customer, ear numbers, a callback flag and a comment. One NumberPicker serves either as the
 * count editor or as the week editor, depending on whatPicker. The fields timeSet, week and year
 * are shared state that setWeek, setDateText, avoidPastTime and doSend read and write. An embedded
 * calendar page reports a picked day through JSInterface, which replays the normal week and day
 * taps on the main thread. doSend builds an SMS text and a '?'-separated query, stores values in
 * MainActivity and starts the request; a local broadcast then hides the progress bar and finishes
 * the activity.
 */
package de.miritec.wws1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.HTML.C_WebView;
import de.miritec.library.cast.C_message_with_contact;
import de.miritec.library.common.C_EndlessProgress;
import de.miritec.library.common.C_TextInputFilter;
import de.miritec.library.common.CalendarTools;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.DisplayTools;
import de.miritec.library.common.VarTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class TransActivity extends Activity {
    /**
     * Request code for the ear-number screen; onActivityResult acts only on results that carry
     * this code.
     */
    public static int
            LAUNCH_OHRNUMMER = 1;
    /**
     * Static, so the values outlive a single instance. direction true shows the radio0 text and is
     * sent as LART 'A'; false shows radio1 and sends 'B'. firstStart lets onWindowFocusChanged run
     * its setup once; initVars sets it back to true on every onCreate.
     */
    static boolean
            direction,
            firstStart;
    /**
     * Time part of the SMS. setDateText rewrites it whenever the date changes, and doSend appends
     * it. A single day gives the formatted date; otherwise it has the form week/year with a
     * week-part prefix.
     */
    public static String
            smsTime;
    /**
     * Type code of each animal group, indexed like the group spinner's positions. A code
     * containing 'R' shows the race list and the ear-number button; a code containing 'N' leaves
     * the direction switch free. It stays null until setAnimalGroup accepts a row.
     */
    String[]
            aAgType;
    /**
     * agMap maps a group name to its ID_AG, which is sent as TierID. arMap maps a race label to
     * the race id.
     */
    HashMap<String, Integer>
            agMap,
            arMap;
    /**
     * agMapText maps each group name to itself. arMapText maps an 'id: name' race label to the
     * bare name, which is used in texts and in the RASSE field.
     */
    HashMap<String, String>
            agMapText,
            arMapText;
    /**
     * animalKind comes from the AnimalKind extra, or -1 when the extra is absent. It chooses the
     * group types in setAnimalGroup and is passed on to the ear-number screen.
     */
    public int
            animalKind,
            kind;
    public Dialog
            dialogZielkunde;
    C_EndlessProgress
            endlessProgress;
    public C_WebView
            mWebView;
    /**
     * Maps each target-customer label shown in the dialog to its mandant id, which is sent as
     * ANKUNDE.
     */
    private HashMap<String, String>
            mandantenIdCompany;
    /**
     * Ear numbers entered on the ear-number screen. An OK result from that screen replaces the
     * whole list.
     */
    private ArrayList<C_Ohrnummer>
            ohrnummerDaten;
    /**
     * spinnerRaceArrowHeight is the race arrow's height after the first layout, and showRaceList
     * restores it. week and year are the selected calendar week and the year it falls in.
     */
    int
            spinnerRaceArrowHeight,
            week,
            year;
    public TextView
            tvZielkunde;

    public final Context
            context = this;
    /**
     * 0 while the shared picker edits the animal count, 1 while it edits the week. Every listener
     * attached to the picker branches on this value.
     */
    public int whatPicker = 0;
    /**
     * Selected time slot: 0 means none, 1 to 7 mean Monday to Sunday, and 100, 101 and 102 mean
     * start, middle and end of the week. It drives setWeek, setDateText, the Termin field and the
     * calendar preset.
     */
    int timeSet = 0;
    public Context activityContext = this;

    /**
     * The constant names equal the resource entry names of the ten tappable time views, so doTime
     * can turn a view id into a slot with valueOf.
     */
    private enum TransTime {
        wws1_trans_week_area_monday,
        wws1_trans_week_area_tuesday,
        wws1_trans_week_area_wednesday,
        wws1_trans_week_area_thursday,
        wws1_trans_week_area_friday,
        wws1_trans_week_area_saturday,
        wws1_trans_week_area_sunday,
        wws1_trans_week_begin_text,
        wws1_trans_week_middle_text,
        wws1_trans_week_end_text
    }

    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    private final C_NewTrReceiverReady newTrReceiverReady = new C_NewTrReceiverReady();
    /**
     * Attached to the comment field. It marks ?, |, <, > and = as forbidden characters and accepts
     * text of up to 3600 characters. '?' and '=' are the separators of queryStr, where the comment
     * is sent as Text.
     */
    C_TextInputFilter
            commentFilter = new C_TextInputFilter() {
                @Override
                protected boolean isCharForbidden(char inputChar) {
                    return "?|<>=".indexOf(inputChar) >= 0;
                }

                @Override
                protected boolean checkString(String currentString) {
                    return currentString.length() <= 3600;
                }
            };

    // ------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans);
        // Must run after setContentView, because initVars calls setWeek, which writes to the week
        // TextView.
        initVars();

        Intent
                intent = getIntent();

        kind = intent.getIntExtra("test", 0);
        animalKind = intent.getIntExtra("AnimalKind", -1);

        ((TextView) findViewById(R.id.wws1_quick_rep_header))
                .setText(MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");

        ((EditText) findViewById(R.id.wws1_trans_comment)).setFilters(new InputFilter[]{commentFilter});

        tvZielkunde = (TextView) findViewById(R.id.wws1_trans_zielkunde);
        tvZielkunde.setTextColor(Color.BLACK);

        // customer picks the logo image; color picks the theme resources.
        setColors(MainActivity.customer, MainActivity.color);


        // The same picker serves both the animal count and the week; whatPicker says which one it
        // is editing.
        final NumberPicker
                animalCount = (NumberPicker) findViewById(R.id.wws1_trans_picker_count_animals);

        // In count mode the chosen value goes straight to the count label. In week mode it becomes
        // the week, and the date text is rebuilt.
        animalCount.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (whatPicker == 0) {
                ((TextView) findViewById(R.id.wws1_trans_text_animal_count)).setText(String.valueOf(newVal));
            } else {
                setWeek(newVal);
                setDateText();
            }
        });

        // Child 1 of the picker is taken to be its text field; setColors, doAnimalCount and doWeek
        // assume the same.
        final EditText animalCountEditText = (EditText) animalCount.getChildAt(1);

        // Anpassen der Numberpicker EditText Schriftgröße (hardcodiert)
        animalCountEditText.setTextSize((int) (getResources().getDimension(R.dimen.wws1_activity_trans__numberpicker__textsize) / getResources().getDisplayMetrics().density));

        // Edit text listener to change value of numberpicker
        animalCountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies a typed week at once, but only in week mode. Empty text is skipped so
                // that parseInt never sees it.
                if (whatPicker == 1 && !s.toString().trim().isEmpty()) {
                    int value = Integer.parseInt(s.toString());
                    setWeek(value);
                    setDateText();
                }
            }
        });

        // The keyboard action hides the keyboard, applies a typed week, and closes the picker.
        // Returning false leaves the action to the default handling as well.
        animalCountEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Hide the soft keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (whatPicker == 1 && !animalCountEditText.getText().toString().trim().isEmpty()) {
                int value = Integer.parseInt(animalCountEditText.getText().toString());
                setWeek(value);
                setDateText();
            }
            inactivateAnimalCount();
            return false;
        });

        // An open drawer means direction true and a closed drawer means false. The direction label
        // follows both listeners.
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.wws1_trans__switch_direction);

        // Direction switcher
        slidingDrawer.setOnDrawerOpenListener(() -> {
            direction = true;
            ((TextView) findViewById(R.id.wws1_trans_text_direction)).setText(getString(R.string.wws1_trans__radio0));
        });
        slidingDrawer.setOnDrawerCloseListener(() -> {
            direction = false;
            ((TextView) findViewById(R.id.wws1_trans_text_direction)).setText(getString(R.string.wws1_trans__radio1));
        });

        //AnimalGroup: Spinner listener
        Spinner spinner = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
        // Re-evaluated on every group selection. The race spinner, its arrow and the ear-number
        // button are enabled and shown only for a type containing 'R'. For example, 'NR' shows
        // them and 'S' hides them.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                if (aAgType != null) {
                    if (aAgType[pos].matches(".*R.*")) {
                        setRaceListEnabled(true);
                        showRaceList();
                        setOhrnummernButtonEnabled(true);
                        showOhrnummernButton();
                    } else {
                        setRaceListEnabled(false);
                        hideRaceList();
                        setOhrnummernButtonEnabled(false);
                        hideOhrnummernButton();
                    }
                } else {
                    // No types have been loaded yet, so the views are only hidden and their
                    // enabled flags are left as they are.
                    hideRaceList();
                    hideOhrnummernButton();
                }
                // The direction switch also depends on the type that was just selected.
                actualizeSwitchDirection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        findViewById(R.id.wws1_trans_week_begin_text);

        ((TextView) findViewById(R.id.wws1_trans_text_animal_count)).setText(String.valueOf(100));

        // Order matters here: resetWeek writes the current week into the week label before
        // setDateText parses it. setAnimalGroup runs later, in onWindowFocusChanged, so
        // actualizeSwitchDirection still finds no group adapter here and locks the switch.
        resetWeek();

        setRace();

        setZielkunde();

        setDateText();

        actualizeSwitchDirection();

        // Starts loading the calendar page now, so that openCalendar only has to configure and
        // show it.
        initCalendar();


        // Created last; onResume reads it and onActivityResult may replace it.
        ohrnummerDaten = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ImageView light = (ImageView) findViewById(R.id.wws1_quick_rep_save_light);
        // The save light reflects MainActivity.newTr_receiver_isBusy, a flag held outside this
        // activity, so a pending send is still shown after the screen resumes.
        if (MainActivity.newTr_receiver_isBusy) {
            DisplayTools.showActionStart(getApplicationContext(), null, light);
        } else {
            DisplayTools.showActionEnd(getApplicationContext(), null, light);
        }

        // Listens for the completion broadcast of the request started in doSend.
        LocalBroadcastManager.getInstance(this).registerReceiver(newTrReceiverReady, new IntentFilter("newTrReceiverReady"));

        RelativeLayout
                endlessBar = (RelativeLayout) findViewById(R.id.wws1__trans__endlessbar_layout);

        Button ohrnummernButton = (Button) findViewById(R.id.wws1_trans_button_ohrnummern);
        // The button label shows how many ear numbers are currently held.
        ohrnummernButton.setText("Ohrnummern eingeben (bisher: " + ohrnummerDaten.size() + ")");

        NumberPicker animalCount = (NumberPicker) findViewById(R.id.wws1_trans_picker_count_animals);
        TextView
                animalCountText = (TextView) findViewById(R.id.wws1_trans_text_animal_count);

        // Raises the animal count when more ear numbers have been entered than animals.
        // onActivityResult runs before onResume, so the list returned by the ear-number screen is
        // already stored here.
        // The picker is set only while it is the count picker; as the week picker its value is the week.
        if (ohrnummerDaten.size() > Integer.parseInt(animalCountText.getText().toString())) {
            if (whatPicker == 0) animalCount.setValue(ohrnummerDaten.size());
            animalCountText.setText(String.valueOf(ohrnummerDaten.size()));
        }

        // A fresh progress object is built on every resume and is handed the previous instance, if
        // there is one.
        endlessProgress = new C_EndlessProgress(this.activityContext, endlessBar, endlessProgress);
        endlessProgress.run();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, after the window first gains focus and the views have been laid out, so the
        // arrow's measured height is no longer zero. Before this, showRaceList would collapse the
        // arrow to height 0.
        if (firstStart) {
            spinnerRaceArrowHeight = findViewById(R.id.wws1_trans_animal_race_arrow).getHeight();
            showRaceList();
            // The target-customer field is shown only for customer 1.
            if (MainActivity.customer == 1)
                showZielkundeList();
            showOhrnummernButton();

            // The group list is loaded only at this point; the empty-list message below depends on
            // the result.
            setAnimalGroup();
            firstStart = false;

            doMessageEmptyTGList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(newTrReceiverReady);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker, committing a typed week just as the keyboard action
        // does. Next it closes an open calendar. Only when neither is open does it leave the
        // screen.
        View animalCount = findViewById(R.id.wws1_trans_layout_4_numberpicker);
        View calendar = findViewById(R.id.wws1_trans_layout_4_calendar);
        if (animalCount.getVisibility() == android.view.View.VISIBLE) {
            if (whatPicker == 1) {
                NumberPicker weekPicker = (NumberPicker) findViewById(R.id.wws1_trans_picker_count_animals);
                EditText weekPickerEditText = (EditText) weekPicker.getChildAt(1);
                if (!weekPickerEditText.getText().toString().trim().isEmpty()) {
                    int value = Integer.parseInt(weekPickerEditText.getText().toString());
                    setWeek(value);
                    setDateText();
                }
            }
            inactivateAnimalCount();
        } else if (calendar.getVisibility() == android.view.View.VISIBLE) {
            postClickCalendarCancel();
        } else {
            super.onBackPressed();
        }
    }

    public void doFinish(View view) {
        // Header back button: closes the picker if it is visible, otherwise finishes without
        // sending.
        if (findViewById(R.id.wws1_trans_layout_4_numberpicker).getVisibility() == android.view.View.VISIBLE) {
            inactivateAnimalCount();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the ear-number screen replaces the list; a cancel keeps the
        // previous entries. onResume, which runs right after, counts the new list.
        if (requestCode == LAUNCH_OHRNUMMER) {
            if (resultCode == RESULT_OK) {
                // Get data from other activity
                ohrnummerDaten = data.getParcelableArrayListExtra("ohrnummerDaten");
            }
        }
    }

    /**
     * customer selects the logo (1, 4, 13, 15, 16, or a default). color selects one of four themes
     * (1, 2, 3, or a default) for the background, back and menu buttons, picker text field,
     * highlight colours, slider handle, phone icon and callback box.
     */
    private void setColors(int customer, int color) {
        // Set background image, help button, back button and animal count
        RelativeLayout
                entireLayout = (RelativeLayout) findViewById(R.id.wws1_trans);
        ImageView
                imageLogo = (ImageView) findViewById(R.id.imageLogoMais),
                backImageButton = (ImageView) findViewById(R.id.wws1_quick_rep_return),
                userButton = (ImageView) findViewById(R.id.wws1_trans_user);
        NumberPicker animalCount = (NumberPicker)
                findViewById(R.id.wws1_trans_picker_count_animals);
        // Children 0, 1 and 2 of the picker are cast to up button, text field and down button. A
        // different child order would throw ClassCastException.
        ImageButton
                plusBtn = (ImageButton) animalCount.getChildAt(0);
        EditText
                animalCountEditText = (EditText) animalCount.getChildAt(1);
        ImageButton
                minusBtn = (ImageButton) animalCount.getChildAt(2);
        plusBtn.setBackgroundResource(R.drawable.lib_selector_background_numberpicker_grey_plus);
        plusBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        minusBtn.setBackgroundResource(R.drawable.lib_selector_background_numberpicker_grey_minus);
        minusBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        EditText
                comment = findViewById(R.id.wws1_trans_comment);
        SlidingDrawer
                switchDirection = (SlidingDrawer) findViewById(R.id.wws1_trans__switch_direction);
        ImageView
                switchHandle = (ImageView) findViewById(R.id.wws1_activity_trans__slider_image_handle);
        ImageView
                callZielkunde = (ImageView) findViewById(R.id.wws1_trans_call_marketer);
        CheckBox
                callMeBack = (CheckBox) findViewById(R.id.wws1_trans_callback);

        // Set logo and birds image
        switch (customer) {
            case 1:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf));
                break;
            case 4:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_toe));
                break;
            case 13:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta));
                break;
            case 15:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv));
                break;
            case 16:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
                break;
            default:
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
        }

        switch (color) {
            case 1:
                entireLayout.setBackgroundResource(R.drawable.background_main_vzf);
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
                userButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
                animalCountEditText.setBackgroundResource(R.drawable.wws1_trans_numberpicker_editview_background_vzf);
                animalCountEditText.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_vzf));
                comment.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_vzf));

                switchDirection.setBackgroundResource(R.drawable.wws1_background_trans__switch_direction__basic);
                switchHandle.setImageDrawable(getResources().getDrawable(R.drawable.wws1_background_trans__switch_direction__handle_blue));

                callZielkunde.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_phone_blue));

                callMeBack.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_blue_white_border));
                break;
            case 2:
                entireLayout.setBackgroundResource(R.drawable.background_main_rvv1);
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                userButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                animalCountEditText.setBackgroundResource(R.drawable.wws1_trans_numberpicker_editview_background_rvv1);
                animalCountEditText.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_rvv1));
                comment.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_rvv1));

                switchDirection.setBackgroundResource(R.drawable.wws1_background_trans__switch_direction__basic);
                switchHandle.setImageDrawable(getResources().getDrawable(R.drawable.wws1_background_trans__switch_direction__handle_green));

                callZielkunde.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_phone_green));

                callMeBack.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_green_white_border));
                break;
            case 3:
                entireLayout.setBackgroundResource(R.drawable.background_main_rvv2);
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                userButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                animalCountEditText.setBackgroundResource(R.drawable.wws1_trans_numberpicker_editview_background_rvv2);
                animalCountEditText.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_rvv2));
                comment.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_rvv2));

                switchDirection.setBackgroundResource(R.drawable.wws1_background_trans__switch_direction__basic);
                switchHandle.setImageDrawable(getResources().getDrawable(R.drawable.wws1_background_trans__switch_direction__handle_green));

                callZielkunde.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_phone_green));

                callMeBack.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_green_white_border));
                break;
            default:
                entireLayout.setBackgroundResource(R.drawable.background_main_mais);
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                userButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                animalCountEditText.setBackgroundResource(R.drawable.wws1_trans_numberpicker_editview_background_mais);
                animalCountEditText.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_mais));
                comment.setHighlightColor(getResources().getColor(R.color.wws1_user_text_highlighted_mais));

                switchDirection.setBackgroundResource(R.drawable.wws1_background_trans__switch_direction__basic);
                switchHandle.setImageDrawable(getResources().getDrawable(R.drawable.wws1_background_trans__switch_direction__handle_green));

                callZielkunde.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_phone_green));

                callMeBack.setButtonDrawable(getResources().getDrawable(R.drawable.lib_selector_option_image_green_white_border));
        }
    }

    /**
     * Opens the shared picker in count mode with a range of 0 to 5000. The header names the
     * selected group, the date line is cleared, and the picker starts from the count label's
     * value.
     */
    public void doAnimalCount(View view) {
        findViewById(R.id.wws1_trans_layout_4_numberpicker).setVisibility(android.view.View.VISIBLE);

        final NumberPicker nP = findViewById(R.id.wws1_trans_picker_count_animals);
        nP.setMaxValue(5000);
        nP.setMinValue(0);
        whatPicker = 0;

        TextView pTV_header = findViewById(R.id.wws1_trans_picker_header);
        pTV_header.setText(R.string.wws1_trans_text_input_count_header_text);
        if (((Spinner) findViewById(R.id.wws1_trans_animal_kind)).isEnabled()) {
            pTV_header.setText(pTV_header.getText() + " " + ((Spinner) findViewById(R.id.wws1_trans_animal_kind)).getSelectedItem().toString());
        } else {
            pTV_header.setText(pTV_header.getText() + " 2131689903");
        }
        ((TextView) findViewById(R.id.wws1_trans_picker_text_date)).setText("");

        final TextView tV = (TextView) findViewById(R.id.wws1_trans_text_animal_count);
        nP.setValue(Integer.parseInt(tV.getText().toString()));

        final EditText np_text = (EditText) nP.getChildAt(1);

        // Set number picker up button and down button size dependent on the edit text height
        np_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the buttons are resized only once, after
                // the text field has a height.
                np_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageButton
                        npUp = (ImageButton) nP.getChildAt(0);
                npUp.getLayoutParams().height = np_text.getHeight();
                ViewGroup.LayoutParams layoutParams = npUp.getLayoutParams();
                layoutParams.height = np_text.getHeight();
                npUp.setLayoutParams(layoutParams);

                ImageButton
                        npDown = (ImageButton) nP.getChildAt(2);
                npDown.getLayoutParams().height = np_text.getHeight();
                layoutParams = npDown.getLayoutParams();
                layoutParams.height = np_text.getHeight();
                npDown.setLayoutParams(layoutParams);
            }
        });

        ImageButton
                npUp = (ImageButton) nP.getChildAt(0);
        // The up button sets both the picker and the count label, so the label changes even when
        // no scroll event fires.
        npUp.setOnClickListener(v -> {
            // Rounds to the nearest ten, then steps by ten. For example, 47 becomes 50 and then
            // 60; the down button gives 40. Empty text counts as 0.
            int value = Math.round(VarTools.StrToIntIgnoreEmpty(np_text.getText().toString()) / 10f) * 10 + 10;
            nP.setValue(value);
            tV.setText(String.valueOf(value));
        });

        ImageButton
                npDown = (ImageButton) nP.getChildAt(2);
        npDown.setOnClickListener(v -> {
            // Same rounding as the up button, minus ten, and never below zero. For example, 47
            // rounds to 50 and gives 40; 3 rounds to 0, gives -10 and is raised to 0.
            int value = Math.max(0, Math.round(VarTools.StrToIntIgnoreEmpty(np_text.getText().toString()) / 10f) * 10 - 10);
            nP.setValue(value);
            tV.setText(String.valueOf(value));
        });

        // Posted, so that focus and the keyboard are requested after the picker has become
        // visible.
        np_text.post(() -> {
            np_text.requestFocusFromTouch();
            ((InputMethodManager) activityContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(np_text, 0);
        });
    }

    /**
     * Opens the shared picker in week mode with a range of 1 to the number of weeks in the current
     * year. It shows the current date text and starts from the week label.
     */
    public void doWeek(View view) {
        findViewById(R.id.wws1_trans_layout_4_numberpicker).setVisibility(android.view.View.VISIBLE);

        final NumberPicker nP = findViewById(R.id.wws1_trans_picker_count_animals);

        // Check actual week
        year = Calendar.getInstance().get(Calendar.YEAR);

        // The range always uses the current year, even when the selected week belongs to the next
        // year.
        nP.setMaxValue(CalendarTools.getWeeksOfYear(year));
        nP.setMinValue(1);
        whatPicker = 1;

        ((TextView) findViewById(R.id.wws1_trans_picker_header)).setText(R.string.wws1_trans_text_input_week_header_text);

        TextView textDate = findViewById(R.id.wws1_trans_text_date);
        ((TextView) findViewById(R.id.wws1_trans_picker_text_date)).setText(textDate.getText());

        final TextView tV = (TextView) findViewById(R.id.wws1_trans_week);
        nP.setValue(Integer.parseInt(tV.getText().toString()));

        final EditText np_text = (EditText) nP.getChildAt(1);

        // Set number picker up button and down button size dependent on the edit text height
        np_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                np_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageButton
                        npUp = (ImageButton) nP.getChildAt(0);
                npUp.getLayoutParams().height = np_text.getHeight();
                ViewGroup.LayoutParams layoutParams = npUp.getLayoutParams();
                layoutParams.height = np_text.getHeight();
                npUp.setLayoutParams(layoutParams);

                ImageButton
                        npDown = (ImageButton) nP.getChildAt(2);
                npDown.getLayoutParams().height = np_text.getHeight();
                layoutParams = npDown.getLayoutParams();
                layoutParams.height = np_text.getHeight();
                npDown.setLayoutParams(layoutParams);
            }
        });

        ImageButton
                npUp = (ImageButton) nP.getChildAt(0);
        // Empty text gives 1. At the maximum the value wraps to the minimum, 1; otherwise it steps
        // up by one. Each step rebuilds the date text.
        npUp.setOnClickListener(v -> {
            int value;
            if (np_text.getText().toString().trim().isEmpty()) {
                value = 1;
            } else {
                if (Integer.parseInt(np_text.getText().toString()) >= nP.getMaxValue()) {
                    value = nP.getMinValue();
                } else {
                    value = Integer.parseInt(np_text.getText().toString()) + 1;
                }
            }
            nP.setValue(value);
            tV.setText(String.valueOf(value));
            setDateText();
        });

        ImageButton
                npDown = (ImageButton) nP.getChildAt(2);
        // Down wraps from 1 to the year's last week; empty text gives 1.
        npDown.setOnClickListener(v -> {
            int value;
            if (np_text.getText().toString().trim().isEmpty()) {
                value = 1;
            } else {
                if (Integer.parseInt(np_text.getText().toString()) <= nP.getMinValue()) {
                    value = nP.getMaxValue();
                } else {
                    value = Integer.parseInt(np_text.getText().toString()) - 1;
                }
            }
            nP.setValue(value);
            tV.setText(String.valueOf(value));
            setDateText();
        });

        np_text.post(() -> {
            np_text.requestFocusFromTouch();
            ((InputMethodManager) activityContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(np_text, 0);
        });
    }

    void inactivateAnimalCount() {
        findViewById(R.id.wws1_trans_layout_4_numberpicker).setVisibility(android.view.View.INVISIBLE);
    }

    /**
     * Sets week to k, except when the current slot in the current week is already over. In that
     * case it moves one week on, wrapping after the year's last week to 1. It then writes the week
     * label and adjusts year.
     */
    void setWeek(int k) {
        // Set week, actual week
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);

        // New week
        week = k;
        // Example: today is Wednesday of week 20, timeSet is 2 (Tuesday) and k is 20.
        // avoidPastTime is true, so the week becomes 21.
        if (avoidPastTime(timeSet)) {
            if (week == CalendarTools.getWeeksOfYear(c.get(Calendar.YEAR))) {
                week = 1;
            } else {
                week++;
            }
        }

        TextView textWeek = findViewById(R.id.wws1_trans_week);
        textWeek.setText(String.valueOf(week));
        // A week below today's week is taken to lie in the next year. After a shift, avoidPastTime
        // sees a week other than today's and returns false, so a wrap to 1 raises the year through
        // the first condition only.
        if (week < c.get(Calendar.WEEK_OF_YEAR) || avoidPastTime(timeSet)) {
            year++;
        }
    }

    /**
     * Removes the selection background from all ten slot views before doTime highlights one of
     * them.
     */
    void resetDate() {
        // Reset the backgrounds of all weekdays

        //Get week days
        RelativeLayout
                wwsMonday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_monday),
                wwsTuesday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_tuesday),
                wwsWednesday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_wednesday),
                wwsThursday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_thursday),
                wwsFriday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_friday),
                wwsSaturday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_saturday),
                wwsSunday = (RelativeLayout) findViewById(R.id.wws1_trans_week_area_sunday);

        //Get week empty drawables
        TextView
                txBeginning = (TextView) findViewById(R.id.wws1_trans_week_begin_text),
                txMiddle = (TextView) findViewById(R.id.wws1_trans_week_middle_text),
                txEnd = (TextView) findViewById(R.id.wws1_trans_week_end_text);

        wwsMonday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsTuesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsWednesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsThursday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsFriday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsSaturday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        wwsSunday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);

        txBeginning.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        txMiddle.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
        txEnd.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
    }

    /**
     * Click handler of the slot views. valueOf throws IllegalArgumentException for a view whose id
     * name is not a TransTime constant.
     */
    public void doTime(View view) {
        // What wws was clicked (day, when)
        TransTime textClicked = TransTime.valueOf(this.getResources().getResourceEntryName(view.getId()));

        // Change dates on click
        // Set background
        resetDate();

        // Set time according to tag
        int newTimeSet = 0;
        // Day codes 1 to 7 follow Monday to Sunday; 100 to 102 are the week parts. For Monday and
        // for the three week parts, the clicked view itself is highlighted.
        switch (textClicked) {
            case wws1_trans_week_area_monday:
                newTimeSet = 1;
                break;
            case wws1_trans_week_area_tuesday:
                newTimeSet = 2;
                view = findViewById(R.id.wws1_trans_week_area_tuesday);
                break;
            case wws1_trans_week_area_wednesday:
                newTimeSet = 3;
                view = findViewById(R.id.wws1_trans_week_area_wednesday);
                break;
            case wws1_trans_week_area_thursday:
                newTimeSet = 4;
                view = findViewById(R.id.wws1_trans_week_area_thursday);
                break;
            case wws1_trans_week_area_friday:
                newTimeSet = 5;
                view = findViewById(R.id.wws1_trans_week_area_friday);
                break;
            case wws1_trans_week_area_saturday:
                newTimeSet = 6;
                view = findViewById(R.id.wws1_trans_week_area_saturday);
                break;
            case wws1_trans_week_area_sunday:
                newTimeSet = 7;
                view = findViewById(R.id.wws1_trans_week_area_sunday);
                break;
            case wws1_trans_week_begin_text:
                newTimeSet = 100;
                break;
            case wws1_trans_week_middle_text:
                newTimeSet = 101;
                break;
            case wws1_trans_week_end_text:
                newTimeSet = 102;
                break;
        }

        timeSet = newTimeSet;
        view.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count2);

        // Get week and set
        TextView
                tmpW = (TextView) findViewById(R.id.wws1_trans_week);
        // Reapplies the shown week with the new slot, so picking a slot that is already over in
        // the current week moves the selection to the next week.
        setWeek(Integer.parseInt(tmpW.getText().toString()));

        // Set date text
        setDateText();
    }

    /**
     * Validates with proofInputs and shows a message box on failure. Otherwise it builds
     * messageForSms, the queryStr sent with the NEWTR request, and longMessage, then starts the
     * request.
     */
    public void doSend(View view) {
        String error, error_header;
        int error_no;
        if ((error_no = proofInputs()) != 1) {
            switch (error_no) {
                case -1:
                    error = getString(R.string.wws1_trans__error_1);
                    break;
                case -2:
                    error = getString(R.string.wws1_trans__error_2);
                    break;
                case -5:
                    error = getString(R.string.wws1_trans__error_5);
                    break;
                default:
                    // proofInputs returns only 1, -1, -2 or -5, so its results never reach this
                    // branch.
                    error = null;
            }
            error_header = getString(R.string.lib_general_message_title_error);
            CommonTools.getMessageBox(
                    this,
                    error_header,
                    error
            );
        } else {
            TextView
                    textTierAnzahl = (TextView) findViewById(R.id.wws1_trans_text_animal_count);
            Spinner
                    spinnerTier = (Spinner) findViewById(R.id.wws1_trans_animal_kind),
                    spinnerRasse = (Spinner) findViewById(R.id.wws1_trans_animal_race);
            CheckBox
                    cb = (CheckBox) findViewById(R.id.wws1_trans_callback);

            // Mandant Nr.
            String
                    messageForSms =
                    MainActivity.listMandantNr +
                            (MainActivity.listMandantPhone != null ?
                                    ", Tel:" + MainActivity.listMandantPhone : "") +
                            ", ";

            // The SMS reads: nr, optional Tel, direction, count and group, optional race, smsTime,
            // optional callback text, all joined by ', '.
            messageForSms =
                    messageForSms +
                            (!direction ?
                                    getString(R.string.wws1_trans__radio1) :
                                    getString(R.string.wws1_trans__radio0));

            String name = Objects.requireNonNull(agMapText.get(spinnerTier.getSelectedItem().toString())).trim();
            // Group names longer than 20 characters are cut to 19 characters plus '..'. For
            // example, a 25-character name becomes 21 characters.
            if (name.length() > 20) {
                name = name.substring(0, 19) + "..";
            }
            messageForSms =
                    messageForSms +
                            ", " + textTierAnzahl.getText().toString() +
                            " " + name;
            if (isRace()) {
                name = arMapText.get(spinnerRasse.getSelectedItem().toString());
                // Race names longer than 32 characters are cut to 31 characters plus '..'.
                if (name != null && name.length() > 32) {
                    name = name.substring(0, 31) + "..";
                }
                messageForSms = messageForSms + ", " + name;
            }
            messageForSms = messageForSms + ", " + smsTime;

            if (cb.isChecked()) {
                messageForSms = messageForSms + ", " + getString(R.string.wws1_trans__wws1_trans_callback__text);
            }

            String
                    week_saved,
                    year_saved,
                    when_saved,
                    direction_saved = (!direction ? "B" : "A");

            String
                    longMessage;

            String
                    numberAnimals = textTierAnzahl.getText().toString();

            String
                    queryTGID = Objects.requireNonNull(agMap.get(spinnerTier.getSelectedItem().toString())).toString(),
                    queryStr,
                    direction_text;

            week_saved = ((TextView) findViewById(R.id.wws1_trans_week)).getText().toString();
            // Index 3 of setDateText's result is the year of the week's last day, since
            // setDateText builds the end date from indices 3 to 5. The call also refreshes smsTime
            // and the date labels.
            year_saved =
                    String.valueOf(setDateText()[3]);

            // Termin is 'M' for middle and 'E' for end of the week. Days 1 to 7 send their digit,
            // no slot sends '0', and the week start (100) sends 'A'.
            switch (timeSet) {
                case 101:
                    when_saved = "M";
                    break;
                case 102:
                    when_saved = "E";
                    break;
                default:
                    when_saved =
                            (timeSet < 100 ?
                                    String.valueOf(timeSet) :
                                    "A");
                    break;
            }

            TextView comment = (TextView) findViewById(R.id.wws1_trans_comment);

            String rasse = "";
            // The race is sent only while the race spinner is expanded, which is the same test
            // isRace uses.
            if (spinnerRasse.getLayoutParams().height != 0) {
                // Mit Rasse
                rasse = arMapText.get(spinnerRasse.getSelectedItem().toString());
            }

            String ohrmarken = ohrnummerDatenToString();
            // Each field is written as '?NAME=' followed by its value. commentFilter keeps both
            // separators out of the comment.
            queryStr =
                    "?LART=" + direction_saved +
                            "?Count=" + numberAnimals +
                            "?TierID=" + queryTGID +
                            "?Jahr=" + year_saved +
                            "?KW=" + week_saved +
                            "?Termin=" + when_saved +
                            "?Text=" + comment.getText().toString().trim() +
                            "?CB=" + (cb.isChecked() ? "1" : "0") +
                            "?RASSE=" + rasse +
                            "?OHRMARKEN=" + ohrmarken +
                            "?ANKUNDE=" + mandantenIdCompany.get(tvZielkunde.getText().toString());


            TextView dateText = (TextView) findViewById(R.id.wws1_trans_text_date);
            direction_text =
                    getString(!direction ? R.string.wws1_trans__radio1 :
                            R.string.wws1_trans__radio0);
            // A single day is shown with the short 'at' prefix; a week part or no slot uses the
            // short 'from' prefix.
            longMessage =
                    direction_text + "\n\n" +
                            numberAnimals + " " +
                            agMapText.get(spinnerTier.getSelectedItem().toString()) + "\n" +
                            (timeSet != 0 && timeSet < 100 ?
                                    getString(R.string.wws1_trans_text_date_text_at_short) :
                                    getString(R.string.wws1_trans_text_date_text_from_short)) +
                            dateText.getText().toString() + "\n" +
                            getString(R.string.wws1_trans__send_question);

            final View saveButton = findViewById(R.id.wws1_trans_button_save);

            ImageView
                    light = (ImageView) findViewById(R.id.wws1_quick_rep_save_light);
            DisplayTools.showActionStart(getApplicationContext(), saveButton, light);

            // The SMS text, comment and callback flag are stored in static fields of MainActivity
            // for use outside this activity.
            MainActivity.newTr_message = messageForSms;
            MainActivity.newTr_comment = ((EditText) comment).getText().toString().trim();
            MainActivity.newTr_callback = cb.isChecked();

            // The progress bar stays visible until C_NewTrReceiverReady receives the
            // 'newTrReceiverReady' broadcast.
            endlessProgress.setVisibility(true);
            MainActivity.startLogin(
                    getApplicationContext(),
                    "NEWTR",
                    "streamEvent_NEWTR",
                    "",
                    MainActivity.listMandantID,
                    queryStr,
                    null);
        }
    }


    /**
     * Loads the groups for animalKind from the animal_group table into agMap, agMapText, aAgType
     * and the group spinner. It empties and disables the spinner when no row matches.
     */
    void setAnimalGroup() {
        String
                agType0 = "NS",
                agType1;

        // animalKind 0 selects types S and NS, and 1 selects R and NR. Any other value, including
        // the default -1, selects NS and NR.
        switch (animalKind) {
            case 0:
                agType0 = "S";
                agType1 = "NS";
                break;
            case 1:
                agType0 = "R";
                agType1 = "NR";
                break;
            default:
                agType1 = "NR";
                break;
        }

        agMap.clear();
        aAgType = null;

        // Rows of either type come back sorted by AG_name.
        Cursor
                c =
                MainActivity.db.query(
                        "animal_group",
                        null,
                        "AG_type=? or AG_type=?",
                        new String[]{agType0, agType1},
                        null,
                        null,
                        "AG_name"
                );
        String[] textWS = new String[0];
        int pos = 0;

        // Two passes over the same cursor: the first takes agType0 rows and the second agType1
        // rows. The spinner therefore lists the first type alphabetically, then the second. For
        // example, with kind 0, rows A (NS), B (S) and C (NS) give B, A, C.
        for (
                int
                        countSplit = 1;
                countSplit <= 2;
                ++countSplit
        ) {
            if (c.moveToFirst()) {
                if (countSplit == 1) {
                    // Sized to all rows. The two types differ and the query returns only those
                    // two, so each row fills exactly one slot.
                    textWS = new String[c.getCount()];
                }
                while (!c.isAfterLast()) {
                    String tmpAGType = c.getString(c.getColumnIndex("AG_type")).trim();

                    if (
                            ((countSplit == 1) && (tmpAGType.equals(agType0)))
                                    ||
                                    ((countSplit == 2) && (tmpAGType.equals(agType1)))
                    ) {
                        String AGName = c.getString(c.getColumnIndex("AG_name")).trim();
                        int AGid = c.getInt(c.getColumnIndex("ID_AG"));
                        agMap.put(AGName, AGid);
                        agMapText.put(AGName, AGName);
                        textWS[pos++] = AGName;
                        // aAgType grows by one for each accepted row, which keeps index i equal to
                        // spinner position i.
                        aAgType = CommonTools.incSimpleStringArray(aAgType, 1);
                        aAgType[aAgType.length - 1] = tmpAGType;
                    }
                    c.moveToNext();
                }
            }
        }

        Spinner
                spinnerTier;

        spinnerTier = (Spinner) findViewById(R.id.wws1_trans_animal_kind);

        // No groups: the spinner is emptied and disabled, and the race list, target field and
        // ear-number button are hidden. doMessageEmptyTGList reports this after first focus.
        if (c.getCount() == 0) {
            spinnerTier.setAdapter(null);
            spinnerTier.setEnabled(false);

            setRaceListEnabled(false);
            hideRaceList();

            // Hide zielkunde
            hideZielkundeList();

            setOhrnummernButtonEnabled(false);
            hideOhrnummernButton();
        } else {
            spinnerTier.setEnabled(true);

            ArrayAdapter<String> adapterWS = new ArrayAdapter<>(this,
                    R.layout.widget_trans_spinner, R.id.spinnerTarget, textWS);
            adapterWS.setDropDownViewResource(R.layout.widget_trans_spinner);
            spinnerTier.setAdapter(adapterWS);
        }

        c.close();
    }

    /**
     * Builds race labels from two parallel resource arrays in the form 'id: name'. For example, id
     * 7 and name N give '7: N', which arMap maps to 7 and arMapText maps to N.
     */
    void setRace() {
        String[]
                aRasse = getResources().getStringArray(R.array.activity_trans_race_array);
        int[]
                aRasseID = getResources().getIntArray(R.array.activity_trans_race_id_array);

        String
                textWS[] = new String[aRasse.length],
                tmpString;

        // With no races, no adapter is set, and proofInputs then reports error -1.
        if (aRasse.length == 0) {
            return;
        }

        // Define rasse, and put to hashtable
        for (
                int
                        i = 0;
                i < aRasse.length;
                i++
        ) {
            textWS[i] = tmpString = aRasseID[i] + ": " + aRasse[i];

            arMap.put(tmpString, aRasseID[i]);
            arMapText.put(textWS[i], aRasse[i]);
        }

        // Set adapter
        ArrayAdapter<String>
                adapterRace = new ArrayAdapter<>(this,
                R.layout.widget_trans_spinner, R.id.spinnerTarget, textWS);

        Spinner
                spinner = (Spinner) findViewById(R.id.wws1_trans_animal_race);

        adapterRace.setDropDownViewResource(R.layout.widget_trans_spinner);
        spinner.setAdapter(adapterRace);
    }

    /**
     * Builds the target-customer choices from MainActivity's mandant list and attaches the tap
     * handler that opens a searchable selection dialog.
     */
    void setZielkunde() {
        ArrayList<C_mandant_list_adapter>
                mData = MainActivity.dataAdapter.getaListOrig();
        C_mandant_list_adapter
                mDataRow;

        mandantenIdCompany = new HashMap<>();

        ArrayList<String>
                listData = new ArrayList<>();

        // The first entry lets the user clear the target. It has no key in mandantenIdCompany.
        listData.add("Kein Zielkunde");
        for (
                int
                        i = 0;
                i < mData.size();
                ++i
        ) {
            mDataRow = mData.get(i);

            // The current mandant is left out of the list.
            if (mDataRow.getMandant_nr().equals(MainActivity.listMandantNr)) {
                continue;
            }

            // Label: the mandant number followed by each non-blank field, separated by commas.
            // When two labels are identical, the map keeps the id of the later row.
            listData.add(
                    mDataRow.getMandant_nr() +
                            (Objects.equals(mDataRow.getC_vvvo().trim(), "") ?
                                    "" :
                                    ", " + mDataRow.getC_vvvo()) +
                            (Objects.equals(mDataRow.getMandant_name_compound().trim(), "") ?
                                    "" :
                                    ", " + mDataRow.getMandant_name_compound()) +
                            (Objects.equals(mDataRow.getMandant_name_add().trim(), "") ?
                                    "" :
                                    ", " + mDataRow.getMandant_name_add()) +
                            (Objects.equals(mDataRow.getMandant_loc().trim(), "") ?
                                    "" :
                                    ", " + mDataRow.getMandant_loc()));
            mandantenIdCompany.put(listData.get(listData.size() - 1), mDataRow.getIDMandant());
        }

        // Tapping the field clears it and builds a new dialog each time.
        tvZielkunde.setOnClickListener(view -> {
            tvZielkunde.setText("");
            dialogZielkunde = new Dialog(this);

            dialogZielkunde.setContentView(MainActivity.color == 1 ? R.layout.dialog_searchable_spinner_blue : R.layout.dialog_searchable_spinner_green);

            // The size is given in pixels.
            Objects.requireNonNull(dialogZielkunde.getWindow()).setLayout(900, 1800);
            dialogZielkunde.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogZielkunde.show();

            EditText editText = dialogZielkunde.findViewById(R.id.edit_text);

            ListView listView = dialogZielkunde.findViewById(R.id.list_view);

            ArrayAdapter<String> adapter = new FilteredArrayAdapter(this, R.layout.simple_list_item_zielkunde, listData);
            listView.setAdapter(adapter);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The list is filtered again on every keystroke.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            listView.setOnItemClickListener((parent, v, position, id) -> {
                String item = adapter.getItem(position);
                // Choosing the first entry leaves the field empty.
                tvZielkunde.setText(item != null && item.equals("Kein Zielkunde") ? "" : item);
                dialogZielkunde.cancel();
            });

            dialogZielkunde.setOnCancelListener(dialogInterface -> {
                editText.setText("");
            });

            // The field was cleared on tap, so the search starts empty.
            editText.setText(tvZielkunde.getText());
            editText.requestFocus();
            // Show the soft keyboard
            WindowCompat.getInsetsController(this.getWindow(), editText).show(WindowInsetsCompat.Type.ime());
            editText.selectAll();
        });
    }

    /**
     * Sets firstStart and creates the four maps before setRace and setAnimalGroup fill them, then
     * applies the current week through setWeek.
     */
    void initVars() {
        firstStart = true;

        agMap = new HashMap<>();
        agMapText = new HashMap<>();
        arMap = new HashMap<>();
        arMapText = new HashMap<>();

        // Reset for next use
        Calendar
                calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        setWeek(week);
    }

    /**
     * Rebuilds the date labels and smsTime from the week label and timeSet, and sets the year
     * field. It returns the first and last day of the shown week as year, month and day triples.
     */
    @SuppressLint("SetTextI18n")
    int[] setDateText() {
        Calendar
                calendar = Calendar.getInstance();
        int week_actual = calendar.get(Calendar.WEEK_OF_YEAR);

        TextView
                tmpW = findViewById(R.id.wws1_trans_week),
                textDateText = findViewById(R.id.wws1_trans_text_date_text),
                textDate = findViewById(R.id.wws1_trans_text_date);

        // This local week is read from the label and shadows the field, but avoidPastTime below
        // still compares the field.
        int
                week = Integer.parseInt(tmpW.getText().toString()),
                yearActual = calendar.get(Calendar.YEAR);

        String tmpText = null;
        String smsText = "";

        // Side effect on the year field: the next year is used when the shown week is below
        // today's or its slot is already over. yearActual is raised too, so the dates come from
        // that year. For example, in week 30 a shown week 5 yields the dates of week 5 of the next
        // year.
        year = (week < week_actual || avoidPastTime(timeSet) ? ++yearActual : yearActual);

        // Get date of week
        int[]
                dateActualWeek = CalendarTools.getYearMonthDay4WeekOfYear(yearActual, week);
        Calendar
                date_begin = Calendar.getInstance();
        date_begin.clear(); // Clear everything in calendar
        date_begin.set(dateActualWeek[0], dateActualWeek[1], dateActualWeek[2]);

        calendar = Calendar.getInstance();
        calendar.clear(); // Clear everything in calendar
        calendar.set(dateActualWeek[3], dateActualWeek[4], dateActualWeek[5]);

        // Increase date depending on selected date
        if (timeSet != 0) {
            switch (timeSet) {
                case 1:
                    break;
                // Change date accord. time selected
                case 2:
                    date_begin.add(Calendar.DATE, 1);
                    break;
                case 3:
                    date_begin.add(Calendar.DATE, 2);
                    break;
                case 4:
                    date_begin.add(Calendar.DATE, 3);
                    break;
                case 5:
                    date_begin.add(Calendar.DATE, 4);
                    break;
                case 6:
                    date_begin.add(Calendar.DATE, 5);
                    break;
                case 7:
                    date_begin.add(Calendar.DATE, 6);
                    break;
                case 100:
                    tmpText = getString(R.string.wws1_trans_text_date__week_begin);
                    smsText = getString(R.string.wws1_trans_text_date__week_begin_sms) + " ";
                    break;
                case 101:
                    tmpText = getString(R.string.wws1_trans_text_date__week_middle);
                    smsText = getString(R.string.wws1_trans_text_date__week_middle) + " ";
                    break;
                case 102:
                    tmpText = getString(R.string.wws1_trans_text_date__week_end);
                    smsText = getString(R.string.wws1_trans_text_date__week_end) + " ";
                    break;
            }
        } else {
            tmpText = getString(R.string.wws1_trans_text_date__week_unknown);
            smsText = "";
        }

        // Single day: the label reads 'at' followed by the day name and date, and smsTime gets
        // only the date.
        if (timeSet < 100 && timeSet != 0) {
            textDateText.setText(getString(R.string.wws1_trans_text_date_text_at));
            textDate.setText(CalendarTools.getGermanDayName(getApplicationContext(), date_begin) +
                    getString(R.string.wws1_trans_text_date__pronoun) + " " +
                    VarTools.DateToStrText(date_begin, true));

            // SMS text
            smsTime = VarTools.DateToStrText(date_begin, true);
        } else {
            // Week part or no slot: the text is 'part week / end year' followed by the first and
            // last day. smsTime is the SMS part plus week/year, with an unknown marker when
            // timeSet is 0.
            textDateText.setText(getString(R.string.wws1_trans_text_date_text_from));
            textDate.setText(tmpText + " " + tmpW.getText().toString() + " / " +
                    dateActualWeek[3]);
            smsTime = tmpW.getText().toString() + "/" + dateActualWeek[3];
            if (timeSet == 0) {
                textDate.setText(textDate.getText().toString() + "\n" + getString(R.string.wws1_trans_text_date__unknown));
                smsTime = smsTime + " " + getString(R.string.wws1_trans_text_date__unknown_sms);
            }

            smsTime = smsText + smsTime;

            textDate.setText(
                    textDate.getText().toString() + "\n" + getString(R.string.wws1_trans_text_date__from) + " " +
                            CalendarTools.getGermanDayName(getApplicationContext(), date_begin) +
                            getString(R.string.wws1_trans_text_date__pronoun) + " " +
                            VarTools.DateToStrText(date_begin, true) +
                            "\n" + getString(R.string.wws1_trans_text_date__to) + " " +
                            CalendarTools.getGermanDayName(getApplicationContext(), calendar) +
                            getString(R.string.wws1_trans_text_date__pronoun) + " " + VarTools.DateToStrText(calendar, true));
        }

        TextView
                pickerTextDate = (TextView) findViewById(R.id.wws1_trans_picker_text_date);
        // The picker's date line mirrors the main date text.
        pickerTextDate.setText(textDate.getText());

        return (dateActualWeek);
    }

    /**
     * Writes today's week into the week label and sets year and week to today. It leaves timeSet
     * unchanged.
     */
    void resetWeek() {
        // Set current week, according to the current date (also year)
        Calendar
                calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        TextView
                tmpW = findViewById(R.id.wws1_trans_week);
        tmpW.setText(String.valueOf(week));
    }

    /**
     * Returns 1 when sending may proceed and -5 when the count is exactly '0'. Otherwise it
     * returns -1 when there is no race adapter and -2 when the adapter is empty. The race check
     * runs even while the race list is hidden.
     */
    private int proofInputs() {
        TextView
                animalCountText = findViewById(R.id.wws1_trans_text_animal_count);
        Spinner
                spinner = findViewById(R.id.wws1_trans_animal_race);
        int
                error = 1;


        if (!animalCountText.getText().toString().trim().equals("0")) {
            if (spinner.getAdapter() == null) {
                // No race adapter
                error = -1;
            } else {
                if (spinner.getAdapter().getCount() == 0) {
                    // No race
                    error = -2;
                }
            }
        } else {
            // Animal count zero
            error = -5;
        }
        return error;
    }

    /**
     * Starts with the stored main_schlacht_config value, plus a newline when that value is
     * non-empty. It then appends each ear number's toString with no separator.
     */
    private String ohrnummerDatenToString() {
        StringBuilder
                ohrnummerDatenStr = new StringBuilder();
        int
                i;

        ohrnummerDatenStr.append(MainActivity.handleMemVar(this.getBaseContext(), 0, "main_schlacht_config", null, ""));
        if (!ohrnummerDatenStr.toString().isEmpty()) {
            ohrnummerDatenStr.append("\n");
        }

        for (i = 0; i < ohrnummerDaten.size(); ++i) {
            ohrnummerDatenStr.append(ohrnummerDaten.get(i).toString());
        }

        return ohrnummerDatenStr.toString();
    }

    public void setRaceListEnabled(boolean enabled) {
        ((Spinner) findViewById(R.id.wws1_trans_animal_race)).setEnabled(enabled);
    }

    /**
     * A height of 0 serves as the hidden state; isRace and doSend read it.
     */
    public void hideRaceList() {
        Spinner
                spinner = (Spinner) findViewById(R.id.wws1_trans_animal_race);
        ViewGroup.LayoutParams layoutParams = spinner.getLayoutParams();
        layoutParams.height = 0;
        spinner.setLayoutParams(layoutParams);

        ImageView
                arrow = (ImageView) findViewById(R.id.wws1_trans_animal_race_arrow);
        layoutParams = arrow.getLayoutParams();
        layoutParams.height = 0;
        arrow.setLayoutParams(layoutParams);
    }

    /**
     * The arrow takes spinnerRaceArrowHeight, which is 0 until onWindowFocusChanged has measured
     * it.
     */
    public void showRaceList() {
        Spinner
                spinner = (Spinner) findViewById(R.id.wws1_trans_animal_race);

        ViewGroup.LayoutParams layoutParams = spinner.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        spinner.setLayoutParams(layoutParams);

        ImageView
                arrow = (ImageView) findViewById(R.id.wws1_trans_animal_race_arrow);

        layoutParams = arrow.getLayoutParams();
        layoutParams.height = spinnerRaceArrowHeight;
        arrow.setLayoutParams(layoutParams);
    }

    /**
     * Hidden and shown through the height, as with the race list.
     */
    public void hideZielkundeList() {
        ViewGroup.LayoutParams layoutParams = tvZielkunde.getLayoutParams();
        layoutParams.height = 0;
        tvZielkunde.setLayoutParams(layoutParams);
    }

    public void showZielkundeList() {
        ViewGroup.LayoutParams layoutParams = tvZielkunde.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvZielkunde.setLayoutParams(layoutParams);
    }

    public void setOhrnummernButtonEnabled(boolean enabled) {
        ((Button) findViewById(R.id.wws1_trans_button_ohrnummern)).setEnabled(enabled);
    }

    /**
     * Hidden and shown through the height; the enabled state is set separately.
     */
    public void hideOhrnummernButton() {
        Button
                ohrnummernButton = (Button) findViewById(R.id.wws1_trans_button_ohrnummern);
        ViewGroup.LayoutParams
                layoutParams = ohrnummernButton.getLayoutParams();
        layoutParams.height = 0;
        ohrnummernButton.setLayoutParams(layoutParams);
    }

    public void showOhrnummernButton() {
        Button
                ohrnummernButton = (Button) findViewById(R.id.wws1_trans_button_ohrnummern);
        ViewGroup.LayoutParams
                layoutParams = ohrnummernButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ohrnummernButton.setLayoutParams(layoutParams);
    }

    /**
     * Reports whether the race spinner is shown, judged by its layout height.
     */
    private boolean isRace() {
        ViewGroup.LayoutParams layoutParams = ((Spinner) findViewById(R.id.wws1_trans_animal_race)).getLayoutParams();
        if (layoutParams.height == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps only digits and '/-+' from the stored customer phone and dials the number directly
     * with ACTION_CALL. The platform allows that action only with the CALL_PHONE permission.
     */
    public void doCallMarketer(View view) {
        Intent
                intent = new Intent(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + VarTools.clearCorrectChars(MainActivity.handleMemVar(context, 0, "customer_phone", "", ""), "1234567890/-+")));
        context.startActivity(intent);
    }


    /**
     * When the group spinner is empty, it hides the save button and shows an error message with
     * the customer name and a call option.
     */
    private void doMessageEmptyTGList() {
        Spinner
                sp = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
        if (sp.getAdapter() == null || sp.getAdapter().getCount() == 0) {
            ((Button) findViewById(R.id.wws1_trans_button_save)).setVisibility(View.INVISIBLE);

            new C_message_with_contact(
                    this.activityContext,
                    this.activityContext.getString(R.string.wws1_general_message_titel_error),
                    this.activityContext.getString(R.string.wws1_trans__error_3) + " " + MainActivity.handleMemVar(this.activityContext, 0, "customer_name", "", "") + ".",
                    this.activityContext.getString(R.string.wws1_general_message_ok),
                    this.activityContext.getString(R.string.wws1_general_message_call),
                    MainActivity.handleMemVar(this.activityContext, 0, "customer_phone", "", ""),
                    this.activityContext.getResources().getInteger(R.integer.messagebox_textsize)
            );
        }
    }


    /**
     * Disables the times of the current week that already lie in the past
     */
    void setTimePossibilities() {
        //Get week days
        View
                wwsMonday = findViewById(R.id.wws1_trans_week_area_monday),
                wwsTuesday = findViewById(R.id.wws1_trans_week_area_tuesday),
                wwsWednesday = findViewById(R.id.wws1_trans_week_area_wednesday),
                wwsThursday = findViewById(R.id.wws1_trans_week_area_thursday),
                wwsFriday = findViewById(R.id.wws1_trans_week_area_friday),
                wwsSaturday = findViewById(R.id.wws1_trans_week_area_saturday);

        //Get week empty drawables
        View
                txBeginning = findViewById(R.id.wws1_trans_week_begin_text),
                txMiddle = findViewById(R.id.wws1_trans_week_middle_text),
                txEnd = findViewById(R.id.wws1_trans_week_end_text);

        // Clear values/views
        wwsMonday.setEnabled(true);
        wwsTuesday.setEnabled(true);
        wwsWednesday.setEnabled(true);
        wwsThursday.setEnabled(true);
        wwsFriday.setEnabled(true);
        wwsSaturday.setEnabled(true);

        txBeginning.setEnabled(true);
        txMiddle.setEnabled(true);
        txEnd.setEnabled(true);

        // Get today's index
        Calendar
                calendar = Calendar.getInstance();
        int
                yearActual = calendar.get(Calendar.YEAR),
                weekActual = calendar.get(Calendar.WEEK_OF_YEAR);

        // Only the current week has days in the past. DAY_OF_WEEK counts Sunday as 1, so "> MONDAY"
        // means Monday is over.
        if (yearActual == year && weekActual == week) {
            // The checks nest, so each later weekday also disables everything before it. On
            // Thursday, Monday, Tuesday, Wednesday and the week start are disabled and Thursday
            // stays enabled. A selected slot that gets disabled resets timeSet to 0.
            int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
            if (day_of_week > Calendar.MONDAY) {
                wwsMonday.setEnabled(false);
                wwsMonday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                timeSet = timeSet == 1 ? 0 : timeSet;

                if (day_of_week > Calendar.TUESDAY) {
                    wwsTuesday.setEnabled(false);
                    wwsTuesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    timeSet = timeSet == 2 ? 0 : timeSet;
                    // Beginning too
                    txBeginning.setEnabled(false);
                    txBeginning.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    timeSet = timeSet == 100 ? 0 : timeSet;

                    if (day_of_week > Calendar.WEDNESDAY) {
                        wwsWednesday.setEnabled(false);
                        wwsWednesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                        timeSet = timeSet == 3 ? 0 : timeSet;

                        if (day_of_week > Calendar.THURSDAY) {
                            wwsThursday.setEnabled(false);
                            wwsThursday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                            timeSet = timeSet == 4 ? 0 : timeSet;
                            //Middle too
                            txMiddle.setEnabled(false);
                            txMiddle.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                            timeSet = timeSet == 101 ? 0 : timeSet;

                            if (day_of_week > Calendar.FRIDAY) {
                                wwsFriday.setEnabled(false);
                                wwsFriday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                                timeSet = timeSet == 5 ? 0 : timeSet;
                                //End too
                                txEnd.setEnabled(false);
                                txEnd.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                                timeSet = timeSet == 102 ? 0 : timeSet;

                            }
                        }
                    }
                }
            } else {
                // DAY_OF_WEEK is 1 on Sunday, so Sunday lands here. All areas from Monday to
                // Saturday and the three week parts are disabled and lose their highlight.
                if (day_of_week == Calendar.SUNDAY) {
                    wwsMonday.setEnabled(false);
                    wwsTuesday.setEnabled(false);
                    wwsWednesday.setEnabled(false);
                    wwsThursday.setEnabled(false);
                    wwsFriday.setEnabled(false);
                    wwsSaturday.setEnabled(false);

                    timeSet = timeSet < 7 ? 0 : timeSet;

                    txBeginning.setEnabled(false);
                    txMiddle.setEnabled(false);
                    txEnd.setEnabled(false);

                    timeSet = timeSet < 1 ? timeSet : 0;

                    wwsMonday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    wwsTuesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    wwsWednesday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    wwsThursday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    wwsFriday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    wwsSaturday.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    txBeginning.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    txMiddle.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                    txEnd.setBackgroundResource(R.drawable.wws1_background_trans_text_animal_count);
                }
            }
        }
    }

    /**
     * Returns true when slot timeSet2 lies in the current week of the current year and is already
     * over today. It compares the year and week fields, not the labels.
     */
    boolean avoidPastTime(int timeSet2) {
        Calendar
                calendar = Calendar.getInstance();

        int
                year_actual = calendar.get(Calendar.YEAR),
                week_actual = calendar.get(Calendar.WEEK_OF_YEAR);

        if (!(year_actual == year && week_actual == week)) {
            return false;
        }

        int day_of_week_actual = calendar.get(Calendar.DAY_OF_WEEK);

        // Calendar numbers the days from Sunday 1 to Saturday 7, so day code n (Monday = 1)
        // matches DAY_OF_WEEK n+1.
        final int Sunday = 1;
        // Days 1 to 6 are over on Sunday, or when today's DAY_OF_WEEK exceeds code+1; on Wednesday
        // (4), Monday and Tuesday are over. The start (100) is over from Wednesday and the middle
        // (101) from Friday. Sunday (7) and the end (102) never count here.
        final int Tuesday = 3;

        // True if the selected time of the current week already lies in the past
        return
                (
                        ((timeSet2 <= 6 && timeSet2 >= 1) && (day_of_week_actual == Sunday || (day_of_week_actual > Sunday && day_of_week_actual > timeSet2 + 1))) ||
                                ((timeSet2 == 100) && (day_of_week_actual > Tuesday)) ||
                                ((timeSet2 == 101) && (day_of_week_actual > Tuesday + 2))
                );
    }

    /**
     * Locks the direction switch when no valid group is selected. Otherwise the selected type
     * decides whether the switch is free or forced.
     */
    void actualizeSwitchDirection() {
        SlidingDrawer switchDirection = (SlidingDrawer) findViewById(R.id.wws1_trans__switch_direction);
        ImageView switchHandle = (ImageView) findViewById(R.id.wws1_activity_trans__slider_image_handle);
        Spinner animalGroup = (Spinner) findViewById(R.id.wws1_trans_animal_kind);

        if (animalGroup.getAdapter() == null || animalGroup.getAdapter().getCount() == 0 ||
                animalGroup.getSelectedItemPosition() < 0 || animalGroup.getSelectedItemPosition() >= animalGroup.getAdapter().getCount()) {
            switchHandle.setEnabled(false);
            switchDirection.setEnabled(false);
            switchDirection.lock();
        } else {
            // Types containing 'N' free the switch. Other types force it open with direction true
            // and lock it there.
            if (aAgType[animalGroup.getSelectedItemPosition()].matches(".*N.*")) {
                switchHandle.setEnabled(true);
                switchDirection.setEnabled(true);
                switchDirection.unlock();
            } else {
                switchDirection.open();
                direction = true;
                switchHandle.setEnabled(false);
                switchDirection.setEnabled(false);
                switchDirection.lock();
            }
        }
    }



    /**
     * Exposed to the calendar page as 'X1'. Methods marked JavascriptInterface run on a WebView
     * thread rather than the main thread, so UI work goes through the post helpers.
     */
    public class JSInterface {
        // Interface between internal JavaScript and the Java activities
        Context context;
        View view;

        JSInterface(Context c) {
            context = c;
        }

        /**
         * Expects month/day/year separated by '/', the format transformDate4Calendar produces. The
         * calendar is closed first, even when null or short input then returns without changes.
         */
        @JavascriptInterface
        public void doSend(String selectedDate) {
            String[] days;
            Calendar date = Calendar.getInstance();

            postClickCalendarCancel();

            if (selectedDate == null) {
                return;
            }

            days = selectedDate.split("/");
            if (days.length < 3) {
                return;
            }
            date.clear();
            // Calendar months are zero-based, hence the -1.
            date.set(Integer.parseInt(days[2]), Integer.parseInt(days[0]) - 1, Integer.parseInt(days[1]));

            // year and week now follow the picked day. postWeek and postDay queue the week label
            // update and a tap on the day area in that order, so the day selection reads the new
            // week.
            year = date.get(Calendar.YEAR);
            week = date.get(Calendar.WEEK_OF_YEAR);

            postWeek(week);

            int day = date.get(Calendar.DAY_OF_WEEK);

            postDay(day);
        }
    }

    void initCalendar() {
        // Exposes JSInterface to the page and loads the local calendar page.
        mWebView = (C_WebView) findViewById(R.id.wws1_trans_calendar);

        mWebView.setUseWideViewPort(false);

        mWebView.addJavascriptInterface(new JSInterface(this), "X1");

        final String deviceDim = getResources().getString(R.string.wws1_trans_calendar_html_text);

        // Go to calendar
        mWebView.initNormalProceed(
                true,
                0,
                "file:///android_asset/calendar/ui_calendar.htm"
        );

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is hidden while setDim runs, then shown again.
                mWebView.setVisibility(View.GONE);

                // Pass the device dimensions to the calendar page
                mWebView.loadUrl("javascript: setDim('" + deviceDim + "');");

                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing while the group spinner is disabled. Otherwise it fills the header, limits the
     * page to the range from today to one year minus one day later, preselects the current slot,
     * and shows the calendar layout.
     */
    public void openCalendar(View view) {
        final Spinner
                animalKind = (Spinner) findViewById(R.id.wws1_trans_animal_kind);

        if (!animalKind.isEnabled()) {
            return;
        }

        String
                dateStr;
        Calendar
                date = Calendar.getInstance();

        setCalendarHeader();
        mWebView = (C_WebView) findViewById(R.id.wws1_trans_calendar);

        dateStr = transformDate4Calendar(date);
        // For example, opened on the 10th of a month, the range ends on the 9th of that month in
        // the next year.
        date.add(Calendar.YEAR, 1);
        date.add(Calendar.DATE, -1);

        String
                dateStrWeek = getActualDate4Caledar();

        mWebView.loadUrl("javascript: setRange('" + dateStr + "', '" + transformDate4Calendar(date) + "');");
        mWebView.loadUrl("javascript: setDate('" + dateStrWeek + "');");

        RelativeLayout calendar = (RelativeLayout) findViewById(R.id.wws1_trans_layout_4_calendar);
        calendar.setVisibility(View.VISIBLE);
    }

    public void closeCalendar(View view) {
        RelativeLayout calendar = (RelativeLayout) findViewById(R.id.wws1_trans_layout_4_calendar);
        calendar.setVisibility(View.INVISIBLE);
    }

    /**
     * Simulates a tap on the calendar's close button. Posting makes this work from the JavaScript
     * thread.
     */
    public void postClickCalendarCancel() {
        final Button
                posiCalendarCancel = findViewById(R.id.wws1_trans_button_calendar_close);

        posiCalendarCancel.post(() -> {
            posiCalendarCancel.requestFocusFromTouch();
            posiCalendarCancel.performClick();
        });
    }

    /**
     * Posted for the same reason; it only changes the week label.
     */
    public void postWeek(int value) {
        final TextView
                tV = findViewById(R.id.wws1_trans_week);

        findViewById(R.id.wws1_trans).post(() -> tV.setText(String.valueOf(value)));
    }

    /**
     * Maps DAY_OF_WEEK to its area and taps it; any unknown value falls through to Sunday.
     */
    public void postDay(int value) {
        View
                day;

        switch (value) {
            case Calendar.MONDAY:
                day = findViewById(R.id.wws1_trans_week_area_monday);
                break;
            case Calendar.TUESDAY:
                day = findViewById(R.id.wws1_trans_week_area_tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = findViewById(R.id.wws1_trans_week_area_wednesday);
                break;
            case Calendar.THURSDAY:
                day = findViewById(R.id.wws1_trans_week_area_thursday);
                break;
            case Calendar.FRIDAY:
                day = findViewById(R.id.wws1_trans_week_area_friday);
                break;
            case Calendar.SATURDAY:
                day = findViewById(R.id.wws1_trans_week_area_saturday);
                break;
            case Calendar.SUNDAY:
            default:
                day = findViewById(R.id.wws1_trans_week_area_sunday);
                break;
        }

        final View
                posiDay = day;

        posiDay.post(() -> {
            posiDay.requestFocusFromTouch();
            posiDay.performClick();
        });
    }

    // Set information in header
    void setCalendarHeader() {
        // Set header, according to the choice of the user
        TextView textCalendar = (TextView) findViewById(R.id.wws1_trans_calendar_header);
        // Header text: the direction; then, while groups exist, count, group, the race in
        // parentheses if shown, and a fixed hint.
        TextView animalCount = (TextView) findViewById(R.id.wws1_trans_text_animal_count);
        Spinner animalKind = (Spinner) findViewById(R.id.wws1_trans_animal_kind);
        Spinner animalRace = (Spinner) findViewById(R.id.wws1_trans_animal_race);

        String headerText = getString(direction ? R.string.wws1_trans__radio0 :
                R.string.wws1_trans__radio1);
        if (animalKind.isEnabled()) {
            headerText = headerText + "\n" + animalCount.getText().toString() + " " +
                    agMapText.get(animalKind.getSelectedItem().toString());
            if (isRace()) {
                headerText = headerText + " (" + arMapText.get(animalRace.getSelectedItem().toString()) + ")";
            }
            headerText = headerText + "\n" +
                    getString(R.string.wws1_trans__wws1_trans_calendar_text__basic);
        }

        textCalendar.setText(headerText);
    }

    /**
     * Builds the date of the chosen slot from the year and week fields. The week parts map to
     * Monday, Wednesday and Friday. With timeSet 0 no weekday is set, so Calendar resolves to its
     * first day of the week.
     */
    String getActualDate4Caledar() {
        Calendar
                calendar;

        calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);

        switch (timeSet) {
            case 1:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case 2:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                break;
            case 3:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                break;
            case 4:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                break;
            case 5:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                break;
            case 6:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                break;
            case 7:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;
            case 100:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case 101:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                break;
            case 102:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                break;
        }

        return transformDate4Calendar(calendar);
    }

    String transformDate4Calendar(Calendar calendar) {
        // Calendar months are zero-based, hence the +1. There is no zero padding, so month index 2
        // and day 5 give '3/5/' followed by the year.
        return (calendar.get(Calendar.MONTH) + 1) + "/" + (calendar.get(Calendar.DAY_OF_MONTH)) + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * Runs when the 'newTrReceiverReady' local broadcast arrives. It hides the progress bar, sets
     * ListActivity.what2Do to 1, and closes this screen.
     */
    public class C_NewTrReceiverReady extends BroadcastReceiver {
        @Override
        public void onReceive(Context
                                      context,
                              Intent
                                      intent
        ) {
            endlessProgress.setVisibility(false);

            ListActivity.what2Do = 1;
            finish();
        }
    }

    public void forwardToUserActivity(View view) {
        Intent
                intent = new Intent(this, UserActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the animal kind and the current ear numbers on. The edited list comes back through
     * onActivityResult under LAUNCH_OHRNUMMER.
     */
    public void forwardToOhrnummerActivity(View view) {
        Intent
                intent = new Intent(this, OhrnummerActivity.class);
        intent.putExtra("AnimalKind", animalKind);
        intent.putParcelableArrayListExtra("ohrnummerDaten", ohrnummerDaten);
        startActivityForResult(intent, LAUNCH_OHRNUMMER);
    }
}
