/*
 * Shows a searchable grid of account records fetched from a server page. onCreate loads the stored
 * credentials and triggers the first search. getsearch builds a GET URL, resets the grid to a
 * fresh empty list and adapter, and runs a WebService task. That task's callback passes the XML
 * reply to parseResult, which appends one GridItem5 per "Recharge" element to mGridData before the
 * adapter receives it. The search menu then filters that loaded list locally by substring, with no
 * new request.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import maes.tech.intentanim.CustomIntent;

public class MDList extends AppCompatActivity {

    Intent intent;
    ImageButton bttnSearch;
    EditText etNo;
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    private GridView mGridView;
    private ProgressBar mProgressBar;

    //Gridview Adapter
    private GridViewAdapter5 mGridAdapter;

    //Grid data array
    private ArrayList<GridItem5> mGridData;

    private static final String TAG = Rechargehistory.class.getSimpleName();
    /**
     * page is appended directly after the domain URL from clsVariables, so it must be a relative
     * path; title goes through Html.fromHtml, so any markup in it is rendered rather than shown.
     */
    String page = "sdlistnew.aspx", title = "Super Distributor List";

    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element is empty (for example <Balance/>). A tag absent from the element makes item(0) null
     * and throws, which parseResult catches; items added before that point stay in mGridData.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Each call replaces mGridData and the adapter, so results from earlier searches never
     * accumulate. If Username or Password is not stored, URLEncoder.encode receives null and
     * throws, and the catch below swallows it, so no request is sent.
     */
    private void getsearch(String number) {
        try {
            // For search text "98" this yields
            // <domain>sdlistnew.aspx?UserName=...&Password=...&searchtext=98, with each value
            // form-encoded (a space becomes "+").
            String url = clsVariables.DomailUrl(getApplicationContext()) + page + "?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&"
                    + "Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&"
                    + "searchtext=" + URLEncoder.encode(number, "UTF-8");

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);



            //Initialize with empty data
            mGridData = new ArrayList<>();
            // The adapter is built over the same list object that parseResult fills later;
            // setGridData in the callback then hands that filled list to the adapter.
            mGridAdapter = new GridViewAdapter5(MDList.this, R.layout.grid_item_layout5, mGridData, this);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Grid cells fade in staggered, each column and each row delayed by 0.2 of the
            // animation's duration.
            GridLayoutAnimationController controller =
                    new GridLayoutAnimationController(animation, .2f, .2f);

            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);

            //Call Web API
            WebService task = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {

                    // parse result
                    parseResult(result);

                    // check response
                    if (Integer.valueOf("1") == 1) {

                        // set gridview data
                        mGridAdapter.setGridData(mGridData);
                    } else {
                        // show the raw response
                        Toast.makeText(MDList.this, result, Toast.LENGTH_SHORT).show();
                    }

                    // hide progress bar
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // On a failed request the grid keeps the empty adapter installed above, so old
                    // results are not shown.
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(MDList.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
            task.execute();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as a DOM document, converting the string to bytes in the platform default
     * charset. Every exception, including a null result or malformed XML, is only printed, which
     * leaves mGridData with whatever was appended before the failure.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = factory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                // getElementsByTagName searches the whole document in document order, so Recharge
                // elements at any depth are collected.
                NodeList nlist = doc.getElementsByTagName("Recharge");
                if (nlist.getLength() > 0) {
                    for (int i = 0; i < nlist.getLength(); i++) {
                        Node node = nlist.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;

                            GridItem5 item = new GridItem5();

                            // All seven child tags are read for every record; a record missing any
                            // one of them aborts the loop here.
                            String name = getValue("Name", element);
                            String id = getValue("Id", element);
                            String username = getValue("Username", element);
                            String mobile = getValue("Mobile", element);
                            String balance = getValue("Balance", element);
                            String dmr = getValue("DMR", element);
                            String creditId = getValue("CreditId", element);


                            item.setName(name);
                            item.setId(id);
                            item.setUsername(username);
                            item.setNumber(mobile);
                            item.setCreditid(creditId);
                            item.setBalance(balance);
                            item.setDmr(dmr);

                            mGridData.add(item);
                        }
                    }
                } else {
                    // This toast appears only when the XML parses but has no Recharge elements; a
                    // parse failure shows nothing.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_d_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // "MyPrefs" is the same store that MainActivity reads and that its logout clears.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        //toolbar
        {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(Html.fromHtml(title));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first and then applying the custom transition animates the return to
                    // the previous screen.
                    finish();
                    CustomIntent.customType(MDList.this, "right-to-left");
                }
            });
        }

        bttnSearch = (ImageButton) findViewById(R.id.bttnSearch);
        etNo = (EditText) findViewById(R.id.etNo);
        // The initial load sends the four-letter text "null" as searchtext, not a Java null, so
        // the server receives searchtext=null.
        getsearch("null");
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queries the server again; an empty box sends an empty searchtext.
                getsearch(etNo.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*Setup the search menu*/
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        // Get the SearchView
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        // The menu's SearchView filters the already-loaded rows rather than querying the server.
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Finds the framework's own search_button view by resource name, so its magnifier icon can
        // be swapped for ic_filter tinted white.
        ImageView iv = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        iv.setImageResource(R.drawable.ic_filter);
        iv.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);
                final ArrayList<GridItem5> filteredModelList = new ArrayList<>();
                for (int i = 0; i < mGridData.size(); i++) {

                    final GridItem5 model = mGridData.get(i);
                    System.out.println("output:......." + newText);
                    if (model.getId().contains(newText) || model.getName().contains(newText) || model.getBalance().contains(newText) || model.getUsername().contains(newText) || model.getDmr().contains(newText) || model.getCreditid().contains(newText) || model.getNumber().contains(newText)) {
                        System.out.println("output:......." + model.getId());
                        filteredModelList.add(model);
                    }

                    mGridAdapter = new GridViewAdapter5(MDList.this, R.layout.grid_item_layout5, filteredModelList, MDList.this);
                    Animation animation = AnimationUtils.loadAnimation(MDList.this, R.anim.fade_out);
                    GridLayoutAnimationController controller =
                            new GridLayoutAnimationController(animation, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home button closes this screen, as the toolbar's navigation listener
        // does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Concatenates lines with their separators dropped ("a\nb" becomes "ab"). The stream is closed
     * only after a successful read; if readLine throws, the exception propagates before the close.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }

}
