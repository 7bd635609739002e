// Stand-in for the Bukkit/Paper server API.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public void setDisplayName(String name) { displayName = name; }
    public void setLore(List<String> lore) { this.lore = lore; }
    /**
     * Returns the list as set; Bukkit returns a copy.
     */
    public List<String> getLore() { return lore; }
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) { return enchants.put(enchantment, level) == null; }
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * Throws NullPointerException when unset; Bukkit throws IllegalStateException.
     */
    public int getCustomModelData() { return customModelData; }
}
