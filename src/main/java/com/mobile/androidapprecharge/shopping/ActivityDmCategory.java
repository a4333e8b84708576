/*
 * Shows the subcategories of one category as tabs, with a swipeable page for each. refreshData
 * requests the list for the category id passed in the "opcode" extra. parseResult adds one tab per
 * <Recharge> element and records its id in subname, in the same order. The callback then builds a
 * DMCategoryadapter over those ids and links the pager and the tabs in both directions. Finally it
 * selects the tab named by the numeric "index" extra. If a screen started with the request code
 * held in REQUEST_FORM_DONE returns RESULT_OK, this activity passes that result on and closes.
 */
package com.mobile.androidapprecharge.shopping;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.myDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityDmCategory extends AppCompatActivity {

    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;

    /**
     * Database helper; it is created in onCreate after refreshData has already started.
     */
    myDbAdapter helper;

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Subcategory ids in tab order: entry i is the id of tab i, and the pager adapter receives
     * this list.
     */
    ArrayList<String> subname;
    CustomProgress customProgress;
    /**
     * Static, so both counters are shared by every instance and outlive this activity.
     */
    public static int itemcount = 0;
    public static int itemtotal = 0;
    /**
     * Tab to select once loading finishes, parsed from the "index" extra.
     */
    int index=0;
    /**
     * Request code that onActivityResult checks before passing a success result back up.
     */
    private int REQUEST_FORM_DONE = 200;

    /**
     * Returns the first child text of the first descendant named tag, or "" when that tag has no
     * child node; the tag itself must be present.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        }
        return "";
    }

    /**
     * Hides the progress dialog first, so it closes even when parsing fails. Each <Recharge>
     * element adds its id and its tab in the same step, which keeps subname aligned with the tab
     * positions. With no elements a toast appears and no tabs are added.
     */
    private void parseResult(String result) {

        customProgress.hideProgress();
        try{
            System.out.println(result);
            subname=new ArrayList<>();

            try{
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();

                NodeList nl = doc.getElementsByTagName("Recharge");
                if(nl.getLength() > 0) {
                    for(int i = 0 ; i < nl.getLength() ; i ++) {
                        Node n = nl.item(i);
                        if(n.getNodeType() == Node.ELEMENT_NODE) {
                            Element el = (Element)n;

                            String id = getValue("Id", el);
                            String name = getValue("Name", el);

                            subname.add(id);
                            tabLayout.addTab(tabLayout.newTab().setText(name));

                        }
                    }
                    // Fill gravity spreads the tabs across the full width.
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORM_DONE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity, and the slide animation is then applied to the exit.
        super.onBackPressed();
        CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_category);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        // Concatenating with "" turns a missing title into the text "null" instead of throwing.
        toolbar.setTitle(Html.fromHtml("" + (getIntent().getStringExtra("title"))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(ActivityDmCategory.this, "right-to-left");
            }
        });

        // The extra must hold a numeric string; a missing or non-numeric value makes parseInt
        // throw and creation fails. index and customProgress are both set before refreshData,
        // whose callbacks use them.
        index=Integer.parseInt(getIntent().getStringExtra("index"));
        customProgress = CustomProgress.getInstance();
        tabLayout = findViewById(R.id.tabLayout);
        refreshData();
        helper = new myDbAdapter(getApplicationContext());
    }

    public void refreshData() {
        // The dialog stays up until parseResult or onError hides it.
        customProgress.showProgress(ActivityDmCategory.this, getString(R.string.app_name), false);
        try {
            // The opcode extra is appended without URL encoding, unlike the two credentials.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shop/getsubcategory.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&Id=" + getIntent().getStringExtra("opcode");

            WebService webServiceCall = new WebService(ActivityDmCategory.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityDmCategory.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                    // The pager is set up only after parseResult, so the tab count given to the
                    // adapter equals the size of subname.
                    viewPager = (ViewPager) findViewById(R.id.viewPager);
                    DMCategoryadapter dmCategoryadapter = new DMCategoryadapter(getSupportFragmentManager(), tabLayout.getTabCount(), subname);
                    viewPager.setAdapter(dmCategoryadapter);

                    //Keeping the selected tab in step with page swipes
                    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    //Adding onTabSelectedListener to swipe views
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Tapping a tab moves the pager to the matching page.
                            viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });

                    // Category-grid taps pass index 0, which opens the first tab. The selection
                    // also moves the pager through the listener registered above.
                    tabLayout.selectTab(tabLayout.getTabAt(index));
                }
            });
            webServiceCall.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
