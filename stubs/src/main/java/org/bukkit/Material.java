// Stand-in for Bukkit's Material: the block types the plug-in's default config names.
package org.bukkit;

public enum Material {
    AIR, STONE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, ANCIENT_DEBRIS, DEEPSLATE_IRON_ORE, DEEPSLATE_DIAMOND_ORE, DEEPSLATE_GOLD_ORE
}
