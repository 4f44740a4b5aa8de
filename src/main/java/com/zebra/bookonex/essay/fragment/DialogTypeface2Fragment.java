/*
 * Shows the reading settings as a dialog in two levels: a titled list of six entries, each showing
 * its current value, and a sub-dialog for each entry that changes one setting. Six committed
 * fields hold the theme, typeface, font size, weight, line height and alignment, and each has a
 * paired temp field that its sub-dialog edits while open. Save copies the temp value into the
 * committed field and pushes all six values to the host activity through updateSettingsMode2.
 * Cancel closes the sub-dialog and reopens the list. Values arrive through newInstance or the
 * setters, and onSaveInstanceState and onCreate carry them across re-creation, so they must be set
 * before onCreateDialog reads them.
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

/**
 * A settings dialog whose host activity must be a MainActionBarActivity, because every Save
 * handler casts getActivity() to that type and a different host throws ClassCastException on the
 * first Save.
 */
public class DialogTypeface2Fragment extends DialogFragment {

    /**
     * The top-level settings list, assigned in onCreateDialog before any item can be tapped, so it
     * is non-null when a sub-dialog's Cancel handler calls show() to bring the list back.
     */
    private AlertDialog alert;

    /**
     * Temp fields hold the choice pending in an open sub-dialog. Each is seeded from its committed
     * field when the sub-dialog opens, so pressing Save without touching anything writes the
     * current value back unchanged.
     */
    private int tempModeDayNight;
    private int modeDayNight;
    /**
     * Expected to be one of "default", "serif", "sans-serif" or "monospace" and never null,
     * because the typeface sub-dialog calls equals on it.
     */
    private String fontFamily;
    private String tempFontFamily;
    private int tempFontSize;
    /**
     * Font size in the units shown to the user. The seek bar stores it as fontSize - 10, so it
     * should be at least 10 to map to a non-negative progress.
     */
    private int fontSize;
    /**
     * Expected to be "normal" or "bold" and never null, since a String switch on null throws
     * NullPointerException.
     */
    private String fontWeight;
    private String tempFontWeight;
    /**
     * Line height kept as text, such as "1.6". It must parse as a double, because the line-height
     * sub-dialog passes it to Double.valueOf to find the preselected row, and a non-numeric value
     * throws NumberFormatException there.
     */
    private String lineSpacing;
    private String tempLineSpacing;
    /**
     * Expected to be "left", "justify" or "right" and never null, for the same String-switch
     * reason as fontWeight.
     */
    private String textAlignment;
    private String tempTextAlignment;

    /**
     * Values are stored through the setters on the new instance, and onSaveInstanceState keeps
     * them for a fragment that the system creates again, as after a rotation.
     */
    public static DialogTypeface2Fragment newInstance(
            int modeDayNight, String fontFamily, int fontSize, String fontWeight, String lineSpacing, String textAlignment
    ) {
        // The setters write straight to the committed fields and leave the temp fields unset; each
        // temp field is seeded later, when its sub-dialog opens.
        DialogTypeface2Fragment f = new DialogTypeface2Fragment();
        f.setModeDayNight(modeDayNight);
        f.setFontFamily(fontFamily);
        f.setFontSize(fontSize);
        f.setFontWeight(fontWeight);
        f.setLineSpacing(lineSpacing);
        f.setTextAlignment(textAlignment);
        return f;
    }

