/*
 * Fetches the signed-in user's bank account records from a server and shows them in a grid that
 * can be filtered by text. onCreate sets up the toolbar and calls getsearch. getsearch builds a
 * request URL from the stored Username and Password, binds an adapter to the shared mGridData list
 * and starts a WebService request. When the reply arrives, parseResult turns each Recharge element
 * of the XML into a GridItem3 and appends it to mGridData, and the adapter is then given that
 * list. The menu's SearchView filters mGridData on each text change, so it only finds items once
 * parseResult has filled the list.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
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

public class EditBankPrime extends AppCompatActivity {
	SharedPreferences SharedPrefs;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	private GridViewAdapter3 mGridAdapter;
	private ArrayList<GridItem3> mGridData;
	private static final String TAG = Rechargehistory.class.getSimpleName();
	MaterialToolbar toolbar;
	/**
	 * Returns the text of the first child of the first descendant element with this tag, or ""
	 * when that element has no children. For example, <Bank>X</Bank> gives "X" and <Bank/> gives
	 * "". If no element has the tag, item(0) is null and the chained call throws.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		if (node != null) {
			return node.getNodeValue();
		}
		return "";
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Runs after super.onBackPressed so the right-to-left exit animation applies to the
		// finishing activity.
		CustomIntent.customType(EditBankPrime.this, "right-to-left");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankdetails);
		this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
		// getsearch reads the Username and Password keys from this MyPrefs store.
		SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Html.fromHtml("Bank Details"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CustomIntent.customType(EditBankPrime.this, "right-to-left");
			}
		});
		setSupportActionBar(toolbar);



		getsearch();

	}

	private void getsearch() {
		try {

			// Builds domain + "getbanks.aspx?UserName=<u>&Password=<p>" with both values
			// URL-encoded. If either key is absent, encode receives null and throws, and the catch
			// below skips the request.
			String DomailUrl = clsVariables.DomailUrl(getApplicationContext());
			String proxyURL = DomailUrl.concat("getbanks.aspx?UserName=");
			proxyURL += URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8");
			proxyURL += "&Password=";
			proxyURL += URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

			mGridView = (GridView) findViewById(R.id.gridView);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

			//Initialize with empty data
			mGridData = new ArrayList<>();
			// The adapter shares mGridData, the same list parseResult appends to, so setGridData
			// later hands it the filled list.
			mGridAdapter = new GridViewAdapter3(this, R.layout.grid_item_layout3, mGridData);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
			mGridView.setLayoutAnimation(controller);
			mGridView.setAdapter(mGridAdapter);
			//Start download
			new WebService(EditBankPrime.this, proxyURL, new OnTaskDoneListener() {
				@Override
				public void onTaskDone(String responseData) {

					parseResult(responseData);
					int result = 1;
					if (result == 1) {
						mGridAdapter.setGridData(mGridData);
					} else {
						Toast.makeText(EditBankPrime.this, responseData, Toast.LENGTH_SHORT).show();
					}
					mProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(EditBankPrime.this, "Error", Toast.LENGTH_SHORT).show();
				}
			}).execute();

			// The bar is shown after execute is called, and both callbacks hide it again.
			mProgressBar.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads every line and joins them with no separator, so "a\nb" becomes "ab". The stream is
	 * closed once reading ends.
	 */
	String streamToString(InputStream stream) throws IOException {
		String str = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		for (String line; (line = reader.readLine()) != null; ) {str += line;}
		if (stream != null) {
			stream.close(); } return str;
	}

	/**
	 * Appends to mGridData rather than replacing it, so each call adds its records to any already
	 * present. Any parse or lookup exception is printed and stops the loop, and the items added
	 * before it stay in the list.
	 */
	private void parseResult(String result) {
		try {
			System.out.println(result);
			try {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Do not expand entity references from the server response
				dbf.setExpandEntityReferences(false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				// getBytes uses the platform default charset to turn the reply back into bytes for
				// the parser.
				Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

				// Normalizing merges adjacent text nodes, so item(0) in getValue sees a field's
				// whole text.
				doc.getDocumentElement().normalize();

				NodeList nodeList = doc.getElementsByTagName("Recharge");
				// A reply with zero Recharge elements leaves the grid empty and shows a toast
				// instead.
				if (nodeList.getLength() > 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {

						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {

							Element fstElmnt = (Element) node;
							GridItem3 item4 = new GridItem3();

							String bank = getValue("Bank", fstElmnt);
							String account = getValue("AccountNo", fstElmnt);
							String ifCode = getValue("IFSCode", fstElmnt);
							String branch = getValue("Branch", fstElmnt);
							String name = getValue("AccountName", fstElmnt);

							item4.setBank(bank);
							item4.setAccountNo(account);
							item4.setIFSCode(ifCode);
							item4.setBranch(branch);
							item4.setAccountName(name);


							mGridData.add(item4);

						}
					}
				}
				else
				{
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file.
		this.getMenuInflater().inflate(R.menu.menu_search, menu);

		// Get the search menu.
		MenuItem searchMenu= menu.findItem(R.id.menuSearch);

		// Get SearchView object.
		SearchView searchView = (SearchView) searchMenu.getActionView();

		// Looks up the platform SearchView's search_button id by name, then swaps that button's
		// icon for a white-tinted filter icon.
		int searchIcon = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView changeMag = searchView.findViewById(searchIcon);
		changeMag.setImageResource(R.drawable.ic_filter);
		changeMag.setColorFilter(getResources().getColor(R.color.white));

		// Set SearchView on change listener.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				System.out.println("output:......."+query);
				// Matching is case-sensitive substring search across all five fields. For example,
				// "12" matches account "001234", but "main" does not match branch "Main". An empty
				// query matches every item.
				ArrayList<GridItem3> mGridData2 = new ArrayList<GridItem3>();
				for (int i = 0; i < mGridData.size(); i++) {
					GridItem3 item4 =mGridData.get(i);
					String bank=item4.getBank();
					String name=item4.getAccountName();
					String branch=item4.getBranch();
					String ifCode=item4.getIFSCode();
					String account=item4.getAccountNo();

					System.out.println("output:......."+query);
					if (bank.contains(query)||
							account.contains(query)||
							name.contains(query)||ifCode.contains(query)||branch.contains(query))
					{
						mGridData2.add(item4);

					}
					// The adapter is rebuilt inside the loop, so after the last item the grid
					// shows all matches. When mGridData is empty the loop never runs, and the
					// current adapter stays in place.
					mGridAdapter = new GridViewAdapter3(EditBankPrime.this, R.layout.grid_item_layout3, mGridData2);
					Animation animation = AnimationUtils.loadAnimation(EditBankPrime.this, R.anim.fade_out);
					GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
					mGridView.setLayoutAnimation(controller);
					mGridView.setAdapter(mGridAdapter);
				}
				// Returning false leaves the SearchView's default handling in effect.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The action bar's home button does the same as the toolbar navigation click: it
			// finishes the activity with the right-to-left animation.
			case android.R.id.home:
				finish();
				CustomIntent.customType(EditBankPrime.this, "right-to-left");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
