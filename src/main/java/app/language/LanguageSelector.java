/*
 * Works out the user's country, builds a language list ranked around it and applies the chosen
 * language by restarting the app. `checkCountryAndPrompt` resolves the country on a background
 * thread, SIM or network first and then a cached value or network lookup, falling back to "US". On
 * the main thread it builds the list and shows a single-choice dialog. On confirm a changed choice
 * is stored through `AppContextProvider`, a restart notice appears, and three seconds later the
 * given activity is relaunched in a fresh task. `waitDialog` holds either the progress dialog or
 * the picker, and `releaseDialogs` cancels a pending restart.
 */
package app.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import adsmanager.AdManager;

import app.locale.AppContextProvider;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import rx.AndroidSchedulers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import dialog.DialogUtils;

public class LanguageSelector {

    /**
     * Preference key under which the network lookup's response is cached, so later calls skip the
     * request.
     */
    private static String countryCodeKey = "country_code_by_ip";

    private final Context context;
    /**
     * Holds the progress dialog first, then the language picker that replaces it;
     * `isDialogShowing` checks whichever is current.
     */
    private MaterialDialog waitDialog;
    MaterialDialog restartDialog = null;
    private Handler handler;

    public LanguageSelector(Context context, LanguageListener listener) {
        this.context = context;
    }

    /**
     * Closes the progress dialog and puts the picker in its place. The positive button passes the
     * dialog to `callback`, which lets the callback find the adapter through the custom view. Any
     * exception while building or showing is printed and swallowed, leaving no dialog on screen.
     */
    private void showLanguageDialog(Context context, List<String> items, int selectedIndex, MaterialDialog.SingleButtonCallback callback) {
        if (context == null) return;

        try {
            dismissWaitDialog();

            waitDialog = styleDialogText(DialogUtils.createBaseBuilder(this.context)
                    .title(R.string.lbl_select_language)
                    .customView(createLanguageList(context, items, selectedIndex), false)
                    .positiveText(R.string.confirm)
                    .onPositive(callback)
                    .negativeText(R.string.cancel)
                    .cancelable(true)
                    .build());

            waitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The language rows; the dialog library lists only its own kind of list, so they go in as its
     * custom view.
     */
    private RecyclerView createLanguageList(Context context, List<String> items, int selectedIndex) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new LanguageAdapter(items, selectedIndex));
        return recyclerView;
    }

    /**
     * Indeterminate spinner shown only while a network lookup may be running.
     */
    private void showWaitDialog() {
        dismissWaitDialog();
        waitDialog = new MaterialDialog.Builder(context)
                .progress(true, 100)
                .content(com.yalantis.ucrop.R.string.msg_dialog_please_wait)
                .build();

        waitDialog.show();
    }

