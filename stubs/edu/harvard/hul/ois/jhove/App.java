// Stand-in for JHOVE (edu.harvard.hul.ois.jhove) with the API this project calls: the application's
// name, release and date, written on the report's root element.
package edu.harvard.hul.ois.jhove;

public class App
{
    private final String name;
    private final String release;
    private final int[] date;

    /**
     * usage and rights are dropped; JHOVE's App keeps both.
     */
    public App(String name, String release, int[] date, String usage, String rights)
    {
        this.name = name;
        this.release = release;
        this.date = date;
    }

    public String getName()
    {
        return name;
    }

    public String getRelease()
    {
        return release;
    }

    /** The date as yyyy-mm-dd, or null when none was given. */
    public String getDate()
    {
        if (date == null || date.length < 3) return null;
        return String.format("%04d-%02d-%02d", date[0], date[1], date[2]);
    }
}
