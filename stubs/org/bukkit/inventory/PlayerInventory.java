// Stand-in for the Bukkit/Paper server API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... stacks) { items.addAll(List.of(stacks)); }
    public void remove(ItemStack stack) { items.remove(stack); }
    /**
     * Only added entries, no empty slots, unlike Bukkit.
     */
    public ItemStack[] getContents() { return items.toArray(new ItemStack[0]); }
}
