/*
 * Fetches from getoperator.aspx the operators of the service named by the "rechargetype" extra,
 * turns each Recharge element of the XML reply into a GridItem, and shows them through MyAdapter.
 * Typing in the search box filters the adapter by name. A tapped row is resolved through the
 * adapter's displayed list before openOperator maps the service type to its screen. A reply that
 * carries a data element is shown as a message, and no list is set.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

/** Lists the operators of one service (extra "rechargetype"), with a search box, and opens the screen of that service. */
public class SelectOperatorFilter extends AppCompatActivity {

    ListView listView;
    EditText etSearch;
    String rechargetype;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    /**
     * Null until the reply has been parsed. The search watcher checks it, so typing before then
     * does nothing.
     */
    private MyAdapter adapter1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(SelectOperatorFilter.this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_filter);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        rechargetype = getIntent().getStringExtra("rechargetype");

        TextView title_text = findViewById(R.id.title_text);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // The service type doubles as the screen title and is rendered as HTML.
        title_text.setText(Html.fromHtml(rechargetype));
        // Shows the balance cached in MyPrefs; no fresh balance is fetched here.
        tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", "0").trim());
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(SelectOperatorFilter.this, "right-to-left");
            }
        });

        listView = findViewById(R.id.listView);
        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter1 != null) {
                    adapter1.getFilter().filter(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row in the filtered list, so it is resolved through
                // mDisplayedValues. Indexing the full list would pick the wrong operator once a
                // search has narrowed it.
                openOperator(adapter1.mDisplayedValues.get(position));
            }
        });
        getOperators();
    }

    private void getOperators() {
        try {
            // Both callbacks below hide the progress dialog shown here.
            customProgress.showProgress(SelectOperatorFilter.this, getString(R.string.title_pleasewait), false);
            String url = clsVariables.DomailUrl(getApplicationContext()) + "getoperator.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&rechargetype=" + URLEncoder.encode(rechargetype, "UTF-8");
            new WebService(SelectOperatorFilter.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    setOperators(output);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(SelectOperatorFilter.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOperators(String output) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The reply is turned back into bytes as UTF-8, and the parser reads those bytes.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(output.getBytes("UTF-8"))));
            doc.getDocumentElement().normalize();
            NodeList data = doc.getElementsByTagName("data");
            // A data element means the server sent a message instead of a list. The message is
            // shown and the list is left unset.
            if (data.getLength() > 0) {
                Toast.makeText(this, getValue("message", (Element) data.item(0)), Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<GridItem> gridItems = new ArrayList<>();
            NodeList nodeList = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element el = (Element) nodeList.item(i);
                GridItem item = new GridItem();
                item.setId(getValue("Id", el));
                item.setTitle(getValue("Name", el));
                item.setOpcode(getValue("Code", el));
                item.setImage(getValue("Image", el));
                gridItems.add(item);
            }
            // An empty result still gets an adapter, so the list is shown empty and the search box
            // works on it.
            if (gridItems.isEmpty()) {
                Toast.makeText(this, "No operator found", Toast.LENGTH_SHORT).show();
            }
            adapter1 = new MyAdapter(this, gridItems);
            listView.setAdapter(adapter1);
        } catch (Exception e) {
            // Any parse failure shows a generic Error toast and leaves adapter1 as it was.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts the screen of the service with the operator picked. */
    private void openOperator(GridItem item) {
        // The exact, case-sensitive rechargetype picks the screen. Mobile and Postpaid share
        // MobileRecharge, Landline and Broadband share Broadband, and Water and Municipal Tax
        // share Water. Any other value shows "Coming soon" and stays on this list.
        Intent intent;
        if (rechargetype.equals("Mobile") || rechargetype.equals("Postpaid")) {
            intent = new Intent(this, MobileRecharge.class);
        } else if (rechargetype.equals("DTH")) {
            intent = new Intent(this, DTH.class);
        } else if (rechargetype.equals("Data Card")) {
            intent = new Intent(this, Datacard.class);
        } else if (rechargetype.equals("DTH Connection")) {
            intent = new Intent(this, DTHConnection.class);
            // Only DTH Connection also receives the operator's Id.
            intent.putExtra("id", item.getId());
        } else if (rechargetype.equals("FASTag")) {
            intent = new Intent(this, FastagRecharge.class);
        } else if (rechargetype.equals("Landline") || rechargetype.equals("Broadband")) {
            intent = new Intent(this, Broadband.class);
        } else if (rechargetype.equals("Electricity")) {
            intent = new Intent(this, Electricity.class);
        } else if (rechargetype.equals("Book A Cylinder")) {
            intent = new Intent(this, Gas.class);
        } else if (rechargetype.equals("Piped Gas")) {
            intent = new Intent(this, PipedGas.class);
        } else if (rechargetype.equals("Insurance")) {
            intent = new Intent(this, Insurance.class);
        } else if (rechargetype.equals("Water") || rechargetype.equals("Municipal Tax")) {
            intent = new Intent(this, Water.class);
        } else if (rechargetype.equals("Loan Repayment")) {
            intent = new Intent(this, LoanRepayment.class);
        } else if (rechargetype.equals("Cable TV")) {
            intent = new Intent(this, CableTV.class);
        } else {
            Toast.makeText(this, "Coming soon", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra("title", item.getTitle());
        // An empty image is passed as null rather than as an empty string.
        intent.putExtra("image", item.getImage().isEmpty() ? null : item.getImage());
        intent.putExtra("opcode", item.getOpcode());
        intent.putExtra("rechargetype", rechargetype);
        startActivity(intent);
        // This screen finishes after starting the next one, so back from that screen skips the
        // operator list.
        finish();
    }

    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag);
        // Unlike the other getValue versions, a missing tag returns "" here instead of throwing,
        // so an element may omit Image or Code.
        if (nodes.getLength() == 0) return "";
        Node node = nodes.item(0).getFirstChild();
        return node == null ? "" : node.getNodeValue();
    }

    public class MyAdapter extends BaseAdapter implements Filterable {
        private ArrayList<GridItem> mOriginalValues;
        private ArrayList<GridItem> mDisplayedValues;
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<GridItem> items) {
            // Both fields start as the same list. Filtering replaces mDisplayedValues with a new
            // list and never touches mOriginalValues, so each search runs over the full set.
            this.mOriginalValues = items;
            this.mDisplayedValues = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mDisplayedValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a convertView that is passed in is reused instead of inflating a
            // new row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.operator_row, parent, false);
            }
            GridItem item = mDisplayedValues.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(Html.fromHtml(item.getTitle()));
            ImageView imgLogo = convertView.findViewById(R.id.imgLogo);
            // Picasso loads the logo URL, showing a loading placeholder while it loads and a
            // fallback image if it fails.
            if (!item.getImage().isEmpty()) {
                Picasso.get().load(item.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(imgLogo);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<GridItem> filtered = new ArrayList<>();
                    // Matching is a case-insensitive substring test on the title, after trimming
                    // the query. For example, "ele " matches "Electricity Board". A null or blank
                    // query keeps every item.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    for (GridItem item : mOriginalValues) {
                        if (item.getTitle().toLowerCase().contains(text)) {
                            filtered.add(item);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // performFiltering runs on a worker thread and publishResults on the UI
                    // thread, so the displayed list is swapped only here, just before the views
                    // are refreshed.
                    mDisplayedValues = (ArrayList<GridItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
