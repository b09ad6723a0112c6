// Stand-in for Bukkit's World: block types by position; a block never set is STONE.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> types = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        return types.getOrDefault(Arrays.asList(x, y, z), Material.STONE);
    }

    public void setType(int x, int y, int z, Material type) {
        types.put(Arrays.asList(x, y, z), type);
    }
}
