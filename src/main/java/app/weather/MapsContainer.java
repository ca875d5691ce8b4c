package app.weather;

import java.util.List;

// 地图容器类
public class MapsContainer {
    /**
     * Continent groups tagged with the "maps" key; null until filled.
     */
    @a8.a_2
    @a8.c_2("maps")
    private List<ContinentGroup> maps; // 大洲地图组列表

    public List<ContinentGroup> getMaps() {
        return maps;
    }
}
