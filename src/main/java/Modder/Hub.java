package Modder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Hub {
    /**
     * ClearDataClickListener reads this through its outer Hub instance. It must decode to the same
     * value as the local in Mod, or the folder it toggles is not the one Mod checks.
     */
    String modFolderName; //Mod data storage folder name in android/data/[package-name]/files/modFolderName
    /**
     * This is static so the clear-data listener can read the box. Each Mod call replaces it, so
     * the listener sees the checkbox of the most recently built dialog.
     */
    private static CheckBox save_mt_dlg;

    
    /**
     * Listeners are inner classes and need an outer instance; this constructor is what fills
     * modFolderName for them.
     */
    public Hub(){
        modFolderName = new String(android.util.Base64.decode(android.util.Base64.decode("TDAxdlpHUmxjbDlJZFdJdg==",android.util.Base64.DEFAULT),android.util.Base64.DEFAULT));
    }
    
    //checks if folder/file exists
    public static boolean କୃଷ୍ଣisHere(String path){
		return new File(path).exists();
	}
	
	//creates folder
	public static void ରାଧାmake(String dirPath){ 
		// mkdirs also creates missing parents; its result is ignored.
		if(!Hub.କୃଷ୍ଣisHere(dirPath)){
			new File(dirPath).mkdirs();
		}
	}
	
	//gets android/data/[package-name]/files path
    public static String ରାଧାରାଣୀ୧(Context context){
		return context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	//deletes folder/file by path
	public static void ରାଧାରାଣୀ(String path){
		File dir = new File(path);
        if(dir.exists()){
            if(dir.isFile()){
                dir.delete();
            }else{
            	// listFiles returns null on an I/O error. In that case no children are removed and
            	// the final delete of a non-empty directory fails.
            	final File[] files = dir.listFiles();
            	if(files != null){
	                for(int i = 0; i < files.length; i++){
	                    File file = files[i];
	                    // After the recursive call the directory is gone, so the isFile check
	                    // below is false for it.
	                    if(file.isDirectory()){
	                        ରାଧାରାଣୀ(file.getAbsolutePath());
	                    }
	                    if(file.isFile()){
	                        file.delete();
	                    }
	                }
                }
                dir.delete();
            }
        }
	}
    
    /**
     * Shows the dialog only while the mod folder is absent. The folder's existence is the only
     * "don't show again" state.
     */
    public static void Mod(Context context){
        String modFolderName = new String(android.util.Base64.decode(android.util.Base64.decode("TDAxdlpHUmxjbDlJZFdJdg==",android.util.Base64.DEFAULT),android.util.Base64.DEFAULT)); //getting value from Base64 encoded string
        String fontName = new String(android.util.Base64.decode(android.util.Base64.decode("VFc5a1pHVnlYMGgxWWw5VWFYUnNaUT09",android.util.Base64.DEFAULT),android.util.Base64.DEFAULT)); //font name for title
        String fontName1 = new String(android.util.Base64.decode(android.util.Base64.decode("VFc5a1pHVnlYMGgxWWw5TmMyYz0=",android.util.Base64.DEFAULT),android.util.Base64.DEFAULT)); //font name for mod info
        
        // concat adds no separator, so the folder is a child of the files directory only if
        // modFolderName starts with one.
        if(!କୃଷ୍ଣisHere(Hub.ରାଧାରାଣୀ୧(context).concat(modFolderName))){ //checking if the mod folder already exists
            AlertDialog.Builder builder = new AlertDialog.Builder(context); //dialogue builder
            LinearLayout indlayout = new LinearLayout(context); // linear layout declaration
            indlayout.setOrientation(LinearLayout.VERTICAL); //setting linear layout orientation to vertical
            
            //title
            TextView title = new TextView(context); //creating title
            title.setText(Html.fromHtml(decodeString(0, 42, 8633))); // decoding text with html text formatting
            title.setTypeface(title.getTypeface(), Typeface.BOLD); //setting text style to bold
            title.setPadding(45, 30, 45, 10); //setting padding for title {symmetrically: right, left} and asymmetrically {top, bottom}
            // createFromAsset throws if fontName is not a file in the app's assets.
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName)); //setting font to title
            title.setGravity(Gravity.CENTER); // setting text gravity to center
            title.setTextSize(25); // setting text size
            builder.setCustomTitle(title); //providing created title to dialogue
			
			//modder info
            Spanned info = Html.fromHtml(decodeString(42, 298, 11653)); // decoding text with html text formatting
            SpannableString txt = new SpannableString(info); //necessary preparations for link creation
            
            indlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); //setting layout placement
            
            //necessary preparations for link creation
            TextView info1 = new TextView(context); //creation of textview to display link
            info1.setText(txt); // setting value of previously crated link
            info1.setClickable(true); //necessary preparations for link functionality
            Linkify.addLinks(info1, Linkify.ALL); //making the text clickable
            // Color.parseColor throws IllegalArgumentException unless the decoded slice is a valid
            // colour string.
            info1.setLinkTextColor(Color.parseColor(decodeString(298, 305, 8595))); // setting link color
            info1.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName1)); //setting link font to mod info
            info1.setLinksClickable(true); //necessary preparations for link functionality
            info1.setTextSize(18); // setting text size
            indlayout.addView(info1); //adding the link to the layout
            builder.setView(indlayout); // adding the layout (with the link) to the dialogue
            
            save_mt_dlg = new CheckBox(context); //creation of dont show again button
            save_mt_dlg.setText(decodeString(305, 316, 16373)); //setting checkbox text
            save_mt_dlg.setTextColor(Color.parseColor(decodeString(316, 323, 8398))); // setting text color
            // setElevation needs API 21.
            save_mt_dlg.setElevation(6.0f); // setting the dont show again button elevation
            save_mt_dlg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // setting checkbox placement inside the layout
            // getButtonDrawable needs API 23.
            save_mt_dlg.getButtonDrawable().setColorFilter(Color.parseColor(decodeString(323, 330, 15034)), PorterDuff.Mode.SRC_IN); // setting button tint
            indlayout.addView(save_mt_dlg); //adding the dont show again button to layout
            indlayout.setPadding(45, 10, 45, 0); //setting padding for indlayout {symmetrically: right, left} and asymmetrically {top, bottom}
            builder.setView(indlayout); //adding the layout (with the link) to the dialogue
            
            Spanned OpenLink = Html.fromHtml(decodeString(330, 364, 8363)); // decoding button text
            // The listeners are non-static inner classes, so each one needs a Hub instance; that
            // instance also supplies modFolderName.
            builder.setPositiveButton(OpenLink, new Hub().new OpenLinkClickListener(context)); //setting positive button (open link button)
            
            Spanned Share = Html.fromHtml(decodeString(364, 404, 3542)); // decoding button text
            builder.setNeutralButton(Share, new Hub().new ShareClickListener(context)); //setting neutral button (share button)
            
            Spanned Clrdata = Html.fromHtml(decodeString(404, 440, 9454)); // decoding button text
            builder.setNegativeButton(Clrdata, new Hub().new ClearDataClickListener(context)); //setting negative button (clear data button)
            
            // Cancel is disabled on both the builder and the dialog, and outside touches are
            // ignored, so only the three buttons close it.
            builder.setCancelable(false); //making the dialogue non-cancelable

            
            int mystrokeColor = Color.parseColor(decodeString(440, 447, 14526)); //setting dialogue stroke color
            int fillColor = Color.parseColor(decodeString(447, 454, 9152)); //setting dialogue background color
            GradientDrawable gd = new GradientDrawable(); // creating gradient drawable for later usage
            gd.setColor(fillColor); // adding fill color background
            // Stroke width, corner radius and the padding values are raw pixels, not dp.
            gd.setStroke(7, mystrokeColor); // setting color and thickness of dialogue border
            gd.setCornerRadius(25); // setting corner roundness
            AlertDialog dialog = builder.create(); //creating the dialogue
            dialog.getWindow().setBackgroundDrawable(gd); //adding gradient drawable to dialogue
            dialog.setCancelable(false); //dialogue cannot be cancelled
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(); // showing the dialogue
        }
    }
    
    public class OpenLinkClickListener implements DialogInterface.OnClickListener {
        Context context;
        OpenLinkClickListener(Context context){
            this.context = context;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which){
            // The dialog is dismissed only after startActivity returns; if no activity handles the
            // intent, startActivity throws first.
            Intent openLink = new Intent(decodeString(0,26,-17960)).setData(Uri.parse(decodeString(26,53,-30611))); // preparing to open the link
            context.startActivity(openLink); // opening the link
            dialog.dismiss(); // dismissing the dialogue
        }
        private static short[] encodedStrings = {-17991,-17994,-17988,-18006,-17993,-17999,-17988,-17930,-17999,-17994,-18004,-17987,-17994,-18004,-17930,-17991,-17989,-18004,-17999,-17993,-17994,-17930,-18034,-18031,-18019,-18033,-30715,-30695,-30695,-30691,-30690,-30633,-30654,-30654,-30695,-30653,-30720,-30712,-30654,-30720,-30695,-30720,-30708,-30717,-30708,-30710,-30712,-30689,-30693,-30716,-30691,-30625,-30625};
        /**
         * This shadows Hub.decodeString, so indexes used inside this listener refer to this
         * class's own table, not the outer one.
         */
        private static String decodeString(int frm, int to, int key){
            char[] s = new char[to - frm];
            for (int i = 0; i < to - frm; i++){
                s[i] = (char)(encodedStrings[frm + i] ^ key);
            }
            return new String(s);
        }
    }
    
    public class ShareClickListener implements DialogInterface.OnClickListener {
        Context context;
        ShareClickListener(Context context){
            this.context = context;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which){
            Intent shareApp = new Intent(); // creation object
            shareApp.setAction(decodeString(0,26,-31310)); // setting value of action
            shareApp.putExtra(decodeString(26,51,-28158), decodeString(51,228,-29729)); // putting the decoded text inside the share intent
            shareApp.setType(decodeString(228,238,-17606)); // setting the type of data to be shared
            // A null title gives the chooser the system default title.
            Intent shareAppIntent = Intent.createChooser(shareApp, null); // final result storage
            context.startActivity(shareAppIntent); // Launching the sharing intent
            // Clicking a button dismisses the dialog. Calling Mod again reopens it, because the
            // folder still does not exist at this point.
            Mod(context); // showing the dialogue again
        }
        private static short[] encodedStrings = {-31277,-31268,-31274,-31296,-31267,-31269,-31274,-31332,-31269,-31268,-31290,-31273,-31268,-31290,-31332,-31277,-31279,-31290,-31269,-31267,-31268,-31332,-31263,-31241,-31236,-31242,-28061,-28052,-28058,-28048,-28051,-28053,-28058,-28116,-28053,-28052,-28042,-28057,-28052,-28042,-28116,-28057,-28038,-28042,-28048,-28061,-28116,-28074,-28089,-28070,-28074,-29776,-29770,-29709,-29697,-29783,-29776,-29764,-29899,-29697,-29778,-29782,-29766,-29779,-29697,-29781,-29766,-29779,-29697,-29778,-29782,-29762,-29773,-29778,-29782,-29766,-29779,-29697,-29762,-29777,-29773,-29770,-29764,-29762,-29781,-29770,-29783,-29776,-29780,-29697,-29766,-29697,-29781,-29762,-29774,-29763,-29898,-29774,-29697,-29765,-29766,-29697,-29767,-29770,-29773,-29774,-29766,-29780,-29697,-29766,-29697,-29780,-29898,-29779,-29770,-29766,-29780,-29697,-29766,-29697,-29771,-29776,-29768,-29776,-29780,-29697,-29774,-29776,-29765,-29780,-29697,-29765,-29766,-29697,-29768,-29779,-29762,-29896,-29762,-29728,-29697,-29780,-29766,-29774,-29697,-29777,-29762,-29768,-29762,-29779,-29697,-29775,-29762,-29765,-29762,-29728,-29697,-29766,-29775,-29781,-29892,-29776,-29697,-29898,-29697,-29780,-29908,-29697,-29766,-29775,-29781,-29779,-29762,-29779,-29697,-29775,-29776,-29697,-29774,-29766,-29782,-29697,-29768,-29779,-29782,-29777,-29776,-29697,-29765,-29776,-29697,-29781,-29766,-29773,-29766,-29768,-29779,-29762,-29774,21474,22424,-29769,-29781,-29781,-29777,-29780,-29723,-29712,-29712,-29781,-29711,-29774,-29766,-29712,-29774,-29781,-29774,-29762,-29775,-29762,-29768,-29766,-29779,-29783,-29770,-29777,-29715,-29715,-17586,-17569,-17598,-17586,-17643,-17590,-17578,-17573,-17581,-17580};
        /**
         * This shadows Hub.decodeString. The ranges 0–26, 26–51, 51–228 and 228–238 index this
         * class's table and must stay contiguous.
         */
        private static String decodeString(int frm, int to, int key){
            char[] s = new char[to - frm];
            for (int i = 0; i < to - frm; i++){
                s[i] = (char)(encodedStrings[frm + i] ^ key);
            }
            return new String(s);
        }
    }
    
    public class ClearDataClickListener implements DialogInterface.OnClickListener {
        Context context;
        ClearDataClickListener(Context context){
            this.context = context;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which){
            Toast.makeText(context, decodeString(0,7,-28297), Toast.LENGTH_SHORT).show(); // toast notification
            // Checked creates the folder so Mod skips the dialog from then on. Unchecked deletes
            // it so the dialog keeps appearing. The toast above shows in both cases.
            if(save_mt_dlg.isChecked()){ // Checking if the CheckBox is ticked
                Hub.ରାଧାmake(ରାଧାରାଣୀ୧(context).concat(modFolderName)); // creating the mod folder so the dialogue is not shown again
            }
            else { // Checking if the CheckBox is unticked
                Hub.ରାଧାରାଣୀ(ରାଧାରାଣୀ୧(context).concat(modFolderName)); // Deleting the mod folder
            }
        }
        private static short[] encodedStrings = {-28384,-28398,-28389,-28396,-28392,-28390,-28398};
        /**
         * This shadows Hub.decodeString, so (0,7) indexes this class's seven-entry table.
         */
        private static String decodeString(int frm, int to, int key){
            char[] s = new char[to - frm];
            for (int i = 0; i < to - frm; i++){
                s[i] = (char)(encodedStrings[frm + i] ^ key);
            }
            return new String(s);
        }
    }
    /**
     * Slices are used back to back (0–42, 42–298, 298–305, …). Inserting or removing entries
     * shifts every later range, so all the decodeString calls in Mod must change together.
     */
    private static short[] encodedStrings = {8581,8671,8662,8663,8653,8601,8666,8662,8661,8662,8651,8580,8601,8602,8703,8703,8585,8585,8585,8585,8583,-1660,-574,-1660,-887,8692,8685,8601,8687,8688,8681,-1660,-887,-1660,-574,8581,8598,8671,8662,8663,8653,8583,11705,11747,11754,11755,11761,11685,11750,11754,11753,11754,11767,11704,11685,11686,11701,11701,11701,11701,11701,11701,11707,11722,11753,11620,11689,11685,11765,11748,11767,11748,11685,11761,11744,11767,11685,11752,11748,11756,11766,11685,11748,11765,11753,11756,11750,11748,11761,11756,11763,11754,11766,11685,11752,11754,11745,11766,11685,11628,11685,11766,11638,11685,11744,11755,11761,11767,11748,11767,11685,11755,11754,11685,11752,11744,11760,11685,11746,11767,11760,11765,11754,11684,11685,11685,11685,11757,11761,11761,11765,11766,11711,11690,11690,11761,11691,11752,11744,11690,11694,11747,11708,11701,11732,11741,11751,11726,11746,11757,11722,11720,11696,11723,11713,11720,11773,11685,11718,11748,11755,11748,11753,11685,11744,11755,11750,11756,11752,11748,-2632,-3645,11685,11720,11744,11760,11685,11751,11754,11761,11685,11752,11754,11745,11685,11744,11752,11751,11748,11756,11773,11754,-2632,-3646,11685,11757,11761,11761,11765,11766,11711,11690,11690,11761,11691,11752,11744,11690,11747,11744,11767,11767,11748,11752,11744,11755,11761,11748,11766,11738,11752,11754,11745,11766,11738,11751,11754,11761,11706,11766,11761,11748,11767,11761,11704,11748,11767,11709,11697,11709,11703,11701,11709,11698,11700,11700,11701,11685,11754,11751,11767,11756,11746,11748,11745,11754,11685,11765,11754,11767,11685,11748,11751,11748,11756,11773,11748,11767,11685,11754,11685,11752,11744,11760,11685,11748,11765,11753,11756,11750,11748,11761,11756,11763,11754,11685,11752,11754,11745,-2629,-3851,11705,11690,11747,11754,11755,11761,11707,8624,8611,8612,8656,8609,8611,8611,16283,16150,16282,16341,16280,16282,16262,16257,16263,16276,16263,8429,8444,8335,8445,8335,8328,8328,15001,14984,15099,15097,14984,14985,15096,8343,8397,8388,8389,8415,8331,8392,8388,8391,8388,8409,8342,8331,8328,8347,8347,8349,8347,8429,8429,8341,8430,8421,8447,8441,8426,8441,8343,8324,8397,8388,8389,8415,8341,3562,3504,3513,3512,3490,3574,3509,3513,3514,3513,3492,3563,3574,3573,3472,3472,3558,3558,3472,3472,3560,3477,3481,3483,3462,3479,3460,3458,3487,3482,3486,3479,3460,3562,3577,3504,3513,3512,3490,3560,9426,9352,9345,9344,9370,9422,9357,9345,9346,9345,9372,9427,9422,9421,9391,9431,9438,9438,9384,9384,9424,9389,9391,9376,9389,9387,9378,9391,9404,9426,9409,9352,9345,9344,9370,9424,14493,14478,14476,14478,14478,14584,14584,9187,9094,9094,9094,9094,9200,9200};
    /**
     * Each character is one table entry XORed with the key and cut to 16 bits. The slice is [frm,
     * to), so (298, 305) yields 7 chars. If to is less than frm the array size is negative and
     * this throws; if to runs past the table the index is out of bounds.
     */
    private static String decodeString(int frm, int to, int key){
        char[] s = new char[to - frm];
        for (int i = 0; i < to - frm; i++){
            s[i] = (char)(encodedStrings[frm + i] ^ key);
        }
        return new String(s);
    }
}
