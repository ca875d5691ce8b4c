/*
 * Gson model for the "maps" key, a list of ContinentGroup entries; the list is null when the key
 * is absent.
 */
package app.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// 地图容器类
public class MapsContainer {
    @Expose
    @SerializedName("maps")
    private List<ContinentGroup> maps; // 大洲地图组列表

    public List<ContinentGroup> getMaps() {
        return maps;
    }
}
