/*
 * Shows the photo thumbnails stored for one criterion over a screenshot taken from
 * WebActivity.screenBitmap, and lets the user mark photos and delete them. onCreate copies the
 * intent extras into static fields, tilts and fades the screenshot, and only when that fade ends
 * does DisplayListView build the list and showBasket decide whether the trash icon is shown.
 * Marking a row flips its delSelected flag, redraws the list and calls showBasket again.
 * deleteFiles asks for confirmation, then deleteFiles2 deletes the marked files and rebuilds the
 * list. The back key runs prepareFinish, which reverses both animations, empties the list and
 * finishes without a system transition.
 */
package de.miritec.wws1;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.miritec.library.common.CommonTools;
import de.miritec.library.common.FileTools;
import de.miritec.library.common.VarTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PSActivity extends Activity {

	/**
	 * Set to true by prepareFinish when the exit animation starts.
	 */
	Boolean finished = false;
    /**
     * Duration in milliseconds shared by the rotation and the fade in both directions, so each
     * pair runs side by side.
     */
    final int animDuration = 500;
    /**
     * RotationX angles in degrees: 0 to 30 when opening, 30 back to 0 when closing.
     */
    final float floatBegin = 0;
    final float floatEnd = 30;
    /**
     * Alpha values for the screenshot fade: full to 0.1 on entry, the reverse on exit.
     */
    final float alphaFull = 1;
    final float alphaTransparent = 0.1f;

    /**
     * initVars resets it to null, and it stays null until the entry fade has ended and
     * DisplayListView has run.
     */
    public ListView listView;
    /**
     * Created anew by every DisplayListView call; showBasket and the delete methods only read the
     * list when this is the adapter currently set on listView.
     */
    public C_PSListAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ps);

        //Vars
        initVars();

        //Farben setzen
        setColors(MainActivity.customer, MainActivity.color);

        //Übergebene Vars verarbeiten
        Intent oldIntent = getIntent();	//Intent holen
        // A missing extra leaves the field null; in DisplayListView a null then appears as the
        // text "null" in the path or file name prefix.
        message_crit_text = oldIntent.getStringExtra("crit_text");
        message_ID_crit = oldIntent.getStringExtra("ID_crit");
        message_crit_kind = oldIntent.getStringExtra("crit_kind");
        message_crit_eval = oldIntent.getStringExtra("crit_eval");
        message_com = oldIntent.getStringExtra("ID_com");
        com_CheckTyp = oldIntent.getStringExtra("com_CheckTyp");
        message_HeaderText = oldIntent.getStringExtra("HeaderText");
        message_HeaderTextSub = oldIntent.getStringExtra("HeaderTextSub");

        //Mandant
        TextView mandant = (TextView) findViewById(R.id.wws1_ps_mandant);
        mandant.setText(MainActivity.listMandantNr+" ("+MainActivity.listMandantName+")");
        mandant.setShadowLayer(12, 0, 0, Color.BLACK);

        //Header
        TextView header = (TextView) findViewById(R.id.wws1_ps_header);
        header.setText(message_HeaderText);
        header.setShadowLayer(12, 0, 0, Color.WHITE);
        TextView header_sub = (TextView) findViewById(R.id.wws1_ps_header_sub);
        header_sub.setText(message_HeaderTextSub);
        header_sub.setShadowLayer(12, 0, 0, Color.WHITE);

        //Übergebenen Crit Text ausgeben
        TextView crit_text = (TextView) findViewById(R.id.wws1_ps_crit_text);
        crit_text.setText(message_crit_text);
        crit_text.setShadowLayer(12, 0, 0, Color.WHITE);

        //Einige wichtige Elemente
        final RelativeLayout layoutFooter = (RelativeLayout) findViewById(R.id.wws1_ps_footer);

        //Screenshot des WebViews dient als Hintergrundbild
        ImageView web_screen = (ImageView) findViewById(R.id.wws1_ps_web_screen);
        // The background is the bitmap held statically by WebActivity, not one loaded here.
        web_screen.setImageBitmap(WebActivity.screenBitmap);

        //Screen weg-rotieren
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(web_screen, "RotationX",
                floatBegin, floatEnd);
        // The rotation and the fade below start together and use the same duration.
        rotationAnimation.setDuration(animDuration);
        rotationAnimation.start();

        //Vordergrund abdunkeln
        AlphaAnimation anim2 = new AlphaAnimation(alphaFull, alphaTransparent);

        //Nach Ende der Animation Rest einblenden
        anim2.setAnimationListener(new Animation.AnimationListener(){
            // The list is built only here, so listView and dataAdapter stay null for the whole 500
            // ms fade.
            public void onAnimationEnd(Animation animation) {

                //Liste zum Anzeigen der Bilder
                DisplayListView();
                listView.setVisibility(View.VISIBLE);

                //Footer wieder anzeigen
                layoutFooter.setVisibility(View.VISIBLE);

                //Mülleimer ggf. anzeigen
                showBasket();
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        anim2.setDuration(animDuration);
        // Fill-after keeps the screenshot at 0.1 alpha once the fade ends, instead of letting it
        // return to full opacity.
        anim2.setFillAfter(true);
        web_screen.startAnimation(anim2);
    }

    //Übergabe Back-Taste zur weiteren Verarbeitung
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // Only the back key is handled; super is not called, and false reports the key as not
        // consumed.
        switch (iKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                View nextView = getCurrentFocus();
                prepareFinish(nextView);
                break;
        }
        return false;
    }

    //Operationen zum Beenden
    public void prepareFinish(View nextView) {

        //Einige wichtige Elemente
        final RelativeLayout layoutFooter = (RelativeLayout) findViewById(R.id.wws1_ps_footer);
        // Looked up again because onCreate kept its views only in local variables.
        ImageView web_screen = (ImageView) findViewById(R.id.wws1_ps_web_screen);

        //Screen-Shot rückwärts "rotieren"
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(web_screen, "RotationX",
                floatEnd, floatBegin);
        rotationAnimation.setDuration(animDuration);
        rotationAnimation.start();

        //Request zum Beenden setzen
        finished = true;

        //Vordergrund aufhellen
        AlphaAnimation anim2 = new AlphaAnimation(alphaTransparent, alphaFull);

        //Nach Ende der Animation Activity beenden
        anim2.setAnimationListener(new Animation.AnimationListener(){
            // The activity finishes only after the fade back has ended, so the exit animation is
            // seen in full.
            public void onAnimationEnd(Animation animation) {
                //Operationen um Beenden zu finalisieren
                do_finish(getCurrentFocus());
            }
            public void onAnimationRepeat(Animation animation) {}
            // The list is hidden and emptied when the fade back starts, so it is not visible while
            // the screenshot brightens. A back press during the entry fade finds it not yet built.
            public void onAnimationStart(Animation animation) {
                //Liste ausblenden und leeren
                if (dataAdapter != null) {
                    // DisplayListView sets listView before it creates dataAdapter, so a non-null
                    // adapter means listView is set too.
                    listView.setVisibility(View.INVISIBLE);
                    dataAdapter.clear();
                }
                //Footer nicht mehr sichtbar
                layoutFooter.setVisibility(View.INVISIBLE);
            }
        });
        anim2.setDuration(animDuration);
        // No fill-after on exit; the fade already ends at full alpha.
        anim2.setFillAfter(false);
        web_screen.startAnimation(anim2);
    }

    //Activity beenden
    public void do_finish(View v){
        //Activity beenden ...
        finish();
        // Calling overridePendingTransition(0, 0) after finish turns off the system exit
        // animation, leaving only the custom one.
        overridePendingTransition(0, 0);
    }

    //ListView aufbauen (Bilder im Ordner Mandant/Commissions/Photos)
    private void DisplayListView() {

        //Array Liste wird mit den vorhandenen Bildern gefüllt
        ArrayList<C_PS_list_adapter> aList = new ArrayList<C_PS_list_adapter>();

        //Listview abgreifen
        this.listView = (ListView) findViewById(R.id.wws1_ps_list);

        //Verzeichnis mit den Bildern festlegen
        File imagesDir = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS +
                message_com + "_" + com_CheckTyp + MainActivity.PATH_SUB_PHOTOS);

        //In der Liste der Bilder
        File[] imagesImageFile = FileTools.getFilesOfAType(1, imagesDir);

        //Liste füllen (Objekte -> File-Bezeichnung & Bitmap)
        if (imagesImageFile != null) {
            // A null array from FileTools.getFilesOfAType leaves the list empty; the adapter and
            // the click listener are still set.
            for (int i=0; i<imagesImageFile.length; i++) {
                // Only files whose names begin with the criterion id, kind and eval are kept. With
                // id "12", kind "A", eval "3" the prefix is "12_A_3_": "12_A_3_x.jpg" matches, but
                // "12_A_31_x.jpg" does not, because of the trailing underscore.
                String image_orig_name = message_ID_crit + "_" + message_crit_kind + "_" + message_crit_eval + "_";
                if (imagesImageFile[i].getName().startsWith(image_orig_name)) {
                    // Each entry decodes its thumbnail in its constructor, so every matching file
                    // is decoded here before the list is shown.
                    aList.add(new C_PS_list_adapter(imagesImageFile[i]));
                }
            }
        }

        //Adapter konfigurieren
        dataAdapter = new C_PSListAdapter(this, R.layout.layout_ps_list, aList);
        // A fresh adapter replaces the old one, so after a rebuild every delete mark starts out
        // cleared.
        listView.setAdapter(dataAdapter);

        //ListView auf Onclick-Reaktionen überwachen -> dann Bild anzeigen
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is taken from the adapter by the clicked position.
                File showFile = ((C_PS_list_adapter) parent.getItemAtPosition(position)).getFile();
                // The file may have been removed since the list was built, so it is opened only if
                // it still exists as a regular file.
                if (showFile.exists() && showFile.isFile()) {
                    // CommonTools.showPic receives the parent directory and the bare file name
                    // separately.
                    CommonTools.showPic(new File(showFile.getParent()), showFile.getName(), getBaseContext());
                }
            }
        });
    }

    //MülleimerIcon einblenden oder verstecken (je nach vorhandensein von Bildern mit gesetztem Häkchen)
    private void showBasket() {
        // Hidden unless at least one entry in the current adapter is marked for deletion.
        ImageView basket = (ImageView) findViewById(R.id.wws1_ps_waste_basket);

        //Sind zum Löschen markierte Bilder vorhanden, Mülleimer einblenden
        if (listView != null) {
            //Prüfen, ob ein Bild zum Löschen markiert ist
            boolean active = false;
            // The check only passes when the adapter on listView is the one held in dataAdapter.
            if (listView.getAdapter().equals(dataAdapter)) {
                final C_PSListAdapter listViewAdapter = (C_PSListAdapter) listView.getAdapter();
                // The loop does not stop at the first hit; the result only says whether any entry
                // is marked.
                for (int i=0; i<listViewAdapter.aList.size(); i++) {
                    if (listViewAdapter.aList.get(i).getDelSelected()) {
                        active = true;
                    }
                }
            }
            if (!active) {
                basket.setVisibility(View.INVISIBLE);
            }
            else {
                basket.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Before the list has been built, the basket is always hidden.
            basket.setVisibility(View.INVISIBLE);
        }
    }

    //Löschen der mit einem Häkchen versehenen Bilder (aus View und Verzeichnis)
    public void deleteFiles(View v) {
        //Anzahl der zu löschenden Bilder zählen
        int del = 0;
        // Expects the list to be built already; listView is null until the entry fade has ended.
        if (listView.getAdapter().equals(dataAdapter)) {
            final C_PSListAdapter listViewAdapter = (C_PSListAdapter) listView.getAdapter();
            if (listViewAdapter.aList.size()>0) {
                for (int i=0; i<listViewAdapter.aList.size(); i++) {
                    if (listViewAdapter.aList.get(i).getDelSelected()) {
                        del++;
                    }
                }
            }
        }
        // With no marked entries, no dialog is shown and nothing happens.
        if (del>0) {
            //MessageBox
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.lib_general_message_title_question));
            // Exactly one picture uses the singular text; any other count uses the plural one.
            if (del==1) {
                alertDialogBuilder.setMessage(del+" "+getString(R.string.lib_question_delete_file_picture));
            }
            else {
                alertDialogBuilder.setMessage(del+" "+getString(R.string.lib_question_delete_file_pictures));
            }
            alertDialogBuilder.setNegativeButton(getString(R.string.lib_general_message_cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    //do nothing
                }
            });
            // The count is copied into a final local so the anonymous listener can read it.
            final int counter = del;
            alertDialogBuilder.setPositiveButton(getString(R.string.lib_general_message_ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // Files are deleted only after OK; Cancel leaves everything unchanged.
                    deleteFiles2(counter);
                }
            });
            alertDialogBuilder.show();
        }
    }
    //Löschung Pt. 2
    public void deleteFiles2(int del) {
        //Jetzt tatsächliches Löschen
        if (listView.getAdapter().equals(dataAdapter)) {
            // Marks are read from the adapter's own copy of the entries.
            final C_PSListAdapter listViewAdapter = (C_PSListAdapter) listView.getAdapter();
            if (listViewAdapter.aList.size()>0) {
                for (int i=0; i<listViewAdapter.aList.size(); i++) {
                    if (listViewAdapter.aList.get(i).getDelSelected()) {
                        File fd = listViewAdapter.aList.get(i).getFile();
                        if (fd.exists() && fd.isFile()) {
                            // The result of delete is not read; a file that still exists appears
                            // again after the rebuild below, without its mark.
                            fd.delete();
                        }
                    }
                }
            }
        }

        //Liste neu aufbauen
        DisplayListView();

        //Mülleimer ggf. verstecken
        showBasket();
    }

    //Initialisieren von Variablen
    private void initVars() {
        // Both stay null until the new list is built, which showBasket's null check relies on.
        this.listView = null;
        this.dataAdapter = null;
    }

    ///////////////
    //Übergabe von: Crit Text (als Anzeigetext), Crit Art, Crit-ID & Kommissions-ID!

    //Schreiben des msg-Strings in eine Variable für andere Zugriffe
    private static String message_crit_text;
    /**
     * These fields are static, so all instances share them; each onCreate overwrites all eight
     * from its own intent.
     */
    private static String message_ID_crit;
    private static String message_crit_kind;
    private static String message_crit_eval;
    private static String message_com;
    private static String com_CheckTyp;
    private static String message_HeaderText;
    private static String message_HeaderTextSub;

    ///////////
    // Farben und Drawables zuweisen
    private void setColors(int customer, int colorNr) {
        //Objekte
        ImageView image_return = (ImageView) findViewById(R.id.wws1_ps_return);
        ImageView image_user = (ImageView) findViewById(R.id.wws1_ps_user);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.wws1_ps_layout);
        RelativeLayout layout_footer = (RelativeLayout) findViewById(R.id.wws1_ps_footer);

        //Farben setzen
        switch (colorNr) {
            // Color 1 selects the blue drawables.
            case 1:
                //Hintergrund/Background
                layout.setBackgroundResource(R.drawable.wws1_ps_background_blue);
                //Zurück-Button
                image_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
                //Menü-Button
                image_user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
                //Footer
                layout_footer.setBackgroundResource(R.drawable.wws1_ps_background_blue);
                break;
            // 2, 3 and any other value select the green drawables.
            case 2:
            case 3:
            default:
                //Hintergrund/Background
                layout.setBackgroundResource(R.drawable.wws1_ps_background_green);
                //Zurück-Button
                image_return.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                //Menü-Button
                image_user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                //Footer
                layout_footer.setBackgroundResource(R.drawable.wws1_ps_background_green);
                break;
        }
    }

    //Aufrufen der Benutzermenü-Liste
    public void forwardToUserActivity(View v) {
        // UserActivity opens on top of this one; this activity is not finished.
        Intent intent = new Intent(this, UserActivity.class);
        startActivity(intent);
    }

    //"Unterklasse" um in ArrayList alle wichtigen Vars zu speichern und füllen
    class C_PS_list_adapter {

        /**
         * Built once in the constructor; null when the file is missing or cannot be decoded.
         */
        Bitmap smallBitmap = null;
        File file;
        /**
         * Toggled by the row's basket icon in getView, and read by showBasket, deleteFiles and
         * deleteFiles2.
         */
        boolean delSelected = false;

        /**
         * The thumbnail is decoded right away, so building an entry costs a full file decode.
         */
        public C_PS_list_adapter(File file) {
            this.file = file;

            //Bitmap setzen
            this.smallBitmap = this.createSmallBitmap();
        }

        public Bitmap getSmallBitmap() {
            return smallBitmap;
        }

        public void setSmallBitmap(Bitmap smallBitmap) {
            this.smallBitmap = smallBitmap;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public boolean getDelSelected() {
            return delSelected;
        }

        public void setDelSelected(boolean delSelected) {
            this.delSelected = delSelected;
        }

        public String getFileTimeStamp() {
            //Falls Bild vorhanden ist und dessen "Zeitstempel" überprüft werden soll
            if (this.file.isFile()) {

                // Uses the default calendar, so the time is shown in the device's time zone.
                Calendar filetimestamp = Calendar.getInstance();
                filetimestamp.setTimeInMillis(this.file.lastModified());
                // Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3 here.
                int filetimestampmonth = filetimestamp.get(Calendar.MONTH)+1; //beginnen bei Null

                // Day, month and year are joined with dots, and hour, minute and second with
                // colons, with three spaces in between. Each value except the year first goes
                // through VarTools.PAd with "0" and 2.
                return VarTools.PAd(""+filetimestamp.get(Calendar.DAY_OF_MONTH),"0",2,true)
                        +"."+VarTools.PAd(""+filetimestampmonth,"0",2,true)
                        +"."+filetimestamp.get(Calendar.YEAR)
                        +"   "+VarTools.PAd(""+filetimestamp.get(Calendar.HOUR_OF_DAY),"0",2,true)
                        +":"+VarTools.PAd(""+filetimestamp.get(Calendar.MINUTE),"0",2,true)
                        +":"+VarTools.PAd(""+filetimestamp.get(Calendar.SECOND),"0",2,true);
            }
            else {
                // When the path is no longer a regular file, the row gets null as its text.
                return null;
            }
        }

        /**
         * Returns null if the file is gone or cannot be decoded.
         */
        public Bitmap createSmallBitmap() {
            //Falls Bild vorhanden ist
            if (this.file.isFile()) {
                //BitmapFactory Options (IMPORTANT)
                BitmapFactory.Options pic_options = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel and no alpha, which halves memory compared
                // with ARGB_8888.
                pic_options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The decoder shrinks each side by this factor. A 4000x3000 photo comes out near
                // 100x75, or larger if the decoder rounds the factor down to a power of two.
                pic_options.inSampleSize = 40; //Wie sehr "zusammmendampfen"
                // The pixels are decoded, not just the image size.
                pic_options.inJustDecodeBounds = false;

                //Bitmap erstellen
                Bitmap SmallPic = BitmapFactory.decodeFile(this.file.getAbsolutePath(),pic_options);
                // Unreadable image data makes decodeFile return null; the entry then has no
                // thumbnail.
                if (SmallPic == null) {
                    return null;
                }

                //Rand erstellen
                int padding = 50;
                //Padding einbauen
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                // The frame adds 50 px on every side: a 100x75 thumbnail gives a 200x175 bitmap.
                Bitmap framedPic = Bitmap.createBitmap(SmallPic.getWidth()+2*padding, SmallPic.getHeight()+2*padding, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(framedPic);
                // The whole frame is filled gray. Then a rectangle in the paint's default color
                // (black) covers exactly the image area, and the thumbnail is drawn on top of it.
                canvas.drawColor(Color.GRAY);
                canvas.drawRect(padding, padding,
                        SmallPic.getWidth()+padding, SmallPic.getHeight()+padding, mPaint);
                canvas.drawBitmap(SmallPic,(float)padding, (float)padding, null);

                return framedPic;
            }
            else{
                return null;
            }
        }
    }

    //Adapter für ListView, die auf C_PS_list_adapter basiert
    private class C_PSListAdapter extends ArrayAdapter<C_PS_list_adapter> {

        //Liste der Bilder
        private ArrayList<C_PS_list_adapter> aList = new ArrayList<C_PS_list_adapter>();

        public C_PSListAdapter(Context context, int textViewResourceId, ArrayList<C_PS_list_adapter> aList) {
            super(context, textViewResourceId, aList);
            // The adapter keeps its own copy of the entries. getView, showBasket and the delete
            // methods read from this copy, while the row count comes from the list handed to
            // super.
            this.aList.addAll(aList);
        }

        @Override
        public View getView(final int bufPosition, View convertView, ViewGroup parent) {

            // Taken from listView so the click listener below can refresh the whole list after
            // toggling.
            final C_PSListAdapter listAdapter = (C_PSListAdapter) listView.getAdapter();
            // Logs each position that is bound, at verbose level.
            Log.v("ConvertView", String.valueOf(bufPosition));

            final ViewHolder holder;

            //Layout aufbauen bzw. Holder via Tag holen
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; otherwise the holder
                // stored in its tag is reused.
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the row root's layout_ parameters are not
                // applied.
                convertView = vi.inflate(R.layout.layout_ps_list, null);

                //Holder vorbereiten
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.ps_list_image);
                holder.textView = (TextView) convertView.findViewById(R.id.ps_list_timestamp);
                holder.delSelected = (ImageView) convertView.findViewById(R.id.ps_list_delselected);
                //Parent Layout des Listeneintrags
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_thumbnail_list);
                //Anbinden an das Layout ...
                convertView.setTag(holder);
            }
            else {
                //Holder wieder verwenden
                holder = (ViewHolder) convertView.getTag();
            }

            //Aktuell zu verwendendes Objekt
            final C_PS_list_adapter item = aList.get(bufPosition);

            //ImageView setzen
            holder.imageView.setImageBitmap(item.getSmallBitmap());
            //ImageView auch einen Tag verpassen
            holder.imageView.setTag(item);

            //Name/Datum
            holder.textView.setText(item.getFileTimeStamp());
            //Schatten
            holder.textView.setShadowLayer(1.5f, -1, 1, getResources().getColor(R.color.wws1_ps_list_timestamp_shadow));
            //TextView auch einen Tag verpassen
            holder.textView.setTag(item);

            //Lösch-Markierung anzeigen
            if (item.getDelSelected()) {
                // A marked row shows the active basket and gets a red multiply tint over its
                // thumbnail.
                holder.delSelected.setImageResource(R.drawable.round_basket_active);
                holder.imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            }
            else {
                // The tint must be cleared here, because a recycled row can still carry it from a
                // marked entry.
                holder.delSelected.setImageResource(R.drawable.round_basket_deactive);
                holder.imageView.clearColorFilter();
            }
            // A new listener is set on every bind, and it captures this call's position.
            holder.delSelected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Position in ArrayList herausfinden
                    C_PS_list_adapter ps_list_adapter = aList.get(bufPosition);

                    //Häkchen ein/ausschalten
                    if (ps_list_adapter.getDelSelected()) {
                        ps_list_adapter.setDelSelected(false);
                    }
                    else {
                        ps_list_adapter.setDelSelected(true);
                    }

                    //Liste updaten
                    listAdapter.notifyDataSetChanged();

                    //Mülleimer ggf. einblenden
                    showBasket();
                }
            });

            //ImageView wieder den Tag verpassen
            holder.imageView.setTag(item);

            //Hintergrund-Selector setzen
            holder.layout.setBackgroundResource(R.drawable.wws1_ps_list_item_view_selector);

            return convertView;

        }

        //ViewHolder
        private class ViewHolder {
            /**
             * Found once per inflated row and kept in the tag, so later binds skip findViewById.
             */
            RelativeLayout layout;
            ImageView imageView;
            TextView textView;
            ImageView delSelected;
        }
    }

}
