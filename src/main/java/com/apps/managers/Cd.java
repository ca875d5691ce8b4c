// One period of a day in the reply of /api/indexstore.php api=cityforecast / cityhourlyforecast / countryforecast.
package com.apps.managers;

/**
 * All values come as text: condition code, temperature, humidity %, wind speed, wind degrees,
 * precipitation chance %, precipitation amount, hour ("06", "12", "18", "00" for the daily slots)
 * and a summary.
 */
public class Cd {
    /**
     * No setter or constructor assigns these fields, so a field that is not set stays null; check
     * each value before parsing its text as a number.
     */
    private String cd;
    private String tp;
    private String hm;
    private String sp;
    private String dir;
    private String p;
    private String qpf;
    private String hr;
    private String sm;

    public String getCd() {
        return cd;
    }

    public String getTp() {
        return tp;
    }

    public String getHm() {
        return hm;
    }

    public String getSp() {
        return sp;
    }

    public String getDir() {
        return dir;
    }

    public String getP() {
        return p;
    }

    public String getQpf() {
        return qpf;
    }

    /**
     * Kept as text, so "06" keeps its leading zero; parse it before doing any arithmetic with it.
     */
    public String getHr() {
        return hr;
    }

    public String getSm() {
        return sm;
    }
}
