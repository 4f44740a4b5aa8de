/*
 * Shows a reader settings menu as a dialog fragment: a top list of six rows, each showing a
 * current value (theme, page turn speed, typeface, font size, line height, text alignment).
 * Tapping a row opens a sub-dialog, either a single-choice list or a seek bar, that writes the
 * pending pick into a temp field. Save copies that temp value into the real field and reports all
 * six values to the hosting MainActionBarActivity through updateSettingsMode1. Cancel shows the
 * top list again. Values arrive through newInstance's setters and survive recreation through
 * onSaveInstanceState and onCreate.
 */
package com.zebra.bookonex.essay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;

public class DialogTypeface1Fragment extends DialogFragment {
	/**
	 * Change codes passed as the first argument of updateSettingsMode1, so the host can tell which
	 * of the six values the user just saved.
	 */
	public static int CHANGE_MODE_DAY_NIGHT = 1;
	public static int CHANGE_SPEED = 2;
	public static int CHANGE_FONT_FAMILY = 3;
	public static int CHANGE_FONT_SIZE = 4;
	public static int CHANGE_LINE_HEIGHT = 5;
	public static int CHANGE_TEXT_ALIGNMENT = 6;

	/**
	 * Theme code: 0 is sepia, 1 is day and 2 is night, both in the row label and in the theme
	 * sub-dialog.
	 */
	private int modeDayNight;
	private String fontFamily;
	private int fontSize;
	private String lineSpacing;
	private String textAlignment;
	/**
	 * Speed is held as a string code; getItems and the speed sub-dialog map it to a label, for
	 * example "201" shows as "0.2 second".
	 */
	private String speed;

	/**
	 * Temp fields hold the pending pick while a sub-dialog is open; only Save copies them into the
	 * real fields, so Cancel leaves every setting unchanged.
	 */
	private String tempSpeed; 
	private String tempFontFamily; 
	private int tempFontSize; 
	private String tempLineSpacing; 
	private String tempTextAlignment;
	private int tempModeDayNight;
	
	/**
	 * The top list dialog, kept so that each sub-dialog's Cancel handler can show it again.
	 */
	private AlertDialog alert;

	public DialogTypeface1Fragment() {
		// Empty constructor required for DialogFragment
	}

