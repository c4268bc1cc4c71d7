/*
 * Shows the entry screen with login, register and change-language buttons, and handles picking an
 * app language. On create it reads the cached alert count, builds a Retrofit service, requests the
 * language list and fills the button texts from labels stored in the local database. Picking a
 * language in the bottom sheet stores its id in preferences. When that id differs from the stored
 * one and a connection is available, it raises App refresh flags and fetches alerts and labels,
 * each rewriting its database table. The labels response then relabels this screen, and the alerts
 * response rebuilds the saved alert array and the count. The back button asks for confirmation
 * before the task is closed.
 */
package com.renlara;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.ApiService;
import com.api.model.LanguageModel;
import com.api.response.LanguageResponce;
import com.api.response.ListAppAlertResponse;
import com.api.response.ListAppLabelsResponse;
import com.utils.CustomProgressDialog;
import com.utils.DatabaseHelper;
import com.utils.PreferencesKeys;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity shown before sign-in; its state is shared between the main thread and Retrofit
 * callbacks, which Retrofit delivers on the main thread on Android.
 */
public class ActUserMain extends BaseActivity {

    TextView tvLogin, tvRegister, tvChangeLanguage;

    Call callApiMethod;
    Retrofit retrofitApiCall;
    ApiService apiService;
    CustomProgressDialog customProgressDialog;
    App app;
    DatabaseHelper helper;
    /**
     * Label texts for this screen, in database cursor order; stays null until setLabelLanguage
     * finds at least one row.
     */
    String[] arrayDBLabels = null;
    int size = 0;
    /**
     * Language id of the last picked row; it is written by the adapter's click handler and not
     * read elsewhere in this class.
     */
    String lid = "";
    /**
     * Replaced wholesale by a successful language-list response; until then it is empty and the
     * language sheet opens with no rows.
     */
    ArrayList<LanguageModel> arrayListLanguage = new ArrayList<>();
    LanguageAdapter adapter;
    /**
     * Holds the most recently inflated language sheet layout; each opening of the sheet replaces
     * it.
     */
    View view;

