/*
 * Binds a list of beneficiary records (name, bank, IFSC, account) into rows that each have three
 * buttons. Transfer opens TransferMoney with the record's fields as extras. Delete and verify ask
 * for confirmation, show a progress dialog, and send a request built from stored credentials on a
 * new thread. The WebService callback stores the reply in responseMobile and posts message 0 or 1
 * to handler, which hides the progress dialog, parses the first data element of the XML reply, and
 * either opens DeleteBene or shows the server's message. The fields set on confirmation and the
 * single response string are shared by both requests, so the handler sees whatever the most recent
 * tap and reply left there.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GridViewAdapter8 extends ArrayAdapter<GridItem8> {
	Activity activity;
	Beneficiaries activity2;
	/**
	 * Loaded in the Yes handler before the worker thread starts, so the thread can read
	 * credentials from it.
	 */
	SharedPreferences SharedPrefs;
	/**
	 * Obtained on each Yes tap; hidden by the handler or by onError once the request ends.
	 */
	CustomProgress customProgress;
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem8> mGridData = new ArrayList<GridItem8>();
	/**
	 * accountno, ifsc, bank, id and name are copied from the tapped item on Yes and read only by
	 * handler case 0 to fill the DeleteBene extras; a second confirmation before the first reply
	 * arrives overwrites them.
	 */
	String accountno="";
	String ifsc="";
	String bank="";
	String id="";
	String name="";
	// 0: delete beneficiary response, 1: verify beneficiary response
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				customProgress.hideProgress();
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					// getBytes uses the platform default charset. If responseMobile holds an
					// exception message instead of XML, parse throws and the catch shows that
					// message.
					InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
					Document doc = db.parse(is);
					doc.getDocumentElement().normalize();
					NodeList nodeList1 = doc.getElementsByTagName("data");
					// With no data element in the reply, the progress dialog is already hidden and
					// no dialog appears.
					if (nodeList1.getLength() > 0) {
						Element fstNmElmnt = (Element) nodeList1.item(0);
						String status = getValue("status", fstNmElmnt);
						String message = getValue("message", fstNmElmnt);
						
						// The comparison is exact and case-sensitive: "Success" opens DeleteBene,
						// while "success" or "Failure" shows the server's message.
						if (status.equals("Success")) {
							Intent in=new Intent(mContext,DeleteBene.class);
							in.putExtra("account",accountno);
							in.putExtra("ifsc",ifsc);
							in.putExtra("bank",bank);
							in.putExtra("id",id);
							in.putExtra("name",name);
							mContext.startActivity(in);
						} else {

							showCustomDialog(message);

						}
					}
				} catch (Exception e) {
					// Also reached when getValue finds no status or message tag, since that throws
					// NullPointerException; the dialog then shows that exception's message.
					showCustomDialog(e.getMessage());
				}	
				
				break;				
			case 1:
				customProgress.hideProgress();
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
					Document doc = db.parse(is);
					doc.getDocumentElement().normalize();
					NodeList nodeList1 = doc.getElementsByTagName("data");
					if (nodeList1.getLength() > 0) {
						Element fstNmElmnt = (Element) nodeList1.item(0);
						String status = getValue("status", fstNmElmnt);
						String message = getValue("message", fstNmElmnt);

						// The verify reply's message is shown whatever its status says.
						showCustomDialog(message);
					}
				} catch (Exception e) {
					showCustomDialog(e.getMessage());
				}	
				break;
			}

		}

	};
	public GridViewAdapter8(Context mContext, int layoutResourceId,
			ArrayList<GridItem8> mGridData,Activity activity,Beneficiaries activity2) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.activity=activity;
		this.activity2=activity2;
		this.mGridData = mGridData;
	}
	/**
	 * Returns the text of the first child of the first descendant named tag. For example,
	 * <status>Success</status> gives "Success", an empty <status/> gives "", and a missing tag
	 * makes item(0) null so getChildNodes throws.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);

		if (node != null)
			return node.getNodeValue();
		else
			return "";
	}
	/**
	 * Latest raw reply, written by either callback just before its message is sent; both handler
	 * cases parse it.
	 */
	String responseMobile="";
	/**
	 * Sends the delete request and routes the reply to handler case 0. If creating or starting
	 * WebService throws, the exception text becomes responseMobile and case 0 still runs, so the
	 * progress dialog is hidden.
	 */
	private void mobile_recharge2(String surl) {
		try {
			WebService ws = new WebService(mContext, surl,
					new OnTaskDoneListener() {

						@Override
						public void onTaskDone(String resultMobile) {
							responseMobile = resultMobile;
							handler.sendEmptyMessage(0);

						}

						@Override
						public void onError() {
							// The error path bypasses the handler: it hides progress and shows
							// "Error" directly.
							customProgress.hideProgress();
							showCustomDialog("Error");
						}

					});
			ws.execute();

		} catch (Exception ex) {
			responseMobile = ex.getMessage();
			handler.sendEmptyMessage(0);

		}

	}
	/**
	 * Same flow as mobile_recharge2, but the reply goes to handler case 1, the verify branch.
	 */
	private void mobile_recharge3(String surl) {
		try {
			WebService ws = new WebService(mContext, surl,
					new OnTaskDoneListener() {

						@Override
						public void onTaskDone(String resultMobile) {
							responseMobile = resultMobile;
							handler.sendEmptyMessage(1);

						}

						@Override
						public void onError() {
							customProgress.hideProgress();
							showCustomDialog("Error");
						}

					});
			ws.execute();

		} catch (Exception ex) {
			responseMobile = ex.getMessage();
			handler.sendEmptyMessage(1);

		}

	}
	/**
	 * Inflates my_dialog against the content view only for layout parameters (not attached), puts
	 * message in tvDialogText, and shows it in a NewDialog-styled AlertDialog whose OK button
	 * dismisses it. mContext must be an Activity for the casts to succeed.
	 */
	private void showCustomDialog(String message) {

		ViewGroup parent = (ViewGroup) ((Activity) mContext)
				.findViewById(android.R.id.content);
		Rect rectangle = new Rect();
		Window window = ((Activity) mContext).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		LayoutInflater inflater = LayoutInflater
				.from(mContext);
		View dialogLayout = inflater.inflate(R.layout.my_dialog,
				parent, false);

		TextView title = (TextView) dialogLayout
				.findViewById(R.id.tvDialogText);
		title.setText(message);

		Button btnOk = (Button) dialogLayout.findViewById(R.id.buttonOk);

		AlertDialog.Builder adb = new AlertDialog.Builder(
				mContext, R.style.NewDialog);
		adb.setView(dialogLayout);
		final AlertDialog ad = adb.create();
		ad.show();
		// The listener is attached after show; it captures the final ad so the tap dismisses this
		// dialog.
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();

			}
		});
	}

	/**
	 * Inflates only when there is no recycled row, caching subviews in a ViewHolder tag. Listeners
	 * are set again on every bind, replacing those left from the row's previous item, so each
	 * button acts on the item at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvAccountName = (TextView) row
					.findViewById(R.id.tvAccountName);
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.bttnTransfer = (Button) row.findViewById(R.id.bttnTransfer);
			holder.bttnValidate= (Button) row
					.findViewById(R.id.bttnValidate);
			holder.bttnDelete= (Button) row
					.findViewById(R.id.bttnDelete);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// final so the click listeners below capture this position's item.
		final GridItem8 item = mGridData.get(position);
		holder.tvAccountName.setText(item.getName());
		// Bank, IFSC and account are rendered through Html.fromHtml, while the name is set as
		// plain text.
		holder.tvBank.setText(Html.fromHtml(item.getBank()));
		holder.tvIFSC.setText(Html.fromHtml(item.getIfsc()));
		holder.tvAccountNo.setText(Html.fromHtml(item.getAccount()));
		holder.bttnTransfer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Extras carry the raw item strings, not the rendered HTML.
				Intent in=new Intent(mContext,TransferMoney.class);
				in.putExtra("account",item.getAccount());
				in.putExtra("ifsc",item.getIfsc());
				in.putExtra("bank",item.getBank());
				in.putExtra("id",item.getId());
				in.putExtra("name",item.getName());
				mContext.startActivity(in);
			}
		});
		holder.bttnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirmation shows the beneficiary name; No cancels, and Yes starts the delete.
				new AlertDialog.Builder(mContext)
						.setTitle("Are you sure want to delete beneficiary?")
						.setMessage(item.getName())
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int whichButton) {
										SharedPrefs = mContext
												.getSharedPreferences("MyPrefs",
														Context.MODE_PRIVATE);
										customProgress = CustomProgress.getInstance();
										customProgress
												.showProgress(
														mContext,
														mContext.getString(R.string.title_pleasewait),
														false);
										// Saved before the request so handler case 0 can pass them
										// to DeleteBene after a successful delete.
										accountno=item.getAccount();
										bank=item.getBank();
										name=item.getName();
										ifsc=item.getIfsc();
										id=item.getId();	
										// The network call runs off the UI thread. Exceptions
										// thrown while building the URL are printed to the stack
										// trace, and no handler message is sent.
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												try {
													
													// Username and Password are URL-encoded, while
													// senderid and the item id are appended as they are.
													mobile_recharge2(clsVariables
															.DomailUrl(mContext)
															+ "deletebene.aspx?UserName="
															+ URLEncoder
																	.encode(SharedPrefs
																			.getString(
																					"Username",
																					null),
																			"UTF-8")
															+ "&Password="
															+ URLEncoder
																	.encode(SharedPrefs
																			.getString(
																					"Password",
																					null),
																			"UTF-8")
															+ "&senderid="
															+ SharedPrefs
																	.getString(
																			"senderid",
																			null)
															+ "&beneid="
															+ item.getId());
												
													
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();

			}
		});
		
		holder.bttnValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same confirmation pattern as delete, leading to the verify request.
				new AlertDialog.Builder(mContext)
						.setTitle("Are you sure want to verify beneficiary?")
						.setMessage(item.getName())
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int whichButton) {
										SharedPrefs = mContext
												.getSharedPreferences("MyPrefs",
														Context.MODE_PRIVATE);
										customProgress = CustomProgress.getInstance();
										customProgress
												.showProgress(
														mContext,
														mContext.getString(R.string.title_pleasewait),
														false);
										accountno=item.getAccount();
										bank=item.getBank();
										name=item.getName();
										ifsc=item.getIfsc();
										id=item.getId();	
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												try {
													
												// Every item field is URL-encoded, so a bank named
												// "State Bank" is sent as "State+Bank"; sendermobile
												// is appended unencoded.
												mobile_recharge3(clsVariables
															.DomailUrl(mContext)
															+ "beneverify.aspx?UserName="
															+ URLEncoder
																	.encode(SharedPrefs
																			.getString(
																					"Username",
																					null),
																			"UTF-8")
															+ "&Password="
															+ URLEncoder
																	.encode(SharedPrefs
																			.getString(
																					"Password",
																					null),
																			"UTF-8")
															+ "&mobile="
															+ SharedPrefs
																	.getString(
																			"sendermobile",
																			null)
															+ "&name="
															+ URLEncoder.encode(item.getName(), "UTF-8")
																	+ "&bank="
																	+ URLEncoder.encode(item.getBank(), "UTF-8")
																	+ "&ifsc="
																	+ URLEncoder.encode(item.getIfsc(), "UTF-8")
														+ "&accountno="
														+ URLEncoder.encode(item.getAccount(), "UTF-8"));
													
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();

			}
		});

		return row;
	}

	/**
	 * getCount and getItem read mGridData, so they follow any list passed to setGridData.
	 */
	@Override
	public int getCount() {
		return mGridData.size();
	}

	@Override
	public GridItem8 getItem(int position) {
		return mGridData.get(position);
	}

	/**
	 * Replaces the list that getCount, getItem and getView read, then notifies the view so it
	 * rebinds the visible rows.
	 */
	public void setGridData(ArrayList<GridItem8> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's subviews, looked up once when the row is inflated and reused on every later
	 * bind.
	 */
	static class ViewHolder {
		TextView tvAccountName;
		TextView tvBank;
		TextView tvIFSC;
		TextView tvAccountNo;
		Button bttnTransfer;
		Button bttnValidate;
		Button bttnDelete;

	}

}