    /**
     * Restores the committed values only when the system re-creates the fragment. On a first
     * creation savedInstanceState is null and the values set by newInstance are kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. A key that is missing
            // reads as 0 for ints and null for strings.
            modeDayNight = savedInstanceState.getInt("modeDayNight");
            fontFamily = savedInstanceState.getString("fontFamily");
            fontSize = savedInstanceState.getInt("fontSize");
            fontWeight = savedInstanceState.getString("fontWeight");
            lineSpacing = savedInstanceState.getString("lineSpacing");
            textAlignment = savedInstanceState.getString("textAlignment");
        }
        // STYLE_NORMAL with theme 0 keeps the default dialog theme rather than choosing one.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    /**
     * Builds the six labels of the top-level list, each holding the current committed value. Their
     * order is a contract with the click handler in onCreateDialog: index 0 is theme, then
     * typeface, size, weight, line height, and index 5 is alignment.
     */
    private CharSequence[] getItems() {

        // 0 = sepia, 1 = day, 2 = night
        String sTheme = "";
        // Any mode outside 0 to 2 matches no case and leaves the theme label as the empty string.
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
        }
        // String concatenation turns a null value into the text "null" instead of throwing, so an
        // unset field shows as, for example, "TYPEFACE (null)".
        String sTypeface = "TYPEFACE (" + fontFamily + ")";
        String sFontsize = "FONT SIZE (" + fontSize + ")";
        String sFontWeight = "FONT WEIGHT (" + fontWeight + ")";
        String sLineHeight = "LINE HEIGHT (" + lineSpacing + ")";
        String sTextAlignment = "TEXT ALIGNMENT (" + textAlignment + ")";

