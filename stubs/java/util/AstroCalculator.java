// Stand-in for an outside sun and moon calculator (not served): the next sunrise, sunset, moonrise and moonset
// after a given UT instant, for an observer at a latitude and longitude in radians (north and east positive).
// Positions come from the standard low-precision formulas (sun: the Astronomical Almanac/Meeus series, about 0.01
// degree; moon: the Almanac's six-term series, about 0.3 degree, with its horizontal parallax), the sidereal time
// from the IAU 1982 expression; an event is where the altitude crosses the horizon of the chosen refraction,
// corrected for the body's semidiameter (and the moon's parallax), found on a 10 minute grid and refined by
// bisection. Times are Julian days in UT; toTimeArray turns one into {year, month, day, hour, minute, second}.
package util;

public class AstroCalculator {

    // The refraction allowed at the horizon.
    public enum Horizon {
        HORIZON_34arcmin(34.0 / 60.0);

        final double refractionDegrees;

        Horizon(double refractionDegrees) {
            this.refractionDegrees = refractionDegrees;
        }
    }

    private static final double DEG = Math.PI / 180.0;
    private static final double STEP_DAYS = 10.0 / 1440.0;
    private static final double SEARCH_DAYS = 2.0;

    // Julian days (UT) of the next events after the start instant, or -1 when there is none in the next two days.
    public double sunrise = -1;
    public double sunset = -1;
    public double moonrise = -1;
    public double moonset = -1;

    private final double startJd;
    private final double longitude;
    private final double latitude;
    private Horizon horizon = Horizon.HORIZON_34arcmin;

    public AstroCalculator(int year, int month, int day, int hour, int minute, int second, double obsLat, double obsLon) {
        this.startJd = julianDay(year, month, day, hour, minute, second);
        this.longitude = obsLon;
        this.latitude = obsLat;
    }

    public void setHorizon(Horizon horizon) {
        this.horizon = horizon;
    }

    public void compute() {
        double[] sun = findEvents(false);
        sunrise = sun[0];
        sunset = sun[1];
        double[] moon = findEvents(true);
        moonrise = moon[0];
        moonset = moon[1];
    }

    // {year, month, day, hour, minute, second} of a Julian day, to the nearest second (Meeus, chapter 7).
    public static int[] toTimeArray(double jd) {
        if (jd < 0) {
            throw new IllegalArgumentException("no such event");
        }
        long seconds = Math.round((jd + 0.5) * 86400.0);
        long z = Math.floorDiv(seconds, 86400L);
        int secondOfDay = (int) Math.floorMod(seconds, 86400L);
        long a = z;
        if (z >= 2299161) {
            long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - alpha / 4;
        }
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);
        int dayOfMonth = (int) (b - d - (long) Math.floor(30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[] {year, month, dayOfMonth, secondOfDay / 3600, secondOfDay / 60 % 60, secondOfDay % 60};
    }

    // Julian day of a Gregorian calendar date and UT time (Meeus, chapter 7).
    static double julianDay(int year, int month, int day, int hour, int minute, int second) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5
                + (hour + minute / 60.0 + second / 3600.0) / 24.0;
    }

    // The first rise and the first set after the start, as {rise, set}, -1 for one not found.
    private double[] findEvents(boolean moon) {
        double[] events = {-1, -1};
        double t0 = startJd;
        double f0 = heightAboveHorizon(t0, moon);
        for (double t1 = t0 + STEP_DAYS; t1 <= startJd + SEARCH_DAYS && (events[0] < 0 || events[1] < 0); t1 += STEP_DAYS) {
            double f1 = heightAboveHorizon(t1, moon);
            if (f0 < 0 && f1 >= 0 && events[0] < 0) {
                events[0] = crossing(t0, t1, moon);
            } else if (f0 >= 0 && f1 < 0 && events[1] < 0) {
                events[1] = crossing(t0, t1, moon);
            }
            t0 = t1;
            f0 = f1;
        }
        return events;
    }

    // Bisection of a sign change of the height above the horizon between t0 and t1.
    private double crossing(double t0, double t1, boolean moon) {
        boolean rising = heightAboveHorizon(t0, moon) < 0;
        for (int i = 0; i < 24; i++) {
            double mid = (t0 + t1) / 2;
            if ((heightAboveHorizon(mid, moon) < 0) == rising) {
                t0 = mid;
            } else {
                t1 = mid;
            }
        }
        return (t0 + t1) / 2;
    }

    // Geometric altitude of the body's centre minus the altitude at which its upper limb shows on the horizon,
    // in degrees. Sun: refraction plus its 16' semidiameter below. Moon: refraction plus its semidiameter (0.2725
    // of the parallax) below, raised by the parallax.
    private double heightAboveHorizon(double jd, boolean moon) {
        double[] pos = moon ? moonPosition(jd) : sunPosition(jd);
        double hourAngle = siderealTime(jd) + longitude - pos[0];
        double sinAlt = Math.sin(latitude) * Math.sin(pos[1]) + Math.cos(latitude) * Math.cos(pos[1]) * Math.cos(hourAngle);
        double altitude = Math.asin(Math.max(-1, Math.min(1, sinAlt))) / DEG;
        double limit = moon ? 0.7275 * pos[2] - horizon.refractionDegrees : -(horizon.refractionDegrees + 16.0 / 60.0);
        return altitude - limit;
    }

    // Greenwich mean sidereal time in radians.
    private static double siderealTime(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        return (280.46061837 + 360.98564736629 * (jd - 2451545.0) + 0.000387933 * t * t) * DEG;
    }

    private static double meanObliquity(double t) {
        return (23.439291 - 0.0130042 * t) * DEG;
    }

    // Apparent right ascension and declination of the sun, in radians.
    private static double[] sunPosition(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * DEG;
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = (125.04 - 1934.136 * t) * DEG;
        double lambda = (l0 + center - 0.00569 - 0.00478 * Math.sin(omega)) * DEG;
        double epsilon = meanObliquity(t) + 0.00256 * Math.cos(omega) * DEG;
        return new double[] {
                Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda)),
                Math.asin(Math.sin(epsilon) * Math.sin(lambda))};
    }

    // Right ascension and declination of the moon (radians) and its horizontal parallax (degrees).
    private static double[] moonPosition(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double lambda = (218.32 + 481267.881 * t
                + 6.29 * sinDeg(135.0 + 477198.87 * t) - 1.27 * sinDeg(259.3 - 413335.36 * t)
                + 0.66 * sinDeg(235.7 + 890534.22 * t) + 0.21 * sinDeg(269.9 + 954397.74 * t)
                - 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t)) * DEG;
        double beta = (5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t)
                - 0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t)) * DEG;
        double parallax = 0.9508 + 0.0518 * cosDeg(135.0 + 477198.87 * t) + 0.0095 * cosDeg(259.3 - 413335.36 * t)
                + 0.0078 * cosDeg(235.7 + 890534.22 * t) + 0.0028 * cosDeg(269.9 + 954397.74 * t);
        double epsilon = meanObliquity(t);
        return new double[] {
                Math.atan2(Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon), Math.cos(lambda)),
                Math.asin(Math.sin(beta) * Math.cos(epsilon) + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda)),
                parallax};
    }

    private static double sinDeg(double degrees) {
        return Math.sin(degrees * DEG);
    }

    private static double cosDeg(double degrees) {
        return Math.cos(degrees * DEG);
    }
}
