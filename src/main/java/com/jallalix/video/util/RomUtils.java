/*
 * Recognises a few vendor system versions by reading system properties and comparing them as
 * packed numbers. parseVersion turns a dotted version string into one long with up to four 16-bit
 * parts, so ordinary numeric comparison gives version order. isOppoRom, isVivoFuntouch and
 * isOppoVersionInRange each compare a property against fixed bounds and turn any exception into
 * false. isMiuiV9 compares the property text directly.
 */
package com.jallalix.video.util;

import com.cyranor.filterlibrary.edit.utils.SystemPropertyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 区分rom 版本工具
 */

public class RomUtils {

    public static boolean isOppoRom()
    {
        boolean result = false;

        try {

            String propertyKey = "ro.build.version.opporom";

            // A value that is empty or has no digits parses to -1, so it fails the >= test below.
            String propertyValue = SystemPropertyUtils.get(propertyKey);

            String targetVersion = "3.0.0";

            // "3.0.0" packs to 3 << 48 = 844424930131968.
            long target = parseVersion(targetVersion);

            if(target != -1L)
            {
                if(parseVersion(propertyValue) >= target)
                {
                    result = true;
                }
            }

        } catch (Exception e) {

        }

        return result;
    }


    public static boolean isVivoFuntouch()
    {
        boolean result = false;

        try {
            String osNameKey = "ro.vivo.os.name";
            String osName = SystemPropertyUtils.get(osNameKey);
            String pattern = "funtouch";
            if(osName != null)
            {
                osName = osName.toLowerCase();

                // The name is lowercased first, so "Funtouch" and "FUNTOUCH" also match.
                if(osName.startsWith(pattern))
                {
                    String osVersionKey = "ro.vivo.os.version";

                    String osVersion = SystemPropertyUtils.get(osVersionKey);

                    String v_240 = "2.5";
                    String v_line = "4.0";

                    long min = parseVersion(v_240);
                    long max = parseVersion(v_line);

                    long current = parseVersion(osVersion);

                    // Half-open range: 2.5 is included and 4.0 is not; "3.1" gives 3<<48 | 1<<32,
                    // which lies inside.
                    if(current >= min && current < max)
                    {
                        result = true;
                    }
                }
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Matches one to four dot-separated digit runs; groups 1, 3, 5 and 7 hold the numbers.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(\\.(\\d+))?(\\.(\\d+))?(\\.(\\d+))?");

    public static long parseVersion(String version) {
        long versionCode;

        try {
            // A plain integer is returned unshifted, so "5" yields 5 and sorts below "0.0.1"
            // (65536). A null version fails here, then makes matcher throw NullPointerException,
            // which the try blocks in the callers turn into false.
            versionCode = Long.parseLong(version);
            return versionCode;
        } catch (Exception e) {
        }

        Matcher m = VERSION_PATTERN.matcher(version);

        // find takes the first match anywhere in the text, so "V3.2-beta" reads as 3.2.
        if (m.find()) {
            versionCode = 0;
            int numbers = m.groupCount();
            // groupCount is 7, so i runs from 0 to 3; parts that are absent stay zero.
            for (int i = 0; i * 2 < numbers; i++) {
                String number = m.group(i * 2 + 1);
                if (number == null) {
                    continue;
                }

                // Part i lands at bit 48, 32, 16 or 0; "2.5" gives 2<<48 | 5<<32 =
                // 562971428257792. A part above 65535 overlaps the bits of the next higher part,
                // because the parts are ORed together.
                int shift_major = (3 - i) * 16;
                versionCode |= Long.parseLong(number) << shift_major;
            }

            return versionCode;
        }

        // -1 means no digits were found.
        return -1L;

    }

    public static boolean isOppoVersionInRange()
    {
        boolean b = false;
        try {

            String propertyKey = "ro.build.version.opporom";

            String propertyValue = SystemPropertyUtils.get(propertyKey);

            long from = parseVersion("2.0.0");
            long to = parseVersion("4.0.0");

            long osVersion = parseVersion(propertyValue);

            // Accepts 2.0.0 up to, but not including, 4.0.0.
            if(osVersion >= from && osVersion < to)
            {
                b = true;
            }
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * 判断miui & v9
     */
    public static boolean isMiuiV9() {
        // Exact text match ignoring case, so "V9" counts but "V9.5" or "V10" do not; the fallback
        // passed to get never equals V9.
        String v = SystemPropertyUtils.get("ro.miui.ui.version.name", "unkonw");
        if (v.equalsIgnoreCase("V9"))
            return true;
        else
            return false;
    }
}