        CharSequence[] items = {
                sTheme,
                sTypeface,
                sFontsize,
                sFontWeight,
                sLineHeight,
                sTextAlignment
        };
        return items;
    }

    /**
     * Builds the top-level list from getItems and wires each row to its own sub-dialog. A tap on a
     * list row dismisses the list, so every sub-dialog's Cancel button shows the list again, while
     * Save leaves it closed after pushing the new values to the activity.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.log("call", "onCreateDialog");

        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The labels are computed once, here, from the committed values at the moment the dialog
        // is built.
        CharSequence[] items = getItems();
        builder.setTitle("Settings");
        builder
            .setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A new builder is made on each tap, so every opening of a sub-dialog starts
                    // from the current committed value with no state left from an earlier one.
                    AlertDialog.Builder subAlertDialogBuilder = new AlertDialog.Builder(activity);
                    switch (which) {
                        // theme
                        case 0:
                            CharSequence[] items0 = {"Sepia", "Day", "Night"};

                            // Seeding the temp value means Save with no new selection keeps the
                            // current theme instead of writing a stale or default value.
                            tempModeDayNight = modeDayNight;
                            int t0 = 0;
                            // The mode maps directly to the row index: 0 is Sepia, 1 Day, 2 Night.
                            // Any other value leaves t0 at 0, so Sepia is preselected.
                            switch (modeDayNight) {
                                case 0:
                                    t0 = 0;
                                    break;
                                case 1:
                                    t0 = 1;
                                    break;
                                case 2:
                                    t0 = 2;
                                    break;
                            }

                            // setCancelable(false) blocks closing by back press or outside touch,
                            // so the sub-dialog closes only through Save or Cancel.
                            subAlertDialogBuilder
                                .setTitle("THEME")
                                .setCancelable(false)
                                .setSingleChoiceItems(items0, t0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A row click only records the choice; nothing is
                                        // committed or sent until Save.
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
                                        }
                                    }
                                })
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Commits the pending theme, then sends all six values, so
                                        // the activity always receives a complete settings set in
                                        // which only the edited value has changed.
                                        modeDayNight = tempModeDayNight;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                            modeDayNight,
                                            fontFamily,
                                            fontSize,
                                            fontWeight,
                                            lineSpacing,
                                            textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // cancel() closes this sub-dialog, and show() brings back
                                        // the settings list that closed when the row was tapped.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                            break;
                        // fontfamily
                        case 1:
                            // Display labels are capitalised, while the stored values are the
                            // lowercase family names assigned in the click handler below.
                            CharSequence[] items1 = {"Default", "Serif", "Sans-serif", "Monospace"};
                            int t1 = 0;
                            tempFontFamily = fontFamily;
                            // A value matching none of the four names leaves t1 at 0, so Default
                            // is preselected.
                            if (fontFamily.equals("default")) {
                                t1 = 0;
                            } else if (fontFamily.equals("serif")) {
                                t1 = 1;
                            } else if (fontFamily.equals("sans-serif")) {
                                t1 = 2;
                            } else if (fontFamily.equals("monospace")) {
                                t1 = 3;
                            }
                            subAlertDialogBuilder
                                .setTitle("TYPEFACE")
                                .setCancelable(false)
                                .setSingleChoiceItems(items1, t1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row index maps to the family name in the same order
                                        // as items1. Only these four names are ever written by
                                        // this dialog.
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
                                        }
                                    }
                                })
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Commits the typeface and sends the full settings set, as
                                        // in the theme sub-dialog.
                                        fontFamily = tempFontFamily;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                            modeDayNight,
                                            fontFamily,
                                            fontSize,
                                            fontWeight,
                                            lineSpacing,
                                            textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Returns to the settings list without changing
                                        // fontFamily; the pending tempFontFamily is simply left
                                        // behind.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                            break;
                        // fontsize
                        case 2:
                            // Seeded so Save without moving the slider keeps the current size.
                            tempFontSize = fontSize;
                            LayoutInflater factory = LayoutInflater.from(activity);
                            // The layout must contain a SeekBar with id seekbar and a TextView
                            // with id seekbarvalue, because both are looked up and used without
                            // null checks.
                            final View fontSizeView = factory.inflate(R.layout.fontsize_setting, null);
                            SeekBar seekBar = (SeekBar) fontSizeView.findViewById(R.id.seekbar);
                            // seek bar progress starts at font size 10
                            seekBar.setProgress(fontSize - 10);
                            final TextView seekBarValue = (TextView) fontSizeView.findViewById(R.id.seekbarvalue);
                            // The label starts at the size itself, not the progress, so it matches
                            // what onProgressChanged shows after the slider moves.
                            seekBarValue.setText(String.valueOf(fontSize));
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Reverses the offset applied when the bar was set: for a font
                                    // size of 18 the bar starts at progress 8, and dragging it to
                                    // 12 shows and stores 22.
                                    seekBarValue.setText(String.valueOf(progress + 10));
                                    tempFontSize = progress + 10;
                                }

                                // Only value changes matter here, so both touch callbacks are left
                                // empty.
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });
                            // The custom view replaces a list. Size changes reach tempFontSize
                            // only through the seek-bar listener above.
                            subAlertDialogBuilder
                                .setTitle("FONT SIZE")
                                .setCancelable(false)
                                .setView(fontSizeView)
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Commits the slider value, then sends the full settings
                                        // set, as in the other sub-dialogs.
                                        fontSize = tempFontSize;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                            modeDayNight,
                                            fontFamily,
                                            fontSize,
                                            fontWeight,
                                            lineSpacing,
                                            textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Returns to the settings list with fontSize unchanged,
                                        // whatever the slider showed.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                            break;
                        // fontweight
                        case 3:
                            tempFontWeight = fontWeight;
                            CharSequence[] items3 = {"Normal", "Bold"};
                            int t3 = 0;
                            // Any value other than "normal" or "bold" leaves t3 at 0, so Normal is
                            // preselected.
                            switch (fontWeight) {
                                case "normal":
                                    t3 = 0;
                                    break;
                                case "bold":
                                    t3 = 1;
                                    break;
                            }
                            subAlertDialogBuilder
                                .setTitle("FONT WEIGHT")
                                .setCancelable(false)
                                .setSingleChoiceItems(items3, t3, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only indexes 0 and 1 exist in items3. The default branch
                                        // maps any other index to "normal".
                                        switch (which) {
                                            case 0:
                                                tempFontWeight = "normal";
                                                break;
                                            case 1:
                                                tempFontWeight = "bold";
                                                break;
                                            default:
                                                tempFontWeight = "normal";
                                                break;
                                        }
                                    }
                                })
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Commits the weight, then sends the full settings set.
                                        fontWeight = tempFontWeight;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                            modeDayNight,
                                            fontFamily,
                                            fontSize,
                                            fontWeight,
                                            lineSpacing,
                                            textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Returns to the settings list with fontWeight unchanged.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                            break;
                        // lineheight
                        case 4:
                            // Seeded so Save without a new selection keeps the current line
                            // height.
                            tempLineSpacing = lineSpacing;
                            // The rows go from 1.0 to 3.0 in steps of 0.2, so a row's index equals
                            // (value * 10 - 10) / 2.
                            CharSequence[] items4 = {
                                    "1.0", "1.2", "1.4", "1.6", "1.8",
                                    "2.0", "2.2", "2.4", "2.6", "2.8",
                                    "3.0"
                            };
                            // The preselected row is computed from the stored text: "2.0" gives 20
                            // - 10 = 10, divided by 2 is index 5, the "2.0" row. The int cast
                            // drops any fraction, so a value between two rows selects the lower
                            // one.
                            subAlertDialogBuilder
                                .setTitle("LINE HEIGHT")
                                .setCancelable(false)
                                .setSingleChoiceItems(items4, (int) ((Double.valueOf(lineSpacing) * 10 - 10) / 2), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each index yields the same text as its row label, so a
                                        // saved value round-trips through the index formula above.
                                        // The default branch falls back to "1.6" for an index
                                        // outside the eleven rows.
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
                                                tempLineSpacing = "1.6";
                                                break;
                                        }
                                    }
                                })
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Commits the line height, then sends the full settings
                                        // set.
                                        lineSpacing = tempLineSpacing;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                                modeDayNight,
                                                fontFamily,
                                                fontSize,
                                                fontWeight,
                                                lineSpacing,
                                                textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Returns to the settings list with lineSpacing unchanged.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                            break;
                        // text alignment
                        default:
                            // This default branch serves row 5, the alignment entry, and also any
                            // index beyond the six rows that getItems builds.
                            tempTextAlignment = textAlignment;
                            CharSequence[] items5 = {"Left", "Justify", "Right"};
                            int t5 = 0;
                            // Any value other than the three names leaves t5 at 0, so Left is
                            // preselected.
                            switch (textAlignment) {
                                case "left":
                                    t5 = 0;
                                    break;
                                case "justify":
                                    t5 = 1;
                                    break;
                                case "right":
                                    t5 = 2;
                                    break;
                            }
                            subAlertDialogBuilder
                                .setTitle("TEXT ALIGNMENT")
                                .setCancelable(false)
                                .setSingleChoiceItems(items5, t5, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 2, the Right row, is reached through the default
                                        // branch, which also catches any other index.
                                        switch (which) {
                                            case 0:
                                                tempTextAlignment = "left";
                                                break;
                                            case 1:
                                                tempTextAlignment = "justify";
                                                break;
                                            default:
                                                tempTextAlignment = "right";
                                                break;
                                        }
                                    }
                                })
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Commits the alignment, then sends the full settings set.
                                        textAlignment = tempTextAlignment;
                                        ((MainActionBarActivity) activity).updateSettingsMode2(
                                            modeDayNight,
                                            fontFamily,
                                            fontSize,
                                            fontWeight,
                                            lineSpacing,
                                            textAlignment
                                        );
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Returns to the settings list with textAlignment
                                        // unchanged.
                                        dialog.cancel();
                                        alert.show();
                                    }
                                });
                            subAlertDialogBuilder.create().show();
                    }
                }
            });
        // The list is both shown here and returned, and the stored reference is what the Cancel
        // handlers reopen.
        alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Saves only the committed values under the keys onCreate reads. A choice pending in an open
     * sub-dialog lives only in a temp field and is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("modeDayNight", modeDayNight);
        outState.putString("fontFamily", fontFamily);
        outState.putInt("fontSize", fontSize);
        outState.putString("fontWeight", fontWeight);
        outState.putString("lineSpacing", lineSpacing);
        outState.putString("textAlignment", textAlignment);
    }

    /**
     * Like the other setters, this writes the committed field directly and has no visible effect
     * until the dialog is built again, because getItems reads the fields only in onCreateDialog.
     */
    public void setModeDayNight(int modeDayNight) {
        this.modeDayNight = modeDayNight;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * Used by newInstance. The value is later turned into seek-bar progress as fontSize - 10.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    /**
     * The string must parse with Double.valueOf when the line-height sub-dialog opens.
     */
    public void setLineSpacing(String lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }
}