    /**
     * Uppercases the first character and any character after a space, apostrophe, hyphen or slash,
     * and lowercases the rest. For example, "english (united states)" becomes "English (united
     * States)", because '(' does not start a new word. An empty string returns empty.
     */
    private String toTitleCase(String str) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : str.toCharArray()) {
            if (nextTitleCase) {
                c = Character.toUpperCase(c);
            } else {
                c = Character.toLowerCase(c);
            }
            titleCase.append(c);
            nextTitleCase = " '-/".indexOf(c) >= 0;
        }
        return titleCase.toString();
    }

    /**
     * Runs the lookup only when subscribed; in `checkCountryAndPrompt` that happens on the io
     * scheduler, and only if the SIM source gave nothing usable.
     */
    private Observable<String> ipCountryObservable() {
        return Observable.create(this::resolveCountryFromIp);
    }

    private Observable<String> simCountryObservable() {
        return Observable.create(this::resolveCountryFromSim);
    }

    /**
     * Returns "" when nothing is cached, which callers treat as "not yet looked up".
     */
    private String getSavedCountry(Context context) {
        return SharedPreference.getString(context, countryCodeKey, "");
    }

    /**
     * Tìm từ khóa quốc gia có trong key_language_support
     *
     * @param country : Mã quốc gia theo ISO_3166 Region Code
     */
    private String matchSupportedLanguage(Context context, String country) {
        // Each `CountryCodes` entry is split on "_", and entries with no "_" are skipped. The
        // first pass matches `country` against the part before "_", and the second pass matches it
        // against the part after. Both require that first part to appear in `key_language_support`
        // with exactly the same case, and both return that first part. For an entry "aa_bb", the
        // country "bb" returns "aa" in the second pass. Returns null when neither pass matches.
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        final List<String> countries = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));

        for (String s : countryCodes) {
            String[] temp = s.split("_");
            if (temp.length > 1) {
                String countryKey = temp[0];
                if (countryKey.equalsIgnoreCase(country) && countries.contains(countryKey)) {
                    return countryKey;
                }
            }
        }
        //Nếu không thấy thì tìm không theo thứ tự
        for (String s : countryCodes) {
            String[] temp = s.split("_");
            if (temp.length > 1) {
                String countryKey = temp[0];
                String languageKey = temp[1];
                if (languageKey.equalsIgnoreCase(country) && countries.contains(countryKey)) {
                    return countryKey;
                }
            }
        }

        return null;
    }

    /**
     * Sizes use unit 1, TypedValue.COMPLEX_UNIT_DIP, so they are in dp. The title and both action
     * buttons are set without null checks, so the dialog must have a title and both buttons, as
     * the picker does. Only the content text is optional.
     */
    public static MaterialDialog styleDialogText(MaterialDialog dialog) {
        dialog.getTitleView().setTextSize(1, 18);
        if (dialog.getContentView() != null) {
            dialog.getContentView().setTextSize(1, 16);
        }
        dialog.getActionButton(DialogAction.NEGATIVE).setTextSize(1, 16);
        dialog.getActionButton(DialogAction.POSITIVE).setTextSize(1, 16);
        return dialog;
    }

    /**
     * Filter predicate for the country stream; null and "" are both dropped, so an empty result
     * falls through to the next source.
     */
    private static boolean isNotEmpty(String val) {
        return !TextUtils.isEmpty(val);
    }

    private void onCountryResolved(Class<? extends Activity> activityClass, String countryCode) {
        showLanguagePicker(countryCode, activityClass);
    }

    /**
     * Any error in the stream still opens the picker, ranked for "US".
     */
    private void onCountryError(Class<? extends Activity> activityClass, Throwable throwable) {
        showLanguagePicker("US", activityClass);
    }

    /**
     * A cached value is emitted as stored. Otherwise a non-empty response is cached unchanged and
     * then emitted lower-cased. If the fetch fails, `fetchUrl` returns null and nothing is
     * emitted. `onComplete` always runs so that `concat` can finish and `defaultIfEmpty` can
     * supply "US".
     */
    private void resolveCountryFromIp(ObservableEmitter<String> emitter) {
        try {
            String countryCode = getSavedCountry(context);
            if (countryCode.isEmpty()) {
                try {
                    String url = "http://gsp1.apple.com/pep/gcc";
                    UrlFetcher urlFetcher = new UrlFetcher();
                    String response = urlFetcher.fetchUrl(url);
                    if (response != null && !response.isEmpty()) {
                        saveCountry(context, response);
                    }
                    if (response != null) {
                        emitter.onNext(response.toLowerCase());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                emitter.onNext(countryCode);
            }
        } catch (Exception e) {
            emitter.onNext("");
        }

        emitter.onComplete();
    }

    /**
     * Emits the SIM's ISO code when it has exactly two characters. Otherwise it tries the
     * network's code, but not when the phone type is 2 (TelephonyManager.PHONE_TYPE_CDMA).
     * Emitting nothing, or "" on an exception, lets `concat` move on to the network lookup.
     */
    private void resolveCountryFromSim(ObservableEmitter<String> emitter) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCode = tm.getSimCountryIso();
                if (simCode != null && simCode.length() == 2) {
                    emitter.onNext(simCode.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != 2) {
                    String countryCode = tm.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }

        emitter.onComplete();
    }

    /**
     * NEW_TASK with CLEAR_TASK starts `activityClass` as the root of a fresh task and discards the
     * old back stack, so every screen is recreated under the new language.
     */
    private void restartToActivity(Class<? extends Activity> activityClass) {
        if (restartDialog != null) {
            restartDialog.dismiss();
            restartDialog = null;
        }
        AdManager.getInstance().setRestartingApp(true);
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_OPEN_FROM", "CHANGE_LANGUAGE");
        context.startActivity(intent);
    }

    /**
     * Confirm handler. `source` is the row selected when the picker opened; if the adapter's
     * choice equals it, or the adapter can't be found, nothing changes.
     */
    private void onLanguageSelected(int source, Class<? extends Activity> activityClass, List<String> list, String[] allLanguages
            , MaterialDialog appDialog, DialogAction dialogAction) {

        LanguageAdapter languageAdapter = null;
        if(appDialog.getCustomView() instanceof RecyclerView && ((RecyclerView) appDialog.getCustomView()).getAdapter()
                instanceof LanguageAdapter) {
            languageAdapter = (LanguageAdapter) ((RecyclerView) appDialog.getCustomView()).getAdapter();
        }

        if (languageAdapter != null && languageAdapter.getSelectedIndex() != source) {
            // Row 0 is always the device-language entry that `showLanguagePicker` puts first.
            if (languageAdapter.getSelectedIndex() == 0) {
                String code = AppContextProvider.DEVICE_LANGUAGE;
                AppContextProvider.setLanguage(context, code);
                showRestartPrompt(activityClass);
            } else {
                // List entries are display names, so the code is recovered by matching the row's
                // name against each supported code's name in its own language. The first match
                // wins, and with no match nothing is stored and no restart happens.
                String lang = list.get(languageAdapter.getSelectedIndex());
                for (String code : allLanguages) {
                    Locale locale;
                    String[] data = code.split("-");
                    if (data.length > 1) {
                        locale = new Locale(data[0], data[1]);
                    } else {
                        locale = new Locale(code);
                    }
                    // The comparison ignores case because list entries were title-cased while
                    // `getDisplayName` returns the locale's own casing.
                    if (lang.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        AppContextProvider.setLanguage(context, code);
                        showRestartPrompt(activityClass);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable so the user can't act before the restart; `handler` is kept so
     * `releaseDialogs` can remove the pending restart.
     */
    private void showRestartPrompt(Class<? extends Activity> activityClass) {
        restartDialog = DialogUtils.createBaseBuilder(context)
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        restartDialog.show();

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> restartToActivity(activityClass), 3000);
    }

    private void saveCountry(Context context, String country) {
        SharedPreference.setString(context, countryCodeKey, country);
    }

    /**
     * Final order is: device language, then the language matched to the country (if any), then
     * English, then the remaining supported languages sorted. For supported {"en","fr","de"} and a
     * "fr" match: the sorted rest is ["Deutsch"], English is inserted to give
     * ["English","Deutsch"], then "Français", then the device label at index 0.
     */
    private void showLanguagePicker(String countryCode, Class<? extends Activity> activityClass) {

        //Tất cả ngôn ngữ support từ file  key_language_support
        String[] allLanguages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> list = new ArrayList<>();
        String selectLang = context.getString(R.string.lbl_auto);
        // Null when the country maps to no supported language; every comparison with it below is
        // then false.
        String selectedCountry = matchSupportedLanguage(context, countryCode);
        String selectedCode = selectedCountry;

        // convert key_language_support to display name
        boolean isCodeContained = false;

        for (String code : allLanguages) {
            Locale locale;
            // A code such as "pt-BR" becomes Locale("pt","BR"); a code without "-" becomes a
            // language-only locale.
            String[] data = code.split("-");
            if (data.length > 1) {
                locale = new Locale(data[0], data[1]);
            } else {
                locale = new Locale(code);
            }
            // `selectLang` keeps the "auto" label unless the current language is one of the
            // supported codes.
            if (code.equalsIgnoreCase(AppContextProvider.getCurrentLanguage(context))) {
                // display name of current language
                selectLang = locale.getDisplayName(locale);
            }
            // English and the matched code are held out of the sorted part because they are
            // inserted at fixed places near the top.
            if (!code.equalsIgnoreCase("en")) {
                if (code.equalsIgnoreCase(selectedCountry)) {
                    isCodeContained = true;
                } else {
                    list.add(toTitleCase(locale.getDisplayName(locale)));
                }
            }
        }

        Collections.sort(list);

        String en_language = new Locale("en").getDisplayName(new Locale("en"));
        list.add(0, toTitleCase(en_language));

        if (!"en".equalsIgnoreCase(selectedCountry)) {
            if (isCodeContained) {
                list.add(0, toTitleCase(new Locale(selectedCode).getDisplayName(new Locale(selectedCode))));
            }
        }
        list.add(0, toTitleCase(context.getString(R.string.lbl_device_language)));

        // First row whose text equals the current language, ignoring case; row 0 (device language)
        // when none matches.
        int selectedItem = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(selectLang)) {
                selectedItem = i;
                break;
            }
        }

        AppContextProvider.getCurrentLanguage(context);

        // Captured so the confirm handler can tell whether the user changed the selection.
        final int initialSelection = selectedItem;
        showLanguageDialog(context, list, selectedItem, (source, which) ->
                onLanguageSelected(initialSelection, activityClass, list, allLanguages, source, which)
        );
    }

    /**
     * Returns at once if a picker or spinner is already up. `concat` subscribes to the IP source
     * only after the SIM source completes, and `take(1)` stops at the first non-empty code. The
     * work runs on the io scheduler, and the dialog is shown on the main thread.
     */
    @SuppressLint("CheckResult")
    public void checkCountryAndPrompt(Class<? extends Activity> activityClass) {
        if (isDialogShowing()) return;
        if (TextUtils.isEmpty(getSavedCountry(context))) {
            showWaitDialog();
        }

        Observable.concat(simCountryObservable(), ipCountryObservable())
                .filter(LanguageSelector::isNotEmpty)
                .take(1)
                .defaultIfEmpty("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(country -> onCountryResolved(activityClass, country),
                        throwable -> onCountryError(activityClass, throwable)
                );
    }

    /**
     * Also closes the picker, since it is stored in the same field.
     */
    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return waitDialog != null && waitDialog.isShowing();
    }

    /**
     * Removing the handler's callbacks stops a scheduled restart. The picker and the spinner are
     * left as they are.
     */
    public void releaseDialogs() {
        if (restartDialog != null) {
            restartDialog.dismiss();
            restartDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface LanguageListener {

    }
}
