/*
 * Data for one gallery tile. Type 1 is the exit tile and type 0 a panorama tile; isDefault marks
 * the tile loaded and highlighted first.
 */
package app.panorama.indoor.model;

public class RecommendItem {
    public int type;
    public boolean isDefault;
    public String pid;
    public String info;
    public String thumbnailPid;

    public RecommendItem() {
        super();
        this.type = 0;
        this.isDefault = false;
        this.pid = null;
        this.info = null;
        this.thumbnailPid = null;
    }
}
