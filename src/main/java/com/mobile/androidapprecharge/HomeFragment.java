/*
 * Builds the home screen of the recharge app: a refreshable account summary, an image slider, a
 * services grid and a reports grid whose tiles depend on stored account values. onCreateView binds
 * views from its own layout and from the host activity's toolbar and navigation header, then calls
 * refreshData, which sends a login request and hands the reply to parseResult2. That method saves
 * the XML fields into the MyPrefs SharedPreferences store, refills the slider and, on any
 * non-success status, clears the store and opens Login. The visible text is always read back from
 * that store rather than from the reply, so SharedPrefs must be assigned before any request runs.
 * Grid clicks dispatch by tile label, and KYC status gates most service tiles and one report tile.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.mobile.androidapprecharge.shopping.ActivityDigitalMall;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Views held in fields are looked up in onCreateView, and the click handlers and network callbacks
 * read them later, so every callback path assumes onCreateView has already run on the current
 * view.
 */
public class HomeFragment extends  Fragment {
    /**
     * Handle on the MyPrefs store, assigned in onCreateView. It holds the credentials, balances,
     * user type, KYC status and gateway flag that every request and grid decision reads, and
     * parseResult2 is the method here that writes most of them.
     */
    SharedPreferences SharedPrefs;
    String strbalance = "", strusertype = "", email = "", strname = "", fail = "", success = "", pending = "", refund = "";
    View rootView;
    /**
     * Labels of the services grid. Index i pairs with gridViewImageId[i], and the click handler
     * maps a tapped position back to its label through this array, so both arrays must be replaced
     * together and keep the same length.
     */
    String[] gridViewString;
    int[] gridViewImageId;
    /**
     * Same label and icon pairing for the reports grid, chosen from the stored Usertype in
     * onCreateView.
     */
    String[] gridViewString1;
    int[] gridViewImageId1;
    GridView androidGridView, androidGridView1;
    CustomGridViewActivity2 adapterViewAndroid1;
    /**
     * tvNews is the only view here taken from this fragment's own layout; tvName and tvSubtitle
     * live in the navigation header, and tvUsername, balance and dmr in the host activity's
     * toolbar.
     */
    TextView tvNews, tvName, tvSubtitle, tvUsername, dmr, balance;
    ImageView imgRefresh, imgNotification,imageView4;
    /**
     * Shown in place of imgRefresh while a refresh request is in flight; both refresh callbacks
     * swap the two back.
     */
    ProgressBar refreshProgress;
    SwipeRefreshLayout swipeToRefresh;
    NavigationView navigationView;
    View header;
    ImageView imgWhatsapp;
    private ProgressBar mProgressBar;

    private static final String TAG = HomeFragment.class.getSimpleName();
    CustomProgress customProgress;
    TextView headerName;
    SliderView sliderView;
    LinearLayout transfer_wallet;
    private ImageView[] dots;
    private int dotscount;

    /**
     * Filled by parseResult2 with a new SliderItem list each time a successful reply is parsed.
     */
    private SliderAdapter sliderAdapter;
    /**
     * alertDialog3 keeps the KYC prompt so the listeners created in showCustomDialogKyc can
     * dismiss it.
     */
    AlertDialog alertDialog3, alertDialog;
    /**
     * Slider image URLs from the last parsed reply; parseResult2 reallocates it to the number of
     * slider elements found each time.
     */
    String[] urls = new String[1];
    /**
     * Stays -1 until a reply with status Success is parsed, then holds that reply's count of
     * slider elements.
     */
    int slidercount = -1;

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * fragment.
     */
    public HomeFragment() {
    }

