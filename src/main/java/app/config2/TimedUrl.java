/*
 * Pairs a URL string with a long time; toString prints both as {url="...", time=N}.
 */
package app.config2;

public class TimedUrl {
    public String url;
    public long   time;
    public TimedUrl(String url, long time) {
        this.url = url;
        this.time = time;
    }
    
    @Override
    public String toString() {
        return String.format("{url=\"%s\", time=%d}", url, time);
    }

}
