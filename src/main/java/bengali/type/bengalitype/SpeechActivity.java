/*
 * Shows the saved speech history as a list, reloading it from the database on create, restart and
 * resume, and opens an edit screen for a tapped row. getList fills the static
 * LanguageList.speechlist through gethistorylist and installs a new ListAdapter over it.
 * ListAdapter draws each row as two lines, the second in black. A parallel datalist of row ids is
 * rebuilt in the same order, so a tapped position maps back to its database id. Each ListAdapter
 * opens its own read connection into sqldata, which getList closes before a replacement is built
 * and onDestroy closes at the end.
 */
package bengali.type.bengalitype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bengali.type.bengalitype.Database.GetSetValue;
import bengali.type.bengalitype.Database.LanguageList;
import bengali.type.bengalitype.Database.SpeechDataBaseAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class SpeechActivity extends Activity {
    TextView emptyHistory;
    ListView speechlist;
    /**
     * sqldata holds the connection opened by the most recent ListAdapter, while dataadapter is
     * opened and closed around each history query.
     */
    SpeechDataBaseAdapter sqldata, dataadapter;
    /**
     * Row ids as strings, in the same order as the rows in LanguageList.speechlist.
     */
    ArrayList<String> datalist = new ArrayList<>();
    /**
     * The interstitial is loaded once in onCreate and shown only if loading has finished by the
     * time the user leaves.
     */
    private InterstitialAd iad;
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);

        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep the soft keyboard hidden when the screen opens

        ImageView imgv_back_btn = findViewById(R.id.Back_Iv);
        imgv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the system back key, so both leave for HomeSpeechActivity.
                onBackPressed();
                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        });
        dataadapter = new SpeechDataBaseAdapter(this);
        emptyHistory = findViewById(R.id.tvHistory);
        // Any exception while loading is ignored, so the screen still opens, possibly with no list
        // set.
        try {
            getList();
        } catch (Exception e) {
        }
    }

    /**
     * In the Android lifecycle onRestart is followed by onResume, so a returning screen runs
     * getList twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            getList();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            getList();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the shared list, then swaps in a fresh adapter, because the row views read from the
     * list handed to the adapter.
     */
    private void getList() {

        speechlist = findViewById(R.id.list);
        LanguageList.speechlist = new ArrayList<GetSetValue>();
        LanguageList.speechlist.clear();
        // The empty list made above is replaced here by the freshly queried one.
        LanguageList.speechlist = gethistorylist();

        // The adapter that is replaced closes its database first.
        if (sqldata != null)
            sqldata.close();
        speechlist.setAdapter(new ListAdapter(this, LanguageList.speechlist));
    }

    /**
     * Copies every row of the Speechlist cursor into GetSetValue objects with trimmed columns and
     * toggles the empty-history label; for example, three rows give a list of three and a datalist
     * of their three ids.
     */
    private ArrayList<GetSetValue> gethistorylist() {
        ArrayList<GetSetValue> list = new ArrayList<GetSetValue>();
        // ids must stay aligned with the rebuilt list positions
        datalist.clear();
        dataadapter.openToRead();
        Cursor c = dataadapter.Speechlist();
        // Positions on the first row; the loop is bounded by getCount and advances with moveToNext
        // at the end of each pass.
        c.moveToFirst();
        if (c.getCount() > 0) {
            emptyHistory.setVisibility(View.GONE);
            for (int i = 0; i < c.getCount(); i++) {

                GetSetValue get = new GetSetValue();
                String id = c.getString(c.getColumnIndex("_id")).trim();
                String strLang1 = c.getString(c.getColumnIndex("strlang1")).trim();
                String strLang2 = c.getString(c.getColumnIndex("strlang2")).trim();
                String tagLang1 = c.getString(c.getColumnIndex("taglang1")).trim();
                String tagLang2 = c.getString(c.getColumnIndex("taglang2")).trim();
                String fav = c.getString(c.getColumnIndex("fav")).trim();
                get.setID(id);
                get.setStrLang1(strLang1);
                get.setStrLang2(strLang2);
                get.setTagLang1(tagLang1);
                get.setTagLang2(tagLang2);
                get.setFav(fav);
                list.add(get);
                datalist.add(id);
                c.moveToNext();
            }
        } else {
            emptyHistory.setVisibility(View.VISIBLE);

        }
        // Safe to close here because every value has already been copied into the returned
        // objects.
        c.close();
        dataadapter.close();
        return list;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sqldata != null)
            sqldata.close();
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen and finishes this one, then shows the interstitial if it is
        // ready.
        startActivity(new Intent(SpeechActivity.this, HomeSpeechActivity.class));
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    public class ListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<GetSetValue> voicelist;

        public ListAdapter(Context context, ArrayList<GetSetValue> language) {
            this.context = context;
            voicelist = language;
            // Opens sqldata as soon as the adapter is built; the activity closes it on the next
            // reload or in onDestroy.
            sqldata = new SpeechDataBaseAdapter(context);
            sqldata.openToRead();
        }

        @Override
        public int getCount() {
            return voicelist.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are looked up by position in voicelist and datalist instead, so these stubs are
            // not needed by getView.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the recycled view passed in is not reused.
            View rowView = inflater.inflate(R.layout.speech_text_item, null);
            LinearLayout linear = rowView
                    .findViewById(R.id.linear_ly);
            TextView mTextView = rowView.findViewById(R.id.tvHistoryName);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString str1 = new SpannableString(voicelist.get(position).getStrLang1()
                    + "\n");
            builder.append(str1);
            SpannableString str2 = new SpannableString(voicelist.get(position).getStrLang2());
            // Only the second line is coloured black; the first keeps the layout's default text
            // colour.
            str2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str2.length(), 0);
            builder.append(str2);
            mTextView.setText(builder,TextView.BufferType.SPANNABLE);
            linear.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("static-access")
                @Override
                public void onClick(View arg0) {
                    Intent editIntent = new Intent(SpeechActivity.this, SpeechEditActivity.class);
                    editIntent.putExtra("message", voicelist.get(position).getStrLang2());
                    editIntent.putExtra("title", voicelist.get(position).getStrLang1());
                    // The id string from datalist is parsed into the "position" extra; for
                    // example, tapping the row whose id is "17" sends 17, which only holds while
                    // datalist stays aligned with voicelist.
                    editIntent.putExtra("position", Integer.parseInt(datalist.get(position)));
                    startActivity(editIntent);
                    // Closes this screen after launching the editor, so it is not left in the back
                    // stack.
                    finish();


                }
            });

            return rowView;
        }

    }

}