    /**
     * Requests getusertype.aspx with gettype=api using the stored credentials and commits the raw
     * reply under APIData. Called once from onCreateView, right after refreshData has been
     * started.
     */
    private void getAPI() {
        try {
            String url = "";
               // URLEncoder.encode throws on a null value, so a missing Username or Password ends
               // in the catch below and no request is sent.
               url = clsVariables.DomailUrl(getContext()) + "getusertype.aspx?" + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&gettype=api";
            WebService wsSummary = new WebService(getActivity(), url, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    // commit writes before returning, so a read of APIData right after this
                    // callback sees the new reply.
                    SharedPreferences.Editor editor = SharedPrefs.edit();
                    editor.putString("APIData", responseData);
                    editor.commit();
                }

                @Override
                public void onError() {

                }
            });
            wsSummary.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant of element named tag, searching the whole subtree
     * in document order. Only the first child node is read: an empty element such as <news/> gives
     * "", while a missing tag makes item(0) null and the chained call throws, which in
     * parseResult2 aborts the whole parse before anything is saved.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return (node != null) ? node.getNodeValue() : "";
    }

    /**
     * Re-fetches the account summary by calling login.aspx with the stored credentials and the
     * device's ANDROID_ID, lets parseResult2 save the reply, then repaints the toolbar, drawer
     * header and news line from the store. Triggered by the refresh icon, by a swipe on
     * swipeToRefresh, and once from onCreateView.
     */
    private void refreshData() {
        try {
            // Swap the refresh icon for the spinner first; the success and error callbacks both
            // restore it.
            imgRefresh.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.VISIBLE);
            // ANDROID_ID is the per-device identifier sent as SerialNo; SerialNoUpdate=false is
            // sent with it on every refresh.
            String serialNo = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String url = "";
            url = clsVariables.DomailUrl(getContext()) + "login.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&SerialNo=" + serialNo + "&SerialNoUpdate=false";
            new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // parseResult2 must run first, because the lines below read the values it just
                    // committed rather than the raw reply.
                    parseResult2(responseData);
                    if (!SharedPrefs.contains("Username")) return; // signed out by parseResult2: nothing left to show
                    int x = 1;
                    if (x == 1) {

                        // Everything shown comes from the store, so when the reply held no data
                        // element the previously stored values are simply drawn again.
                        swipeToRefresh.setRefreshing(false);
                        tvName.setText(SharedPrefs.getString("Name", null));
                        tvSubtitle.setText(SharedPrefs.getString("Email", null));
                        // Color.parseColor needs the stored color in a form it accepts, such as
                        // #RRGGBB, and parseResult2 stores whatever text the color tag held.
                        tvNews.setTextColor(Color.parseColor((SharedPrefs.getString("color", null))));
                        tvNews.setText(SharedPrefs.getString("news", null));
                        tvUsername.setText(SharedPrefs.getString("Name", null));
                        // Balances are shown as the stored text with a rupee prefix; a stored
                        // Balance of 250.00 makes the toolbar read ₹ 250.00, and Balance2 fills
                        // dmr the same way.
                        balance.setText("₹ " + SharedPrefs.getString("Balance", null));
                        dmr.setText("₹ " + SharedPrefs.getString("Balance2", null));
                        // Re-selecting after setText keeps the news view selected, which a
                        // marquee-ellipsized TextView needs in order to scroll.
                        tvNews.setSelected(true);
                        imgRefresh.setVisibility(View.VISIBLE);
                        refreshProgress.setVisibility(View.GONE);

                    } else {
                        Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                        imgRefresh.setVisibility(View.VISIBLE);
                        refreshProgress.setVisibility(View.GONE);
                        swipeToRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onError() {
                    // A failed request leaves every stored value as it was and only restores the
                    // refresh controls and swipe spinner.
                    Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                    imgRefresh.setVisibility(View.VISIBLE);
                    refreshProgress.setVisibility(View.GONE);
                    swipeToRefresh.setRefreshing(false);
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the login reply as XML and reads the first data element. With status exactly Success
     * it commits every field to MyPrefs, sets the WhatsApp icon's visibility and rebuilds the
     * slider; any other status clears the whole store and opens Login. A reply without a data
     * element, or one that fails to parse, changes nothing.
     */
    private void parseResult2(String result2) {
        try {
            System.out.println(result2);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset, which is UTF-8 on Android, and the
            // parser decodes the bytes from there.
            InputSource is = new InputSource(new ByteArrayInputStream(result2.getBytes()));
            Document doc = documentBuilder.parse(is);
            // Merging adjacent text nodes makes the single child node that getValue reads carry
            // the element's full text.
            doc.getDocumentElement().normalize();
            // Only the first data element is read; any later ones are ignored.
            NodeList nodeList = doc.getElementsByTagName("data");

            if (nodeList.getLength() > 0) {
                Element e = (Element) nodeList.item(0);

                String status = HomeFragment.getValue("status", e);
                String message = HomeFragment.getValue("message", e);
                // The comparison is exact and case-sensitive, so a status of success or SUCCESS
                // takes the sign-out branch below.
                if (status.equals("Success")) {

                    String askOTP = HomeFragment.getValue("askotp", e);

                    // When askotp is yes, OtpClass receives the otp value, the raw reply and the
                    // stored Remember, Username and Password, and the host activity is finished.
                    // Execution continues past this block, so the fields below are still read and
                    // saved.
                    if (askOTP.equals("yes")) {
                        String otp = HomeFragment.getValue("otp", e);
                        Intent recharge = new Intent(getActivity(), OtpClass.class);
                        recharge.putExtra("otp", otp);
                        recharge.putExtra("responseMobile", result2);
                        recharge.putExtra("Remember",SharedPrefs.getString("Remember", null));
                        recharge.putExtra("Username",SharedPrefs.getString("Username", null));
                        recharge.putExtra("Password",SharedPrefs.getString("Password", null));
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        startActivity(recharge);
                        getActivity().finish();
                    }
                    // Every value is read before the editor is created, so a reply missing any one
                    // of these tags throws here and leaves all stored values unchanged.
                    String balance = HomeFragment.getValue("balance", e);
                    String balance2 = HomeFragment.getValue("balance2", e);
                    String usertype = HomeFragment.getValue("usertype", e);
                    String email = HomeFragment.getValue("email", e);
                    String name = HomeFragment.getValue("name", e);
                    String mobile = HomeFragment.getValue("mobile", e);
                    // The single-letter tags f, s, p and r are stored under the keys fail,
                    // success, pending and refund.
                    String fail = HomeFragment.getValue("f", e);
                    String success = HomeFragment.getValue("s", e);
                    String pending = HomeFragment.getValue("p", e);
                    String refund = HomeFragment.getValue("r", e);
                    String color = HomeFragment.getValue("color", e);
                    String news = HomeFragment.getValue("news", e);
                    String MinRet = HomeFragment.getValue("MinRet", e);
                    String MaxRet = HomeFragment.getValue("MaxRet", e);
                    String MinDist = HomeFragment.getValue("MinDist", e);
                    String MaxDist = HomeFragment.getValue("MaxDist", e);
                    String MinSd = HomeFragment.getValue("MinSd", e);
                    String MaxSd = HomeFragment.getValue("MaxSd", e);
                    String MinAPIUser = HomeFragment.getValue("MinAPIUser", e);
                    String MaxAPIUser = HomeFragment.getValue("MaxAPIUser", e);
                    String MinUser = HomeFragment.getValue("MinUser", e);
                    String MaxUser = HomeFragment.getValue("MaxUser", e);
                    String enableGateway = HomeFragment.getValue("EnableGateway", e);
                    String whatsapp = HomeFragment.getValue("whatsapp", e);
                    String pinsecurity = HomeFragment.getValue("PINStatus", e);
                    String kycstatus = HomeFragment.getValue("KycStatus", e);
                    SharedPreferences.Editor editor = SharedPrefs.edit();
                    editor.putString("fail", fail);
                    editor.putString("success", success);
                    editor.putString("pending", pending);
                    editor.putString("refund", refund);
                    editor.putString("color", color);
                    editor.putString("news", news);
                    // The full raw reply is kept under the images key.
                    editor.putString("images", result2);
                    editor.putString("EnableGateway", enableGateway);
                    editor.putString("Balance", balance);
                    editor.putString("Balance2", balance2);
                    editor.putString("Name", name);
                    editor.putString("Mobile", mobile);
                    editor.putString("Email", email);
                    editor.putString("Usertype", usertype);
                    editor.putString("MinRet", MinRet);
                    editor.putString("MaxRet", MaxRet);
                    editor.putString("MinDist", MinDist);
                    editor.putString("MaxDist", MaxDist);
                    editor.putString("MinSd", MinSd);
                    editor.putString("MaxSd", MaxSd);
                    editor.putString("MinAPIUser", MinAPIUser);
                    editor.putString("MaxAPIUser", MaxAPIUser);
                    editor.putString("MinUser", MinUser);
                    editor.putString("MaxUser", MaxUser);
                    editor.putString("EnableGateway", enableGateway);
                    editor.putString("whatsapp", whatsapp);
                    editor.putString("pinsecurity",pinsecurity);
                    editor.putString("KycStatus",kycstatus);
                    // commit writes synchronously, so refreshData's callback reads these new
                    // values as soon as this method returns.
                    editor.commit();
                    // Icon and slider work has its own try, so a failure here cannot undo the
                    // commit above.
                    try {
                        if (SharedPrefs.getString("whatsapp", null) != null && SharedPrefs.getString("whatsapp", null) != "") {
                            imgWhatsapp.setVisibility(View.VISIBLE);
                        } else {
                            imgWhatsapp.setVisibility(View.GONE);
                        }
                        // The reply is parsed a second time through XMLParser to collect every
                        // slider element in the document.
                        XMLParser parser = new XMLParser();

                        Document doc1 = parser.getDomElement(result2);

                        NodeList nl = doc1.getElementsByTagName("slider");

                        // urls is sized to exactly this count: three slider elements give urls of
                        // length 3 and three SliderItems, while zero gives an empty array and an
                        // empty list for the adapter.
                        slidercount = nl.getLength();
                        urls = new String[slidercount];
                        // looping through all slider nodes <slider>
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e1 = (Element) nl.item(i);
                            String sliderimage = parser.getValue(e1, "sliderimage");
                            urls[i] = sliderimage;

                        }


                        List<SliderItem> sliderItems = new ArrayList<>();
                        for (int j = 0; j < slidercount; j++) {
                            SliderItem sliderItem = new SliderItem();
                            sliderItem.setImageUrl(urls[j]);
                            sliderItems.add(sliderItem);
                        }
                        sliderAdapter.Items(sliderItems);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } else {
                    // Clears the same MyPrefs file that SharedPrefs points to, removing the
                    // credentials; the Username check in refreshData's callback detects this and
                    // stops repainting.
                    getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
                    Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                    Intent login = new Intent(getActivity(), Login.class);
                    // Login is started with request code 2000, the same code the grid handlers use
                    // for their screens.
                    startActivityForResult(login, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the commission-settings dialog reached from the Comm. Settings report tile. One row
     * opens the commission package creator, the other opens a commission setter chosen by user
     * type, and every choice, including the close button, dismisses the dialog.
     */
    private void showCustomDialogCommSetting() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Inflating against the content view with attachToRoot false gives the layout its parent's
        // layout parameters without adding it to the activity's view tree.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.comm_setting_dialog, viewGroup, false);

        LinearLayout packages = dialogView.findViewById(R.id.ll_Create_Package);
        LinearLayout settings = dialogView.findViewById(R.id.ll_Set_Commission);
        ImageButton closeDialog = dialogView.findViewById(R.id.dialog_close);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        // The dialog is a local final variable, separate from the alertDialog field, so the three
        // listeners below can close it.
        alertDialog.show();

        //Dialog close button
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        packages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityCreateCommPackage.class));
                alertDialog.dismiss();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact Administrator opens ActivitySetCommAdmin; Super Admin and every
                // other type that reaches this dialog opens ActivitySetComm. Usertype must be
                // stored, otherwise equals is called on null and throws.
                if (SharedPrefs.getString("Usertype", null).equals("Administrator")) {
                    startActivity(new Intent(getActivity(), ActivitySetCommAdmin.class));
                }else{
                    startActivity(new Intent(getActivity(), ActivitySetComm.class));
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Prompts for KYC when a gated tile is tapped while KycStatus is not yes. The primary button
     * opens MyKYC and the later link only closes the prompt; each call builds a new dialog and
     * stores it in alertDialog3 for the listeners.
     */
    private void showCustomDialogKyc() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_kyc_dialog, viewGroup, false);

        Button button_positive = (Button) dialogView.findViewById(R.id.button_positive);
        TextView button_later = (TextView) dialogView.findViewById(R.id.button_later);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);
        // Cancelable, so the back button also closes the prompt without opening MyKYC.
        builder.setCancelable(true);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        alertDialog3 = builder.create();
        alertDialog3.show();
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before MyKYC starts, so the prompt is gone when the user returns.
                alertDialog3.dismiss();
                Intent mykyc = new Intent(getActivity(), MyKYC.class);
                startActivity(mykyc);
            }
        });
        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });

    }

    /**
     * Reports whether an active network exists, is available and is connected, using the
     * NetworkInfo API. Any exception while checking is logged and answered as not connected;
     * onCreateView uses the result only to show a warning toast.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, for example in airplane mode,
            // and yields false.
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    /**
     * Builds the view in a fixed order: binds views from this layout and the host activity,
     * configures the slider and click handlers, starts refreshData and getAPI, then builds both
     * grids from values already stored in MyPrefs. refreshData's callback never rebuilds the
     * grids, so a changed user type or gateway flag shows only after the view is created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Being offline only shows a warning; setup and both requests still go ahead.
        if (!isConnected()) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // Assigned before anything that reads SharedPrefs, including the refresh and API requests
        // started further down.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Capture toolbar
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the host activity, whose layout must contain R.id.toolbar with
        // these child views for the lookups to succeed.
        tvUsername = (TextView) toolbar.findViewById(R.id.tvUsername);
        balance = toolbar.findViewById(R.id.rechargeBalance2);
        dmr = toolbar.findViewById(R.id.DMR2);
        customProgress = CustomProgress.getInstance();
        imgWhatsapp = (ImageView) toolbar.findViewById(R.id.imgWhatsapp);
        imgNotification = (ImageView) toolbar.findViewById(R.id.imgNotification);
        imgRefresh = (ImageView) toolbar.findViewById(R.id.imgRefresh);
        refreshProgress = (ProgressBar) toolbar.findViewById(R.id.refreshProgress);

        // init navigation view
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        // Header view 0 of the host's navigation drawer holds tvName and tvSubtitle, which
        // refreshData and onResume fill from the store.
        header = navigationView.getHeaderView(0);
        tvName = (TextView) header.findViewById(R.id.tvName);
        tvSubtitle = (TextView) header.findViewById(R.id.tvSubtitle);


        sliderView = rootView.findViewById(R.id.imageSlider);

        // The adapter is attached now and filled later, when parseResult2 handles a reply with
        // status Success.
        sliderAdapter = new SliderAdapter(getContext());

        sliderView.setSliderAdapter(sliderAdapter);

        // Worm indicator animation, back-and-forth auto-cycling, and a new slide every 5 seconds.
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderView.setIndicatorUnselectedColor(Color.WHITE);
        sliderView.setScrollTimeInSec(5); //set scroll delay in seconds
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();

        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Indicator taps only log the current page position; nothing here changes the
                // page.
                Log.i("GGG", "onIndicatorClicked: " + sliderView.getCurrentPagePosition());
            }
        });
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh icon runs the same refreshData path as a swipe and the first load.
                refreshData();
            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Notification.class);
                startActivity(intent);
            }
        });

        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a send link for the stored whatsapp number with an empty text
                    // parameter and opens it with ACTION_VIEW. If no installed app can handle the
                    // link, startActivity throws and the catch shows a toast instead.
                    String url = "send?phone=" + SharedPrefs.getString("whatsapp", null);
                    String url2 = "https://api.whatsapp.com/" + url + "&text=";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url2));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //swipe to refresh
        swipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        // A swipe runs refreshData; both of its callbacks turn the swipe spinner off again.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        tvNews = (TextView) rootView.findViewById(R.id.tvNews);
        // Before any refresh finishes, the news line is drawn from values stored by an earlier
        // session, so color must already hold a value Color.parseColor accepts.
        tvNews.setTextColor(Color.parseColor((SharedPrefs.getString("color", null))));
        tvNews.setText(SharedPrefs.getString("news", null));
        tvNews.setSelected(true);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // refreshData is started before the grids are built; the grid code below reads
        // EnableGateway and Usertype as already stored, not from this request's reply.
        refreshData();
        getAPI();
        // Services grid
        if (SharedPrefs.getString("EnableGateway", null).equalsIgnoreCase("yes")) {
            gridViewString = new String[]{
                    "Prepaid",
                    "DTH",
                    "Postpaid",
                    "Electricity",
                    "Data Card",
                    "DTH Connection",
                    "FASTag",
                    "Landline",
                    "Broadband",
                    "Piped Gas",
                    "Book A Cylinder",
                    "LIC/Insurance",
                    "Water",
                    "Loan Repayment",
                    "Credit Card",
                    "Google Play",
                    "Cable TV",
                    "Education Fees",
                    "Municipal Tax",
                    "AePS",
                    "Pan Card",
                    "Add Money",
                    "Send Money",
                    "Digital Mall",

            };
            // Icons follow the labels index by index: Add Money sits at index 21 and pairs with
            // ic_add_money_new.
            gridViewImageId = new int[]{
                    R.drawable.ic_mobile_phone_new,
                    R.drawable.ic_satellite_tv_new,
                    R.drawable.ic_phone_postpaid_new,
                    R.drawable.ic_electricity_new,
                    R.drawable.ic_datacard_postpaid_new,
                    R.drawable.ic_satellite_tv2_new,
                    R.drawable.ic_fastag_new,
                    R.drawable.ic_landline_new,
                    R.drawable.ic_broadband_new,
                    R.drawable.ic_piped_gas_new,
                    R.drawable.ic_gas_new,
                    R.drawable.ic_insurance_new,
                    R.drawable.ic_water_new,
                    R.drawable.ic_loan_repayment_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_google_play_new,
                    R.drawable.ic_cable_tv_new,
                    R.drawable.ic_education_fees_new,
                    R.drawable.ic_municipal_tax_new,
                    R.drawable.ic_fingerprint_new,
                    R.drawable.ic_pan_card_new,
                    R.drawable.ic_add_money_new,
                    R.drawable.ic_send_money_new,
                    R.drawable.ic_digital_mall_new,
            };
        } else {
            gridViewString = new String[]{
                    "Prepaid",
                    "DTH",
                    "Postpaid",
                    "Electricity",
                    "Data Card",
                    "DTH Connection",
                    "FASTag",
                    "Landline",
                    "Broadband",
                    "Piped Gas",
                    "Book A Cylinder",
                    "LIC/Insurance",
                    "Water",
                    "Loan Repayment",
                    "Credit Card",
                    "Google Play",
                    "Cable TV",
                    "Education Fees",
                    "Municipal Tax",
                    "AePS",
                    "Pan Card",
                    "Send Money",
                    "Digital Mall"
            };
            // Without Add Money, Send Money and Digital Mall each move down one index, to 21 and
            // 22, and their icons move with them.
            gridViewImageId = new int[]{
                    R.drawable.ic_mobile_phone_new,
                    R.drawable.ic_satellite_tv_new,
                    R.drawable.ic_phone_postpaid_new,
                    R.drawable.ic_electricity_new,
                    R.drawable.ic_datacard_postpaid_new,
                    R.drawable.ic_satellite_tv2_new,
                    R.drawable.ic_fastag_new,
                    R.drawable.ic_landline_new,
                    R.drawable.ic_broadband_new,
                    R.drawable.ic_piped_gas_new,
                    R.drawable.ic_gas_new,
                    R.drawable.ic_insurance_new,
                    R.drawable.ic_water_new,
                    R.drawable.ic_loan_repayment_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_google_play_new,
                    R.drawable.ic_cable_tv_new,
                    R.drawable.ic_education_fees_new,
                    R.drawable.ic_municipal_tax_new,
                    R.drawable.ic_fingerprint_new,
                    R.drawable.ic_pan_card_new,
                    R.drawable.ic_send_money_new,
                    R.drawable.ic_digital_mall_new,
            };


        }
        // A Usertype of User2, ignoring case, replaces either list above with the 23-tile list
        // without Add Money, whatever EnableGateway holds.
        if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("User2")) {
            gridViewString = new String[]{
                    "Prepaid",
                    "DTH",
                    "Postpaid",
                    "Electricity",
                    "Data Card",
                    "DTH Connection",
                    "FASTag",
                    "Landline",
                    "Broadband",
                    "Piped Gas",
                    "Book A Cylinder",
                    "LIC/Insurance",
                    "Water",
                    "Loan Repayment",
                    "Credit Card",
                    "Google Play",
                    "Cable TV",
                    "Education Fees",
                    "Municipal Tax",
                    "AePS",
                    "Pan Card",
                    "Send Money",
                    "Digital Mall",

            };
            gridViewImageId = new int[]{
                    R.drawable.ic_mobile_phone_new,
                    R.drawable.ic_satellite_tv_new,
                    R.drawable.ic_phone_postpaid_new,
                    R.drawable.ic_electricity_new,
                    R.drawable.ic_datacard_postpaid_new,
                    R.drawable.ic_satellite_tv2_new,
                    R.drawable.ic_fastag_new,
                    R.drawable.ic_landline_new,
                    R.drawable.ic_broadband_new,
                    R.drawable.ic_piped_gas_new,
                    R.drawable.ic_gas_new,
                    R.drawable.ic_insurance_new,
                    R.drawable.ic_water_new,
                    R.drawable.ic_loan_repayment_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_google_play_new,
                    R.drawable.ic_cable_tv_new,
                    R.drawable.ic_education_fees_new,
                    R.drawable.ic_municipal_tax_new,
                    R.drawable.ic_fingerprint_new,
                    R.drawable.ic_pan_card_new,
                    R.drawable.ic_send_money_new,
                    R.drawable.ic_digital_mall_new,
            };
        }
        // The adapter gets the final pair of arrays; clicks look labels up in gridViewString by
        // position, so it must stay the same array the adapter shows.
        CustomGridViewActivity2 adapterViewAndroid = new CustomGridViewActivity2(getActivity(), gridViewString, gridViewImageId);
        androidGridView = (GridView) rootView.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(adapterViewAndroid);
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tiles act only when KycStatus is yes, ignoring case; otherwise the KYC prompt
                // opens and nothing else happens.
                int x = position;
                if ("yes".equalsIgnoreCase(SharedPrefs.getString("KycStatus", null))) {
                    Intent recharge;
                    // Dispatch is by label, not position, so reordering the arrays needs no change
                    // here. Most bill types open SelectOperatorFilter with a rechargetype extra;
                    // for example Prepaid sends Mobile and LIC/Insurance sends Insurance.
                    if (gridViewString[x].equals("Prepaid")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Mobile");
                    } else if (gridViewString[x].equals("DTH")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "DTH");
                    } else if (gridViewString[x].equals("Postpaid")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Postpaid");
                    } else if (gridViewString[x].equals("Electricity")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Electricity");
                    } else if (gridViewString[x].equals("Data Card")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Data Card");
                    } else if (gridViewString[x].equals("DTH Connection")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "DTH Connection");
                    } else if (gridViewString[x].equals("FASTag")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "FASTag");
                    } else if (gridViewString[x].equals("Landline")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Landline");
                    } else if (gridViewString[x].equals("Broadband")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Broadband");
                    } else if (gridViewString[x].equals("Piped Gas")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Piped Gas");
                    } else if (gridViewString[x].equals("Book A Cylinder")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Book A Cylinder");
                    } else if (gridViewString[x].equals("LIC/Insurance")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Insurance");
                    } else if (gridViewString[x].equals("Water")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Water");
                    } else if (gridViewString[x].equals("Loan Repayment")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Loan Repayment");
                    } else if (gridViewString[x].equals("Credit Card")) {
                        // Credit Card and Google Play open their own screens with no rechargetype
                        // extra.
                        recharge = new Intent(getActivity(), ActivityCreditCard.class);
                    } else if (gridViewString[x].equals("Google Play")) {
                        recharge = new Intent(getActivity(), ActivityGooglePlay.class);
                    } else if (gridViewString[x].equals("Cable TV")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Cable TV");
                    } else if (gridViewString[x].equals("Municipal Tax")) {
                        recharge = new Intent(getActivity(), SelectOperatorFilter.class);
                        recharge.putExtra("rechargetype", "Municipal Tax");
                    } else if (gridViewString[x].equals("Send Money")) {
                        recharge = new Intent(getActivity(), SendMoney.class);
                        recharge.putExtra("rechargetype", "Insurance");
                    } else if (gridViewString[x].equals("Add Money")) {
                        recharge = new Intent(getActivity(), Addmoney.class);
                    } else if (gridViewString[x].equals("Digital Mall")) {
                        // Digital Mall starts without a request code and returns early, skipping
                        // the shared startActivityForResult below.
                        startActivity(new Intent(getActivity(), ActivityDigitalMall.class));
                        return;
                    } else if (gridViewString[x].equals("AePS")) {
                        recharge = new Intent(getActivity(), AEPS.class);
                        recharge.putExtra("rechargetype", "JIO Phone Booking");
                    } else {
                        // Labels with no branch show Coming soon; among the shown lists these are
                        // Education Fees and Pan Card.
                        Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Every other chosen screen is started with request code 2000.
                    startActivityForResult(recharge, 2000);
                } else {
                    showCustomDialogKyc();

                }
            }
        });

        // Reports grid
        if (SharedPrefs.getString("Usertype", null).equals("Distributor")) {
            // Report tiles depend on the exact, case-sensitive Usertype: this Distributor list has
            // 13 tiles, Super Distributor has 14, Administrator and Super Admin share the same 19,
            // and Retailer, User, API User, Member and User2 each get the same 7.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Add Users",
                    "Credit & Debit Balance",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Account Report",
                    "Recharge History",
                    "Downline Transactions",
                    "Payment Request",
                    "User Payment Request",
                    "Comm. Settings",
                    "DMR History"
            };
            // Icons stay index-aligned with the labels; Retailer List at index 3 uses
            // ic_group_new.
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_add_user_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_downline_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_user_pay_rq_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_history_new
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Super Distributor")) {
            // Adds Distributor List at index 3 and moves Account Report after Downline
            // Transactions, so its icon order differs from the Distributor list.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Add Users",
                    "Credit & Debit Balance",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Comm. Settings",
                    "DMR History"
            };


            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_add_user_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_downline_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_user_pay_rq_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_history_new


            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Administrator")) {
            // Extends the Super Distributor tiles with Super Distributor List and four bank
            // management tiles, bringing the count to 19.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Add Users",
                    "Credit & Debit Balance",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Comm. Settings",
                    "Super Distributor List",
                    "DMR History",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list"
            };


            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_add_user_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_downline_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_user_pay_rq_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new


            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Super Admin")) {
            // Identical labels and icons to the Administrator branch.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Add Users",
                    "Credit & Debit Balance",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Comm. Settings",
                    "Super Distributor List",
                    "DMR History",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list"
            };


            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_add_user_new,
                    R.drawable.ic_credit_card_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_downline_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_user_pay_rq_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_group_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_bankmini_new


            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Retailer") || SharedPrefs.getString("Usertype", null).equals("User") || SharedPrefs.getString("Usertype", null).equals("API User") || SharedPrefs.getString("Usertype", null).equals("Member")) {
            // The four types without downline users share a 7-tile list of reports, payment
            // requests and bank details.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "Account Report",
                    "Payment Request",
                    "DMR History",

            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_history_new,

            };
        } else if (SharedPrefs.getString("Usertype", null).equals("User2")) {
            // Same 7 tiles as above; this check is exact and case-sensitive, unlike the User2
            // check for the services grid.
            gridViewString1 = new String[]{
                    "Daily Report",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "Account Report",
                    "Payment Request",
                    "DMR History",

            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new,
                    R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new,
                    R.drawable.ic_history_new,
                    R.drawable.ic_report_new,
                    R.drawable.ic_payment_req_new,
                    R.drawable.ic_history_new,

            };}
        // adapterViewAndroid1 is kept in a field, while the services adapter is only a local
        // variable.
        adapterViewAndroid1 = new CustomGridViewActivity2(getActivity(), gridViewString1, gridViewImageId1);
        androidGridView1 = (GridView) rootView.findViewById(R.id.grid_view_image_text1);
        androidGridView1.setAdapter(adapterViewAndroid1);
        androidGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {

                Intent recharge;

                // Dispatch is by label. Screens opened with plain startActivity return early; the
                // rest fall through to startActivityForResult with code 2000 at the end.
                if (gridViewString1[i].equals("Bank Details")) {
                    recharge = new Intent(getActivity(), EditBankPrime.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Recharge History")) {
                    recharge = new Intent(getActivity(), Rechargehistory.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Comm. Settings")) {
                    // Comm. Settings opens the commission-settings dialog instead of a screen.
                    showCustomDialogCommSetting();
                    return;
                } else if (gridViewString1[i].equals("DMR History")) {
                    recharge = new Intent(getActivity(), Dmrhistory.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Add Users")) {
                    recharge = new Intent(getActivity(), Adduser.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Credit & Debit Balance")) {
                    // Credit & Debit Balance is the only report tile gated by KycStatus, using the
                    // same yes check as the services grid.
                    if ("yes".equalsIgnoreCase(SharedPrefs.getString("KycStatus", null))) {
                        recharge = new Intent(getActivity(), CreditBalance.class);
                        startActivity(recharge);
                        return;
                    } else {
                        showCustomDialogKyc();
                        return;
                    }

                } else if (gridViewString1[i].equals("Payment Request")) {
                    recharge = new Intent(getActivity(), Paymentreq.class);
                } else if (gridViewString1[i].equals("Daily Report")) {
                    recharge = new Intent(getActivity(), Acstmt.class);
                } else if (gridViewString1[i].equals("Commission")) {
                    recharge = new Intent(getActivity(), Comm.class);
                } else if (gridViewString1[i].equals("Account Report")) {
                    recharge = new Intent(getActivity(), AccountReport.class);
                } else if (gridViewString1[i].equals("Bank Details")) {
                    recharge = new Intent(getActivity(), EditBankPrime.class);
                } else if (gridViewString1[i].equals("Retailer List")) {
                    recharge = new Intent(getActivity(), RetailerList.class);
                } else if (gridViewString1[i].equals("Super Distributor List")) {
                    recharge = new Intent(getActivity(), MDList.class);
                } else if (gridViewString1[i].equals("Distributor List")) {
                    recharge = new Intent(getActivity(), DistributorList.class);
                } else if (gridViewString1[i].equals("Downline Transactions")) {
                    recharge = new Intent(getActivity(), DownlineReport.class);
                } else if (gridViewString1[i].equals("Add bank details")) {
                    recharge = new Intent(getActivity(), AddBankDetails.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Add bank")) {
                    recharge = new Intent(getActivity(), AddBank.class);
                    startActivity(recharge);
                    return;
                } else if (gridViewString1[i].equals("Bank list")) {
                    recharge = new Intent(getActivity(), BankList.class);
                } else if (gridViewString1[i].equals("Bank details list")) {
                    recharge = new Intent(getActivity(), BankDetalisList.class);
                } else if (gridViewString1[i].equals("User Payment Request")) {
                    recharge = new Intent(getActivity(), UserPaymentRequest.class);
                } else {
                    // Any label without a branch shows Coming soon; every label in the shown
                    // report lists has one.
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(recharge, 2000);
            }
        });

        return rootView;
    }

    /**
     * Redraws the drawer header's name and email from the store each time the fragment resumes, so
     * values saved while another screen was open appear on return.
     */
    @Override
    public void onResume() {
        tvName.setText(SharedPrefs.getString("Name", null));
        tvSubtitle.setText(SharedPrefs.getString("Email", null));
        super.onResume();
    }
}