	/**
	 * Values are kept in fields, not in the arguments bundle, and onSaveInstanceState keeps them
	 * for a fragment that the system creates again, as after a rotation.
	 */
	public static DialogTypeface1Fragment newInstance(int modeDayNight,
			String speed, String fontFamily, int fontSize, String lineSpacing,
			String textAlignment) {
		DialogTypeface1Fragment f = new DialogTypeface1Fragment();
		f.setModeDayNight(modeDayNight);
		f.setSpeed(speed);
		f.setFontFamily(fontFamily);
		f.setFontSize(fontSize);
		f.setLineSpacing(lineSpacing);
		f.setTextAlignment(textAlignment);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, and the values set by newInstance stay; on
		// recreation the keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			modeDayNight = savedInstanceState.getInt("modeDayNight");
			speed = savedInstanceState.getString("speed");
			fontFamily = savedInstanceState.getString("fontFamily");
			fontSize = savedInstanceState.getInt("fontSize");
			lineSpacing = savedInstanceState.getString("lineSpacing");
			textAlignment = savedInstanceState.getString("textAlignment");
		}
		// Theme 0 lets the dialog style pick its default theme.
		setStyle(STYLE_NORMAL, 0);
	}

	/**
	 * Builds the six row labels in a fixed order, which must match the indexes handled by the row
	 * click switch in onCreateDialog. An unknown theme or speed code leaves that label empty but
	 * keeps the row, and a null string field shows as "(null)" through string concatenation.
	 */
	private CharSequence[] getItems() {
		String sTheme = "";
		String sPageTurnSpeed = "";
		switch (modeDayNight) {
			case 0:
				sTheme = "THEME (sepia)";
				break;
			case 1:
				sTheme = "THEME (day)";
				break;
			case 2:
				sTheme = "THEME (night)";
				break;
			default:
				break;
		}
		// Comparing from the literal side means a null speed just gives an empty label here.
		if("101".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (0.1 second)";
		}else if("201".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (0.2 second)";
		}else if("401".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (0.4 second)";
		}else if("601".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (0.6 second)";
		}else if("801".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (0.8 second)";
		}else if("1001".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (1.0 second)";
		}else if("1201".equals(speed)){
			sPageTurnSpeed = "PAGE TURN SPEED (1.2 second)";
		}
		String sTypeface = "TYPEFACE (" + fontFamily + ")";
		String sFontsize = "FONT SIZE (" + fontSize + ")";
		String sLineHeight = "LINE HEIGHT (" + lineSpacing + ")";
		String sTextAlignment = "TEXT ALIGNMENT (" + textAlignment + ")";
		
		// The row order is the contract with the click handler: index 0 is theme and index 5 is
		// text alignment.
		CharSequence[] items = { sTheme, sPageTurnSpeed, sTypeface, sFontsize, sLineHeight, sTextAlignment };
		return items;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.log("call", "onCreateDialog");
		// The activity is captured as final so the nested listeners can use it. The Save handlers
		// cast it to MainActionBarActivity, so any other host would throw ClassCastException on
		// Save.
		final FragmentActivity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final CharSequence[] items = getItems();

		builder.setTitle("Settings");
		// The which value is the index of the tapped top row; because a list item tap closes the
		// top dialog, each sub-dialog's Cancel has to show it again.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A fresh builder is made for every tap, so no sub-dialog settings carry over from
				// one row to another.
				AlertDialog.Builder subAlertDialogBuilder = new AlertDialog.Builder(activity);
				switch (which) {
					// THEME
					case 0:
						final CharSequence[] subItems0 = { "Sepia", "Day","Night" };
						// Seeding the temp value with the current one means pressing Save without
						// touching the list saves the value unchanged.
						tempModeDayNight = modeDayNight;
						int idx = 0;
						// An unknown theme code leaves idx at 0, so Sepia appears checked while
						// tempModeDayNight still holds the unknown code.
						switch (modeDayNight) {
							case 0:
								idx = 0;
								break;
							case 1:
								idx = 1;
								break;
							case 2:
								idx = 2;
								break;
							default:
								break;
						}
						subAlertDialogBuilder.setTitle("THEME");
						// Back and outside taps cannot close the sub-dialog, so it only closes
						// through Save or Cancel, and the Cancel path is the one that brings back
						// the top list.
						subAlertDialogBuilder.setCancelable(false);
						subAlertDialogBuilder.setSingleChoiceItems(subItems0,idx, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										tempModeDayNight = 0;
										break;
									case 1:
										tempModeDayNight = 1;
										break;
									case 2:
										tempModeDayNight = 2;
										break;
									default:
										break;
								}
							}
						});
						subAlertDialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Save sends all six current values, not just the changed one; the
								// change code tells the host which one is new.
								modeDayNight = tempModeDayNight;
								((MainActionBarActivity)activity).updateSettingsMode1(
										DialogTypeface1Fragment.CHANGE_MODE_DAY_NIGHT,
										modeDayNight, speed, fontFamily, fontSize, lineSpacing,
										textAlignment);
							}
						});

						subAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel closes the sub-dialog and then reopens the top list that
								// the row tap closed.
								dialog.cancel();
								alert.show();
							}
						});
						// show alert
						subAlertDialogBuilder.create().show();
						break;
	
					// PAGE TURN SPEED
					case 1:
						tempSpeed = speed;
						final CharSequence[] subItems1 = {"0.1 second", 
								"0.2 second", 
								"0.4 second", 
								"0.6 second",
								"0.8 second",
								"1.0 second",
								"1.2 second"};
						
						// Determine checked
						int itemIdx = -1;
						// The speed code decides which row is checked. An unknown code checks the
						// "0.2 second" row (index 1), but tempSpeed keeps the unknown code until a
						// row is tapped, so Save without a tap stores it unchanged.
						if (speed.equals("101")) {
							itemIdx = 0;
						} else if (speed.equals("201")) {
							itemIdx = 1;
						} else if (speed.equals("401")) {
							itemIdx = 2;
						} else if (speed.equals("601")) {
							itemIdx = 3;
						} else if (speed.equals("801")) {
							itemIdx = 4;
						} else if (speed.equals("1001")) {
							itemIdx = 5;
						} else if (speed.equals("1201")) {
							itemIdx = 6;
						} else{
							itemIdx = 1;
						}
						
						subAlertDialogBuilder.setTitle("PAGE TURN SPEED");
						subAlertDialogBuilder.setCancelable(false);
						subAlertDialogBuilder.setSingleChoiceItems(subItems1,itemIdx, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									tempSpeed = "101";
									break;
								case 1:
									tempSpeed = "201";
									break;
								case 2:
									tempSpeed = "401";
									break;
								case 3:
									tempSpeed = "601";
									break;
								case 4:
									tempSpeed = "801";
									break;
								case 5:
									tempSpeed = "1001";
									break;
								case 6:
									tempSpeed = "1201";
									break;
								default:
									break;
								}
							}
						});
						
						subAlertDialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								speed = tempSpeed;
								((MainActionBarActivity)activity).updateSettingsMode1(
										DialogTypeface1Fragment.CHANGE_SPEED,
										modeDayNight, speed, fontFamily, fontSize, lineSpacing,
										textAlignment);
							}
						});

						subAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								alert.show();
							}
						});
						// show alert
						subAlertDialogBuilder.create().show();
						break;
						
					// FONT FAMILY
					case 2:
						final CharSequence[] subItems2 = { "Default", "Serif","Sans-serif", "Monospace" };
						tempFontFamily = fontFamily;
						int index = 0;

						// An unknown family leaves index 0 (Default) checked while tempFontFamily
						// keeps the old value.
						if (fontFamily.equals("default")) {
							index = 0;
						} else if (fontFamily.equals("serif")) {
							index = 1;
						} else if (fontFamily.equals("sans-serif")) {
							index = 2;
						} else if (fontFamily.equals("monospace")) {
							index = 3;
						}

						subAlertDialogBuilder.setTitle("TYPEFACE");
						subAlertDialogBuilder.setCancelable(false);
						subAlertDialogBuilder.setSingleChoiceItems(subItems2,index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										tempFontFamily = "default";
										break;
									case 1:
										tempFontFamily = "serif";
										break;
									case 2:
										tempFontFamily = "sans-serif";
										break;
									case 3:
										tempFontFamily = "monospace";
										break;
									default:
										break;
								}
							}
						});

						subAlertDialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								fontFamily = tempFontFamily;
								((MainActionBarActivity)activity).updateSettingsMode1(
										DialogTypeface1Fragment.CHANGE_FONT_FAMILY,
										modeDayNight, speed, fontFamily, fontSize, lineSpacing,
										textAlignment);
							}
						});

						subAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								alert.show();
							}
						});
						// show alert
						subAlertDialogBuilder.create().show();
						break;

					// FONT SIZE
					case 3:
						tempFontSize = fontSize;
						LayoutInflater factory = LayoutInflater.from(activity);
						// The inflated layout must hold views with the ids seekbar and
						// seekbarvalue, which are looked up next.
						final View fontSizeView = factory.inflate(R.layout.fontsize_setting, null);

						final SeekBar seekBar = (SeekBar) fontSizeView.findViewById(R.id.seekbar);
						// Seek bar progress is the font size minus 10: a size of 18 sets progress
						// 8, and progress 0 stands for size 10.
						seekBar.setProgress(fontSize - 10);

						final TextView seekBarValue = (TextView) fontSizeView.findViewById(R.id.seekbarvalue);
						seekBarValue.setText(String.valueOf(fontSize));

						// The listener is attached after setProgress, so the initial position does
						// not trigger it; tempFontSize was already seeded with the current size.
						seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								seekBarValue.setText(String.valueOf(progress + 10));
								// This turns progress back into a size: progress 8 gives 18, both
								// shown in the label and kept as the pending size.
								tempFontSize = progress + 10;
							}
						});

						subAlertDialogBuilder.setTitle("FONT SIZE").setCancelable(false).setView(fontSizeView)
								.setPositiveButton("Save",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										fontSize = tempFontSize;
										((MainActionBarActivity)activity).updateSettingsMode1(
												DialogTypeface1Fragment.CHANGE_FONT_SIZE,
												modeDayNight, speed, fontFamily,fontSize, lineSpacing, 
												textAlignment);
									}
								}).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												alert.show();
											}
										});

						subAlertDialogBuilder.create().show();
						break;
	
					// LINE HEIGHT
					case 4:
						tempLineSpacing = lineSpacing;
						final CharSequence[] subItems4 = { 
								"1.0", "1.2", "1.4", "1.6", "1.8", "2.0", "2.2", "2.4", "2.6", "2.8", "3.0" 
							};
						// Turns the spacing string into a row index: "1.6" gives (16 - 10) / 2 =
						// 3, which is the "1.6" row. A value off the 0.2 step is cut down by the
						// int cast, so "1.5" gives 2.5 and then 2, the "1.4" row. A string that is
						// not a number makes Double.valueOf throw NumberFormatException.
						int itemSelected4 = (int)((Double.valueOf(lineSpacing)*10 - 10.0) / 2);

						subAlertDialogBuilder.setTitle("LINE HEIGHT").setCancelable(false)
								.setSingleChoiceItems(subItems4,itemSelected4,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											tempLineSpacing = "1.0";
											break;
										case 1:
											tempLineSpacing = "1.2";
											break;
										case 2:
											tempLineSpacing = "1.4";
											break;
										case 3:
											tempLineSpacing = "1.6";
											break;
										case 4:
											tempLineSpacing = "1.8";
											break;
										case 5:
											tempLineSpacing = "2.0";
											break;
										case 6:
											tempLineSpacing = "2.2";
											break;
										case 7:
											tempLineSpacing = "2.4";
											break;
										case 8:
											tempLineSpacing = "2.6";
											break;
										case 9:
											tempLineSpacing = "2.8";
											break;
										case 10:
											tempLineSpacing = "3.0";
											break;
										default:
											// This branch only runs for an index outside the
											// eleven rows, and it falls back to "1.6".
											tempLineSpacing = "1.6";
											break;
										}
									}
								}).setPositiveButton("Save",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												lineSpacing = tempLineSpacing;
												((MainActionBarActivity)activity).updateSettingsMode1(
														DialogTypeface1Fragment.CHANGE_LINE_HEIGHT,
														modeDayNight, speed, fontFamily,
														fontSize, lineSpacing, textAlignment);
											}
										})
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										alert.show();
									}
								});

						subAlertDialogBuilder.create().show();
						break;
	
					// TEXT ALIGNMENT
					default:
						// Text alignment is handled as the default case, so any row index other
						// than 0 to 4 opens this sub-dialog.
						tempTextAlignment = textAlignment;
						final CharSequence[] subItems5 = { "Left", "Justify",
								"Right" };
						int t = 0;
						// An unknown alignment leaves t at 0, so Left appears checked while
						// tempTextAlignment keeps the old value.
						if (textAlignment.equals("left")) {
							t = 0;
						} else if (textAlignment.equals("justify")) {
							t = 1;
						} else if (textAlignment.equals("right")) {
							t = 2;
						}

						subAlertDialogBuilder.setTitle("TEXT ALIGNMENT").setCancelable(false)
								.setSingleChoiceItems(subItems5, t,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										switch (which) {
											case 0:
												tempTextAlignment = "left";
												break;
											case 1:
												tempTextAlignment = "justify";
												break;
											// With three rows, the default branch covers index 2,
											// Right.
											default:
												tempTextAlignment = "right";
												break;
										}
									}
								}).setPositiveButton("Save",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int id) {
											textAlignment = tempTextAlignment;
											((MainActionBarActivity)activity).updateSettingsMode1(
													DialogTypeface1Fragment.CHANGE_TEXT_ALIGNMENT,
													modeDayNight, speed, fontFamily,
													fontSize, lineSpacing,textAlignment);
										}
							}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											alert.show();
										}
									});

						subAlertDialogBuilder.create().show();
						break;
				}

			}
		});

		// The top list is stored in the alert field before any row can be tapped, so every Cancel
		// handler finds it set when it calls alert.show.
		alert = builder.create();
		alert.show();
		return alert;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("modeDayNight", modeDayNight);
		outState.putString("speed", speed);
		outState.putString("fontFamily", fontFamily);
		outState.putInt("fontSize", fontSize);
		outState.putString("lineSpacing", lineSpacing);
		outState.putString("textAlignment", textAlignment);
	}

	/**
	 * The setters are used by newInstance before the fragment is shown, and they set the values
	 * that getItems and the sub-dialogs start from.
	 */
	public void setModeDayNight(int modeDayNight) {
		this.modeDayNight = modeDayNight;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setLineSpacing(String lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setTextAlignment(String textAlignment) {
		this.textAlignment = textAlignment;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}
}
