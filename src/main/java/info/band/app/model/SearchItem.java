package info.band.app.model;

/**
 * One member found by a search, shown by the list and the map.
 */
public class SearchItem {
    public int userId;
    public String nickname;
    public int sex;
    public String thumbnailUrl;
    public String selfIntroduction;
    public String age;
    public double latitude;
    public double longitude;
    public double distance;
    public boolean showOnMap;
}
