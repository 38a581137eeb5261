/*
 * Shows the profile's three choice dialogs and reports each choice through its own listener
 * interface. Gender and region come from lists the caller passes in. The birthday dialog opens on
 * the stored date when that date parses, otherwise on today. The region dialog opens a second
 * dialog of cities only when the chosen province has any. Every choice reaches the caller only
 * through the listener; nothing is returned.
 */
package com.jalmelio.authlib.ui.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.ui.activities.ProfileActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The profile's choice dialogs: gender, birthday (yyyy-MM-dd) and region (province, then city).
 */
public class PickerDialogs {

    public interface GenderListener {
        void onGenderPicked(int checkedId);
    }

    public interface BirthdayListener {
        void onBirthdayPicked(String birthday);
    }

    public interface RegionListener {
        void onRegionPicked(String province, String city, int pid, int cid);
    }

    public static void pickGender(ProfileActivity activity, ArrayList<String> genders, int checked, final GenderListener listener) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(genders.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice dialog stays open after a tap, so it is closed here
                        // before the choice is reported.
                        dialog.dismiss();
                        // Reports the tapped position in the genders list.
                        listener.onGenderPicked(which);
                    }
                }).show();
    }

    public static void pickBirthday(ProfileActivity activity, String old, final BirthdayListener listener) {
        Calendar c = Calendar.getInstance();
        // "1990-05-17" splits into three parts; null or any other shape leaves the calendar on
        // today.
        String[] parts = old == null ? new String[0] : old.split("-");
        if (parts.length == 3) {
            try {
                // Calendar months are zero-based, so "05" becomes 4; a non-number part keeps
                // today's date.
                c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException ignored) {
            }
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Turns the picker's zero-based month back into 1-based and zero-pads the fields:
                // year 1990, month 4, day 7 gives "1990-05-07".
                listener.onBirthdayPicked(String.format("%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void pickRegion(final ProfileActivity activity, final ArrayList<RegionInfo> provinces, String old,
                                  final RegionListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(names(provinces), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final RegionInfo province = provinces.get(which);
                        // A null children list counts as no cities.
                        final List<RegionInfo> cities = province.children == null ? new ArrayList<RegionInfo>() : province.children;
                        if (cities.isEmpty()) {
                            // A province with no cities is reported at once, with "" as the city
                            // and 0 as its id, and no second dialog opens.
                            listener.onRegionPicked(province.name, "", province.id, 0);
                            return;
                        }
                        new AlertDialog.Builder(activity)
                                .setItems(names(cities), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) {
                                        // Both names and both ids are reported together. The
                                        // city's index is looked up in the same list its labels
                                        // came from.
                                        listener.onRegionPicked(province.name, cities.get(i).name, province.id, cities.get(i).id);
                                    }
                                }).show();
                    }
                }).show();
    }

    /**
     * Labels follow list order, so a tapped index points back to the same element of the list.
     */
    private static String[] names(List<RegionInfo> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        return names;
    }
}