    String TAG = "==ActUserMain==";
    /**
     * English defaults for the two-option sheet; setLabelLanguage overwrites them when at least
     * five labels exist.
     */
    String strTagTitle1 = "choose language", strTagEnglish = "english", strTagArabic = "arabic";


    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            app = (App) getApplicationContext();
            App.showLog(TAG);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.act_driver_main);
            // Every alert lookup in this activity compares its index against this cached count,
            // which the alerts refresh updates.
            size = App.sharePrefrences.getArraySize(getApplicationContext(), PreferencesKeys.arrayAert);
            helper = new DatabaseHelper(this);

            // Order matters: the views must exist before the click handlers and label texts use
            // them, and setApiData must create apiService and the progress dialog before
            // asyncLanguageList uses them.
            initialization();
            setOrientation();
            setClickEvents();
            setApiData();
            asyncLanguageList();
            setLabelLanguage();

        } catch (Exception e) {
            // An exception thrown directly in onCreate skips every later setup step; each helper
            // also catches its own exceptions, so a failure inside one helper does not stop the
            // next.
            e.printStackTrace();
        }

    }

    private void initialization() {
        try {
            tvLogin = (TextView) findViewById(R.id.tvLogin);
            tvRegister = (TextView) findViewById(R.id.tvRegister);
            tvChangeLanguage = (TextView) findViewById(R.id.tvChangeLanguage);
            tvLogin.setTypeface(App.getFont_Regular());
            tvRegister.setTypeface(App.getFont_Regular());
            tvChangeLanguage.setTypeface(App.getFont_Regular());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickEvents() {
        try {
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.showLog(TAG, "=========LOGIN Click==========");
                    Intent intent = new Intent(ActUserMain.this, ActLogin.class);
                    // CLEAR_TOP removes any activities above an existing ActLogin in the task
                    // instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    App.myStartActivity(ActUserMain.this, intent);
                }
            });

            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.showLog(TAG, "=========REGISTER Click==========");
                    Intent intent = new Intent(ActUserMain.this, ActSignup.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    App.myStartActivity(ActUserMain.this, intent);
                }
            });

            tvChangeLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.showLog(TAG, "=========CHANGE LANG Click==========");
                    // The same TextView is handed to the sheet so that a picked language name
                    // replaces this button's text.
                    openSelectLanguageBottomSheet(ActUserMain.this, tvChangeLanguage);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************
     * To init API
     ***********/
    private void setApiData() {
        try {
            // The Gson converter turns each JSON reply into the response classes used in the
            // callbacks below; the base URL comes from App.
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofitApiCall.create(ApiService.class);
            // One progress dialog is shared by all three network calls, so any callback that hides
            // it hides it for the others too.
            customProgressDialog = new CustomProgressDialog(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the "TrUserMainScreen" rows and maps them by position: 0 register, 1 login, 2 change
     * language, 3 english, 4 arabic. Each text goes through App.setLabelText together with an
     * English default.
     */
    private void setLabelLanguage() {
        try {
            Cursor cursor = helper.getLabels("TrUserMainScreen");
            if (cursor != null && cursor.getCount() > 0) {
                App.showLog(TAG + "======setLabelLanguage=======");

                cursor.moveToFirst();
                // The array is sized from the row count and filled by walking the cursor from its
                // first row, one row per slot.
                arrayDBLabels = new String[cursor.getCount()];
                for (int i = 0; i < arrayDBLabels.length; i++) {
                    arrayDBLabels[i] = cursor.getString(cursor.getColumnIndex("message"));
                    App.showLog(TAG + "===Other Language=== " + i + " ==//==" + arrayDBLabels[i]);

                    cursor.moveToNext();
                }


                // Texts are applied only when at least five rows exist. With three rows, for
                // example, the array still holds three entries, so the language sheet title can
                // use index 2 while the buttons keep their layout text.
                if (arrayDBLabels != null && arrayDBLabels.length > 4) {

                    tvRegister.setText(App.setLabelText(arrayDBLabels[0], "register"));
                    tvLogin.setText(App.setLabelText(arrayDBLabels[1], "login"));
                    tvChangeLanguage.setText(App.setLabelText(arrayDBLabels[2], "change language"));
                    // Cached in the field because the two-option sheet reads these strings later,
                    // outside this method.
                    strTagTitle1 = App.setLabelText(arrayDBLabels[2], "change language");
                    strTagEnglish = App.setLabelText(arrayDBLabels[3], "english");
                    strTagArabic = App.setLabelText(arrayDBLabels[4], "arabic");

                }
            } else {
                App.showLog(TAG + "===setLabelLanguage===else===");
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed sheet with English and Arabic choices titled from the strTag fields. A choice
     * only copies its text onto the change-language button and closes the sheet; no preference is
     * stored and nothing is fetched.
     */
    private void openSelectLanguageBottomSheet2() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View sheetView = inflater.inflate(R.layout.bottom_sheet_language, null, false);
            final TextView tvTitle1 = (TextView) sheetView.findViewById(R.id.header);
            tvTitle1.setText(strTagTitle1);
            final TextView tvEnglish = (TextView) sheetView.findViewById(R.id.tvEnglish);
            final TextView tvArabic = (TextView) sheetView.findViewById(R.id.tvArabic);

            tvEnglish.setText(strTagEnglish);
            tvArabic.setText(strTagArabic);

            tvTitle1.setTypeface(App.getFont_Regular());
            tvEnglish.setTypeface(App.getFont_Regular());
            tvArabic.setTypeface(App.getFont_Regular());

            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
            mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.setCancelable(true);
            // Full width and content height, anchored to the bottom edge, so the sheet rises from
            // the bottom of the screen.
            mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

            mBottomSheetDialog.show();

            // Listeners are attached after show; this works because the TextViews are captured as
            // final references and are clicked only later.
            tvEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    tvChangeLanguage.setText(tvEnglish.getText());
                }
            });

            tvArabic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    tvChangeLanguage.setText(tvArabic.getText());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the language sheet from the downloaded list. The title uses label 2 when at least
     * three labels are loaded, and the given TextView receives the picked name.
     */
    private void openSelectLanguageBottomSheet(Context context, final TextView tvLanguage) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bottom_sheet_list, null, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.header);
            RecyclerView rvList = (RecyclerView) view.findViewById(R.id.recyclerView);

            if (arrayDBLabels != null && arrayDBLabels.length > 2) {
                tvTitle.setText(App.setLabelText(arrayDBLabels[2], "chnage language"));
            } else {
                tvTitle.setText("chnage language");
            }

            tvTitle.setTypeface(App.getFont_Regular());
            // Rows are stacked vertically; fixed size lets RecyclerView skip relayout when only
            // row contents change.
            rvList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            rvList.setHasFixedSize(true);

            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();

            // With an empty list no adapter is attached, so the sheet opens with only its title
            // and the user can dismiss it.
            if (arrayListLanguage != null && arrayListLanguage.size() > 0) {
                adapter = new LanguageAdapter(this, arrayListLanguage, tvLanguage, mBottomSheetDialog);
                rvList.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one row per LanguageModel by its lnm name; a tap on a row stores the language choice
     * and closes the dialog passed to the constructor.
     */
    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.VersionViewHolder> {

        Context mContext;
        ArrayList<LanguageModel> arrayList;
        TextView tvName;
        BottomSheetDialog mBottomSheetDialog;

        public LanguageAdapter(Context mContext, ArrayList<LanguageModel> arrayList, TextView tvLanguage, BottomSheetDialog mBottomSheetDialog) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            this.tvName = tvLanguage;
            this.mBottomSheetDialog = mBottomSheetDialog;
        }

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bottom_sheetlist, parent, false);
            return new VersionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final VersionViewHolder holder, final int position) {
            try {
                LanguageModel model = arrayList.get(position);

                holder.tvTitle.setTypeface(App.getFont_Regular());
                holder.tvTitle.setText(model.lnm);

                // A new listener is attached on every bind and captures that bind's position, so a
                // recycled row always acts on the item it currently shows.
                holder.rlMainRaw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LanguageModel model = arrayList.get(position);
                        if (model != null) {
                            if (model.lnm != null) {
                                tvName.setText(arrayList.get(position).lnm);
                            }

                            // Rows without a lid only rename the button and close the sheet; no
                            // preference is touched.
                            if (arrayList.get(position).lid != null && arrayList.get(position).lid.length() > 0) {
                                lid = arrayList.get(position).lid;
                                App.showLog("====Language Nm====++====Language ID==" + arrayList.get(position).lnm + " ===== " + lid);
                                String strLanguageId = model.lid;

                                if (strLanguageId != null && strLanguageId.length() > 0) {

                                    if (App.sharePrefrences.getStringPref(PreferencesKeys.strLid) != null &&
                                            App.sharePrefrences.getStringPref(PreferencesKeys.strLid).length() > 0) {

                                        if (!strLanguageId.equalsIgnoreCase(App.sharePrefrences.getStringPref(PreferencesKeys.strLid))) {
                                            App.sharePrefrences.setPref(PreferencesKeys.strLid, strLanguageId);
                                            App.showLog("==========Language Changed Must Need To API all===========");
                                            if (App.isInternetAvail(getApplicationContext())) {

                                                // The flags are raised first, then two independent
                                                // async calls start; their responses can arrive in
                                                // either order, and each one rewrites only its own
                                                // table.
                                                setAppUpdateSetting();
                                                asyncScreenAlertsToDatabase();
                                                asyncScreenLabelsToDatabase();
                                            } else {
                                                App.showLog("==========Language Changed Must Need To API all----NO internet connection---===========");
                                            }
                                        } else {
                                            App.showLog("==========Language Change Not Need To API all===========");
                                        }
                                    } else {
                                        App.sharePrefrences.setPref(PreferencesKeys.strLid, "1");
                                    }

                                }

                                if (strLanguageId != null && strLanguageId.length() > 0) {

                                    // Runs on every tap with a non-empty lid, so the picked id
                                    // always ends up as the stored one, whichever branch above
                                    // ran.
                                    App.sharePrefrences.setPref(PreferencesKeys.strLid, strLanguageId);
                                } else {
                                    App.sharePrefrences.setPref(PreferencesKeys.strLid, "1");
                                }

                                // Rebinds every row, which also re-creates the click listeners.
                                notifyDataSetChanged();

                            }
                        }
                        // Reached for every tap, including null models, so the sheet always
                        // closes.
                        mBottomSheetDialog.dismiss();

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list reference given at construction. A later language-list response
            // replaces the activity's list but not this one, so an open sheet keeps its rows.
            return arrayList.size();
        }

        class VersionViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            RelativeLayout rlMainRaw;

            public VersionViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                rlMainRaw = (RelativeLayout) itemView.findViewById(R.id.rlMainRaw);

            }
        }


    }

    /**
     * Fetches the selectable languages. When offline it shows alert 0 from the saved array, or
     * English text when the count check fails, and no request is sent.
     */
    public void asyncLanguageList() {
        if (App.isInternetAvail(getApplicationContext())) {
            try {

                customProgressDialog.hide();
                Call<LanguageResponce> callApi = apiService.getLanguageList("language_list");
                App.showLogApi("========?op=language_list&uid=");
                callApi.enqueue(new Callback<LanguageResponce>() {
                    @Override
                    public void onResponse(Call<LanguageResponce> callApi, Response<LanguageResponce> response) {

                        customProgressDialog.hide();
                        String strStatus = "";
                        // A missing response, body or status collapses to "", so the equals check
                        // below never meets null and treats all of these as failure.
                        strStatus = (response != null && response.body() != null && response.body().status != null) ? response.body().status : "";
                        // Status "1" with a non-empty list replaces the list. An empty list shows
                        // alert 2, and any other status shows alert 1, each with an English
                        // fallback.
                        if (strStatus.equals("1")) {
                            if (response.body().arrayListLanguage != null && response.body().arrayListLanguage.size() > 0) {
                                App.showLog("=========Language List - Load successfully=========");
                                arrayListLanguage = response.body().arrayListLanguage;
                            } else {
                                App.showLog("=========Language List - Load Errorrrr===0000======");
                                if (size > 0 && size >= 2) {
                                    App.showSnackBar(tvChangeLanguage, App.setAlertText(App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 2), "No Records found."));
                                } else {
                                    App.showSnackBar(tvChangeLanguage, "No Records found.");
                                }
                            }

                        } else {
                            App.showLog("=========Language List - Load Errorrrr===1111======");
                            if (size > 0 && size >= 1) {
                                App.showSnackBar(tvChangeLanguage, App.setAlertText(App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 1), "Oops, something went wrong. Please try again latter."));
                            } else {
                                App.showSnackBar(tvChangeLanguage, "Oops, something went wrong. Please try again later.");
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<LanguageResponce> call, Throwable t) {
                        customProgressDialog.hide();
                        // A network failure only hides the dialog and logs; the user sees no
                        // message.
                        t.printStackTrace();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (size > 0 && size >= 0) {
                App.showSnackBar(tvChangeLanguage, App.setAlertText(App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 0), "We can't detect internet connection. Please check and try again."));
            } else {
                App.showSnackBar(tvChangeLanguage, "We can't detect internet connection. Please check and try again.");
            }
        }
    }

    /**
     * Raises three static App flags; this class only sets them and never reads them.
     */
    public void setAppUpdateSetting() {
        App.isBaseUpdateSetting = true;
        App.isDashboardUpdateSetting = true;
        App.isMoreFragmentUpdateSetting = true;
    }

    /*============== API to update ==============================*/

    public void asyncScreenLabelsToDatabase() {

        // Downloads every screen's labels for the stored language and user. Each result entry maps
        // a screen key to a string array. For example, key TrUserMainScreen with
        // ["Register","Login"] becomes rows (TrUserMainScreen, label0, Register) and
        // (TrUserMainScreen, label1, Login).
        try {
            customProgressDialog.show();
            // Empty or missing language ids default to "1" before the request, so the query always
            // carries a lid.
            if (App.sharePrefrences.getStringPref(PreferencesKeys.strLid) == null
                    || App.sharePrefrences.getStringPref(PreferencesKeys.strLid).length() <= 0) {

                App.sharePrefrences.setPref(PreferencesKeys.strLid, "1");
            }

            //op=List_AppLabels&uid=1&lid=1
            Call<ListAppLabelsResponse> callApiLabels = apiService.getListAppLabels("List_AppLabels",
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    App.sharePrefrences.getStringPref(PreferencesKeys.strLid));
            App.showLog("===Setting== LABEL===op=List_AppLabels&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId)
                    + "&lid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strLid));

            callApiLabels.enqueue(new Callback<ListAppLabelsResponse>() {
                @Override
                public void onResponse(Call<ListAppLabelsResponse> callApiLabels, Response<ListAppLabelsResponse> response) {
                    String strStatus = "";

                    try {
                        customProgressDialog.hide();
                        strStatus = (response != null && response.body() != null && response.body().status != null) ? response.body().status : "";

                        App.showLog("=====status===", strStatus + "========");
                        // Only status "1" rewrites the table. A null body leaves it as it was.
                        if (strStatus.equals("1") && response.body().result != null && response.body().result.size() > 0) {

                            // The whole table is cleared first, so after a successful load it
                            // holds labels of one language only.
                            helper.deleteTableData("TBL_LABEL");

                            for (int i = 0; i < response.body().result.size(); i++) {
                                App.showLog(i + "==LABEL====DATA======");

                                for (String currentKey : response.body().result.get(i).keySet()) {

                                    // Keys are trimmed before storage so that lookups by screen
                                    // name match even when the server pads keys with spaces.
                                    currentKey = currentKey.trim();
                                    App.showLog("====KEY NAME====currentKey====" + currentKey + "=======");

                                    String[] arrData = null;
                                    if (response.body().result.get(i).get(currentKey) != null) {
                                        arrData = response.body().result.get(i).get(currentKey);

                                        if (arrData != null && arrData.length > 0) {
                                            App.showLog("===lenth arrData====" + arrData.length + "=======");

                                            for (int j = 0; j < arrData.length; j++) {
                                                App.showLog("===LABEL NAME=p>>" + j + "<<Label>>======" + arrData[j] + "=========");

                                                // The patterns "\\\\r" and "\\\\n" match a literal
                                                // backslash followed by r or n, not real line
                                                // breaks. For example, the text A\r\nB with literal
                                                // backslashes becomes AB. The &amp; is turned into &
                                                // before Html.fromHtml, any remaining backslashes
                                                // are dropped, and fromHtml then reduces tags and
                                                // entities to plain text.
                                                Spanned message = Html.fromHtml(arrData[j].toString()
                                                        .replaceAll("\\\\r", "")
                                                        .replaceAll("\\\\n", "")
                                                        .replaceAll("&amp;", "&")
                                                        .replace("\\", "").trim());

                                                // The slot name is "label" plus the array position,
                                                // so the order of the server's array decides which
                                                // label each position in setLabelLanguage gets.
                                                helper.insertLabelsAll(currentKey, "label" + j, message.toString());

                                            }
                                        } else {
                                            App.showLog("===1111===currentKey==Label==NULL ARRAY DATA KEY====" + currentKey);
                                        }

                                    } else {
                                        App.showLog("===000====currentKey==Label==NULL ARRAY DATA KEY====" + currentKey);
                                    }

                                }

                            }

                            // Re-reads the freshly written rows so this screen's buttons show the
                            // new language at once.
                            setLabelLanguage();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parsing or database error the dialog is dismissed; the table may
                        // already be cleared or partly filled.
                        customProgressDialog.dismiss();

                    }

                }

                @Override
                public void onFailure(Call<ListAppLabelsResponse> call, Throwable t) {
                    customProgressDialog.hide();
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads every alert text for the stored language, user and App.APP_USERTYPE, rewrites the
     * alert table, then rebuilds the alert array in preferences that all alert lookups in this
     * class index into.
     */
    public void asyncScreenAlertsToDatabase() {

        try {
            // Shows the dialog only when it is not already up, because the labels call may share
            // it.
            if (!customProgressDialog.isShowing()) {
                customProgressDialog.show();
            }
            if (App.sharePrefrences.getStringPref(PreferencesKeys.strLid) == null
                    || App.sharePrefrences.getStringPref(PreferencesKeys.strLid).length() <= 0) {

                App.sharePrefrences.setPref(PreferencesKeys.strLid, "1");
            }

            //op=List_Alerts&uid=1&user_type=1&lid=1
            Call<ListAppAlertResponse> callApiAlert = apiService.getListAppAlerts("List_Alerts",
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    App.APP_USERTYPE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strLid));
            App.showLog("=====Setting===ALERT===op=List_Alerts&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId)
                    + "&user_type=" + App.APP_USERTYPE + "&lid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strLid));

            callApiAlert.enqueue(new Callback<ListAppAlertResponse>() {
                @Override
                public void onResponse(Call<ListAppAlertResponse> callApiAlert, Response<ListAppAlertResponse> response) {
                    String strStatus = "";

                    try {
                        customProgressDialog.hide();
                        strStatus = (response != null && response.body() != null && response.body().status != null) ? response.body().status : "";

                        App.showLog("=====status===", strStatus + "========");
                        if (strStatus.equals("1") && response.body().result != null && response.body().result.size() > 0) {

                            helper.deleteTableData("TBL_ALERT");

                            App.showLog("==ALERT====DATA======");

                            // Each key maps to one string. Empty and null values are stored as ""
                            // so every key still gets a row.
                            for (String currentKey : response.body().result.keySet()) {

                                currentKey = currentKey.trim();
                                App.showLog("====KEY NAME====currentKey====" + currentKey + "=======");


                                String strData = "";
                                if (response.body().result.get(currentKey) != null) {
                                    strData = response.body().result.get(currentKey);
                                    if (strData != null && strData.length() > 0) {
                                        strData = strData.trim();
                                        App.showLog("===ALERT NAME====<<Alert>>======" + strData + "=========");

                                        Spanned message = Html.fromHtml(strData.toString()
                                                .replaceAll("\\\\r", "")
                                                .replaceAll("\\\\n", "")
                                                .replaceAll("&amp;", "&")
                                                .replace("\\", "").trim());

                                        helper.insertAlertAll(currentKey, message.toString());

                                    } else {
                                        App.showLog("===1111===currentKey Alert==NULL ARRAY DATA KEY====" + currentKey);
                                        // Empty values keep their place, so later alerts keep
                                        // theirs in the saved array; lookups fall back to English.
                                        helper.insertAlertAll(currentKey, "");
                                    }

                                } else {
                                    App.showLog("===000====currentKey Alert==NULL ARRAY DATA KEY====" + currentKey);
                                    helper.insertAlertAll(currentKey, "");
                                }

                            }


                            if (helper != null && helper.getAlert() != null) {
                                App.showLog("======== helper.getAlert()===0000======");

                                // The old array is removed before saving the new one, so a shorter
                                // new array leaves no stale entries at higher indexes.
                                int sizeAlert = App.sharePrefrences.getArraySize(ActUserMain.this, PreferencesKeys.arrayAert);


                                if (sizeAlert > 0) {
                                    // Removes the array key straight from the App.PREF_NAME file
                                    // through the application context instead of through the
                                    // sharePrefrences helper.
                                    SharedPreferences settings = app.getSharedPreferences(App.PREF_NAME,
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.remove(PreferencesKeys.arrayAert);
                                    editor.commit();
                                    App.showLog("======== pref.remove alerts=========");
                                } else {
                                    App.showLog("======== pref. No remove alerts=========");
                                }


                                App.showLog("======== helper.getAlert()===1111======");


                                Cursor cursor = helper.getAlert();
                                if (cursor != null && cursor.getCount() > 0) {

                                    // The array follows the cursor order of getAlert, so fixed
                                    // indexes such as 0, 1, 2 or 94 only mean the intended alert
                                    // while that order holds.
                                    String[] arrayDBAlertLabels = new String[cursor.getCount()];
                                    cursor.moveToFirst();
                                    for (int i = 0; i < arrayDBAlertLabels.length; i++) {
                                        // Stored messages pass through Html.fromHtml a second
                                        // time, so entities left after the first pass are turned
                                        // into plain characters here.
                                        Spanned message = Html.fromHtml(cursor.getString(cursor.getColumnIndex("message")));
                                        App.showLog("==ALERT VALUE===" + message.toString());
                                        arrayDBAlertLabels[i] = message.toString();
                                        cursor.moveToNext();
                                    }

                                    // The size field follows the saved array, for this screen's lookups.
                                    App.sharePrefrences.saveArray(ActUserMain.this, arrayDBAlertLabels, PreferencesKeys.arrayAert);
                                    // The count changes only when the cursor had rows; otherwise
                                    // it keeps its old value even though the saved array was
                                    // removed above.
                                    size = arrayDBAlertLabels.length;
                                    cursor.close();

                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        customProgressDialog.dismiss();

                    }

                }

                @Override
                public void onFailure(Call<ListAppAlertResponse> call, Throwable t) {
                    customProgressDialog.hide();
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an exit confirmation with alerts 94, 95 and 96 as message, yes and no text, each
     * replaced by English when the count check fails.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        try {
            String msg = "", textYes = "", textNo = "";

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_exit);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);

            // Each text is chosen separately, so a short saved array can give a mix of stored and
            // English texts in one dialog.
            if (size > 0 && size >= 94) {
                msg = (App.setAlertText
                        (App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 94),
                                "Are you sure you want to exit ?"));
            } else {
                msg = ("Are you sure you want to exit ?");
            }

            if (size > 0 && size >= 95) {
                textYes = (App.setAlertText(App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 95), "yes"));
            } else {
                textYes = ("yes");
            }

            if (size > 0 && size >= 96) {
                textNo = (App.setAlertText(App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 96), "no"));
            } else {
                textNo = ("no");
            }

            tvMessage.setText(msg);
            tvCancel.setText(textNo);
            tvOk.setText(textYes);

            tvMessage.setTypeface(App.getFont_Regular());
            tvCancel.setTypeface(App.getFont_Regular());
            tvOk.setTypeface(App.getFont_Regular());
            dialog.show();

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and every activity below it in the same
                    // task; the super call then completes the default back handling.
                    App.myFinishActivity(ActUserMain.this);
                    finishAffinity();
                    ActUserMain.super.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
